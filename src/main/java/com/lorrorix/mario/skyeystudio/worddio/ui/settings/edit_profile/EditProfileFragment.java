/*
 * Shows the edit-profile menu as a list and sends a tapped row to the matching screen in
 * MainActivity. The rows come from a string-array resource wrapped in a CommonAdapter. The click
 * handler maps positions 0 to 3 to the email, password, username and avatar screens, so the
 * array's order must match that switch. Back goes to the general settings screen.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.settings.edit_profile;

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

public class EditProfileFragment extends UIFragment {

    private ListView userSettingsList;
    private CommonAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.SETTINGS), container, false);
        userSettingsList = view.findViewById(R.id.settings_list);

        // populateData needs userSettingsList, so it must run after the view lookup above.
        populateData();

        return view;
    }

    private void populateData() {
        List<String> settings = Arrays.asList(getResources().getStringArray(R.array.edit_profile_array));
        adapter = new CommonAdapter(getActivity(), settings);
        userSettingsList.setAdapter(adapter);
        userSettingsList.setOnItemClickListener(onItemClick);
    }

    /**
     * A field initializer runs when the fragment is constructed, so this listener already exists
     * when populateData attaches it in onCreateView.
     */
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            MainActivity activity = (MainActivity) getActivity();
            // Any position other than 0 to 3 matches no case and the tap is ignored.
            switch (position) {
                case 0:
                    activity.showChangeEmailFragment();
                    break;
                case 1:
                    activity.showChangePasswordFragment();
                    break;
                case 2:
                    activity.showChangeUsernameFragment();
                    break;
                case 3:
                    activity.showChangeAvatarFragment();
                    break;
            }
        }
    };

    @Override
    public void backPressed() {
        ((MainActivity) getActivity()).showSettings();
    }
}
