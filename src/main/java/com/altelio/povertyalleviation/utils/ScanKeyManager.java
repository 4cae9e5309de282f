/*
 * Builds codes from a scanner that types like a keyboard: the activity passes in each key event,
 * printable key-downs go into a buffer, shift state is tracked, and each Enter hands the buffer to
 * the listener and empties it.
 */
package com.altelio.povertyalleviation.utils;

import android.view.KeyEvent;

/**
 * Collects the key events of a scanner gun into codes; Enter ends each code.
 */
public class ScanKeyManager {
    private final OnScanValueListener mListener;
    private final StringBuilder mResult = new StringBuilder();
    private boolean mCaps;

    public ScanKeyManager(OnScanValueListener listener) {
        mListener = listener;
    }

    public void analysisKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Shift is handled before the down-only filter, so its down sets caps and its up clears
        // them.
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            mCaps = event.getAction() == KeyEvent.ACTION_DOWN;
            return;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        // An Enter with nothing scanned before it still delivers an empty string.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            mListener.onScanValue(mResult.toString());
            mResult.setLength(0);
            return;
        }
        // With shift held, KEYCODE_A gives 'A' and without it gives 'a'. Keys with no character
        // give 0 and are skipped.
        int c = event.getUnicodeChar(mCaps ? KeyEvent.META_SHIFT_ON : 0);
        if (c != 0) {
            mResult.append((char) c);
        }
    }

    public interface OnScanValueListener {
        void onScanValue(String value);
    }
}
