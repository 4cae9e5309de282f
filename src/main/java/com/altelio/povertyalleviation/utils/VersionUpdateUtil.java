/*
 * Runs the app update through one shared instance. doNewVersionUpdate shows the given progress
 * dialog on the caller's thread, downloads the apk on a new thread while updating the dialog's
 * percentage, then returns to the UI thread to dismiss the dialog. After a successful download it
 * opens the system installer; after an IOException it shows a short retry-later toast instead.
 */
package com.altelio.povertyalleviation.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the new version's apk with a progress dialog and hands it to the installer.
 */
public class VersionUpdateUtil {
    private static VersionUpdateUtil instance;

    public static VersionUpdateUtil getInstances() {
        if (instance == null) {
            instance = new VersionUpdateUtil();
        }
        return instance;
    }

    public void doNewVersionUpdate(final Activity activity, final String url, final String appName, final ProgressDialog progressDialog) {
        progressDialog.show();
        // The name is fixed per appName, so a later download overwrites the earlier file.
        final File apk = new File(activity.getExternalFilesDir(null), appName + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The network read happens on this worker thread because Android refuses
                    // network access on the main thread. Dialog and activity work is posted back
                    // with runOnUiThread.
                    download(url, apk, progressDialog);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            install(activity, apk);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(activity, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    private void download(String url, File apk, ProgressDialog progressDialog) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        // This is -1 when the server sends no length, and then the percentage is simply not
        // updated.
        long length = connection.getContentLengthLong();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                // The long arithmetic cannot overflow for large files. For example, 500,000 of
                // 2,000,000 bytes gives 50,000,000 / 2,000,000 = 25.
                if (length > 0) {
                    progressDialog.setProgress((int) (done * 100 / length));
                }
            }
        }
    }

    private void install(Activity activity, File apk) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the apk through the content URI; NEW_TASK starts
        // it as a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
