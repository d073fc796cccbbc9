/*
 * Plain holder that bundles a library name, group id, group and SetWordsFragment mode into one
 * object.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.set_words;

import com.lorrorix.mario.skyeystudio.worddio.data.learning.Group;

public class WordFragmentData {
    public String libraryName;
    public int groupId;
    public Group group;
    public SetWordsFragment.Modes mode;
}
