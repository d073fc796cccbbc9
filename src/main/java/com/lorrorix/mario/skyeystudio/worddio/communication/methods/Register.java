/*
 * Creates an account. The Request writes the fields of the given User into a JSON body and sends
 * no parameters, and the Response reads nothing from the reply.
 */
package com.lorrorix.mario.skyeystudio.worddio.communication.methods;

import com.lorrorix.mario.skyeystudio.worddio.communication.WRequest;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.data.User;

import org.json.JSONException;
import org.json.JSONObject;

public class Register {

	public static class Response extends WResponse {

		@Override public void deserialize(Object response) throws JSONException {
		}
	}

	public static class Request extends WRequest {
		/**
		 * Must be set before serializeBody runs, or that method throws NullPointerException.
		 */
		public User user;

		@Override public String serializeParams() {
			return null;
		}

		@Override public String serializeBody() throws JSONException {
			JSONObject jo = new JSONObject();
			jo.put("email", user.email);
			jo.put("name", user.name);
			jo.put("password", user.password);
			// The confirmation repeats user.password, so the two values always agree.
			jo.put("password_confirmation", user.password);
			jo.put("mainLanguage", user.mainLanguageId);
			jo.put("targetLanguage", user.targetLanguageId);
			return jo.toString();
		}
	}
}
