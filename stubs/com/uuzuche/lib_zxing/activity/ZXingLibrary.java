/*
 * Stand-in, not the real library: the QR scanner library is not served by any registry, and its camera
 * screen needs a camera, a device. See README, "Stand-ins".
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
    /** The real library sizes its camera screen to the display here; the stand-in has no camera screen. */
    public static void initDisplayOpinion(Context context) {
    }
}
