/*
 * Hosts a single-activity UI: a top bar with toggle, main, edit and done buttons sits above a
 * container that shows one screen fragment at a time. The show methods create or reuse a screen
 * and pass it to showFragment. showFragment hides the active screen, adds or shows the new one,
 * hides edit and done, and posts onShown with optional data; each caller then sets the toggle icon
 * and may reveal edit or done. Observers added in onStart and removed in onStop and onDestroy
 * react to app-wide notifications about language download, purchase, storage, mode change and
 * sound prompts, mostly by posting dialogs or work to the main thread. The static current field
 * decides which instance may stop the shared sound manager, download and billing helpers.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.data.user_learning.UserTest;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.NotificationHelper;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.ChangeModeData;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.NotificationCenter;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.ObserverInterface;
import com.lorrorix.mario.skyeystudio.worddio.settings.AppSettings;
import com.lorrorix.mario.skyeystudio.worddio.ui.buy_language.BuyLanguageFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.AppDrawer;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.EmptyFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.WDialog;
import com.lorrorix.mario.skyeystudio.worddio.ui.home.HomeFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.how_to.HowToFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.learn_new_words.LearnNewWordsFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.legacy.LegacyFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.set_words.ByGroupFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.set_words.ByLibraryFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.set_words.ByWordFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.set_words.GroupFragmentData;
import com.lorrorix.mario.skyeystudio.worddio.ui.set_words.LibraryFragmentData;
import com.lorrorix.mario.skyeystudio.worddio.ui.set_words.MyLibrariesFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.set_words.SetWordsFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.set_words.WordFragmentData;
import com.lorrorix.mario.skyeystudio.worddio.ui.settings.ApplicationModeFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.settings.NotificationFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.settings.SettingsFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.settings.edit_profile.ChangeAvatarFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.settings.edit_profile.ChangeEmailFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.settings.edit_profile.ChangePasswordFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.settings.edit_profile.ChangeUsernameFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.settings.edit_profile.EditProfileFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.settings.user_settings.ChangeLanguageFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.settings.user_settings.ChangeLanguageFragmentData;
import com.lorrorix.mario.skyeystudio.worddio.ui.settings.user_settings.UserSettingsFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.test_your_knowledge.TestFailedFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.test_your_knowledge.TestSuccessFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.test_your_knowledge.TestYourKnowledgeFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.train_your_pronounciation.TrainPronounciationFragment;
import com.lorrorix.mario.skyeystudio.worddio.utils.ActivityUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.TaskUtils;

import java.io.File;
import java.io.FileWriter;

import org.joda.time.DateTime;

/**
 * Holds one field per screen and routes every bar click, back press and activity result to
 * whichever screen showFragment last made active.
 */
public class MainActivity extends AppCompatActivity {

    // The default handler before the app's own, read once when the class is first used.
    private static final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Looked up in onCreate before showHome, because showHome already hides these buttons and sets
     * the toggle icon; edit and done are hidden on every showFragment call and shown again only by
     * callers that use showEdit or showDone.
     */
    private View doneButton;
    private View editButton;
    private ImageView mainButton;
    private ImageView toggleButton;
    // END REGION BUTTONS
    private UIFragment activeFragment;
    /**
     * Each screen field holds an instance created on first visit and reused later, so the screen
     * keeps its state between visits; the learn, train and test fields are replaced on every visit
     * instead.
     */
    private HomeFragment homeFragment;
    private SettingsFragment settingsFragment;
    private LearnNewWordsFragment learnNewWordsFragment;
    private TrainPronounciationFragment trainPronounciationFragment;
    private TestYourKnowledgeFragment testYourKnowledgeFragment;
    private LegacyFragment legacyFragment;
    private UserSettingsFragment userSettingsFragment;
    private EmptyFragment emptyFragment;
    private HowToFragment howToFragment;
    private ChangeLanguageFragment changeLanguageFragment;
    private EditProfileFragment editProfileFragment;
    private ChangeEmailFragment changeEmailFragment;
    private ChangePasswordFragment changePasswordFragment;
    private ChangeUsernameFragment changeUsernameFragment;
    private ChangeAvatarFragment changeAvatarFragment;
    private SetWordsFragment setWordsFragment;
    private MyLibrariesFragment myLibrariesFragment;
    private ByWordFragment byWordFragment;
    private ByGroupFragment byGroupFragment;
    private ByLibraryFragment byLibraryFragment;
    private NotificationFragment notificationFragment;
    private ApplicationModeFragment applicationModeFragment;
    private BuyLanguageFragment buyLanguageFragment;
    private TestSuccessFragment testSuccessFragment;
    private TestFailedFragment testFailedFragment;
    // END REGION FRAGMENTS
    private AppDrawer drawer;
    /**
     * Set only when the mode prompt is actually shown, so later non-settings mode notifications on
     * this instance never prompt again, whatever the user answered; a restart creates a new
     * instance with the flag false.
     */
    private boolean hasModeDialogShown;
    // The newest instance. A restart creates it before the old one stops, so only it may stop
    // the app-wide sound manager, download and billing.
    private static MainActivity current;

    /**
     * Relies on activeFragment being set; onCreate calls showHome before attaching this listener,
     * so a click never sees null.
     */
    View.OnClickListener onDoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activeFragment.donePressed();
        }
    };

    View.OnClickListener onEditClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activeFragment.editPressed();
        }
    };

    /**
     * The toggle shows either a hamburger or a back icon, but both lead to the same call, so what
     * a tap does is left entirely to the active screen's backPressed.
     */
    View.OnClickListener onToggleClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.this.onBackPressed();
        }
    };

    /**
     * Always returns to the cached home screen and resets the toggle to the hamburger icon.
     */
    View.OnClickListener onMainClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.this.showHome();
        }
    };

    /**
     * Passes each downloaded-word count straight to the progress notification for the running
     * language download.
     */
    ObserverInterface<Integer> languageDownloadCount = new ObserverInterface<Integer>() {
        @Override
        public void update(Object sender, Integer arg) {
            NotificationHelper.updateNotificationForDownloadingLanguage(MainActivity.this, arg);
        }
    };

    /**
     * Stores the result first so a false value also clears the ready flag; only true leads on to
     * starting sound and refreshing the screen.
     */
    ObserverInterface<Boolean> languageDownloadedCallback = new ObserverInterface<Boolean>() {
        @Override
        public void update(Object sender, final Boolean arg) {
            WApp.inst.languageDownloaded = arg;
            if (arg) {
                // The 500 ms delay runs the follow-up on the main thread, which it needs because
                // it touches the notification, the sound manager and the active fragment.
                TaskUtils.postOnMainAfter(500, new Runnable() {
                    @Override
                    public void run() {
                        NotificationHelper.removeNotification(MainActivity.this);
                        MainActivity.this.startSoundManager();
                        // Replaying onShown with the screen's own current mode lets the
                        // word-setting screen reload now that the language data is present; other
                        // screens are left as they are.
                        if (activeFragment instanceof SetWordsFragment)
                            activeFragment.onShown(((SetWordsFragment) activeFragment).mode);

                    }
                });
            }
            Log.d("MAIN ACTIVITY", "FROM SERVICE : " + arg);
        }
    };

    /**
     * startSoundManager checks languageDownloaded, so a purchase that arrives before the download
     * ends starts nothing here; the download callback starts sound later instead.
     */
    ObserverInterface<Void> languageBought = new ObserverInterface<Void>() {
        @Override
        public void update(Object sender, Void arg) {
            MainActivity.this.startSoundManager();
        }
    };

    /**
     * The dialog is posted to the main thread because the notification can come from the download
     * work that checkForLanguage starts off the main thread.
     */
    ObserverInterface<Void> insufficientStorage = new ObserverInterface<Void>() {
        @Override
        public void update(Object sender, Void arg) {
            TaskUtils.postOnMain(new Runnable() {
                @Override
                public void run() {
                    WDialog.show(MainActivity.this, getString(R.string.no_storage_left_dialog), null);
                }
            });
        }
    };

    /**
     * Example: current mode A, and a notification not from settings carries mode B; a dialog asks
     * once, and the positive answer stores B and restarts. If the notification carries A, nothing
     * happens and the flag stays false.
     */
    ObserverInterface<ChangeModeData> modeChanged = new ObserverInterface<ChangeModeData>() {
        @Override
        public void update(Object sender, final ChangeModeData arg) {
            // A change made in settings is applied at once without a prompt; changeMode posts its
            // own work to the main thread, so this branch may run on any thread.
            if (arg.isFromSettings) {
                WApp.inst.currentAppMode = arg.mode;
                changeMode();
            } else {
                TaskUtils.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (!hasModeDialogShown) {
                            if (arg.mode != WApp.inst.currentAppMode) {
                                hasModeDialogShown = true;
                                WDialog.show(MainActivity.this, getString(R.string.change_mode_dialog), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        WApp.inst.currentAppMode = arg.mode;
                                        changeMode();
                                    }
                                }, null);
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * The positive answer passes -1 and the negative answer passes 1 to the sound manager's
     * setAllowMobile; the listeners are built before posting so the posted runnable only shows the
     * dialog.
     */
    ObserverInterface<Void> soundManagerMessage = new ObserverInterface<Void>() {
        @Override
        public void update(Object sender, Void arg) {
            final DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WApp.getInstance().soundManager.setAllowMobile(-1);
                }
            };
            final DialogInterface.OnClickListener onNegativeClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WApp.getInstance().soundManager.setAllowMobile(1);
                }
            };

            TaskUtils.postOnMain(new Runnable() {
                @Override
                public void run() {
                    WDialog.show(MainActivity.this, getString(R.string.wifi_dialog), onPositiveClick, onNegativeClick);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Claimed first so a restarted instance owns the shared managers before the old instance
        // reaches onStop and onDestroy.
        current = this;
        // The layout is chosen through ModeHelper; changeMode restarts the activity, so this
        // lookup runs again after currentAppMode changes.
        setContentView(ModeHelper.getLayout(LayoutEnum.MAIN_ACTIVITY));

        toggleButton = findViewById(R.id.bar_toggle);
        mainButton = findViewById(R.id.bar_main);
        editButton = findViewById(R.id.bar_edit);
        doneButton = findViewById(R.id.bar_done);


        // Sets activeFragment before any click listener is attached, so bar buttons and back
        // presses always have a screen to forward to.
        showHome();

        toggleButton.setOnClickListener(onToggleClick);
        mainButton.setOnClickListener(onMainClick);
        doneButton.setOnClickListener(onDoneClick);
        editButton.setOnClickListener(onEditClick);

        // The drawer is created after a delay, so it is null for a short time after onCreate.
        // dispatchTouchEvent and openCloseDrawer check for null.
        TaskUtils.postOnMainAfter(300, new Runnable() {
            @Override
            public void run() {
                drawer = AppDrawer.init(MainActivity.this, findViewById(R.id.content));
            }
        });
        // Runs after the 300 ms drawer setup, so the how-to prompt appears once the drawer exists.
        TaskUtils.postOnMainAfter(500, new Runnable() {
            @Override
            public void run() {
                checkAndShownHowTo();
            }
        });


        // add handler for any exception of application
        setExceptionHandler();

        // Returns at once; the check and any download run on a separate thread.
        checkForLanguage();
    }

    /**
     * Replaces the default handler for every thread in the process, not just this activity's. The
     * handler keeps a reference to this activity. After the crash log it hands the exception on to
     * the previous default handler, which ends the process.
     */
    private void setExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                e.printStackTrace();
                // The crash is written to the log file before the previous handler gets the
                // exception.
                handleUncaughtException(thread, e);
                if (previousHandler != null)
                    previousHandler.uncaughtException(thread, e);
            }
        });
    }

    /**
     * Appends a block to ExceptionLog.txt in a Worddio folder on external storage: a separator
     * line, the current time from Joda DateTime, another separator, then the full stack trace from
     * Log.getStackTraceString. The result of mkdirs is not checked; if the folder still cannot be
     * used, opening the writer throws and the catch below handles it.
     */
    private void handleUncaughtException(Thread thread, Throwable e) {
        String externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(externalStorage + "/Worddio");
        if (!file.exists())
            file.mkdirs();
        // The true flag opens the file for appending, so earlier crash blocks are kept;
        // try-with-resources closes the writer even when a write fails.
        try (FileWriter fw = new FileWriter(file.getAbsolutePath() + "/ExceptionLog.txt", true)) {

            fw.write("\n ---------------------------------------------\n");
            fw.write(DateTime.now().toString());
            fw.write("\n ---------------------------------------------\n");
            String stackTrace = Log.getStackTraceString(e);
            fw.write(stackTrace);


        } catch (Exception ex) {
            ex.printStackTrace();

        }

        // Finishes the activity instance this handler was created by, which may not be the one on
        // screen after a restart.
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the system back key never finishes the activity
        // on its own; with no visible screen the press is ignored.
        if (activeFragment != null && activeFragment.isVisible())
            activeFragment.backPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch while the drawer is open closes it, since openCloseDrawer toggles it; the
        // touch is still passed on below, so it also reaches its view.
        if (drawer != null && drawer.isOpen)
            openCloseDrawer();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper sees results first; when it returns true the result is consumed, and
        // neither super nor the active screen receives it.
        if (!WApp.inst.billingHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            if (activeFragment != null && activeFragment.isVisible())
                activeFragment.onActivityResult(requestCode, resultCode, data);
        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Billing is set up on every start and torn down in onStop by the current instance, so it
        // is live only while the activity is started.
        WApp.inst.billingHelper.initalize(this);
        // Observers are added here and removed in onStop, so notifications reach this activity
        // only while it is started; onDestroy removes them once more.
        NotificationCenter.modeChanged.addObserver(modeChanged);
        NotificationCenter.languageBought.addObserver(languageBought);
        NotificationCenter.noStorageLeft.addObserver(insufficientStorage);
        NotificationCenter.learningLanguageDownloaded.addObserver(languageDownloadedCallback);
        NotificationCenter.downloadedWordsCount.addObserver(languageDownloadCount);
        NotificationCenter.soundManagerMessageRequired.addObserver(soundManagerMessage);
    }

    /**
     * The sound manager and language download keep running across stop and start. They are stopped
     * only here, by the newest instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (current == this) {
            current = null;
            // stop soundManager
            WApp.inst.soundManager.stop();
            // Stopped only on final teardown, not in onStop, so downloads and sound keep running
            // while the activity is in the background.
            WApp.inst.downloadLanguageManager.stopDownload();

            WApp.inst.billingHelper.destroy();
        }
        NotificationCenter.modeChanged.deleteObserver(modeChanged);
        NotificationCenter.languageBought.deleteObserver(languageBought);
        NotificationCenter.noStorageLeft.deleteObserver(insufficientStorage);
        NotificationCenter.learningLanguageDownloaded.deleteObserver(languageDownloadedCallback);
        NotificationCenter.downloadedWordsCount.deleteObserver(languageDownloadCount);
        NotificationCenter.soundManagerMessageRequired.deleteObserver(soundManagerMessage);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the current instance destroys billing: during a restart the new instance's onStart
        // has already set billing up, and the old instance's onStop must not tear it down.
        if (current == this)
            WApp.inst.billingHelper.destroy();
        NotificationCenter.modeChanged.deleteObserver(modeChanged);
        NotificationCenter.languageBought.deleteObserver(languageBought);
        NotificationCenter.noStorageLeft.deleteObserver(insufficientStorage);
        NotificationCenter.learningLanguageDownloaded.deleteObserver(languageDownloadedCallback);
        NotificationCenter.downloadedWordsCount.deleteObserver(languageDownloadCount);
        NotificationCenter.soundManagerMessageRequired.deleteObserver(soundManagerMessage);

    }

    /**
     * Shows the how-to prompt only while the HOW_TO setting is false; either button stores true,
     * so a user who answers is asked once.
     */
    private void checkAndShownHowTo() {
        // The cast assumes AppSettings returns a Boolean for this key; a null value here would
        // throw when unboxed.
        boolean shown = (boolean) AppSettings.getSetting(AppSettings.Settings.HOW_TO);
        if (!shown) {
            DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The how-to screen is shown before the flag is saved, and either button
                    // leaves the setting true.
                    MainActivity.this.showHowTo();
                    AppSettings.setSetting(AppSettings.Settings.HOW_TO, true);
                }
            };
            DialogInterface.OnClickListener onNegativeClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppSettings.setSetting(AppSettings.Settings.HOW_TO, true);
                }
            };
            WDialog.show(this, getString(R.string.how_to_dialog), onPositiveClick, onNegativeClick);
        }
    }

    /**
     * Clears the ready flag before checking, so startSoundManager refuses to start while the check
     * runs. If the language is missing, a download starts and its result arrives through
     * languageDownloadedCallback; if present, the flag is set and sound starts from this
     * background thread.
     */
    public void checkForLanguage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WApp.inst.languageDownloaded = false;
                if (!WApp.inst.downloadLanguageManager.checkIsLanguageDownloaded()) {
                    WApp.inst.downloadLanguageManager.startDownload();
                } else {
                    WApp.inst.languageDownloaded = true;
                    MainActivity.this.startSoundManager();
                }
            }
        }).start();
    }

    /**
     * Guard shared by every caller: sound starts only once language data is known to be
     * downloaded.
     */
    private void startSoundManager() {
        if (WApp.inst.languageDownloaded)
            WApp.inst.soundManager.startAutomatic();
    }

    /**
     * Switches to EmptyFragment first so the active screen gets onHide before the restart
     * recreates the activity with the new mode's layout.
     */
    private void changeMode() {
        TaskUtils.postOnMain(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.hideActiveFragment();
                ActivityUtils.restartActivity(MainActivity.this);
            }
        });
    }

    // region Fragments

    public void showHome() {
        // Home is the top-level screen, so it gets the hamburger icon; it is created once and
        // reused.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }

        showFragment(homeFragment);
        updateToogleAsHamburger();
    }

    public void showLearnNewWordsFragment() {

        // A new instance is created on every call, so this screen starts from fresh state each
        // time; the old one is removed once hidden. The cached screens keep theirs.
        LearnNewWordsFragment old = learnNewWordsFragment;
        learnNewWordsFragment = new LearnNewWordsFragment();
        showFragment(learnNewWordsFragment);
        // The old instance is removed only after showFragment has hidden it and shown the new one,
        // in a separate transaction, so the container is never left empty.
        if (old != null) getFragmentManager().beginTransaction().remove(old).commit();
        updateToogleAsHamburger();
    }

    /**
     * Same fresh-instance pattern as the learn screen: the new screen is shown first, then the old
     * one is removed.
     */
    public void showTrainPronounciationFragment() {

        TrainPronounciationFragment old = trainPronounciationFragment;
        trainPronounciationFragment = new TrainPronounciationFragment();
        showFragment(trainPronounciationFragment);
        if (old != null) getFragmentManager().beginTransaction().remove(old).commit();
        updateToogleAsHamburger();
    }

    /**
     * Same fresh-instance pattern: each test run starts from a new screen, and the previous one is
     * removed after the switch.
     */
    public void showTestYouKnowledgeFragment() {
        TestYourKnowledgeFragment old = testYourKnowledgeFragment;
        testYourKnowledgeFragment = new TestYourKnowledgeFragment();
        showFragment(testYourKnowledgeFragment);
        if (old != null) getFragmentManager().beginTransaction().remove(old).commit();
        updateToogleAsHamburger();
    }

    /**
     * Reused between runs; the UserTest result reaches the screen only through the onShown data,
     * so the screen must read it there.
     */
    public void showTestSuccessFragment(UserTest data) {
        if (testSuccessFragment == null) {
            testSuccessFragment = new TestSuccessFragment();
        }
        showFragment(testSuccessFragment, data);
        updateToogleAsHamburger();
    }

    /**
     * Mirrors the success screen: cached instance, result passed as onShown data, hamburger icon.
     */
    public void showTestFailedFragment(UserTest data) {
        if (testFailedFragment == null) {
            testFailedFragment = new TestFailedFragment();
        }
        showFragment(testFailedFragment, data);
        updateToogleAsHamburger();
    }

    /**
     * Shown both from the startup prompt and directly; it uses the back icon, so the toggle hands
     * control to the how-to screen's backPressed.
     */
    public void showHowTo() {

        if (howToFragment == null) {
            howToFragment = new HowToFragment();
        }

        showFragment(howToFragment);
        updateToggleAsBack();

    }

    public void showLegacy() {
        if (legacyFragment == null) {
            legacyFragment = new LegacyFragment();
        }

        showFragment(legacyFragment);
        updateToogleAsHamburger();
    }

    public void showSettings() {
        if (settingsFragment == null) {
            settingsFragment = new SettingsFragment();
        }
        showFragment(settingsFragment);
        updateToogleAsHamburger();
    }

    public void showUserSettings() {
        if (userSettingsFragment == null) {
            userSettingsFragment = new UserSettingsFragment();
        }
        showFragment(userSettingsFragment);
        updateToggleAsBack();
    }

    /**
     * The language-choice data reaches the cached screen through onShown, so each visit can pass
     * different data.
     */
    public void showChangeLanguageFragment(ChangeLanguageFragmentData data) {
        if (changeLanguageFragment == null) {
            changeLanguageFragment = new ChangeLanguageFragment();
        }
        showFragment(changeLanguageFragment, data);
        updateToggleAsBack();
    }

    public void showEditProfile() {
        if (editProfileFragment == null) {
            editProfileFragment = new EditProfileFragment();
        }
        showFragment(editProfileFragment);
        updateToggleAsBack();

    }

    public void showChangeEmailFragment() {
        if (changeEmailFragment == null) {
            changeEmailFragment = new ChangeEmailFragment();
        }
        showFragment(changeEmailFragment);
        updateToggleAsBack();
    }

    public void showChangePasswordFragment() {
        if (changePasswordFragment == null) {
            changePasswordFragment = new ChangePasswordFragment();
        }
        showFragment(changePasswordFragment);
        updateToggleAsBack();
    }

    public void showChangeUsernameFragment() {
        if (changeUsernameFragment == null) {
            changeUsernameFragment = new ChangeUsernameFragment();
        }
        showFragment(changeUsernameFragment);
        updateToggleAsBack();
    }

    /**
     * showDone must follow showFragment, which hides the done button every time.
     */
    public void showChangeAvatarFragment() {
        if (changeAvatarFragment == null) {
            changeAvatarFragment = new ChangeAvatarFragment();
        }
        showFragment(changeAvatarFragment);
        updateToggleAsBack();
        showDone();
    }

    /**
     * The mode is passed as onShown data, and languageDownloadedCallback replays the screen's
     * stored mode once the language arrives.
     */
    public void showSetWordsFragment(SetWordsFragment.Modes data) {
        if (setWordsFragment == null) {
            setWordsFragment = new SetWordsFragment();
        }
        showFragment(setWordsFragment, data);
        updateToogleAsHamburger();
    }

    /**
     * Gets the same Modes value as the set-words screen but is a nested screen, so it uses the
     * back icon.
     */
    public void showMyLibrariesFragment(SetWordsFragment.Modes data) {
        if (myLibrariesFragment == null) {
            myLibrariesFragment = new MyLibrariesFragment();
        }
        showFragment(myLibrariesFragment, data);
        updateToggleAsBack();
    }

    /**
     * The edit button is revealed after showFragment hides it; edit taps then go to this screen's
     * editPressed.
     */
    public void showByLibraryFragment(LibraryFragmentData data) {
        if (byLibraryFragment == null) {
            byLibraryFragment = new ByLibraryFragment();
        }
        showFragment(byLibraryFragment, data);
        updateToggleAsBack();
        showEdit();
    }

    public void showByGroupFragment(GroupFragmentData data) {
        if (byGroupFragment == null) {
            byGroupFragment = new ByGroupFragment();
        }
        showFragment(byGroupFragment, data);
        updateToggleAsBack();
        showEdit();
    }

    public void showByWordFragment(WordFragmentData data) {
        if (byWordFragment == null) {
            byWordFragment = new ByWordFragment();
        }
        showFragment(byWordFragment, data);
        updateToggleAsBack();
        showEdit();
    }

    /**
     * Reveals done after the switch so done taps reach this screen's donePressed.
     */
    public void showNotificationFragment() {
        if (notificationFragment == null) {
            notificationFragment = new NotificationFragment();
        }
        showFragment(notificationFragment);
        updateToggleAsBack();
        showDone();
    }

    /**
     * Same pattern as the notification screen: back icon plus done button, with donePressed
     * handled by the screen.
     */
    public void showApplicationModeFragment() {
        if (applicationModeFragment == null) {
            applicationModeFragment = new ApplicationModeFragment();
        }
        showFragment(applicationModeFragment);
        updateToggleAsBack();
        showDone();
    }

    public void showBuyLanguageFragment() {
        if (buyLanguageFragment == null) {
            buyLanguageFragment = new BuyLanguageFragment();
        }
        showFragment(buyLanguageFragment);
        updateToogleAsHamburger();
    }

    // endregion

    public void openCloseDrawer() {
        // Does nothing during the first 300 ms after onCreate, before the drawer exists.
        if (drawer != null)
            drawer.openCloseDrawer();
    }

    public void showEdit() {
        editButton.setVisibility(View.VISIBLE);
    }

    public void hideEdit() {
        editButton.setVisibility(View.GONE);
    }

    public void showDone() {
        doneButton.setVisibility(View.VISIBLE);
    }

    public void hideDone() {
        doneButton.setVisibility(View.GONE);
    }

    // END DONE BUTTON REGION

    // region helper

    private void updateToogleAsHamburger() {
        // Top-level screens get the hamburger icon and nested screens the back icon; the image is
        // the only difference, since both go through onBackPressed.
        toggleButton.setImageResource(R.drawable.burger_menu);
    }

    private void updateToggleAsBack() {
        toggleButton.setImageResource(R.drawable.back);
    }

    private void showFragment(UIFragment toFragment) {
        showFragment(toFragment, null);
    }

    /**
     * Example, home to settings: home is added, so it gets onHide and is hidden; settings is not
     * added, so it is added to the container. The commit is then run at once, activeFragment
     * becomes settings, edit and done are hidden, and onShown is posted. If an exception is thrown
     * before the assignment, activeFragment stays unchanged and the error is only printed.
     */
    private void showFragment(final UIFragment toFragment, final Object data) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        try {
            // onHide runs only for a screen that is actually in the manager, and it runs before
            // the hide is committed.
            if (activeFragment != null && activeFragment.isAdded()) {
                activeFragment.onHide();
                ft.hide(activeFragment);
            }

            // Cached screens are shown again instead of re-added, so their views and state
            // survive; new ones are added to fragment_container.
            if (toFragment.isAdded())
                ft.show(toFragment);
            else
                ft.add(R.id.fragment_container, toFragment);

            ft.commit();
            // Running pending transactions at once makes the switch finish before this method
            // returns, so callers can safely remove an old instance or change bar buttons right
            // after.
            fm.executePendingTransactions();

            activeFragment = toFragment;
            hideDone();
            hideEdit();
            // Posted so onShown runs after this call returns and the screen's views are in place;
            // the data argument may be null.
            TaskUtils.postOnMain(new Runnable() {
                @Override
                public void run() {
                    toFragment.onShown(data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts an empty screen in place so the active screen goes through its normal onHide path;
     * showFragment already catches its own exceptions.
     */
    private void hideActiveFragment() {
        try {
            if (emptyFragment == null) {
                emptyFragment = new EmptyFragment();
            }
            showFragment(emptyFragment, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the stored user through WApp before opening the login screen.
     */
    public void logOut() {
        WApp.inst.deleteUser();
        ActivityUtils.startActivity(this, LoginActivity.class);
    }

    // endregion

}
