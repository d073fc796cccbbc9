package com.lorrorix.mario.skyeystudio.worddio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.lorrorix.mario.skyeystudio.worddio.sound_manager.SoundManager;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: each test gets a fresh server replacement on the port that server_link
 * names, started before the app's Application, and the permissions the app asks for.
 */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

    public static class Runner extends RobolectricTestRunner {
        private static ApiServer server;

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            if (server != null) {
                server.stop();
            }
            server = ApiServer.start(8080);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    @Before
    public void grantPermissionsAndStorage() throws Exception {
        WApp app = WApp.inst;
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        deleteChildren(soundsDir());
    }

    /** The sound manager's folder: fixed at the first app start of the JVM, so emptied before each test. */
    public static File soundsDir() {
        return new File((String) ReflectionHelpers.getStaticField(SoundManager.class, "parentFolder"));
    }

    private static void deleteChildren(File dir) {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteChildren(children[i]);
            children[i].delete();
        }
    }

    /** Lets the main looper and the app's background threads run until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** As waitUntil, and the main looper's clock moves on meanwhile, so delayed posts fire too. */
    public static void waitTicking(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            idleFor(20);
            return condition.getAsBoolean();
        });
    }

    /** Waits, the clock moving on, until the count stays the same for a few rounds; returns it. */
    public static int settled(String what, java.util.function.IntSupplier count) {
        int[] last = {-1, 0};
        waitTicking(what + " settled", () -> {
            int now = count.getAsInt();
            last[1] = now == last[0] ? last[1] + 1 : 0;
            last[0] = now;
            return last[1] >= 10;
        });
        return last[0];
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    public static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    public static WApp app() {
        return (WApp) RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run for the given time, so delayed posts fire. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the activity that from starts, checks its class and builds it from that intent. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        waitUntil("an activity started from " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps the row of the list that shows text: the row's own click listener, else the list's item click. */
    public static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                if (row.hasOnClickListeners()) {
                    row.performClick();
                } else {
                    list.performItemClick(row, i, i);
                }
                idle();
                return;
            }
        }
        fail("no row showing " + text);
    }

    public static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The logged-in user as the server replacement holds it. */
    public static org.json.JSONObject serverUser() throws Exception {
        java.net.URL url = new java.net.URL(app().getString(R.string.server_link) + "/api/user?api_token=" + WApp.inst.user.apiToken);
        try (java.io.InputStream in = url.openStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** The orders that the server replacement took (it runs outside the sandbox, so read by reflection). */
    public static String serverOrders() {
        try {
            Class<?> runner = ClassLoader.getSystemClassLoader().loadClass(Runner.class.getName());
            return String.valueOf((Object) ReflectionHelpers.getField(ReflectionHelpers.getStaticField(runner, "server"), "orders"));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The view with this id on the screen shown (hidden fragments keep their views). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T onScreen(Activity activity, int id) {
        ViewGroup c = activity.findViewById(R.id.fragment_container);
        for (int i = 0; i < c.getChildCount(); i++) {
            View v = c.getChildAt(i).findViewById(id);
            if (v != null && v.isShown()) {
                return (T) v;
            }
        }
        return activity.findViewById(id);
    }

    /**
     * Stops the app's sound downloads and forgets the observers of this test's activities (the
     * NotificationCenter is static), so that neither runs on into the next test.
     */
    @After
    public void stopSoundManagerAndObservers() throws Exception {
        if (WApp.inst != null && WApp.inst.soundManager != null) {
            WApp.inst.soundManager.stop();
        }
        for (java.lang.reflect.Field f : com.lorrorix.mario.skyeystudio.worddio.notification_center.NotificationCenter.class.getFields()) {
            ((com.lorrorix.mario.skyeystudio.worddio.notification_center.Observable<?>) f.get(null)).deleteObservers();
        }
    }
}
