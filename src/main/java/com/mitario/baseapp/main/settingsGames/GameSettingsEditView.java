/*
 * An editing page for one game's settings. It loads the GameSettings stored in the fragment state
 * under "GAME_SET_TO_EDIT" and fills text fields, two range seek bars, weekday check boxes and
 * flags from it. Whenever it saves, deletes or leaves, it rebuilds a fresh GameSettings from the
 * widgets. Leaving compares that rebuilt copy's toSaveCheck() with the snapshot taken at load and
 * asks about saving when they differ. Saving writes to the database on a background task and then
 * updates topic subscription, notifications and stats. Delete, clone, history refresh and draw
 * clearing are driven by menu items, buttons and dialog request codes; the seek bar listeners
 * write ball ranges straight into the shared static gameSettings.
 */
package com.mitario.baseapp.main.settingsGames;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.RangeSeekBar;
import com.mitario.baseapp.api.GameDrive;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.NotificationsUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Receives dialog button clicks through DialogUtilActivity; the three request codes below decide
 * which action positiveActionDialogClick and negativeActionDialogClick take.
 */
public class GameSettingsEditView  extends CustomWindow implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity
{

    /**
     * Whether the user uses this game; read when rebuilding the settings and when deciding the
     * topic subscription.
     */
    private CheckBox cbUseGame;

    /**
     * Request code for the confirmation raised by the delete menu item; a positive answer removes
     * the stored settings.
     */
    private final static int DIALOG_ID = 43645275;
    /**
     * Request code for the unsaved-changes prompt: positive saves and leaves, negative discards
     * and leaves.
     */
    private final static int DIALOG_SAVE_ID = 43641175;
    /**
     * Request code for the confirmation that removes every stored draw of this game.
     */
    private final static int DIALOG_DELETE_DRAWS = 43644521;

    /**
     * historyUrl, gameIdCode and the three feed fields are filled and read back only in debug
     * builds; urlGame is read back only while visible.
     */
    private EditText urlGame, gameCountry, historyUrl, gameIdCode, gameRssId, gameRssUrl, gameRssName;
    private EditText gameName;
    /**
     * Page state returned to on back, after a save from the prompt, or after a discard.
     */
    private Enum backState;
    private TextView allData;
    private LinearLayout rangeMainContainer, rangeBonusContainer;
    private RangeSeekBar seekBarMainGame, seekBarBonus;
    /**
     * Rebuilt in setGameDefinitionExtra with index 0..6 standing for Monday..Sunday, which is what
     * the day helpers rely on.
     */
    private static ArrayList<CheckBox> dayCheckBoxes;
    /**
     * The settings being edited, shared with the seek bar listeners that write ball counts into it
     * directly; after each save it is replaced by the stored copy.
     */
    private static GameSettings gameSettings ;
    private CheckBox receiveUpdatesHeader;
    /**
     * toSaveCheck() snapshot taken at load and after each save; currentPageGoBack compares against
     * it to detect unsaved edits.
     */
    private String gameSetStr;
    private Button  updateHistBtn, clearAll;

    public GameSettingsEditView(MyFragment fragment, Enum previousState)
    {
        super(fragment, R.layout.edit_game_layout, R.drawable.ic_back);
        this.backState = previousState;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean currentPageGoBack()
    {
        // Rebuilt without cloning so the comparison covers what the widgets show now; the seek bar
        // values live in gameSettings, so they reach this copy through the GameSettings copy
        // constructor.
        GameSettings currentGameSets = getGameSettsChanged(false);
        // A null snapshot counts as changed, so the save prompt is shown.
        if (gameSetStr != null && gameSetStr.equals(currentGameSets.toSaveCheck()))
        {
            fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        }
        else
        {
            // The answer comes back through positiveActionDialogClick or negativeActionDialogClick
            // with DIALOG_SAVE_ID.
            DialogUtil.showDialog(fragment, DIALOG_SAVE_ID, getString(R.string.save),
                    getString(R.string.save_game_msg), R.string.save, R.string.discard, "");
        }
        // True in both branches, so the back press is always handled by this page.
        return true;
    }

    @Override
    public String getActionBarTitle()
    {
        return getString(R.string.gameEdit);
    }

    @Override
    public void configureForPageState(ViewGroup currentLayout, LayoutInflater inflater,
                                      Resources res)
    {
        // Every widget field is reassigned on each call so it points into the layout passed in,
        // including the redraw that follows a clone.
        getScreenActivity().closeKeyboard();
        View title = currentLayout.findViewById(R.id.title_game_name);
        gameName = currentLayout.findViewById(R.id.game_name_edittext);
        gameCountry = currentLayout.findViewById(R.id.game_country_edit);
        urlGame = currentLayout.findViewById(R.id.game_url_edittext);
        gameIdCode = currentLayout.findViewById(R.id.game_id_code);
        historyUrl = currentLayout.findViewById(R.id.history_link);
        gameRssId = currentLayout.findViewById(R.id.rss_id);
        gameRssUrl = currentLayout.findViewById(R.id.rss_url);
        gameRssName = currentLayout.findViewById(R.id.rss_name);
        allData = currentLayout.findViewById(R.id.game_all_details);
        clearAll = currentLayout.findViewById(R.id.button_clear_all);
        updateHistBtn = currentLayout.findViewById(R.id.btn_update_hist);
        receiveUpdatesHeader = currentLayout.findViewById(R.id.checkBox_receive_updates);
        cbUseGame = currentLayout.findViewById(R.id.cb_use_game);

        rangeMainContainer = currentLayout.findViewById(R.id.game_range_container);
        rangeBonusContainer = currentLayout.findViewById(R.id.bonus_range_container);
        // The main bar gets 1 as its first argument and the bonus bar 0; their selected minimum
        // holds the number of balls drawn and their selected maximum the highest ball.
        seekBarMainGame = new RangeSeekBar(1, 99, fragment.getActivityOnScreen());
        seekBarBonus = new RangeSeekBar(0, 99, fragment.getActivityOnScreen());
        rangeMainContainer.addView(seekBarMainGame);
        rangeBonusContainer.addView(seekBarBonus);
        // This method expects the state to hold a GameSettings and dereferences it on the next
        // line.
        gameSettings = (GameSettings) fragment.getState("GAME_SET_TO_EDIT");
        // A game not stored yet is the user's own; a null flag would read as official.
        if (gameSettings.getGameId() == null && gameSettings.getOfficialGame() == null)
            gameSettings.setOfficialGame(false);
        // Snapshot used by currentPageGoBack to detect unsaved edits.
        gameSetStr = gameSettings.toSaveCheck();
        // Debug builds show and fill the extra fields; getGameSettsChanged reads them back only
        // under the same check, so release builds keep the stored values.
        if (MainApplication.isDebug())
        {
            currentLayout.findViewById(R.id.rss_container).setVisibility(View.VISIBLE);
            historyUrl.setText(gameSettings.getHistory());
            gameIdCode.setText(gameSettings.getExtraData());
            gameRssId.setText(gameSettings.getRssId());
            gameRssUrl.setText(gameSettings.getRssLink());
            gameRssName.setText(gameSettings.getRssName());
            allData.setText(gameSettings.toString());
        }
        else
        {
            currentLayout.findViewById(R.id.rss_container).setVisibility(View.GONE);
        }
        if (gameSettings != null)
        {
            setGameDefinitionExtra(fragment, currentLayout);
        }

        // History refresh and draw clearing are offered only for official games the user uses.
        updateHistBtn.setVisibility(gameSettings.isUsed() && gameSettings.isOfficialGame() ? View.VISIBLE : View.GONE);
        clearAll.setVisibility(gameSettings.isUsed() && gameSettings.isOfficialGame() ? View.VISIBLE : View.GONE);
        updateHistBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new single-thread executor per click keeps the network and database work off
                // the UI thread; the returned "UPDATED" is not read.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                FutureTask<String> f = new FutureTask<>(new Callable<String>()
                {
                    @Override
                    public String call() {
                        try {
                            // refresh the remote config, then redraw the page
                            fragment.getActivityOnScreen().updateRemoteConfigCache(3600L, new Listeners.OnDataReceived() {
                                @Override
                                public void onInfoUpdated(ResponseOrError<?> info) {
                                    fragment.refreshCurrentState();
                                }
                            });

                            // Results come from the servers named in the config; the full history
                            // is then built from them together with this game's history drive.
                            GameDrive[] resultsFromServer = GetGamesResultsFromServers.getResultsFromConfig(gameSettings);
                            ArrayList games = GetGamesResultsFromServers.
                                    getGamesHistory(gameSettings, true,
                                            resultsFromServer, null,
                                            GetGamesResultsFromServers.getHistoryDrive
                                                    (gameSettings));
                            Logs.logMsg("history size: " + games.size());
                            // Stored draws are replaced only when the download returned at least
                            // one item, so an empty result leaves the existing draws in place.
                            if (games.size() > 0) {
                                DbOpenHelper.delAllDrawsOfGame(gameSettings.getGameId());
                                GetGamesResultsFromServers.saveAllToDb(games, gameSettings);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logs.logServer(e.getMessage());
                        }
                        return "UPDATED";
                    }
                });
                executor.execute(f);
            }
        });
        clearAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Only asks; the draws are removed in positiveActionDialogClick under
                // DIALOG_DELETE_DRAWS.
                DialogUtil.showDialog(fragment, DIALOG_DELETE_DRAWS, getString(R.string.del),
                        getString(R.string.del_draws_msg),
                        true, true, "");

            }
        });

        // Moves focus to the title so no edit field holds it when the page opens.
        title.requestFocus();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void configureForPageStateAfterActionBarUpdated(ViewGroup currentLayout, LayoutInflater inflater,
                                                           Resources res) {
    }

    /**
     * Fills the remaining widgets from gameSettings and registers listeners that keep the headers
     * and gameSettings in step with the seek bars. It needs the seek bars already created and
     * gameSettings already set by configureForPageState.
     */
    public void setGameDefinitionExtra(MyFragment fragment, ViewGroup currentLayout)
    {
        CheckBox checkBoxReceive = currentLayout.findViewById(R.id.checkBox_receive_updates);
        EditText gameN = currentLayout.findViewById(R.id.game_name_edittext);
        EditText gameC = currentLayout.findViewById(R.id.game_country_edit);
        TextView gameDef = currentLayout.findViewById(R.id.game_def);
        TextView bonus = currentLayout.findViewById(R.id.bonus_title);
        EditText gameUrl = currentLayout.findViewById(R.id.game_url_edittext);

        LinearLayout dayLinear = currentLayout.findViewById(R.id.days_container);
        // The web address field is shown only for user games; getGameSettsChanged reads it only
        // while visible, so an official game keeps its stored address.
        gameUrl.setVisibility((gameSettings.isOfficialGame() ? View.GONE : View.VISIBLE));

        //To change recurrent days language
        CheckBox monCheck = currentLayout.findViewById(R.id.day_mon);
        CheckBox tueCheck = currentLayout.findViewById(R.id.day_tue);
        CheckBox wenCheck = currentLayout.findViewById(R.id.day_wen);
        CheckBox thuCheck = currentLayout.findViewById(R.id.day_thu);
        CheckBox friCheck = currentLayout.findViewById(R.id.day_fri);
        CheckBox satCheck = currentLayout.findViewById(R.id.day_sat);
        CheckBox sunCheck = currentLayout.findViewById(R.id.day_sun);

        // Each label is the long day name of the date in the current week that falls on that
        // weekday, so the labels follow the device language.
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        sunCheck.setText(TimeUtil.getDayOfTheWeek(cal.getTimeInMillis(), Calendar.LONG));
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        monCheck.setText(TimeUtil.getDayOfTheWeek(cal.getTimeInMillis(), Calendar.LONG));
        cal.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
        tueCheck.setText(TimeUtil.getDayOfTheWeek(cal.getTimeInMillis(), Calendar.LONG));
        cal.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
        wenCheck.setText(TimeUtil.getDayOfTheWeek(cal.getTimeInMillis(), Calendar.LONG));
        cal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
        thuCheck.setText(TimeUtil.getDayOfTheWeek(cal.getTimeInMillis(), Calendar.LONG));
        cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        friCheck.setText(TimeUtil.getDayOfTheWeek(cal.getTimeInMillis(), Calendar.LONG));
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        satCheck.setText(TimeUtil.getDayOfTheWeek(cal.getTimeInMillis(), Calendar.LONG));

        gameUrl.setText(gameSettings.getWebAddress());

        // Name and country are editable only for user games; official games get a click listener
        // that shows the clone message instead.
        gameN.setEnabled(!gameSettings.isOfficialGame());
        if (gameSettings.isOfficialGame())
        {
            gameN.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.clone_msg), Toast.LENGTH_SHORT).show();
                    bonus.setFocusable(true);
                }
            });
        }
        gameC.setEnabled(!gameSettings.isOfficialGame());
        if (gameSettings.isOfficialGame())
        {
            gameC.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.clone_msg), Toast.LENGTH_SHORT).show();
                }
            });
        }

        // The order Monday..Sunday is what maps to day numbers 1..7 in getCheckedDays and
        // setCheckedDay.
        dayCheckBoxes = new ArrayList<>();

        dayCheckBoxes.add(monCheck);
        dayCheckBoxes.add(tueCheck);
        dayCheckBoxes.add(wenCheck);
        dayCheckBoxes.add(thuCheck);
        dayCheckBoxes.add(friCheck);
        dayCheckBoxes.add(satCheck);
        dayCheckBoxes.add(sunCheck);

        if (gameC != null && gameSettings != null)
        {
            gameC.setText(gameSettings.getCountry());
        }

        if (gameN != null && gameSettings != null)
        {
            // A parsed maximum below 1 is treated as unset: 5 balls from 49 are used, while a
            // stored "45" keeps the stored balls-to-draw and 45.
            int maxNumber = UtilityFn.getStringAsInt(gameSettings.getMaxBall());

            gameN.setText(gameSettings.getGameName() != null ? gameSettings.getGameName() : "");

            String ballsExtracted = maxNumber < 1 ? "5" : gameSettings.getBallsToExtract();
            Integer gameRange = maxNumber < 1 ? 49 : maxNumber;

            seekBarMainGame.setSelectedMinValue(UtilityFn.getStringAsInt(ballsExtracted));
            seekBarMainGame.setSelectedMaxValue(gameRange);
            // The values shown on the bar are written back so a saved copy carries them even when
            // the defaults were used.
            gameSettings.setBallsToExtract(ballsExtracted);
            gameSettings.setMaxBall(String.valueOf(gameRange));

            seekBarMainGame.setNotifyWhileDragging(true);

            String gameNumbers = getString(R.string.game_definition) + getGameDetails(ballsExtracted, gameRange);

            gameDef.setText(gameNumbers);
            seekBarMainGame.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener()
            {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue,
                                                        Object maxValue, boolean isDragging)
                {
                    // Minimum is the number of balls drawn and maximum the highest ball; both are
                    // stored as strings in gameSettings.
                    String updatedGameDef = getString(R.string.game_definition) +
                            getGameDetails(minValue, maxValue); // update header with new value
                    gameDef.setText(updatedGameDef);

                    gameSettings.setBallsToExtract(String.valueOf(minValue));
                    gameSettings.setMaxBall(String.valueOf(maxValue));
                }
            });

            // Bonus values are used exactly as parsed, with no defaults.
            int bonusBallsToGet = UtilityFn.getStringAsInt(gameSettings.getBonusBallsToGet());
            int bonusMaxNumber = UtilityFn.getStringAsInt(gameSettings.getBonusMaxNumber());
            seekBarBonus.setSelectedMinValue(bonusBallsToGet);
            seekBarBonus.setSelectedMaxValue(bonusMaxNumber);

            seekBarBonus.setNotifyWhileDragging(true);
            // The bonus header is rewritten only when the game has bonus balls; otherwise the
            // layout text stays.
            if (bonusBallsToGet > 0)
            {
                String currentBonus = getString(R.string.bonus_numbers_opt);
                // Keeps the resource text before its first "(" and appends the range, so "Title
                // (x)" with 2 of 12 becomes "Title " + " (2 <from> 12)".
                String title = (currentBonus.contains("(") ?
                        currentBonus.substring(0, currentBonus.indexOf("(")) : currentBonus) +
                        getGameDetails(bonusBallsToGet, bonusMaxNumber);
                bonus.setText(title);
            }

            seekBarBonus.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener()
            {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue,
                                                        Object maxValue, boolean isDragging)
                {
                    String bon = getString(R.string.bonus_numbers_opt);
                    String updatedExtra = (bon.contains("(") ?
                            bon.substring(0, bon.indexOf("(")) : bon) + getGameDetails(minValue, maxValue); // update header with new value
                    bonus.setText(updatedExtra);
                    gameSettings.setBonusBallsToGet(String.valueOf(minValue));
                    gameSettings.setBonusMaxNumber(String.valueOf(maxValue));
                }
            });

            boolean isEnabled = !(gameSettings.isOfficialGame() == null || !gameSettings.isOfficialGame());

            // Clears every box first, because setCheckedDays only ever checks boxes when it is
            // given days.
            setCheckedDays(dayCheckBoxes, null);

            ArrayList<Integer> days = new ArrayList<>();
            if (gameSettings.getGameDays() != null)
            {
                // Expects the stored days as numbers 1..7, Monday first, matching the format
                // getCheckedDays writes.
                days = UtilityFn.getAllItemsSplitted(gameSettings.getGameDays());
            }

            setCheckedDays(dayCheckBoxes, days);

            dayLinear.setVisibility(View.VISIBLE);
            cbUseGame.setChecked(gameSettings.isUseByUser());
            // The receive box appears only for official games and is ticked only when the game is
            // official and receiving is enabled.
            checkBoxReceive.setVisibility(gameSettings.isOfficialGame() ? View.VISIBLE : View.GONE);
            checkBoxReceive.setChecked(gameSettings.isReceiveEnabled() && gameSettings.isOfficialGame());

            bonus.setFocusable(true);
        }
    }

    /**
     * Builds the range suffix with the localized R.string.from read through the application
     * context, e.g. (6, 49) gives " (6 <from> 49)".
     */
    private static String getGameDetails(Object minValue, Object maxValue)
    {
        String from = MainApplication.getAppContext().getResources().getString(R.string.from);
        return " (" + minValue + " " + from + " " + maxValue + ")";
    }

    /**
     * Joins the 1-based positions of the checked boxes with commas: Monday and Friday give "1,5",
     * and no box gives "". It expects seven boxes.
     */
    private static String getCheckedDays(ArrayList<CheckBox> dayCheckBoxes)
    {
        String daysToCheck = "";
        for (int i = 0; i < 7; i++)
        {
            if (dayCheckBoxes.get(i).isChecked())
            {
                daysToCheck += (daysToCheck.length() < 1 ? "" : ",") + (i + 1);
            }
        }
        return daysToCheck;
    }

    /**
     * Checks the box whose 1-based position equals the day; values outside 1..7 match no box and
     * are ignored, and no box is ever unchecked here.
     */
    private static void setCheckedDay(ArrayList<CheckBox> dayCheckBoxes, Integer dayChecked)
    {
        for (int i = 0; i < 7; i++)
        {
            if (dayChecked.equals(i + 1))
            {
                dayCheckBoxes.get(i).setChecked(true);
            }
        }
    }

    /**
     * Null or empty input unchecks all seven boxes; otherwise only the listed days are checked and
     * the rest stay as they were.
     */
    private static void setCheckedDays(ArrayList<CheckBox> dayCheckBoxes, ArrayList<Integer> daysChecked)
    {
        if (daysChecked == null || daysChecked.size() < 1)
        { //No days given: clear every box
            for (int i = 0; i < 7; i++)
            {
                dayCheckBoxes.get(i).setChecked(false);
            }
            return;
        }

        for (Integer dayChecked : daysChecked)
        {
            setCheckedDay(dayCheckBoxes, dayChecked);
        }
    }

    /**
     * Builds a new GameSettings from a copy of gameSettings plus the current widget values, with
     * isClone passed to the copy constructor. It falls back to the fragment state and then to an
     * empty object. Ball ranges are not read from the bars here; they come from gameSettings,
     * which the listeners keep updated.
     */
    private GameSettings getGameSettsChanged(boolean isClone)
    {
        if (gameSettings == null)
        {
            gameSettings = (GameSettings) fragment.getState("GAME_SET_TO_EDIT");
        }
        if (gameSettings == null)
            gameSettings = new GameSettings();

        GameSettings gameSetsToSave = new GameSettings(gameSettings, isClone);
        gameSetsToSave.setGameName(gameName.getText().toString().trim());
        gameSetsToSave.setCountry(gameCountry.getText().toString().trim());
        gameSetsToSave.setReceiveUpdates(receiveUpdatesHeader.isChecked());

        // Official games hide this field, so their stored web address is not overwritten.
        if (urlGame.getVisibility() == View.VISIBLE)
        {
            gameSetsToSave.setWebAddress(urlGame.getText().toString().trim());
        }
        gameSetsToSave.setGameDays(getCheckedDays(dayCheckBoxes));
        gameSetsToSave.setUseGame(cbUseGame.isChecked());
        if (MainApplication.isDebug())//Only in debug builds
        {
            gameSetsToSave.setHistory(historyUrl.getText().toString().trim());
            gameSetsToSave.setExtraData(gameIdCode.getText().toString().trim());
            gameSetsToSave.setRssLink(gameRssUrl.getText().toString().trim());
            gameSetsToSave.setRssId(gameRssId.getText().toString().trim());
            gameSetsToSave.setRssName(gameRssName.getText().toString().trim());
        }

        Logs.logMsg("gameSetsToSave:" + gameSetsToSave.toLogs());

        return gameSetsToSave;
    }

    /**
     * Keeps the FCM topic named by the game's extra data in step with the two check boxes, turns
     * on result notifications and triggers a results update for official games. It does nothing
     * when the extra data is empty, and saveGamesInDB calls it from a background thread.
     */
    private void saveReceiveUpdate(GameSettings gameSettings)
    {
        if (gameSettings != null && !TextUtils.isEmpty(gameSettings.getExtraData()))
        {
            FirebaseMessaging fcm = com.google.firebase.messaging.FirebaseMessaging.getInstance();
            //Stay subscribed while the game is either used or receiving results
            if (!cbUseGame.isChecked() && !receiveUpdatesHeader.isChecked()) {
                fcm.unsubscribeFromTopic(gameSettings.getExtraData());
            }
            else
            {
                fcm.subscribeToTopic(gameSettings.getExtraData());
            }


            // Only ever turns notifications on; unticking the box does not turn them off here.
            if (receiveUpdatesHeader.isChecked())
            {
                NotificationsUtil.setNotifyForNewResults(true);
            }

            boolean shouldExtract = (cbUseGame.isChecked() || receiveUpdatesHeader.isChecked());
            if (shouldExtract && gameSettings.isOfficialGame()) {//Official games (server games)
                ResultsThreadUtil.updateGame(gameSettings, true, null);
            }

            // Logging the event is wrapped so that a failure here cannot stop the save.
            try
            {
                String state = "Select" + (gameSettings.isReceiveEnabled() ? "_T" : "_F");
                Logs.pushClickedEvents("RECEIVE_GAME",
                        state,
                        gameSettings.getKeyEvent(),
                        gameSettings.getGameId() +
                                (gameSettings.isUseByUser() ? "_T" : "_F"));
            }
            catch (Exception e)
            {
                Logs.logException(e);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Reads the state rather than the field; official games get menu_save, all others
        // menu_save_del.
        GameSettings gameSetToEdit = (GameSettings) fragment.getState("GAME_SET_TO_EDIT");
        inflater.inflate((gameSetToEdit != null && gameSetToEdit.isOfficialGame()) ?
                R.menu.menu_save : R.menu.menu_save_del, menu);
    }

    private void saveGamesInDB()
    {
        // Validity is decided by GameSettings.isValid; an invalid game saves nothing and only
        // shows the game_info_miss toast.
        final GameSettings gameSetToSave = getGameSettsChanged(false);

        if (gameSetToSave != null && gameSetToSave.isValid())
        {
            closeKeyboard();
            new AsyncTask<String, Integer, String>()
            {
                @Override
                protected String doInBackground(String... params)
                {
                    Locale currentLoc = fragment.getActivityOnScreen().getResources().getConfiguration().locale;
                    int dbId = DbOpenHelper.setValuesGameSettings(gameSetToSave, false);
                    // Worked out before setGameId overwrites the id: a game without an id yet is
                    // logged as "NEW".
                    String typeOfEdit = (gameSetToSave.getGameId() != null ? "EDIT" : "NEW");
                    gameSetToSave.setGameId(dbId);
                    gameSetToSave.setUpdatedByUser(true);
                    DbOpenHelper.setSettingsUpdatedByUser(dbId, true);
                    // The stored copy replaces both the state and the static field, so later edits
                    // and deletes use the database id.
                    fragment.putState("GAME_SET_TO_EDIT", gameSetToSave);
                    gameSettings = (GameSettings) fragment.getState("GAME_SET_TO_EDIT");
                    MainApplication.updateUserGamesSets();

                    saveReceiveUpdate(gameSettings);

                    Logs.pushClickedEvents("STGS_EDT", typeOfEdit, currentLoc.toString() +
                            "_" + gameSetToSave.getGameName(), gameSetToSave.getGameKey());

                    if (gameSettings != null && !gameSettings.isOfficialGame())
                    {
                        // Runs only for user games, after the game has been stored and has its
                        // database id.
                        LotoUtil.generateGamesForStats(gameSetToSave, 1000);
                    }
                    // The snapshot is reset so that leaving after a save does not prompt again.
                    gameSetStr = gameSetToSave.toSaveCheck();
                    return "";
                }

                @Override
                protected void onPostExecute(String result)
                {
                    // onPostExecute runs on the UI thread, which is where the toast is shown.
                    Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.game_saved_msg), Toast.LENGTH_SHORT).show();
                }
            }.execute();

        }
        else
        {
            Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.game_info_miss), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.save_menu_id)
        {
            saveGamesInDB();

            return true;
        }
        if (item.getItemId() == R.id.del_id)
        {
            DialogUtil.showDialog(fragment, DIALOG_ID, getString(R.string.del),
                    getString(R.string.del_sett_msg),
                    true, true, "");
            return true;
        }
        if (item.getItemId() == R.id.clone_menu_id)
        {
            // A game with no id is first stored as a clone copy to obtain one, because the clone
            // below is loaded from the database by id.
            if (gameSettings == null)
            {
                gameSettings = new GameSettings();
            }
            else if (gameSettings.getGameId() == null)
            {
                GameSettings gameSetsById = getGameSettsChanged(true);
                if (gameSetsById != null)
                {
                    Integer newClonedId = DbOpenHelper.setValuesGameSettings(gameSetsById, false);
                    gameSettings.setGameId(newClonedId);
                }
            }

            // Loaded from the database, so the clone carries the stored values of the game rather
            // than unsaved widget edits.
            GameSettings clonedGameSettings = DbOpenHelper.getGameSettingsFromDB(gameSettings.getGameId());
            clonedGameSettings.setGameId(null); // to create a new one
            // The name is the current name or the default plus " new " and the current second,
            // e.g. "Game new 37".
            String name = ((gameSettings != null && !TextUtils.isEmpty(gameSettings.getGameName()) ?
                    gameSettings.getGameName() :
                    getString(R.string.game_name)) + " new " + new GregorianCalendar().
                    get(Calendar.SECOND));
            clonedGameSettings.setGameName(name);
            clonedGameSettings.setWebAddress("");
            // A clone is always a user game, with its web address cleared so the field can be
            // edited.
            clonedGameSettings.setOfficialGame(false);
            fragment.putState("GAME_SET_TO_EDIT", clonedGameSettings);
            // Redraws the page, which loads the clone from the state.
            fragment.refreshCurrentState();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void negativeActionDialogClick(int reqCode, String... data) {
        // Only the save prompt's negative answer leaves the page; the other dialogs just log.
        if (reqCode == DIALOG_SAVE_ID) {
            fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        }
        UtilityFn.logMsg("click on Negative");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void positiveActionDialogClick(int who, String... data)
    {
        if (who == DIALOG_ID)
        {
            // The id comes from the rebuilt copy; a game that was never stored has none, so the
            // page simply goes back.
            GameSettings gameSettToDel = getGameSettsChanged(false);

            if (gameSettToDel != null && gameSettToDel.getGameId() != null)
            {
                DbOpenHelper.delGameSettings(gameSettToDel.getGameId());
                MainApplication.updateUserGamesSets();
            }
            fragment.currentPageGoBack();
        }
        else if (who == DIALOG_SAVE_ID)
        {
            // Checked before saving because saveGamesInDB works in the background and reports an
            // invalid game only by toast; the page leaves only when the save will go ahead.
            boolean isValidToSave = getGameSettsChanged(false).isValid();
            saveGamesInDB();
            if (isValidToSave)
                fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
            return;
        }
        else if (who == DIALOG_DELETE_DRAWS)
        {
            // Falls back to the fragment state; with no settings at all, nothing is deleted.
            if (gameSettings == null)
                gameSettings = (GameSettings) fragment.getState("GAME_SET_TO_EDIT");
            if (gameSettings == null)
                return;

            DbOpenHelper.delAllDrawsOfGame(gameSettings.getGameId());
            // del_draws_confirm is filled with the game's name and country.
            String resultDeleted = String.format
                    (getString(R.string.del_draws_confirm),
                            gameSettings.getGameNameCountry());
            Toast.makeText(fragment.getActivityOnScreen(), resultDeleted, Toast.LENGTH_SHORT).show();
        }
    }
}
