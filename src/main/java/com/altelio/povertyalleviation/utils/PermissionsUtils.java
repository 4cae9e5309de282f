/*
 * Checks a set of permissions and reports the outcome to one stored callback, through a single
 * shared instance. chekPermissions calls passPermissons at once when nothing is missing. Otherwise
 * it asks only for the missing permissions, and the activity must forward its
 * onRequestPermissionsResult here so the stored callback hears the answer.
 */
package com.altelio.povertyalleviation.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.altelio.povertyalleviation.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions not yet granted and reports the user's answer.
 */
public class PermissionsUtils {
    private static PermissionsUtils permissionsUtils;
    /**
     * Only one pending callback is held; a second chekPermissions before the answer arrives
     * replaces the first.
     */
    private IPermissionsResult mPermissionsResult;

    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    public void chekPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            permissionsResult.passPermissons();
        } else {
            // The request code is ignored on the way back, so any result the activity forwards is
            // treated as the answer to this request.
            ActivityCompat.requestPermissions(context, missing.toArray(new String[0]), MainActivity.REQUEST_CODE_CHOOSEPIC);
        }
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, which a cancelled request can produce, counts as refused.
        // Otherwise every entry must be granted: [granted, denied] gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            // Needs an earlier chekPermissions call, since that is where the callback is stored.
            mPermissionsResult.passPermissons();
        } else {
            mPermissionsResult.forbitPermissons();
        }
    }

    public interface IPermissionsResult {
        void forbitPermissons();

        void passPermissons();
    }
}
