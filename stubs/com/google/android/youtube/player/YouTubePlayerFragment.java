/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerFragment (nothing plays): initialize
 * succeeds at once with a player that only records the loaded video id; the fragment's view is a
 * text "YouTube video <id>".
 */
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private String videoId;
    private TextView text;

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new Player(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        text = new TextView(getActivity());
        showVideoId();
        return text;
    }

    private void showVideoId() {
        if (text != null && videoId != null) {
            text.setText("YouTube video " + videoId);
        }
    }

    private class Player implements YouTubePlayer {

        @Override
        public void loadVideo(String id) {
            videoId = id;
            showVideoId();
        }

        @Override
        public void play() {
        }

        @Override
        public void release() {
        }
    }
}
