/*
 * Calls MainActivity's page-facing methods directly and checks the javascript: URL each one sends
 * back or the system effect it has. The tests cover the remembered first-run agreement, the
 * permission request made on agreement, the reported version name and the exit call.
 */
package com.altelio.povertyalleviation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PageCallsTest extends AppTest {
    private static final String HOME = "https://health.portal.example/?ty=1#/homejkhd";

    @Test
    public void firstStartAsksForAgreementUntilAgreed() {
        // Before the user agrees, checkFirstLoad routes the page to the agreement view.
        activity.checkFirstLoad();
        assertEquals("javascript:androidtccStatus('JKHDAgreement')", lastUrl());
        activity.agree();
        assertEquals("javascript:androidtccStatus('homejkhd')", lastUrl());
        // After agree the choice is stored, so a second check goes home instead.
        activity.checkFirstLoad();
        assertEquals("javascript:androidtccStatus('homejkhd')", lastUrl());

        // A new instance reads the stored agreement too, and its WebView ends on the start page.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        restarted.checkFirstLoad();
        idle();
        assertEquals(HOME, shadowOf(restarted.mWebView).getLastLoadedUrl());
        restarted.finish();
    }

    @Test
    public void agreeAsksForMissingPermissionsAndToastsARefusal() {
        activity.agree();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // agree requests its permissions under REQUEST_CODE_CHOOSEPIC, and CAMERA is among them.
        assertEquals(MainActivity.REQUEST_CODE_CHOOSEPIC, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so this reports every
        // permission as granted and no toast appears.
        int[] granted = new int[asked.length];
        activity.onRequestPermissionsResult(MainActivity.REQUEST_CODE_CHOOSEPIC, asked, granted);
        assertNull(ShadowToast.getTextOfLatestToast());

        // One denied entry is enough for the refusal toast.
        granted[0] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(MainActivity.REQUEST_CODE_CHOOSEPIC, asked, granted);
        assertEquals("您没有允许部分权限，可能会导致部分功能不能正常使用，如需正常使用  请允许权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionName() {
        activity.getVersionName();
        // The version reaches the page through versionInfo; the app's version name must be 1.0.21
        // for this to pass.
        assertEquals("javascript:versionInfo('1.0.21')", lastUrl());
    }

    @Test
    public void exitMovesTheTaskToTheBack() {
        activity.exitApp();
        // The task moves on the main looper, so idle() must run before the check.
        idle();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
