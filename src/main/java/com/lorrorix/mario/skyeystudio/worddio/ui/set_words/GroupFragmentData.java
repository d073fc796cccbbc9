/*
 * Carries the library, mode and user-library flag that MyLibrariesFragment passes to
 * showByGroupFragment.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.set_words;

import com.lorrorix.mario.skyeystudio.worddio.data.learning.Library;

public class GroupFragmentData {
    public Library lib;
    public boolean isFromUserLibraries;
    public SetWordsFragment.Modes mode;
}
