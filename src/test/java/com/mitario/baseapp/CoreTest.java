/*
 * Exercises the app's non-screen code under Robolectric, with the device set offline and the app's
 * statics reset before each test. Tests that read the database or the cached game lists first
 * launch the app through AppRunner, which fills both, and then call the catalogue, number
 * generator, update check and server-task classes directly. Task results reach their callbacks
 * through the main looper, so each test collects them in a list and checks that list only after
 * AppRunner.settle has drained the looper. One test starts a local HttpServer on a free port and
 * stops it in a finally block, so a failing assertion cannot leave it running.
 */
package com.mitario.baseapp;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.volley.VolleyError;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.mitario.baseapp.api.AppSettings;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.api.requests.ServerAPIClient;
import com.mitario.baseapp.api.requests.SimpleServerRequestTask;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UpdateUtil;
import com.mitario.baseapp.util.UtilityFn;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's non-screen parts: catalogue loading, number generation, server tasks, update times. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * One parser reads the raw games_settings resource into a GameSettings array, the same shape
     * the app stores.
     */
    private final Gson gson = new Gson();

    /** No network and no Remote Config template; the app's statics start from this test's application. */
    @Before
    public void offlineFreshApp() throws Exception {
        // Robolectric keeps static fields between tests, so without this reset a database manager,
        // game list or Remote Config instance built for an earlier test's application would be
        // reused here.
        AppRunner.freshProcess();
        // With no active network info, the connectivity manager reports no connection, so the app
        // runs on bundled data alone.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void atStartTheRawCatalogueReachesTheDatabaseAndTheGameLists() throws Exception {
        AppRunner.launch();
        // Each list is reduced to sorted "extra name" strings, so it does not matter in what order
        // the resource, the database query and the in-memory list return their games; a duplicate
        // or missing game still changes the list and fails the check.
        List<String> raw = Arrays.stream(gson.fromJson(new InputStreamReader(RuntimeEnvironment.getApplication().getResources()
                .openRawResource(R.raw.games_settings), StandardCharsets.UTF_8), GameSettings[].class))
                .map(gs -> gs.getExtraData() + " " + gs.getGameName()).sorted().collect(Collectors.toList());
        assertEquals(raw, names(DbOpenHelper.getGamesSettingsFromDB(null, false, null)));
        // The cached list must hold the same games as the database.
        assertEquals(raw, names(MainApplication.getAllGamesSets()));
    }

    @Test
    public void generatedNumbersStayInTheGameRangeAndAvoidExcludedOnes() throws Exception {
        AppRunner.launch();
        // Left: 7-12 and 45-50 for the five main balls, 7-12 for the two bonus balls.
        String excluded = Stream.concat(Stream.iterate(1, i -> i + 1).limit(6), Stream.iterate(13, i -> i + 1).limit(32))
                .map(String::valueOf).collect(Collectors.joining(","));
        // The excluded list is 1 to 6 and then 32 numbers from 13 up to 44. It is saved under
        // "Excluse" in the "Pref" preferences, and commit writes it at once, before the generator
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Pref", Context.MODE_PRIVATE).edit().putString("Excluse", excluded).commit();
        GameSettings euro = MainApplication.getGameSettings("EU_EUROMILLIONS");
        // Twenty draws give the random generator repeated chances to break a rule; toString of the
        // drawing becomes the failure message.
        for (int draw = 0; draw < 20; draw++) {
            LottoDrawing numbers = LotoUtil.generateNumbers(euro);
            List<Integer> balls = ints(numbers.getBalls());
            List<Integer> bonus = ints(numbers.getBonusBall());
            // Five distinct values among the main balls means the draw repeated no number.
            assertEquals(numbers.toString(), 5, balls.stream().distinct().count());
            assertEquals(numbers.toString(), 2, bonus.stream().distinct().count());
            assertTrue(numbers.toString(), balls.stream().allMatch(b -> (b >= 7 && b <= 12) || (b >= 45 && b <= 50)));
            assertTrue(numbers.toString(), bonus.stream().allMatch(b -> b >= 7 && b <= 12));
        }
    }

    @Test
    public void aServerTaskCallsOnlyItsSuccessOrOnlyItsErrorCallback() throws Exception {
        // run joins the names of the callbacks that fired, so "success" alone also proves that the
        // error callback stayed silent; a null result must go to the error path.
        assertEquals("success", run(new ResponseOrError<>("data", null)));
        assertEquals("error", run(new ResponseOrError<>(null, new VolleyError("offline"))));
        assertEquals("error", run(null));
    }

    @Test
    public void aServerErrorBodyReachesTheTaskAsItsMessage() throws Exception {
        AppRunner.launch();
        // Port 0 lets the system pick a free port, which is read back when the address is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The 500 response carries a JSON message field; the test expects exactly that text to
        // become the VolleyError message seen by errorAction.
        AppRunner.answer(server, "/", 500, "{\"message\":\"Try again later\"}");
        server.start();
        final String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        final List<String> called = new ArrayList<>();
        try {
            new SimpleServerRequestTask(null) {
                @Override
                protected ResponseOrError<?> doInBackground() {
                    return new ServerAPIClient().addRequest_synchronous_custom(0, address, "", AppSettings.class, null, null);
                }

                @Override
                protected void processSuccessResponse(ResponseOrError<?> responseOrError) {
                    called.add("success");
                }

                @Override
                protected void errorAction(ResponseOrError<?> responseOrError) {
                    called.add(responseOrError.error.getMessage());
                }
            }.execute();
            // settle waits for the background request and for its post back to the main looper;
            // without it, called could still be empty when the assertion runs.
            AppRunner.settle();
        } finally {
            server.stop(0);
        }
        assertEquals(Arrays.asList("Try again later"), called);
    }

    @Test
    public void aCheckStoresTheNextUpdateTimeInTheFutureOnTheGameAndInTheDatabase() throws Exception {
        AppRunner.launch();
        long now = System.currentTimeMillis();
        GameSettings euro = DbOpenHelper.getGameSettingsByExtraFromDB("EU_EUROMILLIONS");
        // Never checked: due at once, and stays due.
        UpdateUtil.itNeedsUpdate(euro);
        // The check must also have written the due state to the stored row, not only to the
        // in-memory object.
        assertTrue(DbOpenHelper.getGameSettingsByExtraFromDB("EU_EUROMILLIONS").needsUpdate());
        // Checked, and the last known draw is three days old: the next check is ahead.
        euro.setJackPotDateLong(now - 3 * TimeUtil.DAY_MS);
        UpdateUtil.itNeedsUpdate(euro);
        // The next check must fall after now and no later than one day from now; the extra 60000
        // ms leaves slack for the time between reading now and running the check.
        assertTrue(euro.getNextUpdateLong() > now && euro.getNextUpdateLong() <= now + TimeUtil.DAY_MS + 60000);
        // Reading the row again proves that the new time reached the database.
        assertEquals(euro.getNextUpdateLong(), DbOpenHelper.getGameSettingsByExtraFromDB("EU_EUROMILLIONS").getNextUpdateLong());
        assertFalse(DbOpenHelper.getGameSettingsByExtraFromDB("EU_EUROMILLIONS").needsUpdate());
    }

    /** Runs a task the way the app writes them and tells which callbacks it called. */
    private static String run(final ResponseOrError<?> result) throws InterruptedException {
        // The callbacks append in the order they run; the list is read only after settle.
        final List<String> called = new ArrayList<>();
        new SimpleServerRequestTask(null) {
            @Override
            protected ResponseOrError<?> doInBackground() {
                // The given result is returned unchanged, so the test fixes exactly what the
                // task's dispatch between success and error receives.
                return result;
            }

            @Override
            protected void processSuccessResponse(ResponseOrError<?> responseOrError) {
                called.add("success");
            }

            @Override
            protected void errorAction(ResponseOrError<?> responseOrError) {
                called.add("error");
            }
        }.execute();
        AppRunner.settle();
        // Joining gives "" when no callback ran and "success,error" when both did, so either fault
        // shows up as a wrong string.
        return String.join(",", called);
    }

    private static List<String> names(List<GameSettings> games) {
        // Same key as the raw catalogue's list above, so the two lists can be compared directly.
        return games.stream().map(gs -> gs.getExtraData() + " " + gs.getGameName()).sorted().collect(Collectors.toList());
    }

    private static List<Integer> ints(String balls) {
        // Splits a comma list such as "7, 12" and trims each part; a part that is not a number
        // throws NumberFormatException and fails the test.
        return Arrays.stream(balls.split(",")).map(String::trim).map(Integer::valueOf).collect(Collectors.toList());
    }

}
