/*
 * Stand-in for the Facebook SDK's GraphRequest (no network): the "me" request answers, on the main
 * thread, with the signed-in account's fields kept in the AccessToken ("id", "name", "email"),
 * limited to the "fields" parameter when given. A field the sign-in did not return is left out.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<String> fields = Arrays.asList(parameters.getString("fields", "id,name,email").split(","));
                JSONObject o = new JSONObject();
                try {
                    if (fields.contains("id")) o.put("id", token.getUserId());
                    if (fields.contains("name")) o.put("name", token.name);
                    if (fields.contains("email")) o.put("email", token.email);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onCompleted(o, new GraphResponse());
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
