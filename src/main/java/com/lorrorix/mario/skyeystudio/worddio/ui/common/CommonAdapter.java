package com.lorrorix.mario.skyeystudio.worddio.ui.common;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;

import java.util.List;

/**
 * Settings-style list: each row is the list_item_settings TextView showing one string.
 */
public class CommonAdapter extends ArrayAdapter<String> {

    public CommonAdapter(Context context, List<String> items) {
        super(context, ModeHelper.getLayout(LayoutEnum.LIST_ITEM_SETTINGS), items);
    }
}
