/*
 * Integer codes for user_word: LEARN and TEST fill tag, the rest fill type.
 */
package com.lorrorix.mario.skyeystudio.worddio.data.user_learning;

public class UserWordTag {

    public static final int LEARN = 0;
    public static final int TEST = 1;
    public static final int UNKNOWN = 2;
    public static final int WRONG = 3;
    public static final int CORRECT = 4;

}
