/*
 * Stand-in for the Twitter Kit's TwitterAuthToken (not rebuilt here).
 */
package com.twitter.sdk.android.core;

public class TwitterAuthToken {

    public final String token;

    public TwitterAuthToken(String token) {
        this.token = token;
    }
}
