/*
 * Runs the main activity's side drawer, wiring seven menu entries, the avatar and the two language
 * flags to MainActivity navigation calls, then filling them from the current user. All menu
 * entries share one listener, which switches on the Tabs value stored as each view's tag, so a new
 * entry needs a layout id, a Tabs constant and a switch case. openCloseDrawer flips isOpen and
 * slides the container. On every opening it reloads the user's picture, name and languages, so
 * edits made elsewhere show up.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.data.User;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.set_words.SetWordsFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.settings.user_settings.ChangeLanguageFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.settings.user_settings.ChangeLanguageFragmentData;
import com.lorrorix.mario.skyeystudio.worddio.utils.LanguageUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.StringUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.ViewUtils;

public class AppDrawer {
    private MainActivity activity;

    private View view;

    private ImageView userIcon;
    private View iconWrapper;

    private ImageView nativeLanguageIcon;
    private ImageView targetLanguageIcon;

    private TextView userName;

    private RelativeLayout container;

    /**
     * Container width, read once in initialize; the closed position is its negative, so open means
     * x = 0 and closed means x = -width.
     */
    private int width;
    /**
     * Starts false and only openCloseDrawer changes it, so it records the last requested slide
     * target, not whether the animation has finished.
     */
    public boolean isOpen;

    public static AppDrawer init(MainActivity activity, View view) {
        return new AppDrawer(activity, view);
    }

    /**
     * The given view must already hold every id looked up in initialize, which runs straight away
     * and also sets the first user info.
     */
    public AppDrawer(MainActivity activity, View view) {
        this.activity = activity;
        this.view = view;

        initialize();
    }

    private void initialize() {
        // Each entry gets its Tabs tag and the shared listener; the view must exist in the layout,
        // or the tag call hits a null.
        findAndMarkButton(R.id.drawer_home, Tabs.HOME);
        findAndMarkButton(R.id.drawer_set_words, Tabs.SETWORDS);
        findAndMarkButton(R.id.drawer_settings, Tabs.SETTINGS);
        findAndMarkButton(R.id.drawer_buy_language, Tabs.BUY);
        findAndMarkButton(R.id.drawer_how_to, Tabs.HOW_TO);
        findAndMarkButton(R.id.drawer_legacy, Tabs.LEGACY);
        findAndMarkButton(R.id.drawer_logout, Tabs.LOGOUT);


        userIcon = view.findViewById(R.id.user_icon);
        iconWrapper = view.findViewById(R.id.user_icon_wrapper);

        nativeLanguageIcon = view.findViewById(R.id.native_language_icon);

        targetLanguageIcon = view.findViewById(R.id.target_language_icon);

        userName = view.findViewById(R.id.user_name);

        container = view.findViewById(R.id.drawer_container);

        // The avatar's click is set on its wrapper, not on the image, so the whole wrapper area
        // opens profile editing.
        iconWrapper.setOnClickListener(onUserIconClick);
        nativeLanguageIcon.setOnClickListener(onNativeLanguageClick);
        targetLanguageIcon.setOnClickListener(onTargetLanguageClick);

        width = container.getWidth();

        setUserInfo();
    }

    View.OnClickListener onUserIconClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            activity.showEditProfile();
        }
    };

    View.OnClickListener onNativeLanguageClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The same fragment serves both flags; only the NATIVE or TARGET tag in the data tells
            // it which language to change.
            activity.showChangeLanguageFragment(generateLanguageData(ChangeLanguageFragment.Tag.NATIVE));
        }
    };

    View.OnClickListener onTargetLanguageClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            activity.showChangeLanguageFragment(generateLanguageData(ChangeLanguageFragment.Tag.TARGET));
        }
    };

    /**
     * With no user in WApp.inst.user, nothing is changed and the views keep what they showed
     * before. A null or empty image path falls back to the bundled monkey drawable; any other path
     * is loaded through ViewUtils.loadCicleImage.
     */
    private void setUserInfo() {
        User user = WApp.inst.user;

        if (user != null) {
            if (StringUtils.isNullOrEmpty(user.imagePath)) {
                userIcon.setImageResource(R.drawable.monkey_menu);
            } else {
                ViewUtils.loadCicleImage(activity, userIcon, user.imagePath);
            }

            userName.setText(user.name);

            nativeLanguageIcon.setImageResource(LanguageUtils.getDrawableForLanguage(user.mainLanguageId));
            targetLanguageIcon.setImageResource(LanguageUtils.getDrawableForLanguage(user.targetLanguageId));
        }
    }

    public void openCloseDrawer() {
        if (isOpen) {
            // animate() runs asynchronously, so isOpen flips at once while the container is still
            // moving.
            container.animate().x(-width);
            isOpen = false;
        } else {
            container.animate().x(0);
            isOpen = true;

            // Refreshed only on opening, so profile or language changes made while the drawer was
            // closed appear the next time it slides in.
            setUserInfo();
        }
    }

    View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every view with this listener was tagged by findAndMarkButton, so the cast holds; a
            // view given this listener without a tag would fail here.
            Tabs tag = (Tabs) view.getTag();

            switch (tag) {
                case HOME:
                    activity.showHome();
                    break;

                case SETWORDS:
                    // The drawer always opens the word sets in LEARN mode.
                    activity.showSetWordsFragment(SetWordsFragment.Modes.LEARN);
                    break;

                case SETTINGS:
                    activity.showSettings();
                    break;

                case BUY:
                    activity.showBuyLanguageFragment();
                    break;

                case HOW_TO:
                    activity.showHowTo();
                    break;

                case LEGACY:
                    activity.showLegacy();
                    break;

                case LOGOUT:
                    activity.logOut();
                    break;
            }
        }
    };

    private void findAndMarkButton(int id, Tabs tag) {
        View button = view.findViewById(id);

        button.setTag(tag);
        button.setOnClickListener(onButtonClickListener);
    }

    /**
     * Only the tag is filled in; the rest of the fragment data keeps its defaults.
     */
    private ChangeLanguageFragmentData generateLanguageData(ChangeLanguageFragment.Tag tag) {
        ChangeLanguageFragmentData data = new ChangeLanguageFragmentData();
        data.tag = tag;

        return data;
    }

    private enum Tabs {
        HOME, SETWORDS, SETTINGS, BUY, HOW_TO, LEGACY, LOGOUT
    }
}
