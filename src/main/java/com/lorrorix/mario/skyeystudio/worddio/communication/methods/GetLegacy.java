/*
 * Fetches a Legacy record. The Request carries no parameters or body, and the Response parses the
 * reply as one JSON object and hands it to Legacy.deserialize.
 */
package com.lorrorix.mario.skyeystudio.worddio.communication.methods;

import com.lorrorix.mario.skyeystudio.worddio.communication.WRequest;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.data.Legacy;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLegacy {

	public static class Response extends WResponse {

		public Legacy legacy = new Legacy();

		@Override public void deserialize(Object response) throws JSONException {
			String str = (String) response;
			JSONObject jo = new JSONObject(str);
			// This fills the Legacy created with the field, so the field is never null.
			legacy.deserialize(jo);
		}
	}

	public static class Request extends WRequest {

		@Override public String serializeParams() {
			return null;
		}

		@Override public String serializeBody() throws JSONException {
			return null;
		}
	}
}
