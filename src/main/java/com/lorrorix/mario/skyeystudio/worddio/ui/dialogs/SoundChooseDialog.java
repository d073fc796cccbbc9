/*
 * Lets the user pick the sound played between words. The list is built from the sound_array
 * resource, and a check mark shows on the row whose index equals selectedSound. Tapping a row
 * selects it and plays a preview through a MediaPlayer that lives with the view. Done writes the
 * index to the PLAY_SOUND setting, while cancel closes without saving.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.settings.AppSettings;

import java.util.Arrays;
import java.util.List;

public class SoundChooseDialog extends DialogFragment implements MediaPlayer.OnPreparedListener {
    ListView soundList;
    SoundAdapter adapter;

    View doneButton, cancelButton;

    MediaPlayer player;
    /**
     * Index into both sound_array and the sound manager's between-word sounds; it starts from the
     * saved setting.
     */
    int selectedSound;

    public static SoundChooseDialog show(Activity activity) {
        SoundChooseDialog d = new SoundChooseDialog();
        d.show(activity.getFragmentManager(), "sound_choose");

        return d;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.SOUND_BETWEEN_WORDS), container, false);

        doneButton = view.findViewById(R.id.done_button);
        cancelButton = view.findViewById(R.id.cancel_button);
        soundList = view.findViewById(R.id.sound_list);

        player = new MediaPlayer();
        player.setOnPreparedListener(this);

        // The setting comes back as an Object and is cast to int, so it must hold an integer.
        selectedSound = (int) AppSettings.getSetting(AppSettings.Settings.PLAY_SOUND);

        List<String> data = Arrays.asList(getResources().getStringArray(R.array.sound_array));
        adapter = new SoundAdapter(getActivity(), data);

        soundList.setAdapter(adapter);
        soundList.setOnItemClickListener(soundClick);

        doneButton.setOnClickListener(onDoneClick);
        cancelButton.setOnClickListener(onCancelClick);

        return view;
    }

    /**
     * The preview player made in onCreateView goes with the view, so a closed dialog holds none.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        player.release();
    }

    View.OnClickListener onDoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The choice is saved only here; previews alone never change the setting.
            AppSettings.setSetting(AppSettings.Settings.PLAY_SOUND, selectedSound);

            dismiss();
        }
    };

    View.OnClickListener onCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    AdapterView.OnItemClickListener soundClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The selection is kept even if the preview fails, and the refresh moves the check
            // mark to the new row.
            selectedSound = position;
            setSound();

            adapter.notifyDataSetChanged();
        }
    };

    private void setSound() {
        // The player must be reset before setDataSource, which fails on a player that already has
        // a source, for example after an earlier preview.
        player.reset();

        AssetFileDescriptor descriptor = WApp.inst.soundManager.getSoundBetweenWords(selectedSound);

        try {
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // Preparing runs off the main thread, and onPrepared starts playback once it is ready.
            player.prepareAsync();
        } catch (Exception e) {
            // A failed source is only logged, so that tap plays no sound.
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    private class SoundAdapter extends ArrayAdapter<String> {
        public SoundAdapter(@NonNull Context context, List<String> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused, so the check mark must be set on every call, not just
                // when the row is inflated.
                convertView = View.inflate(getContext(), R.layout.list_item_sound, null);
            }

            TextView name = convertView.findViewById(R.id.sound);
            View checked = convertView.findViewById(R.id.choose);

            name.setText(getItem(position));

            // With selectedSound = 2, only row 2 shows the mark and every other row hides it with
            // GONE.
            checked.setVisibility(selectedSound == position ? View.VISIBLE : View.GONE);

            return convertView;
        }
    }
}
