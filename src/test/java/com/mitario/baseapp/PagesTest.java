package com.mitario.baseapp;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitario.baseapp.adapters.BallsLayout;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /** Each test starts from its own application: no database, preferences or game lists of an earlier test. */
    @Before
    public void freshApp() throws Exception {
        AppRunner.freshProcess();
    }

    @Test
    public void firstStartShowsTheGameListThenHome() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launch();
        assertEquals(activity.getString(R.string.select_games).toUpperCase(), AppRunner.title(activity));
        activity.findViewById(R.id.select_games).performClick();
        AppRunner.settle();
        assertEquals(activity.getString(R.string.home).toUpperCase(), AppRunner.title(activity));
        AppRunner.openDrawerPage(activity, R.string.game_results);
        assertEquals(activity.getString(R.string.game_results).toUpperCase(), AppRunner.title(activity));
    }

    /** Starts on Home, opens the drawer page and checks its title. */
    private static DrawerFragmentActivity open(int page) throws InterruptedException {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        AppRunner.openDrawerPage(activity, page);
        assertEquals(activity.getString(page).toUpperCase(), AppRunner.title(activity));
        return activity;
    }

    @Test
    public void homeShowsTheGeneratedBalls() throws Exception {
        DrawerFragmentActivity activity = open(R.string.hist);
        AppRunner.openDrawerPage(activity, R.string.home);
        assertEquals(activity.getString(R.string.home).toUpperCase(), AppRunner.title(activity));
        assertTrue(((ViewGroup) activity.findViewById(R.id.ballsContainer)).getChildCount() > 0);
    }

    @Test
    public void historyListsTheGeneratedDrawing() throws Exception {
        DrawerFragmentActivity activity = open(R.string.hist);
        ListView list = activity.findViewById(R.id.games_listview);
        assertEquals(DbOpenHelper.getGamesHistoryFromDB(null, null, null, false).size(), list.getAdapter().getCount());
        assertTrue(list.getAdapter().getCount() > 0);
    }

    @Test
    public void favouritesShowTheFavouriteAndExcludedPickers() throws Exception {
        DrawerFragmentActivity activity = open(R.string.fav_exc);
        assertTrue(((BallsLayout) activity.findViewById(R.id.fav_balls_favorite)).isViewWithBalls());
        assertTrue(((BallsLayout) activity.findViewById(R.id.fav_balls_excluded)).isViewWithBalls());
        assertEquals(MainApplication.getUserGamesSets().size(), ((Spinner) activity.findViewById(R.id.fav_balls_spinner)).getCount());
    }

    @Test
    public void statisticsListTheBallFrequencies() throws Exception {
        DrawerFragmentActivity activity = open(R.string.statistics);
        assertTrue(((Spinner) activity.findViewById(R.id.spinner_games)).getCount() > 0);
        ListView stats = activity.findViewById(R.id.data_container).findViewById(R.id.games_listview);
        assertTrue(stats.getAdapter().getCount() > 0);
    }

    @Test
    public void playedListsNoTicketBeforeAnyIsAdded() throws Exception {
        DrawerFragmentActivity activity = open(R.string.game_played);
        assertEquals(0, ((ListView) activity.findViewById(R.id.games_listview)).getAdapter().getCount());
    }

    @Test
    public void resultsListTheLatestResultOfEachGame() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        GamesResultsNY result = new GamesResultsNY();
        result.setSettingsId(MainApplication.getUserGamesSets().get(0).getGameId());
        result.setGame_name(MainApplication.getUserGamesSets().get(0).getGameName());
        result.setWinning_numbers("1,2,3,4,5");
        result.setDrawDateLong(System.currentTimeMillis() - 86400000L);
        DbOpenHelper.saveToDbGameFromServer(result);
        AppRunner.openDrawerPage(activity, R.string.game_results);
        ListView list = activity.findViewById(R.id.games_listview);
        assertEquals(DbOpenHelper.getLatestGamesResultsFromDB().size(), list.getAdapter().getCount());
        assertTrue(list.getAdapter().getCount() > 0);
    }

    @Test
    public void newsShowsAnEmptyListWhenItsAddressIsUnreachable() throws Exception {
        DrawerFragmentActivity activity = open(R.string.news);
        assertEquals(0, ((ListView) activity.findViewById(R.id.news_list)).getAdapter().getCount());
    }

    @Test
    public void gamesOptionsListAllGames() throws Exception {
        DrawerFragmentActivity activity = open(R.string.games_options);
        ListView list = activity.findViewById(R.id.games_listview);
        assertTrue(list.getAdapter().getCount() >= MainApplication.getUserGamesSets().size());
    }

    @Test
    public void appOptionsShowTheSavedChoices() throws Exception {
        DrawerFragmentActivity activity = open(R.string.app_option);
        assertTrue(((CheckBox) activity.findViewById(R.id.chk_exit_dialog)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.chk_balls_in_order)).isChecked());
        assertEquals(activity.getResources().getStringArray(R.array.cod_array).length,
                ((Spinner) activity.findViewById(R.id.spinner_language)).getCount());
    }

    @Test
    public void storeListsTheProducts() throws Exception {
        DrawerFragmentActivity activity = open(R.string.removeAds);
        ViewGroup products = activity.findViewById(R.id.container_buy);
        assertTrue(products.getChildCount() > 0);
        assertTrue(((TextView) products.getChildAt(0).findViewById(R.id.buy_name)).getText().length() > 0);
    }

    @Test
    public void helpShowsTheBundledHelp() throws Exception {
        DrawerFragmentActivity activity = open(R.string.help_st);
        File help = new File(activity.getCacheDir(), "help_EN.html");
        try (InputStream raw = activity.getResources().openRawResource(R.raw.help_en)) {
            assertEquals(new Scanner(raw, "UTF-8").useDelimiter("\\A").next(), new String(Files.readAllBytes(help.toPath()), StandardCharsets.UTF_8));
        }
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.help_web)).getLastLoadedUrl().contains(help.getName()));
    }

    @Test
    public void exitAsksForConfirmation() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        AppRunner.openDrawerPage(activity, R.string.exit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.exit_msg), shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
    }

}
