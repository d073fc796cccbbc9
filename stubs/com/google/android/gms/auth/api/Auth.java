/*
 * Stand-in for Google Play services' Auth (not a real Google service). getSignInIntent gives an
 * Intent for action "stub.google.SIGN_IN" that the caller starts for result;
 * getSignInResultFromIntent makes the account from the result Intent's String extras:
 *   "id" (required), "name", "email", "token" (the ID token).
 * No Intent or no "id" (e.g. cancelled) gives an unsuccessful result.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class Auth {

    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        public static final String ACTION_SIGN_IN = "stub.google.SIGN_IN";

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra("id");
            if (id == null) {
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(id, data.getStringExtra("name"),
                    data.getStringExtra("email"), data.getStringExtra("token")));
        }
    }
}
