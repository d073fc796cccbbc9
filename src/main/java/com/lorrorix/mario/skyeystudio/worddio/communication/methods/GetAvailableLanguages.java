/*
 * Fetches the list of languages. The Request sends neither parameters nor a body. The Response
 * parses the reply text as a JSON object, turns each entry of its "languages" array into a
 * Language, then sorts the list with CompareUtils.compareLanguage.
 */
package com.lorrorix.mario.skyeystudio.worddio.communication.methods;

import com.lorrorix.mario.skyeystudio.worddio.communication.WRequest;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.data.Language;
import com.lorrorix.mario.skyeystudio.worddio.utils.CompareUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAvailableLanguages {

	public static class Response extends WResponse {
		/**
		 * Entries are appended, so deserializing twice into one Response leaves both batches in
		 * the list.
		 */
		public ArrayList<Language> languages = new ArrayList<Language>();

		@Override public void deserialize(Object response) throws JSONException {
			String str = (String) response;
			JSONObject jo = new JSONObject(str);
			// A reply without a "languages" array throws JSONException before anything is added.
			JSONArray ja = jo.getJSONArray("languages");
			for (int i = 0; i < ja.length(); ++i) {
				JSONObject languageJO = ja.getJSONObject(i);
				Language lan = new Language();
				lan.deserialize(languageJO);
				languages.add(lan);
			}
			// Sorting runs only after every entry is read. Collections.sort is stable, so
			// languages that compare equal keep the server's order.
			Collections.sort(languages, new Comparator<Language>() {
				@Override public int compare(Language lhs, Language rhs) {
					return CompareUtils.compareLanguage(lhs, rhs);
				}
			});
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
