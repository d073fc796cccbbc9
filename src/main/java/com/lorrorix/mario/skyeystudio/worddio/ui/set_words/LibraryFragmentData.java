/*
 * Carries a category, its libraries and the mode that SetWordsFragment builds and passes to
 * showByLibraryFragment.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.set_words;

import com.lorrorix.mario.skyeystudio.worddio.data.learning.Category;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Library;

import java.util.ArrayList;

public class LibraryFragmentData {
    public Category cat;
    public ArrayList<Library> libs;
    public SetWordsFragment.Modes mode;
}
