/*
 * Logs a user in with an email and password or through a social provider, then runs a chain of
 * network calls before opening the splash screen. onCreate wires the views, fills the fields from
 * stored preferences and starts the permission requests; automatic login with stored credentials
 * is tried only once checkForPermissions or onRequestPermissionsResult ends that sequence. A
 * successful login replaces the current user, stores the credentials and calls getUserLanguages,
 * which calls checkForAppLanguages, which starts SplashScreenActivity. The dialog field holds the
 * loading dialog shown when a login starts, and the step that ends the chain dismisses it. A 402
 * reply to a social login sends the user to registration instead.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.activities;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.communication.IMessageReceived;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.GetAvailableLanguages;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.GetUserBoughtLanguages;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.LoginMethod;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.SocialLogin;
import com.lorrorix.mario.skyeystudio.worddio.data.User;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LogEventsHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.SocialHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.dialogs.LoadingDialog;
import com.lorrorix.mario.skyeystudio.worddio.utils.ActivityUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.StringUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.ViewUtils;

public class LoginActivity extends AppCompatActivity implements SocialHelper.ILogin {

    /**
     * Request code shared by every permission request. onRequestPermissionsResult ignores results
     * that carry any other code.
     */
    private static final int PERMISSION_RESULT = 0;

    View registerButton;
    View forgotPasswordButton;

    View facebookButton;
    View twitterButton;
    View googleButton;

    View signInButton;

    EditText emailField;
    EditText passwordField;

    /**
     * Loading dialog of the latest login attempt. Each call to logIn or socialLogIn overwrites it,
     * and the callbacks further down the chain dismiss whatever it holds at that time.
     */
    DialogFragment dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from ModeHelper rather than a fixed resource, and the findViewById
        // calls below expect it to contain all of these ids.
        setContentView(ModeHelper.getLayout(LayoutEnum.LOGIN_ACTIVITY));

        registerButton = findViewById(R.id.sign_up_button);
        forgotPasswordButton = findViewById(R.id.forgot_password_button);

        facebookButton = findViewById(R.id.facebook_button);
        twitterButton = findViewById(R.id.twitter_button);
        googleButton = findViewById(R.id.google_button);

        signInButton = findViewById(R.id.login_button);

        emailField = findViewById(R.id.login_email);
        passwordField = findViewById(R.id.login_password);

        registerButton.setOnClickListener(onRegisterClick);
        forgotPasswordButton.setOnClickListener(onForgottenPassClick);

        signInButton.setOnClickListener(onLoginClick);

        facebookButton.setOnClickListener(onSocialLoginClick);
        twitterButton.setOnClickListener(onSocialLoginClick);
        googleButton.setOnClickListener(onSocialLoginClick);

        // The watchers are attached before the stored email and password are written in. Because
        // setText fires afterTextChanged, the sign-in button state already matches the prefilled
        // values.
        emailField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);

        emailField.setText(WApp.inst.preffs.getEmail());
        passwordField.setText(WApp.inst.preffs.getPassword());

        LogEventsHelper.logEvent(getApplicationContext(), LogEventsHelper.Event.APP_LAUNCHED, null);

        // Automatic login is not started here. It runs only after the permission sequence ends,
        // whether every permission was granted or one was denied.
        checkForPermissions();
    }

    // Requests missing permissions one at a time; continues with login once all are granted, or
    // at the first one the user denies.
    private void checkForPermissions() {
        if (!ActivityUtils.isPermissionGiven(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityUtils.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSION_RESULT);
        } else if (!ActivityUtils.isPermissionGiven(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_RESULT);
        } else if (!ActivityUtils.isPermissionGiven(this, Manifest.permission.RECORD_AUDIO)) {
            ActivityUtils.requestPermission(this, Manifest.permission.RECORD_AUDIO, PERMISSION_RESULT);
        } else if (!ActivityUtils.isPermissionGiven(this, Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
            ActivityUtils.requestPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS, PERMISSION_RESULT);
        } else if (!ActivityUtils.isPermissionGiven(this, Manifest.permission.CAMERA)) {
            ActivityUtils.requestPermission(this, Manifest.permission.CAMERA, PERMISSION_RESULT);
        }
        else if(!ActivityUtils.isPermissionGiven(this, Manifest.permission.READ_PHONE_STATE)){
            // Only this permission uses the overload that also takes an explanation string
            // resource.
            ActivityUtils.requestPermission(this, getString(R.string.phone_permission), Manifest.permission.READ_PHONE_STATE, PERMISSION_RESULT);
        }
        else {
            // This is reached only when all six permissions are already held, for example on every
            // launch after they were first granted.
            checkForUserAndLogin();
            checkAreFieldsFilled();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array, as Android returns for an interrupted request, is ignored,
        // so neither the permission sequence nor the login continues.
        if (requestCode == PERMISSION_RESULT && grantResults.length > 0) {
            // A denied permission is not asked again at once: once the user chose not to be asked,
            // the answer comes back denied at once and the requests would never end.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkForPermissions();
            } else {
                checkForUserAndLogin();
                checkAreFieldsFilled();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed to the shared socialHelper before super runs, so the
        // result of a provider sign-in screen opened from the social buttons reaches it.
        WApp.inst.socialHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void checkForUserAndLogin() {
        String email = WApp.inst.preffs.getEmail();
        String pass = WApp.inst.preffs.getPassword();
        String provider = WApp.inst.preffs.getProvider();
        String providerId = WApp.inst.preffs.getProviderId();

        // Plain login needs both a stored email and a stored password, so an empty value from
        // either skips this branch.
        if (!StringUtils.isNullOrEmpty(email) && !StringUtils.isNullOrEmpty(pass)) {
            logIn(email, pass);
        }

        // This check is independent of the one above. If the preferences hold an email, a
        // password, a provider and a providerId, both logIn and socialLogIn start. The social call
        // passes the stored email and a null username.
        if (!StringUtils.isNullOrEmpty(provider) && !StringUtils.isNullOrEmpty(providerId)) {
            socialLogIn(provider, providerId, email, null);
        }
    }

    private void checkAreFieldsFilled() {
        // Despite its name, emailEmpty is true for any text that fails isValidEmail, not just for
        // empty text. The button is made active only when the email is valid and the password is
        // non-empty.
        boolean emailEmpty = !StringUtils.isValidEmail(emailField.getText().toString());
        boolean passwordEmpty = StringUtils.isNullOrEmpty(passwordField.getText().toString());

        if (emailEmpty || passwordEmpty) {
            ViewUtils.makeViewInActive(signInButton);
        } else {
            ViewUtils.makeViewActive(signInButton);
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit in either field, so the button state follows the current text
            // of both fields.
            checkAreFieldsFilled();
        }
    };

    View.OnClickListener onLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String email = emailField.getText().toString();
            String pass = passwordField.getText().toString();

            // The typed values are sent as they are. The only gate in front of this call is the
            // active or inactive state set by checkAreFieldsFilled.
            logIn(email, pass);
        }
    };

    View.OnClickListener onRegisterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityUtils.startActivity(LoginActivity.this, RegisterActivity.class);
        }
    };

    View.OnClickListener onForgottenPassClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityUtils.startActivity(LoginActivity.this, ForgottenPasswordActivity.class);
        }
    };

    View.OnClickListener onSocialLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves all three buttons and picks the provider by view id. Each helper
            // call passes this activity twice: once as the context and once as the ILogin that
            // receives onSuccess or onError.
            switch (v.getId()) {
                case R.id.facebook_button: {
                    WApp.inst.socialHelper.getFacebookLoginData(LoginActivity.this, LoginActivity.this);
                    break;
                }
                case R.id.twitter_button: {
                    WApp.inst.socialHelper.getTwitterLoginData(LoginActivity.this, LoginActivity.this);
                    break;
                }
                case R.id.google_button: {
                    WApp.inst.socialHelper.getGoogleLoginData(LoginActivity.this, LoginActivity.this);
                    break;
                }
            }
        }
    };

    @Override
    public void onSuccess(SocialHelper.LoginData data) {
        // The provider's name is passed along so that a 402 reply can pass it on to registration.
        socialLogIn(data.provider, data.providerId, data.email, data.name);
    }

    @Override
    public void onError(Exception e) {

    }

    private void logIn(final String email, final String pass) {
        // The dialog is shown before the request. On failure it is dismissed below; on success it
        // stays open until the end of the language chain.
        dialog = LoadingDialog.show(this);

        WApp.inst.processor.logIn(email, pass, new IMessageReceived<LoginMethod.Response>() {
            @Override
            public void onMessageReceived(LoginMethod.Response response) {
                // The old user is deleted before anything else. The email and password are saved
                // only after the server accepts them, so checkForUserAndLogin retries only
                // credentials that once worked.
                WApp.inst.deleteUser();
                WApp.inst.preffs.saveEmail(email);
                WApp.inst.preffs.savePassword(pass);
                WApp.inst.setUser(response.user);

                // The dialog is left open here because the chain continues with the
                // bought-languages request.
                getUserLanguages();
            }

            @Override
            public void onError(int statusCode, WResponse.Error message) {
                dialog.dismiss();
                int m;

                // A 401 status shows the wrong-credentials message. Any other status, for example
                // 500, shows the server-down message.
                if (statusCode == 401) {
                    m = R.string.error_login_params;
                } else {
                    m = R.string.error_server_down;
                }

                Toast.makeText(LoginActivity.this, m, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void socialLogIn(final String provider, final String providerId, final String email, final String username) {
        dialog = LoadingDialog.show(this);

        WApp.inst.processor.socialLogIn(provider, providerId, email, new IMessageReceived<SocialLogin.Response>() {
            @Override
            public void onMessageReceived(SocialLogin.Response response) {
                WApp.inst.deleteUser();

                // The provider, its id and the email are saved, but no password is saved here. On
                // the next launch checkForUserAndLogin therefore takes the social branch.
                WApp.inst.preffs.saveProviderId(providerId);
                WApp.inst.preffs.saveProvider(provider);
                WApp.inst.preffs.saveEmail(email);

                WApp.inst.setUser(response.user);

                getUserLanguages();
            }

            @Override
            public void onError(int statusCode, WResponse.Error message) {
                dialog.dismiss();

                // A 402 status is treated as an account that does not exist yet. The provider data
                // is packed into LoginData and handed to registration; the name is null when this
                // call came from automatic login.
                if (statusCode == 402) {
                    SocialHelper.LoginData data = new SocialHelper.LoginData();
                    data.provider = provider;
                    data.providerId = providerId;
                    data.email = email;
                    data.name = username;

                    startSocialRegistrationSequence(data);
                } else {
                    Toast.makeText(LoginActivity.this, R.string.error_server_down, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void startSocialRegistrationSequence(SocialHelper.LoginData data) {
        // A fresh User and the provider data are put on the shared WApp instance before
        // LanguageChooseActivity starts.
        WApp.inst.registrationUser = new User();
        WApp.inst.registrationData = data;

        ActivityUtils.startActivity(this, LanguageChooseActivity.class);
    }

    private void getUserLanguages() {
        WApp.inst.processor.getUserBoughtLanguages(new IMessageReceived<GetUserBoughtLanguages.Response>() {
            @Override
            public void onMessageReceived(GetUserBoughtLanguages.Response response) {
                // The languages are written onto the user set by the login callback, so this step
                // must run only after setUser.
                WApp.inst.user.boughtLanguage = response.languages;

                checkForAppLanguages();
            }

            @Override
            public void onError(int statusCode, WResponse.Error message) {
                // The error branch uses the same status mapping as plain login: 401 shows the
                // login-parameters message and any other status shows the server-down message.
                dialog.dismiss();

                int m;

                if (statusCode == 401) {
                    m = R.string.error_login_params;
                } else {
                    m = R.string.error_server_down;
                }

                Toast.makeText(LoginActivity.this, m, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void checkForAppLanguages() {
        // The full language list is cached on WApp and requested only while it is null. Both
        // branches dismiss the dialog before they start SplashScreenActivity.
        if (WApp.inst.allLanguages == null) {
            WApp.inst.processor.getAvailableLanguages(new IMessageReceived<GetAvailableLanguages.Response>() {
                @Override
                public void onMessageReceived(GetAvailableLanguages.Response response) {
                    // LoginActivity.this.dialog is the same dialog field that the other callbacks
                    // dismiss.
                    LoginActivity.this.dialog.dismiss();
                    WApp.inst.allLanguages = response.languages;

                    ActivityUtils.startActivity(LoginActivity.this, SplashScreenActivity.class);
                }

                @Override
                public void onError(int statusCode, WResponse.Error message) {
                    dialog.dismiss();
                    Toast.makeText(LoginActivity.this, R.string.error_server_down, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            dialog.dismiss();
            ActivityUtils.startActivity(this, SplashScreenActivity.class);
        }
    }
}
