/*
 * Asks for password recovery for an email address. The Request sends only the email as a
 * parameter, with no token and no body, and the Response ignores the reply.
 */
package com.lorrorix.mario.skyeystudio.worddio.communication.methods;

import com.lorrorix.mario.skyeystudio.worddio.communication.WRequest;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.utils.EncodinUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class PasswordRecovery {

	public static class Request extends WRequest {
		public String email;

		@Override public String serializeParams() {
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("email", email));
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
