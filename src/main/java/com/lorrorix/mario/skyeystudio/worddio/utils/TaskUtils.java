/*
 * Queues Runnables on the Android main thread, at once or after a delay in milliseconds, through a
 * new main-Looper Handler per call.
 */
package com.lorrorix.mario.skyeystudio.worddio.utils;

import android.os.Handler;
import android.os.Looper;

public class TaskUtils {
    public static void postOnMain(Runnable r) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(r);
    }

    public static void postOnMainAfter(int millis, Runnable r){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(r, millis);
    }
}
