/*
 * A fragment whose view is a bare FrameLayout, for a place that needs a UIFragment but shows
 * nothing; every hook keeps the empty default.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class EmptyFragment extends UIFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
