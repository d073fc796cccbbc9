/*
 * Turns phone call state broadcasts into CallState events on NotificationCenter.callStateChanged:
 * ringing and off-hook both post CALLING, idle posts IDLE, and any other state posts nothing.
 */
package com.lorrorix.mario.skyeystudio.worddio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lorrorix.mario.skyeystudio.worddio.notification_center.NotificationCenter;

public class WPhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception is caught and printed, including the one raised by equals when the
        // broadcast has no state extra and state is null, so no event is posted in that case.
        try {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            Log.d("PHONE STATE RECEIVED: ", state);
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                NotificationCenter.callStateChanged.notifyObservers(this, CallState.CALLING);
            }
            if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                NotificationCenter.callStateChanged.notifyObservers(this, CallState.CALLING);
            }
            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                NotificationCenter.callStateChanged.notifyObservers(this, CallState.IDLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public enum CallState {
        CALLING, IDLE
    }
}
