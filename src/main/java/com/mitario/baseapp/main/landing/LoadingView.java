/*
 * Startup window shown while the app starts: it animates the logo, subscribes to push topics and
 * requests the game sets from the server. When that request reports back, updateCountries picks
 * the next page. If user games exist and were refreshed within 15 days, it goes straight home.
 * Otherwise it asks the server for the country and goes to home, game selection or help. Home is
 * reached after updating the first user game and starting a background update of all user games.
 * The dialog callbacks either close the activity or open the add-game page with empty settings.
 */
package com.mitario.baseapp.main.landing;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.AnimationUtil;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.UtilityFn;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class LoadingView extends CustomWindow implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity {
    private ImageView logo;
    private TextView progressBarTextView;
    private boolean isMainState;
    private static int MAX_SIZE_SETTINGS = 20;
    private Enum selectGamesList;
    private Enum addGameState;
    private int idDialogError = 435624;

    public LoadingView(MyFragment activityMainFragment, Enum selectGamesList, Enum addGameState) {
        super(activityMainFragment, R.layout.initial_activity, R.drawable.tiny_transparent_block);
        // True when the fragment is already in the select-games state passed in; currentPageGoBack
        // uses it to decide whether to move to that state.
        isMainState = selectGamesList == activityMainFragment.getCurrentState();
        this.selectGamesList = selectGamesList;
        this.addGameState = addGameState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public void configureForPageState(ViewGroup container, LayoutInflater inflater, Resources resources) {
        progressBarTextView = (TextView)container.findViewById(R.id.progress_bar_text);

        View videoContainer = container.findViewById(R.id.video_container);
        // TextUtils.isEmpty is true for null or "", so the video container is shown only when
        // isNetworkAvailable() returns null or an empty string.
        videoContainer.setVisibility(TextUtils.isEmpty(MainApplication.
                isNetworkAvailable())? View.VISIBLE : View.GONE);
        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeaturesUtil.startVideo(GetGamesResultsFromServers.getAppSettings(), fragment.getActivityOnScreen());
            }
        });

        //// Initialize Widgets
        logo = (ImageView) container.findViewById(R.id.logo);
        AnimationUtil.animate(logo, progressBarTextView, 0, getString(R.string.initializing), true);

        // Runs on every configure, not just on first launch.
        FirebaseMessaging.getInstance().subscribeToTopic("all_topic");

        // -1 is returned when no version was ever saved, which keeps a first run out of the topic
        // loop below.
        int appInitializedVer = PrefUtils.loadFromPrefsInt("APP_SETTING_VER", -1);
        UtilityFn.logE("Initialized_Ver:" + appInitializedVer);

        // Asynchronous; page selection waits for this callback, which runs updateCountries.
        GetGamesResultsFromServers.getGamesSetsDrive(fragment.getActivityOnScreen(), new Listeners.OnDataReceived() {

            @Override
            public void onInfoUpdated(ResponseOrError<?> responseOrError) {
                updateCountries();
            }
        });

        // Only saved versions 1 to 51 reconcile topics. Each game is unsubscribed from its
        // extraData topic when it is neither used by the user nor receiving updates, and
        // subscribed otherwise. Example: version 40, game unused but with updates on, is
        // subscribed.
        if (appInitializedVer <= 51 && appInitializedVer > 0
            && MainApplication.getAllGamesSets() != null && MainApplication.getAllGamesSets().size() > 0) {

            for (GameSettings gameSettings : MainApplication.getAllGamesSets()) {
                if (!gameSettings.isUseByUser() && !gameSettings.getReceiveUpdates()) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(gameSettings.getExtraData());
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic(gameSettings.getExtraData());
                }
            }
        }

        if (MainApplication.isDebug())
            FirebaseMessaging.getInstance().subscribeToTopic("all_debug");
    }

    private void updateCountries() {
        // Counter defaults to 0, so on a first run the age test below fails and the country
        // request branch is taken.
        long counter = PrefUtils.loadFromPrefsLong("Counter", 0);

        // the user's games are reused if they were refreshed within the last 15 days
        if (MainApplication.getUserGamesSets() != null && MainApplication.getUserGamesSets().size() >= 1
                && System.currentTimeMillis() - 1296000000L <= counter) {
            MainApplication.updateUserGamesSets();

            if (fragment != null && fragment.getActivityOnScreen() != null && DrawerFragmentActivity.isAppInForeground()) {
                DrawerFragmentActivity activity = (DrawerFragmentActivity) fragment.getActivityOnScreen();
                Logs.logMsg("33getCurrentMenuId: " + activity.getCurrentMenuId() + " " + activity.getString(activity.getCurrentMenuId())
                        + " loading:" + R.string.loading);

                // Moves home only if the loading page is still the current menu item, so a page
                // the user opened meanwhile is not replaced.
                if (activity.getCurrentMenuId() == R.string.loading) {
                    activity.moveAppToPage(R.string.home);
                }
            }

        } else {
            GetGamesResultsFromServers.getCountry(fragment.getLifecycleActivity(), new Listeners.OnDataReceived() {

                @Override
                public void onInfoUpdated(ResponseOrError<?> countryResponse) {
                    // The success branch needs a valid response whose payload, cast to String, is
                    // null or empty; anything else goes to the else branch below.
                    if (countryResponse != null && countryResponse.isValid()
                            && TextUtils.isEmpty((String) countryResponse.getResponse())) {
                        MainApplication.updateUserGamesSets();

                        if (MainApplication.getUserGamesSets() != null && MainApplication.getUserGamesSets().size() > 0) {
                            // Updates only the first user game. After its callback, the background
                            // update of all user games starts and the app moves home when the app
                            // is in the foreground and the fragment is a LandingFragment.
                            ResultsThreadUtil.updateGame(MainApplication.getUserGamesSets().get(0), true,
                                new Listeners.OnDataReceived() {

                                @Override
                                public void onInfoUpdated(ResponseOrError<?> resp) {
                                    if (fragment != null && fragment.getActivityOnScreen() != null && DrawerFragmentActivity.isAppInForeground()) {
                                        startUpdateThread(fragment.getActivityOnScreen());
                                        DrawerFragmentActivity activity = (DrawerFragmentActivity) fragment.getActivityOnScreen();
                                        if (fragment instanceof LandingFragment) {
                                            activity.moveAppToPage(R.string.home);
                                        }
                                    }
                                }
                            });
                        } else if (MainApplication.getAllGamesSets() != null && MainApplication.getAllGamesSets().size() > 0) {
                            Logs.logMsg("Game settings is loaded!1111111111111");
                            fragment.configurePage(selectGamesList, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
                        } else if (fragment != null && fragment.getActivityOnScreen() != null && DrawerFragmentActivity.isAppInForeground()) {
                            startUpdateThread(fragment.getActivityOnScreen());
                            DrawerFragmentActivity activity = (DrawerFragmentActivity) fragment.getActivityOnScreen();
                            Logs.logMsg("22getCurrentMenuId: " + activity.getCurrentMenuId() + " "
                                    + fragment.getString(activity.getCurrentMenuId()) + " loading:"
                                    + R.string.loading);

                            if (activity.getCurrentMenuId() == R.string.loading) {
                                activity.moveAppToPage(R.string.help_st);
                            }
                        }
                        // Saved after any of the three branches above, so the next start within 15
                        // days takes the shortcut if user games exist then.
                        PrefUtils.saveToPrefsLong("Counter", System.currentTimeMillis());
                    } else {
                        // Fills the full game list from preferences only when it is null or empty,
                        // so selection has data when the server answer is unusable.
                        if (MainApplication.getAllGamesSets() == null || MainApplication.getAllGamesSets().size() < 1)
                            MainApplication.setAllGamesSetsFromPrefs();
                        fragment.configurePage(selectGamesList, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
                    }
                }
            });
        }
    }

    /**
     * Runs updateLotteries for the user's games on a new single-thread executor, off the calling
     * thread; the FutureTask's result is not read here.
     */
    private static void startUpdateThread(final Context context) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        FutureTask<String> futureTask = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                try {
                    // The user game list is read when the task runs, not when it is scheduled.
                    ResultsThreadUtil.updateLotteries(context, MainApplication.getUserGamesSets(), "Loading");
                } catch (Exception e) {
                    // Any exception is printed and logged as an event, so a failed update does not
                    // reach the caller.
                    e.printStackTrace();
                    Logs.pushClickedEvents("Error", "Loading", "UpdateSelected", e.getMessage());
                }
                return "LOADING!";
            }
        });
        executor.execute(futureTask);
    }

    @Override
    public boolean currentPageGoBack() {
        // Returning true after switching to game selection tells the caller the back press was
        // handled; when already in that state, false is returned.
        if (!isMainState) {
            fragment.configurePage(selectGamesList, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
            return true;
        }

        return false;
    }

    @Override
    public void positiveActionDialogClick(int notificationId, String... args) {
        Logs.logMsg("positiveActionDialogClick");
        // Positive answer closes the hosting activity.
        fragment.getLifecycleActivity().finish();
    }

    @Override
    public void negativeActionDialogClick(int notificationId, String... args) {
        Logs.logMsg("negativeActionDialogClick");
        // The empty GameSettings is stored before the page switch so the add-game window finds it
        // under "GAME_SET_TO_EDIT" when configured.
        fragment.putState("GAME_SET_TO_EDIT", new GameSettings());
        fragment.configurePage(addGameState, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
    }
}
