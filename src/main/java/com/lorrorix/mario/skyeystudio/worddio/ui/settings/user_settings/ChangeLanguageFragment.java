/*
 * Lets the user pick a new native or target language and applies it on the server, then removes
 * language-bound local data and returns home. On each show, onShown reads a
 * ChangeLanguageFragmentData whose tag sets the role and rebuilds the list without the languages
 * in use; tapping a row records choosenId and asks MainActivity to show done. For a native change,
 * a dialog offers to also pick a target: yes reopens this fragment in target mode carrying the
 * native pick, and the target success then chains into changeNative. Both success callbacks log
 * the change, delete sound files and update the user's id; a finished flow ends in resetData.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.settings.user_settings;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.communication.IMessageReceived;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.ChangeNativeLanguage;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.ChangeTargetLanguage;
import com.lorrorix.mario.skyeystudio.worddio.data.Language;
import com.lorrorix.mario.skyeystudio.worddio.helpers.BuyHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LearningHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LogEventsHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.WDialog;
import com.lorrorix.mario.skyeystudio.worddio.ui.dialogs.LoadingDialog;
import com.lorrorix.mario.skyeystudio.worddio.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class ChangeLanguageFragment extends UIFragment {

    /**
     * Taken from onShown's argument; selectedNativeLanguageId is null when the fragment is opened
     * from the settings list and holds the native pick when it is reopened from the native dialog.
     */
    private ChangeLanguageFragmentData data;
    private Tag tag;
    /**
     * One list shared with the adapter, so populateData edits it in place and notifies instead of
     * replacing it.
     */
    private ArrayList<Language> languages = new ArrayList<>();

    private LangAdapter adapter;
    private ListView langList;
    /**
     * -1 means no row tapped yet; the adapter compares each row against it to place the check
     * mark.
     */
    private int choosenId = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_language, container, false);
        langList = view.findViewById(R.id.language_list);

        adapter = new LangAdapter(getActivity(), languages);

        langList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onShown(Object data) {
        super.onShown(data);
        this.data = (ChangeLanguageFragmentData) data;
        tag = this.data.tag;
        // Reset before populateData so the rebuilt list shows no check mark left over from an
        // earlier visit.
        choosenId = -1;
        populateData();
    }

    @Override
    public void donePressed() {
        changeLanguage();
    }

    @Override
    public void backPressed() {
        ((MainActivity) getActivity()).showUserSettings();
    }

    private void populateData() {
        languages.clear();
        // Starts from a fresh copy of every language, then filters it, so nothing removed on an
        // earlier visit stays missing.
        languages.addAll(WApp.inst.allLanguages);

        Iterator<Language> iterator = languages.iterator();
        while (iterator.hasNext()) {
            Language l = iterator.next();
            // Both the current native and the current target language are removed, and so is a
            // pending native pick. A language already in use cannot be chosen for either role.
            if (l.id == WApp.inst.user.mainLanguageId || l.id == WApp.inst.user.targetLanguageId
                    || Integer.valueOf(l.id).equals(data.selectedNativeLanguageId)) {
                iterator.remove();
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void changeLanguage() {
        if (tag == Tag.NATIVE) {
            String text = getString(R.string.change_target_language_dialog);
            DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChangeLanguageFragmentData data = new ChangeLanguageFragmentData();
                    // The native pick is carried forward instead of sent now, so the native change
                    // reaches the server only after the target change succeeds.
                    data.selectedNativeLanguageId = choosenId;
                    data.tag = Tag.TARGET;
                    ((MainActivity) getActivity()).showChangeLanguageFragment(data);
                }
            };

            DialogInterface.OnClickListener onNegativeClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining the offer changes only the native language, with no follow-up
                    // target step.
                    changeNative(choosenId);
                }
            };
            WDialog.show(getActivity(), text, onPositiveClick, onNegativeClick);
        } else {
            // Target mode, including the second step of the chained flow, sends the change
            // straight away.
            changeTarget(choosenId);
        }
    }

    private void changeNative(final int id) {
        final LoadingDialog d = LoadingDialog.show(getActivity());
        WApp.inst.processor.changeNativeLanguage(id, new IMessageReceived<ChangeNativeLanguage.Response>() {
            @Override
            public void onMessageReceived(ChangeNativeLanguage.Response response) {
                // logEvent reads the old id before the assignment below overwrites it, so the
                // event records old to new.
                logEvent(WApp.inst.user.mainLanguageId, id);
                // The sound folder is named by the pair, so the old pair's sounds go before the switch.
                WApp.inst.soundManager.deleteLanguageFiles();
                WApp.inst.user.mainLanguageId = id;
                resetData(d);
            }

            @Override
            public void onError(int statusCode, WResponse.Error message) {
                // In the chained flow the target has already changed, so its local data is reset
                // all the same.
                if (data.selectedNativeLanguageId != null) {
                    resetData(d);
                } else {
                    // Without a chained target change nothing local was altered, so only the
                    // dialog is closed.
                    d.dismiss();
                }
                Toast.makeText(getActivity(), R.string.error_change_language, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void changeTarget(final int id) {
        final LoadingDialog d = LoadingDialog.show(getActivity());
        WApp.inst.processor.changeTargetLanguage(id, new IMessageReceived<ChangeTargetLanguage.Response>() {
            @Override
            public void onMessageReceived(ChangeTargetLanguage.Response response) {
                // As in changeNative, the old id is logged before it is replaced.
                logEvent(WApp.inst.user.targetLanguageId, id);
                WApp.inst.soundManager.deleteLanguageFiles();
                WApp.inst.user.targetLanguageId = id;
                // The dialog is closed because changeNative opens its own, and changeNative's
                // callbacks finish the flow, so resetData runs once.
                if (data.selectedNativeLanguageId != null) {
                    d.dismiss();
                    changeNative(data.selectedNativeLanguageId);
                } else {
                    resetData(d);
                }
            }

            @Override
            public void onError(int statusCode, WResponse.Error message) {
                // A target failure stops the chain, so a pending native pick is never sent.
                d.dismiss();
                Toast.makeText(getActivity(), R.string.error_change_language, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stopping downloads and deleting data run off the main thread; navigation waits for
     * onPostExecute, so home is shown only after the old data is gone.
     */
    private void resetData(final LoadingDialog d) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                WApp.inst.downloadLanguageManager.stopDownload();
                LearningHelper.deleteLanguageRelatedData();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                d.dismiss();
                ((MainActivity) getActivity()).checkForLanguage();
                ((MainActivity) getActivity()).showHome();
            }
        }.execute();
    }

    /**
     * Both ids are converted to names through LanguageUtils before the LANGUAGE_CHANGED event is
     * logged.
     */
    private void logEvent(int from, int to) {
        String fromS = LanguageUtils.getLanguageName(from);
        String toS = LanguageUtils.getLanguageName(to);

        LogEventsHelper.logEvent(getActivity(), LogEventsHelper.Event.LANGUAGE_CHANGED, LogEventsHelper.getLanguageChangeData(fromS, toS));
    }

    /**
     * NATIVE leads to changes of mainLanguageId, TARGET to changes of targetLanguageId.
     */
    public enum Tag {
        NATIVE, TARGET
    }

    public class LangAdapter extends ArrayAdapter<Language> {

        public LangAdapter(@NonNull Context context, ArrayList<Language> objects) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the adapter's default.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A recycled row is reused, so every field below is set again on each bind.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.list_item_change_language, null);
            }

            final Language l = getItem(position);
            TextView name = convertView.findViewById(R.id.list_item_language_name);
            ImageView icon = convertView.findViewById(R.id.list_item_language_icon);
            View checked = convertView.findViewById(R.id.list_item_language_check);


            name.setText(l.name);
            // Bold marks languages BuyHelper reports as bought; others use the default face.
            name.setTypeface(BuyHelper.isLanguageBought(l.id) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            icon.setImageResource(LanguageUtils.getDrawableForLanguage(l.id));

            checked.setVisibility(l.id == choosenId ? View.VISIBLE : View.INVISIBLE);

            // The listener is replaced on every bind, so a recycled row always reports the
            // language it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choosenId = l.id;
                    // Redraws all rows so the check mark moves from the previous pick to this one.
                    notifyDataSetChanged();
                    ((MainActivity) getActivity()).showDone();
                }
            });

            return convertView;
        }
    }
}
