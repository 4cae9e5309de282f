/*
 * Runs the page's file upload end to end. The WebChromeClient's file chooser opens
 * ChoosePicPopWindow, a button there starts the album or the camera, and that result goes back
 * through ChoosePicPopWindow's own result to MainActivity, which answers the page's callback.
 * Robolectric starts no real activities, so each result is delivered by hand with receiveResult.
 */
package com.altelio.povertyalleviation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.altelio.povertyalleviation.pictureselector.ChoosePicPopWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PhotoUploadTest extends AppTest {
    /**
     * Starts as a non-null marker so the test can see a cancel set it to null; the chooser
     * callback overwrites it.
     */
    private Uri[] given = {Uri.EMPTY};

    /** The page's file input: returns the picture chooser that MainActivity opened. */
    private ChoosePicPopWindow openChooser() {
        // The lambda is the page's ValueCallback; the file-chooser params are null.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> given = value, null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChoosePicPopWindow.class.getName(), chooser.getComponent().getClassName());
        // Built from the started intent, so the chooser sees whatever extras MainActivity put in
        // it.
        return Robolectric.buildActivity(ChoosePicPopWindow.class, chooser).setup().get();
    }

    /** The user's choice in the chooser, answered by the camera or album when asked; its result goes back to the page. */
    private Intent choose(int button, Intent answer) {
        ChoosePicPopWindow chooser = openChooser();
        chooser.findViewById(button).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(chooser).getNextStartedActivityForResult();
        // Cancel starts nothing, so there is no camera or album result to return.
        if (asked != null) {
            shadowOf(chooser).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        }
        assertTrue(chooser.isFinishing());
        // MainActivity gets the chooser's result code and data as if it had started the chooser
        // for a result.
        shadowOf(activity).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Returns the album or camera intent, or null for a cancel.
        return asked == null ? null : asked.intent;
    }

    @Test
    public void albumPictureGoesToThePage() {
        Intent picker = choose(R.id.btn_pick_photo, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertArrayEquals(new Uri[]{Uri.parse("content://media/external/images/media/7")}, given);
    }

    @Test
    public void cameraPictureOrCancel() {
        Intent camera = choose(R.id.btn_take_photo, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera returns no data; the page gets the EXTRA_OUTPUT URI that the app gave the
        // camera.
        assertArrayEquals(new Uri[]{camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, given);

        choose(R.id.btn_cancel, null);
        // A cancel answers the page's callback with null.
        assertNull(given);
    }
}
