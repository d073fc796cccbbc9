/*
 * Comparator functions for sorting libraries, downloaded user libraries and languages, each
 * returning a negative, zero or positive int in Comparable style.
 */
package com.lorrorix.mario.skyeystudio.worddio.utils;

import com.lorrorix.mario.skyeystudio.worddio.data.Language;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Library;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.UserLibraryDownloadInfo;
import com.lorrorix.mario.skyeystudio.worddio.helpers.BuyHelper;

public class CompareUtils {
    public static int compareLanguageLibraries(Library lhs, Library rhs) {

        final Boolean freeLhs = BuyHelper.isLibraryFree(lhs);
        final Boolean freeRhs = BuyHelper.isLibraryFree(rhs);

        final Integer lhsId = lhs.libraryId;
        final Integer rhsId = rhs.libraryId;

        // Operands are swapped so free libraries sort first: lhs free and rhs not gives
        // false.compareTo(true) = -1. Ties fall back to ascending libraryId.
        int comp = freeRhs.compareTo(freeLhs);
        if (comp == 0) {
            comp = lhsId.compareTo(rhsId);
        }

        return comp;
    }

    public static int compareUserLibrary(UserLibraryDownloadInfo lhs, UserLibraryDownloadInfo rhs) {

        final Boolean downlodedLhs = Library.isUserLibraryExisting(lhs.libraryId, lhs.userId);
        final Boolean downloadedRhs = Library.isUserLibraryExisting(rhs.libraryId, rhs.userId);

        // Swapped again, so libraries that exist locally come first. Among those that tie, newer
        // timestamps come before older ones.
        int comp = downloadedRhs.compareTo(downlodedLhs);
        if (comp == 0) {
            comp = rhs.timestamp.compareTo(lhs.timestamp);
        }

        return comp;
    }

    public static int compareLanguage(Language lhs, Language rhs) {

        // Ordering by name is case-sensitive.
        return lhs.name.compareTo(rhs.name);
    }
}
