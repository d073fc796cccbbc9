/*
 * Checks the home screen's side drawer after login. The drawer slides in and shows the user's name
 * and both language flags. Each entry opens its own screen, and logout clears the saved
 * credentials and returns to an empty login screen. tapEntry first scrolls an entry wholly into
 * view, so an entry the drawer cannot show fails instead of being clicked off screen.
 * visibleScreen then asserts that exactly one UIFragment is visible after each tap.
 */
package com.lorrorix.mario.skyeystudio.worddio;

import android.app.Fragment;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorix.mario.skyeystudio.worddio.ui.activities.LoginActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.buy_language.BuyLanguageFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.home.HomeFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.how_to.HowToFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.legacy.LegacyFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.set_words.SetWordsFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.settings.SettingsFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends HomeBase {

    @Test
    public void drawerShowsUserOpensScreensAndLogsOut() {
        MainActivity main = login();
        // a tap before the drawer is built does nothing; a later one opens it
        click(main, R.id.bar_toggle);
        // The 300 ms between the taps lets the drawer get built, so the second tap opens it
        // instead of being ignored too.
        idleFor(300);
        click(main, R.id.bar_toggle);
        idleFor(1000);
        // An x of 0, within half a pixel, means the drawer container has slid all the way to the
        // left edge.
        assertEquals(0f, main.findViewById(R.id.drawer_container).getX(), 0.5f);
        assertEquals("Demo", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        // flag() compares flags by the resource id the drawable was made from, not by pixels.
        assertEquals(R.drawable.english, flag(main, R.id.native_language_icon));
        assertEquals(R.drawable.german, flag(main, R.id.target_language_icon));

        // entries and screens are parallel arrays: entry i must open screen i. Home comes last, so
        // the loop ends back on home before logout.
        int[] entries = {R.id.drawer_set_words, R.id.drawer_settings, R.id.drawer_buy_language,
                R.id.drawer_how_to, R.id.drawer_legacy, R.id.drawer_home};
        Class<?>[] screens = {SetWordsFragment.class, SettingsFragment.class, BuyLanguageFragment.class,
                HowToFragment.class, LegacyFragment.class, HomeFragment.class};
        for (int i = 0; i < entries.length; i++) {
            tapEntry(main, entries[i]);
            assertEquals(screens[i], visibleScreen(main));
        }

        tapEntry(main, R.id.drawer_logout);
        // Empty strings show that logout cleared both the saved email and the saved password.
        assertEquals("", app().preffs.getEmail());
        assertEquals("", app().preffs.getPassword());
        LoginActivity again = next(main, LoginActivity.class);
        assertEquals("", ((EditText) again.findViewById(R.id.login_email)).getText().toString());
        idle();
        // After idling, the new login screen has started nothing, so the demo user is not logged
        // straight back in.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** Scrolls the entry into view as a user would, checks that it is wholly on screen, taps it. */
    private static void tapEntry(MainActivity main, int id) {
        View entry = main.findViewById(id);
        // The true argument asks for an immediate scroll with no animation, so a single idle() is
        // enough before measuring.
        entry.requestRectangleOnScreen(new Rect(0, 0, entry.getWidth(), entry.getHeight()), true);
        idle();
        Rect seen = new Rect();
        // getGlobalVisibleRect is false for a view that is wholly clipped. Comparing the heights
        // also catches an entry that is only partly visible.
        assertTrue(entry.getGlobalVisibleRect(seen));
        assertEquals(entry.getHeight(), seen.height());
        click(main, id);
    }

    private static int flag(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Class<?> visibleScreen(MainActivity main) {
        List<Class<?>> visible = new ArrayList<>();
        for (Fragment f : main.getFragmentManager().getFragments()) {
            // Hidden fragments stay in the manager, so isVisible filters them out; fragments that
            // are not UIFragments are ignored.
            if (f instanceof UIFragment && f.isVisible()) {
                visible.add(f.getClass());
            }
        }
        // The list is the failure message, so a failure names every screen that was visible at
        // once.
        assertEquals(visible.toString(), 1, visible.size());
        return visible.get(0);
    }
}
