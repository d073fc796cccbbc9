/*
 * Turns a JSON object into an ordered list of title/text pairs. The intro text comes first under
 * an empty title, followed by one pair per section object.
 */
package com.lorrorix.mario.skyeystudio.worddio.data;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Legacy {

    public ArrayList<BasicNameValuePair> list;

    public Legacy() {
        list = new ArrayList<>();
    }

    public void deserialize(JSONObject jo) throws JSONException {

        String entryText = jo.getString("introText");
        list.add(new BasicNameValuePair("", entryText));

        // Sections come from the array under the key "0". getJSONArray throws JSONException when
        // that key is missing or is not an array.
        JSONArray ja = jo.getJSONArray("0");

        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject j = ja.getJSONObject(i);

                String section = j.getString("sectionTitle");
                String message = j.getString("sectionMessage");

                list.add(new BasicNameValuePair(section, message));

            }
        }
    }
}
