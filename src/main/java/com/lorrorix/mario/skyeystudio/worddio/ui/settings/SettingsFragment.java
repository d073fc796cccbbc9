/*
 * Shows the settings menu as a list of strings from the settings_array resource and routes taps by
 * position to MainActivity screens for user settings, notifications, application mode and profile
 * editing. The other settings screens return here through showSettings. Back toggles the
 * navigation drawer instead.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.CommonAdapter;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;

import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends UIFragment {
    private ListView settingsList;
    private CommonAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.SETTINGS),
                container, false);
        settingsList = view.findViewById(R.id.settings_list);

        // The list is filled once, when the view is created, not on each showing, because its
        // entries come from a fixed resource.
        populateData();

        return view;
    }

    private void populateData() {
        List<String> settings = Arrays.asList(getResources().getStringArray(R.array.settings_array));
        adapter = new CommonAdapter(getActivity(), settings);
        settingsList.setAdapter(adapter);
        settingsList.setOnItemClickListener(onItemClick);
    }

    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MainActivity activity = (MainActivity) getActivity();
            // Positions 0–3 must follow the order of the entries in settings_array, so reordering
            // one requires reordering the other. A position above 3 does nothing.
            switch (position) {
                case 0:
                    activity.showUserSettings();
                    break;
                case 1:
                    activity.showNotificationFragment();
                    break;

                case 2:
                    activity.showApplicationModeFragment();
                    break;

                case 3:
                    activity.showEditProfile();
                    break;

            }

        }
    };

    @Override
    public void backPressed() {
        ((MainActivity) getActivity()).openCloseDrawer();
    }
}
