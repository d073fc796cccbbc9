/*
 * On any broadcast it receives, starts WService; starting a service that is already running does
 * not create a second instance.
 */
package com.lorrorix.mario.skyeystudio.worddio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, WService.class);
        context.startService(i);
    }
}
