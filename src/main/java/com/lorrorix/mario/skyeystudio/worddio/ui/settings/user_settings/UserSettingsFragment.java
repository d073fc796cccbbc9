/*
 * Shows the user-settings menu and opens the matching screen or dialog for a tapped row. Rows 0
 * and 1 open ChangeLanguageFragment in native or target mode through MainActivity, each time
 * passing a new ChangeLanguageFragmentData. Row 2 opens the sound-choice dialog. The rows come
 * from a string-array resource, so its order must match the switch. Back returns to the general
 * settings screen.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.settings.user_settings;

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
import com.lorrorix.mario.skyeystudio.worddio.ui.dialogs.SoundChooseDialog;

import java.util.Arrays;
import java.util.List;

public class UserSettingsFragment extends UIFragment {

    private ListView userSettingsList;
    private CommonAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.SETTINGS), container, false);
        userSettingsList = view.findViewById(R.id.settings_list);

        // Runs after the list lookup because it sets the adapter and click listener on
        // userSettingsList.
        populateData();

        return view;
    }

    private void populateData() {
        List<String> settings = Arrays.asList(getResources().getStringArray(R.array.user_settings_array));
        adapter = new CommonAdapter(getActivity(), settings);
        userSettingsList.setAdapter(adapter);
        userSettingsList.setOnItemClickListener(onItemClick);
    }

    /**
     * Set when the fragment is constructed, so it exists before onCreateView's populateData
     * attaches it.
     */
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    ((MainActivity) getActivity()).showChangeLanguageFragment(generateLanguageData(ChangeLanguageFragment.Tag.NATIVE));
                    break;
                case 1:
                    ((MainActivity) getActivity()).showChangeLanguageFragment(generateLanguageData(ChangeLanguageFragment.Tag.TARGET));
                    break;
                case 2:
                    // As the last case it needs no break; positions above 2 match no case and are
                    // ignored.
                    SoundChooseDialog.show(UserSettingsFragment.this.getActivity());
            }
        }
    };

    /**
     * Only the tag is set, and selectedNativeLanguageId stays null; ChangeLanguageFragment treats
     * a null pick as a single change with no chained native step.
     */
    private ChangeLanguageFragmentData generateLanguageData(ChangeLanguageFragment.Tag tag) {
        ChangeLanguageFragmentData data = new ChangeLanguageFragmentData();
        data.tag = tag;
        return data;
    }

    @Override
    public void backPressed() {
        ((MainActivity) getActivity()).showSettings();
    }
}
