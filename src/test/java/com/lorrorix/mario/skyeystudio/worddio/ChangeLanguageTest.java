/*
 * Changes the language pair twice and checks each result. First the native language changes from
 * the drawer to Spanish, and the dialog chains that into choosing target French, giving pair
 * 10_13. Then the target changes from user settings to German, giving 10_7. After each change
 * expectPair waits for the download and checks there is one stored learning language, the server's
 * user, the learn button and the new pair's sound folder; the old pair's folder must be gone.
 */
package com.lorrorix.mario.skyeystudio.worddio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.lorrorix.mario.skyeystudio.worddio.data.learning.LearningLanguage;
import com.lorrorix.mario.skyeystudio.worddio.database.DbRecord;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChangeLanguageTest extends HomeBase {


    @Test
    public void nativeChangeFromDrawerChainsTargetAndTargetChangeFromSettings() throws Exception {
        MainActivity main = ready();
        File files = soundsDir();

        // drawer's native flag: Spanish, then "also change target" -> French
        click(main, R.id.native_language_icon);
        ListView list = main.findViewById(R.id.language_list);
        // Two native choices are offered before the change.
        assertEquals(2, list.getAdapter().getCount());
        tapRow(list, "Spanish");
        click(main, R.id.bar_done);
        // Yes on the dialog keeps the list open for a target choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("the pending native Spanish is no target choice", 1, list.getAdapter().getCount());
        tapRow(list, "French");
        click(main, R.id.bar_done);
        expectPair(main, 10, 13);
        assertFalse("old pair's sounds deleted", new File(files, "9_7").exists());

        // user settings -> target language -> German
        click(main, R.id.drawer_settings);
        // onScreen picks the visible copy, since hidden fragments keep their own settings_list
        // views.
        ListView settings = onScreen(main, R.id.settings_list);
        // Rows are found by the text of the adapter's item, so the taps follow positions 0 and 1,
        // not fixed labels.
        tapRow(settings, settings.getAdapter().getItem(0).toString());
        settings = onScreen(main, R.id.settings_list);
        tapRow(settings, settings.getAdapter().getItem(1).toString());
        // The language list found earlier is reused for the target choice.
        tapRow(list, "German");
        click(main, R.id.bar_done);
        expectPair(main, 10, 7);
        assertFalse(new File(files, "10_13").exists());
    }

    /** Home after login, the pair's words stored and some of its sounds fetched. */
    static MainActivity ready() {
        MainActivity main = login();
        File dir = new File(soundsDir(), "9_7");
        // More than one file shows fetching is under way for the first pair, so the later deletion
        // means something.
        waitTicking("sounds", () -> dir.list() != null && dir.list().length > 1);
        return main;
    }

    private static void expectPair(MainActivity main, int nat, int tgt) throws Exception {
        // Both the app's flag and the database must agree the new pair is stored.
        waitUntil("pair " + nat + "_" + tgt + " downloaded", () -> WApp.inst.languageDownloaded
                && LearningLanguage.isLanguageDownloaded(nat, tgt));
        // A single row shows the old pair was replaced, not added to.
        assertEquals(1, DbRecord.getCount("learning_language"));
        JSONObject u = serverUser();
        assertEquals(nat, u.getJSONObject("main_language").getInt("id"));
        assertEquals(tgt, u.getJSONObject("target_language").getInt("id"));
        assertTrue(main.findViewById(R.id.learn_button).isShown());
        File dir = new File(soundsDir(), nat + "_" + tgt);
        waitTicking("new pair's sounds", () -> dir.list() != null && dir.list().length > 0);
    }
}
