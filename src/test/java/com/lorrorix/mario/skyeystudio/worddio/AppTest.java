package com.lorrorix.mario.skyeystudio.worddio;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import server.ApiServer;

import static org.junit.Assert.assertTrue;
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
        ShadowStatFs.registerStats(app.getFilesDir(), 1000, 1000, 1000);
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
}
