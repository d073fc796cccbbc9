/*
 * Shows the current user's name for a short pause, then opens MainActivity. It reads
 * WApp.inst.user.name in onCreate, so a user must be set before this screen starts, as
 * RegisterActivity does after a social log-in.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.utils.ActivityUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.TaskUtils;

public class SplashScreenActivity extends AppCompatActivity {

    private TextView username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ModeHelper.getLayout(LayoutEnum.SPLASH_SCREEN_ACTIVITY));
        username = findViewById(R.id.splash_name);
        username.setText(WApp.inst.user.name);
        startTimer();
    }

    private void startTimer() {
        // TaskUtils posts the runnable on the main thread after 1000 ms, which makes a one-second
        // splash.
        TaskUtils.postOnMainAfter(1000, new Runnable() {
            @Override
            public void run() {
                ActivityUtils.startActivity(SplashScreenActivity.this, MainActivity.class);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
