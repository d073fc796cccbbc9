/*
 * Carries the mode and any pending native pick into ChangeLanguageFragment.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.settings.user_settings;

public class ChangeLanguageFragmentData {

    public ChangeLanguageFragment.Tag tag;
    public Integer selectedNativeLanguageId;


}
