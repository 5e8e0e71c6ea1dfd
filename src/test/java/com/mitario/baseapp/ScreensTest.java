package com.mitario.baseapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitario.baseapp.adapters.BallView;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static final long DAY = 86400000L;

    /** Each test starts from its own application: no database, preferences or game lists of an earlier test. */
    @Before
    public void freshApp() throws Exception {
        AppRunner.freshProcess();
    }

    @Test
    public void aManualPickIsSavedToHistoryAndShownOnHome() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        GameSettings game = (GameSettings) ((Spinner) activity.findViewById(R.id.spinner1)).getSelectedItem();
        activity.findViewById(R.id.imgGameManual).performClick();
        AppRunner.settle();
        assertEquals(game.getGameNameCountry().toUpperCase(), AppRunner.title(activity));

        List<String> balls = pick(activity.findViewById(R.id.balls_picker_main), game.getBallsToExtractInt());
        List<String> bonus = pick(activity.findViewById(R.id.balls_picker_bonus),
                activity.findViewById(R.id.balls_picker_bonus).getVisibility() == View.VISIBLE ? game.getBonusBallsToGetInt() : 0);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save_menu_id));
        AppRunner.settle();

        GamesResultsNY saved = DbOpenHelper.getGamesHistoryFromDB(game.getGameId(), null, 1, false).get(0);
        assertEquals(String.join(",", balls), saved.getWinning_numbers());
        assertEquals(bonus.isEmpty() ? null : String.join(",", bonus), saved.getMega_ball());
        assertEquals(activity.getString(R.string.home).toUpperCase(), AppRunner.title(activity));
        List<String> shown = new ArrayList<>(balls);
        shown.addAll(bonus);
        assertEquals(shown, numbers(activity.findViewById(R.id.ballsContainer)));
    }

    @Test
    public void favouriteAndExcludedNumbersAreSavedAndSteerTheGeneratedNumbers() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        AppRunner.openDrawerPage(activity, R.string.fav_exc);
        GameSettings game = (GameSettings) ((Spinner) activity.findViewById(R.id.fav_balls_spinner)).getSelectedItem();
        int first = game.getMinBallInt();
        // Numbers first and first+1 as favourites, first+2 and first+3 as excluded.
        ViewGroup favourites = activity.findViewById(R.id.fav_balls_favorite);
        ViewGroup excluded = activity.findViewById(R.id.fav_balls_excluded);
        favourites.findViewById(0).performClick();
        favourites.findViewById(1).performClick();
        excluded.findViewById(2).performClick();
        excluded.findViewById(3).performClick();

        SharedPreferences pref = activity.getSharedPreferences("Pref", Context.MODE_PRIVATE);
        assertEquals(first + "," + (first + 1), pref.getString("Numere", ""));
        assertEquals((first + 2) + "," + (first + 3), pref.getString("Excluse", ""));

        int favouriteDraws = 0;
        for (int draw = 0; draw < 100; draw++) {
            List<String> drawn = Arrays.asList(LotoUtil.generateNumbers(game).getBalls().split(","));
            assertFalse(drawn.toString(), drawn.contains(String.valueOf(first + 2)) || drawn.contains(String.valueOf(first + 3)));
            favouriteDraws += drawn.contains(String.valueOf(first)) ? 1 : 0;
        }
        // A favourite weighs five times a plain number, so it is drawn well over its plain share.
        assertTrue("favourite drawn " + favouriteDraws + " times",
                favouriteDraws * (game.getMaxBallInt() - first + 1) > 150 * game.getBallsToExtractInt());
    }

    @Test
    public void aPlayedTicketShowsTheResultsThatMatchIt() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        GameSettings game = MainApplication.getUserGamesSets().get(0);
        int first = game.getMinBallInt();
        long now = System.currentTimeMillis();
        LottoDrawing ticket = new LottoDrawing();
        ticket.setGameName(game.getGameName());
        ticket.setSettingsId(game.getGameId());
        ticket.setBalls(first + "," + (first + 1) + "," + (first + 2));
        Integer drawId = DbOpenHelper.addGameToHistory(ticket);
        GamesPlayed played = new GamesPlayed();
        played.setStart_date(now - 10 * DAY);
        played.setNumber_of_games_played(3);
        DbOpenHelper.updateGamePlayed(drawId, DbOpenHelper.addPlayedGameToDB(played));
        // Two numbers in common after the start date, none in common, and a match before the start date.
        saveResult(game, (first + 1) + "," + (first + 2) + "," + (first + 9), now - 2 * DAY);
        saveResult(game, (first + 5) + "," + (first + 6) + "," + (first + 7), now - DAY);
        saveResult(game, first + "," + (first + 1) + "," + (first + 2), now - 20 * DAY);

        AppRunner.openDrawerPage(activity, R.string.game_played);
        assertEquals(activity.getString(R.string.game_played).toUpperCase(), AppRunner.title(activity));
        ListView list = activity.findViewById(R.id.games_listview);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.clickable_overlay).performClick();
        AppRunner.settle();

        assertEquals(game.getGameName().toUpperCase(), AppRunner.title(activity));
        ListView matches = activity.findViewById(R.id.games_listview);
        assertEquals(1, matches.getAdapter().getCount());
        GamesResultsNY match = (GamesResultsNY) matches.getAdapter().getItem(0);
        assertEquals((first + 1) + "," + (first + 2) + "," + (first + 9), match.getWinning_numbers());
        TextView date = matches.getAdapter().getView(0, null, matches).findViewById(R.id.game_date);
        assertTrue(date.getText().toString(), date.getText().toString().endsWith(String.format(activity.getString(R.string.exact_match), 2)));
    }

    private static void saveResult(GameSettings game, String balls, long date) {
        GamesResultsNY result = new GamesResultsNY();
        result.setSettingsId(game.getGameId());
        result.setGame_name(game.getGameName());
        result.setWinning_numbers(balls);
        result.setDrawDateLong(date);
        DbOpenHelper.saveToDbGameFromServer(result);
    }

    /** Taps the first count balls of a picker, as the user does, and returns their numbers. */
    private static List<String> pick(ViewGroup picker, int count) {
        List<String> picked = new ArrayList<>();
        for (int id = 0; id < count; id++) {
            BallView ball = picker.findViewById(id);
            ball.performClick();
            picked.add(ball.getBall().getNumber());
        }
        return picked;
    }

    /** The numbers of the balls shown in a layout, in order. */
    private static List<String> numbers(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof BallView) {
            found.add(((BallView) view).getBall().getNumber());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(numbers(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

}
