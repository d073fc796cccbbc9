/*
 * Lets the user enter a new username and submit it to the server. Typing runs a text watcher that
 * makes the done button active only while the field holds text. Tapping done sends the field's
 * current text through the app's processor while a loading dialog is shown. The local username
 * changes only in the success callback, so a failed request leaves it as it was, and both
 * callbacks dismiss the dialog before showing a toast. Each time the screen is shown the field is
 * cleared, and back returns to the edit-profile screen.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.settings.edit_profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.communication.IMessageReceived;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.ChangeUsernameMethod;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.dialogs.LoadingDialog;
import com.lorrorix.mario.skyeystudio.worddio.utils.StringUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.ViewUtils;

public class ChangeUsernameFragment extends UIFragment {

    EditText usernameField;
    View doneButton;

    View.OnClickListener onDoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changeUsername(usernameField.getText().toString());
        }
    };
    /**
     * Only afterTextChanged acts, so the button state is worked out once per edit, from text the
     * field already holds.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkIsValid();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.CHANGE_USERNAME), container, false);
        usernameField = view.findViewById(R.id.username_input);
        // The watcher is attached at creation, so any later setText, including the clear in
        // onShown, also refreshes the done button.
        usernameField.addTextChangedListener(watcher);
        doneButton = view.findViewById(R.id.done_button);
        doneButton.setOnClickListener(onDoneClick);

        return view;
    }

    @Override
    public void onShown(Object data) {
        // Clearing the field fires the watcher, so the done button's state is worked out again for
        // the blank field instead of being kept from the last visit.
        usernameField.setText("");
    }

    @Override
    public void backPressed() {
        ((MainActivity) getActivity()).showEditProfile();
    }

    /**
     * The username is final so that the success callback stores exactly the submitted value, even
     * if the field is edited while the request is pending.
     */
    private void changeUsername(final String username) {
        final LoadingDialog d = LoadingDialog.show(getActivity());
        WApp.inst.processor.changeUsername(username, new IMessageReceived<ChangeUsernameMethod.Response>() {
            @Override
            public void onMessageReceived(ChangeUsernameMethod.Response response) {
                d.dismiss();
                // Runs only after the server accepts the change, so the app's copy never gets
                // ahead of the server.
                WApp.inst.changeUsername(username);
                Toast.makeText(getActivity(), R.string.success_change_username, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(int statusCode, WResponse.Error message) {
                d.dismiss();
                // On failure the app's username is left untouched; the user stays on this screen
                // and can retry.
                Toast.makeText(getActivity(), R.string.error_change_username, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Sets the done button from the field's current text: active for non-empty text, inactive
     * otherwise.
     */
    private void checkIsValid() {
        String username = usernameField.getText().toString();

        if (!StringUtils.isNullOrEmpty(username)) {
            ViewUtils.makeViewActive(doneButton);
        } else {
            ViewUtils.makeViewInActive(doneButton);
        }
    }
}
