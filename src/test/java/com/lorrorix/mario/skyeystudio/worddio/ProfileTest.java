/*
 * Edits the user's profile from the settings list opened by the user icon: email, password,
 * username and avatar. Each change is typed into the shown form and sent with the done button. The
 * outcome is read from the toast text and from the test server's copy of the user. The second test
 * first registers another account directly over HTTP, so a change to its email is refused. It also
 * checks the field rules that keep done disabled, and server refusals that leave the stored values
 * as they were.
 */
package com.lorrorix.mario.skyeystudio.worddio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends HomeBase {

    private static MainActivity editProfile() {
        MainActivity main = login();
        // Runs half a second of looper time before the icon is tapped.
        later(500);
        click(main, R.id.user_icon_wrapper);
        return main;
    }

    private static void row(MainActivity main, int row) {
        // The bar toggle returns to the settings list before the next row is opened.
        click(main, R.id.bar_toggle);
        ListView list = onScreen(main, R.id.settings_list);
        // The row is picked by its item's text, not by its position on screen.
        tapRow(list, list.getAdapter().getItem(row).toString());
    }

    private static void typeShown(MainActivity main, int id, String text) {
        ((android.widget.EditText) onScreen(main, id)).setText(text);
        // idle lets any work posted by the change run before the done button's state is read.
        idle();
    }

    private static boolean doneActive(MainActivity main) {
        // The tests treat an enabled done button as the form's fields passing their checks.
        return onScreen(main, R.id.done_button).isEnabled();
    }

    private static void done(MainActivity main, int toast) {
        // Reset first, so a toast from an earlier step cannot end the wait.
        ShadowToast.reset();
        assertTrue(onScreen(main, R.id.done_button).performClick());
        waitUntil("toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editEmailPasswordUsernameAndAvatar() throws Exception {
        MainActivity main = editProfile();
        ListView list = onScreen(main, R.id.settings_list);
        tapRow(list, list.getAdapter().getItem(0).toString());
        typeShown(main, R.id.email_input, "me@example.org");
        done(main, R.string.success_change_email);
        // The server's copy of the user now holds the new email.
        assertEquals("me@example.org", serverUser().getString("email"));

        row(main, 1);
        typeShown(main, R.id.old_pass_input, "demo123");
        typeShown(main, R.id.new_pass_input, "secret1");
        typeShown(main, R.id.repeat_input, "secret1");
        done(main, R.string.success_change_pass);
        // The new password is also saved locally.
        assertEquals("secret1", app().preffs.getPassword());

        row(main, 2);
        typeShown(main, R.id.username_input, "Molly");
        done(main, R.string.success_change_username);
        assertEquals("Molly", serverUser().getString("name"));

        row(main, 3);
        // An 8 by 8 PNG written to the files directory is the picture that gets picked.
        File png = new File(app().getFilesDir(), "me.png");
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(main, R.id.change_avatar_button);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The picker's result is answered with the PNG's file URI.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
        ShadowToast.reset();
        click(main, R.id.bar_done);
        waitUntil("toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.success_change_avatar), ShadowToast.getTextOfLatestToast());
        // The bytes served at the user's new imagePath equal the PNG byte for byte.
        try (InputStream in = new URL(serverUser().getString("imagePath")).openStream()) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
        }
        ImageView icon = main.findViewById(R.id.drawer_container).findViewById(R.id.user_icon);
        // A new drawable object in the drawer icon shows that the avatar was loaded.
        Drawable before = icon.getDrawable();
        main.openCloseDrawer();
        waitUntil("drawer shows the avatar", () -> icon.getDrawable() != before);
    }

    @Test
    public void fieldChecksAndServerRefusals() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app().getString(R.string.server_link) + "/api/register").openConnection();
        c.setDoOutput(true);
        // Registers the taken email, so a later change to it is refused by the server.
        c.getOutputStream().write("email=taken@example.com&password=x1&password_confirmation=x1&mainLanguage=9&targetLanguage=7".getBytes());
        assertEquals(200, c.getResponseCode());

        MainActivity main = editProfile();
        ListView list = onScreen(main, R.id.settings_list);
        tapRow(list, list.getAdapter().getItem(0).toString());
        // Empty, no at sign, nothing after it, a space in the local part: each must leave done
        // disabled.
        for (String bad : new String[]{"", "demo", "demo@", "a b@example.com"}) {
            typeShown(main, R.id.email_input, bad);
            assertFalse(bad, doneActive(main));
        }
        typeShown(main, R.id.email_input, "taken@example.com");
        // A well-formed email enables done, although the server then refuses it and keeps the old
        // email.
        assertTrue(doneActive(main));
        done(main, R.string.error_change_email);
        assertEquals("demo@example.com", serverUser().getString("email"));

        row(main, 1);
        // A wrong old password, new passwords that differ, and all fields empty: done stays
        // disabled in each case.
        String[][] cases = {{"demo12", "n1", "n1"}, {"demo123", "n1", "n2"}, {"", "", ""}};
        for (String[] p : cases) {
            typeShown(main, R.id.old_pass_input, p[0]);
            typeShown(main, R.id.new_pass_input, p[1]);
            typeShown(main, R.id.repeat_input, p[2]);
            assertFalse(String.join("/", p), doneActive(main));
        }
        typeShown(main, R.id.old_pass_input, "demo123");
        // The old password is now right, but the new fields are still empty from the last case.
        assertFalse("an empty new password", doneActive(main));
        assertEquals("demo123", app().preffs.getPassword());

        row(main, 2);
        assertFalse(doneActive(main));
        // Two spaces enable done; the server refuses them, and both the server's and the local
        // name stay "Demo".
        typeShown(main, R.id.username_input, "  ");
        assertTrue(doneActive(main));
        done(main, R.string.error_change_username);
        assertEquals("Demo", serverUser().getString("name"));
        assertEquals("Demo", WApp.inst.user.name);
    }
}
