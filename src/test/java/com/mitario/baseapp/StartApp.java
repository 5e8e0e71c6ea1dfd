package com.mitario.baseapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mitario.baseapp.drawer.DrawerFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: Robolectric is the app's host here. It launches DrawerFragmentActivity from
 * its launcher intent, runs the main looper until start-up settles, prints the title of the page on
 * screen and writes a screenshot. With -Dstart.select=true it then presses "select" on the game list
 * and shows the next page the same way. Run only by the README's start command (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.mitario.baseapp", DrawerFragmentActivity.class.getName());
        Activity activity = Robolectric.buildActivity(DrawerFragmentActivity.class, launcher).setup().get();
        settle();
        show(activity, "start");
        View select = activity.findViewById(R.id.select_games);
        if (Boolean.getBoolean("start.select") && select != null) {
            select.performClick();
            settle();
            show(activity, "after-select");
        }
    }

    /** Runs the main looper, and lets background work post back, until nothing has been pending for a while. */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(100);
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        TextView title = activity.getActionBar().getCustomView().findViewById(R.id.actionbar_title);
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("start.dir", "target"), "start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Page on screen: " + title.getText() + "\nScreenshot: " + file.getAbsolutePath());
    }
}
