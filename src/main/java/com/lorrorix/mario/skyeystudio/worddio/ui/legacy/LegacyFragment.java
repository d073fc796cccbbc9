/*
 * Shows a list of titled text sections in a fragment that fetches its content once, on the first
 * onShown after loading has not yet succeeded. onCreateView inflates a mode-dependent layout and
 * keeps its ListView. The request goes through WApp's processor, and the response is stored in
 * legacy and shown through a LegacyAdapter over its name/value pairs. If the request fails,
 * backPressed toggles MainActivity's drawer instead of showing data.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.legacy;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.communication.IMessageReceived;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.GetLegacy;
import com.lorrorix.mario.skyeystudio.worddio.data.Legacy;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;
import com.lorrorix.mario.skyeystudio.worddio.utils.StringUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class LegacyFragment extends UIFragment {

    ListView list;
    Legacy legacy;
    LegacyAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout resource comes from ModeHelper rather than a fixed id, and any layout it
        // returns must contain a view with the id list.
        View view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.LEGACY), container, false);

        list = view.findViewById(R.id.list);

        return view;
    }

    @Override
    public void onShown (Object data) {

        // legacy doubles as a loaded flag: once a response is stored, later calls send no request,
        // but calls made while a request is still pending each send another.
        if (legacy == null) {
            WApp.inst.processor.getLegacy(new IMessageReceived<GetLegacy.Response>(){
                @Override
                public void onMessageReceived(GetLegacy.Response response) {
                    legacy = response.legacy;
                    // A fragment detached meanwhile (its activity gone) has no list to fill.
                    if (getActivity() != null) {
                        populateData();
                    }
                }

                @Override
                public void onError(int statusCode, WResponse.Error message) {
                    // On failure the fragment is left through backPressed rather than showing an
                    // empty list, while it is still attached.
                    if (getActivity() != null) {
                        backPressed();
                    }
                }
            });
        }
    }

    private void populateData() {
        adapter = new LegacyAdapter(getActivity(),legacy.list);
        list.setAdapter(adapter);
    }

    @Override
    public void backPressed() {
        ((MainActivity)getActivity()).openCloseDrawer();
    }

    private class LegacyAdapter extends ArrayAdapter<BasicNameValuePair> {

        public LegacyAdapter(Context context, ArrayList<BasicNameValuePair> data) {
            // Resource id 0 is never used, since getView inflates its own row layout.
            super(context, 0, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is passed in; otherwise the old row
                // is refilled.
                convertView = View.inflate(getContext(), ModeHelper.getLayout(LayoutEnum.LIST_ITEM_LEGACY), null);
            }

            BasicNameValuePair item = getItem(position);

            TextView sectionTitle = convertView.findViewById(R.id.section_title);
            TextView sectionMessage = convertView.findViewById(R.id.section_message);

            sectionTitle.setText(item.getName());
            sectionMessage.setText(item.getValue());

            // Items with a null or empty name show only their message, with the title view hidden
            // rather than left blank.
            sectionTitle.setVisibility(StringUtils.isNullOrEmpty(item.getName())?View.GONE:View.VISIBLE);

            return convertView;
        }

    }
}
