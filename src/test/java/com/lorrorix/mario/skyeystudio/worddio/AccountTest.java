/*
 * Drives the account screens under Robolectric and checks the toasts, fields and next started
 * activity for: email registration, a taken email, login, a wrong password, password reset and
 * three social sign-ins. The helpers inherited from AppTest carry the typing, clicking, waiting
 * and moving to the next activity. The private helpers below fill the registration form and pick
 * languages by the name shown in each row.
 */
package com.lorrorix.mario.skyeystudio.worddio;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorix.mario.skyeystudio.worddio.ui.activities.ForgottenPasswordActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.LanguageChooseActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.LoginActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.RegisterActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    @Test
    public void registerByEmailEndsOnLogin() {
        // fillRegistration already typed a full address; retyping one without a domain ending must
        // disable the button, and the full one must enable it again.
        RegisterActivity register = fillRegistration("new@example.com");
        View button = register.findViewById(R.id.register_button);
        type(register, R.id.register_email, "new@example");
        assertFalse(button.isEnabled());
        type(register, R.id.register_email, "new@example.com");
        assertTrue(button.isEnabled());
        click(register, R.id.register_button);

        // The register button leads to the language choice, and only after both languages are
        // picked does the login screen open with the success toast.
        LanguageChooseActivity choose = next(register, LanguageChooseActivity.class);
        chooseLanguages(choose, "Spanish", "French");
        LoginActivity login = next(choose, LoginActivity.class);
        assertEquals(login.getString(R.string.success_registration_normal), ShadowToast.getTextOfLatestToast());

        // The new credentials must reach the splash screen, and the stored user must then carry
        // the expected language ids.
        type(login, R.id.login_email, "new@example.com");
        type(login, R.id.login_password, "secret1");
        click(login, R.id.login_button);
        next(login, SplashScreenActivity.class);
        assertEquals(10, app().user.mainLanguageId);
        assertEquals(13, app().user.targetLanguageId);
    }

    @Test
    public void registerWithTakenEmailShowsServerMessage() {
        // The same address as the login test's account, but with a capital first letter, so the
        // server is expected to refuse it as taken.
        RegisterActivity register = fillRegistration("Demo@example.com");
        click(register, R.id.register_button);
        LanguageChooseActivity choose = next(register, LanguageChooseActivity.class);
        chooseLanguages(choose, "German", "English");
        // The refusal comes only after the languages are chosen, so the test waits for its toast.
        waitUntil("the server's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("The email has already been taken.", ShadowToast.getTextOfLatestToast());
        // No activity may start after the refusal; the user stays on the language choice.
        assertNull(shadowOf(choose).getNextStartedActivity());

        // back, the former target as native: no target is chosen yet
        choose.onBackPressed();
        ListView list = choose.findViewById(R.id.language_choose_listview);
        pickRow(list, "English");
        click(choose, R.id.next_button);
        // Checked right after moving to the target step, before any row is picked.
        assertFalse(choose.findViewById(R.id.next_button).isEnabled());
    }

    @Test
    public void logInShowsNameThenHomeAndNextStartLogsInByItself() {
        // setup runs the activity through create, start and resume, so its views are ready for
        // input.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_email, "demo@example.com");
        type(login, R.id.login_password, "demo123");
        click(login, R.id.login_button);
        SplashScreenActivity splash = next(login, SplashScreenActivity.class);
        assertEquals("Demo", ((TextView) splash.findViewById(R.id.splash_name)).getText().toString());
        // The splash screen moves on only after a delay, so the clock is advanced before
        // MainActivity is expected.
        idleFor(1000);
        MainActivity main = next(splash, MainActivity.class);
        assertTrue(main.findViewById(R.id.fragment_container).isShown());

        // A fresh login screen must fill in the saved email and go on to the splash screen without
        // a click, because the first login was stored.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("demo@example.com", ((EditText) again.findViewById(R.id.login_email)).getText().toString());
        next(again, SplashScreenActivity.class);
        assertEquals("Demo", app().user.name);
    }

    @Test
    public void wrongPasswordShowsLoginErrorAndSavesNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_email, "demo@example.com");
        type(login, R.id.login_password, "wrong");
        click(login, R.id.login_button);
        waitUntil("the login error", () -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.error_login_params), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login must leave the stored password empty.
        assertEquals("", app().preffs.getPassword());
    }

    @Test
    public void forgottenPasswordToastsForKnownAndUnknownEmail() {
        ForgottenPasswordActivity forgot = Robolectric.buildActivity(ForgottenPasswordActivity.class).setup().get();
        View button = forgot.findViewById(R.id.request_password_button);
        type(forgot, R.id.password_email, "demo@example");
        assertFalse(button.isEnabled());
        type(forgot, R.id.password_email, "demo@example.com");
        click(forgot, R.id.request_password_button);
        waitUntil("the reset answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals(forgot.getString(R.string.password_reset_success), ShadowToast.getTextOfLatestToast());

        // The latest toast is cleared so the wait below sees only the second answer; otherwise the
        // first toast would end the wait at once.
        ShadowToast.reset();
        type(forgot, R.id.password_email, "nobody@example.com");
        click(forgot, R.id.request_password_button);
        waitUntil("the reset answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals(forgot.getString(R.string.error_password_reset), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void socialSignUpThenSignInReachesHome() {
        // The two arrays are parallel: button i must start an intent with action i.
        int[] buttons = {R.id.facebook_button, R.id.twitter_button, R.id.google_button};
        String[] actions = {"stub.facebook.LOGIN", "stub.twitter.LOGIN", "stub.google.SIGN_IN"};
        for (int i = 0; i < buttons.length; i++) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            click(login, buttons[i]);
            Intent signIn = shadowOf(login).getNextStartedActivity();
            assertEquals(actions[i], signIn.getAction());
            // The result handed back to the login screen carries an id, name, email and token that
            // differ per round; e.g. round 0 uses id 700.
            Intent account = new Intent().putExtra("id", "70" + i).putExtra("name", "Social " + i)
                    .putExtra("email", "social" + i + "@example.com").putExtra("token", "token" + i);
            // receiveResult delivers the result to the login screen for the intent it started.
            shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, account);

            LanguageChooseActivity choose = next(login, LanguageChooseActivity.class);
            chooseLanguages(choose, "French", "German");
            LoginActivity again = next(choose, LoginActivity.class);
            assertEquals(again.getString(R.string.success_registration_social), ShadowToast.getTextOfLatestToast());
            // After the languages are chosen, the login screen goes on to the splash screen with
            // no further click, and the splash shows the social name.
            SplashScreenActivity splash = next(again, SplashScreenActivity.class);
            assertEquals("Social " + i, ((TextView) splash.findViewById(R.id.splash_name)).getText().toString());
            assertEquals(13, app().user.mainLanguageId);
            idleFor(1000);
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            // The user is deleted at the end of each round, so the next round starts without this
            // account.
            app().deleteUser();
        }
    }

    /**
     * Fills every field, checks that the button is still disabled, then ticks the agreement box
     * and lets pending work run.
     */
    private static RegisterActivity fillRegistration(String email) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_email, email);
        type(register, R.id.register_username, "Newbie");
        type(register, R.id.register_password, "secret1");
        // Filling all fields is not enough: the button stays disabled until the agreement is
        // ticked.
        assertFalse(register.findViewById(R.id.register_button).isEnabled());
        ((CheckBox) register.findViewById(R.id.agreement_checkbox)).setChecked(true);
        idle();
        return register;
    }

    /** Picks the native language, then the target one (the native one is no longer offered). */
    private static void chooseLanguages(LanguageChooseActivity choose, String nativeName, String targetName) {
        ListView list = choose.findViewById(R.id.language_choose_listview);
        // The list fills after the screen opens, so the test waits until it has rows.
        waitUntil("the language list", () -> list.getAdapter().getCount() > 0);
        assertFalse(choose.findViewById(R.id.next_button).isEnabled());
        pickRow(list, nativeName);
        click(choose, R.id.next_button);
        assertFalse(names(list).contains(nativeName));
        pickRow(list, targetName);
        click(choose, R.id.next_button);
    }

    /**
     * Reads each row's name by building its view from the adapter, so it checks what a row would
     * show.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.list_item_language_name)).getText().toString());
        }
        return names;
    }

    private static void pickRow(ListView list, String name) {
        // Fails with the missing name instead of clicking a wrong row.
        int i = names(list).indexOf(name);
        if (i < 0) {
            fail(name + " is not offered");
        }
        // performClick returns true only when a click listener ran, so a row that ignores clicks
        // fails here; idle then lets the click's effects finish.
        assertTrue(list.getAdapter().getView(i, null, list).findViewById(R.id.list_item_language_container).performClick());
        idle();
    }
}
