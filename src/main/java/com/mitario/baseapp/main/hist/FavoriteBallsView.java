package com.mitario.baseapp.main.hist;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.BallsLayout;
import com.mitario.baseapp.adapters.GameSpinnerListAdapter;
import com.mitario.baseapp.api.Ball;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;

/**
 * Favourite and excluded numbers, picked on the range of a game chosen in the spinner. Each change
 * is saved at once to the "Pref" file under "Numere" and "Excluse" as comma separated numbers,
 * where LotoUtil reads them for every game. Each list holds at most BuyUtil.getSizeFavExcl()
 * numbers.
 */
public class FavoriteBallsView extends CustomWindow {

    /**
     * These keys are read by LotoUtil, so renaming them loses the saved lists.
     */
    private static final String FAVORITE_KEY = "Numere";
    private static final String EXCLUDED_KEY = "Excluse";

    private BallsLayout favoriteBalls;
    private BallsLayout excludedBalls;
    private TextView favoriteTitle;
    private TextView excludedTitle;

    public FavoriteBallsView(CustomFragment fragment) {
        super(fragment, R.layout.favorite_balls_layout, R.drawable.ic_launcher);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.fav_exc);
    }

    @Override
    public boolean currentPageGoBack() {
        // Back is not handled on this page.
        return false;
    }

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources resources) {
        Spinner spinner = (Spinner) pageView.findViewById(R.id.fav_balls_spinner);
        favoriteBalls = (BallsLayout) pageView.findViewById(R.id.fav_balls_favorite);
        excludedBalls = (BallsLayout) pageView.findViewById(R.id.fav_balls_excluded);
        favoriteTitle = (TextView) pageView.findViewById(R.id.fav_balls_favorite_title);
        excludedTitle = (TextView) pageView.findViewById(R.id.fav_balls_excluded_title);

        favoriteBalls.setOnSelectedBallChanged(new BallsLayout.OnSelectedBallsChanged() {
            @Override
            public void onSelectedChanged(ArrayList<Ball> selected) {
                // Each change rewrites the whole list with the current selection. Saved numbers
                // outside this game's range or over the limit are dropped from it.
                saveBalls(FAVORITE_KEY, selected);
            }
        });
        excludedBalls.setOnSelectedBallChanged(new BallsLayout.OnSelectedBallsChanged() {
            @Override
            public void onSelectedChanged(ArrayList<Ball> selected) {
                saveBalls(EXCLUDED_KEY, selected);
            }
        });

        fragment.configureButtonToGoToState(pageView, R.id.fav_balls_list_button, FavFragment.PageState.FAVORITE,
                MyFragment.ShiftStyle.SHIFT_LEFT);

        // The game list and the first game shown are the ones of the Home page spinner
        ArrayList<GameSettings> games = MainApplication.getUserGamesSets();
        ArrayAdapter<GameSettings> adapter = new GameSpinnerListAdapter(fragment.getActivityOnScreen(), games, true);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showGame((GameSettings) parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The stored value is used as a game id, and getIdFromList turns it into a spinner
        // position.
        int gameId = fragment.getActivityOnScreen().getSharedPreferences("SpinnerPrefs", Context.MODE_PRIVATE).getInt("Position", 2);
        // The spinner reports this selection to its listener, which then shows that game's balls.
        spinner.setSelection(UtilityFn.getIdFromList(games, gameId));
    }

    private void showGame(GameSettings gameSettings) {
        int start = gameSettings.getMinBallInt();
        int end = gameSettings.getMaxBallInt();
        int limit = BuyUtil.getSizeFavExcl();
        // In digit games (end below 10) BallsLayout shows one row of digits per pick, so there are
        // no more picks than digits
        if (end < 10) {
            // For example, digits 0..9 with a limit of 12 give 10 picks.
            limit = Math.min(limit, end - start + 1);
        }
        favoriteTitle.setText(String.format(getString(R.string.fav_balls_favorite), limit));
        excludedTitle.setText(String.format(getString(R.string.fav_balls_excluded), limit));

        SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
        // An empty string is stored or returned when nothing was saved, and it gives no selected
        // balls.
        showBalls(favoriteBalls, start, end, limit, getSavedBalls(pref.getString(FAVORITE_KEY, ""), start, end, limit));
        showBalls(excludedBalls, start, end, limit, getSavedBalls(pref.getString(EXCLUDED_KEY, ""), start, end, limit));
    }

    /**
     * BallsLayout.setBalls fits the rows to the layout's measured width, so before the first
     * measure the balls are added once the layout has been measured.
     */
    private void showBalls(final BallsLayout ballsLayout, final int start, final int end, final int limit,
                           final ArrayList<Ball> selected) {
        if (ballsLayout.getMeasuredWidth() > 0) {
            // The previous game's balls are removed so setBalls builds on an empty layout.
            ballsLayout.removeAllViews();
            ballsLayout.setBalls(start, end, limit, 0, false);
            // Applied after setBalls, because the selection refers to the view ids setBalls
            // assigns.
            ballsLayout.setSelectedBalls(selected);
            return;
        }
        ballsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (ballsLayout.getMeasuredWidth() > 0) {
                    ballsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Re-enters with a measured width, so the immediate branch runs.
                    showBalls(ballsLayout, start, end, limit, selected);
                }
            }
        });
    }

    /**
     * The saved numbers inside the game's range as the balls BallsLayout.setBalls makes for them:
     * view id (number - start) * groups + group, where digit games have one group per pick and
     * the other games a single group.
     */
    private ArrayList<Ball> getSavedBalls(String saved, int start, int end, int limit) {
        // With start 0, end 9 and limit 5, groups is 5: saved "3,7" gives 3 in group 0 as view 15
        // and 7 in group 1 as view 36. With start 1 and end 49, "5" gives view 4, group 0.
        int groups = end < 10 ? limit : 1;
        ArrayList<Ball> balls = new ArrayList<>();
        for (Integer number : UtilityFn.getArrayOfBalls(saved, ",", end)) {
            // Taken from the count kept so far, so a rejected number does not use up a group.
            int group = end < 10 ? balls.size() : 0;
            Ball ball = new Ball(String.valueOf(number), (number - start) * groups + group, group);
            // Numbers below start are dropped. In digit games the same digit in two positions is
            // kept, because the groups differ.
            if (number >= start && balls.size() < limit && !balls.contains(ball)) {
                balls.add(ball);
            }
        }
        return balls;
    }

    private void saveBalls(String key, ArrayList<Ball> selected) {
        ArrayList<String> numbers = new ArrayList<>();
        for (Ball ball : selected) {
            // A digit picked in two positions is stored once.
            if (!numbers.contains(ball.getNumber())) {
                numbers.add(ball.getNumber());
            }
        }
        SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
        // apply writes in the background. An empty selection stores "".
        pref.edit().putString(key, UtilityFn.join(numbers, ",")).apply();
    }
}
