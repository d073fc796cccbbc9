/*
 * Changes a user's password. The Request sends the token, user id, old password and new password
 * as parameters with no body, and the Response discards the reply.
 */
package com.lorrorix.mario.skyeystudio.worddio.communication.methods;

import com.lorrorix.mario.skyeystudio.worddio.communication.WRequest;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.utils.EncodinUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class ChangePasswordMethod {

	public static class Request extends WRequest {
		public int userId;
		public String oldPassword;
		public String newPassword;
		public String apiToken;

		@Override public String serializeParams() {
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("api_token", apiToken));
			params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
			// The current password is sent under the plain key "password".
			params.add(new BasicNameValuePair("password", oldPassword));
			params.add(new BasicNameValuePair("newPassword", newPassword));
			// The confirmation field reuses newPassword, so the two always match. The caller gives
			// no separate confirmation value.
			params.add(new BasicNameValuePair("newPasswordConfirmed", newPassword));
			return EncodinUtils.encodeParams(params);
		}

		@Override public String serializeBody() throws JSONException {
			return null;
		}
	}

	public static class Response extends WResponse {

		/**
		 * Nothing is read from the reply.
		 */
		@Override public void deserialize(Object response) throws JSONException {
		}
	}
}
