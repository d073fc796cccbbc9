/*
 * Stand-in for the Twitter Kit's Twitter (not a real Twitter service): nothing to set up.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {

    public static void initialize(Context context) {
    }
}
