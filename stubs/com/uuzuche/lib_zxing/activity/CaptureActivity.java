/*
 * Stand-in, not the real library: the QR scanner's camera screen needs a camera, a device. With no camera
 * it reads no code, and answers at once with result_type 2, which MainActivity shows as a failed scan.
 * See README, "Stand-ins".
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("result_type", 2));
        finish();
    }
}
