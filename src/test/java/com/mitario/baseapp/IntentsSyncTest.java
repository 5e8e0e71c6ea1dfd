/*
 * Robolectric tests that start DrawerFragmentActivity from a fresh process and then feed it
 * notification taps, intents with extras and Remote Config templates. They check the page title,
 * toasts, dialogs, preferences, database rows and subscribed topics that result. toHome builds the
 * activity and fills the controller and activity fields, which deliver, tap, dialog and the
 * pause/resume calls depend on, so each test calls it before anything else. A template is
 * published by pointing the "remoteconfig.template" system property at a JSON file. The @After
 * step clears that property, the test purchases and the Remote Config singleton so the next test
 * sees none of them.
 */
package com.mitario.baseapp;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.main.results.ResultsNotifFragment;
import com.mitario.baseapp.util.NotificationsUtil;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notification taps and intent extras reaching the running activity; country, topic and Remote Config sync. */
@RunWith(RobolectricTestRunner.class)
public class IntentsSyncTest {

    /**
     * Holds the template files written by publish and the missing-file path; JUnit removes the
     * folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by toHome and null until then; deliver and the resume steps go through it.
     */
    private ActivityController<DrawerFragmentActivity> controller;
    private DrawerFragmentActivity activity;

    /** Each test starts from its own application, Remote Config, topics and purchases. */
    @Before
    public void freshApp() throws Exception {
        AppRunner.freshProcess();
    }

    @After
    public void noTemplate() throws Exception {
        // Cleared so a later test that publishes nothing reads no template left over from this
        // one.
        System.clearProperty("remoteconfig.template");
        BillingClient.clearTestPurchases();
        // Nulling the singleton makes the next getInstance build a new Remote Config object that
        // reads the template property set at that time.
        AppRunner.setStatic(FirebaseRemoteConfig.class, "instance", null);
    }

    @Test
    public void notificationTapsOpenResultsAndPlayedPages() throws Exception {
        // Must come first: the activity has to exist before a tap can be delivered to it.
        toHome();
        Context context = RuntimeEnvironment.getApplication();
        GameSettings game = MainApplication.getUserGamesSets().get(0);
        // No PendingIntent is given, yet the tap below opens ResultsNotifFragment, so the
        // "results" notification builds its own content intent and records the game under
        // GAME_SELECTED_NOTIF.
        NotificationsUtil.createTextNotification(context, null, "New results", "results", game);
        tap(lastNotification());
        // The fragment's tag is the resource id written as a number string, not the string's text.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.string.update)) instanceof ResultsNotifFragment);
        assertEquals((int) game.getGameId(), (int) PrefUtils.loadFromPrefsInt("GAME_SELECTED_NOTIF", -1));

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
        // saved intent carries exactly these played-result extras.
        Intent match = new Intent(context, DrawerFragmentActivity.class).putExtra("PLAYED_WINNER", 7)
                .putExtra("PLAYED_SETTINGS_ID", game.getGameId()).putExtra("Show", true);
        NotificationsUtil.createTextNotification(context, PendingIntent.getActivity(context, 0, match, PendingIntent.FLAG_CANCEL_CURRENT),
                context.getString(R.string.balls_match_title), "match", game);
        tap(lastNotification());
        assertEquals(activity.getString(R.string.game_played).toUpperCase(), AppRunner.title(activity));
    }

    @Test
    public void eachIntentExtraDoesItsOwnThing() throws Exception {
        toHome();
        GameSettings game = MainApplication.getUserGamesSets().get(0);
        // TOAST and tips_msg arrive together: the toast shows and the tips dialog does not, so
        // TOAST takes precedence.
        deliver(new Intent().putExtra("TOAST", "hello").putExtra("tips_msg", "tip"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(null, dialog(DrawerFragmentActivity.TIPS_DIALOG));

        // The count in the extra appears in the toast text, e.g. 4 gives "Information updated with
        // 4 draws".
        deliver(new Intent().putExtra(DrawerFragmentActivity.EVENT_FINISH_UPDATE, 4));
        assertEquals("Information updated with 4 draws", ShadowToast.getTextOfLatestToast());

        // The extra holds a page's string resource id as text, and the activity switches to that
        // page.
        deliver(new Intent().putExtra(DrawerFragmentActivity.EVENT_SETS_FINISH_UPDATE, String.valueOf(R.string.hist)));
        assertEquals(activity.getString(R.string.hist).toUpperCase(), AppRunner.title(activity));

        // tips_msg on its own does show the tips dialog.
        deliver(new Intent().putExtra("tips_msg", "a tip"));
        assertNotNull(dialog(DrawerFragmentActivity.TIPS_DIALOG));

        // BALLS_MATCH opens a confirmation dialog; its positive button leads to the played page.
        deliver(new Intent().putExtra("BALLS_MATCH", "2"));
        ((AlertDialog) ((DialogFragment) dialog(54754436)).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        assertEquals(activity.getString(R.string.game_played).toUpperCase(), AppRunner.title(activity));

        // The game's id is written as the spinner position in SpinnerPrefs, and the toast starts
        // with the jackpot label.
        deliver(new Intent().putExtra("JACKPOT", "5 M").putExtra("GAME_SELECTEd", game.getExtraData()));
        assertEquals((int) game.getGameId(), UtilityFn.getFilePreferences("SpinnerPrefs").getInt("Position", -1));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.jackpot)));

        // DELETED must stay silent, so the toast count is compared before and after.
        int toasts = ShadowToast.shownToastCount();
        deliver(new Intent().putExtra("DELETED", game.getExtraData()));
        assertEquals(toasts, ShadowToast.shownToastCount());

        deliver(new Intent().putExtra("GAME_UPDATEd", game.getExtraData()));
        assertEquals(String.format(activity.getString(R.string.new_results_msg), game.getGameNameCountry()), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.game_played).toUpperCase(), AppRunner.title(activity));
    }

    @Test
    public void resumingStoresTheJackpotsOfTheConfig() throws Exception {
        // Left open on purpose so the jackpot fields can be appended before the object and array
        // are closed.
        String game = "[{\"gameName\":\"Test Five\",\"country\":\"Testland\",\"extraData\":\"TEST_FIVE\",\"ballsToExtract\":\"5\",\"minBall\":\"1\","
                + "\"maxBall\":\"49\",\"gameDays\":\"1,2,3,4,5,6,7\",\"officialGame\":true,\"useGame\":true,\"receiveUpdates\":true";
        // The jackpot date is today so the stored value can be checked against LocalDate.now().
        publish(Map.of("settings", game + ",\"jackPot\":\"12 M\",\"jackPotDate\":\"" + LocalDate.now() + "\"}]"));
        toHome();
        // the first start already stores the jackpot's date with it
        assertEquals(TimeUtil.getDateAsLongDashes(LocalDate.now().toString()), DbOpenHelper.getGameSettingsByExtraFromDB("TEST_FIVE").getJackPotDateLong());
        // The jackpot amount is compared only after a pause and resume, once the resume has
        // handled the config.
        controller.pause().resume();
        AppRunner.settle();
        assertEquals("12 M", DbOpenHelper.getGameSettingsByExtraFromDB("TEST_FIVE").getJackPot());
    }

    @Test
    public void aTemplateThatCannotBeReadFailsTheFetchWhichIsDueAgainInFiveMinutes() throws Exception {
        // The property names a file that was never created, so the config fetch fails, yet the app
        // still reaches Home.
        System.setProperty("remoteconfig.template", new File(folder.getRoot(), "missing.json").getPath());
        toHome();
        assertEquals(activity.getString(R.string.home).toUpperCase(), AppRunner.title(activity));
        // Worked example: after a failed fetch, CONFIG_UPDATE sits about 55 minutes in the past,
        // so adding one hour leaves about 300000 ms (five minutes); the lower bound of 240000
        // allows up to a minute of test time.
        long dueIn = PrefUtils.loadFromPrefsLong("CONFIG_UPDATE", 0L) + 3600000L - System.currentTimeMillis();
        assertTrue(String.valueOf(dueIn), dueIn > 240000L && dueIn <= 300000L);
    }

    @Test
    public void firstStartSavesTheCountryAndSubscribesItsTopics() throws Exception {
        toHome();
        String country = PrefUtils.loadFromPrefs("COUNTRY_USER", "");
        // The saved country comes from the device locale of the test configuration.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getCountry(), country);
        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        assertTrue(topics.toString(), topics.contains("all_topic") && topics.contains("cntr_" + country));
        // Guards the loop below: with no games, it would pass without checking anything.
        assertFalse(MainApplication.getUserGamesSets().isEmpty());
        for (GameSettings game : MainApplication.getUserGamesSets()) {
            assertTrue(game.getExtraData(), topics.contains(game.getExtraData()));
        }
    }

    @Test
    public void aResumeTenMinutesLaterActivatesTheNewTemplate() throws Exception {
        toHome();
        // Published only after the first start, so the fetch done at start cannot have picked it
        // up.
        publish(Map.of("version", "{\"published\":152,\"location\":\"XX\"}"));
        controller.pause().resume();
        AppRunner.settle();
        // A resume right after the start does not fetch again, so the new "version" key is not
        // active yet.
        assertFalse(FirebaseRemoteConfig.getInstance().getAll().containsKey("version"));
        // Moves the last fetch 11 minutes back, which is enough for the next resume to fetch and
        // activate the template.
        lastFetchMinutesAgo(11);
        controller.pause().resume();
        AppRunner.settle();
        assertEquals("XX", GetGamesResultsFromServers.getAppSettings().getLocation());
    }

    /** First start, then the game list's "select": the app is on Home. */
    private void toHome() throws InterruptedException {
        // Built like the intent a home-screen tap sends, so the activity takes its normal launch
        // path.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.mitario.baseapp", DrawerFragmentActivity.class.getName());
        controller = Robolectric.buildActivity(DrawerFragmentActivity.class, launcher).setup();
        activity = controller.get();
        AppRunner.settle();
        // The game-list button exists only while games are still to be chosen, so it is clicked
        // only when present.
        View select = activity.findViewById(R.id.select_games);
        if (select != null) {
            select.performClick();
            AppRunner.settle();
        }
    }

    /** Remote Config's last fetch was that long ago, as if the user came back to the app later. */
    private static void lastFetchMinutesAgo(int minutes) throws Exception {
        Field fetchTime = FirebaseRemoteConfig.class.getDeclaredField("fetchTimeMillis");
        fetchTime.setAccessible(true);
        // The long literal keeps the multiplication in long; 11 minutes gives 660000 ms.
        fetchTime.set(FirebaseRemoteConfig.getInstance(), System.currentTimeMillis() - minutes * 60000L);
    }

    /** Delivers the intent to the running activity as Android does for one that is already on top. */
    private void deliver(Intent intent) throws InterruptedException {
        // newIntent drives onNewIntent on the live activity, and settle runs the work it posts.
        controller.newIntent(intent);
        AppRunner.settle();
    }

    /** The user taps the notification: its content intent reaches the activity. */
    private void tap(Notification notification) throws InterruptedException {
        // The shadow returns the intent wrapped inside the PendingIntent, which is what a real tap
        // would launch.
        deliver(shadowOf(notification.contentIntent).getSavedIntent());
    }

    /** The app's dialog with this id, as DialogUtil shows it. */
    private Object dialog(int id) {
        // The tag is "dialog:" followed by the number, so ids from DrawerFragmentActivity
        // constants and literal ids are looked up the same way.
        return activity.getSupportFragmentManager().findFragmentByTag("dialog:" + id);
    }

    private static Notification lastNotification() {
        // Notifications are listed in posting order, so the last element is the newest; with none
        // posted, get(-1) throws.
        List<Notification> all = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        return all.get(all.size() - 1);
    }

    /** Publishes the Remote Config template with these parameters. */
    private void publish(Map<String, String> parameters) throws Exception {
        File template = folder.newFile();
        // Gson writes the map as a flat JSON object whose values are the given strings.
        Files.writeString(template.toPath(), new Gson().toJson(parameters));
        System.setProperty("remoteconfig.template", template.getPath());
    }

}
