/*
 * Holds a language id and name read from JSON. deserialize takes the id from the key "id", while
 * deserializeBought takes it from "languageId" for entries of bought languages.
 */
package com.lorrorix.mario.skyeystudio.worddio.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Language {

    public int id;
    public String name;

    public void deserialize(JSONObject jo) throws JSONException {
        id = jo.getInt("id");
        name = jo.getString("name");
    }

    public void deserializeBought(JSONObject jo) throws JSONException {
        id = jo.getInt("languageId");
        name = jo.getString("name");
    }
}
