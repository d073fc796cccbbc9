/*
 * Holds a user's profile, API token and language choice, read from the server's user JSON. It also
 * keeps a map of bought languages keyed by language id.
 */
package com.lorrorix.mario.skyeystudio.worddio.data;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public int id;
    public String name;
    public String imagePath;
    public String apiToken;
    public String email;
    public String password;

    public int mainLanguageId;
    public int targetLanguageId;

    public HashMap<Integer, Language> boughtLanguage;

    public User() {
        boughtLanguage = new HashMap<>();
    }

    public void deserializeUserInfo(JSONObject jo) throws JSONException{
        id = jo.getInt("id");
        name = jo.getString("name");
        imagePath = jo.getString("imagePath");
        apiToken = jo.getString("api_token");

        // Only the id of each nested language object is kept; the rest of each object is not read.
        JSONObject mainJo = jo.getJSONObject("main_language");
        JSONObject targetJo = jo.getJSONObject("target_language");

        mainLanguageId = mainJo.getInt("id");
        targetLanguageId = targetJo.getInt("id");
    }

    public boolean isLanguageBoughtByUser(int languageId) {
        // The main language counts as owned even when it is absent from boughtLanguage.
        return boughtLanguage.containsKey(languageId) || mainLanguageId == languageId;
    }
}
