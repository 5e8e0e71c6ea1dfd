/*
 * Drives the games, history, favourites and statistics pages through the drawer under Robolectric,
 * the way a user moves through them, and checks action-bar titles, list rows, toasts, dialogs,
 * preferences and database row counts. Each test starts from statics reset by
 * AppRunner.freshProcess, and its test purchases are cleared afterwards; most tests begin on Home
 * via launchToHome. The private helpers at the end perform the gestures: choosing spinner entries,
 * building list rows with their listeners, tapping options-menu items and dialog buttons. Each
 * gesture is followed by AppRunner.settle, so that work posted to the main looper finishes before
 * the next assertion. Statistics rows are read from the list adapter and checked with draws and
 * assertSorted.
 */
package com.mitario.baseapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Games, history and favourites, statistics: each job run from the drawer as its user runs it. */
@RunWith(RobolectricTestRunner.class)
public class GamesHistoryStatsTest {

    /** Each test starts from its own application: no database, preferences, game lists or purchases of an earlier test. */
    @Before
    public void freshApp() throws Exception {
        AppRunner.freshProcess();
    }

    @After
    public void forgetPurchases() {
        // A purchase added during a test is removed here even if that test fails part way, so it
        // cannot unlock features for the next test.
        BillingClient.clearTestPurchases();
    }

    @Test
    public void gamesListFiltersAndFollowsGames() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        AppRunner.openDrawerPage(activity, R.string.games_options);
        // The action bar shows titles in upper case, so the expected string is upper-cased too.
        assertEquals(activity.getString(R.string.games_options).toUpperCase(), AppRunner.title(activity));

        // After launchToHome, the used-games entry leaves only the followed game, Powerball.
        select(activity, R.id.spinner_country, activity.getString(R.string.used_games));
        assertEquals(List.of("Powerball - United States"), listedGames(activity));

        select(activity, R.id.spinner_country, "Romania");
        List<String> romania = listedGames(activity);
        // A size of two combined with containsAll accepts either order of the two Romanian games.
        assertEquals(2, romania.size());
        assertTrue(romania.containsAll(List.of("Loto 6/49 - Romania", "Joker - Romania")));

        // The position is taken from the listed names, so the tap lands on Loto 6/49 wherever the
        // adapter puts it.
        View loto = row(activity, romania.indexOf("Loto 6/49 - Romania"));
        // Tapping select_game once follows the game, which turns the button's label to deselect
        // and adds the game to the user's games; the second tap removes it again.
        loto.findViewById(R.id.select_game).performClick();
        AppRunner.settle();
        assertEquals(activity.getString(R.string.deselect_game), ((TextView) loto.findViewById(R.id.select_game)).getText());
        assertTrue(names(MainApplication.getUserGamesSets()).contains("Loto 6/49"));
        loto.findViewById(R.id.select_game).performClick();
        AppRunner.settle();
        assertFalse(names(MainApplication.getUserGamesSets()).contains("Loto 6/49"));
    }

    @Test
    public void addEditCloneAndDeleteAGame() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        AppRunner.openDrawerPage(activity, R.string.games_options);
        // Baseline count of all games, against which each later add, clone and delete is measured.
        int games = MainApplication.getAllGamesSets(true).size();

        menu(activity, R.id.add_id);
        // Add opens the editor with an empty, editable name.
        assertEquals(activity.getString(R.string.gameEdit).toUpperCase(), AppRunner.title(activity));
        EditText name = activity.findViewById(R.id.game_name_edittext);
        assertTrue(name.isEnabled());
        name.setText("My Pick");
        menu(activity, R.id.save_menu_id);
        assertEquals(activity.getString(R.string.game_saved_msg), ShadowToast.getTextOfLatestToast());
        GameSettings saved = game("My Pick");
        assertEquals(games + 1, MainApplication.getAllGamesSets(true).size());
        // Only a name was filled in, so the saved game must have been given the defaults of 5
        // balls from 49, and it is not official.
        assertEquals("5", saved.getBallsToExtract());
        assertEquals("49", saved.getMaxBall());
        assertFalse(saved.isOfficialGame());
        // Saving a new game also stores 999 app drawings under its settings id; statistics later
        // use these as the simulated source.
        assertEquals(999, DbOpenHelper.getCountRow("appDrawings", " WHERE (settings_id == " + saved.getGameId() + ")"));

        ((EditText) activity.findViewById(R.id.game_name_edittext)).setText("My Pick 2");
        menu(activity, R.id.save_menu_id);
        // The same id after renaming shows that saving an existing game updates its row instead of
        // inserting a new one.
        assertEquals(saved.getGameId(), game("My Pick 2").getGameId());

        // Clone fills the editor with a name that begins with the source name followed by " new ";
        // the rest of the name is not checked.
        menu(activity, R.id.clone_menu_id);
        String cloneName = ((EditText) activity.findViewById(R.id.game_name_edittext)).getText().toString();
        assertTrue(cloneName, cloneName.startsWith("My Pick 2 new "));
        menu(activity, R.id.save_menu_id);
        assertNotNull(game(cloneName));
        assertEquals(games + 2, MainApplication.getAllGamesSets(true).size());

        menu(activity, R.id.del_id);
        // The confirmation must be answered with the positive button before the delete happens; it
        // then returns to the games list.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.games_options).toUpperCase(), AppRunner.title(activity));
        assertNull(game(cloneName));
        // Only the clone is gone, so the count drops back to one above the baseline.
        assertEquals(games + 1, MainApplication.getAllGamesSets(true).size());

        // followed, then deleted, a game is no more among the games Home offers
        ListView list = activity.findViewById(R.id.games_listview);
        int mine = 0;
        while (!"My Pick 2".equals(((GameSettings) list.getAdapter().getItem(mine)).getGameName())) mine++;
        row(activity, mine).findViewById(R.id.select_game).performClick();
        AppRunner.settle();
        assertTrue(names(MainApplication.getUserGamesSets()).contains("My Pick 2"));
        // The overlay opens the editor for that row, so the delete that follows acts on the
        // followed game and must also remove it from the user's games.
        row(activity, mine).findViewById(R.id.clickable_overlay).performClick();
        AppRunner.settle();
        menu(activity, R.id.del_id);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(names(MainApplication.getUserGamesSets()).contains("My Pick 2"));
    }

    @Test
    public void updateAndClearAGamesHistory() throws Exception {
        File template = File.createTempFile("remote-config", ".json");
        template.deleteOnExit();
        JsonObject published = new JsonObject();
        // The template's results parameter holds, as a JSON string, two Powerball draws, each with
        // its balls and bonus.
        published.addProperty("results", "{\"US_POWERBALL\": [{\"date\": \"2026-12-09\", \"balls\": \"8,19,27,44,61\", \"bonus\": \"14\"},"
                + " {\"date\": \"2026-12-07\", \"balls\": \"3,11,35,52,66\", \"bonus\": \"9\"}]}");
        Files.write(template.toPath(), published.toString().getBytes(StandardCharsets.UTF_8));
        // The template path is set before launch and cleared in the finally block, together with
        // the cached Remote Config instance, so later tests do not see it.
        System.setProperty("remoteconfig.template", template.getPath());
        try {
            DrawerFragmentActivity activity = AppRunner.launchToHome();
            AppRunner.openDrawerPage(activity, R.string.games_options);
            select(activity, R.id.spinner_country, activity.getString(R.string.used_games));
            // Powerball is row 0 once the list is filtered to used games; add_game_result opens
            // its history, which starts empty.
            row(activity, 0).findViewById(R.id.add_game_result).performClick();
            AppRunner.settle();
            String powerball = " WHERE (settings_id == " + game("Powerball").getGameId() + ")";
            assertEquals(0, DbOpenHelper.getCountRow("officialResults", powerball));

            activity.findViewById(R.id.btn_update_hist).performClick();
            // The update runs off the main thread, so the test polls up to 50 times at 100 ms,
            // about 5 s, until both draws are stored, and then settles for any UI posts.
            for (int i = 0; i < 50 && DbOpenHelper.getCountRow("officialResults", powerball) < 2; i++) {
                Thread.sleep(100);
            }
            AppRunner.settle();
            assertEquals(2, DbOpenHelper.getCountRow("officialResults", powerball));

            activity.findViewById(R.id.button_clear_all).performClick();
            AppRunner.settle();
            // Clear all asks for confirmation first; only the positive answer deletes the rows and
            // shows the toast naming the game and its country.
            dialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(0, DbOpenHelper.getCountRow("officialResults", powerball));
            assertEquals(String.format(activity.getString(R.string.del_draws_confirm), game("Powerball").getGameNameCountry()),
                    ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("remoteconfig.template");
            AppRunner.setStatic(FirebaseRemoteConfig.class, "instance", null);
        }
    }

    @Test
    public void savingNeedsANameAndOfficialGamesKeepTheirDefinition() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        AppRunner.openDrawerPage(activity, R.string.games_options);
        select(activity, R.id.spinner_country, activity.getString(R.string.used_games));
        row(activity, 0).findViewById(R.id.clickable_overlay).performClick();
        AppRunner.settle();
        EditText name = activity.findViewById(R.id.game_name_edittext);
        assertEquals("Powerball", name.getText().toString());
        // Powerball is an official game: its name cannot be edited and it has no delete item, but
        // it can still be cloned.
        assertFalse(name.isEnabled());
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.del_id));
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.clone_menu_id));

        ((CheckBox) activity.findViewById(R.id.cb_use_game)).setChecked(false);
        activity.onBackPressed();
        AppRunner.settle();
        // Leaving with an unsaved change raises a dialog; after the negative answer the stored
        // game must still be followed.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.games_options).toUpperCase(), AppRunner.title(activity));
        assertTrue(game("Powerball").isUseByUser());

        int games = MainApplication.getAllGamesSets(true).size();
        menu(activity, R.id.add_id);
        menu(activity, R.id.save_menu_id);
        // Saving a new game with no name shows the missing-information toast and adds nothing.
        assertEquals(activity.getString(R.string.game_info_miss), ShadowToast.getTextOfLatestToast());
        assertEquals(games, MainApplication.getAllGamesSets(true).size());
    }

    @Test
    public void historyListsFiltersOpensAndDeletesCombinations() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        // Home saves its first combination; a second one when its history look-up falls in the same millisecond
        int onHome = DbOpenHelper.getCountRow("favoriteDrawings", "");
        // How many combinations Home saved at start-up depends on timing, so only the lower bound
        // is fixed and later counts are taken relative to it.
        assertTrue(onHome >= 1);
        activity.findViewById(R.id.imgRefresh).performClick();
        AppRunner.settle();
        int combinations = DbOpenHelper.getCountRow("favoriteDrawings", "");
        // A refresh on Home adds exactly one saved combination.
        assertEquals(onHome + 1, combinations);
        AppRunner.openDrawerPage(activity, R.string.hist);
        assertEquals(activity.getString(R.string.hist).toUpperCase(), AppRunner.title(activity));
        ListView list = activity.findViewById(R.id.games_listview);
        // History lists every saved combination, one row each.
        assertEquals(combinations, list.getCount());

        row(activity, 1).findViewById(R.id.favorite_balls).performClick();
        // The favourite mark is stored as 't' in is_favorite, and exactly one row carries it.
        assertEquals(1, DbOpenHelper.getCountRow("favoriteDrawings", " WHERE is_favorite = 't'"));
        // Spinner position 1 leaves only the one favourite and position 2 shows all the
        // combinations again.
        selectPosition(activity, R.id.spinner_country, 1);
        assertEquals(1, ((ListView) activity.findViewById(R.id.games_listview)).getCount());
        selectPosition(activity, R.id.spinner_country, 2);
        assertEquals(combinations, ((ListView) activity.findViewById(R.id.games_listview)).getCount());

        row(activity, 0).findViewById(R.id.clickable_overlay).performClick();
        AppRunner.settle();
        // Opening a combination shows its game's detail page, titled with the game name.
        assertEquals("POWERBALL", AppRunner.title(activity));
        ViewGroup stats = activity.findViewById(R.id.statistics_of_game_container);
        assertEquals(6, stats.getChildCount());
        // The third of the six statistics entries opens the statistics page already set to the min
        // tab and the generated source.
        stats.getChildAt(2).performClick();
        AppRunner.settle();
        assertEquals(activity.getString(R.string.statistics).toUpperCase(), AppRunner.title(activity));
        assertTrue(activity.findViewById(R.id.min_tab).isSelected());
        assertTrue(((RadioButton) activity.findViewById(R.id.use_generated)).isChecked());
        activity.onBackPressed();
        AppRunner.settle();
        assertEquals("POWERBALL", AppRunner.title(activity));

        menu(activity, R.id.del_id);
        // Deleting from the detail page returns to the history, with the row gone both from the
        // database and from the list.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.hist).toUpperCase(), AppRunner.title(activity));
        assertEquals(combinations - 1, DbOpenHelper.getCountRow("favoriteDrawings", ""));
        assertEquals(combinations - 1, ((ListView) activity.findViewById(R.id.games_listview)).getCount());
    }

    @Test
    public void compareFromHistoryOffersTheBuyPageOfHistory() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        // With the trials over, the match filters below are counted against their free uses.
        AppRunner.trialsOver();
        AppRunner.openDrawerPage(activity, R.string.hist);
        row(activity, 0).findViewById(R.id.clickable_overlay).performClick();
        AppRunner.settle();
        activity.findViewById(R.id.compare).performClick();
        AppRunner.settle();
        assertEquals("POWERBALL - UNITED STATES", AppRunner.title(activity));

        // the five free uses of the match filters, then the feature's dialog
        for (int use = 0; use < 5; use++) {
            // The positions alternate between 1 and 2 so each use is a real change of selection; a
            // Spinner does not report setting the position it already shows.
            selectPosition(activity, R.id.spinner_filter, 1 + use % 2);
        }
        // The sixth change of filter raises the premium dialog instead of filtering.
        selectPosition(activity, R.id.spinner_filter, 3);
        assertEquals(activity.getString(R.string.premium_feature), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        selectPosition(activity, R.id.spinner_filter, 1);
        // Once the first dialog is answered, one more filter change brings the dialog again, and
        // its positive button leads to the page titled removeAds.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.removeAds).toUpperCase(), AppRunner.title(activity));
    }

    @Test
    public void favouriteNumbersAndFavouriteCombinations() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        // The favourite is saved from Home before the trials end; it is the one combination the
        // favourites list shows later.
        activity.findViewById(R.id.imgFav).performClick();
        AppRunner.settle();
        AppRunner.trialsOver();
        AppRunner.openDrawerPage(activity, R.string.fav_exc);
        assertEquals(activity.getString(R.string.fav_exc).toUpperCase(), AppRunner.title(activity));
        // The heading is the fav_balls_favorite text formatted with the number 2.
        assertEquals(String.format(activity.getString(R.string.fav_balls_favorite), 2),
                ((TextView) activity.findViewById(R.id.fav_balls_favorite_title)).getText().toString());
        for (String number : new String[]{"7", "12", "30"}) {
            // Three numbers are tapped, but only 7 and 12 end up saved, so the tap on 30 must not
            // be stored.
            AppRunner.ball(activity.findViewById(R.id.fav_balls_favorite), number).performClick();
        }
        AppRunner.ball(activity.findViewById(R.id.fav_balls_excluded), "9").performClick();
        SharedPreferences pref = activity.getSharedPreferences("Pref", Context.MODE_PRIVATE);
        assertEquals("7,12", pref.getString("Numere", ""));
        // Preferences hold the picks as comma lists, "Numere" for favourites and "Excluse" for
        // exclusions.
        assertEquals("9", pref.getString("Excluse", ""));

        activity.findViewById(R.id.fav_balls_list_button).performClick();
        AppRunner.settle();
        assertEquals(activity.getString(R.string.favgame).toUpperCase(), AppRunner.title(activity));
        // The list button opens the favourite combinations, which hold only the one saved from
        // Home.
        assertEquals(1, ((ListView) activity.findViewById(R.id.games_listview)).getCount());
        row(activity, 0).findViewById(R.id.clickable_overlay).performClick();
        AppRunner.settle();
        assertEquals("POWERBALL", AppRunner.title(activity));
        // played_balls opens the play page; back returns to the combination, whose compare button
        // is tested next.
        activity.findViewById(R.id.played_balls).performClick();
        AppRunner.settle();
        assertEquals(activity.getString(R.string.play_game).toUpperCase(), AppRunner.title(activity));
        activity.onBackPressed();
        AppRunner.settle();
        activity.findViewById(R.id.compare).performClick();
        AppRunner.settle();
        assertEquals("POWERBALL - UNITED STATES", AppRunner.title(activity));
    }

    @Test
    public void statisticsCountValuesByGameColumnSourceAndDrawCount() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        AppRunner.openDrawerPage(activity, R.string.statistics);
        assertEquals(activity.getString(R.string.statistics).toUpperCase(), AppRunner.title(activity));
        // Statistics opens on Powerball, the only followed game.
        assertEquals("Powerball", ((GameSettings) ((Spinner) activity.findViewById(R.id.spinner_games)).getSelectedItem()).getGameName());
        // Powerball has no results address: the first source is the app's 999 simulated draws
        RadioButton simulated = activity.findViewById(R.id.use_official);
        // The radio button whose id is use_official carries the generated label here.
        assertEquals(activity.getString(R.string.use_generated), simulated.getText().toString());
        assertTrue(simulated.isChecked());
        assertEquals(String.format(activity.getString(R.string.based_on_draws), 999), basedOn(activity).toString());
        List<GameStatsItem> sums = statsRows(activity);
        // On this tab each of the 999 draws is counted in exactly one row, so the row counts add
        // up to 999.
        assertEquals(999, draws(sums));
        assertTrue(sums.get(0).getNumber_of_draws() > 0);

        activity.findViewById(R.id.min_tab).performClick();
        AppRunner.settle();
        List<GameStatsItem> mins = statsRows(activity);
        assertEquals(999, draws(mins));
        // Only the first and last rows are checked, against 1 and 65.
        assertTrue(mins.get(0).getValue() >= 1 && mins.get(mins.size() - 1).getValue() <= 65);

        activity.findViewById(R.id.bonus_tab).performClick();
        AppRunner.settle();
        // The bonus tab is shown for Powerball, and its highest value must not pass 26.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bonus_tab).getVisibility());
        assertTrue(activity.findViewById(R.id.bonus_tab).isSelected());
        List<GameStatsItem> bonus = statsRows(activity);
        assertEquals(999, draws(bonus));
        assertTrue(bonus.get(bonus.size() - 1).getValue() <= 26);

        ((RadioButton) activity.findViewById(R.id.use_generated)).performClick();
        AppRunner.settle();
        // The generated source counts every saved combination once.
        assertEquals(DbOpenHelper.getCountRow("favoriteDrawings", ""), draws(statsRows(activity)));

        ((RadioButton) activity.findViewById(R.id.use_official)).performClick();
        AppRunner.settle();
        Spanned count = basedOn(activity);
        // The draw count in the based-on text is a ClickableSpan; its click opens a number-picker
        // dialog.
        count.getSpans(0, count.length(), ClickableSpan.class)[0].onClick(activity.findViewById(R.id.based_on_test));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(100);
        // button1 applies the picked 100, so the counts and the text both change to cover 100
        // draws.
        picker.findViewById(R.id.button1).performClick();
        AppRunner.settle();
        assertEquals(100, draws(statsRows(activity)));
        assertEquals(String.format(activity.getString(R.string.based_on_draws), 100), basedOn(activity).toString());
    }

    @Test
    public void frequencyListSortsByTheTappedHeader() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        AppRunner.openDrawerPage(activity, R.string.statistics);
        activity.findViewById(R.id.max_tab).performClick();
        AppRunner.settle();
        // By default the max tab lists values in ascending order.
        assertSorted(statsRows(activity), Comparator.comparing(GameStatsItem::getValue));
        tapHeader(activity, R.id.header_ball_container);
        // Tapping the ball header turns the order by value to descending.
        assertSorted(statsRows(activity), Comparator.comparing(GameStatsItem::getValue).reversed());
        tapHeader(activity, R.id.header_times_container);
        // The first tap on the times header sorts by count ascending and the second reverses it.
        assertSorted(statsRows(activity), Comparator.comparing(GameStatsItem::getNumber_of_draws));
        tapHeader(activity, R.id.header_times_container);
        assertSorted(statsRows(activity), Comparator.comparing(GameStatsItem::getNumber_of_draws).reversed());
        // the most drawn value's bar spans most of its column from the first rows shown
        View top = ((ListView) activity.findViewById(R.id.data_container).findViewById(R.id.games_listview)).getChildAt(0);
        // The bar's minimum width must exceed half the width of the times header in the same row.
        assertTrue(((ViewGroup) top.findViewById(R.id.stats_rectangular)).getChildAt(0).getMinimumWidth()
                > top.findViewById(R.id.header_times_container).getWidth() / 2);
        tapHeader(activity, R.id.header_date_container);
        assertSorted(statsRows(activity), Comparator.comparing(GameStatsItem::getLast_date));
        // The date header sorts by last date ascending and shows the up arrow.
        assertEquals(activity.getString(R.string.arrow_up), ((TextView) activity.findViewById(R.id.date_arrow)).getText().toString());
    }

    @Test
    public void statsGraphShowsOneSeriesUntilTheFeatureIsBought() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        AppRunner.trialsOver();
        AppRunner.openDrawerPage(activity, R.string.statistics);
        CheckBox last7 = activity.findViewById(R.id.checkbox_last7);
        CheckBox last30 = activity.findViewById(R.id.checkbox_last30);
        CheckBox byDate = activity.findViewById(R.id.checkbox_date);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.graph_container).getVisibility());
        // The graph opens with the last-7 series checked.
        assertTrue(last7.isChecked());

        last30.performClick();
        AppRunner.settle();
        // The locked last-30 box does not keep its check; a premium dialog is shown instead.
        assertFalse(last30.isChecked());
        AlertDialog locked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.premium_feature), shadowOf(locked).getTitle());
        locked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        // The positive button stores the graph SKU under BUY_START before the purchase starts.
        assertEquals(activity.getString(R.string.sku_stats_graf), PrefUtils.loadFromPrefs("BUY_START", ""));
        assertFalse(last30.isChecked());
        byDate.performClick();
        assertTrue(byDate.isChecked());
        // The by-date series is free, but checking it clears last-7, so only one series shows at a
        // time.
        assertFalse(last7.isChecked());

        BillingClient.addTestPurchase(BillingClient.SkuType.INAPP, new Purchase(activity.getString(R.string.sku_stats_graf)));
        // After the purchase is added, the app is launched again so it reads the bought feature
        // anew.
        activity = AppRunner.launch();
        AppRunner.openDrawerPage(activity, R.string.statistics);
        // Clearing the recorded dialogs makes the null check below mean that no dialog opened
        // after this point.
        ShadowAlertDialog.reset();
        ((CheckBox) activity.findViewById(R.id.checkbox_last30)).performClick();
        ((CheckBox) activity.findViewById(R.id.checkbox_last7)).performClick();
        AppRunner.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_last30)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_last7)).isChecked());
        // With the feature bought, all three series can be checked together.
        assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_date)).isChecked());
    }

    private static Spanned basedOn(DrawerFragmentActivity activity) {
        // The cast to Spanned fails if the text is a plain string without its span.
        return (Spanned) ((TextView) activity.findViewById(R.id.based_on_test)).getText();
    }

    private static List<GameStatsItem> statsRows(DrawerFragmentActivity activity) {
        // Rows come from the adapter, so every row is read, not just the ones drawn on screen.
        ListView list = activity.findViewById(R.id.data_container).findViewById(R.id.games_listview);
        List<GameStatsItem> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add((GameStatsItem) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private static int draws(List<GameStatsItem> rows) {
        int draws = 0;
        for (GameStatsItem row : rows) {
            // Adds up the counts of all rows; callers compare the sum with the expected number of
            // draws.
            draws += row.getNumber_of_draws();
        }
        return draws;
    }

    private static void tapHeader(DrawerFragmentActivity activity, int headerId) throws InterruptedException {
        activity.findViewById(R.id.data_container).findViewById(headerId).performClick();
        AppRunner.settle();
    }

    private static void assertSorted(List<GameStatsItem> rows, Comparator<GameStatsItem> order) {
        // At least two rows are required, so an empty or one-row list cannot pass as sorted.
        assertTrue(rows.size() > 1);
        List<GameStatsItem> sorted = new ArrayList<>(rows);
        // List.sort is stable, so rows that tie keep the order they are shown in and ties alone
        // never fail the comparison.
        sorted.sort(order);
        assertEquals(sorted, rows);
    }

    private static void selectPosition(DrawerFragmentActivity activity, int spinnerId, int position) throws InterruptedException {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        AppRunner.settle();
    }


    private static GameSettings game(String name) {
        // Matches by game name only and returns the first match, or null when no game has that
        // name.
        for (GameSettings gs : MainApplication.getAllGamesSets(true)) {
            if (name.equals(gs.getGameName())) {
                return gs;
            }
        }
        return null;
    }

    private static List<String> names(List<GameSettings> games) {
        List<String> names = new ArrayList<>();
        for (GameSettings gs : games) {
            names.add(gs.getGameName());
        }
        return names;
    }

    private static List<String> listedGames(DrawerFragmentActivity activity) {
        ListView list = activity.findViewById(R.id.games_listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built by row, so the names are read as the adapter shows them.
            names.add(((TextView) row(activity, i).findViewById(R.id.game_name_list)).getText().toString());
        }
        return names;
    }

    /** The row at position as the list shows it, with its listeners. */
    private static View row(DrawerFragmentActivity activity, int position) {
        ListView list = activity.findViewById(R.id.games_listview);
        // A null convertView makes the adapter inflate a new row with its listeners; taps on it
        // act on that row's game even though the view is not on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static void select(DrawerFragmentActivity activity, int spinnerId, String label) throws InterruptedException {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Compares String.valueOf of each item with the label, so items whose toString shows
            // that label match.
            if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                selectPosition(activity, spinnerId, i);
                return;
            }
        }
        throw new AssertionError("No " + label + " in the spinner");
    }

    /** Taps the item of the page's options menu, as the action bar does. */
    private static void menu(DrawerFragmentActivity activity, int itemId) throws InterruptedException {
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(itemId);
        // A missing item fails with a clear message, for example delete on an official game.
        assertNotNull("menu item not shown", item);
        // Calling onOptionsItemSelected directly does what a tap on the action bar item would.
        activity.onOptionsItemSelected(item);
        AppRunner.settle();
    }

    private static void dialogButton(int which) throws InterruptedException {
        // Acts on the most recent AlertDialog; the isShowing check stops a dismissed earlier
        // dialog from being used.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        AppRunner.settle();
    }
}
