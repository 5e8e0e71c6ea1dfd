/*
 * Tests that results updates fetch draws over HTTP, store them without duplicates, drop draws
 * listed as deleted, and raise a match notification for a played ticket. Before each test, a
 * python server is started on a free port, serving the temporary folder. Each test then calls
 * publish, which writes feed files and a template and loads the catalogue. Only after that does
 * the test trigger updates. Results arrive on background threads and are reported on the main
 * looper, so every wait goes through waitFor. The template path passes through the
 * "remoteconfig.template" system property, which is cleared after each test.
 */
package com.mitario.baseapp.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.mitario.baseapp.AppRunner;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Results from outside: each test serves its own feed files with python3's http.server on a free
 * local port and publishes its own Remote Config template naming that server.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsUpdateTest {

    /**
     * Its root is the directory the python server serves, so a file written by write is reachable
     * at base + its name.
     */
    @Rule
    public TemporaryFolder feed = new TemporaryFolder();
    private Process server;
    private String base;
    private final Gson gson = new Gson();

    @Before
    public void startFeedServer() throws Exception {
        AppRunner.freshProcess();
        // Binding port 0 lets the OS pick a free port; the socket is closed so python can bind
        // that port itself.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        base = "http://127.0.0.1:" + port + "/";
        // Standard error is merged into standard output and both are dropped, so the server's
        // request log never reaches the test output.
        server = new ProcessBuilder("python3", "-m", "http.server", String.valueOf(port), "--bind", "127.0.0.1",
                "--directory", feed.getRoot().getPath()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // The server starts asynchronously; polling until a connection succeeds (up to 30 s) keeps
        // requests from being sent before it listens.
        waitFor(() -> {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    @After
    public void stopFeedServer() throws Exception {
        // Waiting for the process to exit frees the port before the next test.
        server.destroy();
        server.waitFor();
        // Interrupts every thread named with the app's name, so those threads stop after the test
        // instead of running into the next one.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(MainApplication.getAppName())) thread.interrupt();
        }
        // Leaves no published template behind.
        System.clearProperty("remoteconfig.template");
    }

    @Test
    public void updateStoresTheDrawsTheServerGivesFromJsonAndRss() throws Exception {
        publish(null);
        update("TEST_FIVE");
        update("TEST_SIX");
        // TEST_FIVE gets day 5 only from its history file, on top of days 1 and 3 from its results
        // file. TEST_SIX's draws come only from the RSS items, with "-" turned into commas. Bonus
        // balls do not appear, because draws() writes only winning numbers.
        assertEquals(Arrays.asList(day(5) + " 4,9,22,31,45", day(3) + " 3,12,27,38,41", day(1) + " 5,11,19,30,44"), draws("TEST_FIVE"));
        assertEquals(Arrays.asList(day(2) + " 2,13,29,40,48", day(1) + " 7,18,25,33,45"), draws("TEST_SIX"));
    }

    @Test
    public void theSameUpdateAgainAddsNone() throws Exception {
        publish(null);
        update("TEST_FIVE");
        update("TEST_SIX");
        // draws builds a new list on each call, so appending to it leaves later calls unaffected.
        List<String> stored = draws("TEST_FIVE");
        stored.addAll(draws("TEST_SIX"));
        // A minute later, past the once-a-minute limit of full updates.
        PrefUtils.saveToPrefsLong("timeTEST_FIVE", 0L);
        PrefUtils.saveToPrefsLong("timeTEST_SIX", 0L);
        update("TEST_FIVE");
        update("TEST_SIX");
        List<String> again = draws("TEST_FIVE");
        again.addAll(draws("TEST_SIX"));
        // Equal lists mean the second round stored no extra rows and kept the same order.
        assertEquals(stored, again);
    }

    @Test
    public void aDeletedDrawLeavesTheDatabase() throws Exception {
        // draw always tags a draw with TEST_FIVE; marking the day-3 draw as deleted is meant to
        // remove it from the stored draws.
        publish(draw(3, "3,12,27,38,41", "2"));
        // No callback is passed, so the test polls the database until day 3 is gone and days 5 and
        // 1 remain.
        ResultsThreadUtil.updateLotteries(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(DbOpenHelper.getGameSettingsByExtraFromDB("TEST_FIVE"))), "test");
        waitFor(() -> draws("TEST_FIVE").equals(Arrays.asList(day(5) + " 4,9,22,31,45", day(1) + " 5,11,19,30,44")));
    }

    @Test
    public void aPlayedTicketMatchingANewDrawRaisesItsNotification() throws Exception {
        publish(null);
        GameSettings six = DbOpenHelper.getGameSettingsByExtraFromDB("TEST_SIX");
        LottoDrawing ticket = new LottoDrawing();
        ticket.setGameName("Test Six");
        ticket.setSettingsId(six.getGameId());
        // The ticket shares 7, 18 and 25 with the day-1 draw 7,18,25,33,45, and 40 and 48 with the
        // day-2 draw 2,13,29,40,48.
        ticket.setBalls("7,18,25,40,48");
        ticket.setBonusBall("1");
        GamesPlayed played = new GamesPlayed();
        // The play starts three days back, so both served draws (days 1 and 2) fall after its
        // start.
        played.setStart_date(System.currentTimeMillis() - 3 * TimeUtil.DAY_MS);
        played.setNumber_of_games_played(10);
        Integer playId = DbOpenHelper.addPlayedGameToDB(played);
        // The history row's id is linked to the play, so the notification can point back to
        // playId.
        DbOpenHelper.updateGamePlayed(DbOpenHelper.addGameToHistory(ticket), playId);

        Context context = RuntimeEnvironment.getApplication();
        // The update is reached through its alarm: Robolectric's shadow fires the next scheduled
        // alarm as the system would.
        ResultsThreadUtil.scheduleUpdate(context);
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());

        // The expected title is the match title string followed by the game name.
        String title = context.getString(R.string.balls_match_title) + " - Test Six";
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        AtomicReference<Notification> match = new AtomicReference<>();
        // The notification is posted from the update's background work, so the main looper is run
        // until one with that title shows up.
        waitFor(() -> {
            shadowOf(notifications).getAllNotifications().stream().filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE)))
                    .findFirst().ifPresent(match::set);
            return match.get() != null;
        });
        // The notification's content intent carries the play id under "PLAYED_WINNER"; -1 would
        // mean the extra is absent.
        assertEquals((int) playId, shadowOf(match.get().contentIntent).getSavedIntent().getIntExtra("PLAYED_WINNER", -1));
    }

    /**
     * Serves two games: TEST_FIVE from its results and history files, TEST_SIX from an RSS feed
     * whose rule the version's feed address gives; then publishes the template, with the given
     * draw as deleted (none when null), and loads the catalogue.
     */
    private void publish(Map<String, String> deleted) throws Exception {
        // Results hold days 1 and 3; history adds day 5, which only a history fetch can supply.
        write("five.json", gson.toJson(Arrays.asList(draw(1, "5,11,19,30,44", "6"), draw(3, "3,12,27,38,41", "2"))));
        write("five-history.json", gson.toJson(Arrays.asList(draw(1, "5,11,19,30,44", "6"), draw(3, "3,12,27,38,41", "2"), draw(5, "4,9,22,31,45", "8"))));
        // An empty array leaves the RSS feed as TEST_SIX's only source of draws.
        write("six.json", "[]");
        write("six.xml", "<rss><channel><title>Results</title>" + item(1, "7-18-25-33-45 Bonus: 10") + item(2, "2-13-29-40-48 Bonus: 8") + "</channel></rss>");
        // Rule t_rss, selected by six's rssId below, maps item elements to name, date, balls and
        // bonus. Its date pattern matches the one item() writes.
        write("structure.json", "[{\"id\":\"t_rss\",\"structure\":{\"parent\":\"item\",\"name\":\"title\",\"date\":\"pubDate\","
                + "\"dateFormat\":\"EEE, dd MMM yyyy\",\"balls\":\"description\",\"ballsSplit\":\"-\",\"bonus\":\"Bonus\",\"bonusSplit\":\"Bonus:\"}}]");
        Map<String, Object> six = game("Test Six", "TEST_SIX", "six.json", "six.json");
        six.put("rssLink", base + "six.xml");
        six.put("rssId", "t_rss");
        six.put("rssName", "Test Six");
        Map<String, String> template = new HashMap<>();
        template.put("settings", gson.toJson(Arrays.asList(game("Test Five", "TEST_FIVE", "five.json", "five-history.json"), six)));
        template.put("version", gson.toJson(Map.of("published", 152, "location", "US", "feed", base + "structure.json")));
        // The deleted list holds zero or one draw.
        template.put("deleted", gson.toJson(deleted == null ? List.of() : List.of(deleted)));
        // The template file's path is handed over through a system property, which stopFeedServer
        // clears.
        System.setProperty("remoteconfig.template", write("template.json", gson.toJson(template)).getPath());
        loadCatalogue();
    }

    /** Fetches and activates Remote Config as the activity does, then loads the catalogue as the loading page does. */
    private void loadCatalogue() throws Exception {
        // A minimum fetch interval of 0 forces a fresh fetch; activate then makes the fetched
        // values current.
        FirebaseRemoteConfig.getInstance().fetch(0L);
        FirebaseRemoteConfig.getInstance().activate();
        AtomicBoolean loaded = new AtomicBoolean();
        // Completion is known only through the callback, so a flag is set there and polled.
        GetGamesResultsFromServers.getGamesSetsDrive(null, response -> loaded.set(true));
        waitFor(loaded::get);
    }

    /** A full update of one game, as the results page asks for. */
    private void update(String extraData) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // The second argument, true, is what the javadoc calls a full update; it is also what the
        // per-game "time" preference limits to once a minute.
        ResultsThreadUtil.updateGame(DbOpenHelper.getGameSettingsByExtraFromDB(extraData), true, response -> done.set(true));
        waitFor(done::get);
    }

    /** The game's stored draws, oldest first, as "date balls". */
    private static List<String> draws(String extraData) {
        List<String> draws = new ArrayList<>();
        for (GamesResultsNY draw : DbOpenHelper.getGamesResultsFromDB(DbOpenHelper.getGameSettingsByExtraFromDB(extraData).getGameId())) {
            // Each draw is inserted at the front, so the list comes out in the reverse of the
            // database's order.
            draws.add(0, TimeUtil.getDateAsStringDashes(draw.getDrawDateLong()) + " " + draw.getWinning_numbers());
        }
        return draws;
    }

    private Map<String, Object> game(String name, String extraData, String webAddress, String history) {
        // Map.of takes at most ten pairs, so the fields are split over two calls. The result is
        // copied into a HashMap because publish adds RSS keys to it.
        Map<String, Object> game = new HashMap<>(Map.of("gameName", name, "country", "Testland", "extraData", extraData,
                "ballsToExtract", "5", "minBall", "1", "maxBall", "49", "bonusBallsToGet", "1", "bonusMinNumber", "1", "bonusMaxNumber", "10"));
        game.putAll(Map.of("gameDays", "1,2,3,4,5,6,7", "officialGame", true, "useGame", true, "receiveUpdates", true,
                "webAddress", base + webAddress, "history", base + history));
        return game;
    }

    private static Map<String, String> draw(int daysAgo, String balls, String bonus) {
        // The date is ISO yyyy-MM-dd, compared directly with TimeUtil.getDateAsStringDashes output
        // in draws().
        return Map.of("gameId", "TEST_FIVE", "date", day(daysAgo), "balls", balls, "bonus", bonus);
    }

    private static String item(int daysAgo, String description) {
        // English names keep day and month abbreviations independent of the default locale. A
        // fixed time and GMT zone follow the date part.
        return "<item><title>Test Six</title><pubDate>" + LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("EEE, dd MMM yyyy", Locale.ENGLISH))
                + " 21:00:00 GMT</pubDate><description>" + description + "</description></item>";
    }

    private static String day(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).toString();
    }

    private File write(String name, String text) throws IOException {
        // The returned File lets publish pass the template's path on.
        return Files.writeString(new File(feed.getRoot(), name).toPath(), text).toFile();
    }

    /** Runs the main looper, where requests and tasks report back, until done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // After 30 s the assertion fails with "timed out" instead of hanging the run.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs every task queued on the main looper, where callbacks arrive. The sleep
            // gives background threads time to progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
