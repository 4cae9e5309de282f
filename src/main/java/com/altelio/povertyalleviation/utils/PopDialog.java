/*
 * A Dialog subclass that adds nothing beyond Dialog's context constructor.
 */
package com.altelio.povertyalleviation.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * The app's pop-up dialog.
 */
public class PopDialog extends Dialog {
    public PopDialog(Context context) {
        super(context);
    }
}
