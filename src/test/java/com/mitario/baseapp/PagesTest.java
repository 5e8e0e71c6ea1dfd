package com.mitario.baseapp;

import com.mitario.baseapp.drawer.DrawerFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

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
}
