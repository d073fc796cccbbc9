/*
 * Collects a new email address and sends it to the server. The done button is made active only
 * while the text passes StringUtils.isValidEmail; the check runs after every edit. The request
 * runs under a loading dialog. On success the app-wide email is updated through
 * WApp.inst.changeEmail and a toast confirms it; on failure only an error toast appears. The
 * screen stays open in both cases, and the field is emptied each time it is shown.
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
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.ChangeEmailMethod;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.dialogs.LoadingDialog;
import com.lorrorix.mario.skyeystudio.worddio.utils.StringUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.ViewUtils;

public class ChangeEmailFragment extends UIFragment {
    EditText emailField;
    View doneButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.CHANGE_EMAIL),
                container, false);
        emailField = view.findViewById(R.id.email_input);
        // The watcher re-validates after every change, so the button state always reflects the
        // current text.
        emailField.addTextChangedListener(watcher);

        doneButton = view.findViewById(R.id.done_button);
        doneButton.setOnClickListener(onDoneClick);
        return view;
    }

    @Override
    public void onShown(Object data) {
        // Setting the text also fires the watcher, so the button state is recomputed for the
        // emptied field.
        emailField.setText("");
    }

    @Override
    public void backPressed() {
        ((MainActivity) getActivity()).showEditProfile();
    }


    View.OnClickListener onDoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The address is read at click time, not taken from the last validation.
            changeEmail(emailField.getText().toString());


        }
    };

    /**
     * Only afterTextChanged does anything; the other two callbacks are required by the interface
     * and left empty.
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

    private void checkIsValid() {
        String email = emailField.getText().toString();
        if (StringUtils.isValidEmail(email)) {
            ViewUtils.makeViewActive(doneButton);
        } else {
            ViewUtils.makeViewInActive(doneButton);
        }
    }


    private void changeEmail(final String email) {
        // The dialog appears before the request starts and is dismissed in both callbacks, so it
        // closes whichever way the call ends.
        final LoadingDialog loadingDialog = LoadingDialog.show(getActivity());
        WApp.inst.processor.changeEmail(email, new IMessageReceived<ChangeEmailMethod.Response>() {
            @Override
            public void onMessageReceived(ChangeEmailMethod.Response response) {
                loadingDialog.dismiss();
                // The locally held email changes only after the server confirms the change.
                WApp.inst.changeEmail(email);
                Toast.makeText(getActivity(), R.string.success_change_email,
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(int statusCode, WResponse.Error message) {
                loadingDialog.dismiss();
                Toast.makeText(getActivity(), R.string.error_change_email,
                        Toast.LENGTH_LONG).show();
            }
        });

    }
}
