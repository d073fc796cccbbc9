/*
 * Decides whether content may be used by combining the user's bought languages with counts over
 * the learning_library table. It also forwards product lookups, purchases and consumes to the
 * app's BillingHelper instance, and keeps no state of its own.
 */
package com.lorrorix.mario.skyeystudio.worddio.helpers;

import android.app.Activity;

import com.anjlab.android.iab.v3.SkuDetails;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.data.User;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Group;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Library;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Word;
import com.lorrorix.mario.skyeystudio.worddio.database.DbRecord;

/**
 * Purchase rules. Everything is unlocked once the user's target language is bought. Otherwise
 * user libraries (userId != 0) and the free library, the lowest libraryId of its category, are
 * unlocked; groups and words follow their library.
 */
public class BuyHelper {

    public static boolean isLanguageBought(int languageId) {
        return WApp.inst.user.isLanguageBoughtByUser(languageId);
    }

    public static boolean isLibraryFree(Library lib) {
        String[] args = new String[]{String.valueOf(lib.categoryId), String.valueOf(lib.libraryId)};
        // Counts the libraries of the same category with a smaller libraryId, so only the lowest
        // id counts as free; e.g. ids 4, 7 and 9 in category 2 make only library 4 free. Rows of
        // every user_id are counted here.
        return DbRecord.getCount("learning_library", "category_id = ? AND library_id < ?", args) == 0;
    }

    public static boolean isLibraryUnlocked(Library lib) {
        return isTargetLanguageBought() || lib.userId != 0 || isLibraryFree(lib);
    }

    public static boolean isGroupUnlocked(Group group) {
        return isUnlocked(group.libraryId, group.userId);
    }

    public static boolean isWordUnlocked(Word word) {
        return isUnlocked(word.libraryId, word.userId);
    }

    private static boolean isTargetLanguageBought() {
        return isLanguageBought(WApp.inst.user.targetLanguageId);
    }

    /**
     * Works from the library id alone, because groups and words carry a libraryId but not a
     * category; the subquery finds the category of the shared library with that id.
     */
    private static boolean isUnlocked(int libraryId, int userId) {
        if (isTargetLanguageBought() || userId != 0) {
            return true;
        }
        String id = String.valueOf(libraryId);
        // free when no shared library of the same category has a lower id
        String where = "user_id = 0 AND library_id < ? AND category_id = "
                + "(SELECT category_id FROM learning_library WHERE library_id = ? AND user_id = 0)";
        // When no shared library has that id, the subquery yields NULL and the equality matches no
        // row, so the count is 0 and the item counts as unlocked.
        return DbRecord.getCount("learning_library", where, new String[]{id, id}) == 0;
    }

    public static BillingEnum getBillingLanguageEnumForUser(User user) {
        return BillingEnum.LANGUAGE_FULL;
    }

    public static BillingEnum getBillingEnumForDiscountQR(int discount) {
        // Only multiples of ten from 10 to 100 map to a QR_CODE_ constant, e.g. 30 gives
        // QR_CODE_30 and 35 gives null.
        if (discount < 10 || discount > 100 || discount % 10 != 0) {
            return null;
        }
        return BillingEnum.valueOf("QR_CODE_" + discount);
    }

    public static BillingEnum getBillingEnumForDiscountLanguage(int discount) {
        // Only 25 and 50 have promo products; any other discount gives null.
        switch (discount) {
            case 25: return BillingEnum.LANGUAGE_PROMO_1;
            case 50: return BillingEnum.LANGUAGE_PROMO_2;
            default: return null;
        }
    }

    public static SkuDetails getProduct(BillingEnum product) {
        return WApp.inst.billingHelper.getProduct(product);
    }

    public static void buyProduct(Activity activity, BillingHelper.IPay callback, BillingEnum product) {
        WApp.inst.billingHelper.buyProduct(activity, callback, product);
    }

    public static boolean consumeProduct(BillingEnum product) {
        return WApp.inst.billingHelper.consumeProduct(product);
    }
}
