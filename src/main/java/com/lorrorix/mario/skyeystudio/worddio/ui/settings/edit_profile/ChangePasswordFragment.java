/*
 * Changes the user's password from three fields: old, new and repeat. A single watcher on all
 * three re-checks the whole form after any edit. The done button is active only when the old
 * password equals the one held in WApp.inst.preffs, the new one is non-empty, and the repeat
 * matches it. Done sends the old and new passwords under a loading dialog. On success the new
 * password is stored through WApp.inst.changePassword; both outcomes end with a toast, and the
 * screen stays open.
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
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.ChangePasswordMethod;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.dialogs.LoadingDialog;
import com.lorrorix.mario.skyeystudio.worddio.utils.StringUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.ViewUtils;

public class ChangePasswordFragment extends UIFragment {
    EditText oldPassField;
    EditText newPassField;
    EditText repeatField;
    View doneButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.CHANGE_PASSWORD),
                container, false);

        oldPassField = view.findViewById(R.id.old_pass_input);
        newPassField = view.findViewById(R.id.new_pass_input);
        repeatField = view.findViewById(R.id.repeat_input);

        // Sharing one watcher means a change in any field re-evaluates all three conditions
        // together.
        oldPassField.addTextChangedListener(watcher);
        newPassField.addTextChangedListener(watcher);
        repeatField.addTextChangedListener(watcher);


        doneButton = view.findViewById(R.id.done_button);
        doneButton.setOnClickListener(onDoneClick);

        return view;
    }

    @Override
    public void onShown(Object data) {
        // Each setText fires the watcher. Once all three are empty, the non-empty check on the new
        // password fails, so the button ends up inactive.
        oldPassField.setText("");
        newPassField.setText("");
        repeatField.setText("");
    }

    @Override
    public void backPressed() {
        ((MainActivity) getActivity()).showEditProfile();
    }


    View.OnClickListener onDoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the old and new passwords are sent; the repeat field is used only by
            // checkIsValid.
            changePass(oldPassField.getText().toString(), newPassField.getText().toString());


        }
    };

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

    private void changePass(final String oldPass, final String newPass) {
        final LoadingDialog loadingDialog = LoadingDialog.show(getActivity());

        WApp.inst.processor.changePassword(oldPass, newPass, new IMessageReceived<ChangePasswordMethod.Response>() {
            @Override
            public void onMessageReceived(ChangePasswordMethod.Response response) {
                // The new password is stored locally only after the server reports success.
                WApp.inst.changePassword(newPass);
                loadingDialog.dismiss();
                Toast.makeText(getActivity(), R.string.success_change_pass,
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(int statusCode, WResponse.Error message) {
                // The fields keep their text after a failure, so the user can press done again
                // without retyping.
                loadingDialog.dismiss();
                Toast.makeText(getActivity(), R.string.error_change_pass,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    private void checkIsValid() {

        String oldPass = oldPassField.getText().toString();
        String newPass = newPassField.getText().toString();
        String repeatPass = repeatField.getText().toString();
        // Example: if the old password matches the stored one, new "abc" with repeat "abc"
        // activates the button, while repeat "ab" deactivates it. New "" with repeat "" stays
        // inactive even though they are equal.
        if (StringUtils.areEqual(oldPass, WApp.inst.preffs.getPassword()) &&
                !newPass.isEmpty() && StringUtils.areEqual(newPass, repeatPass)) {
            ViewUtils.makeViewActive(doneButton);
        } else {
            ViewUtils.makeViewInActive(doneButton);
        }

    }

}
