/*
 * Builds a statistics page for one game at a time. It has a spinner of games that have rows in the
 * favoriteDrawings or officialResults tables, tabs that pick a statistic column, a radio choice of
 * data source and a sortable list of counts per value. For numeric columns it also shows a graph
 * with last-7, last-30 and by-date toggles. configureForPageState wires the fixed widgets once,
 * and a spinner selection stores GAME_ID_KEY and calls updateView, which rebuilds the data area
 * from fragment state and the cached result lists. Tab clicks, header clicks, the radio group and
 * the draw-limit link each change that state and call updateView again, while the 30-day toggle is
 * gated by a premium check that leads to a buy dialog or a rewarded ad.
 */
package com.mitario.baseapp.main.stats;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.mitario.baseapp.adapters.GameSpinnerListAdapter;
import com.mitario.baseapp.adapters.GameStatsListAdapter;
import com.mitario.baseapp.adapters.GraphStatsView;
import com.mitario.baseapp.adapters.SeekBarHeaders;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.MinMaxAvg;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.StatsUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.Utilities;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements the dialog callback interface so that button clicks on dialogs opened through
 * DialogUtil come back here, routed by dialog id to positiveActionDialogClick or
 * negativeActionDialogClick.
 */
public class MoreStatsView extends CustomWindow implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity {
    /**
     * Dialog ids; they only need to differ from each other so the switch statements in the click
     * handlers can tell the buy dialog from the reward dialog.
     */
    public static final int DIALOG_GRAPH_BUY = 41604645;
    public static final int DIALOG_GRAPH_REWARDS = 41604123;
    // Page state variables
    public static final String COLUMN_NAME_KEY = "COLUMN_NAME_KEY";
    public static final String TABLE_NAME_KEY = "TABLE_NAME_KEY";
    /**
     * Fragment-state key for how many draws to load; a null or negative value counts as unset, and
     * setCurrentVal then fills in the row count capped at 1000.
     */
    public static final String GAME_LIMIT_KEY = "GAME_LIMIT_KEY";
    /**
     * Fragment-state key for the selected game id; updateView reads it to look up the
     * GameSettings, and the spinner listener writes it.
     */
    public static final String GAME_ID_KEY = "GAME_ID_KEY";

    /**
     * These two keys go to PrefUtils preferences rather than fragment state, so they persist
     * across pages.
     */
    public static final String OPTIONS_SHOW_KEY = "OPTIONS_SHOW_KEY";
    public static final String SAVE_SETTINGS_KEY = "SAVE_SETTINGS_KEY";

    private ViewGroup pageView;

    /**
     * Null until a load succeeds and again after the ad is dismissed; loadRewardAd only starts a
     * new request while this is null.
     */
    private RewardedAd rewardedAd;

    private LinearLayout graphContainer;
    private GraphStatsView graphStatsView;

    private TextView tabMin, tabMax, tabSum, tabBall, tabOdds, tabEven;
    private TextView tabBonus;
    private CheckBox chkUpdateSettings;

    private Spinner spinnerSettings;
    private ArrayList<GameSettings> games;

    /**
     * Page state opened by configurePage when the user chooses to buy and an offer is available.
     */
    private Enum premiumBuyState;

    /**
     * Row counts of the stats table and of favoriteDrawings for the current game; the radio and
     * draw-limit handlers later overwrite them with the chosen limit.
     */
    private Integer gameLimitOfficial, gameLimitHist;
    /**
     * Row count of the currently selected source, passed to the clickable "based on" text as the
     * upper bound.
     */
    private Integer maxNumberOfDraws;

    /**
     * Per-source caches of loaded draws; updateView reloads a source only when its list is null or
     * empty.
     */
    private ArrayList<GamesResultsNY> resultsOfficial, resultsHistory;

    /**
     * Per-draw values of the selected numeric column, fed to the seek bar header; it is only
     * reassigned on numeric tabs.
     */
    private ArrayList<GameStatsItem> listOfValues;
    /**
     * Rows shown in the list view, rebuilt on every updateView.
     */
    private ArrayList<GameStatsItem> gameStatsItems;

    /**
     * Null means this is a root page: the launcher icon is shown and currentPageGoBack leaves back
     * handling to the caller.
     */
    private Enum backState;
    /**
     * Evaluated at construction and recomputed in updateView, showDialogReward and after a reward
     * is earned.
     */
    private boolean isPremiumOn = BuyUtil.hasStatsGraphicEnabled() || BuyUtil.hasStatsGraphTryFree();
    private CheckBox chkBxLast7, chkBxLast30, chkBxByDate;
    /**
     * Each flag remembers whether its checkbox was last applied as checked, so a non-premium
     * uncheck reaches the graph only once, right after a checked state was applied.
     */
    private boolean updateChk7 = true;
    private boolean updateChk30 = true;
    private boolean updateChkD = true;

    /**
     * Index of the selected game in games; onItemSelected compares against it to detect a real
     * change, and selectColumn sends it in analytics.
     */
    private int spinnerPosition;
    /**
     * Null until the first updateView sets BALL_ASC; as a field it survives the rebuilds triggered
     * by header clicks.
     */
    private SortMode sortMode;
    private ArrayList<Integer> gamesGenIds, gamesRezIds;


    /**
     * Each pair is toggled by one list header: ball value, number of times drawn, or last date.
     */
    public enum SortMode {BALL_ASC, BALL_DESC, TIMES_ASC, TIMES_DESC, DATE_ASC, DATE_DESC}

    public MoreStatsView(CustomFragment customFragment, Enum backState, Enum premiumState) {
        // The action bar shows the launcher icon on a root page and a back arrow when there is a
        // page to return to.
        super(customFragment, R.layout.stats_layout, backState == null ? R.drawable.ic_launcher : R.drawable.ic_back);

        this.backState = backState;
        this.premiumBuyState = premiumState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.statistics);
    }

    @Override
    public boolean currentPageGoBack() {
        // Returning false tells the caller this page did not handle back; otherwise it slides back
        // to backState.
        if (backState == null) {
            return false;
        } else {
            fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
            return true;
        }
    }


    @Override
    public void configureForPageState(final ViewGroup pageView, LayoutInflater inflater, Resources res) {
        this.pageView = pageView;
        final LinearLayout optionsContainer = (LinearLayout) pageView.findViewById(R.id.options_container);
        final CheckBox optionsCheckBox = (CheckBox) pageView.findViewById(R.id.checkbox_options);
        chkUpdateSettings = (CheckBox) pageView.findViewById(R.id.checkbox_update_settings);

        tabBall = pageView.findViewById(R.id.balls_tab);
        tabBonus = pageView.findViewById(R.id.bonus_tab);
        tabSum = pageView.findViewById(R.id.avg_tab);
        tabMin = pageView.findViewById(R.id.min_tab);
        tabMax = pageView.findViewById(R.id.max_tab);
        tabOdds = pageView.findViewById(R.id.odds_tab);
        tabEven = pageView.findViewById(R.id.even_tab);

        graphContainer = pageView.findViewById(R.id.graph_container);
        graphStatsView = graphContainer.findViewById(R.id.graph);

        chkBxLast7 = graphContainer.findViewById(R.id.checkbox_last7);
        // The last-7 box defaults to checked when nothing is saved.
        chkBxLast7.setChecked(PrefUtils.loadFromPrefsBoolean("GRAPHBX7", true));
        chkBxLast7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logs.logMsg("chkByLast7:" + isChecked);
                PrefUtils.saveToPrefsBoolean("GRAPHBX7", isChecked);

                // Premium users and check events always reach the graph; for a non-premium
                // uncheck, updateChk7 decides, so repeated unchecks are not forwarded twice.
                if (isPremiumOn || isChecked || updateChk7) {
                    Logs.logMsg("update graph: chkBxLast7:" + isChecked);
                    graphStatsView.setSeven(isChecked, isPremiumOn);
                    updateChk7 = isChecked;
                }
                // Without premium, the three toggles are exclusive. The flags are cleared before
                // setChecked(false) so the other listeners, re-entered by those calls, skip their
                // graph update and non-premium branches.
                if (!isPremiumOn && isChecked) {
                    updateChk30 = false;
                    updateChkD = false;
                    updateChk7 = isChecked;
                    chkBxLast30.setChecked(false);
                    chkBxByDate.setChecked(false);
                }
            }
        });
        chkBxLast30 = graphContainer.findViewById(R.id.checkbox_last30);
        // A saved last-30 choice is restored only while premium is on, so the box starts unchecked
        // without it.
        chkBxLast30.setChecked(PrefUtils.loadFromPrefsBoolean("GRAPHBX30", false) && isPremiumOn);
        chkBxLast30.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logs.logMsg("chkByLast30:" + isChecked);
                // Without premium, a check opens the buy dialog and is reverted at once; the
                // revert re-enters this listener with false and only logs.
                if (!isPremiumOn) {
                    if (isChecked) {
                        showDialogReward();
                        // remove tick on checkbox
                        chkBxLast30.setChecked(false);
                    } else {
                        Logs.logMsg("don't do anything is not premium");
                    }
                } else {
                    PrefUtils.saveToPrefsBoolean("GRAPHBX30", isChecked);
                    if (isPremiumOn || isChecked || updateChk30) {
                        Logs.logMsg("update graph: chkBxLast30:" + isChecked);
                        graphStatsView.setThirty(isChecked, isPremiumOn);
                        updateChk30 = isChecked;
                    }
                    // While on timed trial access, the remaining time is shown in whole minutes,
                    // e.g. 300,000 ms / 1,000 / 60 = 5.
                    if (!BuyUtil.hasStatsGraphicEnabled()) {
                        Toast.makeText(fragment.getContext(), String.format(getString(R.string.time_left), BuyUtil.getStatsGraphTimeLeft() / 1_000 / 60), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        chkBxByDate = graphContainer.findViewById(R.id.checkbox_date);
        chkBxByDate.setChecked(PrefUtils.loadFromPrefsBoolean("GRAPHBXDY", false) && isPremiumOn);
        chkBxByDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logs.logMsg("chkByDate:" + isChecked);
                PrefUtils.saveToPrefsBoolean("GRAPHBXDY", isChecked);
                // Same gating as the last-7 box: an uncheck reaches the graph only if a checked
                // state was applied before.
                if (isPremiumOn || isChecked || updateChkD) {
                    Logs.logMsg("update graph: chkBxLastD:" + isChecked);
                    graphStatsView.setByDate(isChecked, isPremiumOn);
                    updateChkD = isChecked;
                }
                // Checking by-date without premium clears the other two boxes; flags are reset
                // first so their re-entered listeners make no graph calls.
                if (!isPremiumOn && isChecked) {
                    updateChk30 = false;
                    updateChkD = isChecked;
                    updateChk7 = false;
                    chkBxLast30.setChecked(false);
                    chkBxLast7.setChecked(false);
                }
            }
        });
        chkUpdateSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores whether the seek bar header should save its settings; updateView passes
                // the checkbox state on to setSeekBar.
                PrefUtils.saveToPrefsBoolean(SAVE_SETTINGS_KEY, isChecked);
            }
        });

        // options are shown first, then the saved choice is applied shortly after
        optionsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                optionsContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                PrefUtils.saveToPrefsBoolean(OPTIONS_SHOW_KEY, isChecked);
            }
        });
        // Read into an effectively final local so the delayed runnable below can capture it; the
        // default is to show the options.
        boolean isOptionEnabled = PrefUtils.loadFromPrefsBoolean(OPTIONS_SHOW_KEY, true);
        optionsContainer.setVisibility(View.VISIBLE);
        optionsCheckBox.setChecked(isOptionEnabled);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                optionsContainer.setVisibility(isOptionEnabled ? View.VISIBLE : View.GONE);
            }
        }, 150);
        chkUpdateSettings.setChecked(PrefUtils.loadFromPrefsBoolean(SAVE_SETTINGS_KEY, true));

        spinnerSettings = (Spinner) pageView.findViewById(R.id.spinner_games);

        // Ids of games that have rows in each table; either list may be null or empty.
        gamesGenIds = DbOpenHelper.getGamesIdsFromTable("favoriteDrawings");
        gamesRezIds = DbOpenHelper.getGamesIdsFromTable("officialResults");

        // Merges both id lists without duplicates, keeping generated ids first, e.g. [3, 5] and
        // [5, 7] give [3, 5, 7].
        ArrayList<Integer> gamesId = new ArrayList<>();
        games = new ArrayList<>();
        if (gamesGenIds != null && gamesGenIds.size() > 0) {
            for (Integer gameSetId : gamesGenIds) {
                gamesId.add(gameSetId);
            }
        }
        if (gamesRezIds != null && gamesRezIds.size() > 0) {
            for (Integer gameSetId : gamesRezIds) {
                if (!gamesId.contains(gameSetId)) {
                    gamesId.add(gameSetId);
                }
            }
        }
        // Maps each id to its GameSettings in that same order; ids with no matching settings are
        // dropped.
        for (Integer gameSetId : gamesId) {
            for (GameSettings gameSettings : MainApplication.getAllGamesSets()) {
                if (gameSettings.getGameId().equals(gameSetId)) {
                    games.add(gameSettings);
                }
            }
        }

        // A placeholder entry keeps the spinner from being empty when no game has data.
        if (games.size() < 1) {
            games.add(new GameSettings(getString(R.string.empty)));
        }
        setSpinner(spinnerSettings, games);

        // A missing or negative stored id falls back to 0 before it is mapped to a spinner
        // position. spinnerPosition is set before selection, so the first selection callback sees
        // no change and keeps the restored limit and caches.
        Integer gameSetId = fragment.getStateAsInteger(GAME_ID_KEY);
        gameSetId = gameSetId != null && gameSetId >= 0 ? gameSetId : 0;
        spinnerPosition = UtilityFn.getIdFromList(games, gameSetId);
        spinnerSettings.setSelection(spinnerPosition);

        // Each tab passes the database column name that DbOpenHelper queries and that
        // COLUMN_NAME_KEY stores.
        tabBonus.setOnClickListener(setOnClickTab("bonus_balls"));
        tabBall.setOnClickListener(setOnClickTab("balls"));
        tabSum.setOnClickListener(setOnClickTab("sum_of_balls"));
        tabMin.setOnClickListener(setOnClickTab("min_ball"));
        tabMax.setOnClickListener(setOnClickTab("max_ball"));
        tabOdds.setOnClickListener(setOnClickTab("odd_balls_count"));
        tabEven.setOnClickListener(setOnClickTab("even_balls_count"));
    }

    /**
     * Counts the game's rows in both sources and picks the selected one as maxNumberOfDraws. Only
     * when no limit is stored does it store a default of min(count, 1000), e.g. 2,500 rows give
     * 1000 and 40 rows give 40.
     */
    private void setCurrentVal(GameSettings currentGameSettings) {
        // The WHERE clause is built by concatenating the integer game id into the text.
        gameLimitOfficial = DbOpenHelper.getCountRow(currentGameSettings.getDbTableNameStats(), " WHERE (" + "settings_id" + " == " + currentGameSettings.getGameId() + ")");
        gameLimitHist = DbOpenHelper.getCountRow("favoriteDrawings", " WHERE (" + "settings_id" + " == " + currentGameSettings.getGameId() + ")");

        boolean isOfficialTable = fragment.getStateAsBoolean(TABLE_NAME_KEY, true);
        maxNumberOfDraws = isOfficialTable ? gameLimitOfficial : gameLimitHist;

        if (fragment.getStateAsInteger(GAME_LIMIT_KEY) == null || fragment.getStateAsInteger(GAME_LIMIT_KEY) < 0) {
            Integer gameLimitToSet = isOfficialTable ? gameLimitOfficial : gameLimitHist;
            gameLimitToSet = gameLimitToSet <= 1000 ? gameLimitToSet : 1000;
            fragment.putState(GAME_LIMIT_KEY, gameLimitToSet.intValue());
        }
    }

    /**
     * Builds one listener per tab; a click highlights the tab, stores the column and rebuilds the
     * page.
     */
    private View.OnClickListener setOnClickTab(final String columnName) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilityFn.logMsg("column:" + columnName);
                selectColumn(columnName);
                fragment.putState(COLUMN_NAME_KEY, columnName);
                updateView();
            }
        };
    }

    /**
     * The listener keeps the activity and adapter, but its work is done through this page's
     * fields: games, spinnerPosition and updateView.
     */
    public void setSpinner(Spinner spinner, ArrayList<GameSettings> games) {
        //------------ Adapter settings
        GameSpinnerListAdapter adapter = new GameSpinnerListAdapter(fragment.getActivityOnScreen(), games, false);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new myOnItemSelectedListener(fragment.getActivityOnScreen(), adapter));
    }

    /**
     * Rebuilds the whole data area from fragment state on each call. It resolves the game and
     * source table, loads results if the cache is empty, then builds either a value histogram with
     * graph or the ball levels. Finally it sets the sort arrows, wires the headers, radio group
     * and draw-limit link, sorts and binds the list.
     */
    private void updateView() {
        // Premium may have changed since the last build, e.g. after a reward, so it is rechecked;
        // non-premium users get an ad requested in advance.
        isPremiumOn = BuyUtil.hasStatsGraphicEnabled() || BuyUtil.hasStatsGraphTryFree();
        if (!isPremiumOn) {
            loadRewardAd();
        }

        GameSettings currentGameSettings = DbOpenHelper.getGameSettingsFromDB(fragment.getStateAsInteger(GAME_ID_KEY));
        // An unknown or null game id aborts the build after logging and asking the fragment to
        // refresh its state.
        if (currentGameSettings == null) {
            Logs.pushClickedEvents("MORE_STATS", "Error", GAME_ID_KEY, "null");
            fragment.refreshCurrentState();
            return;
        }

        setCurrentVal(currentGameSettings);

        final LinearLayout dataContainer = (LinearLayout) pageView.findViewById(R.id.data_container);
        final SeekBarHeaders seekBarHeader = pageView.findViewById(R.id.seek_bar_w_header_container);
        // If the layout does not yet hold these views, the build is retried through a state
        // refresh instead of failing.
        if (dataContainer == null || seekBarHeader == null) {
            fragment.refreshCurrentState();
            return;
        }
        dataContainer.removeAllViews();
        // With attachToRoot true, inflate returns dataContainer itself, so the lookups below
        // search the whole data container.
        LinearLayout statsContainer = (LinearLayout) fragment.getActivityOnScreen().getLayoutInflater().inflate(R.layout.stats_container, dataContainer, true);

        LinearLayout ball_header_container = statsContainer.findViewById(R.id.header_ball_container);
        LinearLayout times_header_container = statsContainer.findViewById(R.id.header_times_container);
        LinearLayout date_header_container = statsContainer.findViewById(R.id.header_date_container);
        final RadioButton chkBxOfficial = pageView.findViewById(R.id.use_official);
        final RadioButton chkBxGenerated = pageView.findViewById(R.id.use_generated);
        // The first radio is labelled official only for official games with a web address;
        // otherwise it is labelled as generated data.
        chkBxOfficial.setText(getString(currentGameSettings.isOfficialGame() && currentGameSettings.hasWebAddress() ? R.string.use_official : R.string.use_generated));
        RadioGroup radioGroup = pageView.findViewById(R.id.use_container);

        Integer drawLimit = fragment.getStateAsInteger(GAME_LIMIT_KEY);
        // A missing limit defaults to 1000 draws.
        drawLimit = drawLimit == null ? 1000 : drawLimit;
        chkBxGenerated.setEnabled(true);


        Integer gameSetId = currentGameSettings.getGameId();
        boolean isOfficialSelected = fragment.getStateAsBoolean(TABLE_NAME_KEY, true);
        Logs.logMsg("gameSetId:" + gameSetId + "  isOfficialSelected:" + isOfficialSelected);
        // Brings the radio buttons in line with the stored source choice, checking only the one
        // that is not yet checked.
        if (isOfficialSelected && !chkBxOfficial.isChecked()) {
            chkBxOfficial.setChecked(true);
        } else if (!isOfficialSelected && !chkBxGenerated.isChecked()) {
            chkBxGenerated.setChecked(true);
        } else {
            Logs.logMsg("is some check:" + isOfficialSelected);
        }

        String dbTable;
        // The first radio stands for appDrawings or officialResults depending on its label, e.g. a
        // non-official game labelled "use generated" reads appDrawings; the second radio always
        // reads favoriteDrawings.
        if (chkBxOfficial.isChecked()) {
            if (getString(R.string.use_generated).equals(chkBxOfficial.getText().toString())) {
                dbTable = "appDrawings";
            } else {
                dbTable = "officialResults";
            }
        } else {
            dbTable = "favoriteDrawings";
        }

        // The game settings decide first: a positive bonus-ball count shows the bonus tab.
        boolean hasBonusBalls = UtilityFn.getStringAsInt(currentGameSettings.getBonusBallsToGet()) > 0;
        // Results are reloaded only when the cached list for the selected source is null or empty;
        // changing the game or the draw limit clears the caches to force this.
        if ((isOfficialSelected && (resultsOfficial == null || resultsOfficial.size() < 1)) || (!isOfficialSelected && (resultsHistory == null || resultsHistory.size() < 1))) {
            if (isOfficialSelected) {
                resultsOfficial = DbOpenHelper.getGamesResults(currentGameSettings.getGameId(), dbTable, 0, false, drawLimit, null);
            } else {
                resultsHistory = DbOpenHelper.getGamesResults(currentGameSettings.getGameId(), dbTable, 0, false, drawLimit, null);
            }
        }
        // The bonus tab also shows when the first loaded or cached draw has a bonus ball.
        ArrayList<GamesResultsNY> cachedResults = isOfficialSelected ? resultsOfficial : resultsHistory;
        hasBonusBalls = hasBonusBalls || (cachedResults != null && cachedResults.size() > 0 && cachedResults.get(0).getMega_ball() != null && cachedResults.get(0).getMega_ball().length() > 0);
        // Defaults to the sum-of-balls tab when no column was chosen yet.
        String columnName = fragment.getStateAsString(COLUMN_NAME_KEY, "sum_of_balls");
        // in case of non Bonus balls
        if (!hasBonusBalls && "bonus_balls".equals(columnName)) {
            columnName = "balls";
        }

        selectColumn(columnName);
        tabBonus.setVisibility(hasBonusBalls ? View.VISIBLE : View.GONE);

        // Persists the source choice so later rebuilds and setCurrentVal read the same value.
        fragment.putState(TABLE_NAME_KEY, isOfficialSelected);

        gameStatsItems = new ArrayList<>();

        // Numeric columns become a histogram: one bucket per value from 0 to the column maximum,
        // counting draws and tracking each bucket's latest date.
        if (!"balls".equals(columnName) && !"bonus_balls".equals(columnName)) {
            listOfValues = DbOpenHelper.getGamesStatsColumnValues(columnName, dbTable, currentGameSettings.getGameId(), drawLimit);
            MinMaxAvg minMaxAvg = DbOpenHelper.getGamesStats(columnName, dbTable, currentGameSettings.getGameId(), drawLimit);
            // With a bucket width of 1, iter is simply the maximum, e.g. a max sum of 150 gives
            // 151 buckets for 0..150.
            final Integer createRange = 1;
            Integer iter = "sum_of_balls".equals(columnName) ? minMaxAvg.getMax() : minMaxAvg.getMax();
            iter = iter < createRange ? iter : iter / createRange;
            for (int i = 0; i <= iter; i++) {
                gameStatsItems.add(new GameStatsItem(i * createRange, 0L));
            }
            // Each draw value increments its bucket and updates its last date; values outside the
            // bucket range are ignored.
            for (GameStatsItem item : listOfValues) {
                Integer index = (int) (item.getValue() / createRange);
                if (index < gameStatsItems.size()) {
                    gameStatsItems.get(index).incrementNumberOfDraws();
                    gameStatsItems.get(index).updateLastDate(item.getLast_date());
                    gameStatsItems.set(index, gameStatsItems.get(index));
                }
            }
            // Strips leading empty buckets so the list starts at the smallest drawn value, e.g.
            // sums starting at 40 drop buckets 0..39; empty buckets after the first non-empty one
            // stay.
            boolean isAgain = true;
            while (isAgain) {
                if (gameStatsItems.size() > 0 && gameStatsItems.get(0).getNumber_of_draws().equals(0)) {
                    gameStatsItems.remove(0);
                } else {
                    isAgain = false;
                }
            }
            // The header gets the raw values and whether its settings should be saved; it reports
            // range changes back through the listener below.
            seekBarHeader.setSeekBar(listOfValues, currentGameSettings, columnName, chkUpdateSettings.isChecked());
            seekBarHeader.setOnValueChangeListener(new SeekBarHeaders.OnUpdateValuesListener() {
                @Override
                public void onValuesChanged(MinMaxAvg minAvgMax) {
                    Logs.logMsg("the minAvgMax = " + minAvgMax);
                    if (graphStatsView != null) {
                        graphStatsView.setMinMaxAvg(minAvgMax);
                    }
                }
            });
            if (graphContainer != null) {
                graphContainer.setVisibility(View.VISIBLE);
                // Checkbox states are passed before the data so the graph draws with the current
                // toggles and the header's current min, max and average.
                graphStatsView.setChecks(chkBxLast7.isChecked(), chkBxLast30.isChecked(), chkBxByDate.isChecked());
                graphStatsView.setGamesDetails(currentGameSettings, isOfficialSelected ? resultsOfficial : resultsHistory, columnName, seekBarHeader.getMinMaxAvg());
            }
        } else { // set for Balls and Bonus Balls
            if (gameStatsItems.size() > 0 && gameStatsItems.get(0).getNumber_of_draws().equals(0)) {
                gameStatsItems.remove(0);
            }
            // Ball and bonus tabs list per-ball levels built from the cached draws of the selected
            // source, and they hide the graph.
            gameStatsItems = StatsUtil.getLevelsWithDate(isOfficialSelected ? resultsOfficial : resultsHistory, currentGameSettings, columnName);
            seekBarHeader.setSeekBar(listOfValues, currentGameSettings, columnName, null);
            graphContainer.setVisibility(View.GONE);
        }

        final TextView ball_arrow = statsContainer.findViewById(R.id.ball_arrow);
        final TextView times_arrow = statsContainer.findViewById(R.id.times_arrow);
        final TextView date_arrow = statsContainer.findViewById(R.id.date_arrow);
        final TextView ball_header = statsContainer.findViewById(R.id.ball_header);

        final RadioButton finalChkBxOfficial = chkBxOfficial;
        final GameSettings finalCurrentGameSettings = currentGameSettings;

        // Count columns are labelled with the plural heading, all others with the singular one.
        ball_header.setText(getString(!"odd_balls_count".equals(columnName) && !"even_balls_count".equals(columnName) ?
                R.string.ball : R.string.balls));

        if (sortMode == null) {
            sortMode = SortMode.BALL_ASC;
        }
        // Only the header of the active sort column shows an arrow, up for ascending and down for
        // descending.
        if (sortMode.equals(SortMode.BALL_ASC) || sortMode.equals(SortMode.BALL_DESC)) {
            ball_arrow.setVisibility(View.VISIBLE);
            ball_arrow.setText(sortMode.equals(SortMode.BALL_ASC) ? fragment.getString(R.string.arrow_up) : fragment.getString(R.string.arrow_down));
        }
        if (sortMode.equals(SortMode.TIMES_ASC) || sortMode.equals(SortMode.TIMES_DESC)) {
            times_arrow.setVisibility(View.VISIBLE);
            times_arrow.setText(sortMode.equals(SortMode.TIMES_ASC) ? fragment.getString(R.string.arrow_up) : fragment.getString(R.string.arrow_down));
        }
        if (sortMode.equals(SortMode.DATE_ASC) || sortMode.equals(SortMode.DATE_DESC)) {
            date_arrow.setVisibility(View.VISIBLE);
            date_arrow.setText(sortMode.equals(SortMode.DATE_ASC) ? fragment.getString(R.string.arrow_up) : fragment.getString(R.string.arrow_down));
        }
        // A header click flips direction within its own column or switches to that column
        // ascending, e.g. TIMES_DESC then a ball click gives BALL_ASC, and then rebuilds.
        ball_header_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortMode = sortMode.equals(SortMode.BALL_ASC) ? SortMode.BALL_DESC : SortMode.BALL_ASC;
                updateView();
            }
        });
        times_header_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortMode = sortMode.equals(SortMode.TIMES_ASC) ? SortMode.TIMES_DESC : SortMode.TIMES_ASC;
                updateView();
            }
        });
        date_header_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortMode = sortMode.equals(SortMode.DATE_ASC) ? SortMode.DATE_DESC : SortMode.DATE_ASC;
                updateView();
            }
        });

        // On a source change it recomputes the table, counts that table's rows and clamps the
        // stored limit. For example, a limit of 1000 with 250 rows becomes 250, and a null limit
        // with 5,000 rows becomes 1000.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String dbTable;
                boolean isOfficialSelected = checkedId == R.id.use_official;
                // The table is read from the first radio's checked state and label, in the same
                // way as in updateView, while checkedId only sets the stored flag.
                if (finalChkBxOfficial.isChecked()) {
                    if (getString(R.string.use_generated).equals(finalChkBxOfficial.getText().toString())) {
                        dbTable = "appDrawings";
                    } else {
                        dbTable = "officialResults";
                    }
                } else {
                    dbTable = "favoriteDrawings";
                }
                maxNumberOfDraws = DbOpenHelper.getCountRow(dbTable, " WHERE (" + "settings_id" + " == " + finalCurrentGameSettings.getGameId() + ")");
                gameLimitOfficial = gameLimitOfficial == null || gameLimitOfficial > maxNumberOfDraws ? maxNumberOfDraws : gameLimitOfficial;
                gameLimitOfficial = gameLimitOfficial > 1_000 ? 1_000 : gameLimitOfficial;
                fragment.putState(GAME_LIMIT_KEY, gameLimitOfficial.intValue());
                fragment.putState(TABLE_NAME_KEY, isOfficialSelected);
                Logs.logMsg(" TABLE_NAME_KEY updated:" + isOfficialSelected);
                Logs.pushClickedEvents("STATS_VIEW", "" + dbTable, finalCurrentGameSettings.getKeyEvent(), checkedId + "_gId:" + finalCurrentGameSettings.getGameId() + "_limit" + gameLimitOfficial);
                updateView();
            }
        });

        final TextView tv = pageView.findViewById(R.id.based_on_test);
        // The clickable text shows drawLimit out of maxNumberOfDraws. A new count is stored as the
        // limit and clears the current source's cache, so the rebuild reloads exactly that many
        // draws.
        Utilities.handleSpanClickable(tv, drawLimit, maxNumberOfDraws, new BallsDrawUtil.EditDraw() {
            @Override
            public void updateDraw(int cnt, String tableName) {
                if (fragment.getStateAsBoolean(TABLE_NAME_KEY, true)) {
                    gameLimitOfficial = cnt;
                } else {
                    gameLimitHist = cnt;
                }
                fragment.putState(GAME_LIMIT_KEY, cnt);
                if (fragment.getStateAsBoolean(TABLE_NAME_KEY, true)) {
                    resultsOfficial = null;
                } else {
                    resultsHistory = null;
                }
                updateView();
            }
        });

        ListView listView = (ListView) dataContainer.findViewById(R.id.games_listview);
        // Sorts by the active mode; the last branch keeps ascending value order as the fallback.
        Collections.sort(gameStatsItems, new Comparator() {
            @Override
            public int compare(Object game1, Object game2) {
                GameStatsItem game1Data = (GameStatsItem) game1;
                GameStatsItem game2Data = (GameStatsItem) game2;
                if (sortMode.equals(SortMode.BALL_ASC)) {
                    return game1Data.getValue().compareTo(game2Data.getValue());
                } else if (sortMode.equals(SortMode.BALL_DESC)) {
                    return game2Data.getValue().compareTo(game1Data.getValue());
                } else if (sortMode.equals(SortMode.TIMES_ASC)) {
                    return game1Data.getNumber_of_draws().compareTo(game2Data.getNumber_of_draws());
                } else if (sortMode.equals(SortMode.TIMES_DESC)) {
                    return game2Data.getNumber_of_draws().compareTo(game1Data.getNumber_of_draws());
                } else if (sortMode.equals(SortMode.DATE_ASC)) {
                    return game1Data.getLast_date().compareTo(game2Data.getLast_date());
                } else if (sortMode.equals(SortMode.DATE_DESC)) {
                    return game2Data.getLast_date().compareTo(game1Data.getLast_date());
                }
                return game1Data.getValue().compareTo(game2Data.getValue());
            }
        });

        // The interstitial is requested at the end of every rebuild, including ones from sort and
        // tab clicks.
        listView.setAdapter(new GameStatsListAdapter(fragment, gameStatsItems, columnName));
        AdsUtil.showInterstitial(fragment.getActivityOnScreen(), "Stats");
    }

    /**
     * Logs the tab with the spinner position and highlights exactly the tab whose column matches;
     * an unknown name highlights none.
     */
    private void selectColumn(String columnName) {
        Logs.pushClickedEvents("STATS_VIEW", "tab_" + columnName, "game_id_" + spinnerPosition, "tab_" + columnName + "_" + spinnerPosition);
        tabBonus.setSelected("bonus_balls".equals(columnName));
        tabBall.setSelected("balls".equals(columnName));
        tabSum.setSelected("sum_of_balls".equals(columnName));
        tabMin.setSelected("min_ball".equals(columnName));
        tabMax.setSelected("max_ball".equals(columnName));
        tabOdds.setSelected("odd_balls_count".equals(columnName));
        tabEven.setSelected("even_balls_count".equals(columnName));
    }

    /**
     * Starts an ad load early so it may be ready if the user picks the free reward. The second
     * dialog button, labelled free reward, arrives in negativeActionDialogClick with
     * DIALOG_GRAPH_BUY.
     */
    private void showDialogReward() {
        loadRewardAd();
        isPremiumOn = BuyUtil.hasStatsGraphicEnabled() || BuyUtil.hasStatsGraphTryFree();
        String message = getString(R.string.stats_graph_dialog_msg) + "\n" + getString(R.string.you_can_buy_later);
        DialogUtil.showDialog(fragment, DIALOG_GRAPH_BUY, getString(R.string.premium_feature), message, R.string.buy, R.string.free_reward, R.string.cancel, new String[0]);
    }

    @Override
    public void positiveActionDialogClick(int id, String... args) {
        switch (id) {
            case DIALOG_GRAPH_BUY:
                // With an offer available, the buy button opens the premium page; otherwise it
                // starts the stats-graph purchase directly.
                if (FeaturesUtil.isAnyOfferAvailable()) {
                    Logs.pushClickedEvents("STATS", "FEATURE", "Click_DLG_ST_GRF", "POS_DLG_ST_GRF_BUY");
                    fragment.configurePage(premiumBuyState, MyFragment.ShiftStyle.SHIFT_FROM_BOTTOM);
                } else {
                    BuyUtil.buyItem(fragment.getActivityOnScreen(), getString(R.string.sku_stats_graf));
                    BuyUtil.createDeal("MULTI_STATS_GRAPH");
                }
                break;
            case DIALOG_GRAPH_REWARDS:
                // create deal:
                BuyUtil.createDeal("MULTI_STATS_GRAPH");
                // If no ad is loaded yet, the tap only starts a load, and the user must trigger
                // the reward again once the banner appears.
                if (rewardedAd != null) {
                    Logs.pushClickedEvents("REWARDS", "FEATURE", "Click_DLG_ST_GRF", "POS_DLG_MAGIC_WAND_REWARDS");
                    showRewardAds();
                } else {
                    Logs.pushClickedEvents("REWARDS", "FEATURE", "NOT_LOADED_ST_GRF", "ST_GRF_NOT_LOAD");
                    loadRewardAd();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void negativeActionDialogClick(int id, String... args) {
        switch (id) {
            case DIALOG_GRAPH_BUY:
                if (TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
                    loadRewardAd();
                    DialogUtil.showDialog(fragment, DIALOG_GRAPH_REWARDS, getString(R.string.free_reward), getString(R.string.free_reward_msg_stats_grf), R.string.reward_watch, R.string.cancel);
                    Logs.pushClickedEvents("STATS", "REWARDS", "GRAPH_STATS_DIALOG", "NG_DLG_ST_GRF");
                }
                break;
            case DIALOG_GRAPH_REWARDS:
                // Cancelling the reward dialog still records the deal and logs the cancel.
                BuyUtil.createDeal("MULTI_STATS_GRAPH");
                Logs.pushClickedEvents("STATS", "REWARDS", "Cancel_DIALOG", "NG_DLG_ST_GRF_REWARDS");
                break;
            default:
                break;
        }
    }


    //------------- REWARDS -------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void loadRewardAd() {
        if (BuyUtil.hasStatsGraphicEnabled() || BuyUtil.hasStatsGraphTryFree()) {
            Logs.logMsg("It IS premium STATS GRAPH so NO reward Ads.");
        } else {
            Logs.logMsg("is NOT premium STATS GRAPH so load reward Ads.");
            if (rewardedAd == null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                final FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Logs.logMsg("onAdShowedFullScreenContent. Send Analytics");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the ad reference to null so you don't show the ad a second time.
                        Logs.logMsg("onAdDismissedFullScreenContent. Send Analytics");
                        rewardedAd = null;
                        // The dismiss time is also stored under the same preference key used when
                        // an ad is shown.
                        PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                    }

                };
                RewardedAd.load(fragment.getContext(), fragment.getString(R.string.ad_reward_stats_graf),
                        adRequest, new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(RewardedAd ad) {
                                // the ad was loaded.
                                setRewardsBannerGraphStats();
                                rewardedAd = ad;
                                rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Logs.logE("Error loading rewards STATS GRAPH." + loadAdError.getMessage());
                                Logs.pushClickedEvents("REWARDS", "Error", "NOT_LOADED_ST_GRF", "NOT_LOAD_E:" + loadAdError.getCode() + loadAdError.getMessage());
                                super.onAdFailedToLoad(loadAdError);

                            }
                        });
            } else {
                setRewardsBannerGraphStats();
            }
        }
    }

    /**
     * Shows the loaded ad and records the show time; without a loaded ad it logs and starts a load
     * instead.
     */
    private void showRewardAds() {
        if (rewardedAd != null) {
            PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
            rewardedAd.show(fragment.getLifecycleActivity(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Handle the reward.
                    PrefUtils.saveToPrefsLong("MULTI_STATS_GRAPH", System.currentTimeMillis() + rewardItem.getAmount() * 60_000L);
                    isPremiumOn = BuyUtil.hasStatsGraphicEnabled() || BuyUtil.hasStatsGraphTryFree();
                    String msg = getString(R.string.reward_received_stats_avg);
                    Toast.makeText(fragment.getContext(), msg, Toast.LENGTH_SHORT).show();
                    Logs.logMsg(msg);
                    Logs.pushClickedEvents("REWARDS", "MULTI_STATS_GRAPH", "STS_GRF:" + rewardItem.getAmount(), "RWD_PRVD_TM_LFT:" + TimeUtil.getTimeFromMilsec(BuyUtil.getStatsGraphTimeLeft()));
                }
            });
            Logs.logMsg("!!!!!!!!!!!! REWARD VIDEO STATS GRAPH is SHOWN ****");
        } else {
            Logs.pushClickedEvents("REWARDS", "MULTI_STATS_GRAPH", "NOT_LOADED_GRAPH", "STATS_GRF_NOT_LOAD");
            loadRewardAd();
        }
    }

    /**
     * Returns early if the fragment has no view. The stored dismiss value is a suppress-until
     * time: closing or clicking the banner sets it to now plus 60,000 ms, so the banner stays
     * hidden for one minute.
     */
    public void setRewardsBannerGraphStats() {
        if (fragment == null || fragment.getView() == null) {
            return;
        }
        final LinearLayout offers_container = (LinearLayout) fragment.getView().findViewById(R.id.offers_container);
        String title = fragment.getResources().getString(R.string.free_reward);
        String description = fragment.getResources().getString(R.string.free_reward_msg_stats_avg);
        long dismissTime = PrefUtils.loadFromPrefsLong("ADS_DISMISS_MS_MULTI_STATS_GRAPH", 0L);
        if (dismissTime != 0 && dismissTime > System.currentTimeMillis()) {
            Logs.logE("USER dismissed the reward Stats Graph." + TimeUtil.getTimeFromMilsec(System.currentTimeMillis() - dismissTime));
            return;
        }
        if (title != null && title.length() > 0 && description != null && description.length() > 0) {
            final ViewGroup header = (RelativeLayout) LayoutInflater.from(fragment.getActivityOnScreen()).inflate(R.layout.promote_layout, null);
            final TextView title_tv = (TextView) header.findViewById(R.id.promote_ttl);
            TextView description_tv = (TextView) header.findViewById(R.id.promote_msg);
            title_tv.setText(title);
            description_tv.setText(description);

            ImageView icon = header.findViewById(R.id.icon_promote);
            icon.setBackground(fragment.getResources().getDrawable(R.drawable.ic_ads));
            // A saturation of 0 draws the ad icon in grayscale.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            icon.setColorFilter(filter);
            final View close = header.findViewById(R.id.close_promote);

            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing removes the banner and suppresses it for the next minute.
                    offers_container.removeAllViews();
                    PrefUtils.saveToPrefsLong("ADS_DISMISS_MS_MULTI_STATS_GRAPH", System.currentTimeMillis() + 60000L);
                }
            });
            close.setVisibility(View.VISIBLE);
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the banner also suppresses it for a minute and then tries to show
                    // the ad.
                    Logs.pushClickedEvents("REWARDS", "Click_MULTI_STATS_GRAPH", fragment.getInitialSelectedWindow().name(),
                            "view_item");
                    PrefUtils.saveToPrefsLong("ADS_DISMISS_MS_MULTI_STATS_GRAPH", System.currentTimeMillis() + 60000L);
                    showRewardAds();
                }
            });

            // Existing content is cleared first so at most one banner sits in the container.
            offers_container.removeAllViews();
            offers_container.addView(header);
        }
    }
    //------------- REWARDS -------------------------------------------------------------------------------------------------------------------------------------------------------------------

    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        Activity mLocalContext;
        ArrayAdapter<GameSettings> mLocalAdapter;

        public myOnItemSelectedListener(Activity c, ArrayAdapter<GameSettings> localAdapter) {
            mLocalContext = c;
            mLocalAdapter = localAdapter;
        }

        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
            // Only a different position resets the limit and both caches. Re-selecting the same
            // position, as the first callback after configureForPageState does, keeps the restored
            // limit and cached draws.
            final boolean isChangedPos = spinnerPosition != position;
            if (isChangedPos) {
                // A null limit makes setCurrentVal compute the default for the new game on the
                // next build.
                fragment.putState(GAME_LIMIT_KEY, null);
                resultsOfficial = null;
                resultsHistory = null;
            }
            GameSettings currentGameSettings = games.get(position);
            // The game id is stored before updateView, which reads it from fragment state rather
            // than from the position.
            fragment.putState(GAME_ID_KEY, currentGameSettings.getGameId());
            Logs.pushClickedEvents("STATS", "Select_Pos:" + position, "GMid:" + currentGameSettings.getGameId(), currentGameSettings.getExtraData() + "_pos:" + position + "_sz:" + parentView.getCount());
            spinnerPosition = position;
            updateView();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

}
