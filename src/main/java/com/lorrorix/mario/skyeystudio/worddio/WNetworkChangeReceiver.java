/*
 * Maps each connectivity change broadcast to exactly one NetworkMode and posts it on
 * NotificationCenter.networkStateChanged. Wi-Fi takes precedence: mobile is only tested when the
 * Wi-Fi check fails, and NO_NETWORK is posted when neither check passes.
 */
package com.lorrorix.mario.skyeystudio.worddio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorrorix.mario.skyeystudio.worddio.notification_center.NotificationCenter;
import com.lorrorix.mario.skyeystudio.worddio.utils.NetworkUtils;

/**
 * Receiver for network changed state
 */
public class WNetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (NetworkUtils.isConnectedWifi(context)) {
            NotificationCenter.networkStateChanged.notifyObservers(this, NetworkMode.WIFI);
        } else if (NetworkUtils.isConnectedMobile(context)) {
            NotificationCenter.networkStateChanged.notifyObservers(this, NetworkMode.MOBILE);
        } else {
            NotificationCenter.networkStateChanged.notifyObservers(this, NetworkMode.NO_NETWORK);
        }
    }

    public enum NetworkMode {
        NO_NETWORK, WIFI, MOBILE
    }
}
