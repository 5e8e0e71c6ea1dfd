/*
 * Drives the app under Robolectric the way its user does and checks the Home page's features,
 * together with a few direct checks of the generator, the statistics and the result matching. Each
 * test starts from AppRunner.freshProcess, launches through AppRunner, acts on real views, menu
 * items and dialogs, then reads the outcome back from the database with DbOpenHelper rather than
 * from the objects on screen. The wait helper advances the main looper's clock before settling, so
 * posted delays up to the given time fire. The later tests call the utility classes with
 * hand-built GameSettings and need no activity.
 */
package com.mitario.baseapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.mitario.baseapp.adapters.BallView;
import com.mitario.baseapp.adapters.BallsLayout;
import com.mitario.baseapp.adapters.RangeSeekBar;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.api.MinMaxAvg;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.main.generate.CompareListView;
import com.mitario.baseapp.main.generate.HomeFragment;
import com.mitario.baseapp.main.generate.MainView;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.StatsUtil;
import com.mitario.baseapp.util.UtilityFn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric gives each test a new application, but the app's statics and the tables written
 * through them would outlive it without the reset below.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The app keeps its database and preferences file in statics that outlive one test's application. */
    @Before
    public void freshStart() throws Exception {
        // Must run before any launch in the test, so that the first launch in a test is a first
        // start and reaches the game list that launchToHome expects.
        AppRunner.freshProcess();
    }

    // [1, 2] a second start, after the first reached Home, goes straight to Home
    @Test
    public void secondStartGoesStraightToHome() throws Exception {
        // This launch goes through the game list: launchToHome clicks select_games when it is
        // shown.
        DrawerFragmentActivity first = AppRunner.launchToHome();
        assertEquals(first.getString(R.string.home).toUpperCase(), AppRunner.title(first));
        // No reset runs between the two launches, so the database and preferences written by the
        // first are still there.
        DrawerFragmentActivity second = AppRunner.launch();
        assertEquals(second.getString(R.string.home).toUpperCase(), AppRunner.title(second));
        // Refresh present and the select button absent show that the game list was skipped.
        assertNotNull(second.findViewById(R.id.imgRefresh));
        assertNull(second.findViewById(R.id.select_games));
    }

    // [3] refresh and the game spinner generate balls that are saved to history
    @Test
    public void refreshAndGameSpinnerGenerateBallsSavedToHistory() throws Exception {
        // Plain launch, so the game list is still on screen and the test can add a game before
        // selecting.
        DrawerFragmentActivity activity = AppRunner.launch();
        ListView games = activity.findViewById(R.id.games_listview);
        // The loop assumes at least one unused game exists; if none does, getItem runs past the
        // end.
        int unused = 0;
        while (((GameSettings) games.getAdapter().getItem(unused)).isUsed()) unused++;
        // Marks one more game so the spinner offers a second entry for the switch below.
        games.getAdapter().getView(unused, null, games).findViewById(R.id.select_game).performClick();
        activity.findViewById(R.id.select_games).performClick();
        AppRunner.settle();
        GameSettings game = selectedGame(activity);
        // Count taken before the refresh, so the next check proves that exactly one row was added.
        int saved = history(game).size();
        activity.findViewById(R.id.imgRefresh).performClick();
        wait(activity, 3000);
        assertEquals(saved + 1, history(game).size());
        // get(0) is the newest row, and it must be the combination now shown.
        assertEquals(ballsOf(history(game).get(0)), shownBalls(activity));

        Spinner spinner = activity.findViewById(R.id.spinner1);
        // Position 0 switches to 1; any other position switches to 0.
        int other = spinner.getSelectedItemPosition() == 0 ? 1 : 0;
        spinner.setSelection(other);
        wait(activity, 3000);
        GameSettings picked = selectedGame(activity);
        assertNotEquals(game.getGameId(), picked.getGameId());
        // The switched-to game is expected to hold only the combination generated on selection.
        assertEquals(1, history(picked).size());
        assertEquals(ballsOf(history(picked).get(0)), shownBalls(activity));
        // Shown balls split on "," and "+", e.g. "1,2,3,4,5+6" gives 6 pieces, must equal main
        // plus bonus balls.
        assertEquals(picked.getBallsToExtractInt() + picked.getBonusBallsToGetInt(), shownBalls(activity).split("[,+]").length);
    }

    // [4] three free magic wands, then the buy or reward dialog; a watched ad adds its reward
    @Test
    public void magicWandHasThreeFreeUsesThenARewardedAdAddsOne() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        // Ages the install time and saved combinations, so the free trial periods no longer cover
        // the wand.
        AppRunner.trialsOver();
        // Without this a share, rate or try offer could be shown ahead of the wand's own dialogs.
        offersSeenToday("MAGIC_WAND");
        GameSettings game = selectedGame(activity);
        // Each of the three free uses is expected to drop the counter to 2, 1, then 0 and save one
        // combination.
        for (int use = 1; use <= 3; use++) {
            int saved = history(game).size();
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.generate_id));
            wait(activity, 4000);
            assertEquals(3 - use, BuyUtil.getMagicCurrentValue());
            assertEquals(saved + 1, history(game).size());
        }
        // Reloaded from the database: after the wand, all five filters are expected to be saved as
        // on.
        GameSettings filtered = DbOpenHelper.getGameSettingsFromDB(game.getGameId());
        assertTrue(filtered.useSum() && filtered.useMinBall() && filtered.useMaxBall() && filtered.useOdds() && filtered.useEven());

        int saved = history(game).size();
        // A fourth use with no uses left must save nothing and open the buy dialog instead.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.generate_id));
        wait(activity, 500);
        assertEquals(saved, history(game).size());
        AlertDialog buy = alert(activity, MainView.DIALOG_MAGIC_WAND_BUY);
        // Declining the purchase leads to the rewards dialog; accepting it there grants one use.
        buy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        wait(activity, 500);
        alert(activity, MainView.DIALOG_MAGIC_WAND_REWARDS).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        wait(activity, 500);
        assertEquals(1, BuyUtil.getMagicCurrentValue());

        // The rewarded use acts like a free one: counter back to 0 and one row more than the count
        // at the fourth attempt.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.generate_id));
        wait(activity, 4000);
        assertEquals(0, BuyUtil.getMagicCurrentValue());
        assertEquals(saved + 1, history(game).size());
    }

    // [5] the header "based on N draws" picks how many draws the stats use
    @Test
    public void basedOnDrawsPickerSetsTheDrawsTheStatsUse() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        GameSettings game = selectedGame(activity);
        // The header's number is expected to be the count of this game's rows in its stats table.
        int rows = DbOpenHelper.getCountRow(game.getDbTableNameStats(), " WHERE (settings_id = " + game.getGameId() + ")");
        TextView header = activity.findViewById(R.id.based_on_test);
        assertEquals(activity.getString(R.string.based_on_draws, String.valueOf(rows)), header.getText().toString());

        Spanned text = (Spanned) header.getText();
        // Calls the clickable span's onClick directly; handleSpanClickable sets only one span, on
        // the number, so index 0 is it.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(header);
        wait(activity, 200);
        // The picker is a plain Dialog, so the latest shown dialog is taken rather than an
        // AlertDialog.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(100);
        picker.findViewById(R.id.button1).performClick();
        wait(activity, 500);

        // The picked number is expected to be saved as the game's stats size.
        assertEquals(Integer.valueOf(100), DbOpenHelper.getGameSettingsFromDB(game.getGameId()).getStats_size());
        // The view is looked up again because the page is redrawn after the pick.
        header = activity.findViewById(R.id.based_on_test);
        assertEquals(activity.getString(R.string.based_on_draws, "100"), header.getText().toString());
    }

    // [5] without premium one filter at most is on; its range, moved by the user, drives generation
    @Test
    public void oneFilterWithoutPremiumAndItsRangeDrivesGeneration() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        AppRunner.trialsOver();
        // Silences the offers so that the stats buy dialog is the one that appears.
        offersSeenToday("MULTI_STATS");
        GameSettings game = selectedGame(activity);
        View maxBar = activity.findViewById(R.id.seek_bar_max);
        // All filters start on; without premium this click is expected to leave none on and open
        // the buy dialog.
        maxBar.findViewById(R.id.checkbox_select).performClick(); // all were on: off
        wait(activity, 500);
        assertEquals("", filtersOn(game));
        // Declining closes the dialog; the next click then turns on the max filter alone.
        alert(activity, MainView.DIALOG_STATS_BUY).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        maxBar.findViewById(R.id.checkbox_select).performClick();
        wait(activity, 500);
        assertEquals("max", filtersOn(game));

        // the user drags the lower limit of "highest number at least" near the top
        RangeSeekBar<?> values = (RangeSeekBar<?>) ((ViewGroup) maxBar.findViewById(R.id.seek_bar_container_values)).getChildAt(0);
        // Drags the lower thumb from 30% to 95% of the bar's width.
        drag(values, values.getWidth() * 0.3f, values.getWidth() * 0.95f);
        int limit = UtilityFn.getStringAsInt(DbOpenHelper.getGameSettingsFromDB(game.getGameId()).getMaxBallVal());
        // Integer arithmetic: for a top ball of 69, 69 * 8 / 10 is 55, so the limit must be above
        // 55.
        assertTrue("limit " + limit, limit > game.getMaxBallInt() * 8 / 10);
        // Five rounds, because generation is random and one passing combination proves little.
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.imgRefresh).performClick();
            wait(activity, 3000);
            int max = UtilityFn.getMaxBalls(UtilityFn.getAllItemsSplitted(history(game).get(0).getWinning_numbers()));
            assertTrue(max + " < " + limit, max >= limit);
        }

        // a range moved after the last generation is kept when another filter is chosen
        drag(values, values.getWidth() * 0.95f, values.getWidth() * 0.5f);
        String moved = DbOpenHelper.getGameSettingsFromDB(game.getGameId()).getMaxBallVal();
        assertNotEquals(String.valueOf(limit), moved);
        // Turning on min must replace max as the only filter, as only one is allowed without
        // premium.
        activity.findViewById(R.id.seek_bar_min).findViewById(R.id.checkbox_select).performClick();
        wait(activity, 500);
        assertEquals("min", filtersOn(game));
        // The max range moved after the last generation must survive the switch.
        assertEquals(moved, DbOpenHelper.getGameSettingsFromDB(game.getGameId()).getMaxBallVal());
    }

    // [6] the heart marks the combination on screen as favourite, and back
    @Test
    public void favouriteTogglesTheCombinationOnScreen() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        GameSettings game = selectedGame(activity);
        // The heart acts on the newest history row; a second tap must clear the flag.
        activity.findViewById(R.id.imgFav).performClick();
        wait(activity, 200);
        assertTrue(history(game).get(0).isFavorite());
        activity.findViewById(R.id.imgFav).performClick();
        wait(activity, 200);
        assertFalse(history(game).get(0).isFavorite());
    }

    // [7] a tap on a ball picks a new number for it
    @Test
    public void tapOnABallEditsIt() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        GameSettings game = selectedGame(activity);
        int saved = history(game).size();
        String before = shownBalls(activity);
        // Taps the first ball of the Home combination, which opens the number picker dialog.
        AppRunner.ballViews(activity.findViewById(R.id.ballsContainer)).get(0).performClick();
        wait(activity, 200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.numberPicker1);
        // The picker's value indexes its displayed strings, so values[pick] is the number chosen.
        String[] values = picker.getDisplayedValues();
        String first = before.split(",")[0];
        // Index 0 unless that is already the first number, in which case 1, so the number always
        // changes.
        int pick = Arrays.asList(values).indexOf(first) == 0 ? 1 : 0;
        picker.setValue(pick);
        dialog.findViewById(R.id.button1).performClick();
        wait(activity, 3000);

        // New first number plus the rest from the first comma, e.g. "5,12,30,41,60+7" with "1"
        // picked gives "1,12,30,41,60+7".
        String expected = values[pick] + before.substring(before.indexOf(','));
        assertEquals(expected, shownBalls(activity));
        // An edit replaces the row rather than adding one.
        assertEquals(saved, history(game).size());
        assertEquals(expected, ballsOf(history(game).get(0)));
    }

    // [8] "played" records the start date and the number of draws played
    @Test
    public void playedRecordsDateAndTimes() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        GameSettings game = selectedGame(activity);
        // Opens the "played" form for the combination on screen.
        activity.findViewById(R.id.imgBuy).performClick();
        wait(activity, 200);
        ((EditText) activity.findViewById(R.id.number_of_games)).setText("4");
        activity.findViewById(R.id.date_selector).performClick();
        wait(activity, 200);
        AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        GregorianCalendar day = new GregorianCalendar();
        // Two days ahead, so the stored start date cannot match today's date by chance.
        day.add(Calendar.DAY_OF_MONTH, 2);
        ((android.widget.DatePicker) date.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        wait(activity, 200);
        activity.findViewById(R.id.button_save).performClick();
        wait(activity, 500);

        GamesResultsNY drawing = history(game).get(0);
        // A played record must be linked to the history row through its play id.
        assertTrue(drawing.getPlayId() > 0);
        GamesPlayed played = DbOpenHelper.getPlayedGame(drawing.getPlayId());
        assertEquals(Integer.valueOf(4), played.getNumber_of_games_played());
        GregorianCalendar start = new GregorianCalendar();
        start.setTimeInMillis(played.getStart_date());
        // Only the calendar day is compared, as the picker sets no time.
        assertEquals(day.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
        // opened again, the form shows that record, and a second save keeps to it
        activity.findViewById(R.id.imgBuy).performClick();
        wait(activity, 200);
        assertEquals("4", ((EditText) activity.findViewById(R.id.number_of_games)).getText().toString());
        // A second save from the same form must update that record: the table keeps one row.
        activity.findViewById(R.id.button_save).performClick();
        wait(activity, 500);
        assertEquals(1, DbOpenHelper.getCountRow(DbOpenHelper.PLAYED_GAMES_TABLE_NAME, ""));
    }

    // [9] a row picked from the generated list is saved and shown on Home
    @Test
    public void pickFromGeneratedListShowsItOnHome() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        GameSettings game = selectedGame(activity);
        int saved = history(game).size();
        activity.findViewById(R.id.imgGameList).performClick();
        wait(activity, 500);
        ListView list = activity.findViewById(R.id.games_listview);
        // The generated list is expected to hold 35 rows.
        assertEquals(35, list.getAdapter().getCount());
        // Item read before the click, to compare with what the click saves.
        LottoDrawing row = (LottoDrawing) list.getAdapter().getItem(3);
        list.getAdapter().getView(3, null, list).findViewById(R.id.clickable_overlay).performClick();
        wait(activity, 3000);

        assertEquals(activity.getString(R.string.home).toUpperCase(), AppRunner.title(activity));
        assertEquals(saved + 1, history(game).size());
        // The saved row must be the list row's main balls followed by "+" and its bonus ball.
        assertEquals(row.getBalls() + "+" + row.getBonusBall(), ballsOf(history(game).get(0)));
        assertEquals(ballsOf(history(game).get(0)), shownBalls(activity));
    }

    // [10] numbers picked by hand are saved and shown on Home
    @Test
    public void pickManuallySavesTheNumbers() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        GameSettings game = selectedGame(activity);
        activity.findViewById(R.id.imgGameManual).performClick();
        wait(activity, 500);
        BallsLayout main = activity.findViewById(R.id.balls_picker_main);
        BallsLayout bonus = activity.findViewById(R.id.balls_picker_bonus);
        // Picks the multiples of 3, e.g. 5 main balls give 3, 6, 9, 12 and 15, as the assertions
        // below expect.
        for (int n = 1; n <= game.getBallsToExtractInt(); n++) {
            AppRunner.ball(main, String.valueOf(n * 3)).performClick();
        }
        AppRunner.ball(bonus, "2").performClick();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save_menu_id));
        wait(activity, 3000);

        assertEquals(activity.getString(R.string.home).toUpperCase(), AppRunner.title(activity));
        assertEquals("3,6,9,12,15+2", ballsOf(history(game).get(0)));
        assertEquals("3,6,9,12,15+2", shownBalls(activity));
    }

    // [11] compare: all past results, then "exactly N" spends an ever-matched use; without uses the dialog
    @Test
    public void compareFiltersPastResultsWhileEverMatchedUsesLast() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        AppRunner.trialsOver();
        GameSettings game = selectedGame(activity);
        // The numbers of the newest history row, i.e. the combination on Home.
        String[] balls = history(game).get(0).getWinning_numbers().split(",");
        // Three past results sharing two, none and one of the first two numbers, 1, 2 and 3 days
        // old.
        saveResult(game, 1, balls[0] + "," + balls[1] + ",70,71,72");
        saveResult(game, 2, "70,71,72,73,74");
        saveResult(game, 3, balls[0] + ",71,72,73,74");
        // One ever-matched use; the first filter below spends it.
        BuyUtil.saveEverMatchUse(1);

        activity.findViewById(R.id.imgGameCompare).performClick();
        wait(activity, 500);
        ListView list = activity.findViewById(R.id.games_listview);
        // Without a filter, all three past results are listed.
        assertEquals(3, list.getAdapter().getCount());

        Spinner filter = activity.findViewById(R.id.spinner_filter);
        // As in compareCountsMatchingNumbers, filter position 4 means exactly 2 matching numbers.
        filter.setSelection(4); // exactly 2 matching numbers
        wait(activity, 500);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(balls[0] + "," + balls[1] + ",70,71,72", ((GamesResultsNY) list.getAdapter().getItem(0)).getWinning_numbers());
        // The one use is spent by that filter.
        assertEquals(0, BuyUtil.getEverMatchedValue());

        // With no uses left, the buy dialog opens and the list keeps its previous result.
        filter.setSelection(1); // no match
        wait(activity, 500);
        AlertDialog buy = alert(activity, CompareListView.DIALOG_MATCH_BUY);
        assertEquals(1, list.getAdapter().getCount());
        // the free reward's uses serve the very next filter
        buy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        wait(activity, 500);
        alert(activity, CompareListView.DIALOG_MATCH_REWARDS).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        wait(activity, 500);
        // The reward is expected to grant exactly one use.
        assertEquals(1, BuyUtil.getEverMatchedValue());
        filter.setSelection(2);
        wait(activity, 500);
        // That use is taken by the very next filter change.
        assertEquals(0, BuyUtil.getEverMatchedValue());
    }

    // [12] share sends the balls and the link through the chooser
    @Test
    public void shareSendsTheBalls() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        GameSettings game = selectedGame(activity);
        // Share opens a chooser around the send intent, whose text is checked below.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share_id));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text must hold the newest combination as LottoDrawing formats it.
        assertTrue(text, text.contains(new LottoDrawing(history(game).get(0)).allBallsAsString()));
        assertTrue(text, text.contains("https://play.google.com/store/apps/developer?id="));
    }

    // generation honours the sum, lowest, highest and odd limits it is given
    @Test
    public void generationHonoursTheLimits() {
        // A 5-ball game from 1 to 69 with all filters off, then four of them turned on.
        GameSettings gs = game(5, 69);
        gs.setUseSum(true);
        // The sum filter is given as an average: 30 to 40, checked with getAvgOfBalls.
        gs.setMinAvg("30");
        gs.setMaxAvg("40");
        gs.setUseMinBall(true);
        gs.setMinBallVal("12");
        gs.setUseMaxBall(true);
        gs.setMaxBallVal("55");
        gs.setUseOdds(true);
        // Odd range 3 to 3, so every combination must hold exactly 3 odd numbers.
        gs.setOddsNumbersMin("3");
        gs.setOddsNumbers("3");
        // A hundred rounds, since one random combination could meet the limits by chance.
        for (int i = 0; i < 100; i++) {
            ArrayList<Integer> balls = UtilityFn.getAllItemsSplitted(LotoUtil.generateNumbers(gs).getBalls());
            float avg = UtilityFn.getAvgOfBalls(balls);
            assertTrue(balls + "", avg >= 30 && avg <= 40);
            assertTrue(balls + "", UtilityFn.getMinBalls(balls) <= 12);
            assertTrue(balls + "", UtilityFn.getMaxBalls(balls) >= 55);
            assertEquals(balls + "", 3, UtilityFn.getOddBalls(balls));
        }
        // with both on, only the wider range applies: here the even one, so the odd count may leave its own
        gs.setUseSum(false);
        gs.setUseMinBall(false);
        gs.setUseMaxBall(false);
        // Even 1 to 2 is wider than odd 3 to 3; with 5 balls, 1 even means 4 odd, outside the odd
        // range.
        gs.setUseEven(true);
        gs.setEvenNumbersMin("1");
        gs.setEvenNumbers("2");
        boolean oddOutsideItsRange = false;
        for (int i = 0; i < 100; i++) {
            ArrayList<Integer> balls = UtilityFn.getAllItemsSplitted(LotoUtil.generateNumbers(gs).getBalls());
            int even = UtilityFn.getEvenBalls(balls);
            assertTrue(balls + "", even >= 1 && even <= 2);
            oddOutsideItsRange |= UtilityFn.getOddBalls(balls) != 3;
        }
        // Across 100 rounds at least one combination must break the odd range, proving it was not
        // applied.
        assertTrue(oddOutsideItsRange);
    }

    // favourite numbers weigh 50, excluded ones 1, others 10; too many exclusions are ignored
    @Test
    public void favouriteAndExcludedNumbersWeighTheDraw() {
        GameSettings gs = game(5, 20);
        // Pool for balls 1 to 20 with 7 as favourite and 8 excluded.
        ArrayList<Integer> pool = LotoUtil.generateBallsList(gs, false, new ArrayList<>(Arrays.asList("7")), new ArrayList<>(Arrays.asList("8")));
        assertEquals(50, count(pool, 7));
        assertEquals(1, count(pool, 8));
        assertEquals(10, count(pool, 9));
        ArrayList<String> many = new ArrayList<>();
        for (int n = 1; n <= 15; n++) {
            many.add(String.valueOf(n));
        }
        // Fifteen exclusions out of 20 numbers are ignored, so 8 weighs 10 again.
        assertEquals(10, count(LotoUtil.generateBallsList(gs, false, new ArrayList<String>(), many), 8));
    }

    // the draws' percentage bounds the filter ranges: the lowest 50% of minima, the highest 50% of maxima
    @Test
    public void filterRangeCoversThePercentOfDraws() {
        // Ten draws with values 1 to 10.
        ArrayList<GameStatsItem> draws = new ArrayList<>();
        for (int v = 1; v <= 10; v++) {
            draws.add(new GameStatsItem(v));
        }
        MinMaxAvg low = StatsUtil.getDeviation(draws, StatsUtil.MAMode.MIN, 50f);
        assertEquals(Integer.valueOf(1), low.getMin());
        assertEquals(Integer.valueOf(5), low.getMax());
        MinMaxAvg high = StatsUtil.getDeviation(draws, StatsUtil.MAMode.MAX, 50f);
        assertEquals(Integer.valueOf(6), high.getMin());
        assertEquals(Integer.valueOf(10), high.getMax());
        // Bounds are inclusive: values 3, 4, 5 and 6 are 4 of 10 draws, i.e. 40%.
        assertEquals(40f, StatsUtil.getPercentage(draws, 3, 6), 0.01f);
    }

    // compare counts matching numbers: even filter positions mean exactly N, odd ones at least N;
    // games of digits (0-9) match position by position
    @Test
    public void compareCountsMatchingNumbers() {
        GameSettings game = game(5, 69);
        // Ids set by hand, to keep these rows apart from the app's games.
        game.setGameId(9998);
        saveResult(game, 1, "1,2,3,40,50");
        saveResult(game, 2, "1,2,30,40,50");
        saveResult(game, 3, "10,20,30,40,50");
        // Against 1,2,3,4,5 the three results share 3, 2 and 0 numbers.
        GamesResultsNY mine = new GamesResultsNY(new LottoDrawing("1,2,3,4,5"));
        // Position 6 is exactly 3, 5 at least 2, and 4 exactly 2.
        assertEquals("[1,2,3,40,50]", numbers(DbOpenHelper.getGamesResultsThatMatch(game, null, mine, 6))); // exactly 3
        assertEquals("[1,2,3,40,50, 1,2,30,40,50]", numbers(DbOpenHelper.getGamesResultsThatMatch(game, null, mine, 5))); // at least 2
        assertEquals("[1,2,30,40,50]", numbers(DbOpenHelper.getGamesResultsThatMatch(game, null, mine, 4))); // exactly 2
        assertEquals("[10,20,30,40,50]", numbers(DbOpenHelper.getGamesResultsThatNotMatch(game, null, mine)));
        // Matches come back in the order of the second drawing: "3,1,2".
        assertEquals("3,1,2", LotoUtil.getMatchingBalls(result(game, "1,2,3,40,50"), new LottoDrawing("3,1,2,4,5")).getBalls());

        // A 3-ball game of digits 0 to 9, where only equal positions count.
        GameSettings digits = game(3, 9);
        digits.setGameId(9999);
        saveResult(digits, 1, "1,2,3");
        saveResult(digits, 2, "3,2,1");
        GamesResultsNY pick = new GamesResultsNY(new LottoDrawing("1,2,3"));
        // "3,2,1" against "1,2,3" matches only the middle digit, so it is found by position 2,
        // exactly 1, not by 6.
        assertEquals("[1,2,3]", numbers(DbOpenHelper.getGamesResultsThatMatch(digits, null, pick, 6)));
        assertEquals("[3,2,1]", numbers(DbOpenHelper.getGamesResultsThatMatch(digits, null, pick, 2)));
    }

    // ---------------------------------------------------------------------------------------

    private static GameSettings game(int balls, int max) {
        // Only the fields the generator and matching read; every filter off.
        GameSettings gs = new GameSettings();
        gs.setGameName("Test");
        gs.setBallsToExtract(String.valueOf(balls));
        gs.setMinBall("1");
        gs.setMaxBall(String.valueOf(max));
        gs.setUseSum(false);
        gs.setUseMinBall(false);
        gs.setUseMaxBall(false);
        gs.setUseOdds(false);
        gs.setUseEven(false);
        return gs;
    }

    /** The filters the game's saved settings use, e.g. "sum min". */
    private static String filtersOn(GameSettings game) {
        // Reads the saved settings, not the object in the spinner, which can lag behind the
        // database.
        GameSettings gs = DbOpenHelper.getGameSettingsFromDB(game.getGameId());
        return ((gs.useSum() ? " sum" : "") + (gs.useMinBall() ? " min" : "") + (gs.useMaxBall() ? " max" : "")
                + (gs.useOdds() ? " odd" : "") + (gs.useEven() ? " even" : "")).trim();
    }

    private static int count(ArrayList<Integer> pool, int ball) {
        int n = 0;
        for (Integer b : pool) {
            // b is unboxed for the comparison, so equal values match even outside the Integer
            // cache.
            if (b == ball) n++;
        }
        return n;
    }

    /**
     * List.toString gives "[a, b]", which is why the expected strings have ", " between results.
     */
    private static String numbers(ArrayList<GamesResultsNY> results) {
        ArrayList<String> balls = new ArrayList<>();
        for (GamesResultsNY result : results) {
            balls.add(result.getWinning_numbers());
        }
        return balls.toString();
    }

    private static GamesResultsNY result(GameSettings game, String balls) {
        // Only name and numbers are filled; the other fields are empty strings.
        GamesResultsNY result = new GamesResultsNY(game.getGameName(), "", balls, "", "");
        result.setSettingsId(game.getGameId());
        return result;
    }

    private static void saveResult(GameSettings game, int daysAgo, String balls) {
        GamesResultsNY result = result(game, balls);
        // daysAgo times a long day in milliseconds, so the product cannot overflow an int.
        result.setDrawDateLong(System.currentTimeMillis() - daysAgo * 86400000L);
        DbOpenHelper.saveToDbGameFromServer(result);
    }

    /** The share, rate and try offers of the feature were shown today, so none comes first. */
    private static void offersSeenToday(String feature) {
        // Marks the feature's share and try offers, and the rate offer, as shown now.
        PrefUtils.saveToPrefsLong("SHARE_APP_" + feature, System.currentTimeMillis());
        PrefUtils.saveToPrefsLong("TRY_APP_" + feature, System.currentTimeMillis());
        PrefUtils.saveToPrefsLong("RATE_APP_", System.currentTimeMillis());
    }

    private static void wait(DrawerFragmentActivity activity, long ms) throws InterruptedException {
        // Moves the looper clock forward first, so delayed posts within ms run, then waits for the
        // app to go quiet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppRunner.settle();
    }

    private static GameSettings selectedGame(DrawerFragmentActivity activity) {
        return (GameSettings) ((Spinner) activity.findViewById(R.id.spinner1)).getSelectedItem();
    }

    private static ArrayList<GamesResultsNY> history(GameSettings game) {
        // A cutoff one second ahead includes rows saved just now; up to 1000 rows, newest first.
        return DbOpenHelper.getGamesHistoryFromDB(game.getGameId(), System.currentTimeMillis() + 1000, 1000, false);
    }

    private static String ballsOf(GamesResultsNY row) {
        String bonus = row.getMega_ball();
        // "+bonus" is added only when the row has a non-empty bonus.
        return row.getWinning_numbers() + (bonus == null || bonus.isEmpty() ? "" : "+" + bonus);
    }

    /** The balls on Home as "1,2,3+4": main balls, then the bonus after the "+". */
    private static String shownBalls(DrawerFragmentActivity activity) {
        StringBuilder text = new StringBuilder();
        shown(activity.findViewById(R.id.ballsContainer), text);
        // shown writes ",+" and then ",bonus", so ",+," is turned into "+": "1,2,3,+,4" becomes
        // "1,2,3+4".
        return text.toString().replace(",+,", "+");
    }

    private static void shown(View view, StringBuilder text) {
        if (view instanceof BallView) {
            // A comma only before balls after the first.
            text.append(text.length() > 0 ? "," : "").append(((BallView) view).getBall().getNumber());
        } else if (view instanceof TextView && "+".contentEquals(((TextView) view).getText())) {
            text.append(",+");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static AlertDialog alert(DrawerFragmentActivity activity, int dialogId) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                // Dialogs are found by the tag "dialog:" plus their id in Home's fragment manager;
                // the assertion fails when none is shown.
                DialogFragment dialog = (DialogFragment) fragment.getFragmentManager().findFragmentByTag("dialog:" + dialogId);
                assertNotNull("dialog " + dialogId, dialog);
                return (AlertDialog) dialog.getDialog();
            }
        }
        // Reached only when no HomeFragment is among the activity's fragments.
        throw new AssertionError("Home is not on screen");
    }

    private static void drag(View view, float fromX, float toX) {
        // Down, move and up at mid-height, 10 ms apart, as one drag from fromX to toX.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, toX, y, 0));
    }
}
