/*
 * Loads the user's details. The Request sends only the token as a parameter with no body, and the
 * Response parses the reply as a JSON object and passes it to User.deserializeUserInfo.
 */
package com.lorrorix.mario.skyeystudio.worddio.communication.methods;

import com.lorrorix.mario.skyeystudio.worddio.communication.WRequest;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.data.User;
import com.lorrorix.mario.skyeystudio.worddio.utils.EncodinUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoMethod {

	public static class Response extends WResponse {
		public User user = new User();

		@Override public void deserialize(Object res) throws JSONException {
			String response = (String) res;
			JSONObject object = new JSONObject(response);
			// The whole reply object is the user record here, unlike SocialLogin, which reads a
			// nested "user" object.
			user.deserializeUserInfo(object);
		}
	}

	public static class Request extends WRequest {
		/**
		 * Sent under the key api_token, the same key the other methods use for apiToken.
		 */
		public String appToken;

		@Override public String serializeParams() {
			ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
			parameters.add(new BasicNameValuePair("api_token", appToken));
			return EncodinUtils.encodeParams(parameters);
		}

		@Override public String serializeBody() throws JSONException {
			return null;
		}
	}
}
