/*
 * Reloads the portal home page in the activity's WebView; noNetwrokHide posts it once connectivity
 * returns.
 */
package com.altelio.povertyalleviation;

class LoadHomeRunnable implements Runnable {
    LoadHomeRunnable(MainActivity activity) {
        this.activity = activity;
    }

    final MainActivity activity;

    @Override
    public void run() {
        activity.mWebView.loadUrl("https://health.portal.example/?ty=1#/homejkhd");
    }
}
