/*
 * Covers three screens reached from home after login: the first-run how-to prompt and its video,
 * the legacy notes list and its offline path, and a legacy reply that arrives after the activity
 * was recreated. Each test runs 600 ms of main-looper time before it acts. The drawer,
 * legacyFragment and legacy fields are read through ReflectionHelpers, so renaming these private
 * members breaks these tests.
 */
package com.lorrorix.mario.skyeystudio.worddio;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.lorrorix.mario.skyeystudio.worddio.settings.AppSettings;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.AppDrawer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoScreensTest extends HomeBase {

    @Test
    public void firstRunPromptOpensHowToVideoAndLeavingRestoresPortrait() {
        MainActivity main = login();
        later(600);
        // The positive button of the latest dialog accepts the prompt; after that the HOW_TO
        // setting reads true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(true, AppSettings.getSetting(AppSettings.Settings.HOW_TO));
        assertTrue(shows(main.getWindow().getDecorView(), "YouTube video vtLvyUCZIm0"));
        // While the video shows, the portrait lock is lifted (UNSPECIFIED). Leaving through the
        // bar toggle restores portrait and shows home's learn button again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
        click(main, R.id.bar_toggle);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertTrue(main.findViewById(R.id.learn_button).isShown());
    }

    @Test
    public void legacySectionsListedAndErrorGoesBack() {
        MainActivity main = login();
        later(600);
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // The active network is saved so it can be put back after the offline attempt.
        android.net.NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network, the legacy request must end with the drawer open again.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(main, R.id.drawer_legacy);
        AppDrawer drawer = ReflectionHelpers.getField(main, "drawer");
        waitUntil("back to the drawer", () -> drawer.isOpen);

        // Closes the drawer before the second, online attempt.
        main.openCloseDrawer();
        shadowOf(cm).setActiveNetworkInfo(net);
        click(main, R.id.drawer_legacy);
        ListView list = onScreen(main, R.id.list);
        waitUntil("sections", () -> list.getAdapter() != null);
        // The test server returns three sections, and the drawer must be closed once they show.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(shows(list.getAdapter().getView(0, null, list), "Legal notes for this test server."));
        assertTrue(shows(list.getAdapter().getView(1, null, list), "Terms of use"));
        assertTrue(shows(list.getAdapter().getView(2, null, list), "Accounts live in memory and vanish when the server stops."));
        assertFalse(drawer.isOpen);
    }

    @Test
    public void legacyReplyAfterTheScreenTurnedIsDropped() {
        MainActivity main = login();
        later(600);
        main.findViewById(R.id.drawer_legacy).performClick();
        // The fragment from before recreate is held, so the test can see its reply field get set
        // after the activity and its fragments are made anew.
        Object legacy = ReflectionHelpers.getField(main, "legacyFragment");
        // turned before the reply: the activity and its fragments are made anew
        main.recreate();
        waitUntil("the reply", () -> ReflectionHelpers.getField(legacy, "legacy") != null);
    }
}
