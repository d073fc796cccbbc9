/*
 * Edits the notification time and the on/off flag. On each showing, the stored "HH:mm" string is
 * shown as text, split into the 24-hour picker, and the switch is set from the flag. Done turns
 * the picker's hour and minute back into a zero-padded "HH:mm", saves both settings and returns to
 * settings. Back returns without saving.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.settings.AppSettings;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;

public class NotificationFragment extends UIFragment {
    TextView currentNotificationTime;
    TimePicker notificationPicker;
    Switch notificationSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.NOTIFICATIONS),
                container, false);
        currentNotificationTime = view.findViewById(R.id.notification_time_text);
        notificationSwitch = view.findViewById(R.id.notification_switch);
        notificationPicker = view.findViewById(R.id.notification_time_picker);
        // The 24-hour view makes the picker's hours 0–23 match the stored format.
        notificationPicker.setIs24HourView(true);
        return view;
    }

    @Override
    public void onShown(Object data) {
        populateData();
    }

    private void populateData() {
        String notificationTime = (String) AppSettings.getSetting(AppSettings.Settings.NOTIFICATION_TIME);
        boolean notification = (boolean) AppSettings.getSetting(AppSettings.Settings.NOTIFICATION);

        currentNotificationTime.setText(notificationTime);
        notificationSwitch.setChecked(notification);

        // The stored string must contain a colon with numeric parts, or parseInt or the index
        // throws. For example, "07:30" gives hour 7 and minute 30.
        String[] time = notificationTime.split(":");
        notificationPicker.setCurrentHour(Integer.parseInt(time[0]));
        notificationPicker.setCurrentMinute(Integer.parseInt(time[1]));

    }

    @Override
    public void donePressed() {
        int hour = notificationPicker.getCurrentHour();
        int minute = notificationPicker.getCurrentMinute();
        // Padding keeps the format fixed: hour 7 and minute 5 become "07:05", which populateData
        // can split and parse again.
        String hourS = hour < 10 ? "0" + String.valueOf(hour) : String.valueOf(hour);
        String minuteS = minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute);
        String notificationTime = hourS + ":" + minuteS;
        AppSettings.setSetting(AppSettings.Settings.NOTIFICATION_TIME, notificationTime);
        // The switch state is saved independently of the time, so a time is stored even when
        // notifications are off.
        AppSettings.setSetting(AppSettings.Settings.NOTIFICATION, notificationSwitch.isChecked());
        ((MainActivity)getActivity()).showSettings();
    }

    @Override
    public void backPressed() {
        ((MainActivity)getActivity()).showSettings();
    }
}
