/*
 * Checks what a fresh app start leaves behind and how the login screen behaves. The application
 * object is the static instance and has its preferences, processor and sound manager set. WService
 * was started, the database holds the ten named tables, languages arrive from the server
 * replacement, and the login screen opens empty with its button off. Two more tests restart the
 * database over a schema whose version is 0 and expect it unstamped, and show that a denied
 * storage permission with saved credentials still leads on to the splash screen.
 */
package com.lorrorix.mario.skyeystudio.worddio;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.lorrorix.mario.skyeystudio.worddio.database.WDatabase;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTest {

    @Test
    public void appStartsToLoginScreen() {
        WApp app = app();
        // Code reading the static WApp.inst must see the very object Robolectric created for this
        // test.
        assertSame(app, WApp.inst);
        assertNotNull(app.preffs);
        assertNotNull(app.processor);
        assertNotNull(app.soundManager);
        // getNextStartedService takes the first started service off the shadow's queue, so
        // WService must be the first one the app started.
        assertEquals(WService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Set<String> tables = new HashSet<>();
        // sqlite_master lists each table of the connection's schema; names go into a set so their
        // order does not matter.
        Cursor c = app.database.getConnection().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        for (String table : new String[]{"learning_language", "learning_category", "learning_library",
                "learning_group", "learning_word", "user_learn", "user_test", "user_word",
                "user_library_download_info", "user_library_language_id"}) {
            // The table name is the failure message, so a failing run names the missing table.
            assertTrue(table, tables.contains(table));
        }

        // The list comes asynchronously; waitUntil idles the main looper and sleeps 25 ms for up
        // to 400 rounds, about ten seconds.
        waitUntil("languages from the server", () -> app.allLanguages != null);
        assertTrue(app.allLanguages.size() >= 3);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.login_email);
        assertTrue(email.isShown());
        assertTrue(login.findViewById(R.id.login_password).isShown());
        assertEquals("", email.getText().toString());
        assertFalse(login.findViewById(R.id.login_button).isEnabled());
    }

    @Test
    public void startOverAnUnstampedSchemaDoesNotStampIt() {
        // This is the app's own connection, so the version set here is the one a new WDatabase
        // reads.
        SQLiteDatabase db = app().database.getConnection();
        // a first start that ended before the version was stamped; sql/update/1.sql is not there
        db.setVersion(0);
        new WDatabase(app());
        assertEquals(0, db.getVersion());
    }

    @Test
    public void deniedPermissionStillLogsInWithSavedCredentials() {
        app().preffs.saveEmail("demo@example.com");
        app().preffs.savePassword("demo123");
        String storage = android.Manifest.permission.READ_EXTERNAL_STORAGE;
        // Denying overrides the grant that AppTest's @Before gave for every requested permission.
        shadowOf(app()).denyPermissions(storage);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(storage, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        // Takes the first activity started during setup, if any, off the queue, so next() below
        // sees the one started after the answer.
        shadowOf(login).getNextStartedActivity();
        // Request code 0 with the storage permission denied, as the system would deliver it.
        login.onRequestPermissionsResult(0, new String[]{storage}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        next(login, com.lorrorix.mario.skyeystudio.worddio.ui.activities.SplashScreenActivity.class);
    }
}
