/*
 * Downloads one word's audio clip from the API's getSound endpoint into a local file and reports
 * success as a boolean.
 */
package com.lorrorix.mario.skyeystudio.worddio.communication;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.utils.LanguageUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class SoundProcessor
{

    /**
     * Filled in order with the language name, the word id and the token, so word 42 becomes
     * /api/getSound/<name>/42?api_token=<token>.
     */
    private static final String SERVICE = WApp.getInstance().getString(R.string.server_link) + "/api/getSound/%s/%s?api_token=%s";

    /**
     * Blocks the calling thread, so call it off the main thread. Any exception is printed and
     * returned as false.
     */
    public static boolean downloadSound(int id, int languageId, String filePath) {

        try {
            String language = LanguageUtils.getLanguageName(languageId);
            String wordId = String.valueOf(id);
            String api_token = WApp.inst.user.apiToken;
            String fullAddress = String.format(SERVICE, language, wordId, api_token);

            URL url = new URL(fullAddress);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "audio/mpeg");

            HttpURLConnection http = (HttpURLConnection)urlConnection;

            http.setRequestMethod("GET");
            http.setConnectTimeout(20000);
            http.setReadTimeout(20000);

            int statusCode = http.getResponseCode();

            // The file is opened and truncated before the status is checked, so a failed status
            // leaves an empty file at filePath.
            OutputStream out = new FileOutputStream(filePath);

            if (statusCode >= 200 && statusCode < 400) {
                InputStream in = http.getInputStream();
                if (in != null) {
                    int count;
                    // Copies the reply in 1 KB chunks until read returns -1.
                    byte[] tmp = new byte[1024];
                    while((count = in.read(tmp)) != -1) {
                        out.write(tmp, 0, count);
                    }
                }
                out.flush();
                out.close();

                if(in != null)
                    in.close();

                http.disconnect();
                return true;
            }
            else {
                out.close();
                http.disconnect();
                return false;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
