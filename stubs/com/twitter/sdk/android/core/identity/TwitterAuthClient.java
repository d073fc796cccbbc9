/*
 * Stand-in for the Twitter Kit's TwitterAuthClient (not a real Twitter service). authorize starts
 * the activity for action "stub.twitter.LOGIN" for result (request code 140); onActivityResult
 * makes the session from the result Intent's String extras:
 *   "id" (required, digits), "name", "email", "token".
 * RESULT_OK with a numeric "id" -> success; anything else -> failure. requestEmail answers the
 * "email" of that result, or fails when there was none.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public static final String ACTION_LOGIN = "stub.twitter.LOGIN";
    public static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> callback;
    private String email;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        Callback<TwitterSession> cb = callback;
        callback = null;
        long id;
        try {
            // no result Intent or no numeric "id" (e.g. cancelled) fails
            id = Long.parseLong(data.getStringExtra("id"));
        } catch (Exception e) {
            id = -1;
        }
        if (resultCode != Activity.RESULT_OK || id < 0) {
            cb.failure(new TwitterException("Authorization failed"));
            return;
        }
        email = data.getStringExtra("email");
        TwitterAuthToken token = new TwitterAuthToken(data.getStringExtra("token"));
        cb.success(new Result<>(new TwitterSession(token, id, data.getStringExtra("name"))));
    }

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        if (email == null) {
            callback.failure(new TwitterException("No e-mail"));
        } else {
            callback.success(new Result<>(email));
        }
    }
}
