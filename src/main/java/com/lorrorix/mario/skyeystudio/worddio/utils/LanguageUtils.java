/*
 * Converts between language names, numeric ids and drawable resources. Name and id lookups scan
 * the shared WApp.inst.allLanguages list in order and take the first match. The drawable lookup
 * instead uses a fixed table keyed on the id alone and never reads that list, so its ids do not
 * depend on what the list holds.
 */
package com.lorrorix.mario.skyeystudio.worddio.utils;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.data.Language;

public class LanguageUtils {

    public static Integer getLanguageId(String name) {
        // 0 is returned when no language has the name, and also when the scan throws, since the
        // exception is only printed.
        Integer ret = 0;
        try {
            for (Language l : WApp.inst.allLanguages) {
                // The match is exact and case-sensitive, and a null name matches nothing, giving
                // 0.
                if (l.name.equals(name)) {
                    ret = l.id;
                    // Stopping here keeps the first match if the list repeats a name.
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public static String getLanguageName(int id) {
        // The empty string is the result for an unknown id or a failed scan.
        String ret = "";
        try {
            for (Language l : WApp.inst.allLanguages) {
                if (l.id == id) {
                    ret = l.name;
                    // Stopping here keeps the first match if the list repeats an id.
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public static int getDrawableForLanguage(int id) {
        // This is the result for every id without a case below, including 0, 1 and out-of-range
        // values such as 35. So an unknown name that getLanguageId turns into 0 still maps to this
        // drawable.
        int ret = R.drawable.bulgarian;
        // Ids 2 through 34 each map to their own drawable, and there is no case for 1.
        switch (id) {
            case 2:
                ret = R.drawable.arabic;
                break;
            case 3:
                ret = R.drawable.bengali;
                break;
            case 4:
                ret = R.drawable.catalan;
                break;
            case 5:
                ret = R.drawable.czech;
                break;
            case 6:
                ret = R.drawable.danish;
                break;
            case 7:
                ret = R.drawable.german;
                break;
            case 8:
                ret = R.drawable.greek;
                break;
            case 9:
                ret = R.drawable.english;
                break;
            case 10:
                ret = R.drawable.spanish;
                break;
            case 11:
                ret = R.drawable.persian;
                break;
            case 12:
                ret = R.drawable.finnish;
                break;
            case 13:
                ret = R.drawable.french;
                break;
            case 14:
                ret = R.drawable.hebrew;
                break;
            case 15:
                ret = R.drawable.hindi;
                break;
            case 16:
                ret = R.drawable.croatian;
                break;
            case 17:
                ret = R.drawable.hungarian;
                break;
            case 18:
                ret = R.drawable.italian;
                break;
            case 19:
                ret = R.drawable.korean;
                break;
            case 20:
                ret = R.drawable.malay;
                break;
            case 21:
                ret = R.drawable.dutch;
                break;
            case 22:
                ret = R.drawable.norwegian;
                break;
            case 23:
                ret = R.drawable.polish;
                break;
            case 24:
                ret = R.drawable.portuguese;
                break;
            case 25:
                ret = R.drawable.romanian;
                break;
            case 26:
                ret = R.drawable.russian;
                break;
            case 27:
                ret = R.drawable.slovak;
                break;
            case 28:
                ret = R.drawable.swedish;
                break;
            case 29:
                ret = R.drawable.thai;
                break;
            case 30:
                ret = R.drawable.turkish;
                break;
            case 31:
                ret = R.drawable.ukrainian;
                break;
            case 32:
                ret = R.drawable.vietnamese;
                break;
            case 33:
                ret = R.drawable.chinese;
                break;
            case 34:
                ret = R.drawable.japanese;
                break;
        }
        return ret;
    }

}
