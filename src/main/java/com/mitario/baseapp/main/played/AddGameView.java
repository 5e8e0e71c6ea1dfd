/*
 * Lets the user pick or generate a lottery number set, edit its balls and record it as played with
 * a start date and play count. A draw arriving through the fragment's "GAME_SELECTED" state with a
 * settings id is shown for editing, and the spinner is hidden. Otherwise a spinner over all game
 * settings drives generation of a random draw, which is stored in history at once. Saving writes a
 * played-game record and links the draw to it. Back, clone and every ball edit push gameToPlay
 * into the fragment state, so a reconfigure or the previous page sees the latest draw.
 */
package com.mitario.baseapp.main.played;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.BallsLayout;
import com.mitario.baseapp.adapters.GameSpinnerListAdapter;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.DatePickerDialog;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AddGameView extends CustomWindow {

    /**
     * The draw currently on screen. Generation, spinner selection and clone replace or change it,
     * and its drawId and playedId decide whether a save inserts or reuses rows.
     */
    private LottoDrawing gameToPlay;

    private Enum backState;
    private BallsLayout ballContainer;
    private GregorianCalendar calendarStart;
    private EditText timesPlayedEditText;
    /**
     * Spinner index of the last handled selection. The listener compares against it to tell a
     * re-report of the same game from a change.
     */
    private int spinnerPosition;
    private GameSettings selectedGameSettings;
    private String exclud;
    private String nrfav;


    public AddGameView(CustomFragment fragment, Enum backState) {
        super(fragment, R.layout.games_played_add, R.drawable.ic_back);
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.play_game);
    }

    @Override
    public boolean currentPageGoBack() {
        UtilityFn.logMsg("backState:" + backState.toString());
        // Stored before navigating, so the back page receives the draw with its latest ids and
        // balls.
        fragment.putState("GAME_SELECTED", gameToPlay);
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }


    @SuppressWarnings("deprecation")

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources resources) {
        gameToPlay = (LottoDrawing) fragment.getState("GAME_SELECTED");
        ballContainer = (BallsLayout) pageView.findViewById(R.id.ball_container);
        View generateButton = pageView.findViewById(R.id.imgRefresh);
        // The generate button is visible only inside PlayedGamesFragment. Its click uses
        // selectedGameSettings at click time, so it follows the latest spinner choice.
        generateButton.setVisibility(fragment instanceof PlayedGamesFragment ? View.VISIBLE : View.GONE);
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateAndSaveGame(selectedGameSettings);
            }
        });
        Spinner spinner = (Spinner) pageView.findViewById(R.id.spinner_games_with_updates);

        SharedPreferences spinnerPrefs = fragment.getActivityOnScreen().getSharedPreferences("SpinnerPrefs", Context.MODE_PRIVATE);
        // Only a draw whose settings id is at least 1 counts as coming from history. Null or any
        // other draw starts a new game.
        LottoDrawing gameSelectedFromHistory = (gameToPlay != null && gameToPlay.getSettingsId() >= 1) ? gameToPlay : null;
        exclud = spinnerPrefs.getString("Excluse", "");
        nrfav = spinnerPrefs.getString("Numere", "");

        GamesPlayed playedGameForDrawing = null;

        if (gameSelectedFromHistory != null) {
            // The settings are looked up so the save log has a key event. The played record is
            // loaded only when playedId > 0, so its count and start date prefill the fields below.
            selectedGameSettings = DbOpenHelper.getGameSettingsFromDB(gameSelectedFromHistory.getSettingsId());
            spinner.setVisibility(View.GONE);
            if (gameSelectedFromHistory.getPlayedId() != null && gameSelectedFromHistory.getPlayedId() > 0)
                playedGameForDrawing = DbOpenHelper.getPlayedGame(gameSelectedFromHistory.getPlayedId());
            ballContainer.removeAllViews();
            ballContainer.ballsList(fragment.getActivityOnScreen(), gameToPlay, getEditBallInterface(ballContainer, gameToPlay));
        } else {
            // A placeholder draw that generateAndSaveGame replaces a few lines later.
            gameToPlay = new LottoDrawing();
            int itemSelectedFromSpinner = spinnerPrefs.getInt("GAME_SELECTED_PALAYED", 0);

            // The preference holds a game id (written by the spinner listener). The helper's
            // result is used as the spinner position.
            spinnerPosition = UtilityFn.getIdFromList(MainApplication.getAllGamesSets(), itemSelectedFromSpinner);
            setSpinner(spinner, pageView, MainApplication.getAllGamesSets());
            spinner.setSelection(spinnerPosition);
            selectedGameSettings = (GameSettings) spinner.getItemAtPosition(spinnerPosition);
            // A draw is generated and stored right away. When the spinner then reports this same
            // position, the listener reuses the newest stored draw for that game instead of
            // generating another.
            generateAndSaveGame(selectedGameSettings);
        }


        TextView dateField = (TextView) pageView.findViewById(R.id.date_selector);

        timesPlayedEditText = (EditText) pageView.findViewById(R.id.number_of_games);
        int numberGames = 1;
        // The count defaults to 1 for a new game. Otherwise it shows the played record's count.
        timesPlayedEditText.setText("" + (playedGameForDrawing != null ? playedGameForDrawing.getNumber_of_games_played() : numberGames));
        calendarStart = new GregorianCalendar();
        // The start date defaults to now, unless the played record has one.
        if (playedGameForDrawing != null) calendarStart.setTimeInMillis(playedGameForDrawing.getStart_date());
        dateField.setText(TimeUtil.getDateAsString(calendarStart.getTimeInMillis()));
        // The picked date is copied into calendarStart, which the save reads.
        DatePickerDialog.SetDateTimeInterface dateCallBackStart = new DatePickerDialog.SetDateTimeInterface() {
            public void dateTimeSet(GregorianCalendar calendar, int mode) {
                calendarStart.setTimeInMillis(calendar.getTimeInMillis());
                dateField.setText(TimeUtil.getDateAsString(calendar.getTimeInMillis()));
            }
        };

        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.showDialog(fragment.getActivityOnScreen(), 0, calendarStart, dateCallBackStart);
            }
        });

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is closed for every item, before the item is dispatched.
        closeKeyboard(timesPlayedEditText);
        if (item.getItemId() == R.id.save_menu_id) {
            SaveGameWithPlayOptions();
            // After saving, the page goes back the same way as the back button, which pushes
            // gameToPlay to the fragment state.
            fragment.currentPageGoBack();
            return true;
        } else if (item.getItemId() == R.id.clone_menu_id) {
            // Zeroing both ids makes the next save insert a new history row and a fresh played
            // record. Refreshing reconfigures from the stored draw, which still has its settings
            // id and so opens in edit mode.
            gameToPlay.setPlayedId(0);
            gameToPlay.setDrawId(0);
            fragment.putState("GAME_SELECTED", gameToPlay);
            fragment.refreshCurrentState();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Order matters here. First the draw gets a history id if it has none (drawId < 1), then the
     * played record is written, then the draw is linked to the played id. selectedGameSettings
     * must be non-null for the final log.
     */
    private void SaveGameWithPlayOptions() {
        if (gameToPlay.getDrawId() < 1) {
            Integer drawId = DbOpenHelper.addGameToHistory(gameToPlay);
            gameToPlay.setDrawId(drawId);
            UtilityFn.logMsg("game:" + gameToPlay.getGameName() + " id:" + gameToPlay.getDrawId() + " balls:" + gameToPlay.getBalls() + " bonus:" + gameToPlay.getBonusBall());
        }
        GamesPlayed playedGame = new GamesPlayed();
        playedGame.setStart_date(calendarStart.getTimeInMillis());
        // An existing played id is carried over, so the record is written under the same id
        // instead of a new one.
        if (gameToPlay.getPlayedId() != null && gameToPlay.getPlayedId() > 0)
            playedGame.setPlayed_id(gameToPlay.getPlayedId());
        playedGame.setNumber_of_games_played(UtilityFn.getStringAsInt(timesPlayedEditText.getText().toString().trim()));

        Integer playedID = DbOpenHelper.addPlayedGameToDB(playedGame);
        DbOpenHelper.updateGamePlayed(gameToPlay.getDrawId(), playedID);
        gameToPlay.setPlayedId(playedID);
        Logs.pushClickedEvents("PLD_ADD", "PLAYED",
                selectedGameSettings.getKeyEvent(), gameToPlay.getBallsAll() +
                "-d:" + calendarStart.getTimeInMillis() + "-t:" + playedGame.getNumber_of_games_played());
    }

    /**
     * Random numbers are generated from bd, tagged with bd's game id, inserted into history to get
     * a drawId, and the balls are redrawn. bd must be non-null.
     */
    private void generateAndSaveGame(GameSettings bd) {
        gameToPlay = LotoUtil.generateNumbers(bd);
        Locale deflocale = Resources.getSystem().getConfiguration().locale;
        // For the log label, the settings' extra data comes first, then its country, then the
        // system locale name.
        String countryLabel = bd.getCountry() != null ? bd.getCountry() : deflocale.toString();
        Logs.pushClickedEvents("PLD_ADD", "GENERAT", (bd.getExtraData() != null ? bd.getExtraData() : countryLabel) + "_" + bd.getGameName() + "_" + bd.getGameKey(), gameToPlay.getBallsAll());
        gameToPlay.setSettingsId(bd.getGameId());
        Integer insertId = DbOpenHelper.addGameToHistory(gameToPlay);
        gameToPlay.setDrawId(insertId);
        ballContainer.removeAllViews();
        ballContainer.ballsList(fragment.getActivityOnScreen(), gameToPlay, getEditBallInterface(ballContainer, gameToPlay));
    }

    /**
     * Each redraw builds a fresh callback bound to the same draw, so every new ball view edits
     * that draw.
     */
    private BallsDrawUtil.EditDraw getEditBallInterface(final BallsLayout ballsLayout, final LottoDrawing lottoDraw) {
        return new BallsDrawUtil.EditDraw() {
            @Override
            public void updateDraw(int position, String newBall) {

                String balls = lottoDraw.getBalls();
                String bonus = lottoDraw.getBonusBall();

                ArrayList<String> list = UtilityFn.createBallArray(lottoDraw.getBalls(), ",", 0);

                // Positions index the main balls first, then continue into the bonus balls.
                // Example: with 5 main balls, position 2 replaces the third main ball and position
                // 5 replaces bonus ball 0.
                if (position < list.size()) {
                    list.set(position, newBall);
                    lottoDraw.setBalls(UtilityFn.join(list, ", "));
                } else {
                    // positions past the main balls index into the bonus balls
                    if (bonus != null && bonus.length() > 0) {
                        // A position past both lists leaves the bonus entries as they were, but
                        // the bonus text is still rejoined with ", ".
                        ArrayList<String> listBonus = UtilityFn.createBallArray(lottoDraw.getBonusBall(), ",", 0);
                        if (listBonus.size() > position - list.size() && position - list.size() >= 0)
                            listBonus.set(position - list.size(), newBall);
                        lottoDraw.setBonusBall(UtilityFn.join(listBonus, ", "));
                    }
                }
                ballsLayout.removeAllViews();
                ballsLayout.ballsList(fragment.getActivityOnScreen(), lottoDraw, getEditBallInterface(ballsLayout, lottoDraw));

                // Every edit writes the draw to history again and shares it through the fragment
                // state. The returned id is only logged, never stored on lottoDraw.
                Integer drawId = DbOpenHelper.addGameToHistory(lottoDraw);
                UtilityFn.logMsg("game:" + lottoDraw.getGameName() + " id:" + drawId + " balls:" + lottoDraw.getBalls() + " bonus:" + lottoDraw.getBonusBall());
                fragment.putState("GAME_SELECTED", lottoDraw);
            }
        };
    }

    //USER USED TO SELECT DIFFERENT GAME FOR DISPLAY
    public void setSpinner(final Spinner gameSpinner, ViewGroup content, final ArrayList<GameSettings> games) {

        final GameSpinnerListAdapter spinnerAdapter = new GameSpinnerListAdapter(fragment.getActivityOnScreen(), games, true);
        spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        gameSpinner.setAdapter(spinnerAdapter);

        // The listener gets the page and the adapter, but it works through the outer view's
        // fields.
        gameSpinner.setOnItemSelectedListener(new myOnItemSelectedListener(fragment.getActivityOnScreen(), content, spinnerAdapter));

    }


    /**
     * Handles a spinner choice. Re-reporting the current position reuses the newest stored draw
     * for that game, and only generates one if none exists. A different position always generates
     * and stores a new draw. Each selection persists the game id and shows an interstitial.
     */
    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        Activity mLocalContext;
        ArrayAdapter<GameSettings> mLocalAdapter;
        ViewGroup pageView;

        public myOnItemSelectedListener(Activity ctx, ViewGroup pageView, ArrayAdapter<GameSettings> aa) {
            mLocalContext = ctx;
            mLocalAdapter = aa;
            this.pageView = pageView;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedGameSettings = (GameSettings) parent.getItemAtPosition(position);

            Logs.pushClickedEvents("Select", selectedGameSettings.getGameName() + "_" + selectedGameSettings.getGameKey(), "GameChangePurchase", "gcng:" + selectedGameSettings.getExtraData() + "_p:" + position);
            if (spinnerPosition == position) {
                // Asks for the game's stored history up to the current time. The first entry, if
                // any, becomes the draw shown.
                ArrayList<GamesResultsNY> allPastGames = DbOpenHelper.getGamesHistoryFromDB(selectedGameSettings.getGameId(), System.currentTimeMillis(), 1, false);
                if (allPastGames != null && allPastGames.size() > 0) {
                    gameToPlay = new LottoDrawing(allPastGames.get(0));
                    ballContainer.removeAllViews();
                    ballContainer.ballsList(fragment.getActivityOnScreen(), gameToPlay, getEditBallInterface(ballContainer, gameToPlay));
                } else {
                    generateAndSaveGame(selectedGameSettings);
                }
            } else {
                generateAndSaveGame(selectedGameSettings);
            }
            // Updated only after the comparison, so the next selection is compared against this
            // one.
            spinnerPosition = position;
            SharedPreferences.Editor editor = UtilityFn.getFilePreferences("SpinnerPrefs").edit();
            // The game id is stored rather than the spinner index, and configureForPageState reads
            // it back. commit() writes it synchronously.
            editor.putInt("GAME_SELECTED_PALAYED", selectedGameSettings.getGameId());
            editor.commit();
            AdsUtil.showInterstitial(fragment.getActivityOnScreen(), "Add_Game_Played");

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }


    }
}
