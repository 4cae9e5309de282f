/*
 * Starts whatever activity the manifest marks as launcher, then prints whether the main layout and
 * the 'android' bridge are present, which URL the WebView asked to load, and how the loading
 * overlay behaves when the WebView client gets page-start and page-finish callbacks. Nothing is
 * asserted.
 */
package com.altelio.povertyalleviation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app from its manifest's launcher entry in Robolectric and prints what it shows.
 * Run with: mvn -B -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Throws a NullPointerException on the next line if the manifest declares no launcher
        // activity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String name = launcher.getComponent().getClassName();
        System.out.println("launcher entry: " + name);
        // setup() runs create, start and resume, so the first page load has already been requested
        // here.
        Activity shown = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        WebView page = shown.findViewById(R.id.webView);
        System.out.println("layout activity_main shown: " + (shown.findViewById(R.id.activity_main) != null)
                + ", bridge 'android' on the WebView: " + (shadowOf(page).getJavascriptInterface("android") != null));
        System.out.println("WebView loaded: " + shadowOf(page).getLastLoadedUrl());
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Robolectric's WebView only records URLs, so the page callbacks are invoked by hand with
        // the recorded URL.
        client.onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        System.out.println("page started, loading overlay shown: " + ((MainActivity) shown).alertDialog.isShowing());
        client.onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // The overlay is checked for null, not for hidden, because page finish clears the field.
        System.out.println("page finished, loading overlay gone: " + (((MainActivity) shown).alertDialog == null));
    }
}
