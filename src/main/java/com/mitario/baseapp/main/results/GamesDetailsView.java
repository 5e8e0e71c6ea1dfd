/*
 * Shows one draw result taken from GAME_SELECTED: its balls, then a stats block comparing this
 * draw's ball average, minimum, maximum, odd count and even count with min, average and max over
 * stored draws for the same settings id. The title joins the game name, an optional time and the
 * draw date. In debug builds a menu can resend the result notification or delete the draw. The
 * stats header's clickable span reruns updateView with a new row limit. When official results
 * match the game name, tapping a stat row stores the column and game id in fragment state and
 * opens the stats state.
 */
package com.mitario.baseapp.main.results;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.BallsLayout;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.MinMaxAvg;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.NotificationsUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.Utilities;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.List;

/**
 * Display details for selected game.
 */
public class GamesDetailsView extends CustomWindow {

    /**
     * Set in getActionBarTitle, so the menu handlers see whatever draw was loaded when the title
     * was last built.
     */
    private GamesResultsNY gameToDisplay;
    private String gameSettingsID;
    private Enum backState;
    /**
     * True when officialResults has at least one row whose game_name contains this draw's name; it
     * decides whether stat rows show numbers and respond to taps.
     */
    private boolean isInDb = false;
    private Enum statsState;
    /**
     * Destination after the last remaining draw is deleted; when null, backState is used instead.
     */
    private Enum mainRes;

    public GamesDetailsView(CustomFragment fr, Enum backS, Enum statsS, Enum mainRes) {
        super(fr, R.layout.games_details_with_stats, R.drawable.ic_back);
        this.backState = backS;
        this.mainRes = mainRes;
        this.statsState = statsS;
    }

    @Override
    public String getActionBarTitle() {
        gameToDisplay = (GamesResultsNY) fragment.getStateAsSerializable("GAME_SELECTED");
        gameSettingsID = (String) fragment.getStateAsSerializable("GAME_SETTINGS_ID");
        if (gameToDisplay != null && gameToDisplay.getGame_name() != null && gameToDisplay.getGame_name().length() > 0) {
            // The draw date is stored as a string and converted to a long for formatting, e.g.
            // name "X" with time "20:00" gives "X - 20:00 - <date>", and an empty time drops the
            // middle part.
            Long ts= UtilityFn.getStringAsLong(gameToDisplay.getDraw_date());

            return gameToDisplay.getGame_name() + ((gameToDisplay.getTime() != null && gameToDisplay.getTime().length() >= 1) ? " - " + gameToDisplay.getTime() : "") + " - "
                    + TimeUtil.getDateAsString(ts);
        } else {
            return getString(R.string.game_rez_info);
        }
    }

    @Override
    public boolean currentPageGoBack() {
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup content, LayoutInflater inflater, Resources resources) {
        // Read from state again rather than from the field; a null value makes
        // setGameResultDetails return without drawing.
        GamesResultsNY serializable = (GamesResultsNY) fragment.getStateAsSerializable("GAME_SELECTED");
        setGameResultDetails(content, serializable);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The save/delete menu is only inflated in debug builds.
        if (MainApplication.isDebug()) {
            inflater.inflate(R.menu.menu_save_del, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.save_menu_id) {
            NotificationsUtil.sendNotifGameResultIfWasNotSent(gameSettingsID, gameToDisplay);
        } else if (id == R.id.del_id) {
            NotificationsUtil.sendNotificationDeleteDraw(gameSettingsID, gameToDisplay);
            // After deleting, a query with limit 1 checks whether any draw is still stored for the
            // same settings id.
            DbOpenHelper.delGameWrong(gameToDisplay.getGame_id());
            List<GamesResultsNY> listAfterDel = DbOpenHelper.getGamesResultsFromDB(gameToDisplay.getSettingsId(), 1);
            if (listAfterDel.size() < 1) {
                Toast.makeText(fragment.getActivityOnScreen(), "No more games to del. Go to main results.", Toast.LENGTH_SHORT).show();
                fragment.putState("GAME_SELECTED", null);
                // With nothing left to show, the selection is cleared and the page moves on to the
                // main results state, or to backState when mainRes is null.
                fragment.configurePage((mainRes == null) ? backState : mainRes, MyFragment.ShiftStyle.SHIFT_LEFT);
            } else {
                // Other draws remain, so normal back navigation is used and GAME_SELECTED is left
                // as it was.
                currentPageGoBack();
            }
            return true;
        }

        // Items other than save and delete, and the save item after it sends its notification,
        // fall through to the base class.
        return super.onOptionsItemSelected(item);
    }


    /**
     * @param view               - where to draw
     * @param gameResult         -GameRes
     */
    public void setGameResultDetails(View view, final GamesResultsNY gameResult) {
        if (gameResult == null) return;
        TextView name = (TextView) view.findViewById(R.id.game_name_list);
        BallsLayout ballsIconContainer = (BallsLayout) view.findViewById(R.id.balls_container);
        TextView lastUpdated = view.findViewById(R.id.last_updated);
        lastUpdated.setVisibility(View.GONE);
        name.setText(gameResult.getGame_name());
        // The name text is set but then hidden along with the last-updated field; only the balls
        // are shown.
        name.setVisibility(View.GONE);
        ballsIconContainer.setVisibility(View.VISIBLE);
        // Clearing first means a repeated configure redraws the balls instead of appending a
        // second set.
        ballsIconContainer.removeAllViews();
        ballsIconContainer.ballsList(fragment.getActivityOnScreen(), gameResult, false, false, null);
        // quotes are doubled so the name stays inside the SQL string literal
        String gameName = gameResult.getGame_name() == null ? null
                : gameResult.getGame_name().replace("'", "''");
        // The row count serves three purposes: isInDb, the starting limit for the stats queries,
        // and the maximum offered by the header span; with 250 matching rows both limit and
        // maximum start at 250.
        Integer countRows = DbOpenHelper.getCountRow("officialResults", " WHERE (game_name" +
                " like '%" + gameName + "%')");
        // Must be set before updateView, because getStatsInView reads it when it builds each row.
        isInDb = countRows > 0;

        LinearLayout statsCont = (LinearLayout) view.findViewById(R.id.statistics_of_game_container);
        updateView(statsCont, gameResult, countRows, countRows);

    }

    /**
     * Rebuilds the whole stats block; newCountRows is the row limit passed to every stats query,
     * and maxVal stays fixed across reruns as the upper bound given to the header span.
     */
    private void updateView(final LinearLayout statsCont, final GamesResultsNY gameResult
            , final Integer newCountRows , final Integer maxVal) {
        UtilityFn.logMsg("view updated");
        // Clearing the container lets a rerun from the span callback replace the block instead of
        // adding to it.
        statsCont.removeAllViews();
        final TextView txtView = (TextView) fragment.getActivityOnScreen().getLayoutInflater().inflate(R.layout.header_stats, statsCont, false);
        // The callback re-enters updateView with the limit chosen by the user while keeping the
        // original maxVal.
        Utilities.handleSpanClickable(txtView, newCountRows, maxVal, new BallsDrawUtil.EditDraw() {
            @Override
            public void updateDraw(int limitNewValue, String msgText) {
                updateView(statsCont, gameResult, limitNewValue, maxVal);

            }
        });
        statsCont.addView(txtView);
        // A non-empty mega ball string adds a parenthesised second figure to each header that also
        // counts the mega balls.
        boolean isMegaball = gameResult.getMega_ball() != null && gameResult.getMega_ball().length() > 0;
        ArrayList<Integer> mBals = UtilityFn.getAllItemsSplitted(gameResult.getMega_ball());
        ArrayList<Integer> bals = UtilityFn.getAllItemsSplitted(gameResult.getWinning_numbers());
        Integer gameSettingsId = gameResult.getSettingsId();
        // Five queries, one per stats column, all using the same settings id and row limit.
        MinMaxAvg statsSum = DbOpenHelper.getGamesStats("sum_of_balls", null, gameSettingsId,
                newCountRows);
        MinMaxAvg statsOdd = DbOpenHelper.getGamesStats("odd_balls_count", null, gameSettingsId
                , newCountRows);
        MinMaxAvg statsEven = DbOpenHelper.getGamesStats("even_balls_count", null, gameSettingsId
                , newCountRows);
        MinMaxAvg statsMinBall = DbOpenHelper.getGamesStats("min_ball", null, gameSettingsId
                , newCountRows);
        MinMaxAvg statsMaxBall = DbOpenHelper.getGamesStats("max_ball", null, gameSettingsId
                , newCountRows);

        // The first figure uses the main balls only; with a mega ball, the figure in parentheses
        // combines main and mega balls.
        String statHeader = getString(R.string.balls_avg) + ": " + UtilityFn.getAvgOfBallsStr(bals, null)
                + ((isMegaball) ? " (" + UtilityFn.getAvgOfBallsStr(bals, mBals) + ")" : "");
        statsCont.addView(getStatsInView(statHeader, statsSum, "sum_of_balls", gameSettingsId));
        statHeader = getString(R.string.min_ball) + ": " + UtilityFn.getMinBalls(bals)
                + ((isMegaball) ? " (" + UtilityFn.getMinBalls(bals, UtilityFn.getMinBalls(mBals)) + ")" : "");
        statsCont.addView(getStatsInView(statHeader, statsMinBall, "min_ball", gameSettingsId));
        statHeader = getString(R.string.max_ball) + ": " + UtilityFn.getMaxBalls(bals)
                + ((isMegaball) ? " (" + UtilityFn.getMaxBalls(bals, UtilityFn.getMaxBalls(mBals)) + ")" : "");
        statsCont.addView(getStatsInView(statHeader, statsMaxBall, "max_ball", gameSettingsId));
        statHeader = getString(R.string.odd_balls) + ": " + UtilityFn.getOddBalls(bals)
                + ((isMegaball) ? " (" + UtilityFn.getOddBalls(bals, UtilityFn.getOddBalls(mBals)) + ")" : "");
        statsCont.addView(getStatsInView(statHeader, statsOdd, "odd_balls_count"
                , gameSettingsId));
        statHeader = getString(R.string.even_balls) + ": " + UtilityFn.getEvenBalls(bals)
                + ((isMegaball) ? " (" + UtilityFn.getEvenBalls(bals, UtilityFn.getEvenBalls(mBals)) + ")" : "");
        statsCont.addView(getStatsInView(statHeader, statsEven, "even_balls_count", gameSettingsId));
    }

    /**
     * Builds one stats row; its header is always set, but min, average, max and the tap action
     * appear only when isInDb is true.
     */
    private View getStatsInView(String str, MinMaxAvg minMaxAvg, final String columnName, final Integer gameSetID) {
        View rezForGame = fragment.getActivityOnScreen().getLayoutInflater().inflate(R.layout.games_details_stats_item, null);
        ((TextView) rezForGame.findViewById(R.id.header)).setText(str);
        if (isInDb) {
            ((TextView) rezForGame.findViewById(R.id.min_val)).setText(String.valueOf(minMaxAvg.getMin()));
            // Two decimals in the default locale, e.g. an average of 12.345 is shown as "12.35".
            String tempStr = String.format("%.2f", minMaxAvg.getAvg());
            ((TextView) rezForGame.findViewById(R.id.avrg_val)).setText(tempStr);
            ((TextView) rezForGame.findViewById(R.id.max_val)).setText(String.valueOf(minMaxAvg.getMax()));

            rezForGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These four keys form the input the stats state reads: column, a boolean
                    // stored under TABLE_NAME_KEY, settings id, and -1 as the limit.
                    fragment.putState("COLUMN_NAME_KEY", columnName);
                    fragment.putState("TABLE_NAME_KEY", true);
                    fragment.putState("GAME_ID_KEY", gameSetID);
                    fragment.putState("GAME_LIMIT_KEY", -1);
                    fragment.configurePage(statsState, MyFragment.ShiftStyle.SHIFT_LEFT);
                }
            });
        } else {
            // Without official results the stats button and both title rows are hidden, leaving
            // only the header text.
            View statsBtn = rezForGame.findViewById(R.id.getStats);
            statsBtn.setVisibility(View.GONE);
            rezForGame.findViewById(R.id.titles_text).setVisibility(View.GONE);
            rezForGame.findViewById(R.id.titles_val).setVisibility(View.GONE);
        }
        return rezForGame;
    }


}
