/*
 * Tests the floating return button that MainActivity keeps in its static dragImg view. specifyJump
 * shows the button and remembers a page; while the button is shown, links to other hosts load
 * inside the WebView instead of starting an activity. A tap goes back to the remembered page and
 * hides the button. Touch events are sent straight to dragImg, so a drag moves the button without
 * navigating. The last test checks that androidYyxSrc opens ThirdActivity on the given URI.
 */
package com.altelio.povertyalleviation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altelio.povertyalleviation.view.activity.ThirdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ReturnButtonTest extends AppTest {

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are zero; only the action and coordinates matter.
        MainActivity.dragImg.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void tapOnTheReturnButtonGoesToTheKeptPage() {
        activity.specifyJump("https://x.example/a");
        // specifyJump shows the button through the main looper, hence idle().
        idle();
        assertEquals(View.VISIBLE, MainActivity.dragImg.getVisibility());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // While the button is visible, this host loads in the app with HOME as Referer and no
        // activity starts.
        client.shouldOverrideUrlLoading(webView, "https://mall.partner.example/h5/cart");
        assertEquals("the other site loads in the app", "https://mall.partner.example/h5/cart", lastUrl());
        assertEquals("https://health.portal.example/?ty=1#/homejkhd", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Down and up at the same point count as a tap, which loads the remembered URL and hides
        // the button.
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        touch(MotionEvent.ACTION_UP, 20, 20);
        assertEquals("https://x.example/a", lastUrl());
        assertEquals(View.GONE, MainActivity.dragImg.getVisibility());
        client.shouldOverrideUrlLoading(webView, "https://mall.partner.example/h5/cart");
        assertEquals("with the button gone it opens in the browser", "https://mall.partner.example/h5/cart", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void dragMovesTheButtonAndHideImgHidesIt() {
        activity.specifyJump("https://x.example/a");
        idle();
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        touch(MotionEvent.ACTION_MOVE, 80, 120);
        touch(MotionEvent.ACTION_UP, 80, 120);
        // The drag runs from 20,20 to 80,120, so the button moves by 60 and 100 and ends at x 60,
        // y 100.
        assertEquals(60f, MainActivity.dragImg.getX(), 0.1f);
        assertEquals(100f, MainActivity.dragImg.getY(), 0.1f);
        // A drag is not a tap, so the remembered page is not loaded.
        assertNotEquals("https://x.example/a", lastUrl());
        // hideImg also acts through the main looper.
        activity.hideImg();
        idle();
        assertEquals(View.GONE, MainActivity.dragImg.getVisibility());
    }

    @Test
    public void thirdPageOpensTheGivenUri() {
        activity.androidYyxSrc("https://x.example/b");
        Intent third = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThirdActivity.class.getName(), third.getComponent().getClassName());
        ThirdActivity page = Robolectric.buildActivity(ThirdActivity.class, third).setup().get();
        // ThirdActivity's content view is its WebView, the first child of the content frame.
        WebView shown = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://x.example/b", shadowOf(shown).getLastLoadedUrl());
    }
}
