/*
 * Lets the user pick one of three application display modes through three radio-style views that
 * act as a single-choice group. Each time the screen is shown, the stored setting is loaded into
 * the buttons. Tapping a button clears all three and checks only that one. Done writes the code 0,
 * 1 or 2 to the setting. If that code differs from the mode the app is running in, it broadcasts a
 * mode-change notification marked as coming from settings; otherwise it returns to the settings
 * list. The auto-mode description is visible only while auto is checked.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.settings;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.ChangeModeData;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.NotificationCenter;
import com.lorrorix.mario.skyeystudio.worddio.settings.AppSettings;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.RadioButtonView;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;

public class ApplicationModeFragment extends UIFragment {
    private View view;
    private RadioButtonView autoMode, dayMode, nightMode;
    private TextView autoModeDescription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.APPLICATION_MODE),
                container, false);

        // Each button carries a Mode tag, which the shared onRadioClick listener reads back from
        // the clicked view to tell which one was tapped.
        autoMode = initRadioButton(R.id.auto_mode_container, R.id.auto_mode_radio, Mode.AUTO);
        dayMode = initRadioButton(R.id.day_mode_container, R.id.day_mode_radio, Mode.DAY);
        nightMode = initRadioButton(R.id.night_mode_container, R.id.night_mode_radio, Mode.NIGHT);
        autoModeDescription = view.findViewById(R.id.auto_mode_description);
        // Html.fromHtml renders the markup inside the string resource as formatted text instead of
        // showing raw tags.
        autoModeDescription.setText(Html.fromHtml(getString(R.string.auto_mode_description)));

        return view;
    }

    @Override
    public void onShown(Object data) {
        // The buttons are refreshed from the stored setting on every showing, so taps left unsaved
        // by going back are discarded.
        populateData();
    }

    @Override
    public void backPressed() {
        ((MainActivity) getActivity()).showSettings();
    }

    @Override
    public void donePressed() {
        // The codes 0, 1 and 2 match the cases in populateData. If nothing is checked, for example
        // because the stored value was outside 0..2, the setting is left unchanged.
        if (autoMode.getChecked())
            AppSettings.setSetting(AppSettings.Settings.APPLICATION_MODE, 0);
        if (dayMode.getChecked())
            AppSettings.setSetting(AppSettings.Settings.APPLICATION_MODE, 1);
        if (nightMode.getChecked())
            AppSettings.setSetting(AppSettings.Settings.APPLICATION_MODE, 2);

        // The setting is read back after writing so the comparison uses the saved value. When the
        // mode changes, this branch does not call showSettings and leaves the reaction to
        // observers of modeChanged.
        int savedMode = (int) AppSettings.getSetting(AppSettings.Settings.APPLICATION_MODE);
        if (savedMode != WApp.inst.currentAppMode) {
            ChangeModeData data = new ChangeModeData();
            data.isFromSettings = true;
            data.mode = savedMode;
            NotificationCenter.modeChanged.notifyObservers(this, data);
        } else {
            ((MainActivity) getActivity()).showSettings();
        }
    }

    private void populateData() {
        disableAll();
        int mode = (int) AppSettings.getSetting(AppSettings.Settings.APPLICATION_MODE);
        // A stored value other than 0, 1 or 2 matches no case, so all buttons stay unchecked and
        // the description stays hidden.
        switch (mode) {
            case 0:
                autoMode.setChecked(true);
                autoModeDescription.setVisibility(View.VISIBLE);
                break;
            case 1:
                dayMode.setChecked(true);
                break;
            case 2:
                nightMode.setChecked(true);
                break;
        }
    }

    /**
     * Clearing everything before checking one button keeps at most one checked. INVISIBLE, rather
     * than GONE, keeps the description's layout space reserved.
     */
    private void disableAll() {
        autoModeDescription.setVisibility(View.INVISIBLE);
        autoMode.setChecked(false);
        dayMode.setChecked(false);
        nightMode.setChecked(false);
    }

    private RadioButtonView initRadioButton(int container, int button, Mode tag) {
        RadioButtonView rb = new RadioButtonView(view, container, button, tag);
        rb.setOnClickListener(onRadioClick);
        return rb;
    }

    /**
     * Mirrors populateData's switch but is driven by the tapped view's tag; nothing is saved until
     * done is pressed.
     */
    View.OnClickListener onRadioClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            disableAll();
            Mode m = (Mode) v.getTag();
            switch (m) {
                case AUTO:
                    autoMode.setChecked(true);
                    autoModeDescription.setVisibility(View.VISIBLE);
                    break;
                case DAY:
                    dayMode.setChecked(true);
                    break;
                case NIGHT:
                    nightMode.setChecked(true);
                    break;
            }
        }
    };

    /**
     * Used only as view tags; the numeric codes that are stored are chosen separately in
     * donePressed (AUTO 0, DAY 1, NIGHT 2).
     */
    private enum Mode {
        AUTO,
        DAY,
        NIGHT
    }
}
