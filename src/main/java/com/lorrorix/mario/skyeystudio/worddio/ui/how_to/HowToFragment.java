/*
 * Plays one fixed YouTube video inside the screen through an embedded YouTubePlayerFragment.
 * onCreateView inflates the HOW_TO layout, swaps a new player fragment into youtube_layout and
 * starts initialization, and onShown initializes again. The result arrives in
 * onInitializationSuccess, which keeps the player, or in onInitializationFailure, which shows a
 * toast. onHide releases and drops the player, so each showing depends on a fresh initialization.
 * While the screen is shown the orientation is left to the system, and on hide it is locked back
 * to portrait.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.how_to;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;

public class HowToFragment extends UIFragment implements YouTubePlayer.OnInitializedListener {
    /**
     * Loaded only when the player starts fresh, not when it restores an earlier state.
     */
    private static final String videoId = "vtLvyUCZIm0";

    private YouTubePlayerFragment fragment;
    private YouTubePlayer player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.HOW_TO), container, false);

        // A new player fragment is made on every view creation and replaces whatever
        // youtube_layout held.
        fragment = new YouTubePlayerFragment();
        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.youtube_layout, fragment);
        fragmentTransaction.commit();
        loadPlayerData();

        return view;
    }

    @Override
    public void onShown(Object data) {
        super.onShown(data);
        // Lets the video rotate while this screen is up; onHide puts portrait back.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        loadPlayerData();
    }

    @Override
    public void onHide() {
        super.onHide();

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Errors from releasing the player are printed so that hiding still completes and the
        // orientation is still reset.
        try {
            if (player != null) {
                player.release();
            }
            player = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void backPressed() {
        ((MainActivity) getActivity()).showHome();
    }

    private void loadPlayerData() {
        // Passes the google_client_id string resource as the key, with this fragment receiving the
        // success or failure callback.
        fragment.initialize(getString(R.string.google_client_id), this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean restored) {
        player = youTubePlayer;
        // restored means the player kept its earlier state, so it resumes; otherwise the fixed
        // video is loaded from the start.
        if (restored) {
            player.play();
        } else {
            player.loadVideo(videoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        Toast.makeText(getActivity(), R.string.error_loading_how_to, Toast.LENGTH_LONG).show();
    }
}
