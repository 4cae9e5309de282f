/*
 * Drives MainActivity's WebView callbacks, network receiver, key handling and EventBus
 * subscriptions, and checks where each one sends the page or the user. The activity, its WebView,
 * its controller, lastUrl() and idle() come from AppTest, and each test starts from the home page
 * loaded at setup. Link handling is tested by calling the shadow's WebViewClient and
 * WebChromeClient directly. Activities the app starts are read back from the activity shadow in
 * order.
 */
package com.altelio.povertyalleviation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class LinksAndRoutesTest extends AppTest {
    /**
     * The start URL; links the app loads itself must carry it as the Referer header.
     */
    private static final String HOME = "https://health.portal.example/?ty=1#/homejkhd";

    @Test
    public void linksLoadWithRefererOrOpenTheirApp() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A same-site link returns true: the app takes over the navigation and loads the URL
        // itself with a Referer header.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://health.portal.example/#/news"));
        assertEquals("https://health.portal.example/#/news", lastUrl());
        assertEquals(HOME, shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        // A link to another host starts an activity with that URL as its data, and the WebView
        // stays on the news page.
        client.shouldOverrideUrlLoading(webView, "https://x.example/p");
        assertEquals("another site opens in the browser", "https://x.example/p", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("https://health.portal.example/#/news", lastUrl());

        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Boolean> granted = new ArrayList<>();
        // Records each allow flag the chrome client answers with, in call order.
        GeolocationPermissions.Callback answer = (origin, allow, retain) -> granted.add(allow);
        chrome.onGeolocationPermissionsShowPrompt("https://health.portal.example", answer);
        chrome.onGeolocationPermissionsShowPrompt("https://x.example", answer);
        assertEquals("only the portal gets the location", Arrays.asList(true, false), granted);

        // The scheme query parameter holds a URL-encoded alipays: link; the started activity gets
        // it decoded, so %3A%2F%2F becomes ://.
        client.shouldOverrideUrlLoading(webView, "https://x.example/pay?scheme=alipays%3A%2F%2Fplatformapi%2Fstartapp%3FappId%3D1");
        assertEquals("alipays://platformapi/startapp?appId=1", shadowOf(activity).getNextStartedActivity().getDataString());
        // tel: links go out as ACTION_VIEW intents with the URI unchanged.
        client.shouldOverrideUrlLoading(webView, "tel:10086");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("tel:10086", browser.getDataString());

        // A one-element array lets the anonymous handler set a flag that the test can read.
        boolean[] cancelled = {false};
        // Overriding cancel records the client's answer to a certificate error; the test passes
        // only if it cancels the load.
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
        // A load error with a name-resolution description must leave a dialog showing.
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://x.example/p");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lostNetworkShowsTheDialogAndItsReturnRestoresThePage() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes Robolectric report no connection to the broadcast's
        // receiver.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the queued main-looper work so that the receiver has run before the dialog is
        // checked.
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Moves the WebView off the home URL so that the later check proves the reconnect reloads
        // HOME.
        webView.loadUrl("https://health.portal.example/?ty=1");
        // A connected Wi-Fi network: detailed state, network type, subtype, availability, then
        // state.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Regaining the network reloads the home URL and dismisses the no-network dialog.
        assertEquals(HOME, lastUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Sends a full back press, checks that the activity asked the page through backListener(),
     * then passes pageAnswer to that evaluation's callback as the page's return value and returns
     * the URL the activity loaded in response.
     */
    private String pressBack(String pageAnswer) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:backListener()", shadowOf(webView).getLastEvaluatedJavascript());
        // Values from evaluated JavaScript arrive JSON-encoded, hence the quotes inside answers
        // such as "\"list\"".
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(pageAnswer);
        return lastUrl();
    }

    @Test
    public void backKeyFollowsThePageAnswerAndVolumeKeysMoveMusic() {
        // A "list" answer sends the page to its list state through androidtccStatus.
        assertEquals("javascript:androidtccStatus(\"list\")", pressBack("\"list\""));
        // The first "homeclose" only shows the press-again toast; the second one, right after it,
        // moves the task to the back.
        pressBack("\"homeclose\"");
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        pressBack("\"homeclose\"");
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 3, so any rise after a single volume-up key-down shows that the key
        // reached the music stream.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 3);
    }

    @Test
    public void eventsAndReturnFromChatRouteThePage() {
        // Each posted string maps to one androidtccStatus route; "44" routes the page home.
        EventBus.getDefault().post("44");
        assertEquals("javascript:androidtccStatus('homejkhd')", lastUrl());
        // Going from pause through restart back to resume makes the activity call backRongyun() in
        // the page.
        controller.pause().stop().restart().start().resume();
        assertEquals("javascript:backRongyun()", lastUrl());
        EventBus.getDefault().post("22");
        assertEquals("javascript:androidtccStatus('SYStidings')", lastUrl());
        // "11" routes the page to FDSInt and also finishes the activity.
        EventBus.getDefault().post("11");
        assertEquals("javascript:androidtccStatus('FDSInt')", lastUrl());
        assertTrue(activity.isFinishing());
    }
}
