/*
 * Robolectric tests that drive the app's drawer activity through its user jobs: adding a played
 * ticket, the results list, a results notification, news, help, the store, app options and exit. A
 * final group checks the BuyUtil and FeaturesUtil trial, purchase and offer rules those jobs
 * depend on. Each test reaches the home screen, opens pages with AppRunner.openDrawerPage, and
 * calls AppRunner.settle after every action before reading the screen. Results enter the database
 * through saveResult. Assertions read both the rebuilt views and the stored state in DbOpenHelper,
 * MainApplication and PrefUtils. The private helpers at the end turn rows and ball views into
 * strings so screens can be compared with plain lists.
 */
package com.mitario.baseapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.mitario.baseapp.adapters.BallView;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.News;
import com.mitario.baseapp.api.NewsXML;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.NotificationsUtil;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.UtilityFn;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric, so the activity, dialogs, notification manager and WebView run in the
 * JVM, and their shadows expose what was shown, posted or loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesJobsTest {

    /** The app's statics as a new process has them: each test starts the app afresh. */
    @Before
    public void freshProcess() throws Exception {
        AppRunner.freshProcess();
    }

    @Test
    public void playedTicketIsAddedListedAndShowsItsMatches() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        AppRunner.openDrawerPage(activity, R.string.game_played);
        // Page titles are expected as the page's string in upper case.
        assertEquals(activity.getString(R.string.game_played).toUpperCase(), AppRunner.title(activity));

        // Tapping add swaps the list for the play-game form, whose title is checked next.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.add_id));
        AppRunner.settle();
        assertEquals(activity.getString(R.string.play_game).toUpperCase(), AppRunner.title(activity));
        activity.findViewById(R.id.date_selector).performClick();
        AppRunner.settle();
        AlertDialog datePicker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The date is midnight 60 days back, so it can be compared exactly with the ticket's saved
        // start date in milliseconds further down.
        GregorianCalendar start = daysFromToday(-60);
        ((DatePicker) datePicker.findViewById(R.id.date_picker)).updateDate(
                start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        ((TextView) activity.findViewById(R.id.number_of_games)).setText("3");
        // a tapped ball shows the number picked for it
        View container = activity.findViewById(R.id.ball_container);
        // The first ball's number is kept so the picker can be set to a different value.
        String firstBefore = ballsShown(container).get(0);
        AppRunner.ballViews(container).get(0).performClick();
        AppRunner.settle();
        Dialog ballDialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = ballDialog.findViewById(R.id.numberPicker1);
        // Index 1 is chosen when index 0 already equals the shown number, otherwise index 0, so
        // the ball always changes. If the displayed values start "1", "2" and the ball shows "1",
        // index 1 ("2") is picked.
        picker.setValue(picker.getDisplayedValues()[0].equals(firstBefore) ? 1 : 0);
        ballDialog.findViewById(R.id.button1).performClick();
        AppRunner.settle();
        List<String> numbers = ballsShown(container);
        // After OK the first ball must show the picker's current displayed value.
        assertEquals(picker.getDisplayedValues()[picker.getValue()], numbers.get(0));
        // Saving returns to the Games played list, as the title check that follows expects.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save_menu_id));
        AppRunner.settle();

        assertEquals(activity.getString(R.string.game_played).toUpperCase(), AppRunner.title(activity));
        ArrayList<GamesResultsNY> played = DbOpenHelper.getGamesPlayedFromDB(null, null);
        assertEquals(1, played.size());
        // The stored winning numbers plus the mega ball, split into numbers, must equal the balls
        // shown on the form, in the same order.
        assertEquals(numbers, ballsOf(played.get(0).getWinning_numbers() + " " + played.get(0).getMega_ball()));
        // The full ticket is loaded by the row's play id to read the game count and start date
        // that were entered.
        GamesPlayed ticket = DbOpenHelper.getPlayedGame(played.get(0).getPlayId());
        assertEquals(3, ticket.getNumber_of_games_played().intValue());
        assertEquals(start.getTimeInMillis(), ticket.getStart_date().longValue());
        ListView list = activity.findViewById(R.id.games_listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The row's last_updated text ends with the times_played format filled with the 3 games
        // entered.
        assertTrue(((TextView) row.findViewById(R.id.last_updated)).getText().toString().endsWith(
                String.format(activity.getString(R.string.times_played), 3)));

        // results of the ticket's game: one after the start date sharing two numbers, one before it
        ArrayList<Integer> balls = UtilityFn.getAllItemsSplitted(played.get(0).getWinning_numbers());
        int gameId = played.get(0).getSettingsId();
        // The shared draw holds the ticket's first two numbers plus three numbers not on the
        // ticket, so exactly two match. For ticket balls 4 9 15 22 30 this gives "4 9 1 2 3".
        String shared = balls.get(0) + " " + balls.get(1) + " " + otherBalls(balls, 3);
        // Fifty days back falls after the ticket's start 60 days back, so this result counts.
        saveResult(gameId, shared, daysFromToday(-50).getTimeInMillis());
        // Seventy days back falls before the start date, so this result must be left out.
        saveResult(gameId, shared, daysFromToday(-70).getTimeInMillis());
        // Tapping the ticket row opens its matches, shown in a list under the same games_listview
        // id.
        row.findViewById(R.id.clickable_overlay).performClick();
        AppRunner.settle();
        ListView matches = activity.findViewById(R.id.games_listview);
        assertEquals(1, matches.getAdapter().getCount());
        View match = matches.getAdapter().getView(0, null, matches);
        // The single match reports two exact numbers through the exact_match format.
        assertTrue(((TextView) match.findViewById(R.id.game_date)).getText().toString()
                .endsWith(String.format(activity.getString(R.string.exact_match), 2)));
    }

    @Test
    public void resultsListAddsAGameAndOpensDetails() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        // The followed game is the first of the user's games; the other is picked by its extra
        // data, and the visible add button below shows it is not yet followed.
        GameSettings followed = MainApplication.getUserGamesSets().get(0);
        GameSettings other = gameByExtraData("UK_LOTTO");
        saveResult(followed.getGameId(), "1 2 3 4 5", daysFromToday(-3).getTimeInMillis());
        // The followed game's newest draw, one day back, is the one its row must show.
        saveResult(followed.getGameId(), "6 7 8 9 10", daysFromToday(-1).getTimeInMillis());
        saveResult(other.getGameId(), "10 20 30 40 50 59", daysFromToday(-2).getTimeInMillis());
        AppRunner.openDrawerPage(activity, R.string.game_results);

        ListView list = activity.findViewById(R.id.games_listview);
        // One row per game with a saved result: the followed game and the other game.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(ballsOf("6 7 8 9 10"), ballsShown(rowOf(list, followed.getGameName()).findViewById(R.id.ballsContainer)));
        View otherRow = rowOf(list, other.getGameName());
        View add = otherRow.findViewById(R.id.add_game_result);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        AppRunner.settle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        // The add is checked in both places: the stored settings and the in-memory user game list.
        assertTrue(DbOpenHelper.getGameSettingsFromDB(other.getGameId()).isUseByUser());
        assertTrue(MainApplication.getUserGamesSets().stream().anyMatch(game -> game.getGameId().equals(other.getGameId())));
        // The list is looked up again so the check reads it as it is after the add, not a view
        // held from before.
        list = activity.findViewById(R.id.games_listview);
        assertEquals(View.GONE, rowOf(list, other.getGameName()).findViewById(R.id.add_game_result).getVisibility());

        rowOf(list, followed.getGameName()).findViewById(R.id.clickable_overlay).performClick();
        AppRunner.settle();
        assertTrue(AppRunner.title(activity).startsWith(followed.getGameName().toUpperCase()));
        ViewGroup stats = activity.findViewById(R.id.statistics_of_game_container);
        // The details page of the followed game shows six statistics children.
        assertEquals(6, stats.getChildCount());
    }

    @Test
    public void newResultsNotificationOpensThatGamesResult() throws Exception {
        // The controller is kept because the notification's intent must be delivered to this
        // running activity through newIntent.
        ActivityController<DrawerFragmentActivity> controller = launchControllerToHome();
        DrawerFragmentActivity activity = controller.get();
        GameSettings game = MainApplication.getUserGamesSets().get(0);
        saveResult(game.getGameId(), "7 14 21 28 35", daysFromToday(-1).getTimeInMillis());
        NotificationsUtil.createTextNotification(activity, null, activity.getString(R.string.new_results), "", game);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is the one just created for the game.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);

        notification.contentIntent.send();
        // Sending the content intent only records the started activity; newIntent then hands it to
        // the activity as a tap would.
        Intent tap = shadowOf(activity.getApplication()).getNextStartedActivity();
        controller.newIntent(tap);
        AppRunner.settle();

        assertTrue(AppRunner.title(activity).startsWith(game.getGameName().toUpperCase()));
        // The balls appear in the order they were saved.
        assertEquals(Arrays.asList("7", "14", "21", "28", "35"), ballsShown(activity.findViewById(R.id.balls_container)));
    }

    @Test
    public void newsPageTakesTheUnreachableAddressThenListsAndOpensAnArticle() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class); // the manifest's provider, as the system installs it
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        AppRunner.openDrawerPage(activity, R.string.news);
        // the page's own news address cannot be reached: an empty list, and no new try for a day
        assertEquals(0, ((ListView) activity.findViewById(R.id.news_list)).getAdapter().getCount());
        // A failed fetch stores a refresh time within the last minute, marking the attempt.
        assertTrue(PrefUtils.loadFromPrefsLong("UPDATINGNEWS_REFRESH", 0L) > System.currentTimeMillis() - 60000L);

        // the page's fetch, from an address that answers
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AppRunner.answer(server, "/news", 200, "[{\"link\":\"https://news.example/a1\",\"title\":\"Jackpot rolls\",\"org\":\"Paper\","
                + "\"snippet\":\"No winner\",\"date\":\"2026-01-02\"}]");
        // the news getter's RSS form, with the item's author
        AppRunner.answer(server, "/rss", 200, "<rss><channel><item><title>Jackpot rolls</title><description>No winner</description>"
                + "<author>Paper</author></item></channel></rss>");
        server.start();
        try {
            // The fetch is pointed at the local server, which returns one article in JSON.
            GetGamesResultsFromServers.getNewsDrive("http://127.0.0.1:" + server.getAddress().getPort() + "/news", null);
            AppRunner.settle();
            String rss = "http://127.0.0.1:" + server.getAddress().getPort() + "/rss";
            // The RSS parser maps an item's description to the snippet and its author to the org.
            News item = new NewsXML(rss).fetchXML(rss).get(0);
            assertEquals("No winner", item.getSnippet());
            assertEquals("Paper", item.getOrg());
        } finally {
            // Stopping in finally frees the port even if an assertion above fails.
            server.stop(0);
        }
        AppRunner.openDrawerPage(activity, R.string.home);
        // Leaving and reopening the page makes it read the news just fetched.
        AppRunner.openDrawerPage(activity, R.string.news);
        ListView list = activity.findViewById(R.id.news_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Jackpot rolls", ((TextView) row.findViewById(R.id.news_title)).getText().toString());
        row.findViewById(R.id.clickable_overlay).performClick();
        AppRunner.settle();
        // Tapping the article loads its link in the help_web WebView rather than a new activity.
        assertEquals("https://news.example/a1", shadowOf((WebView) activity.findViewById(R.id.help_web)).getLastLoadedUrl());
    }

    @Test
    public void helpPageShowsTheBundledHelpWhenItsAddressFails() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        AppRunner.openDrawerPage(activity, R.string.help_st);
        assertEquals(activity.getString(R.string.help_st).toUpperCase(), AppRunner.title(activity));
        // The bundled help is written to the cache directory under this name before it is shown.
        File cached = new File(activity.getCacheDir(), "help_EN.html");
        // The WebView loads the cached file with the mainPage fragment appended.
        assertEquals("file:///" + cached.getAbsolutePath() + "#mainPage",
                shadowOf((WebView) activity.findViewById(R.id.help_web)).getLastLoadedUrl());
        // The cached file's contents must equal the raw help_en resource byte for byte.
        assertEquals(UtilityFn.loadJSONFromAsset(activity.getResources(), R.raw.help_en),
                new String(Files.readAllBytes(cached.toPath())));
    }

    @Test
    public void storeListsProductsUnpaidAndStartsTheFlowAndManagesSubscriptions() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        // Two minutes since install is past the trial, which the trial test shows ends between 30
        // and 61 seconds after install.
        PrefUtils.saveToPrefsLong("installTime", System.currentTimeMillis() - 120000L); // trial over
        AppRunner.openDrawerPage(activity, R.string.removeAds);
        ViewGroup products = activity.findViewById(R.id.container_buy);
        // the _50 and _80 offers are not listed on their own
        assertEquals(new TreeSet<>(Arrays.asList("ads_y", "all_5", "all_y", "stats_sub", "ads_unl", "magic_ten", "magic_unl",
                "fav_unl", "fav_six", "stats_unl", "stats_graf", "res_graf", "ever_matched", "all_unl",
                "give_10", "give_20", "give_50", "give_100", "give_400")), new TreeSet<>(productNames(products)));
        // The count is checked as well as the set, because the TreeSet comparison would hide a
        // product listed twice.
        assertEquals(19, products.getChildCount());
        for (int i = 0; i < products.getChildCount(); i++) {
            // Nothing is bought yet, so no row shows a purchase time.
            assertEquals(View.GONE, products.getChildAt(i).findViewById(R.id.purcase_time).getVisibility());
        }

        productRow(products, "ads_unl").findViewById(R.id.clickable_overlay).performClick();
        AppRunner.settle();
        // The tap only records the started product in BUY_START; no purchase exists and ads stay
        // visible.
        assertEquals("ads_unl", PrefUtils.loadFromPrefs("BUY_START", ""));
        assertTrue(MainApplication.getAllPurchases().isEmpty());
        assertTrue(BuyUtil.hasAdsVisible());
        // the product tapped starts a time-limited offer, listed first on the next visit
        AppRunner.openDrawerPage(activity, R.string.home);
        // Leaving and reopening rebuilds the product list, which now leads with the offer row.
        AppRunner.openDrawerPage(activity, R.string.removeAds);
        products = activity.findViewById(R.id.container_buy);
        assertEquals("ads_unl_80", productName(products.getChildAt(0)));
        assertEquals(View.VISIBLE, products.getChildAt(0).findViewById(R.id.sale_limited).getVisibility());

        activity.findViewById(R.id.manage_sub).performClick();
        // The manage subscriptions button starts an ACTION_VIEW intent for the store's
        // subscriptions page.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", store.getDataString());
    }

    @Test
    public void appOptionsAreSavedAndReadWhereTheAppReadsThem() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        GameSettings game = MainApplication.getUserGamesSets().get(0);
        // The result is saved out of order so the balls-in-order option can be seen sorting it.
        saveResult(game.getGameId(), "35 7 21 14 28", daysFromToday(-1).getTimeInMillis());
        AppRunner.openDrawerPage(activity, R.string.app_option);
        assertEquals(activity.getString(R.string.app_option).toUpperCase(), AppRunner.title(activity));

        // Each click toggles its option from the state a fresh app starts in.
        activity.findViewById(R.id.chk_balls_in_order).performClick();
        activity.findViewById(R.id.chk_notify_results).performClick();
        activity.findViewById(R.id.chk_notify_games).performClick();
        activity.findViewById(R.id.chk_exit_dialog).performClick();
        ((Spinner) activity.findViewById(R.id.spinner_language)).setSelection(1);
        AppRunner.settle();

        assertTrue(NotificationsUtil.isNotifyForNewResults());
        assertTrue(NotificationsUtil.isNotifyForNewGames());
        assertEquals("ro", PrefUtils.loadFromPrefs("defaultLimba", ""));
        // The language is applied to the running activity's configuration, not only saved.
        assertEquals("ro", activity.getResources().getConfiguration().locale.getLanguage());
        AppRunner.openDrawerPage(activity, R.string.game_results);
        ListView results = activity.findViewById(R.id.games_listview);
        // With the option on, the results row shows the out-of-order draw sorted ascending.
        assertEquals(Arrays.asList("7", "14", "21", "28", "35"),
                ballsShown(results.getAdapter().getView(0, null, results).findViewById(R.id.ballsContainer)));
        // without the exit question, exit closes at once
        AppRunner.openDrawerPage(activity, R.string.exit);
        // With the exit question turned off, exit finishes the activity with no dialog.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitAsksThenFinishes() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        AppRunner.openDrawerPage(activity, R.string.exit);
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Exit shows the exit_msg question first and does not finish until it is answered.
        assertEquals(activity.getString(R.string.exit_msg), shadowOf(question).getMessage().toString());
        assertFalse(activity.isFinishing());
        // The positive answer is what finishes the activity.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        assertTrue(activity.isFinishing());
    }

    // rules of BuyUtil and FeaturesUtil the jobs above rest on

    @Test
    public void unpaidFeaturesAreOpenOnlyDuringTheTrial() {
        // With no install time saved, all features count as open.
        assertTrue(BuyUtil.hasAllFeaturesForever()); // no install time yet
        PrefUtils.saveToPrefsLong("installTime", System.currentTimeMillis() - 30000L);
        // Thirty seconds after install is still inside the trial.
        assertTrue(BuyUtil.hasAllFeaturesForever());
        assertTrue(BuyUtil.isMagicUnlimited());
        assertFalse(BuyUtil.hasAdsVisible());

        // Sixty-one seconds after install the trial is over and the unpaid limits apply.
        PrefUtils.saveToPrefsLong("installTime", System.currentTimeMillis() - 61000L);
        assertFalse(BuyUtil.hasAllFeaturesForever());
        assertFalse(BuyUtil.isMagicUnlimited());
        assertTrue(BuyUtil.hasAdsVisible());
        // The unpaid limits: three magic uses and two excluded favourites.
        assertEquals(3, BuyUtil.getMagicCurrentValue());
        assertEquals(2, BuyUtil.getSizeFavExcl());
        // No offer exists until one is created from a product.
        assertFalse(FeaturesUtil.isAnyOfferAvailable());
    }

    @Test
    public void aTestPurchaseOfAnOfferUnlocksItsFeatureUntilItIsGone() throws Exception {
        ActivityController<DrawerFragmentActivity> controller = launchControllerToHome();
        // The trial is ended first, so the purchase alone must open the feature.
        PrefUtils.saveToPrefsLong("installTime", System.currentTimeMillis() - 120000L);
        assertFalse(BuyUtil.isMagicUnlimited());

        // A purchase of the _50 discounted product is registered with the billing client's test
        // store.
        BillingClient.addTestPurchase(BillingClient.SkuType.INAPP, new Purchase("magic_unl_50"));
        controller.pause().resume(); // the app asks the store for purchases on each resume
        AppRunner.settle();
        assertTrue(BuyUtil.isMagicUnlimitedBought());
        assertTrue(BuyUtil.isMagicUnlimited());
        // The magic purchase opens only that feature, not all features.
        assertFalse(BuyUtil.hasAllFeaturesForever());
        AppRunner.openDrawerPage(controller.get(), R.string.removeAds);
        ViewGroup products = controller.get().findViewById(R.id.container_buy);
        // The base magic_unl row shows the purchase time, so a purchase of its discounted product
        // counts for it.
        assertEquals(View.VISIBLE, productRow(products, "magic_unl").findViewById(R.id.purcase_time).getVisibility());

        // Removing the test purchases and resuming again takes the feature away.
        BillingClient.clearTestPurchases();
        controller.pause().resume();
        AppRunner.settle();
        assertFalse(BuyUtil.isMagicUnlimitedBought());
        assertFalse(BuyUtil.isMagicUnlimited());
    }

    @Test
    public void offersAlternateBetweenTheir80And50SkusOneAtATime() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        PrefUtils.saveToPrefsLong("installTime", System.currentTimeMillis() - 120000L);
        // A deal from the base product starts a MAGIC_WAND offer with the _80 product.
        BuyUtil.createDealFromSku("magic_unl");
        assertTrue(FeaturesUtil.isAnyOfferAvailable());
        assertEquals("MAGIC_WAND", PrefUtils.loadFromPrefs("OFFER_TYPE", ""));
        assertEquals("magic_unl_80", PrefUtils.loadFromPrefs("OFFER_ID", ""));
        // The offer type and the saved discount lead back to the same _80 product.
        assertEquals("magic_unl_80", FeaturesUtil.getOfferFromType(res, "MAGIC_WAND", PrefUtils.loadFromPrefs("OFFER_DISC", "")));

        BuyUtil.createDealFromSku("stats_unl"); // one offer at a time
        assertEquals("magic_unl_80", PrefUtils.loadFromPrefs("OFFER_ID", ""));

        // Moving the end time into the past expires the offer.
        PrefUtils.saveToPrefsLong("OFFER_END_TIME", System.currentTimeMillis() - 1000L);
        assertFalse(FeaturesUtil.isAnyOfferAvailable());
        BuyUtil.createDealFromSku("magic_unl_50"); // a discounted product makes no offer
        assertFalse(FeaturesUtil.isAnyOfferAvailable());
        // The next deal for the same product uses the _50 product, so offers alternate between the
        // two.
        BuyUtil.createDealFromSku("magic_unl");
        assertEquals("magic_unl_50", PrefUtils.loadFromPrefs("OFFER_ID", ""));
        assertEquals("magic_unl", FeaturesUtil.getSkuFromOffer(res, "magic_unl_50"));
        // Both discounted products map back to the base product.
        assertEquals("magic_unl", FeaturesUtil.getSkuFromOffer(res, "magic_unl_80"));
    }

    /** As AppRunner.launchToHome, keeping the controller so a later intent reaches the running activity. */
    private static ActivityController<DrawerFragmentActivity> launchControllerToHome() throws InterruptedException {
        // The intent is built the way the launcher sends it: ACTION_MAIN, LAUNCHER category and
        // the activity's class name.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.mitario.baseapp", DrawerFragmentActivity.class.getName());
        // setup takes the activity through create, start and resume.
        ActivityController<DrawerFragmentActivity> controller = Robolectric.buildActivity(DrawerFragmentActivity.class, launcher).setup();
        AppRunner.settle();
        // The select_games click is the step that moves the fresh app on to home.
        controller.get().findViewById(R.id.select_games).performClick();
        AppRunner.settle();
        return controller;
    }

    /**
     * Searches every game setting for an exact match of its extra data. Equals is called on the
     * argument, so games with null extra data are skipped. No match fails the test with the name
     * sought.
     */
    private static GameSettings gameByExtraData(String extraData) {
        for (GameSettings game : MainApplication.getAllGamesSets()) {
            if (extraData.equals(game.getExtraData())) {
                return game;
            }
        }
        throw new AssertionError("no game " + extraData);
    }

    /** The list row whose game name starts with the given name. */
    private static View rowOf(ListView list, String gameName) {
        // Each row is built fresh with getView and a null convert view, not taken from the screen.
        // The first row whose name starts with the given name is returned, so a name with a suffix
        // still matches.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            View row = list.getAdapter().getView(position, null, list);
            if (((TextView) row.findViewById(R.id.game_name_list)).getText().toString().startsWith(gameName)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + gameName);
    }

    /** The numbers of the balls drawn in a BallsLayout, in screen order. */
    private static List<String> ballsShown(View container) {
        List<String> numbers = new ArrayList<>();
        // Follows the order AppRunner.ballViews returns, which the tests treat as screen order.
        for (BallView ball : AppRunner.ballViews(container)) {
            numbers.add(ball.getBall().getNumber());
        }
        return numbers;
    }

    /**
     * Splits a space-separated draw into numbers and back to strings, so "6 7 8 9 10" becomes the
     * list "6", "7", "8", "9", "10" for comparison with ballsShown.
     */
    private static List<String> ballsOf(String balls) {
        List<String> numbers = new ArrayList<>();
        for (Integer ball : UtilityFn.getAllItemsSplitted(balls)) {
            numbers.add(String.valueOf(ball));
        }
        return numbers;
    }

    private static String productName(View product) {
        // The row's name text, trimmed; in these tests it is the product's sku.
        return ((TextView) product.findViewById(R.id.buy_name)).getText().toString().trim();
    }

    private static List<String> productNames(ViewGroup products) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < products.getChildCount(); i++) {
            names.add(productName(products.getChildAt(i)));
        }
        return names;
    }

    /**
     * Finds the first row whose trimmed name equals the sku exactly; no match fails the test.
     */
    private static View productRow(ViewGroup products, String sku) {
        for (int i = 0; i < products.getChildCount(); i++) {
            if (productName(products.getChildAt(i)).equals(sku)) {
                return products.getChildAt(i);
            }
        }
        throw new AssertionError("no product " + sku);
    }


    /** Midnight of the day that many days from today. */
    private static GregorianCalendar daysFromToday(int days) {
        GregorianCalendar today = new GregorianCalendar();
        // Built from year, month and day only, so hour, minute, second and millisecond are zero.
        GregorianCalendar day = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
        // add carries across month and year ends: three days back from March 3 is midnight of
        // February 28 in a non-leap year.
        day.add(Calendar.DAY_OF_YEAR, days);
        return day;
    }

    /** count numbers from 1 up that are not in balls, as a space separated list */
    private static String otherBalls(ArrayList<Integer> balls, int count) {
        StringBuilder others = new StringBuilder();
        // Counts up from 1 until count numbers are found. For balls 2 5 9 and count 3 it returns
        // "1 3 4". The loop has no upper bound and ends only when count reaches zero.
        for (int ball = 1; count > 0; ball++) {
            if (!balls.contains(ball)) {
                others.append(others.length() > 0 ? " " : "").append(ball);
                count--;
            }
        }
        return others.toString();
    }

    /** Stores an official result the way a download does. */
    private static void saveResult(int gameId, String balls, long drawDate) {
        // The game's settings supply the name; the draw date is stored both as the result's text
        // date and as its long draw date, and the settings id links the row to its game.
        GameSettings game = MainApplication.getGameSettings(gameId);
        GamesResultsNY result = new GamesResultsNY(game.getGameName(), String.valueOf(drawDate), balls, "", "");
        result.setSettingsId(gameId);
        result.setDrawDateLong(drawDate);
        DbOpenHelper.saveToDbGameFromServer(result);
    }
}
