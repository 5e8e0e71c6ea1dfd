/*
 * Shows one saved lottery drawing taken from fragment state: its balls (editable), date, favourite
 * and played markers, and a block of statistics rows that set the drawing's own figures beside
 * min/avg/max values read from the database. configureForPageState loads the drawing stored under
 * "GAME_SELECTED" into gameToDisplay, and setGameResultDetails builds the page from it. Ball
 * edits, the played icon, the compare icon and each statistics row write values into the
 * fragment's state and then switch pages through configurePage. updateView rebuilds the statistics
 * block from scratch whenever the data source or row count changes, and its own click handlers
 * call it again. The delete menu item opens a confirmation dialog; a positive answer deletes the
 * drawing and returns to backState.
 */
package com.mitario.baseapp.main.hist;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.BallsLayout;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.api.MinMaxAvg;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.Utilities;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;

public class GameGenDetailsView extends CustomWindow implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity {
    /**
     * Drawing shown on this page, read from state in configureForPageState; the click handlers
     * below read and change this field rather than the method parameter.
     */
    private LottoDrawing gameToDisplay;
    /**
     * Page states this window navigates to, supplied by the owning fragment; backState is used
     * both for the back button and after a confirmed delete.
     */
    private Enum backState;
    private Enum playedAddPage;
    private Enum playedPageName;
    private Enum comparePageName;
    private Enum statsPageName;
    /**
     * Request code passed to the delete dialog; positiveActionDialogClick acts only when the
     * callback carries this value.
     */
    private static final Integer DIALOG_ID = 4543567;
    /**
     * Settings row for the drawing's game, loaded in setGameResultDetails; it may be null, which
     * disables the official-results choice and makes statistics rows ignore clicks.
     */
    private GameSettings selectedGameSettings;
    /**
     * Index last picked from the coverage span; it is stored but not read again in this class.
     */
    private int currentStatsSelected;

    public GameGenDetailsView(CustomFragment fragment, Enum backState, Enum playedAddPage
            , Enum playedPageName, Enum statsPageName, Enum comparePageName) {
        super(fragment, R.layout.games_details_with_stats, R.drawable.ic_back);

        this.backState = backState;
        this.playedAddPage = playedAddPage;
        this.playedPageName = playedPageName;
        this.statsPageName = statsPageName;
        this.comparePageName = comparePageName;
    }

    @Override
    public String getActionBarTitle() {
        LottoDrawing gameResultSelected = (LottoDrawing) fragment.getStateAsSerializable("GAME_SELECTED");
        if (gameResultSelected != null && gameResultSelected.getGameName() != null && gameResultSelected.getGameName().length() > 0) {
            return gameResultSelected.getGameName();
        } else {
            return getString(R.string.game_details);
        }
    }

    @Override
    public boolean currentPageGoBack() {
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup rootView, LayoutInflater inflater, Resources res) {
        gameToDisplay = (LottoDrawing) fragment.getStateAsSerializable("GAME_SELECTED");
        setGameResultDetails(rootView, gameToDisplay);
    }

    /**
     * Does nothing for a null drawing; otherwise it also reads the field gameToDisplay for the
     * icons, so that field must already hold the drawing, as configureForPageState ensures.
     */
    public void setGameResultDetails(View rootView, final LottoDrawing drawing) {
        if (drawing == null) {
            return;
        }
        TextView gameNameList = (TextView) rootView.findViewById(R.id.game_name_list);
        BallsLayout ballsContainer = (BallsLayout) rootView.findViewById(R.id.balls_container);
        TextView lastUpdated = (TextView) rootView.findViewById(R.id.last_updated);

        gameNameList.setText(drawing.getGameName());
        gameNameList.setVisibility(View.GONE);
        ballsContainer.setVisibility(View.VISIBLE);

        // The ball row is cleared first so that a refresh after a ball edit does not append a
        // second set of balls.
        ballsContainer.removeAllViews();
        ballsContainer.ballsList(fragment.getActivityOnScreen(), drawing, false, false, getEditBallInterface(drawing));

        // The date text is only set for a positive timestamp; otherwise the view keeps whatever
        // text it already has.
        if (drawing.getDate() != null && drawing.getDate() > 0) {
            lastUpdated.setText(TimeUtil.getDateTimeAsString(drawing.getDate()));
        }
        final ImageView icFav = (ImageView) rootView.findViewById(R.id.favorite_balls);
        final ImageView icPlayed = (ImageView) rootView.findViewById(R.id.played_balls);
        final ImageView compareGame = (ImageView) rootView.findViewById(R.id.compare);
        icFav.setVisibility(View.VISIBLE);
        compareGame.setVisibility(View.VISIBLE);


        // The icon reflects the current favourite flag before any click.
        icFav.setImageResource(gameToDisplay.isFavorite() ? R.drawable.ic_favorite_selected : R.drawable.ic_favorite_not_selected);

        icFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilityFn.logMsg("click on fav game: " + gameToDisplay.getGameName());
                // The icon is picked from the old flag, reversed, so it already shows the new
                // state; the database is then written with the negated value and the object is
                // toggled last, so all three agree.
                icFav.setImageResource(gameToDisplay.isFavorite() ? R.drawable.ic_favorite_not_selected : R.drawable.ic_favorite_selected);
                DbOpenHelper.updateGameFavorite(gameToDisplay.getDrawId(), !gameToDisplay.isFavorite());
                gameToDisplay.setIsFavorite(!gameToDisplay.isFavorite());
            }
        });

        compareGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the game settings and a results wrapper around the current drawing for
                // the compare page, then slides left to it.
                fragment.putState("GAME_SELECTEd", selectedGameSettings);
                fragment.putState("GENERAT", new GamesResultsNY(gameToDisplay));
                fragment.configurePage(comparePageName, MyFragment.ShiftStyle.SHIFT_LEFT);
            }
        });

        icPlayed.setImageResource(gameToDisplay.hasPlayed() ? R.drawable.ic_bought_active : R.drawable.ic_bought_inactive);
        icPlayed.setVisibility(View.VISIBLE);

        icPlayed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilityFn.logMsg("click on bought game: " + gameToDisplay.getGameName() + " hasPlayed:" + gameToDisplay.hasPlayed());
                // The played page and the add form both expect the drawing under "GAME_SELECTED";
                // a drawing already marked as played opens its details, otherwise the add form
                // opens.
                fragment.putState("GAME_SELECTED", GameGenDetailsView.this.gameToDisplay);
                fragment.configurePage(gameToDisplay.hasPlayed() ? playedPageName : playedAddPage, MyFragment.ShiftStyle.SHIFT_LEFT);
            }
        });

        LinearLayout statsOfGame = (LinearLayout) rootView.findViewById(R.id.statistics_of_game_container);
        // Counts saved drawings whose game_name contains this drawing's name; that count is passed
        // as both the starting and the maximum number of rows for the statistics.
        final Integer maxValSel = DbOpenHelper.getCountRow("favoriteDrawings", " WHERE (game_name like '%" + escapeSqlLiteral(drawing.getGameName()) + "%')");
        selectedGameSettings = DbOpenHelper.getGameSettingsFromDB(drawing.getSettingsId());
        updateView(statsOfGame, drawing, maxValSel, maxValSel, false);
    }

    /**
     * Doubles single quotes so a value can be placed inside a quoted SQL literal.
     */
    private static String escapeSqlLiteral(String value) {
        // For example O'Brien becomes O''Brien; String.valueOf turns a null name into the text
        // "null", so there is no null pointer here.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Rebuilds the whole statistics block; isOfficialSelected chooses between the
     * "officialResults" and "favoriteDrawings" tables, and currentValSel is how many rows the
     * statistics cover, with null meaning maxValSel.
     */
    private void updateView(final LinearLayout container, final LottoDrawing gameToDisplay, Integer currentValSel, final Integer maxValSel, final boolean isOfficialSelected) {
        UtilityFn.logMsg("view updated");
        container.removeAllViews();
        View llStatsView = fragment.getActivityOnScreen().getLayoutInflater().inflate(R.layout.select_stats, container, false);

        final RadioButton rb1 = (RadioButton) llStatsView.findViewById(R.id.use_official);
        final RadioButton rb2 = (RadioButton) llStatsView.findViewById(R.id.use_generated);
        // The selector row is added but kept hidden; the checked state of its radio buttons still
        // picks the table below.
        llStatsView.setVisibility(View.GONE);

        // Official results can only be chosen when the game's settings exist and mark it as
        // official.
        if (selectedGameSettings == null || !selectedGameSettings.isOfficialGame()) {
            rb1.setEnabled(false);
            rb2.setChecked(true);
        }
        rb1.setChecked(isOfficialSelected);
        rb2.setChecked(!isOfficialSelected);
        // Each radio button rebuilds the block with the same row count but the other source,
        // replacing this view and its listeners.
        rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView(container, gameToDisplay, currentValSel, maxValSel, true);
            }
        });
        rb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView(container, gameToDisplay, currentValSel, maxValSel, false);
            }
        });

        container.addView(llStatsView);
        final TextView coverageValue = (TextView) llStatsView.findViewById(R.id.based_on_test);
        // The requested count is clamped to the rows the chosen table holds for this game: asking
        // for 50 when only 30 match shows 30.
        final Integer statsCount = currentValSel == null ? maxValSel : currentValSel;
        final String tableName = rb1.isChecked() ? "officialResults" : "favoriteDrawings";
        final Integer maxStatsCount = DbOpenHelper.getCountRow(tableName, " WHERE (game_name like '%" + escapeSqlLiteral(GameGenDetailsView.this.gameToDisplay.getGameName()) + "%')");
        Integer valToDisplay = statsCount > maxStatsCount ? maxStatsCount : statsCount;

        // The coverage text is made clickable; picking a new count rebuilds the block with that
        // count, and maxStatsCount becomes the new maximum.
        Utilities.handleSpanClickable(coverageValue, valToDisplay, maxStatsCount, new BallsDrawUtil.EditDraw() {
            @Override
            public void updateDraw(int index, String ball) {
                currentStatsSelected = index;
                updateView(container, gameToDisplay, index, maxStatsCount, isOfficialSelected);
            }
        });

        final String bonusDigits = gameToDisplay.getBonusBall();
        String digits = gameToDisplay.getBalls();
        ArrayList<Integer> digitsBonus = UtilityFn.getAllItemsSplitted(bonusDigits);
        // A game has bonus balls only when the bonus string is non-empty; only then does each row
        // add a second figure in parentheses computed with the bonus values.
        final boolean gameHasBonus = gameToDisplay.getBonusBall() != null && gameToDisplay.getBonusBall().length() > 0;

        ArrayList<Integer> valuesSplited = UtilityFn.getAllItemsSplitted(digits);
        // Each query gets min, average and max of one stored column for this game's settings id,
        // over at most valToDisplay rows of the chosen table.
        MinMaxAvg sumResult = DbOpenHelper.getGamesStats("sum_of_balls", tableName, gameToDisplay.getSettingsId(), valToDisplay);
        MinMaxAvg oddCountResult = DbOpenHelper.getGamesStats("odd_balls_count", tableName, gameToDisplay.getSettingsId(), valToDisplay);
        MinMaxAvg evenCountResult = DbOpenHelper.getGamesStats("even_balls_count", tableName, gameToDisplay.getSettingsId(), valToDisplay);
        MinMaxAvg minResult = DbOpenHelper.getGamesStats("min_ball", tableName, gameToDisplay.getSettingsId(), valToDisplay);
        MinMaxAvg maxResult = DbOpenHelper.getGamesStats("max_ball", tableName, gameToDisplay.getSettingsId(), valToDisplay);

        // Five rows are added in a fixed order (average, min ball, max ball, odd count, even
        // count), each pairing this drawing's own figure with the database figures for the
        // matching column.
        container.addView(getStatsInView(getString(R.string.balls_avg) + ": " + UtilityFn.getAvgOfBallsStr(valuesSplited, null) +
                (gameHasBonus ? " (" + UtilityFn.getAvgOfBallsStr(valuesSplited, digitsBonus) + ")" : ""), sumResult, "sum_of_balls", isOfficialSelected, valToDisplay));
        container.addView(getStatsInView(getString(R.string.min_ball) + ": " + UtilityFn.getMinBalls(valuesSplited) +
                (gameHasBonus ? " (" + UtilityFn.getMinBalls(valuesSplited, UtilityFn.getMinBalls(digitsBonus)) + ")" : ""), minResult, "min_ball", isOfficialSelected, valToDisplay));
        container.addView(getStatsInView(getString(R.string.max_ball) + ": " + UtilityFn.getMaxBalls(valuesSplited) +
                (gameHasBonus ? " (" + UtilityFn.getMaxBalls(valuesSplited, UtilityFn.getMaxBalls(digitsBonus)) + ")" : ""), maxResult, "max_ball", isOfficialSelected, valToDisplay));
        container.addView(getStatsInView(getString(R.string.odd_balls) + ": " + UtilityFn.getOddBalls(valuesSplited) +
                (gameHasBonus ? " (" + UtilityFn.getOddBalls(valuesSplited, UtilityFn.getOddBalls(digitsBonus)) + ")" : ""), oddCountResult, "odd_balls_count", isOfficialSelected, valToDisplay));
        container.addView(getStatsInView(getString(R.string.even_balls) + ": " + UtilityFn.getEvenBalls(valuesSplited) +
                (gameHasBonus ? " (" + UtilityFn.getEvenBalls(valuesSplited, UtilityFn.getEvenBalls(digitsBonus)) + ")" : ""), evenCountResult, "even_balls_count", isOfficialSelected, valToDisplay));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the delete item on top of whatever menu the parent window builds.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_del, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before asking for confirmation, game settings are reloaded from the app resources into
        // the database; a failure to show the dialog is only printed, and the item still counts as
        // handled.
        if (item.getItemId() == R.id.del_id) {
            UtilityFn.logE("*********** update for games from file *************");
            UtilityFn.getGamesSettingsFromTextAndPopulateDb(fragment.getLifecycleActivity().getResources());
            try {
                DialogUtil.showDialog(fragment, DIALOG_ID, getString(R.string.del), getString(R.string.del_draw_msg), true, true, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the callback the ball row calls when a ball is changed; the index counts regular
     * balls first and then bonus balls.
     */
    private BallsDrawUtil.EditDraw getEditBallInterface(final LottoDrawing lottoDraw) {
        return new BallsDrawUtil.EditDraw() {
            @Override
            public void updateDraw(int index, String ball) {
                String digits = lottoDraw.getBalls();
                String bonusDigits = lottoDraw.getBonusBall();
                ArrayList<String> digitsArr = UtilityFn.createBallArray(digits, ",", 0);

                // With 5 regular balls, index 3 replaces the fourth regular ball, and index 6
                // replaces bonus position 1; with no bonus string an index past the regular balls
                // changes nothing but the drawing is still saved.
                if (index < digitsArr.size()) {
                    digitsArr.set(index, ball);
                    lottoDraw.setBalls(UtilityFn.join(digitsArr, ","));
                } else if (bonusDigits != null && bonusDigits.length() > 0) {
                    // bonus balls are indexed after the regular balls
                    ArrayList<String> bonusArr = UtilityFn.createBallArray(bonusDigits, ",", 0);
                    bonusArr.set(index - digitsArr.size(), ball);
                    lottoDraw.setBonusBall(UtilityFn.join(bonusArr, ","));
                }
                // The edited drawing is saved, then put back into state and the page refreshed, so
                // configureForPageState reloads it and redraws every view.
                Integer idRowSelected = DbOpenHelper.addGameToHistory(lottoDraw);

                UtilityFn.logMsg("game:" + lottoDraw.getGameName() + " id:" + idRowSelected + " balls:" + lottoDraw.getBalls() + " bonus:" + lottoDraw.getBonusBall());
                fragment.putState("GAME_SELECTED", lottoDraw);
                fragment.refreshCurrentState();
            }
        };
    }

    private View getStatsInView(String header, MinMaxAvg minMaxAvg, final String columnName
            , final boolean isOfficial, final Integer currentVal) {
        // Inflated without a parent, so the item's layout parameters come from the container it is
        // added to.
        View v = fragment.getActivityOnScreen().getLayoutInflater().inflate(R.layout.games_details_stats_item, null);
        TextView headerTV = (TextView) v.findViewById(R.id.header);
        headerTV.setText(header);

        TextView min = (TextView) v.findViewById(R.id.min_val);
        min.setText(String.valueOf(minMaxAvg.getMin()));
        TextView avrg = (TextView) v.findViewById(R.id.avrg_val);
        // The average is shown with two decimals in the default locale, for example 12.345 becomes
        // "12.35".
        String valAvg = String.format("%.2f", minMaxAvg.getAvg());
        avrg.setText(valAvg);
        TextView max = (TextView) v.findViewById(R.id.max_val);
        max.setText(String.valueOf(minMaxAvg.getMax()));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedGameSettings == null) {
                    return;
                }
                selectedGameSettings.getGameName();
                // Hands the statistics page the column name, the official flag (stored under the
                // table key), the game id and the row count currently shown, then slides left to
                // it.
                fragment.putState("COLUMN_NAME_KEY", columnName);
                fragment.putState("TABLE_NAME_KEY", isOfficial);
                // selectedGameSettings is loaded in setGameResultDetails; if no settings row
                // exists it may be null, and this click then does nothing.
                fragment.putState("GAME_ID_KEY", selectedGameSettings.getGameId());
                fragment.putState("GAME_LIMIT_KEY", currentVal);
                fragment.configurePage(statsPageName, MyFragment.ShiftStyle.SHIFT_LEFT);
            }
        });

        return v;
    }

    @Override
    public void positiveActionDialogClick(int requestCode, String... dataToSend) {
        // Other request codes are ignored; on confirmation the drawing is deleted by its draw id
        // and the page slides right to backState.
        if (requestCode == DIALOG_ID) {
            DbOpenHelper.delGameGenerated(gameToDisplay.getDrawId());
            UtilityFn.logMsg("click on Positive");
            fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        }
    }

    @Override
    public void negativeActionDialogClick(int requestCode, String... dataToSend) {
        UtilityFn.logMsg("click on Negative");
    }
}
