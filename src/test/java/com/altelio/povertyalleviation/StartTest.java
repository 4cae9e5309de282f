/*
 * Checks the state right after setup: the main layout is shown, the activity is registered as the
 * page's 'android' bridge, the home URL is loaded, and the loading overlay is shown on page start
 * and cleared to null on page finish.
 */
package com.altelio.povertyalleviation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void startShowsHomePageWithBridgeAndLoadingOverlay() {
        assertNotNull(activity.findViewById(R.id.activity_main));
        assertSame(activity, shadowOf(webView).getJavascriptInterface("android"));
        assertEquals("https://health.portal.example/?ty=1#/homejkhd", lastUrl());
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, lastUrl(), null);
        assertTrue(activity.alertDialog.isShowing());
        client.onPageFinished(webView, lastUrl());
        assertNull(activity.alertDialog);
    }
}
