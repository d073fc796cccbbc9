/*
 * Pairs a row container with its radio button, giving both the same tag and the same click
 * listener. A tap on either one reaches a single handler, which tells rows apart by tag; the
 * checked state lives only on the button.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.common;

import android.view.View;
import android.widget.RadioButton;

public class RadioButtonView {
    private View container;
    private RadioButton button;

    public RadioButtonView(View v, int containerId, int buttonId, Object tag) {
        container = v.findViewById(containerId);
        button = v.findViewById(buttonId);
        container.setTag(tag);
        button.setTag(tag);
    }

    public void setChecked(boolean isChecked) {
        button.setChecked(isChecked);
    }

    public boolean getChecked() {
        return button.isChecked();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        container.setOnClickListener(onClickListener);
        button.setOnClickListener(onClickListener);
    }
}
