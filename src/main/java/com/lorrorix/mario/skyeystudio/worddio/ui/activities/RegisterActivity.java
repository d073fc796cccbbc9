/*
 * Collects email, username, password and an agreement tick for a new account, and lets the
 * register button act only when all four pass. Email registration stores a new User on the shared
 * WApp instance and opens LanguageChooseActivity. The social buttons ask socialHelper for provider
 * data, which comes back through onSuccess and is first tried as a server log-in. A successful
 * log-in runs a callback chain: save the provider details, set the user, fetch the bought
 * languages, fetch the available languages if not cached, then open SplashScreenActivity. The
 * dialog field is shared across that chain and is dismissed at whichever step ends it.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.activities;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.communication.IMessageReceived;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.GetAvailableLanguages;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.GetUserBoughtLanguages;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.SocialLogin;
import com.lorrorix.mario.skyeystudio.worddio.data.User;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.SocialHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.dialogs.LoadingDialog;
import com.lorrorix.mario.skyeystudio.worddio.utils.ActivityUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.StringUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.ViewUtils;

public class RegisterActivity extends AppCompatActivity implements SocialHelper.ILogin {

    /**
     * Switched between active and inactive through ViewUtils by checkForInput on every edit and
     * tick change.
     */
    private View registerButton;
    private View facebookButton;
    private View twitterButton;
    private View googleButton;
    private EditText emailField;
    private EditText passwordField;
    private EditText usernameField;
    private CheckBox agreementCheckbox;
    /**
     * Assigned only in socialLogIn, so the dismiss calls in the later callbacks rely on
     * socialLogIn having opened it first.
     */
    private DialogFragment dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout resource comes from ModeHelper for this screen's enum, not a fixed R.layout
        // id.
        setContentView(ModeHelper.getLayout(LayoutEnum.REGISTER_ACTIVITY));

        registerButton = findViewById(R.id.register_button);
        facebookButton = findViewById(R.id.facebook_button);
        twitterButton = findViewById(R.id.twitter_button);
        googleButton = findViewById(R.id.google_button);
        emailField = findViewById(R.id.register_email);
        passwordField = findViewById(R.id.register_password);
        usernameField = findViewById(R.id.register_username);
        agreementCheckbox = findViewById(R.id.agreement_checkbox);

        registerButton.setOnClickListener(onRegisterClick);
        // All three fields share one watcher, so any edit re-runs the full check.
        emailField.addTextChangedListener(watcher);
        passwordField.addTextChangedListener(watcher);
        usernameField.addTextChangedListener(watcher);
        agreementCheckbox.setOnCheckedChangeListener(onCheck);
        facebookButton.setOnClickListener(onSocialRegisterClick);
        twitterButton.setOnClickListener(onSocialRegisterClick);
        googleButton.setOnClickListener(onSocialRegisterClick);
        // Run once here so the button starts in the right state before the user types anything or
        // ticks the box.
        checkForInput();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Besides the default back handling, LoginActivity is started explicitly.
        ActivityUtils.startActivity(this, LoginActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the provider result to the shared socialHelper, which completes the flow
        // started in onSocialRegisterClick and reports back to onSuccess or onError.
        WApp.inst.socialHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    View.OnClickListener onRegisterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String email = emailField.getText().toString();
            String username = usernameField.getText().toString();
            String pass = passwordField.getText().toString();
            // The texts are passed on exactly as typed, with no trimming.
            startRegistrationSequence(email, username, pass);
        }
    };

    View.OnClickListener onSocialRegisterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WApp app = WApp.getInstance();
            RegisterActivity activity = RegisterActivity.this;
            // The activity is passed both as the context and as the ILogin callback, so results
            // arrive at onSuccess and onError below; any other view id does nothing.
            switch (v.getId()) {
                case R.id.facebook_button: app.socialHelper.getFacebookLoginData(activity, activity); break;
                case R.id.twitter_button: app.socialHelper.getTwitterLoginData(activity, activity); break;
                case R.id.google_button: app.socialHelper.getGoogleLoginData(activity, activity); break;
            }
        }
    };

    CompoundButton.OnCheckedChangeListener onCheck = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            checkForInput();
        }
    };

    TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            checkForInput();
        }
    };

    private void checkForInput() {
        boolean emailB = StringUtils.isValidEmail(emailField.getText().toString());
        boolean passB = !StringUtils.isNullOrEmpty(passwordField.getText().toString());
        boolean usernameB = !StringUtils.isNullOrEmpty(usernameField.getText().toString());
        boolean agreementB = agreementCheckbox.isChecked();
        if(emailB && passB && usernameB && agreementB) {
            ViewUtils.makeViewActive(registerButton);
        } else {
            ViewUtils.makeViewInActive(registerButton);
        }
    }

    private void startRegistrationSequence(String email, String username, String pass) {
        User registerUser = new User();
        registerUser.email = email;
        registerUser.name = username;
        registerUser.password = pass;
        WApp.inst.registrationUser = registerUser;
        // Reset to null so provider data from an earlier social attempt is not left alongside this
        // email registration.
        WApp.inst.registrationData = null;
        ActivityUtils.startActivity(this, LanguageChooseActivity.class);
    }

    private void startSocialRegistrationSequence(SocialHelper.LoginData data) {
        // The social counterpart of startRegistrationSequence: an empty User plus the provider
        // data, rather than a filled User with null data.
        WApp.inst.registrationUser = new User();
        WApp.inst.registrationData = data;
        ActivityUtils.startActivity(this, LanguageChooseActivity.class);
    }

    private void socialLogIn(final SocialHelper.LoginData data) {
        dialog = LoadingDialog.show(this);
        WApp.inst.processor.socialLogIn(data.provider, data.providerId, data.email, new IMessageReceived<SocialLogin.Response>() {
            @Override
            public void onMessageReceived(SocialLogin.Response response) {
                // The previous user is deleted, and the provider id, provider and email are saved
                // to preferences, before the returned user is set.
                WApp.inst.deleteUser();
                WApp.inst.preffs.saveProviderId(data.providerId);
                WApp.inst.preffs.saveProvider(data.provider);
                WApp.inst.preffs.saveEmail(data.email);
                WApp.inst.setUser(response.user);
                getUserLanguages();
            }

            @Override
            public void onError(int statusCode, WResponse.Error message) {
                dialog.dismiss();
                // A 402 status leads into social registration with the same provider data; any
                // other status shows the server-down message.
                if(statusCode == 402) {
                    startSocialRegistrationSequence(data);
                } else {
                    Toast.makeText(RegisterActivity.this, R.string.error_server_down, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void getUserLanguages() {
        WApp.inst.processor.getUserBoughtLanguages(new IMessageReceived<GetUserBoughtLanguages.Response>() {
            @Override
            public void onMessageReceived(GetUserBoughtLanguages.Response response) {
                // Sets the languages on the user that setUser just installed in socialLogIn.
                WApp.inst.user.boughtLanguage = response.languages;
                checkForAppLanguages();
            }

            @Override
            public void onError(int statusCode, WResponse.Error message) {
                dialog.dismiss();
                int m;
                // 401 maps to the login-parameters message; every other status maps to the
                // server-down message.
                if(statusCode == 401) {
                    m = R.string.error_login_params;
                } else {
                    m = R.string.error_server_down;
                }
                Toast.makeText(RegisterActivity.this, m, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void checkForAppLanguages() {
        // The available languages are fetched only while WApp has none cached; otherwise the
        // request is skipped and the splash screen opens at once.
        if(WApp.inst.allLanguages == null) {
            WApp.inst.processor.getAvailableLanguages(new IMessageReceived<GetAvailableLanguages.Response>() {
                @Override
                public void onMessageReceived(GetAvailableLanguages.Response response) {
                    dialog.dismiss();
                    WApp.inst.allLanguages = response.languages;
                    ActivityUtils.startActivity(RegisterActivity.this, SplashScreenActivity.class);
                }

                @Override
                public void onError(int statusCode, WResponse.Error message) {
                    dialog.dismiss();
                    Toast.makeText(RegisterActivity.this, R.string.error_server_down, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            dialog.dismiss();
            ActivityUtils.startActivity(this, SplashScreenActivity.class);
        }
    }

    @Override
    public void onSuccess(SocialHelper.LoginData data) {
        socialLogIn(data);
    }

    /**
     * Provider errors are ignored, so nothing is shown and the screen stays as it is.
     */
    @Override
    public void onError(Exception e) {
    }
}
