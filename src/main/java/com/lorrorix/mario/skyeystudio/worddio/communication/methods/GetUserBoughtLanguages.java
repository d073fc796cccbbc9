/*
 * Defines one server call for the languages a user has bought: the request sends api_token and
 * userId as encoded query parameters with no body, and the reply parses a JSON array string into
 * Language objects keyed by their id.
 */
package com.lorrorix.mario.skyeystudio.worddio.communication.methods;

import com.lorrorix.mario.skyeystudio.worddio.communication.WRequest;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.data.Language;
import com.lorrorix.mario.skyeystudio.worddio.utils.EncodinUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class GetUserBoughtLanguages {

	public static class Response extends WResponse {
		public HashMap<Integer, Language> languages = new HashMap<>();

		@Override public void deserialize(Object response) throws JSONException {
			JSONArray ja = new JSONArray((String) response);
			for (int i = 0; i < ja.length(); ++i) {
				Language lan = new Language();
				lan.deserializeBought(ja.getJSONObject(i));
				// Keyed by lan.id, so a later entry with the same id replaces an earlier one; an
				// empty array leaves the map empty.
				languages.put(lan.id, lan);
			}
		}
	}

	public static class Request extends WRequest {
		public String apiToken;
		public int userId;

		@Override public String serializeParams() {
			ArrayList<BasicNameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("api_token", apiToken));
			params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
			return EncodinUtils.encodeParams(params);
		}

		@Override public String serializeBody() throws JSONException {
			return null;
		}
	}
}
