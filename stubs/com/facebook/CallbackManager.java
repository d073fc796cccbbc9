/*
 * Stand-in for the Facebook SDK's CallbackManager (not a real Facebook service). It takes the
 * result of the sign-in activity that LoginManager started (action "stub.facebook.LOGIN", request
 * code 64206). The result Intent's String extras make the account:
 *   "id" (required), "name", "email", "token".
 * RESULT_OK with an "id" -> onSuccess; RESULT_OK without one -> onError; any other result -> onCancel.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {

    public static final int LOGIN_REQUEST_CODE = 64206;

    private FacebookCallback<LoginResult> loginCallback;

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        String id = data == null ? null : data.getStringExtra("id");
        if (resultCode != Activity.RESULT_OK) {
            loginCallback.onCancel();
        } else if (id == null) {
            loginCallback.onError(new FacebookException("Sign-in returned no account"));
        } else {
            AccessToken token = new AccessToken(data.getStringExtra("token"), id,
                    data.getStringExtra("name"), data.getStringExtra("email"));
            loginCallback.onSuccess(new LoginResult(token));
        }
        return true;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
