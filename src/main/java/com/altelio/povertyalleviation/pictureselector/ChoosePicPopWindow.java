/*
 * Shows a three-button window whose outcome goes back to MainActivity through the result code and
 * intent. A camera capture returns REQUEST_CODE_CHOOSEPIC1 with the photo's URI as the "imageUri"
 * extra. An album pick returns REQUEST_CODE_CHOOSEPIC with the picker's own intent. Anything else
 * keeps the default result set in onCreate. The window closes after every outcome.
 */
package com.altelio.povertyalleviation.pictureselector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.altelio.povertyalleviation.MainActivity;
import com.altelio.povertyalleviation.R;

import java.io.File;

/**
 * Lets the user take a photo, pick one from the album, or cancel; the answer goes back to MainActivity.
 */
public class ChoosePicPopWindow extends Activity implements View.OnClickListener {
    private static final int TAKE_PHOTO = 1;
    private static final int PICK_PHOTO = 2;
    /**
     * Set when the camera is started and read when its result comes back; it is held only in
     * memory.
     */
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_pic_pop_window);
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        findViewById(R.id.btn_pick_photo).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Cancel, the back key, or no picture: the page gets null.
        setResult(MainActivity.REQUEST_CODE_CHOOSEPIC1);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_take_photo) {
            // The timestamp gives each capture a new file in the app's own pictures folder.
            File image = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
            // The authority must match a FileProvider that the app declares under its package name
            // plus ".fileprovider"; VersionUpdateUtil uses the same authority.
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // The write grant lets the camera app store the photo at this content URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, TAKE_PHOTO);
        } else if (id == R.id.btn_pick_photo) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera returns no usable data for EXTRA_OUTPUT captures, so the URI chosen before
        // the capture is sent back instead. A result that failed or was cancelled leaves the
        // onCreate default in place.
        if (resultCode == RESULT_OK && requestCode == TAKE_PHOTO) {
            setResult(MainActivity.REQUEST_CODE_CHOOSEPIC1, new Intent().putExtra("imageUri", imageUri.toString()));
        } else if (resultCode == RESULT_OK && requestCode == PICK_PHOTO && data != null) {
            setResult(MainActivity.REQUEST_CODE_CHOOSEPIC, data);
        }
        // Every returning child closes this window, so the caller always gets exactly one answer.
        finish();
    }
}
