/*
 * Shows a title-less, non-cancelable progress dialog while a request runs. show returns the
 * instance so the caller can dismiss it when its callback fires; nothing else closes it.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;

public class LoadingDialog extends DialogFragment {

    public static LoadingDialog show(Activity activity) {
        LoadingDialog d = new LoadingDialog();
        d.show(activity.getFragmentManager(), "loading");

        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.LOADING), container, false);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps cannot close it, so every caller must call dismiss on both
        // success and error.
        setCancelable(false);

        return view;
    }
}
