/*
 * Hosts the app's pages: it builds a navigation drawer from resource arrays and swaps page
 * fragments into main_page_container, tagging each with the decimal form of its menu string
 * resource id, then restyles the action bar for whichever fragment is shown. currentMenuId is the
 * shared state that ties these together, because fragment lookup, back handling and dialog routing
 * all find the current page through that tag. Broadcasts received between onStart and onStop, and
 * intents delivered to onNewIntent, both go through handleEventReceived, which turns their extras
 * into a toast, a dialog or a page switch. onResume does timed promotion and offer bookkeeping in
 * preferences, starts a jackpot refresh, and may show reward or daily-offer dialogs. DialogUtil
 * reports button presses back through positiveActionDialogClick and negativeActionDialogClick,
 * keyed by integer dialog codes.
 */
package com.mitario.baseapp.drawer;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.api.requests.ServerAPIClient;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.main.ads.RemoveAdsFragment;
import com.mitario.baseapp.main.generate.HomeFragment;
import com.mitario.baseapp.main.help.HelpFragment;
import com.mitario.baseapp.main.hist.FavFragment;
import com.mitario.baseapp.main.hist.HistoryFragment;
import com.mitario.baseapp.main.landing.LandingFragment;
import com.mitario.baseapp.main.news.NewsFragment;
import com.mitario.baseapp.main.played.PlayedGamesFragment;
import com.mitario.baseapp.main.prefs.PrefsFragment;
import com.mitario.baseapp.main.results.ResultsFragment;
import com.mitario.baseapp.main.results.ResultsNotifFragment;
import com.mitario.baseapp.main.settingsGames.SettingsGameFragment;
import com.mitario.baseapp.main.stats.StatsFragment;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.GeneralListAdapter;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.Utilities;
import com.mitario.baseapp.util.UtilityFn;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class DrawerFragmentActivity extends MyActivity implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity {

    /**
     * Holds the most recently created instance, assigned in onCreate. Static helpers such as
     * shutDownAnyCurrentRunningActivity use it, and it is also passed as the Context to toasts,
     * the request queue and the update scheduler.
     */
    private static DrawerFragmentActivity currentActivity;

    /**
     * Prefixed with the application name. This action is added to the receiver filter in onStart,
     * so only broadcasts sent with exactly this action string reach handleEventReceived, apart
     * from headset-plug broadcasts.
     */
    public static final String ACTION_DRAWER = MainApplication.getAppName()+"ACTION_DRAWER";
    public static final String EVENT_START_UPDATE = "EVENT_START_UPDATE_L";
    public static final String USER_SEL_GAMES = "USER_SEL_GAMES";
    public static final String EVENT_FINISH_UPDATE = "EVENT_FINISH_UPDATE";
    public static final String EVENT_SETS_FINISH_UPDATE = "EVENT_SETS_FINISH_UPDATE";
    public final static String APP_SETTING_VER = "APP_SETTING_VER";
    /**
     * Bundle key under which onSaveInstanceState stores currentMenuId, so that onCreate can reopen
     * the same page after the activity is recreated.
     */
    private static final String SELECTED_MENU_ID = "SELECTED_MENU_ID";
    /**
     * Integer dialog codes. DialogUtil passes the code back to positiveActionDialogClick or
     * negativeActionDialogClick, which handle some codes here and forward any unlisted code to the
     * displayed fragment.
     */
    public final static int JACKPOT_DIALOG = 5130723;
    public final static int UPDATE_DIALOG = 8614443;
    public final static int TIPS_DIALOG = 8130753;
    private static final int NEW_UPDATES = 54363456;
    private static final int BALLS_MATCH = 54754436;
    public static final String NOTIFY_NEW_RESULTS = "NOTIFY_NEW_RESULTS";
    public static final String NOTIFY_NEW_GAMES = "NOTIFY_NEW_GAMES";
    public static final String LAST_UPDATE_ALL = "LAST_UPDATE_ALL";
    public static final String LAST_UPDATE = "LAST_UPDATE";
    /**
     * Also used as a preference key (its decimal string) holding whether exiting must be
     * confirmed. Every reader uses a default of true, so the confirmation dialog appears until
     * that preference is set to false.
     */
    public static final int EXIT_DIALOG = 8634743;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private TypedArray navMenuTitles;
    private TypedArray navMenuIcons;
    private TypedArray navMenuIconsSel;
    private ListView drawerList;
    private ViewGroup drawer;
    private BroadcastReceiver eventReceiver;
    /**
     * String resource id of the selected drawer entry. Its decimal string doubles as the tag of
     * the page fragment, and every lookup of the current page depends on that.
     */
    private int currentMenuId;
    public static final int CONFIRM_DIALOG_PROMO = 86537646;
    public static final int LIKE_DIALOG = 8634744;
    public static final int FEEDBACK_DIALOG = 8834745;
    public static final int RATE_APP_DIALOG = 8634745;
    /**
     * Caches keyed by ARGB color int, so repeated updateActionBar calls with the same fragment
     * colors reuse one LightingColorFilter and one ColorDrawable instead of allocating new ones.
     */
    private HashMap<Integer,LightingColorFilter> colorToLightingFilterMap = new HashMap<Integer,LightingColorFilter>();
    private HashMap<Integer,ColorDrawable> colorToColorDrawableMap = new HashMap<Integer,ColorDrawable>();

    /**
     * Finishes whatever instance currentActivity points to. It does nothing when no instance was
     * created, and any exception from finish is printed rather than propagated. Both the exit
     * dialog and the back-button paths rely on it.
     */
    public static void shutDownAnyCurrentRunningActivity() {
        try {
            if (currentActivity != null) {
                currentActivity.finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Linear search over nav_drawer_items for the position whose resource id equals menuStringId.
     * It returns -1 when no entry matches, for example for an id that is not one of the drawer
     * titles.
     */
    private int getIndexOfMenuOptionStringId(int menuStringId) {
        for (int i = 0; i < navMenuTitles.length(); i++)
            if (menuStringId == navMenuTitles.getResourceId(i, -1))
                return i;
        return -1;
    }

    /**
     * Saves currentMenuId after the superclass state. onCreate prefers this value over the start
     * index saved in preferences.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_MENU_ID, currentMenuId);
    }

    /**
     * Converts the drawer index stored by onPause into a menu string id. An out-of-range index,
     * such as -1 from getIndexOfMenuOptionStringId, falls back to the first drawer entry.
     */
    private int getCurrentMenuIdFromSavedPreferences() {
        int currentMenuIndex = Utilities.getStartMenuIndex();
        if (currentMenuIndex >= 0 && currentMenuIndex < navMenuTitles.length()) {
            return navMenuTitles.getResourceId(currentMenuIndex, -1);
        } else {
            return navMenuTitles.getResourceId(0, -1);
        }
    }

/**
 * Builds the screen in order: one-time install timestamp, database and request queue init, a
 * once-per-day background task, default app settings, the results schedule, the drawer adapter and
 * toggle, and finally the first page.
 */
@SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout);

        TextView loadingText = (TextView) findViewById(R.id.progress_bar_text);
        UtilityFn.setText(loadingText, getString(R.string.initializing));
        // Records the install time only once, using -1 as the "unset" sentinel. onResume later
        // compares it against one hour for the promotion gate and uses it to compute the start
        // event duration.
        if (PrefUtils.loadFromPrefsLong("installTime", -1L) < 0)
            PrefUtils.saveToPrefsLong("installTime", System.currentTimeMillis());

        // Assigned before the database manager and request queue are initialized, because both
        // receive currentActivity as their context.
        currentActivity = this;

        DbOpenHelper.DatabaseManager.initializeInstance(this);

        Long activityOnCreateTime = System.currentTimeMillis();

        Logs.logE("********* App start time: " + activityOnCreateTime + "- " + TimeUtil.getDateTimeAsString(activityOnCreateTime) + " *******");

        ServerAPIClient.initializeRequestQueue(currentActivity);

        int appVer = PrefUtils.loadFromPrefsInt(APP_SETTING_VER, -1);

        UtilityFn.logE("Initialized_Ver:" + appVer);

        // A default of 1L makes a first run pass the check. The background task runs only when the
        // stored time is more than 86,400,000 ms (one day) old, and the task itself only logs when
        // the stored app version is below 1.
        Long lastRun = PrefUtils.loadFromPrefsLong("GAME_SETTINGS_LAST_TIME", 1L);
        if (lastRun < System.currentTimeMillis() - 86400000L) {
            // Each call creates a new single-thread executor, which runs this one FutureTask;
            // nothing reads the returned string.
            Executors.newSingleThreadExecutor().execute(new FutureTask<>(new Callable<String>() {

                @Override
                public String call() {
                    try {
                        if (appVer < 1) {
                            UtilityFn.logE("*********** update for games from file *************");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logs.logServer(e.getMessage());
                    }
                    return "UPDATED";
                }
            }));

        }

        // initialize application settings
        if (TextUtils.isEmpty(PrefUtils.loadFromPrefs("APP_SETTINGS", ""))) {
            // Seeds APP_SETTINGS from the raw version resource only when the preference is empty,
            // so a value stored there later is kept across restarts.
            String appSet = UtilityFn.loadJSONFromAsset(getResources(), R.raw.version);
            PrefUtils.saveToPrefs("APP_SETTINGS", appSet);
        }

        ResultsThreadUtil.scheduleUpdate(currentActivity);

        // Three parallel typed arrays. makeArrayOfItems combines them so that each drawer item has
        // column 0 = title string id, column 1 = icon and column 2 = selected icon; populateView
        // reads them through getAsInt(0), (1) and (2).
        navMenuTitles = getResources().obtainTypedArray(R.array.nav_drawer_items);
        navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        navMenuIconsSel = getResources().obtainTypedArray(R.array.nav_drawer_icons);

        findViewById(R.id.main_page_container).setVisibility(View.VISIBLE);

        // The start page comes from preferences first, and a saved instance state below overrides
        // it.
        currentMenuId = getCurrentMenuIdFromSavedPreferences();

        boolean restoredFromState = false;

        if (savedInstanceState != null) {
            // On recreation the saved id wins and restoredFromState becomes true. That flag is
            // passed as addToBackStack when the first page is shown.
            currentMenuId = savedInstanceState.getInt(SELECTED_MENU_ID, navMenuTitles.getResourceId(0, -1));
            restoredFromState = true;
            UtilityFn.logMsg("currentMenuId:" + currentMenuId);
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer = (ViewGroup) findViewById(R.id.drawer);
        drawerList = (ListView) findViewById(R.id.drawer_list);

        List drawerItems = GeneralListAdapter.makeArrayOfItems(new TypedArray[]{navMenuTitles, navMenuIcons, navMenuIconsSel});

        GeneralListAdapter drwAdapter = new GeneralListAdapter(currentActivity, R.layout.drawer_item, drawerItems) {

            // A single color applies to the text of every row, whether it is checked or not; only
            // the icon differs between the two cases.
            private int notSelectedTextColor = getResources().getColor(R.color.edit_text_background_focus);

            @Override
            protected void populateView(GeneralListAdapter.Item item, int position, View convertView, ViewGroup parent) {
                int itemNameStringId = item.getAsInt(0);

                TextView itemText = (TextView) convertView.findViewById(R.id.text);
                itemText.setText(itemNameStringId);

                ImageView itemImage = (ImageView) convertView.findViewById(R.id.drawer_item_image);

                View itemDivider = convertView.findViewById(R.id.divider_in_layout);
                // Dividers are shown only under the rows at fixed positions 4 and 6, so reordering
                // nav_drawer_items moves them relative to the entries.
                itemDivider.setVisibility(position == 4 || position == 6 ? View.VISIBLE : View.GONE);

                convertView.setBackgroundResource(R.drawable.drawer_item_bkgrnd);

                // The checked row shows its column-2 icon and all other rows show their column-1
                // icon. Rows are redrawn by notifyDataSetChanged in the toggle below.
                if (drawerList.getCheckedItemPosition() == position) {
                    itemImage.setImageResource(item.getAsInt(2));
                    itemText.setTextColor(notSelectedTextColor);
                } else {
                    itemImage.setImageResource(item.getAsInt(1));
                    itemText.setTextColor(notSelectedTextColor);
                }

                // The title string id is stored as the row tag. The click listener reads it back
                // to decide which page to open, so it must match the ids handled by
                // replaceWithPage.
                convertView.setTag(itemNameStringId);
            }

        };

        drawerList.setAdapter(drwAdapter);

        // The toggle is built with a new Toolbar that is never placed in the layout, and with 0
        // for both description resources. Its override closes the keyboard and redraws the rows
        // before the drawer opens, so the checked icon is current.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, new Toolbar(this), 0, 0) {

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                closeKeyboard();
                if (!drawerLayout.isDrawerOpen(drawer)) {
                    ((BaseAdapter) drawerList.getAdapter()).notifyDataSetChanged();
                }
                return super.onOptionsItemSelected(item);
            }

        };

        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_drawer);
        // Registering the toggle as a drawer listener keeps the indicator in sync while the drawer
        // slides; onDestroy removes it again.
        drawerLayout.addDrawerListener(drawerToggle);

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);

        // currentActivity equals this at this point, so these calls configure the toggle that was
        // just created.
        currentActivity.drawerToggle.setDrawerIndicatorEnabled(true);
        currentActivity.drawerToggle.syncState();
        currentActivity.drawerToggle.setHomeAsUpIndicator(R.drawable.ic_drawer);

        drawerList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Marks the starting entry as checked. When currentMenuId is not a drawer title, the index
        // passed is -1.
        drawerList.setItemChecked(getIndexOfMenuOptionStringId(currentMenuId), true);

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row tag set in populateView, which is a boxed title string id.
                Object clickedStringId = view.getTag();
                drawerLayout.closeDrawer(drawer);

                // Picking the entry that is already shown only closes the drawer; no transaction
                // is made.
                if ((Integer) clickedStringId == currentMenuId)
                    return;

                // The exit entry never becomes currentMenuId. It either shows the confirmation
                // dialog or finishes at once, depending on the EXIT_DIALOG preference (default
                // true).
                if (!clickedStringId.equals(R.string.exit)) {
                    currentMenuId = (Integer) clickedStringId;
                    closeKeyboard();
                    replaceWithPage(currentMenuId, true, true);
                } else {
                    if (PrefUtils.loadFromPrefsBoolean(EXIT_DIALOG + "", true)) {
                        DialogUtil.showDialog(getCurrentlyDisplayedFragment(), EXIT_DIALOG, getString(R.string.exit), getString(R.string.exit_msg), R.string.exit, R.string.cancel, true);
                    } else {
                        shutDownAnyCurrentRunningActivity();
                    }
                }
            }
        });

        // A saved exit id is mapped to home, with no back-stack entry and cleared state.
        // Otherwise, for example on a cold start with currentMenuId = R.string.hist, the call is
        // replaceWithPage(hist, false, false); after recreation it is replaceWithPage(hist, true,
        // false).
        replaceWithPage((currentMenuId == R.string.exit) ? R.string.home : currentMenuId, restoredFromState, (currentMenuId == R.string.exit) ? true : false);


        UtilityFn.sendLoc("UNDE");

    }
    /**
     * All extras are read up front, and in debug builds they are logged. After that, at most one
     * action runs, in this priority: TOAST, BALLS_MATCH, start flag, PLAYED_WINNER, update count,
     * set id, tips, jackpot, deleted game, updated game.
     */
    private void handleEventReceived(Intent intentOriginalSent) {
        Integer updateResult = -1;
        String updateResultShort = null;
        String gameId = null;
        String gameSelected = null;
        String gameDel = null;
        String tips = null;
        String jp = null;
        Boolean showResults = false;
        Boolean isStart = false;

        // A null intent returns at once. An intent without extras keeps the defaults above and
        // falls through the checks below, where getStringExtra returns null and getIntExtra
        // returns the -1 default.
        if (intentOriginalSent != null) {
            Bundle extrasOriginalSent = intentOriginalSent.getExtras();
            if (extrasOriginalSent != null) {
                updateResult = intentOriginalSent.getIntExtra(EVENT_FINISH_UPDATE, -1);
                updateResultShort = intentOriginalSent.getStringExtra(EVENT_SETS_FINISH_UPDATE);
                gameId = intentOriginalSent.getStringExtra("GAME_UPDATEd");
                gameSelected = intentOriginalSent.getStringExtra("GAME_SELECTEd");
                gameDel = intentOriginalSent.getStringExtra("DELETED");
                tips = intentOriginalSent.getStringExtra("tips_msg");
                jp = intentOriginalSent.getStringExtra("JACKPOT");
                isStart = intentOriginalSent.getBooleanExtra(EVENT_START_UPDATE, false);
                showResults = intentOriginalSent.getBooleanExtra("Show", false);

                // Debug builds only. Besides logging, a true start flag here also launches
                // updateFromDriveThread, in addition to the start branch further down.
                if (MainApplication.isDebug()) {
                    if (updateResult > 0)
                        TextUtil.saveLogUpdateLottery("updateSize:" + updateResult, " EVENT_DRAWER");
                    if (updateResultShort != null)
                        TextUtil.saveLogUpdateLottery("updateSetSize:" + updateResultShort, " EVENT_DRAWER");
                    if (gameId != null)
                        TextUtil.saveLogUpdateLottery("gameUpdate:" + gameId, " EVENT_DRAWER");
                    if (gameDel != null)
                        TextUtil.saveLogUpdateLottery("gameDeleted:" + gameDel, " EVENT_DRAWER");
                    if (tips != null)
                        TextUtil.saveLogUpdateLottery("tips:" + tips, " EVENT_DRAWER");
                    if (jp != null)
                        TextUtil.saveLogUpdateLottery("jackpot:" + jp, " EVENT_DRAWER");
                    if (intentOriginalSent.getIntExtra("PLAYED_WINNER", -1) > 0) {
                        TextUtil.saveLogUpdateLottery("PLAYED_WINNER:" + intentOriginalSent.getIntExtra("PLAYED_WINNER", -1), " EVENT_DRAWER");
                        TextUtil.saveLogUpdateLottery("PLAYED_SET_ID:" + intentOriginalSent.getIntExtra("PLAYED_SETTINGS_ID", -1), " EVENT_DRAWER");
                    }
                    if (isStart) {
                        TextUtil.saveLogUpdateLottery("isStart:" + isStart, " EVENT_DRAWER");
                        try {
                            ResultsThreadUtil.updateFromDriveThread().start();
                        } catch (Exception e) {
                            Logs.logException(e);
                        }
                    }
                    if (showResults) {
                        TextUtil.saveLogUpdateLottery("isShow:" + showResults, " EVENT_DRAWER");
                    }
                }
            }
        } else {
            return;
        }

        // A TOAST extra short-circuits everything else, even when other extras are present in the
        // same intent.
        if (intentOriginalSent.getStringExtra("TOAST") != null) {
            Toast.makeText(currentActivity, intentOriginalSent.getStringExtra("TOAST"), Toast.LENGTH_LONG).show();
            return;
        }
        // Refreshes the played-games page if it is shown, then asks a yes/no question under code
        // BALLS_MATCH. A yes answer opens game_played through positiveActionDialogClick.
        Serializable serializableBallsMatch = intentOriginalSent.getSerializableExtra("BALLS_MATCH");
        if (serializableBallsMatch != null) {
            try {
                if (getCurrentlyDisplayedFragment() instanceof PlayedGamesFragment)
                    getCurrentlyDisplayedFragment().refreshCurrentState();
                DialogUtil.showDialog(getActivityStateFragment(), BALLS_MATCH, getString(R.string.update), String.format(getString(R.string.balls_match_msg), "2"),
                        R.string.yes, R.string.no, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else if (Boolean.TRUE.equals(isStart)) {
            UtilityFn.logMsg("@@@@@@@@@ start check for new results @@@@@@@@@");
            ResultsThreadUtil.startCheckForResultsThread(currentActivity);
            return;
        } else if (intentOriginalSent.getIntExtra("PLAYED_WINNER", -1) >= 0) {
            UtilityFn.logMsg("++++++++++++++++ start check for PLAYED_WINNER +++++++++++++++++++");
            try {
                PlayedGamesFragment playFr = new PlayedGamesFragment();
                PrefUtils.saveToPrefsInt("PLAYED_WINNER", intentOriginalSent.getIntExtra("PLAYED_WINNER", -1));
                PrefUtils.saveToPrefsInt("PLAYED_SETTINGS_ID", intentOriginalSent.getIntExtra("PLAYED_SETTINGS_ID", -1));
                openFragmentWithPage(playFr, R.string.game_played + "", true, true);
            } catch (Exception e) {
                e.printStackTrace();
                TextUtil.saveLogUpdateLottery("Error", gameId + e.getMessage());
            }
        } else if (updateResult >= 0) {
            Toast.makeText(currentActivity, "Information updated with " + updateResult + " draws", Toast.LENGTH_SHORT).show();

            if (getCurrentlyDisplayedFragment() != null) {
                UtilityFn.logMsg("Information updated with " + updateResult + " draws");
                getCurrentlyDisplayedFragment().refreshCurrentState();
            }

        } else if (updateResultShort != null) {
            Logs.pushScreenEvent(currentActivity, "NOTIFICATIONS", true);

            int setUpdateID = UtilityFn.getStringAsInt(updateResultShort);
            if (setUpdateID > 0) {
                updateDrawerSelection(setUpdateID);
                replaceWithPage(setUpdateID, false, false);
            }
        } else if (tips != null) {
            // Tips text is shown in an error-style dialog under code TIPS_DIALOG.
            DialogUtil.showErrorDialog(getActivityStateFragment(), DrawerFragmentActivity.TIPS_DIALOG, "Info", tips);
        } else if (jp != null) {
            // Jackpot found. Select the game and notify
            try {
                // The game is looked up from the GAME_SELECTEd extra, not from the JACKPOT extra.
                // Its id is stored as "Position" in SpinnerPrefs. Any exception is caught and
                // logged together with gameId.
                GameSettings gs = DbOpenHelper.getGameSettingsFromId(gameSelected);
                if(gs != null){
                    SharedPreferences file = UtilityFn.getFilePreferences("SpinnerPrefs");
                    SharedPreferences.Editor editor  = file.edit();
                    editor.putInt("Position", gs.getGameId());
                    editor.apply();

                }
                Toast.makeText(currentActivity, getString(R.string.jackpot) + "\n" + String.format(getString(R.string.jackpot_notif),gs.getGameNameCountry(),gs.getJackPot()), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                TextUtil.saveLogUpdateLottery("Error", gameId + e.getMessage());
            }
        }else if (gameDel != null) {
            NotificationManager mNotificationManager;
            mNotificationManager = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            GameSettings gs = DbOpenHelper.getGameSettingsFromId(gameDel);
            if (gs != null && MainApplication.isDebug()) {
                mNotificationManager.cancel(gs.getGameId().intValue() + 20000);
                Toast.makeText(currentActivity, "Draw Deleted for game " + gs.getGameNameCountry(), Toast.LENGTH_SHORT).show();
            }
        }else if (gameId != null) {
            NotificationManager mNotificationManager;
            mNotificationManager = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            GameSettings gs = DbOpenHelper.getGameSettingsFromId(gameId);
            TextUtil.saveLogUpdateLottery("GAME_UPDATEd",gameId);
            if (gs != null) {
                mNotificationManager.cancel(gs.getGameId().intValue() + 10000);
            }
            try {
                if (getCurrentlyDisplayedFragment() instanceof ResultsNotifFragment)
                    TextUtil.saveLogUpdateLottery("Notif_", gs.getGameNameCountry() + " is instance of ResultsNotifFragment");
                PrefUtils.saveToPrefsInt("GAME_SELECTED_NOTIF", gs.getGameId());
                ResultsNotifFragment resultsFr = new ResultsNotifFragment();
                // With Show set, the results page opens on the back stack with its state kept and
                // an analytics event is logged. Without it, only a toast announces the new
                // results.
                if (showResults) {
                    openFragmentWithPage(resultsFr, R.string.update + "", true, false);
                    // The current locale is added to the analytics label as, for example,
                    // "en_US_Show".
                    Locale locale = MainApplication.getAppContext().getResources().getConfiguration().locale;
                    Logs.pushClickedEvents("NtfUpdt", "NOTIF", gs.getExtraData(), locale.toString() + "_Show");
                } else {
                    Toast.makeText(currentActivity, String.format(getString(R.string.new_results_msg),gs.getGameNameCountry()), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                TextUtil.saveLogUpdateLottery("Error", gameId + e.getMessage());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the drawer position of the current page so that the next cold start opens it,
        // through getCurrentMenuIdFromSavedPreferences.
        Utilities.saveStartMenuIndex(getIndexOfMenuOptionStringId(currentMenuId));
        try {
            PrefUtils.loadFromPrefsBoolean("BUY_STARTED", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Detaches the toggle before super.onDestroy. A failure, for example if onCreate never
            // reached the assignment, is printed rather than thrown.
            drawerLayout.removeDrawerListener(drawerToggle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered only while started and only once, guarded by the null check.
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts on ACTION_DRAWER out. A headset-plug
        // broadcast also arrives here, but it triggers nothing unless it carries one of the keys
        // read by handleEventReceived.
        if(eventReceiver == null) {
            IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
            filter.addAction(ACTION_DRAWER);
            eventReceiver = new DrawerActivityEventReceiver();
            ContextCompat.registerReceiver(this, eventReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }


    @Override
    protected void onStop() {
        try {
            // Unregistering and then nulling the field lets onStart register a fresh receiver the
            // next time the activity becomes visible.
            if(eventReceiver != null) {
                UtilityFn.logMsg("%%%%%%%%%%% REMOVE Receiver %%%%%%%%%%%%");
                unregisterReceiver(eventReceiver);
                eventReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();

    }

    /**
     * Highlights the drawer entry and sets currentMenuId, then shows the page without a back-stack
     * entry and with its state cleared.
     */
    public void moveAppToPage(int stringId) {
        updateDrawerSelection(stringId);
        replaceWithPage(stringId, false, true);
    }

    /**
     * An inner, non-static class so that onReceive can call the enclosing activity's
     * handleEventReceived.
     */
    public class DrawerActivityEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleEventReceived(intent);
        }
    }

    /**
     * Reuses the fragment already tagged with the id if there is one; otherwise it creates one.
     * Callers set currentMenuId first, because this method only changes it in the loading case.
     */
    public void replaceWithPage(int stringId, boolean addToBackStack, boolean clearState) {
        Integer pageId = stringId;
        // Transactions use the same fragment manager that getCurrentlyDisplayedFragment searches,
        // so the tag written here is the one later lookups find.
        FragmentTransaction transaction = getActivityStateFragment().getFragmentManager().beginTransaction();
        String tagPageName = String.valueOf(pageId);

        CustomFragment someFrag = (CustomFragment) getActivityStateFragment().getFragmentManager().findFragmentByTag(tagPageName);

        // While no user game sets are loaded, every request is redirected to the landing page, and
        // currentMenuId becomes R.string.loading.
        if(MainApplication.getUserGamesSets() == null || MainApplication.getUserGamesSets().size() < 1 ) {
            currentMenuId = R.string.loading;
            someFrag = null;
            pageId = R.string.loading;
        }


        // A LandingFragment found under the tag is replaced by a new instance of the requested
        // page. Ids not listed fall back to HomeFragment, but that fragment is tagged with the
        // requested id.
        if (someFrag == null || someFrag instanceof LandingFragment) {
            if (pageId == R.string.loading)
                someFrag = new LandingFragment();
            else if (pageId == R.string.home)
                someFrag = new HomeFragment();
            else if (pageId == R.string.hist)
                someFrag = new HistoryFragment();
            else if (pageId == R.string.fav_exc)
                someFrag = new FavFragment();
            else if (pageId == R.string.games_options)
                someFrag = new SettingsGameFragment();
            else if (pageId == R.string.statistics)
                someFrag = new StatsFragment();
            else if (pageId == R.string.game_results)
                someFrag = new ResultsFragment();
            else if (pageId == R.string.app_option)
                someFrag = new PrefsFragment();
            else if (pageId == R.string.game_played)
                someFrag = new PlayedGamesFragment();
            else if (pageId == R.string.news)
                someFrag = new NewsFragment();
            else if (pageId == R.string.removeAds)
                someFrag = new RemoveAdsFragment();
            else if (pageId == R.string.help_st)
                someFrag = new HelpFragment();
            else if (pageId == R.string.exit) {
                // Exit runs the back-button handling, which shows the exit dialog or finishes, and
                // returns before any transaction is committed.
                currentPageHandlesOnBackButtonPressedInternally();
                return;
            } else {
                someFrag = new HomeFragment();
            }
        }

        // State is cleared before the fragment is attached, so a reused fragment starts fresh when
        // clearState is set.
        if (clearState) {
            someFrag.clearState();
        }

        transaction.replace(R.id.main_page_container, someFrag, tagPageName);

        // The landing page is never added to the back stack, so Back cannot return to it.
        if (addToBackStack && pageId != R.string.loading)
            transaction.addToBackStack(null);

        transaction.commit();

        // The action bar is styled from the fragment instance right away, instead of waiting for
        // the committed transaction to show it.
        updateActionBar(someFrag);
    }

    /**
     * Always shows the supplied instance under the given tag, without touching currentMenuId or
     * the drawer. getCurrentlyDisplayedFragment finds it only when the tag equals currentMenuId.
     */
    public void openFragmentWithPage(CustomFragment someFrag, String tagPageName, boolean addToBackStack, boolean clearState) {
        FragmentTransaction transaction = getActivityStateFragment().getFragmentManager().beginTransaction();

        if (clearState) {
            someFrag.clearState();
        }
        if (addToBackStack)
            transaction.addToBackStack(null);

        transaction.replace(R.id.main_page_container, someFrag, tagPageName);

        transaction.commit();

        updateActionBar(someFrag);
    }

    @Override
    protected void updateActionBar() {
        updateActionBar(getCurrentlyDisplayedFragment());
    }

    /**
     * A null or empty argument list falls back to the displayed fragment. If there is still no
     * fragment, nothing changes.
     */
    public void updateActionBar(CustomFragment... fr) {
        CustomFragment freshFragment = null;
        if (fr == null || fr.length == 0) {
            freshFragment = getCurrentlyDisplayedFragment();
        } else {
            freshFragment = fr[0];
        }

        if (freshFragment == null)
            return;

        // Takes the first child of the parent of the platform home view as the up-arrow image, so
        // this depends on the view hierarchy of the platform action bar.
        ViewGroup appBar = (ViewGroup) findViewById(android.R.id.home).getParent();
        ImageView upArrowImage = (ImageView) appBar.getChildAt(0);

        // The fragment's own icon is used unless the fragment has a left text button, in which
        // case ic_drawer_w is used.
        Drawable iconDrawable = getResources().getDrawable(freshFragment.getActionBarIcon());
        if (freshFragment.usesLeftActionBarActionButton()) {
            iconDrawable = getResources().getDrawable(R.drawable.ic_drawer_w);
            iconDrawable.setVisible(true, true);
        }

        final int actionBarIconColor = getResources().getColor(freshFragment.getActionBarIconColorResourceId());
        final int actionBarTextColor = getResources().getColor(freshFragment.getActionBarTextColorResourceId());
        final int actionBarBackColor = getResources().getColor(freshFragment.getActionBarBackColorResourceId());

        // A multiply value of 0xFF000000 zeroes every RGB channel, and the add value then sets it,
        // so every icon pixel takes the icon color while keeping its alpha.
        LightingColorFilter myLightingColorFilter = colorToLightingFilterMap.get(actionBarIconColor);
        if (myLightingColorFilter == null) {
            myLightingColorFilter = new LightingColorFilter(0xFF000000, actionBarIconColor);
            colorToLightingFilterMap.put(actionBarIconColor, myLightingColorFilter);
        }

        getActionBar().setIcon(iconDrawable);
        // setCustomView with a layout id inflates custom_actionbar again on each call, so
        // listeners and texts are set on the new views below.
        getActionBar().setCustomView(R.layout.custom_actionbar);

        upArrowImage.setColorFilter(myLightingColorFilter);
        boolean hasBackArrow = false;

        // hasBackArrow only affects padding; the arrow image ends up hidden on every path.
        if (freshFragment.getActionBarIcon() == R.drawable.ic_back || freshFragment.getActionBarIcon() == R.drawable.tiny_transparent_block) {
            hasBackArrow = true;
            upArrowImage.setVisibility(View.GONE);
        }
        upArrowImage.setVisibility(View.GONE);

        ColorDrawable backColorDrawable = colorToColorDrawableMap.get(actionBarBackColor);
        if (backColorDrawable == null) {
            backColorDrawable = new ColorDrawable(actionBarBackColor);
            colorToColorDrawableMap.put(actionBarBackColor, backColorDrawable);
        }

        getActionBar().setBackgroundDrawable(backColorDrawable);
        TextView tv_title = (TextView) getActionBar().getCustomView().findViewById(R.id.actionbar_title);
        TextView tv_menu_left = (TextView) getActionBar().getCustomView().findViewById(R.id.tv_menu_left);
        TextView tv_menu_right = (TextView) getActionBar().getCustomView().findViewById(R.id.tv_menu_right);

        int screenWidth = Utilities.getScreenWidth(currentActivity);
        if (freshFragment.usesLeftActionBarActionButton()) {
            upArrowImage.setVisibility(View.GONE);
            getActionBar().getCustomView().findViewById(R.id.tv_menu_left_container).setVisibility(View.VISIBLE);
        } else {
            getActionBar().getCustomView().findViewById(R.id.tv_menu_left_container).setVisibility(View.GONE);
            upArrowImage.setVisibility(View.GONE);
        }

        int rightPad = 0;
        int leftPad = 0;
        // Measures the upper-cased title. If screen width minus title width minus getPixels(180)
        // is negative, for example 1080 − 600 − 540 = −60, the title is padded 115 left and 65
        // right; otherwise it is padded 30 left and 0 right.
        if (freshFragment.usesLeftActionBarActionButton()) {
            final String actionBarMenuTextLeft = freshFragment.getActionBarMenuTextLeft();
            getActionBar().getCustomView().findViewById(R.id.tv_menu_left_container).setVisibility(View.VISIBLE);
            tv_menu_left.setText(actionBarMenuTextLeft);
            tv_menu_left.setTextColor(actionBarIconColor);
            tv_menu_left.setOnClickListener(freshFragment.getActionBarMenuTextLeftClickListener());
            Rect bounds = new Rect();
            TextPaint textPaint = tv_title.getPaint();
            String text = freshFragment.getActionBarTitle().toUpperCase();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            int titleWidth = bounds.width();
            int textWidthLeft = (int) Utilities.getPixels(currentActivity, 180);
            Utilities.log("titleWidth:" + titleWidth + "screensize: " + screenWidth + "calcPadding: " + textWidthLeft);

            if (screenWidth - titleWidth - textWidthLeft < 0) {
                leftPad = (int) Utilities.getPixels(currentActivity, 115);
                rightPad = (int) Utilities.getPixels(currentActivity, 65);
                Utilities.log("has left Text button. ");
            } else {
                leftPad = (int) Utilities.getPixels(currentActivity, 30);
                rightPad = 0;
            }

        } else if (hasBackArrow) {
            leftPad = (int) Utilities.getPixels(currentActivity, 16);
            rightPad = 0;
            Utilities.log("has left back arrow button. " + "paddingLeft:" + leftPad + "paddingRight: " + rightPad);
        } else {
            rightPad = (int) Utilities.getPixels(currentActivity, 10);
        }

        if (freshFragment.usesRightActionBarActionButton()) {
            getActionBar().getCustomView().findViewById(R.id.tv_menu_right_container).setVisibility(View.VISIBLE);
        } else {
            getActionBar().getCustomView().findViewById(R.id.tv_menu_right_container).setVisibility(View.GONE);
        }

        // Shows the right text button when used. Otherwise, when actionbar_padding is hidden, the
        // right padding becomes 5.
        if (freshFragment.usesRightActionBarActionButton()) {
            final String actionBarMenuTextRight = freshFragment.getActionBarMenuTextRight();
            getActionBar().getCustomView().findViewById(R.id.tv_menu_right_container).setVisibility(View.VISIBLE);
            tv_menu_right.setText(actionBarMenuTextRight);
            tv_menu_right.setTextColor(actionBarIconColor);
            tv_menu_right.setOnClickListener(freshFragment.getActionBarMenuTextRightClickListener());
        } else if (getActionBar().getCustomView().findViewById(R.id.actionbar_padding).getVisibility() == View.GONE) {
            rightPad = (int) Utilities.getPixels(currentActivity, 5);
            tv_title.setPadding(0, 0, rightPad, 0);
        }
        // This call sets the padding that the title finally keeps.
        tv_title.setPadding(leftPad, 0, rightPad, 0);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(freshFragment.getActionBarTitle().toUpperCase());
        tv_title.setTextColor(actionBarTextColor);

        getActionBar().setDisplayShowTitleEnabled(true);

        // Top-level pages unlock the drawer and show its indicator. Pages that can go back lock
        // the drawer closed only on the landing page.
        if (!freshFragment.canPageGoBack()) {
            drawerLayout.closeDrawer(drawer);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerToggle.setDrawerIndicatorEnabled(true);
        } else {
            boolean isLandingFrag = getActivityStateFragment().getFragmentManager().findFragmentByTag("" + currentMenuId) instanceof LandingFragment;
            drawerLayout.setDrawerLockMode(isLandingFrag ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
        protected void onResume() {
            super.onResume();
            updateActionBar();
            Long lastUpdate = PrefUtils.loadFromPrefsLong(LAST_UPDATE,0L);
            UtilityFn.logMsg("lastUpdate:" + lastUpdate);


            // A pending AdsLoad flag is cleared once and turned into an AdsClick timestamp.
            if (PrefUtils.loadFromPrefsBoolean("AdsLoad", false)) {
                PrefUtils.saveToPrefsBoolean("AdsLoad", false);
                PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
            }

            PrefUtils.saveToPrefsBoolean("BUY_STARTED", false);

            // remainingTime is the time elapsed since OFFER_INITIAL. When that preference is
            // unset, the default makes it 0, and no branch below fires.
            Long offerInitialTime = PrefUtils.loadFromPrefsLong("OFFER_INITIAL", System.currentTimeMillis());
            PrefUtils.saveToPrefsLong("app_start_time", System.currentTimeMillis());
            long remainingTime = System.currentTimeMillis() - offerInitialTime;
            // The gate requires that the last promotion ended over a day ago, that the install is
            // older than one hour, and that the user has neither all features forever nor a
            // subscription.
            if (PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0L) < System.currentTimeMillis() - 86400000L
                    && PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis()) < System.currentTimeMillis() - 3600000L
                    && !BuyUtil.hasAllFeaturesForeverBought() && !BuyUtil.hasAllSubscription()) {

                // Elapsed between 0 and 6 hours gives an 11-minute magic-wand promotion plus a
                // 20-minute, 20% offer. OFFER_INITIAL moves one hour ahead, so remainingTime is
                // negative for the next hour. Example: set at 10:00, resumed at 12:00, elapsed 2
                // hours, new OFFER_INITIAL 13:00.
                if (remainingTime > 0 && remainingTime < 3600000L * 6) {
                    PrefUtils.saveToPrefs("PROMO_TYPE", "MAGIC_WAND");
                    PrefUtils.saveToPrefs("PROMO_DURATION", "11");

                    int nrOfMinutes = UtilityFn.getStringAsInt("11", 11);
                    // Integer arithmetic: 11 minutes × 60 × 1000 gives 660,000 ms added to the
                    // current time.
                    long timeEnd = System.currentTimeMillis() + nrOfMinutes * 60 * 1000;
                    PrefUtils.saveToPrefsLong("PROMO_END_TIME", timeEnd);
                    PrefUtils.saveToPrefs("PROMO_ID", "FirstTen");
                    PrefUtils.saveToPrefsLong("FREE_TRY_DISMISS_MS", 0L);

                    //offer mode
                    PrefUtils.saveToPrefs("OFFER_TYPE", "ALL_FEATURES");

                    // offer duration in minutes
                    PrefUtils.saveToPrefs("OFFER_DURATION", "20");

                    //update time end offer
                    nrOfMinutes = UtilityFn.getStringAsInt("20", 20);
                    // The offer window is 20 × 60 × 1000 = 1,200,000 ms from now.
                    timeEnd = System.currentTimeMillis() + nrOfMinutes * 60 * 1000;
                    PrefUtils.saveToPrefsLong("OFFER_END_TIME", timeEnd);

                    PrefUtils.saveToPrefs("OFFER_ID", getString(R.string.sku_all_unl_80));
                    PrefUtils.saveToPrefs("OFFER_DISC", "20");
                    PrefUtils.saveToPrefsLong("OFFER_DISMISS_MS", 0L);
                    PrefUtils.saveToPrefsLong("OFFER_INITIAL", System.currentTimeMillis() + 3600000L);

                } else if (remainingTime > 86400000L) {
                    // set type of offer message
                    PrefUtils.saveToPrefs("OFFER_TYPE", "ALL_FEATURES");

                    // offer duration in minutes
                    PrefUtils.saveToPrefs("OFFER_DURATION", "11");

                    //update time end offer
                    int nrOfMinutes = UtilityFn.getStringAsInt("11", 11);
                    // More than one day elapsed gives an 11-minute, 50% offer and moves the next
                    // check 5 days ahead. This test comes before the 12-hour one, so only elapsed
                    // times between 12 and 24 hours reach the next branch.
                    long timeEnd = System.currentTimeMillis() + nrOfMinutes * 60 * 1000;
                    PrefUtils.saveToPrefsLong("OFFER_END_TIME", timeEnd);
                    PrefUtils.saveToPrefs("OFFER_ID", getString(R.string.sku_all_unl_50));
                    PrefUtils.saveToPrefs("OFFER_DISC", "50");
                    PrefUtils.saveToPrefsLong("OFFER_DISMISS_MS", 0L);
                    PrefUtils.saveToPrefsLong("OFFER_INITIAL", System.currentTimeMillis() + 5 * 86400000L);

                } else if (remainingTime > 3600000L * 12) {

                    // Between 12 and 24 hours, the promotion type depends on the current
                    // millisecond: below 500 it is the magic wand, otherwise multi stats. It lasts
                    // 5 minutes, and the next check moves 5 days ahead. Elapsed times between 6
                    // and 12 hours match no branch.
                    PrefUtils.saveToPrefs("PROMO_TYPE", System.currentTimeMillis() % 1000 < 500 ? "MAGIC_WAND" : "MULTI_STATS");
                    PrefUtils.saveToPrefs("PROMO_DURATION", "5");
                    int nrOfMinutes = UtilityFn.getStringAsInt("5", 5);
                    long timeEnd = System.currentTimeMillis() + nrOfMinutes * 60 * 1000;
                    PrefUtils.saveToPrefsLong("PROMO_END_TIME", timeEnd);
                    PrefUtils.saveToPrefs("PROMO_ID", "Try5Min");
                    PrefUtils.saveToPrefsLong("OFFER_INITIAL", System.currentTimeMillis() + 5 * 86400000L);
                    PrefUtils.saveToPrefsLong("FREE_TRY_DISMISS_MS", 0L);
                }
            }
            Logs.logMsg("check jackpots.");
            // The jackpot check runs on its own executor thread and is skipped in debug builds.
            startThreadUpdateJackPotFromDrive();

            // Milliseconds since install, formatted for the START analytics event.
            Long start = System.currentTimeMillis() - PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis());
            String startAction = TimeUtil.getTimeFromMilsec(start);
            Logs.pushClickedEvents("START", start+"", "OnResume", "onR:" + startAction);
            showDialogRewardUser();

            // DAILY_OFFER holds the last date the offer was shown, in dash format. It defaults to
            // the install date, so no daily offer appears on the install day itself.
            String dailyOfferLastStr = PrefUtils.loadFromPrefs("DAILY_OFFER", TimeUtil.getDateAsStringDashes(PrefUtils.loadFromPrefsLong("installTime", 0L)));
            // Premium users skip the offer: all features forever, a subscription, or magic
            // unlimited together with a full fav-exclusion purchase or a value above 98.
            if(BuyUtil.hasAllFeaturesForever() || BuyUtil.hasAllSubscription()
                    || (BuyUtil.isMagicUnlimitedBought()
                    && (BuyUtil.hasFavExclFullBought() || BuyUtil.getFavExcCurrentValue() > 98)))
                //Do nothing as is premium
            {}
            else if(!dailyOfferLastStr.equalsIgnoreCase(TimeUtil.getDateAsStringDashes(System.currentTimeMillis()))) {
                // Both cancelling the dialog and pressing its button grant the reward.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivityOnScreen());
                builder.setMessage(R.string.daily_msg)
                        .setCancelable(true)
                        .setTitle(R.string.daily_title)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            public void onCancel(DialogInterface dialog) {
                                showReceiveReward();

                            }
                        })
                        .setPositiveButton(getString(R.string.daily_get), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showReceiveReward();

                                dialog.dismiss();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // The date is saved right after showing the dialog, so the offer appears at most
                // once per calendar day, whichever way it is closed.
                PrefUtils.saveToPrefs("DAILY_OFFER", TimeUtil.getDateAsStringDashes(System.currentTimeMillis()));
            } else
                Logs.logMsg("dailyOfferLastStr:"+dailyOfferLastStr);
        }

    /**
     * Picks a reward category and amount and adds the amount to the stored counter before showing
     * the result.
     */
    private void showReceiveReward() {
        boolean isFav;

        // isFav is false only when magic unlimited is not bought and the current millisecond is
        // below 800; users with magic unlimited always receive fav-exclusion uses.
        isFav = (!BuyUtil.isMagicUnlimitedBought() && System.currentTimeMillis() % 1000 < 800) ? false : true;
        String category = getString(isFav ? R.string.fav_exc : R.string.magic_wand);
        isFav = category.equals(getString(R.string.fav_exc));
        // The magic wand grants getRandom(5, 10) uses and fav exclusion grants getRandom(2, 5).
        int randomNr = !isFav ? UtilityFn.getRandom(5, 10) : UtilityFn.getRandom(2, 5);
        String msgAlert = String.format(getString(R.string.daily_received),randomNr,category);

        int old_value = isFav ?  BuyUtil.getFavExcCurrentValue() : BuyUtil.getMagicCurrentValue();
        if(isFav)
            BuyUtil.saveFav(old_value + randomNr );
        else
        BuyUtil.saveMagicUse(old_value + randomNr );
        // The event label records category, old value and amount, for example
        // "<category>_O3+7_V152".
        Logs.pushClickedEvents("DLG_RWD","DLY_RWD",
                category + "_O"+old_value+"+"+randomNr+"_V"+152,
                msgAlert);
        final AlertDialog.Builder builder = new AlertDialog.Builder(DrawerFragmentActivity.this);
        builder.setTitle(R.string.daily_title);
        builder.setMessage(msgAlert);
        builder.setPositiveButton(getString(R.string.ok_st), null);
        builder.show();
    }


    /**
     * Applies a reward left in preferences. All four keys are cleared before any check, so each
     * reward is granted at most once, and an unknown offer type drops it.
     */
    public void showDialogRewardUser() {
        String rdTyp = PrefUtils.loadFromPrefs("REWARDSOFFER_TYPE", "");
        String appId = PrefUtils.loadFromPrefs("REWARDSTRY_APP_", "");
        String ftr = PrefUtils.loadFromPrefs("REWARDSFEATURE", "");
        int count = PrefUtils.loadFromPrefsInt("REWARDScountKey", 0);
        Logs.logMsg("rdTyp:"+rdTyp +"|appId:"+appId+"|ftr:"+ftr+"|cnt:"+count);

        PrefUtils.saveToPrefs("REWARDSTRY_APP_", "");
        PrefUtils.saveToPrefs("REWARDSFEATURE", "");
        PrefUtils.saveToPrefs("REWARDSOFFER_TYPE", "");
        PrefUtils.saveToPrefsInt("REWARDScountKey", 0);
        // An empty feature means there is no pending reward; the cleared keys stay empty.
        if (TextUtils.isEmpty(ftr)) {
            Logs.logMsg("no rewards. feature is empty!!");
            return;
        }

        String thanks = getString(R.string.thank_you_rate);
        String reward = getString(R.string.receive_magic);

        if ("TRY_APP_".equals(rdTyp)) {
            // An empty app id counts as not installed.
            boolean isAppInstalled = !TextUtils.isEmpty(appId) ? FeaturesUtil.getInstalledAppsPackageNameList(appId,getActivityOnScreen().getPackageManager()) : false;
            Logs.logMsg("isAppInstalled:" + isAppInstalled);

            // Restores the four cleared keys, so the check repeats on the next resume until the
            // app is present.
            if (!isAppInstalled) {
                // keep the reward pending until the app is installed
                PrefUtils.saveToPrefs("REWARDSTRY_APP_", appId);
                PrefUtils.saveToPrefs("REWARDSFEATURE", ftr);
                PrefUtils.saveToPrefs("REWARDSOFFER_TYPE", rdTyp);
                PrefUtils.saveToPrefsInt("REWARDScountKey", count);
                return;
            }else {
                thanks = getString(R.string.thank_you_try);
            }
        } else if ("SHARE_APP_".equals(rdTyp)) {
            thanks = getString(R.string.thank_you_share);
        } else if ("RATE_APP_".equals(rdTyp)) {
            thanks = getString(R.string.thank_you_rate);
            reward = getString(R.string.receive_magic);
        } else
            return;


        String countS = count + "";
        // MAGIC_WAND and FAV_EXC add count to their counters. MULTI_STATS grants a promotion
        // lasting 86,400,000 + 3,600,000 ms (25 hours), whatever count is, while the message shows
        // count followed by the hour word.
        if ("MAGIC_WAND".equals(ftr)) {
            BuyUtil.saveMagicUse(BuyUtil.getMagicCurrentValue() + count);
            PrefUtils.saveToPrefs("RATE_APP_FIVE", "true");
            reward = String.format(getString(R.string.receive_magic), countS);
        } else if ("FAV_EXC".equals(ftr)) {
            BuyUtil.saveFav(BuyUtil.getFavExcCurrentValue() + count);
            reward = String.format(getString(R.string.receive_fav), countS);
        } else if ("MULTI_STATS".equals(ftr)) {
            PrefUtils.saveToPrefs("PROMO_TYPE", ftr);
            long timeEnd = System.currentTimeMillis() + 86400000L + 3600000L;
            PrefUtils.saveToPrefsLong("PROMO_END_TIME", timeEnd);
            countS = count + " "+getString(R.string.hour);
            reward = String.format(getString(R.string.receive_multi_stats), countS);
        }

        Logs.pushClickedEvents("DLG_RWD", ftr, String.valueOf(152), reward);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivityOnScreen());
        builder.setMessage(thanks + "\n" + reward)
                .setCancelable(true)
                .setTitle(R.string.thank_you)
                .setPositiveButton(getString(R.string.ok_st), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();

        // The dialog is not shown while the activity is finishing, but the reward above has
        // already been applied.
        if (!isFinishing())
            alertDialog.show();
    }

    /**
     * Skipped in debug builds. Otherwise the checkJackpotsGames callback reloads all game sets
     * with true, whether a response or an error arrives.
     */
    private void startThreadUpdateJackPotFromDrive() {
        if (MainApplication.isDebug()) {
            Logs.logMsg("is debug, don't check Jackpots.");
            return;
        }

        Executors.newSingleThreadExecutor().execute(new FutureTask<>(new Callable<String>() {

            @Override
            public String call() throws Exception {
                try {
                    GetGamesResultsFromServers.checkJackpotsGames(new Listeners.OnDataReceived() {
                        @Override
                        public void onInfoUpdated(ResponseOrError<?> respOrError) {
                            MainApplication.getAllGamesSets(true);
                        }
                    });
                } catch(Exception e){
                    e.printStackTrace();
                }
                return "UPDATE JACKPOTS!";
            }

        }));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncing after super.onPostCreate lets the indicator reflect the drawer state restored
        // during creation.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so that the toggle can adjust its indicator to the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no page shown, it moves to home and retries the lookup once before handling the
        // item.
        CustomFragment currentFrag = getCurrentlyDisplayedFragment();
        if (currentFrag == null) {
            Logs.logMsg("currentFrag is null. Try to move to home.");
            moveAppToPage(R.string.home);
            currentFrag = getCurrentlyDisplayedFragment();
        }

        // Order of handling: the fragment first, then a back-arrow icon acting as Back, then the
        // drawer toggle, then the superclass.
        if (currentFrag != null && currentFrag.onOptionsItemSelected(item))
            return true;

        if (currentFrag != null && currentFrag.getActionBarIcon() == R.drawable.ic_back) {
            Logs.logMsg("press on back arrow");
            closeKeyboard();
            onBackPressed();
            return true;
        }

        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer consumes Back. Otherwise the page's own handling, then its go-back step,
        // then the back stack are tried in turn.
        if (drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer);
        } else {
            if (currentPageHandlesOnBackButtonPressedInternally())
                return;

            // When the page went back, a landing page closes the activity and help returns home;
            // in every case the press ends here.
            if (currentPageGoBack()) {
                boolean wasLandingPage = getActivityStateFragment().getFragmentManager().findFragmentByTag("" + currentMenuId) instanceof LandingFragment;
                if (wasLandingPage) {
                    shutDownAnyCurrentRunningActivity();
                } else {
                    boolean wasHelp = getActivityStateFragment().getFragmentManager().findFragmentByTag("" + currentMenuId) instanceof HelpFragment;
                    if (wasHelp) {
                        moveAppToPage(R.string.home);
                    }
                }
                return;
            }


            try {
                // Pops the activity's framework back stack and tells the page now tagged with
                // currentMenuId that it was restored. With nothing to pop, default Back handling
                // runs.
                if (getFragmentManager().popBackStackImmediate()) {
                    MyFragment frag = getCurrentlyDisplayedFragment();
                    if (frag != null)
                        frag.pageHasBeenRestored();
                    return;
                }
                super.onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean currentPageGoBack() {
        // Returns false when no fragment has the current tag, unless the current id is help. The
        // answer otherwise comes from the activity state fragment's currentPageGoBack.
        Fragment fragRes = getSupportFragmentManager().findFragmentByTag("" + currentMenuId);
        if (fragRes == null && currentMenuId != R.string.help_st)
            return false;
        return fragRes != null && ((InitialFragment) getActivityStateFragment()).currentPageGoBack();
    }

    private boolean currentPageHandlesOnBackButtonPressedInternally() {
        // A page in the MAIN state, or with no state, treats Back as exit: it shows the
        // confirmation dialog or finishes, and returns true. Other states defer to the fragment's
        // handledOnBackPressed.
        Fragment frag = getSupportFragmentManager().findFragmentByTag("" + currentMenuId);

        if (frag != null) {
            if (getCurrentlyDisplayedFragment().getCurrentState() == null ||
                    getCurrentlyDisplayedFragment().getCurrentState().equals(HomeFragment.PageState.MAIN)) {
                if (PrefUtils.loadFromPrefsBoolean(EXIT_DIALOG + "", true)) {
                    DialogUtil.showDialog(getActivityStateFragment(), EXIT_DIALOG, getString(R.string.exit), getString(R.string.exit_msg), R.string.exit, R.string.cancel, true);
                } else {
                    shutDownAnyCurrentRunningActivity();
                }
                return true;
            }

            return ((InitialFragment) frag).handledOnBackPressed();
        }

        return false;
    }

    public void updateDrawerSelection(int stringId) {
        // Only marks the row and sets currentMenuId; the caller must still replace the page.
        drawerList.setItemChecked(getIndexOfMenuOptionStringId(stringId), true);
        currentMenuId = stringId;
    }

    public int getCurrentMenuId() {
        return currentMenuId;
    }

    public void refreshPage() {
        // Exceptions thrown by the page's refresh are printed and swallowed.
        try {
            MyFragment frag = getCurrentlyDisplayedFragment();

            if (frag != null)
                frag.refreshCurrentState();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected CustomFragment getCurrentlyDisplayedFragment() {
        // Returns null when no fragment carries the current tag, for example when
        // openFragmentWithPage used a different tag.
        return (CustomFragment) getActivityStateFragment().getFragmentManager().findFragmentByTag("" + currentMenuId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Extras are handled before the superclass call, with the same routing as broadcasts.
        handleEventReceived(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void positiveActionDialogClick(int code, String... data) {
        // Every code is ignored when no page is shown. Unlisted codes go to that page's handler.
        if (getCurrentlyDisplayedFragment() != null) {
            if (code == NEW_UPDATES) {
                replaceWithPage(R.string.game_results, true, true);
            } else if (code == BALLS_MATCH) {
                replaceWithPage(R.string.game_played, false, true);
            } else if (code == MyFragment.DIALOG_VERSION_UPDATE) {
                Logs.pushClickedEvents("DLG_Ver", "VERSION", String.valueOf(152), "update");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + MainApplication.getAppContext().getPackageName()));
                startActivity(intent);
            } else if (code == RATE_APP_DIALOG) {
                Logs.pushClickedEvents("DLG_rate", "RATE", "YES", String.valueOf(152));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + MainApplication.getAppContext().getPackageName()));
                startActivity(intent);
            } else if (code == LIKE_DIALOG) {
                Logs.pushClickedEvents("DLG_lik", "LIKE", "YES", String.valueOf(152));
                // Agreeing postpones the like prompt by 10,368,000,000 ms (120 days) and then asks
                // for a rating.
                PrefUtils.saveToPrefsLong("LIKE_UPDATE", System.currentTimeMillis() + 10368000000L);
                DialogUtil.showDialog(getActivityStateFragment(), RATE_APP_DIALOG, getString(R.string.rate_header), getString(R.string.rate_app), R.string.rate_btn, R.string.tell_friend);
            } else if (code == FEEDBACK_DIALOG) {
                Logs.pushClickedEvents("DLG_eml", "EMAIL", "YES", String.valueOf(152));
                // Opens the feedback e-mail through UtilityFn.email.
                UtilityFn.email(this, "support@mail.example", getString(R.string.feedback), "Alex");
            } else if (code == EXIT_DIALOG) {
                shutDownAnyCurrentRunningActivity();
            } else {

                getCurrentlyDisplayedFragment().positiveActionDialogClick(code, data);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null page fails instanceof, so the result goes only to the superclass.
        if (getCurrentlyDisplayedFragment() instanceof CustomFragment)
            getCurrentlyDisplayedFragment().onActivityResult(requestCode, resultCode, data);
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void negativeActionDialogClick(int code, String... data) {
        if (getCurrentlyDisplayedFragment() != null) {
            // Declining exit does nothing.
            if (code == EXIT_DIALOG) {
                return;
            }
            if (code == MyFragment.DIALOG_VERSION_UPDATE) {
                Logs.pushClickedEvents("DLG_Ver", "VERSION", "cancel", "cncl_" + 152);
            } else if (code == LIKE_DIALOG) {
                Logs.pushClickedEvents("DLG_lik", "LIKE", "NO", "NO_" + 152);
                // Declining the like prompt postpones it by 15,552,000,000 ms (180 days) and
                // offers feedback instead.
                PrefUtils.saveToPrefsLong("LIKE_UPDATE", System.currentTimeMillis() + 15552000000L);
                DialogUtil.showDialog(getActivityStateFragment(), FEEDBACK_DIALOG, getString(R.string.feedback), getString(R.string.feedback_msg), R.string.email, R.string.cancel);
            } else if (code == RATE_APP_DIALOG) {
                Logs.pushClickedEvents("DLG_rate", "RATE", "share", String.valueOf(152));
                // The negative rating button shares the store page link through a chooser and
                // postpones the prompt by 7,776,000,000 ms (90 days).
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.play_game));
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                PrefUtils.saveToPrefsLong("LIKE_UPDATE", System.currentTimeMillis() + 7776000000L);
                UtilityFn.startActivityForEmail(this, Intent.createChooser(sendIntent, getString(R.string.msgSendTxt)), R.string.mesaj10);
            } else if (code == FEEDBACK_DIALOG) {
                Logs.pushClickedEvents("DLG_fdbk", "FEEDBACK", "NO", "N_" + 152);
                // Declining feedback postpones the prompt by 120 days.
                PrefUtils.saveToPrefsLong("LIKE_UPDATE", System.currentTimeMillis() + 10368000000L);
            } else {
                getCurrentlyDisplayedFragment().negativeActionDialogClick(code, data);
            }
        }

    }

    /**
     * Neutral buttons have no effect for any dialog code.
     */
    public void neutralActionDialogClick(int code, String... data) {

    }
}
