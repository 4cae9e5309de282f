package com.altelio.povertyalleviation;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.altelio.povertyalleviation.utils.firstLoadUtil;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity as the launcher does; the page's calls are made on it as the bridge makes them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView webView;

    @Before
    public void startApp() throws Exception {
        forgetLastApplication();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.mWebView;
    }

    /** Each test has a new Application and data folders: statics that hold the last ones' are emptied. */
    static void forgetLastApplication() throws Exception {
        Field prefs = firstLoadUtil.SharedPreferencesUtil.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void closeApp() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy(); // leaves the EventBus
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String lastUrl() {
        idle();
        return shadowOf(webView).getLastLoadedUrl();
    }
}
