/*
 * Checks that the favourite/excluded numbers page stores its choices and that those choices shape
 * generated draws. The test opens the page from the home screen and reads the game selected in its
 * spinner. It clicks the game's first two balls as favourites and the next two as excluded. It
 * then reads both lists back from the "Pref" preferences. Finally it generates 100 draws for that
 * game, checking each one.
 */
package com.mitario.baseapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.util.LotoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Each test starts from its own application: no database, preferences or game lists of an earlier test. */
    @Before
    public void freshApp() throws Exception {
        AppRunner.freshProcess();
    }

    @Test
    public void favouriteAndExcludedNumbersAreSavedAndSteerTheGeneratedNumbers() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        AppRunner.openDrawerPage(activity, R.string.fav_exc);
        // The spinner's selected game serves both to learn its lowest ball value and, below, to
        // generate draws.
        GameSettings game = (GameSettings) ((Spinner) activity.findViewById(R.id.fav_balls_spinner)).getSelectedItem();
        int first = game.getMinBallInt();
        // Numbers first and first+1 as favourites, first+2 and first+3 as excluded.
        ViewGroup favourites = activity.findViewById(R.id.fav_balls_favorite);
        ViewGroup excluded = activity.findViewById(R.id.fav_balls_excluded);
        // The assertions below rely on child view id i standing for ball first + i in each grid.
        favourites.findViewById(0).performClick();
        favourites.findViewById(1).performClick();
        excluded.findViewById(2).performClick();
        excluded.findViewById(3).performClick();

        SharedPreferences pref = activity.getSharedPreferences("Pref", Context.MODE_PRIVATE);
        // Each list is stored comma-joined in the order the balls were clicked.
        assertEquals(first + "," + (first + 1), pref.getString("Numere", ""));
        assertEquals((first + 2) + "," + (first + 3), pref.getString("Excluse", ""));

        // Worked check: a plain number turns up in about ballsToExtract / (maxBall - first + 1) of
        // draws. The final assertion asks for more than 1.5 times that over 100 draws. For 5 of 49
        // balls that is favouriteDraws * 49 > 750, so at least 16 draws.
        int favouriteDraws = 0;
        for (int draw = 0; draw < 100; draw++) {
            List<String> drawn = Arrays.asList(LotoUtil.generateNumbers(game).getBalls().split(","));
            // An excluded number in any draw fails at once, and the message shows that draw.
            assertFalse(drawn.toString(), drawn.contains(String.valueOf(first + 2)) || drawn.contains(String.valueOf(first + 3)));
            favouriteDraws += drawn.contains(String.valueOf(first)) ? 1 : 0;
        }
        // A favourite weighs five times a plain number, so it is drawn well over its plain share.
        assertTrue("favourite drawn " + favouriteDraws + " times",
                favouriteDraws * (game.getMaxBallInt() - first + 1) > 150 * game.getBallsToExtractInt());
    }
}
