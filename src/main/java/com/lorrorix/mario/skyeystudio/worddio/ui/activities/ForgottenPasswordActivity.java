/*
 * Lets a user request a password reset by email. The text watcher and onCreate both call
 * checkForInput, which activates the request button only while the field holds a valid email. A
 * click sends the address through the app-wide processor, with a loading dialog shown until the
 * reply arrives. Either callback dismisses the dialog and shows a success or failure toast. Back
 * navigation opens LoginActivity after the default handling.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.activities;

import android.app.DialogFragment;
import android.os.Bundle;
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
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.PasswordRecovery;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.dialogs.LoadingDialog;
import com.lorrorix.mario.skyeystudio.worddio.utils.ActivityUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.StringUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.ViewUtils;

public class ForgottenPasswordActivity extends AppCompatActivity {

    /**
     * Both fields are set in onCreate before any listener is attached, because the watcher and
     * click listener read them.
     */
    View getPassButton;
    EditText emailField;

    /**
     * text watcher for text watching and enabling/disabling button on active views
     */
    TextWatcher  watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
           // Runs after every edit, so the button state always follows the current text.
           checkForInput();
        }
    };

    /**
     * click listener for requesting password recovery
     */
    View.OnClickListener getPassClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The address is read at click time, so the request uses whatever the field holds at
            // that moment.
            final String email = emailField.getText().toString();
            // Kept final so both callbacks can dismiss this same dialog.
            final DialogFragment d = LoadingDialog.show(ForgottenPasswordActivity.this);
            WApp.inst.processor.passwordRecovery(email, new IMessageReceived<PasswordRecovery.Response>() {
                @Override
                public void onMessageReceived(PasswordRecovery.Response response) {
                // Success and error both leave the user on this screen; only the toast message
                // differs.
                d.dismiss();
                Toast.makeText(ForgottenPasswordActivity.this, R.string.password_reset_success, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(int statusCode, WResponse.Error message) {
                    d.dismiss();
                    Toast.makeText(ForgottenPasswordActivity.this, R.string.error_password_reset, Toast.LENGTH_LONG).show();
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ModeHelper.getLayout(LayoutEnum.FORGOTTEN_PASSWORD_ACTIVITY));
        getPassButton = findViewById(R.id.request_password_button);
        emailField = findViewById(R.id.password_email);
        emailField.addTextChangedListener(watcher);
        getPassButton.setOnClickListener(getPassClick);
        // The watcher fires only on changes, so this sets the starting button state for the text
        // the field begins with.
        checkForInput();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, then opens the login screen.
        ActivityUtils.startActivity(ForgottenPasswordActivity.this,LoginActivity.class);
    }

    private void checkForInput()
    {
        if(!StringUtils.isValidEmail(emailField.getText().toString())){
            ViewUtils.makeViewInActive(getPassButton);
        }else{
            ViewUtils.makeViewActive(getPassButton);
        }
    }
}
