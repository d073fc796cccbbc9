/*
 * Shows the home screen's three buttons and passes each tap to the hosting MainActivity, which
 * opens the learn-new-words, pronunciation-training or knowledge-test screen. onCreateView
 * inflates the layout that ModeHelper picks for HOME and keeps it in a field. assignButton then
 * attaches the one shared listener to each button, and that listener branches on the tapped view's
 * id. Back toggles the activity's drawer rather than leaving the screen.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;

public class HomeFragment extends UIFragment {
    /**
     * Set in onCreateView, so assignButton works only after inflation.
     */
    private View view;

    View.OnClickListener onHomeButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The cast requires the host to be MainActivity; any other host throws
            // ClassCastException.
            MainActivity activity = (MainActivity) getActivity();

            // Any id other than the three buttons matches no case and does nothing.
            switch (id) {
                case R.id.learn_button: activity.showLearnNewWordsFragment();
                    break;
                case R.id.train_button: activity.showTrainPronounciationFragment();
                    break;
                case R.id.test_button: activity.showTestYouKnowledgeFragment();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.HOME), container, false);

        assignButton(R.id.learn_button);
        assignButton(R.id.train_button);
        assignButton(R.id.test_button);


        return view;
    }

    private void assignButton(int id) {
        view.findViewById(id).setOnClickListener(onHomeButtonClick);
    }

    @Override
    public void backPressed() {
        ((MainActivity) getActivity()).openCloseDrawer();
    }
}
