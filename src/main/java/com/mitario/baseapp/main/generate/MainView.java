/*
 * Runs the home page of a number generator for ball-drawing games. Picking a game in the spinner
 * loads that game's settings and a drawing, either the last one from history or a newly generated
 * one, and then shows the drawing as balls. Below the balls, five statistics rows with seek bars
 * act as filters on the numbers. Toolbar icons mark the drawing as a favourite, record it as
 * played, compare it with past results, or open the manual picker and the list of drawings. The
 * magic wand menu item animates the filters and then generates a drawing; it is limited by
 * purchases, a free trial and a count of wands that rewarded ads can refill. configureForPageState
 * must run first, because it sets pageView and the containers. After it, selectedGameSettings and
 * lottoDrawingGlobal carry the current game and drawing between the listeners, the dialogs and the
 * delayed runnables.
 */
package com.mitario.baseapp.main.generate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.BallsLayout;
import com.mitario.baseapp.adapters.GameSpinnerListAdapter;
import com.mitario.baseapp.adapters.SeekBarHeaders;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.api.MinMaxAvg;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.DatePickerDialog;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.FileUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.Utilities;
import com.mitario.baseapp.util.UtilityFn;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;

/**
 * Implements DialogUtilActivity so that the buttons of dialogs opened with DialogUtil.showDialog
 * come back to positiveActionDialogClick and negativeActionDialogClick, where the dialog id
 * chooses the action.
 */
public class MainView extends CustomWindow implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity {

    /**
     * Tab codes bound to icons through setClickListener and handled in setSelectView. Each code
     * also appears in the click analytics label; for example, the statistics tab logs Main_tab_3.
     */
    private static final int GAME_FAV = 0;
    private static final int GAME_REFRESH = 1;
    private static final int GAME_EXCL_FAV = 2;
    private static final int GAME_STATS = 3;
    private static final int GAME_BUY = 4;
    private static final int GAME_LIST = 5;
    private static final int GAME_MANUAL = 6;

    private static final boolean ANIMATE = true;
    public static final boolean DONT_ANIMATE = false;
    /**
     * Dialog ids matched in the two dialog callbacks. DIALOG_COUNTER and DIALOG_STATS_BUY are also
     * turned into strings and used as preference keys: one for the count of multi-stats taps, one
     * for the switch that allows the buy alert.
     */
    public static final int DIALOG_COUNTER = 4565862;
    public static final int DIALOG_FAV_EXCL_REWARDS = 4123477;
    public static final int DIALOG_STATS_BUY = 42237575;
    public static final int DIALOG_MAGIC_WAND_BUY = 4284479;
    public static final int DIALOG_MAGIC_WAND_REWARDS = 4223478;



    private static int [] tabsIds = {R.id.imgGameStats, R.id.imgBuy, R.id.imgGameFavorite};
    /**
     * Ids of the five statistics seek bars, in the order sum, min, max, odd, even. createMagic
     * walks them by index and writes the headers in this same order. getIdFromColumn gives the
     * rows built in getStatsInView exactly these ids, so lookups by id find the bars.
     */
    private static int [] seekBarIds = {R.id.seek_bar_sum, R.id.seek_bar_min, R.id.seek_bar_max, R.id.seek_bar_odds, R.id.seek_bar_even};

    private ViewGroup pageView;
    private TextView textJackpot;

    private LinearLayout containerStats;
    private View blockAllTouches;

    private String favoriteNumbersSaved;
    private String excludedNumbersSaved;

    /**
     * Settings of the game chosen in the spinner. It is null until the first selection, and most
     * actions only call refreshCurrentState while it is null. It is read again from the database
     * at several points, because the seek bars write their ranges straight there.
     */
    private GameSettings selectedGameSettings;


    /**
     * Number of past drawings the statistics are based on. updateView caps it at the row count of
     * the game's stats table.
     */
    private int currentStatsSelected;
    private BallsLayout ballContainer;

    private Spinner mSpinner;

    /**
     * Row count of the selected game's stats table for its settings id. It is recounted on
     * selection, on refresh and when the statistics tab opens.
     */
    private int maxStatsVal;

    /**
     * Spinner index of the last handled selection. It starts as the index of the saved game id, so
     * the first onItemSelected can recognise the restored game and reuse that game's last drawing
     * instead of generating one.
     */
    private int spinnerPosition;

    private Enum playedGameState;
    private Enum editState;
    private Enum gameStatsState;
    private Enum premiumBuyState;

    /**
     * Rewarded ad ready to show, or null when none is held. onAdLoaded sets it. It is cleared when
     * the ad is dismissed, which lets loadRewardAd request a new one.
     */
    private RewardedAd rewardedAd;

    /**
     * Locale at construction time; it only tags the click analytics sent from setClickListener.
     */
    private Locale locale = MainApplication.getAppContext().getResources().getConfiguration().locale;

    /**
     * The page states passed in are targets for configurePage. editState opens from the add icon,
     * gameStatsState from a statistics row, and premiumBuyState from the buy dialogs. The layout
     * and icon ids go to CustomWindow.
     */
    public MainView(MyFragment fragment, Enum playedGameState, Enum editState, Enum gameStatsState, Enum premiumBuyState){
        super(fragment, R.layout.activity_main, R.drawable.ic_launcher);
        this.playedGameState = playedGameState;
        this.editState = editState;
        this.gameStatsState = gameStatsState;
        this.premiumBuyState = premiumBuyState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.home);
    }

    private int color1;
    private int color2;

    /**
     * Wires the page each time it is configured. It finds the containers, restores the saved game
     * into the spinner, reads the saved favourite and excluded numbers, and attaches all icon
     * listeners. The spinner then reports the selection to myOnItemSelectedListener, which loads
     * the settings and the drawing. Every method that reads pageView or containerStats depends on
     * this method having run first.
     */
    @Override
    public void configureForPageState(ViewGroup view, LayoutInflater inflater, Resources res) {
        this.pageView = view;

        color1 = fragment.getResources().getColor(R.color.greenDark);
        color2 = fragment.getResources().getColor(R.color.greenDark2);


        containerStats = (LinearLayout) view.findViewById(R.id.statistics_of_game_container);
        mSpinner = (Spinner) view.findViewById(R.id.spinner1);
        ballContainer = (BallsLayout) pageView.findViewById(R.id.ballsContainer);
        blockAllTouches = view.findViewById(R.id.block_all_touches_layout);

        fragment.logMsg("onConfigureForPageState");

        // The stored "Position" value is a game id, not a list index (the spinner's listener saves
        // getGameId()), so it is mapped back to an index in the user's game list here. The default
        // of 2 is used when nothing has been saved yet.
        int savedGameId = fragment.getActivityOnScreen().getSharedPreferences("SpinnerPrefs", Context.MODE_PRIVATE).getInt("Position", 2);
        spinnerPosition = UtilityFn.getIdFromList(MainApplication.getUserGamesSets(), savedGameId);

        SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
        excludedNumbersSaved = pref.getString("Excluse","");
        favoriteNumbersSaved = pref.getString("Numere", "");

        // The adapter has to be installed before setSelection below, or the restored index would
        // have no items to select.
        setSpinner(mSpinner, MainApplication.getUserGamesSets());
        textJackpot = (TextView) view.findViewById(R.id.jackpot);

        mSpinner.setSelection(spinnerPosition);

        // Opens the edit page for the game shown in the spinner. The game is handed over in
        // fragment state under GAME_SET_TO_EDIT.
        view.findViewById(R.id.imgVadd).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.getUserGamesSets().size() > 0) {
                    int position = mSpinner.getSelectedItemPosition();
                    // A position outside the list, such as -1 when the spinner has no selection,
                    // falls back to the last game. With three games, position -1 becomes index 2.
                    if (position >= MainApplication.getUserGamesSets().size() || position < 0) {
                        position = MainApplication.getUserGamesSets().size() - 1;
                    }
                    fragment.putState("GAME_SET_TO_EDIT", MainApplication.getUserGamesSets().get(position));
                    fragment.configurePage(editState, MyFragment.ShiftStyle.SHIFT_LEFT);
                } else {
                    Logs.logServer("gameSettings is empty");
                    fragment.configurePage(editState, MyFragment.ShiftStyle.SHIFT_LEFT);
                }
            }
        });
        // The page starts with the touch-blocking overlay hidden; displayBalls and createMagic
        // make it visible.
        if (blockAllTouches != null) {
            blockAllTouches.setVisibility(View.GONE);
        }

        //      DEBUG-ONLY LONG PRESS ACTIONS
        if (MainApplication.isDebug()) {
            // Debug builds only. A long press on the buy icon calls a method on a null string
            // before the try block, so a NullPointerException leaves the listener uncaught.
            view.findViewById(R.id.imgBuy).setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //test crash app
                    UtilityFn.logMsg("create crash.");
                    String crash = null;
                    crash.toCharArray();
                    try {
                        int x = 1 / 0;
                        Logs.logMsg("test crash" + x);
                        crash.toCharArray();
                    } catch (Exception e) {
                        Logs.logException(e);
                        e.printStackTrace();
                    }
                    return true;
                }
            });
            // In debug builds the saved favourite and excluded numbers are read a second time from
            // the same "Pref" file, with the same keys as above.
            SharedPreferences prefs = MainApplication.getAppContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
            favoriteNumbersSaved = prefs.getString("Numere", "");
            excludedNumbersSaved = prefs.getString("Excluse", "");

            // Debug builds only. A long press on the favourite icon exports the selected game's
            // stored results as a text file in the public Downloads directory.
            view.findViewById(R.id.imgFav).setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    UtilityFn.logMsg("long press on fav. create test notification.");

                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File folder = MainApplication.getAppContext().getFilesDir();
                    // Builds the file name from the game name. For example, "Daily - Pick 3/10"
                    // becomes "Daily_Pick 3/10" after the first replace, "Daily_Pick_3/10" after
                    // the second, and "Daily_Pick_3_10.txt" in the end.
                    String fileName = selectedGameSettings.getGameName().replace(" - ", "_").replace(" ", "_").replace("/", "_") + ".txt";

                    // Reads the game's results from the database with the arguments shown and
                    // joins them into one string with TextUtil.
                    String stringGames = TextUtil.getStringFromArray(DbOpenHelper.getGamesResultsFromDB(selectedGameSettings.getGameId(), null, false, 0));

                    // The file is first written to the app's private files directory; moveFile
                    // below then moves it from there into the public Downloads directory.
                    FileUtil.writeToFile(fileName, stringGames, MainApplication.getAppContext(), Context.MODE_PRIVATE);
                    UtilityFn.logMsg("wr to file data:" + fileName);

                    // Logs the name and size of each file in the private files directory whose
                    // name does not contain ".dex", before the move.
                    if (folder.exists()) {
                        UtilityFn.logMsg("folderName:" + folder);
                        for (File file : folder.listFiles()) {
                            if (!file.getName().contains(".dex")) {
                                UtilityFn.logMsg("fileName:" + file.getName() + " \tsize:" + file.length());
                            }
                        }
                    }
                    FileUtil.moveFile(folder.getPath() + "/", fileName, dir.getPath() + "/");


                    Toast.makeText(fragment.getActivityOnScreen(), "Data saved to file:" + fileName, Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }

        //      GAME MANUAL
        ImageView manualPickIcon = (ImageView) view.findViewById(R.id.imgGameManual);
        // Each of these icons gets a listener from setClickListener, which passes its tab code on
        // to setSelectView.
        manualPickIcon.setOnClickListener(setClickListener(GAME_MANUAL));

        //      GAME LIST
        ImageView gameListIcon = (ImageView) view.findViewById(R.id.imgGameList);
        gameListIcon.setOnClickListener(setClickListener(GAME_LIST));

        //      FAV
        ImageView favIcon = (ImageView) view.findViewById(R.id.imgFav);
        favIcon.setOnClickListener(setClickListener(GAME_FAV));

        //      GENERATE
        ImageView generateIcon = (ImageView) view.findViewById(R.id.imgRefresh);
        generateIcon.setOnClickListener(setClickListener(GAME_REFRESH));

        //      Add Number of times played
        ImageView playedIcon = (ImageView) view.findViewById(R.id.imgBuy);
        playedIcon.setOnClickListener(setClickListener(GAME_BUY));

        //      Compare with past results
        view.findViewById(R.id.imgGameCompare).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lottoDrawingGlobal != null && lottoDrawingGlobal.getBalls() != null) {
                    fragment.putState("GAME_SELECTEd", selectedGameSettings);
                    fragment.putState("GENERAT", new GamesResultsNY(lottoDrawingGlobal));
                    fragment.configurePage(HomeFragment.PageState.COMPARE_PAST, MyFragment.ShiftStyle.SHIFT_LEFT);
                }
            }
        });

        // Requests a rewarded ad when the page is configured. loadRewardAd returns early for wand
        // owners and when an ad is already held.
        loadRewardAd();

        View rewardsView = view.findViewById(R.id.video_container);
        // The video container is shown only when isNetworkAvailable returns an empty string. A tap
        // on it starts the video through FeaturesUtil with the app settings fetched from the
        // servers.
        rewardsView.setVisibility(!TextUtils.isEmpty(MainApplication.isNetworkAvailable()) ? View.GONE : View.VISIBLE);
        rewardsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FeaturesUtil.startVideo(GetGamesResultsFromServers.getAppSettings(), fragment.getActivityOnScreen());
            }
        });
    }


    /**
     * Loads one rewarded ad for earning magic wands, and only when the user can't use the wand
     * otherwise. Users with unlimited wands or a free trial, and users who still hold at least one
     * wand, get no ad. A second request is also skipped while an ad is held.
     */
    private void loadRewardAd() {

        if (BuyUtil.isMagicUnlimited() || BuyUtil.isMagicFreeTry()) {
            return;
        }

        // A user who still has at least one wand gets no ad until the count drops below 1 (see
        // the magic wand's click listener).
        if (BuyUtil.getMagicCurrentValue() >= 1) {
            return;
        }

        if (rewardedAd != null) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        // Full-screen callbacks attached to the ad once it loads. Only dismissal changes state.
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                Logs.logMsg("onAdShowedFullScreenContent. Send Analytics");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                Logs.logMsg("onAdDismissedFullScreenContent. Send Analytics");
                // Dropping the shown ad lets the next loadRewardAd call request a fresh one; the
                // AdsClick preference gets the dismissal time.
                rewardedAd = null;
                PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
            }

        };

        // The ad unit id comes from the ad_reward_magic string resource. The callback below runs
        // when loading ends, either with an ad or with an error.
        RewardedAd.load(fragment.getContext(), fragment.getString(R.string.ad_reward_magic), adRequest, new RewardedAdLoadCallback() {

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                // The wand banner is added before the ad is stored. Both steps run in this same
                // callback, so rewardedAd is set before any tap on the banner can reach
                // showRewardAds.
                setRewardsBannerMagic();
                MainView.this.rewardedAd = rewardedAd;
                MainView.this.rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // On failure the error code and message are only logged and sent to analytics.
                // rewardedAd stays null, so a later call to loadRewardAd tries again.
                Logs.logE("Error loading rewards STATS GRAPH." + loadAdError.getMessage());
                Logs.pushClickedEvents("REWARDS", "Error", "NOT_LOADED_MAG", "NOT_LOAD_E:" + loadAdError.getCode() + loadAdError.getMessage());
                super.onAdFailedToLoad(loadAdError);
            }
        });
    }

    /**
     * Despite its name, this sets nothing. It returns a listener that forwards the tab code to
     * setSelectView and then logs a click event tagged with the locale and the device id.
     */
    private OnClickListener setClickListener(final int selectedView){
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectView(selectedView);
                Logs.pushClickedEvents("MAIN_V", "Click", "Main_tab_" + selectedView, MainView.this.locale.toString() + "_" + MainApplication.getDeviceId_2());
            }
        };
    }

    /**
     * Carries out one tab action against the current game and drawing: statistics, favourite
     * toggle, played-game form, refresh, manual picker or list. It needs configureForPageState to
     * have set pageView. Without a selected game it only asks the fragment to refresh its state.
     */
    private void setSelectView(int selectedView) {
        Resources res = fragment.getActivityOnScreen().getResources();
        if (selectedGameSettings == null) {
            fragment.refreshCurrentState();
            return;
        } else {
            Drawable unFocus = res.getDrawable(R.color.edit_text_background);
            Drawable focus = res.getDrawable(R.color.background);
            View favoriteTab = pageView.findViewById(R.id.imgGameFavorite);
            pageView.findViewById(R.id.imgBuy);

            View imgStats = pageView.findViewById(R.id.imgGameStats);
                // Codes other than refresh and favourite clear the highlight on the favourite and
                // statistics tabs. The statistics branch below then highlights its own tab again.
                if (selectedView != GAME_REFRESH && selectedView != GAME_FAV) {
                    if (favoriteTab != null) {
                        favoriteTab.setBackground(unFocus);
                    }
                    if (imgStats != null) {
                        imgStats.setBackground(unFocus);
                    }
                }

//            GAME EDIT
            if (selectedView == GAME_MANUAL) {
                fragment.putState("GAME_SELECTEd", selectedGameSettings);
                fragment.putState("SAVE_GAME", true);
                fragment.configurePage(HomeFragment.PageState.BALL_PICKER, MyFragment.ShiftStyle.SHIFT_LEFT);
            }
//            GAME LIST
            if (selectedView == GAME_LIST) {
                fragment.putState("GAME_SELECTEd", selectedGameSettings);
                fragment.configurePage(HomeFragment.PageState.BALL_LIST, MyFragment.ShiftStyle.SHIFT_LEFT);
            }

            // If no drawing is held yet, the newest history entry for the game is loaded, using
            // the current time and a count of 1 as arguments. An empty history leaves the drawing
            // null.
            if (lottoDrawingGlobal == null && selectedGameSettings != null) {
                ArrayList<GamesResultsNY> gamesHistory = DbOpenHelper.getGamesHistoryFromDB(selectedGameSettings.getGameId(), System.currentTimeMillis(), 1, false);
                if (gamesHistory != null) {
                    if (gamesHistory.size() > 0) {
                        lottoDrawingGlobal = new LottoDrawing(gamesHistory.get(0));
                    }
                }
            }

            View optionView = pageView.findViewById(R.id.optionContainer);
            View statsView = pageView.findViewById(R.id.statistics_of_game_container);

//            STATISTICS
            if (selectedView == GAME_STATS) {
                View imgStats2 = pageView.findViewById(R.id.imgGameStats);
                if (imgStats2 != null) {
                    imgStats2.setBackground(focus);
                }
                maxStatsVal = DbOpenHelper.getCountRow(selectedGameSettings.getDbTableNameStats(), " WHERE (settings_id == " + selectedGameSettings.getGameId() + ")");
                if (statsView != null) {
                    statsView.setVisibility(View.VISIBLE);
                }
                if (optionView != null) {
                    optionView.setVisibility(View.GONE);
                }
                updateView(containerStats, lottoDrawingGlobal, currentStatsSelected);
            } else if (selectedView == GAME_FAV) {
                if (lottoDrawingGlobal != null) {
                    ImageView imgFav = (ImageView) pageView.findViewById(R.id.imgFav);
                    if (lottoDrawingGlobal.isFavorite()) {
                        saveToFav(lottoDrawingGlobal, false);
                        if (imgFav != null) {
                            imgFav.setImageResource(R.drawable.ic_fav_enabled);
                        }
                        lottoDrawingGlobal.setIsFavorite(false);
                    } else {
                        if (imgFav != null) {
                            imgFav.setImageResource(R.drawable.ic_favorite_selected);
                        }
                        saveToFav(lottoDrawingGlobal, true);
                        lottoDrawingGlobal.setIsFavorite(true);
                    }
                }
            } else if (selectedView == GAME_BUY) {
                if (statsView != null) {
                    statsView.setVisibility(View.VISIBLE);
                }
                if (optionView != null) {
                    optionView.setVisibility(View.GONE);
                }
                if (lottoDrawingGlobal == null) {
                    fragment.refreshCurrentState();
                    return;
                }
                showPlayedGameOptions(pageView, lottoDrawingGlobal);
            } else if (selectedView == GAME_REFRESH) {
                // Each refresh generates a drawing and stores it in history (see getNumbers)
                // before the balls are shown. The seek bars save their ranges straight to the
                // database, so the settings are read again first.
                selectedGameSettings = DbOpenHelper.getGameSettingsFromDB(selectedGameSettings.getGameId());
                lottoDrawingGlobal = getNumbers(selectedGameSettings);
                displayBalls(lottoDrawingGlobal, true);
                // displayBalls with its two-argument form has already posted the statistics tab 50
                // ms later, and that tab recounts the rows again when it runs.
                maxStatsVal = DbOpenHelper.getCountRow(selectedGameSettings.getDbTableNameStats(), " WHERE (settings_id == " + selectedGameSettings.getGameId() + ")");
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_main, menu);
    }

    /**
     * Handles the positive button of each dialog by id. The buy dialogs lead to the premium page
     * when any offer is available; otherwise they start the purchase directly. The wand reward
     * dialog shows the held ad, or starts loading one if none is ready.
     */
    @Override
    public void positiveActionDialogClick(int dialogId, String... args) {
        if (dialogId == DIALOG_MAGIC_WAND_BUY) {
            if (FeaturesUtil.isAnyOfferAvailable()) {
                fragment.configurePage(premiumBuyState, MyFragment.ShiftStyle.SHIFT_FROM_BOTTOM);
                Logs.pushClickedEvents("MAIN_V", "FEATURE", "Click_DLG_DIALOG", "POS_DLG_MAGIC_WAND_BUY");
            } else {
                BuyUtil.buyItem(fragment.getActivityOnScreen(), getString(R.string.sku_magic_unl));
                BuyUtil.createDeal("MAGIC_WAND");
            }
        }

        if (dialogId == DIALOG_MAGIC_WAND_REWARDS) {
            BuyUtil.createDeal("MAGIC_WAND");
            if (rewardedAd != null) {
                Logs.pushClickedEvents("REWARD_MGC", "FEATURE", "Click_DLG_DIALOG", "POS_DLG_MAGIC_WAND_REWARDS");
                showRewardAds();
            } else {
                Logs.pushClickedEvents("REWARD_MGC", "FEATURE", "NOT_LOADED_MGC", "MGC_NOT_LODD");
                loadRewardAd();
            }
        }

        if (dialogId == DIALOG_STATS_BUY) {
            if (FeaturesUtil.isAnyOfferAvailable()) {
                // The statistics SKU is put in fragment state under the key shown so that the
                // premium page receives it.
                fragment.putState("dkfj_sdfh_dfghsk", getString(R.string.sku_stats_unl));
                Logs.pushClickedEvents("MAIN_V", "FEATURE", "Click_DIALOG", "POS_DIALOG_STATS_BUY");
                fragment.configurePage(premiumBuyState, MyFragment.ShiftStyle.SHIFT_FROM_BOTTOM);
            }else {
                BuyUtil.buyItem(fragment.getActivityOnScreen(), getString(R.string.sku_stats_unl));
                BuyUtil.createDeal("MULTI_STATS");
            }
        }
    }

    /**
     * Handles the second button of each dialog. For the wand buy dialog it opens the rewards
     * dialog, but only when the network check returns an empty string, which is the same condition
     * under which that dialog was built with a free reward button. The other ids only record the
     * deal and log the cancel.
     */
    @Override
    public void negativeActionDialogClick(int dialogId, String... args) {
        if (dialogId == DIALOG_MAGIC_WAND_BUY) {
            if (TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
                loadRewardAd();
                DialogUtil.showDialog(fragment, DIALOG_MAGIC_WAND_REWARDS, getString(R.string.free_reward), getString(R.string.free_reward_msg_wand), R.string.reward_watch, R.string.cancel);
                Logs.pushClickedEvents("MAIN_V", "REWARDS", "MAGIC_WAND_DIALOG", "NG_DIALOG_MAGIC_WAND");
            }
        }
        if (dialogId == DIALOG_MAGIC_WAND_REWARDS) {
            BuyUtil.createDeal("MAGIC_WAND");
            Logs.pushClickedEvents("MAIN_V", "FEATURE", "Cancel_DIALOG", "NG_DIALOG_MAGIC_WAND_REWARDS");
        }
        if (dialogId == DIALOG_FAV_EXCL_REWARDS) {
            BuyUtil.createDeal("FAV_EXC");
            Logs.pushClickedEvents("MAIN_V", "FEATURE", "Cancel_DIALOG", "NG_DIALOG_FAV_EXCL_REWARDS");
        }
        if (dialogId == DIALOG_STATS_BUY) {
            BuyUtil.createDeal("MULTI_STATS");
            Logs.pushClickedEvents("MAIN_V", "FEATURE", "Cancel_DIALOG", "NG_DIALOG_STATS_BUY");
        }
    }

    /**
     * generate_id runs the magic wand under one of three rules: free trial, unlimited purchase, or
     * a counted supply of wands. share_id sends the current drawing as text. Any other item goes
     * to CustomWindow.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item != null && item.getItemId() == R.id.generate_id) {
            // During the free trial the wand runs without spending anything, and a toast shows how
            // much of the promotion is left.
            if (BuyUtil.isMagicFreeTry()) {
                createMagic();
                try {
                    // Analytics logging sits in a try block, so an exception while building the
                    // label is only printed.
                    Logs.pushClickedEvents("MAIN_V", "PROMO", "MAGIC_WAND", selectedGameSettings.getKeyEvent() + "_" + ((lottoDrawingGlobal == null) ? "null" : lottoDrawingGlobal.getBallsAll()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Remaining time is rounded down to whole minutes and shown in hours when it is
                // over 60. An end 150 minutes ahead shows "2" hours by integer division, 45 shows
                // "45" minutes and exactly 60 shows "60" minutes.
                Long promoEndTimeMiliSec = PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0L);
                Long timeLeftMin = (promoEndTimeMiliSec - System.currentTimeMillis()) / 60000;
                if (timeLeftMin > 0) {
                    String hourString = getString(R.string.hour);
                    String minuteString = getString(R.string.minute);
                    String value = timeLeftMin > 60 ? (timeLeftMin / 60) + " " + hourString : timeLeftMin + " " + minuteString;
                    Toast.makeText(MainApplication.getAppContext(), String.format(getString(R.string.promo_duration_msg), value, FeaturesUtil.getOfferName(fragment.getResources(), "MAGIC_WAND")), Toast.LENGTH_SHORT).show();
                } else {
                    Logs.logE("Magic wand promo expired");
                }
            } else {
                if (BuyUtil.isMagicUnlimited()) {
                    createMagic();
                    try {
                        Logs.pushClickedEvents("MAIN_V", "Click", "magic:unlimited", selectedGameSettings.getKeyEvent() + "_" + lottoDrawingGlobal.getBallsAll());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(MainApplication.getAppContext(), String.format(getString(R.string.magic_wand_toast_msg), getString(R.string.unlimited)), Toast.LENGTH_SHORT).show();
                } else {
                    // Counted wands. With none left, the code preloads an ad and offers either the
                    // free-features dialog or the buy dialog. With one or more, it spends one.
                    int currentVal = BuyUtil.getMagicCurrentValue();
                    if (currentVal < 1) {

                        loadRewardAd();

                        // showDialogGiveFeatures gets the feature key and 20. The buy dialog
                        // appears only when that call returns false.
                        if (fragment.showDialogGiveFeatures("MAGIC_WAND", 20)) {
                            Logs.logMsg("show dialog free feature");
                        } else {
                            // When the network check returns an empty string, the buy dialog gets
                            // a third button for a free reward; negativeActionDialogClick handles
                            // that button.
                            if (TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
                                Logs.pushClickedEvents("MAIN_V", "FEATURE", "Show_DIALOG", "magic:" + currentVal);
                                DialogUtil.showDialog(fragment, DIALOG_MAGIC_WAND_BUY, getString(R.string.premium_feature), getString(R.string.magic_wand_dialog_msg) + "\n" + getString(R.string.you_can_buy_later) , R.string.buy, R.string.free_reward, R.string.cancel);
                            } else {
                                DialogUtil.showDialog(fragment, DIALOG_MAGIC_WAND_BUY, getString(R.string.premium_feature), getString(R.string.magic_wand_dialog_msg) + "\n" + getString(R.string.you_can_buy_later) , R.string.buy, R.string.cancel);
                            }
                        }
                    } else {
                        // Spends one wand after starting the magic. For example, a count of 1
                        // becomes 0; since 0 is below 1, an ad is requested, 0 is saved, and the
                        // toast shows "0".
                        createMagic();
                        currentVal -= 1;
                        if (currentVal < 1) {
                            loadRewardAd();
                        }
                        BuyUtil.saveMagicUse(currentVal);
                        Toast.makeText(MainApplication.getAppContext(), String.format(getString(R.string.magic_wand_toast_msg), String.valueOf(currentVal)), Toast.LENGTH_SHORT).show();
                    }
                    try {
                        Logs.pushClickedEvents("MAIN_V",  "Click", "magic:" + currentVal, selectedGameSettings.getKeyEvent() + "_" + lottoDrawingGlobal.getBallsAll());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            return true;
        }

        // Only the share item gets past here; everything else is passed up to CustomWindow.
        if (item == null || item.getItemId() != R.id.share_id) {
            return super.onOptionsItemSelected(item);
        }

        // The share text has a greeting, the game name and balls when a drawing exists, and a line
        // that names the app.
        String msg = getString(R.string.salut) + "\n";
        msg += lottoDrawingGlobal == null ? "" : getString(R.string.gameis) + " " + lottoDrawingGlobal.getGameName() + "\n" + getString(R.string.nrloto1) + "\n" + lottoDrawingGlobal.allBallsAsString();
        msg += "\n";
        msg += getString(R.string.mesaj25) + String.format(getString(R.string.nrltmsj), getString(R.string.app_name))+ " \n";
        msg += "https://play.google.com/store/apps/developer?id=SampleDeveloper" + "\n\n";

        sendEmail(msg);

        try {
            Logs.pushClickedEvents("MAIN_V",  "Click", "Share", (selectedGameSettings == null ? "gameNULL" : selectedGameSettings.getKeyEvent()) + "_" + lottoDrawingGlobal.getBallsAll());
        } catch (Exception e) {
            Logs.logException(e);
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Runs the magic wand. It covers the page with an overlay, rebuilds the statistics rows with
     * every stored drawing, and then animates all five seek bars for about three seconds. At the
     * end it saves the ranges the bars settled on and generates a drawing that uses all five
     * filters. The results arrive through Handler callbacks on the thread that called this method.
     */
    private void createMagic() {
        if (blockAllTouches != null) {
            blockAllTouches.setVisibility(View.VISIBLE);
            blockAllTouches.bringToFront();
            UtilityFn.setText((TextView) blockAllTouches.findViewById(R.id.progress_bar_text), getString(R.string.calculating));
        }

        // Every stored drawing is used: currentStatsSelected takes maxStatsVal, and the rows are
        // rebuilt before the animation starts, so the bars it finds by id already exist.
        int maxStats = maxStatsVal;
        currentStatsSelected = maxStats;

        if (selectedGameSettings == null) {
            fragment.refreshCurrentState();
        } else {

            updateView(containerStats, lottoDrawingGlobal, maxStats);

            final Random rnd = new Random();
            final Handler handler = new Handler();

            final GameSettings selGameSet;
            Boolean statsPremiumEnabled = BuyUtil.hasStatsEnabled();
            // A separate copy of the settings is loaded from the database and all five filters are
            // switched on in it. The animation writes ranges into this copy, and it is saved only
            // at the final stage.
            selGameSet = DbOpenHelper.getGameSettingsFromDB(selectedGameSettings.getGameId());

            selGameSet.setUseSum(true);
            selGameSet.setUseMinBall(true);
            selGameSet.setUseMaxBall(true);
            selGameSet.setUseOdds(true);
            selGameSet.setUseEven(true);

//          UPDATE SEEKBARS
            UtilityFn.getStringAsInt(selGameSet.getBonusBallsToGet());
            // For each bar the code schedules one delayed highlight and twenty adjustment steps,
            // all on the same Handler.
            for (int k = 0; k < seekBarIds.length; k++) {

                final SeekBarHeaders seekBarHeaders = ((SeekBarHeaders) pageView.findViewById(seekBarIds[k]));
                final int finalK = k;
                final Runnable runnableSelect = new Runnable() {
                    @Override
                    public void run() {
                        seekBarHeaders.setIsSelected(true, false);
                    }
                };

                // Bar k is highlighted at (k+1)*100 ms, which puts the five bars at 100 to 500 ms.
                int pauseTime = 100;
                handler.postDelayed(runnableSelect, (k + 1) * pauseTime);

                // Step i of every bar runs at (i+1)*150 ms, from 150 to 3000 ms, so all bars move
                // together. Messages due at the same time run in posting order, so at 3000 ms bars
                // 0 to 3 take their last step before the final stage, which is the last step of
                // bar 4.
                for (int i = 0; i < 20; i++) {
                    final GameSettings finalSelGameSet = selGameSet;
                    final int finalI = i;

                    final Runnable r = new Runnable() {
                        @Override
                        public void run() {

//                          LAST Stage finished ------------------------------------------ LAST Stage finished
                            if (finalI + 1 == 20 && finalK + 1 == seekBarIds.length) {
                                DbOpenHelper.setValuesGameSettings(selGameSet, false);
                                lottoDrawingGlobal = getNumbers(selGameSet);

                                ArrayList<Integer> balls = UtilityFn.getAllItemsSplitted(lottoDrawingGlobal.getBalls());
                                // A bonus string with commas, such as "7, 12", becomes two trimmed
                                // numbers; a plain "7" becomes one.
                                Boolean hasBonus = lottoDrawingGlobal.getBonusBall() != null && lottoDrawingGlobal.getBonusBall().length() > 0;
                                ArrayList<Integer> bonusBalls = new ArrayList<>();
                                if (hasBonus) {
                                    if (lottoDrawingGlobal.getBonusBall().contains(",")) {
                                        ArrayList<String> bonusBallsCollection = UtilityFn.createArray(lottoDrawingGlobal.getBonusBall());
                                        for (String bonus: bonusBallsCollection) {
                                            bonusBalls.add(UtilityFn.getStringAsInt(bonus.trim()));
                                        }
                                    }else {
                                        bonusBalls.add(UtilityFn.getStringAsInt(lottoDrawingGlobal.getBonusBall()));
                                    }
                                }
                                // This stops if the page view is gone or the first bar is missing.
                                // Otherwise each of the five headers shows the drawing's value,
                                // followed in parentheses by the value computed with the bonus
                                // balls.
                                if (pageView == null || pageView.findViewById(seekBarIds[0]) == null) return;

                                ((SeekBarHeaders)pageView.findViewById(seekBarIds[0])).getExternalHeader().setText(getString(R.string.balls_avg) + ": " + UtilityFn.getAvgOfBallsStr(balls, null) + (hasBonus ? " (" + UtilityFn.getAvgOfBallsStr(balls, bonusBalls) + ")" : ""));
                                ((SeekBarHeaders)pageView.findViewById(seekBarIds[1])).getExternalHeader().setText(getString(R.string.min_ball) + ": " + UtilityFn.getMinBalls(balls) + (hasBonus ? " (" + UtilityFn.getMinBalls(balls, UtilityFn.getMinBalls(bonusBalls)) + ")" : ""));
                                ((SeekBarHeaders)pageView.findViewById(seekBarIds[2])).getExternalHeader().setText(getString(R.string.max_ball) + ": " + UtilityFn.getMaxBalls(balls) + (hasBonus ? " (" + UtilityFn.getMaxBalls(balls, UtilityFn.getMaxBalls(bonusBalls)) + ")" : ""));
                                ((SeekBarHeaders)pageView.findViewById(seekBarIds[3])).getExternalHeader().setText(getString(R.string.odd_balls) + ": " + UtilityFn.getOddBalls(balls) + (hasBonus ? " (" + UtilityFn.getOddBalls(balls, UtilityFn.getOddBalls(bonusBalls)) + ")" : ""));
                                ((SeekBarHeaders)pageView.findViewById(seekBarIds[4])).getExternalHeader().setText(getString(R.string.even_balls) + ": " + UtilityFn.getEvenBalls(balls) + (hasBonus ? " (" + UtilityFn.getEvenBalls(balls, UtilityFn.getEvenBalls(bonusBalls)) + ")" : ""));

                                // Passing false skips the delayed statistics tab, which would
                                // rebuild the rows and replace the headers written just above.
                                displayBalls(lottoDrawingGlobal, true, false);
                            } else {
                                try {
                                    SeekBarHeaders headers = (SeekBarHeaders) pageView.findViewById(seekBarIds[finalK]);
                                    if (headers != null) {
                                        // The early steps, for i up to 12, pass values from 80.00
                                        // to 99.98 (8000 + 0..1998, divided by 100). Later steps
                                        // narrow this to 89.00 to 94.98 (9200 - 300 + 0..598,
                                        // divided by 100).
                                        headers.adjustSeekBars(((finalI > 12) ? rnd.nextInt(599) - 300 + 9200 : rnd.nextInt(1999) + 8000) / 100f);
                                        if (finalI+2 == 20) {
                                            // On the second-to-last step, at 2850 ms, each bar
                                            // gets an offset between 94.00 and 95.98. The range it
                                            // returns is copied into the settings copy.
                                            float offset = (rnd.nextInt(199) - 100 + 9500) / 100f;
                                            MinMaxAvg minMaxAvg = ((SeekBarHeaders) pageView.findViewById(seekBarIds[finalK])).adjustSeekBars(offset);
                                            // finalSelGameSet refers to the same object as
                                            // selGameSet, so these ranges are the ones the final
                                            // stage saves.
                                            setSettingsDataFromSeekId(finalSelGameSet, seekBarIds[finalK], minMaxAvg);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    handler.postDelayed(r, (i + 1) * 150);
                }
            }

            if (statsPremiumEnabled) {
                DbOpenHelper.setValuesGameSettings(selectedGameSettings, true);
            }

            // The analytics label combines the game's extra data, the saved country without
            // spaces, the time since install formatted by TimeUtil, and the held drawing's balls.
            String country = PrefUtils.loadFromPrefs("COUNTRY_USER", "");
            long time = System.currentTimeMillis() - PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis());
            String keyExtra = TimeUtil.getTimeFromMilsec(time);
            Logs.pushClickedEvents("MAIN_V",  "MAGIC", (selectedGameSettings == null ? "gameNULL" : selectedGameSettings.getExtraData()) + country.replaceAll(" ", ""), keyExtra + lottoDrawingGlobal.getBallsAll());
        }
    }

    /**
     * Shares the text through a chooser for ACTION_SEND of plain text.
     * UtilityFn.startActivityForEmail gets mesaj10 as its message resource.
     */
    private void sendEmail(String body) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.play_game));
        i.putExtra(Intent.EXTRA_TEXT, body);
        UtilityFn.startActivityForEmail(fragment.getActivityOnScreen(), Intent.createChooser(i, getString(R.string.msgSendTxt)), R.string.mesaj10);
    }

    /**
     * Fills the spinner with the user's games through GameSpinnerListAdapter. It attaches the
     * listener that drives most of the page.
     */
    public void setSpinner(Spinner spinner, ArrayList<GameSettings> gameSettingsList) {

        ArrayAdapter<GameSettings> adapter = new GameSpinnerListAdapter(fragment.getActivityOnScreen(), gameSettingsList, true);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new myOnItemSelectedListener(fragment.getActivityOnScreen(), adapter));
    }

    /**
     * Reacts to each game selection, including the one set in configureForPageState. The context
     * and adapter are stored but not read in the shown code.
     */
    public class myOnItemSelectedListener implements OnItemSelectedListener {

        Activity mLocalContext;
        ArrayAdapter<GameSettings> mLocalAdapter;

        public myOnItemSelectedListener(Activity context, ArrayAdapter<GameSettings> adapter) {
            this.mLocalContext = context;
            this.mLocalAdapter = adapter;
        }

        /**
         * Loads the chosen game's settings, makes sure there are drawings for its statistics,
         * shows the jackpot, and picks a drawing. If the index matches spinnerPosition, the newest
         * history drawing is reused; otherwise a new one is generated. It then shows the balls,
         * rebuilds the statistics, saves the game id and may show an interstitial.
         */
        public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

            // The settings come from the database by the adapter item's game id, not from the
            // adapter item itself.
            selectedGameSettings = DbOpenHelper.getGameSettingsFromDB(((GameSettings) parent.getItemAtPosition(position)).getGameId());
            Logs.pushClickedEvents("MAIN_V", "Select", "GameChangeMain", selectedGameSettings.getKeyEvent());

            maxStatsVal = DbOpenHelper.getCountRow(selectedGameSettings.getDbTableNameStats(), " WHERE (settings_id== "+selectedGameSettings.getGameId()+")");
            // A stored stats size under 1 falls back to the full row count. For example, stored 0
            // with 1000 rows gives 1000, while stored 200 keeps 200.
            currentStatsSelected = selectedGameSettings.getStats_size();
            currentStatsSelected = currentStatsSelected<1 ? maxStatsVal : currentStatsSelected;

            // The game has no statistics rows yet. Official games that have a web address are
            // updated in the background; every other game gets 1000 generated drawings.
            if (currentStatsSelected < 1) {
                if (selectedGameSettings.isOfficialGame() && selectedGameSettings.hasWebAddress()) {
                    // The update reports back through the listener. The listener counts the
                    // officialResults rows for this game and rebuilds the statistics with that
                    // count, provided a game is still selected.
                    ResultsThreadUtil.updateGame(selectedGameSettings, false, new Listeners.OnDataReceived() {
                        @Override
                        public void onInfoUpdated(ResponseOrError<?> result) {
                            if (selectedGameSettings != null) {
                                currentStatsSelected = DbOpenHelper.getCountRow("officialResults", " WHERE (settings_id = " + selectedGameSettings.getGameId() + ")");
                                updateView(containerStats, lottoDrawingGlobal, currentStatsSelected);
                            } else {
                                Logs.logE("selectedGameSettings is null");
                            }
                        }
                    });
                    //                  GENERATE GAMES FOR STATISTICS
                } else {
                    // Generates 1000 drawings for statistics, then counts the appDrawings rows for
                    // this game. If no drawing is held, a new one is also generated here.
                    LotoUtil.generateGamesForStats(selectedGameSettings, 1000);
                    maxStatsVal = DbOpenHelper.getCountRow("appDrawings", " WHERE (settings_id = " + selectedGameSettings.getGameId() + ")");
                    currentStatsSelected = maxStatsVal;
                    if (lottoDrawingGlobal == null) {
                        lottoDrawingGlobal = getNumbers(selectedGameSettings);
                    }
                }
            }

            // The jackpot line is shown only for official games that have a jackpot. Both branches
            // log the seconds between now and the jackpot date; a missing date counts as 0 in the
            // else branch.
            if (selectedGameSettings.isOfficialGame() && selectedGameSettings.hasJackpot()) {
                textJackpot.setVisibility(View.VISIBLE);
                String jackpotDetails = String.format(textJackpot.getResources().getString(R.string.jackpot_is), selectedGameSettings.getJackPot());
                textJackpot.setText(jackpotDetails);
                Logs.logMsg("jackpot time left in sec:" + (System.currentTimeMillis() - selectedGameSettings.getJackPotDateLong()) / 1000);
            } else {
                textJackpot.setVisibility(View.GONE);
                long passed = selectedGameSettings.getJackPotDateLong() != null ? selectedGameSettings.getJackPotDateLong():0L;
                Logs.logMsg("jackpot time passed with sec:" + (System.currentTimeMillis() - passed) / 1000);
            }

            // A second check on non-official games. If the stats table still has no rows for this
            // game, 1000 more drawings are generated and recounted.
            if (!selectedGameSettings.isOfficialGame() && maxStatsVal < 1) {
                LotoUtil.generateGamesForStats(selectedGameSettings, 1000);
                maxStatsVal = DbOpenHelper.getCountRow(selectedGameSettings.getDbTableNameStats(), " WHERE (settings_id== " + selectedGameSettings.getGameId() + ")");
                currentStatsSelected = maxStatsVal;
            }

//      AND DISPLAY THE BALLS
            if (spinnerPosition == position) {
                ArrayList<GamesResultsNY> gamesHistory = DbOpenHelper.getGamesHistoryFromDB(selectedGameSettings.getGameId(), System.currentTimeMillis(), 1, false);
                if (gamesHistory != null && gamesHistory.size() > 0) {
                    lottoDrawingGlobal = new LottoDrawing(gamesHistory.get(0));
                    if (lottoDrawingGlobal.isFavorite()) {
                        ((ImageView) pageView.findViewById(R.id.imgFav)).setImageResource(R.drawable.ic_favorite_selected);
                    } else {
                        ((ImageView) pageView.findViewById(R.id.imgFav)).setImageResource(R.drawable.ic_fav_enabled);
                    }
                    displayBalls(lottoDrawingGlobal, false);
                } else { // no saved drawing for this game: generate a new one
                    lottoDrawingGlobal = getNumbers(selectedGameSettings);
                    displayBalls(lottoDrawingGlobal, true);
                }
            } else {
                lottoDrawingGlobal = getNumbers(selectedGameSettings);
                displayBalls(lottoDrawingGlobal, true);
            }

            // The index is recorded only after the comparison above, so that the next selection
            // compares against this one.
            spinnerPosition = position;
            updateView(containerStats, lottoDrawingGlobal, currentStatsSelected);

            SharedPreferences pref = UtilityFn.getFilePreferences("SpinnerPrefs");
            SharedPreferences.Editor prefEditor = pref.edit();
            // The game id is stored, not the position, so the selection survives games being added
            // or reordered; configureForPageState maps it back.
            prefEditor.putInt("Position", selectedGameSettings.getGameId());
            prefEditor.apply();

            // AdsUtil gets the chance to show an interstitial tagged "Main" on every selection.
            AdsUtil.showInterstitial(fragment.getActivityOnScreen(), "Main");

        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }


    /**
     * Rebuilds the statistics container: a header with a clickable count of drawings, then one row
     * per statistic for the given drawing. maxStats is the requested count of drawings. Tapping
     * the count calls this method again with the new value.
     */
    private void updateView(LinearLayout container, LottoDrawing currentdrawing, final Integer maxStats) {
        UtilityFn.logMsg("view updated");
        container.removeAllViews();
        LayoutInflater inflater = fragment.getActivityOnScreen().getLayoutInflater();
        // Inflating with attachToRoot true returns the container itself, so the lookups below
        // search the container, which now holds only the header.
        View headerView = inflater.inflate(R.layout.select_stats, container, true);
        headerView.findViewById(R.id.use_container).setVisibility(View.GONE);
        final TextView textTestSum = (TextView)headerView.findViewById(R.id.based_on_test);

        // The header is already in the container when this null check returns.
        if (selectedGameSettings == null) {
            fragment.refreshCurrentState();
            return;
        }
        Integer maxStatsFromDB = DbOpenHelper.getCountRow(selectedGameSettings.getDbTableNameStats(), " WHERE (settings_id = " + selectedGameSettings.getGameId() + ")");
        Logs.logMsg("currentVal:"+maxStats +" maxVal:"+maxStatsFromDB);
        // The requested count is used only if it is present and no larger than the stored rows.
        // For example, 1500 requested with 1000 rows gives 1000, 200 requested gives 200, and null
        // gives 1000.
        final Integer finalMaxStats = (maxStats != null && maxStats <= maxStatsFromDB) ? maxStats : maxStatsFromDB;
        // A new count chosen from the span is saved as the game's stats size and rebuilds this
        // view with it.
        Utilities.handleSpanClickable(textTestSum, finalMaxStats, maxStatsFromDB, new BallsDrawUtil.EditDraw() {
            @Override
            public void updateDraw(int balls, String name) {
                MainView.this.currentStatsSelected = balls;
                selectedGameSettings.setStats_size(currentStatsSelected);

                DbOpenHelper.setValuesGameSettings(selectedGameSettings, false);
                updateView(container, currentdrawing, currentStatsSelected);
            }
        });

        // Without a drawing only the header is shown.
        if (currentdrawing == null) return;

        String bBonus = "";
        String finalBalls;
        Boolean hasBonus;
        // A drawing has bonus balls when its bonus string is non-null and not empty. Each row then
        // adds the bonus-inclusive value in parentheses.
        hasBonus = !(currentdrawing == null || currentdrawing.getBonusBall() == null || currentdrawing.getBonusBall().length()<=0);

        finalBalls = currentdrawing.getBalls();
        bBonus = currentdrawing.getBonusBall();
        ArrayList<Integer> bonus = UtilityFn.getAllItemsSplitted(bBonus);
        ArrayList<Integer> all = UtilityFn.getAllItemsSplitted(finalBalls);

        // With premium statistics, a game that has no filter switched on gets all five switched on
        // and saved.
        if (!selectedGameSettings.isAnyUseSelected()) {
            if (BuyUtil.hasStatsEnabled()) {
                selectedGameSettings.setUseSum(true);
                selectedGameSettings.setUseMinBall(true);
                selectedGameSettings.setUseMaxBall(true);
                selectedGameSettings.setUseOdds(true);
                selectedGameSettings.setUseEven(true);
                DbOpenHelper.setValuesGameSettings(selectedGameSettings, true);
            }
        }

        // Reloaded so that the rows below read the settings as stored, including any filters just
        // saved.
        selectedGameSettings = DbOpenHelper.getGameSettingsFromDB(this.selectedGameSettings.getGameId());

        Resources r = container.getResources();
        // Each row is bound to a stats column name. getStatsInView uses that name for the database
        // query, the seek bar id and the use flag.
        container.addView(getStatsInView (container, r.getString(R.string.balls_avg) + ": " + UtilityFn.getAvgOfBallsStr(all, null) + (hasBonus ?  " (" + UtilityFn.getAvgOfBallsStr(all, bonus) + ")":""), finalMaxStats, "sum_of_balls"));
        container.addView(getStatsInView (container, r.getString(R.string.min_ball) + ": " + UtilityFn.getMinBalls(all) + (hasBonus ?  " (" + UtilityFn.getMinBalls(all, UtilityFn.getMinBalls(bonus)) + ")":""), finalMaxStats, "min_ball"));
        container.addView(getStatsInView (container, r.getString(R.string.max_ball) + ": " + UtilityFn.getMaxBalls(all) + (hasBonus ?  " (" + UtilityFn.getMaxBalls(all, UtilityFn.getMaxBalls(bonus)) + ")":""), finalMaxStats, "max_ball"));
        container.addView(getStatsInView (container, r.getString(R.string.odd_balls) + ": " + UtilityFn.getOddBalls(all) + (hasBonus ?  " (" + UtilityFn.getOddBalls(all, UtilityFn.getOddBalls(bonus)) + ")":""), finalMaxStats, "odd_balls_count"));
        container.addView(getStatsInView (container, r.getString(R.string.even_balls) + ": " + UtilityFn.getEvenBalls(all) + (hasBonus ?  " (" + UtilityFn.getEvenBalls(all, UtilityFn.getEvenBalls(bonus)) + ")":""), finalMaxStats, "even_balls_count"));
    }

    /**
     * Builds one statistics row: a header text, a seek bar filled with the column's values from
     * the last currentVal drawings, and a button that opens that column's detail page.
     */
    private View getStatsInView(LinearLayout container, String statsTxt, final Integer currentVal, final String columnName) {
        LayoutInflater inflaterBalls = fragment.getActivityOnScreen().getLayoutInflater();
        View statsRow = inflaterBalls.inflate(R.layout.game_detail_stats_item, container, false);
        // The detail page reads the column, the game id and the drawing limit from fragment state
        // under these keys.
        statsRow.findViewById(R.id.getStats).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.putState("COLUMN_NAME_KEY", columnName);
                fragment.putState("TABLE_NAME_KEY", true);
                fragment.putState("GAME_ID_KEY", selectedGameSettings.getGameId());
                fragment.putState("GAME_LIMIT_KEY", currentVal);

                fragment.configurePage(gameStatsState, MyFragment.ShiftStyle.SHIFT_LEFT);
            }
        });
        TextView header = (TextView) statsRow.findViewById(R.id.header);
        header.setText(statsTxt);
        ArrayList<GameStatsItem> statsAllDB = DbOpenHelper.getGamesStatsColumnValues(columnName, selectedGameSettings.getDbTableNameStats(), selectedGameSettings.getGameId(), currentVal);

        final SeekBarHeaders seekBar = ((SeekBarHeaders) statsRow.findViewById(R.id.seek_bar_w_header_container));
        seekBar.setSelectableItem(true);
        seekBar.setIsSelected(true);
        seekBar.setSeekBar(statsAllDB, selectedGameSettings, columnName, true);
        // The bar takes the id that matches its column, so createMagic and
        // setSelectedToDbFromColumn can find it through seekBarIds and the R.id values.
        seekBar.setId(getIdFromColumn(columnName));
        seekBar.setExternalHeader(header);

        // After 30 ms the stored use flag is applied to the bar, and only then is the change
        // listener attached. Applying the stored state therefore can't reach
        // setSelectedToDbFromColumn through this listener.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If no filter is set in the database, every bar keeps the selected state set
                // when it was built.
                if (DbOpenHelper.hasGamesSettingsAnyUseSet(selectedGameSettings.getGameId())) {
                    seekBar.setIsSelected(getSelectedInDbFromColumn(columnName));
                }
                seekBar.setOnSelectedChangeListener(new SeekBarHeaders.OnSelectedChangeListener() {
                    @Override
                    public void onSelectedChangeListener(boolean isSelected) {
                        setSelectedToDbFromColumn(columnName, isSelected);
                    }
                });
            }
        }, 30);

        return statsRow;
    }

    /**
     * Saves a change to which statistics filters are switched on. Users with premium statistics or
     * a free trial toggle each filter on its own. Other users can have at most the tapped filter
     * on, and are sometimes offered the purchase. Both paths end by saving the settings.
     */
    private void setSelectedToDbFromColumn(String column, boolean isSelected) {
        // The seek bars save their ranges straight to the database; they are read again so the
        // save at the end keeps them.
        selectedGameSettings = DbOpenHelper.getGameSettingsFromDB(selectedGameSettings.getGameId());
        // Premium state is read once for this tap.
        Boolean statsPremiumEnabled = BuyUtil.hasStatsEnabled();
        UtilityFn.logMsg("statsPremiumEnabled:"+statsPremiumEnabled);
        if (!statsPremiumEnabled && !BuyUtil.hasStatsTryFree()) {
            // Unless the free-features dialog appears, the selection becomes exclusive. Each bar
            // is on only if it is the tapped column and the tap switched it on; for example,
            // turning on min_ball turns off sum, max, odd and even. The second argument is true
            // for the tapped bar and for bars whose filter was off.
            if (!fragment.showDialogGiveFeatures("MULTI_STATS", 24)) {
                ((SeekBarHeaders)pageView.findViewById(R.id.seek_bar_sum)).setIsSelected(isSelected && column.equals("sum_of_balls"), (!selectedGameSettings.useSum() || column.equals("sum_of_balls")));
                selectedGameSettings.setUseSum(isSelected && column.equals("sum_of_balls"));

                ((SeekBarHeaders)pageView.findViewById(R.id.seek_bar_min)).setIsSelected(isSelected && column.equals("min_ball"),(!selectedGameSettings.useMinBall() || column.equals("min_ball")));
                selectedGameSettings.setUseMinBall(isSelected && column.equals("min_ball"));

                ((SeekBarHeaders)pageView.findViewById(R.id.seek_bar_max)).setIsSelected(isSelected && column.equals("max_ball"), (!selectedGameSettings.useMaxBall() || column.equals("max_ball")));
                selectedGameSettings.setUseMaxBall(isSelected && column.equals("max_ball"));

                ((SeekBarHeaders)pageView.findViewById(R.id.seek_bar_odds)).setIsSelected(isSelected && column.equals("odd_balls_count"),(!selectedGameSettings.useOdds() || column.equals("odd_balls_count")));
                selectedGameSettings.setUseOdds(isSelected && column.equals("odd_balls_count"));

                ((SeekBarHeaders)pageView.findViewById(R.id.seek_bar_even)).setIsSelected(isSelected && column.equals("even_balls_count"),(!selectedGameSettings.useEven() || column.equals("even_balls_count")));
                selectedGameSettings.setUseEven(isSelected && column.equals("even_balls_count"));

                // The tap counter goes up and is saved on every tap. The buy alert appears when
                // the stored switch, which is true by default, is set and the count gives
                // remainder 1 modulo 5, that is on the 1st, 6th, 11th tap and so on.
                Boolean disableSelectedAlert = PrefUtils.loadFromPrefsBoolean(String.valueOf(DIALOG_STATS_BUY), true);
                Integer clickCounter = PrefUtils.loadFromPrefsInt(String.valueOf(DIALOG_COUNTER), 0);
                clickCounter += 1;
                PrefUtils.saveToPrefsInt(String.valueOf(DIALOG_COUNTER), clickCounter);
                Logs.pushClickedEvents("MAIN_V",  "Select", "StatsMain:" + column + ":set" + isSelected, clickCounter + "_" + selectedGameSettings.getKeyEvent());
                if (disableSelectedAlert && clickCounter % 5 == 1) {
                    Logs.pushClickedEvents("MAIN_V", "FEATURE", "Show_DIALOG", "Sel_multi:"+column + clickCounter);
                    DialogUtil.showDialog(fragment, DIALOG_STATS_BUY, getString(R.string.premium_feature), getString(R.string.stats_dialog_msg) + "\n" + getString(R.string.you_can_buy_later) , R.string.buy, R.string.cancel, true);
                }
            }

        } else {
            // Only the tapped column's flag changes; an unknown column changes none.
            switch (column) {
                case "min_ball":
                    selectedGameSettings.setUseMinBall(isSelected);
                    break;
                case "max_ball":
                    selectedGameSettings.setUseMaxBall(isSelected);
                    break;
                case "odd_balls_count":
                    selectedGameSettings.setUseOdds(isSelected);
                    break;
                case "even_balls_count":
                    selectedGameSettings.setUseEven(isSelected);
                    break;
                case "sum_of_balls":
                    selectedGameSettings.setUseSum(isSelected);
                    break;
            }
            // During a free trial each tap is logged, and a toast shows the remaining time,
            // rounded the same way as for the wand.
            if (BuyUtil.hasStatsTryFree()) {
                Logs.pushClickedEvents("MAIN_V", "PROMO", "MULTI_STATS", column);
                Long promoEndTimeMiliSec = PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0L);
                Long timeLeftMin = (promoEndTimeMiliSec - System.currentTimeMillis()) / 60000;
                if (timeLeftMin > 0) {
                    String hourString = getString(R.string.hour);
                    String minuteString = getString(R.string.minute);
                    String value = timeLeftMin > 60 ? (timeLeftMin) / 60 + " " + hourString : timeLeftMin + " " + minuteString;
                    Toast.makeText(MainApplication.getAppContext(), String.format(getString(R.string.promo_duration_msg), value, FeaturesUtil.getOfferName(fragment.getResources(), "MULTI_STATS")), Toast.LENGTH_SHORT).show();
                } else {
                    Logs.logE("Multi Stats free try expired");
                }
            }

        }
        // Saved with the true flag in both branches, even when the free-features dialog left every
        // flag as it was.
        DbOpenHelper.setValuesGameSettings(selectedGameSettings, true);
    }

    /**
     * Reads the current settings' use flag for a column. An unknown column gives false.
     */
    private Boolean getSelectedInDbFromColumn(String column) {
        switch (column) {
            case "min_ball":
                return selectedGameSettings.useMinBall();
            case "max_ball":
                return selectedGameSettings.useMaxBall();
            case "odd_balls_count":
                return selectedGameSettings.useOdds();
            case "even_balls_count":
                return selectedGameSettings.useEven();
            case "sum_of_balls":
                return selectedGameSettings.useSum();
        }
        return false;
    }


    /**
     * Maps a column name to its seek bar id. Unknown names get the sum bar.
     */
    private int getIdFromColumn(String column) {
        switch (column) {
            case "min_ball":
                return R.id.seek_bar_min;
            case "max_ball":
                return R.id.seek_bar_max;
            case "odd_balls_count":
                return R.id.seek_bar_odds;
            case "even_balls_count":
                return R.id.seek_bar_even;
            case "sum_of_balls":
            default:
                return R.id.seek_bar_sum;
        }
    }

    /**
     * Copies a seek bar's final range into the settings and returns the bar's column name. Unknown
     * ids give "sum_of_balls" and copy nothing. A null range or null settings copies nothing
     * either.
     */
    private static String setSettingsDataFromSeekId(GameSettings selGameSet, int seekBarId, MinMaxAvg minMaxAvg) {
        String column;
        switch (seekBarId) {
            case R.id.seek_bar_sum:
                column = "sum_of_balls";
                if (minMaxAvg != null && selGameSet != null) {
                    selGameSet.setMinAvg(String.valueOf(minMaxAvg.getMin()));
                    selGameSet.setMaxAvg(String.valueOf(minMaxAvg.getMax()));
                }
                break;
            // The min-ball bar stores only its upper bound, as the minimum ball value; the
            // max-ball bar stores only its lower bound, as the maximum ball value.
            case R.id.seek_bar_min:
                column = "min_ball";
                if (minMaxAvg != null && selGameSet != null) {
                    selGameSet.setMinBallVal(String.valueOf(minMaxAvg.getMax()));
                }
                break;
            case R.id.seek_bar_max:
                column = "max_ball";
                if (minMaxAvg != null && selGameSet != null) {
                    selGameSet.setMaxBallVal(String.valueOf(minMaxAvg.getMin()));
                }
                break;
            case R.id.seek_bar_odds:
                column = "odd_balls_count";
                if (minMaxAvg != null && selGameSet != null) {
                    selGameSet.setOddsNumbersMin(String.valueOf(minMaxAvg.getMin()));
                    selGameSet.setOddsNumbers(String.valueOf(minMaxAvg.getMax()));
                }
                break;
            case R.id.seek_bar_even:
                column = "even_balls_count";
                if (minMaxAvg != null && selGameSet != null) {
                    selGameSet.setEvenNumbersMin(String.valueOf(minMaxAvg.getMin()));
                    selGameSet.setEvenNumbers(String.valueOf(minMaxAvg.getMax()));
                }
                break;
            default:
                column = "sum_of_balls";
        }
        return column;
    }


    /**
     * Replaces the statistics container with a form for recording the drawing as played: how many
     * games and from which date. Save and cancel both go back to the statistics tab.
     */
    private void showPlayedGameOptions(ViewGroup pageView, LottoDrawing drawing) {

        LinearLayout statsContainer = (LinearLayout) pageView.findViewById(R.id.statistics_of_game_container);
        statsContainer.removeAllViews();

        LayoutInflater layoutInflater = fragment.getActivityOnScreen().getLayoutInflater();
        GamesPlayed gamesPlayed = null;
        // Inflated without a parent; it is added to the cleared container at the end.
        View playedGame = layoutInflater.inflate(R.layout.played_date_times, null);

        final EditText timesPlayedEditText = (EditText) playedGame.findViewById(R.id.number_of_games);

        final GregorianCalendar calendarStart = new GregorianCalendar();

        // A drawing that is already linked to a played record fills the form from it. If that
        // record can't be loaded, the method returns and leaves the container empty.
        if (drawing != null && drawing.getPlayedId() != null && drawing.getPlayedId() > 0) {
            gamesPlayed = DbOpenHelper.getPlayedGame(drawing.getPlayedId());
            if (gamesPlayed == null) return;
            calendarStart.setTimeInMillis(gamesPlayed.getStart_date());
        }

        // A new record defaults to 1 game and today's date.
        int gamesPlayedNo = gamesPlayed!= null ? gamesPlayed.getNumber_of_games_played():1;
        timesPlayedEditText.setText(String.valueOf(gamesPlayedNo));

        final TextView dateTextView = (TextView) playedGame.findViewById(R.id.date_selector);

        dateTextView.setText(TimeUtil.getDateAsString(calendarStart.getTimeInMillis()));

        // The date picker writes into the same calendar that save reads, so the last picked date
        // is the one stored.
        DatePickerDialog.SetDateTimeInterface setTimeInterface = new DatePickerDialog.SetDateTimeInterface() {
            @Override
            public void dateTimeSet(GregorianCalendar date, int id) {
                calendarStart.setTimeInMillis(date.getTimeInMillis());
                dateTextView.setText(TimeUtil.getDateAsString(date.getTimeInMillis()));
            }
        };
        dateTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.showDialog(fragment.getActivityOnScreen(), 0, calendarStart, setTimeInterface);
            }
        });

        Button cancel = (Button) playedGame.findViewById(R.id.button_cancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              setSelectView(GAME_STATS);
            }
        });

        Button save = (Button) playedGame.findViewById(R.id.button_save);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveGameWithPlayOptions(calendarStart, timesPlayedEditText);
                setSelectView(GAME_STATS);
            }
        });

        statsContainer.addView(playedGame);
    }

    /**
     * Saves a played record for the held drawing and links the two. A drawing that already has a
     * played id passes that id to addPlayedGameToDB along with the form values.
     */
    private void saveGameWithPlayOptions(GregorianCalendar calendarStart, EditText timesPlayedEditText) {
        GamesPlayed gamePlayed = new GamesPlayed();
        gamePlayed.setStart_date(calendarStart.getTimeInMillis());

        if (lottoDrawingGlobal.getPlayedId() != null && lottoDrawingGlobal.getPlayedId() > 0) {
            gamePlayed.setPlayed_id(lottoDrawingGlobal.getPlayedId());
        }
        String timesPlayedString = timesPlayedEditText.getText().toString().trim();
        // The count is the trimmed field text converted by UtilityFn.getStringAsInt.
        gamePlayed.setNumber_of_games_played(UtilityFn.getStringAsInt(timesPlayedString));
        Logs.pushClickedEvents("MAIN_V", "PLAYED", selectedGameSettings.getKeyEvent(), lottoDrawingGlobal.getBallsAll() + "-d:" + calendarStart.getTimeInMillis() + "-t:" + timesPlayedString);
        // The id returned from the insert is written to the drawing's row in the database and to
        // the held object.
        Integer playId = DbOpenHelper.addPlayedGameToDB(gamePlayed);

        DbOpenHelper.updateGamePlayed(lottoDrawingGlobal.getDrawId(), playId);
        lottoDrawingGlobal.setPlayedId(playId);
    }


    /**
     * The usual form, which also schedules the statistics tab after drawing.
     */
    private void displayBalls(LottoDrawing resultsReceived, boolean focusOnGenerate) {
        displayBalls(resultsReceived, focusOnGenerate, true);
    }

    /**
     * Draws the balls of a drawing into ballContainer behind the touch-blocking overlay. Each ball
     * can be edited through getEditBallInterface. When showStats is true, the statistics tab
     * follows 50 ms later.
     */
    private void displayBalls(LottoDrawing resultsReceived, boolean focusOnGenerate, boolean showStats) {

        // A drawing without balls leaves the view as it is.
        if (resultsReceived == null || resultsReceived.getBalls() == null || resultsReceived.getBalls().length() < 1) return;

        if (blockAllTouches != null) {
            blockAllTouches.setVisibility(View.VISIBLE);
            blockAllTouches.bringToFront();
            UtilityFn.setText((TextView) blockAllTouches.findViewById(R.id.progress_bar_text), getString(R.string.generating));
        }

        ballContainer.setVisibility(View.VISIBLE);
        ballContainer.removeAllViews();

        UtilityFn.logMsg("balls str:" + resultsReceived.getBalls() + (resultsReceived.getBonusBall()!= null ? " + " + resultsReceived.getBonusBall():""));

        // The drawing is tagged with the selected game's id before it is drawn or edited.
        resultsReceived.setSettingsId(selectedGameSettings.getGameId());

        if (blockAllTouches != null) {
            blockAllTouches.setVisibility(View.VISIBLE);
            blockAllTouches.bringToFront();
        }

        ballContainer.ballsList(fragment.getActivityOnScreen(), resultsReceived, true, focusOnGenerate, getEditBallInterface(resultsReceived));

        if (showStats) {
            // Opening the statistics tab rebuilds the rows for the drawing now held.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSelectView(GAME_STATS);
                }
            }, 50);
        }
    }

    /**
     * Applies the edit of a single ball to the drawing, redraws it and stores it through
     * DbOpenHelper.addGameToHistory. Indexes count the main balls first and the bonus balls after
     * them.
     */
    private BallsDrawUtil.EditDraw getEditBallInterface(final LottoDrawing lottoDraw) {
        return new BallsDrawUtil.EditDraw() {
            @Override
            public void updateDraw(int ballIndex, String newNumber) {

                String drawnBalls = lottoDraw.getBalls(); // "3, 2, 1"
                String bonusBall = lottoDraw.getBonusBall();

                ArrayList<String> ballsInArray = UtilityFn.createBallArray(drawnBalls, ",", 0);

                //If edited ball is not the ball from bonusBall list
                if (ballIndex < ballsInArray.size()) {
                    ballsInArray.set(ballIndex, newNumber); //we replace with index
                    String newBalls = UtilityFn.join(ballsInArray, ",");//we join line numbers numbers
                    lottoDraw.setBalls(newBalls); //we add new balls to drawing
                } else { //If the game has bonusBall and the edited number is from bonusBall list
                    if (bonusBall != null && bonusBall.length() > 0) {
                        ArrayList<String> bonusBallList = UtilityFn.createBallArray(bonusBall, ",", 0);
                        // With 3 main balls, index 3 is bonus position 0. An index past the main
                        // balls changes nothing when the bonus string is empty.
                        bonusBallList.set(ballIndex - ballsInArray.size(), newNumber);
                        String newBonusBall = UtilityFn.join(bonusBallList, ",");
                        lottoDraw.setBonusBall(newBonusBall);
                    }
                }
                //update balls
                displayBalls(lottoDraw, false);
                //update DB draw
                Integer updatedItem = DbOpenHelper.addGameToHistory(lottoDraw);

                UtilityFn.logMsg("game:" + lottoDraw.getGameName() + " id:" + updatedItem + " balls:" + lottoDraw.getBalls() + " bonus:" + lottoDraw.getBonusBall());
            }
        };
    }

    /**
     * Stores the favourite flag by draw id and logs the id that the update returns.
     */
    private void saveToFav(LottoDrawing drawing, Boolean favorite) {
        Integer favId = DbOpenHelper.updateGameFavorite(drawing.getDrawId(), favorite);
        Logs.pushClickedEvents("MAIN_V", "games", "btn_SaveFav" + (favorite ? "T" : "F"), selectedGameSettings.getGameName() + "_" + favId + "_" + drawing.getBallsAll());
    }

    @Override
    public boolean currentPageGoBack() {
        return false;
    }

    private LottoDrawing lottoDrawingGlobal;

    /**
     * Generates a drawing for the given settings with LotoUtil, adds it to history, keeps the
     * returned id on the drawing and returns it. Every call therefore adds a history row.
     */
    public LottoDrawing getNumbers(GameSettings selectedGameSetting) {

        // A null argument asks the fragment to refresh, but generation still goes ahead with it.
        if (selectedGameSetting == null) {
            fragment.refreshCurrentState();
        }

        LottoDrawing newGeneratedDrawing = LotoUtil.generateNumbers(selectedGameSetting);

        Integer drawingId = DbOpenHelper.addGameToHistory(newGeneratedDrawing);
        newGeneratedDrawing.setDrawId(drawingId);

        // A fresh drawing shows the same icon as a drawing that is not a favourite.
        ImageView imgFav = (ImageView) pageView.findViewById(R.id.imgFav);
        if (imgFav != null) {
            imgFav.setImageResource(R.drawable.ic_fav_enabled);
        }

        // Time since install for the analytics key. Without a saved installTime the default is
        // now, which gives 0.
        long time = System.currentTimeMillis() - PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis());
        String keyExtra = TimeUtil.getTimeFromMilsec(time);

        Logs.pushClickedEvents("MAIN_V", "GENERAT",
                selectedGameSetting != null && selectedGameSetting.getKeyEvent()!= null ? selectedGameSetting.getKeyEvent() : "ERROR",
                keyExtra + (newGeneratedDrawing != null && newGeneratedDrawing.getBallsAll() != null  ? newGeneratedDrawing.getBallsAll() : "noBalls"));

        return newGeneratedDrawing;
    }

    /**
     * Shows the held rewarded ad on the fragment's activity and adds the earned amount to the wand
     * count. With no ad held, it logs that fact and starts a load.
     */
    private void showRewardAds() {
        if (rewardedAd != null) {
            PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
            rewardedAd.show(fragment.getLifecycleActivity(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem item) {
                    // The reward adds to the saved count. For example, 0 wands and an amount of 1
                    // save 1.
                    int rewMgc = BuyUtil.getMagicCurrentValue() + item.getAmount();
                    BuyUtil.saveMagicUse(rewMgc);
                    String reward = MainView.this.getString(R.string.reward_received_magic);
                    Toast.makeText(fragment.getContext(), reward, Toast.LENGTH_SHORT).show();
                    Logs.logMsg("You received " + item.getAmount() + " MAGIC WANDS");
                    Logs.pushClickedEvents("REWARDS", "FEATURE", "MGC:"  + item.getAmount(), "REWARD PRVD:"+ BuyUtil.getMagicCurrentValue() );
                }
            });
            Logs.logMsg("!!!!!!!!!!!! REWARD VIDEO MGC is LOADED ****");
        } else {
            Logs.pushClickedEvents("REWARDS", "FEATURE", "NOT_LOADED_MGC", "MGC_NOT_LOAD");
            loadRewardAd();
        }

    }

    /**
     * Places a banner offering a free wand for watching an ad in the offers container. It is
     * called when an ad loads, and a tap on the banner shows the ad.
     */
    public void setRewardsBannerMagic() {
        final LinearLayout offerContainer = (LinearLayout) fragment.getView().findViewById(R.id.offers_container);
        final String title = fragment.getResources().getString(R.string.free_reward);
        final String message = fragment.getResources().getString(R.string.free_reward_msg_wand);

        long ends = PrefUtils.loadFromPrefsLong("ADS_DISMISS_MS_MAGIC_WAND", 0L);
        // A stored dismissal time that is non-zero and already past suppresses the banner.
        if (ends != 0 && ends < System.currentTimeMillis()) {
            Logs.logE("USER dismissed the reward Magic Wand.");
            return;
        }

        Logs.pushClickedEvents("REWARDS", "Show_MAGIC_WAND", fragment.getInitialSelectedWindow().name(), "view_item");
        if (title != null && title.length() > 0 && message != null && message.length() > 0) {
            RelativeLayout promoteLayout = (RelativeLayout) LayoutInflater.from(fragment.getActivityOnScreen()).inflate(R.layout.promote_layout, null);
            TextView promoTitle = (TextView) promoteLayout.findViewById(R.id.promote_ttl);
            TextView promoMessage = (TextView) promoteLayout.findViewById(R.id.promote_msg);
            promoTitle.setText(title);
            promoMessage.setText(message);
            ImageView imgPromo = (ImageView) promoteLayout.findViewById(R.id.icon_promote);
            imgPromo.setBackground(fragment.getResources().getDrawable(R.drawable.ic_ads));
            // Saturation 0 turns the ad icon grey.
            ColorMatrix availObj = new ColorMatrix();
            availObj.setSaturation(0);
            ColorFilter availFilter = new ColorMatrixColorFilter(availObj);
            imgPromo.setColorFilter(availFilter);
            View closeView = promoteLayout.findViewById(R.id.close_promote);
            closeView.setVisibility(View.VISIBLE);
            // Closing removes everything from the offers container, not only this banner.
            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    offerContainer.removeAllViews();
                }
            });
            closeView.setVisibility(View.VISIBLE);

            promoteLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logs.pushClickedEvents("REWARDS", "Click_MAGIC_WAND", fragment.getInitialSelectedWindow().name(), "view_item");
                    showRewardAds();
                }
            });
            // Any earlier banner is removed first, so only one offer is shown at a time.
            offerContainer.removeAllViews();
            offerContainer.addView(promoteLayout);
        }
    }

}
