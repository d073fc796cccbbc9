/*
 * Counts words per named entry for a main language. The Request sends the language id and token as
 * parameters with no body. The Response parses a top-level JSON array of objects into a map from
 * each "name" to its "count".
 */
package com.lorrorix.mario.skyeystudio.worddio.communication.methods;

import com.lorrorix.mario.skyeystudio.worddio.communication.WRequest;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.utils.EncodinUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWordsCountInLanguage {

	public static class Response extends WResponse {
		public HashMap<String, Integer> countHash = new HashMap<>();

		@Override public void deserialize(Object response) throws JSONException {
			String res = (String) response;
			JSONArray ja = new JSONArray(res);
			for (int i = 0; i < ja.length(); ++i) {
				JSONObject jo = ja.getJSONObject(i);
				 // getInt and getString throw JSONException when a key is missing or count cannot
				 // be read as an int. Any entries read before that stay in the map.
				 Integer count = jo.getInt("count");
				String name = jo.getString("name");
				// A repeated name overwrites its earlier count. For example,
				// [{name:"a",count:3},{name:"a",count:5}] leaves a mapped to 5.
				countHash.put(name, count);
			}
		}
	}

	public static class Request extends WRequest {

		public String mainLanguageId;
		public String apiToken;

		@Override public String serializeParams() {
			ArrayList<BasicNameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("mainLanguageId", mainLanguageId));
			params.add(new BasicNameValuePair("api_token", apiToken));
			return EncodinUtils.encodeParams(params);
		}

		@Override public String serializeBody() throws JSONException {
			return null;
		}
	}
}
