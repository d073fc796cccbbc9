package com.lorrorix.mario.skyeystudio.worddio.utils;

import android.util.Patterns;

public class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isValidEmail(String s) {
        return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Seconds as m:ss, e.g. 75 gives "1:15".
     */
    public static String convertToTime(int seconds) {
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * SQL IN list, e.g. {1, 2, 3} gives "(1,2,3)".
     */
    public static String generateInClause(Integer[] ids) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(ids[i]);
        }
        return sb.append(')').toString();
    }

    /**
     * The code is the text after the last '/', or all of it when there is none.
     */
    public static String parseQrCode(String content) {
        return content == null ? null : content.substring(content.lastIndexOf('/') + 1);
    }
}
