/*
 * Base fragment with hooks for being shown with data, hidden, and back, done and edit presses;
 * each does nothing unless a subclass overrides it.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.common;

import android.app.Fragment;

public abstract class UIFragment extends Fragment {

    public void onShown(Object data) {
    }

    public void onHide() {
    }

    public void backPressed() {
    }

    public void donePressed() {
    }

    public void editPressed() {
    }
}
