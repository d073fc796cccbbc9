/*
 * Builds a URL query string of name=value pairs joined by "&", encoding only the values as UTF-8;
 * an empty list yields "".
 */
package com.lorrorix.mario.skyeystudio.worddio.utils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class EncodinUtils {

    public static String encodeParams(ArrayList<BasicNameValuePair> params) {
        String query = "";
        for (int i = 0; i < params.size(); i++) {
            try {
                BasicNameValuePair param = params.get(i);
                query += param.getName() + "=" + URLEncoder.encode(param.getValue(), "utf-8");
                if (i != params.size() - 1) {
                    query += "&";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return query;
    }
}
