package com.mitario.baseapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mitario.baseapp.drawer.DrawerFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: Robolectric is the app's host here. It launches DrawerFragmentActivity from
 * its launcher intent, runs the main looper until start-up settles, prints the title of the page on
 * screen and writes a screenshot. With -Dstart.select=true it then presses "select" on the game list,
 * and with -Dstart.page=NAME it opens the drawer page titled by string NAME, showing each page the
 * same way. Run only by the README's start command (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launch();
        show(activity, "start");
        View select = activity.findViewById(R.id.select_games);
        // Only the value "true", in any case, turns this on, and a start page without the select
        // button skips the step.
        if (Boolean.getBoolean("start.select") && select != null) {
            select.performClick();
            AppRunner.settle();
            show(activity, "after-select");
        }
        String page = System.getProperty("start.page", "");
        if (!page.isEmpty()) {
            // A NAME that names no string resource gives id 0.
            AppRunner.openDrawerPage(activity, activity.getResources().getIdentifier(page, "string", activity.getPackageName()));
            show(activity, page);
        }
    }

    private static void show(DrawerFragmentActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // The window must be laid out by now, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come only from the class's native graphics mode.
        root.draw(new Canvas(bitmap));
        // Each name has one file under start.dir, "target" by default, so a later run overwrites
        // it.
        File file = new File(System.getProperty("start.dir", "target"), "start-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Page on screen: " + AppRunner.title(activity) + "\nScreenshot: " + file.getAbsolutePath());
    }
}
