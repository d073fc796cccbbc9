/*
 * Fetches the words for a native and target language pair. The Request encodes the token and both
 * language values as parameters with no body, and the Response parses the reply as a JSON array
 * and hands the whole array to LearningLanguage.deserialize.
 */
package com.lorrorix.mario.skyeystudio.worddio.communication.methods;

import com.lorrorix.mario.skyeystudio.worddio.communication.WRequest;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.LearningLanguage;
import com.lorrorix.mario.skyeystudio.worddio.utils.EncodinUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class GetWordsMethod {

	public static class Response extends WResponse {
		public LearningLanguage learningLanguage = new LearningLanguage();

		@Override public void deserialize(Object response) throws JSONException {
			// The reply must be a top-level array. A JSON object here throws JSONException.
			JSONArray ja = new JSONArray((String) response);
			learningLanguage.deserialize(ja);
		}
	}

	public static class Request extends WRequest {
		public String apiToken;
		public String nativeLanguage;
		public String targetLanguage;

		@Override public String serializeParams() {
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("api_token", apiToken));
			// The target language is added before the native language, while the fields are
			// declared the other way round.
			params.add(new BasicNameValuePair("targetLanguage", targetLanguage));
			params.add(new BasicNameValuePair("nativeLanguage", nativeLanguage));
			return EncodinUtils.encodeParams(params);
		}

		@Override public String serializeBody() throws JSONException {
			return null;
		}
	}
}
