package com.mitario.baseapp;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mitario.baseapp.adapters.BallView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyActivity;
import com.mitario.baseapp.util.PrefUtils;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app as its user does, for the start harness and the tests: launcher intent, drawer, settling. */
public final class AppRunner {

    private AppRunner() {
    }

    /** Launches DrawerFragmentActivity from its launcher intent and lets start-up settle. */
    public static DrawerFragmentActivity launch() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.mitario.baseapp", DrawerFragmentActivity.class.getName());
        DrawerFragmentActivity activity = Robolectric.buildActivity(DrawerFragmentActivity.class, launcher).setup().get();
        settle();
        return activity;
    }

    /** A first start, then "select" on the game list with the country's games chosen: the app is on Home. */
    public static DrawerFragmentActivity launchToHome() throws InterruptedException {
        DrawerFragmentActivity activity = launch();
        View select = activity.findViewById(R.id.select_games);
        if (select != null) {
            select.performClick();
            settle();
        }
        return activity;
    }

    /** Runs the main looper, and lets background work post back, until nothing has been pending for a while. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 6 && System.currentTimeMillis() < end) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(50);
        }
    }

    /** Taps the drawer row whose title is the given string, as the user does, and lets the page settle. */
    public static void openDrawerPage(DrawerFragmentActivity activity, int titleStringId) throws InterruptedException {
        ListView list = activity.findViewById(R.id.drawer_list);
        for (int position = 0; position < list.getCount(); position++) {
            View row = list.getAdapter().getView(position, null, list);
            if (Integer.valueOf(titleStringId).equals(row.getTag())) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
        }
        throw new AssertionError("No drawer row for " + activity.getString(titleStringId));
    }

    /** The title of the page on screen, as the action bar shows it. */
    public static String title(DrawerFragmentActivity activity) {
        TextView title = activity.getActionBar().getCustomView().findViewById(R.id.actionbar_title);
        return title.getText().toString();
    }

    /**
     * Puts the app's statics back as a new process has them, for this test's application: Robolectric
     * keeps static fields from one test to the next. Test purchases are cleared too.
     */
    public static void freshProcess() throws Exception {
        setStatic(DbOpenHelper.DatabaseManager.class, "instance", null);
        setStatic(DbOpenHelper.DatabaseManager.class, "mDatabaseHelper", null);
        setStatic(PrefUtils.class, "context", RuntimeEnvironment.getApplication());
        for (String name : new String[]{"connectivityMgr", "news", "allGames", "usersGames", "allBuyItems", "allPurchases", "prcsIds"}) {
            setStatic(MainApplication.class, name, null);
        }
        setStatic(FirebaseRemoteConfig.class, "instance", null);
        setStatic(FirebaseMessaging.class, "instance", null);
        setStatic(MyActivity.class, "appIsInForeground", false);
        BillingClient.clearTestPurchases();
    }

    /** The balls a layout shows, in screen order. */
    public static List<BallView> ballViews(View view) {
        List<BallView> balls = new ArrayList<>();
        if (view instanceof BallView) {
            balls.add((BallView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                balls.addAll(ballViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return balls;
    }

    /** The ball of a layout that shows the given number. */
    public static BallView ball(View layout, String number) {
        for (BallView ball : ballViews(layout)) {
            if (number.equals(ball.getBall().getNumber())) return ball;
        }
        throw new AssertionError("no ball " + number);
    }

    /** Makes the local server answer the path with the status and the body. */
    public static void answer(HttpServer server, String path, int status, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /** Sets a private static field, as the app's own code would find it in a new process. */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The app's own free trials are over, as time would end them: installed a day ago, and the saved
     * combinations two hours old (stats and ever-matched are free for an hour after the first one).
     */
    public static void trialsOver() {
        long twoHours = 2 * 3600000L;
        PrefUtils.saveToPrefsLong("installTime", System.currentTimeMillis() - 86400000L);
        DbOpenHelper.DatabaseManager.getInstance().openDatabaseWR().execSQL(
                "UPDATE favoriteDrawings SET date_updated = date_updated - ?, date_created = date_created - ?",
                new Object[]{twoHours, twoHours});
    }
}
