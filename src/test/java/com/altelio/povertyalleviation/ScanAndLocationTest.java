package com.altelio.povertyalleviation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;

import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ScanAndLocationTest extends AppTest {

    private void scanned(int type, String text) {
        activity.scanQRCode();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("result_type", type).putExtra("result_string", text));
    }

    @Test
    public void qrCodeIsHandedToThePage() {
        scanned(1, "{\"ssf181\":3,\"ssf182\":\"A01\",\"ssf204\":\"B02\"}");
        String sent = lastUrl();
        assertTrue(sent, sent.startsWith("javascript:androidCallH5({\"businesstype\":\"2\",\"ssf181\":3,\"ssf182\":\"A01\",\"ssf204\":\"B02\""));
        scanned(1, "plain text");
        assertTrue(lastUrl().contains("\"qrcode_info\":\"plain text\""));
        scanned(2, null);
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
    }

    private void type(int... keyCodes) {
        for (int code : keyCodes) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    @Test
    public void scannerGunCodesReachThePageWhileOpen() {
        activity.openScanCode("0");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
        type(KeyEvent.KEYCODE_A);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
        type(KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_ENTER);
        assertEquals("javascript:returnScanCode(\"Ab1\")", lastUrl());
        type(KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_APOSTROPHE, KeyEvent.KEYCODE_ENTER);
        assertEquals("a quote stays in the code's string", "javascript:returnScanCode(\"x\\u0027\")", lastUrl());

        activity.openScanCode("1");
        type(KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_ENTER);
        assertEquals("javascript:returnScanCode(\"x\\u0027\")", lastUrl());
    }

    private LocationManager lastFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(114.5);
        fix.setLatitude(36.6);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return locationManager;
    }

    private static final String LOCATION = "javascript:reciveFromAn({\"businesstype\":\"8\",\"longitude\":114.5,\"latitude\":36.6})";

    @Test
    public void locationIsHandedToThePage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = lastFix();
        activity.getLocation();
        assertEquals(LOCATION, lastUrl());
        activity.getLocation();
        assertEquals("each call keeps one GPS listener", 1, shadowOf(locationManager).getLocationUpdateListeners().size());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationWaitsForThePermission() {
        lastFix();
        activity.getLocation();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_CODE, request.requestCode);
        assertNotEquals(LOCATION, lastUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(LOCATION, lastUrl());
    }
}
