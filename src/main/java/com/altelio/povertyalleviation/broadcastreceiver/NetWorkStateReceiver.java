/*
 * Turns every connectivity broadcast into one plain String event on the default EventBus, for any
 * subscriber that listens for Strings.
 */
package com.altelio.povertyalleviation.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts "networkNormal" or "noNetwork" on the default EventBus when connectivity changes.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so both that case and
        // a network that is present but not yet connected post "noNetwork".
        EventBus.getDefault().post(info != null && info.isConnected() ? "networkNormal" : "noNetwork");
    }
}
