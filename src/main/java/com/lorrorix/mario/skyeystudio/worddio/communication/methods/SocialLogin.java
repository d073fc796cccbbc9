/*
 * Logs in through an external provider. The Request sends the provider, provider id and email as
 * parameters with no body. The Response parses the reply as a JSON object and either flags an
 * error or fills the user from its nested "user" object.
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

public class SocialLogin {

	public static class Request extends WRequest {
		public String email;
		public String provider;
		public String providerId;

		@Override public String serializeParams() {
			ArrayList<BasicNameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("providerId", providerId));
			params.add(new BasicNameValuePair("provider", provider));
			params.add(new BasicNameValuePair("email", email));
			return EncodinUtils.encodeParams(params);
		}

		@Override public String serializeBody() throws JSONException {
			return null;
		}
	}

	public static class Response extends WResponse {
		public User user = new User();

		@Override public void deserialize(Object response) throws JSONException {
			String str = (String) response;
			JSONObject jo = new JSONObject(str);
			// Any "error" key sets statusCode to 402 and leaves user as constructed. The error
			// text itself is not kept.
			if (jo.has("error")) {
				this.statusCode = 402;
			} else {
				// When there is no error, a missing "user" object throws JSONException.
				JSONObject userJO = jo.getJSONObject("user");
				user.deserializeUserInfo(userJO);
			}
		}
	}
}
