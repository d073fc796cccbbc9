/*
 * Logs in with email and password. Unlike most methods here, the Request sends its data as a JSON
 * body and no parameters, and the Response takes the first object of a JSON array reply as the
 * user.
 */
package com.lorrorix.mario.skyeystudio.worddio.communication.methods;

import com.lorrorix.mario.skyeystudio.worddio.communication.WRequest;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.data.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginMethod {

	public static class Response extends WResponse {
		public User user = new User();

		@Override public void deserialize(Object response) throws JSONException {
			String str = (String) response;
			// An empty array throws JSONException. Any elements after the first are ignored.
			JSONObject jo = new JSONArray(str).getJSONObject(0);
			user.deserializeUserInfo(jo);
		}
	}

	public static class Request extends WRequest {
		public String email;
		public String password;

		@Override public String serializeParams() {
			return null;
		}

		@Override public String serializeBody() throws JSONException {
			JSONObject jo = new JSONObject();
			// org.json's put removes the key when the value is null, so a null email or password
			// is left out of the body.
			jo.put("email", email);
			jo.put("password", password);
			return jo.toString();
		}
	}
}
