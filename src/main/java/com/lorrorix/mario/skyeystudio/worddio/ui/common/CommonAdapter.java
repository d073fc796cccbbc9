package com.lorrorix.mario.skyeystudio.worddio.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;

import java.util.List;

/**
 * Settings-style list: each row is the list_item_settings TextView showing one string.
 */
public class CommonAdapter extends ArrayAdapter<String> {

    public CommonAdapter(Context context, List<String> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), ModeHelper.getLayout(LayoutEnum.LIST_ITEM_SETTINGS), null);
        }
        ((TextView) convertView).setText(getItem(position));
        return convertView;
    }
}
