/*
 * Screen for picking a drawing by hand. configureForPageState reads the selected game from
 * fragment state and sizes two BallsLayout grids from it. Each grid reports its current selection
 * through a callback that replaces selectedBalls or selectedBonus. The grids are filled only after
 * layout, because they need a measured width. The save menu item checks that both selections are
 * complete, builds a LottoDrawing from them, and may store it before going back to backState.
 */
package com.mitario.baseapp.main.generate;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.BallsLayout;
import com.mitario.baseapp.api.Ball;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;

/**
 * Window where the user picks the main and bonus numbers of the game in state "GAME_SELECTEd" by
 * hand. When state "SAVE_GAME" is true, the complete pick is saved to history like a generated
 * drawing, and the page goes back.
 */
public class BallsPickerView extends CustomWindow {

    /**
     * Page shown both when the user goes back and after a save.
     */
    private Enum backState;
    private GameSettings selectedGameSet;
    private int nrBalls;
    private int nrBonus;
    /**
     * Both lists start empty, so saving before any pick fails the completeness check.
     */
    private ArrayList<Ball> selectedBalls = new ArrayList<>();
    private ArrayList<Ball> selectedBonus = new ArrayList<>();

    public BallsPickerView(CustomFragment parent, Enum backState) {
        super(parent, R.layout.balls_picker_layout, R.drawable.ic_back);
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        // Fragment state "GAME_SELECTEd" must hold a GameSettings, or this cast fails.
        return ((GameSettings) fragment.getState("GAME_SELECTEd")).getGameNameCountry();
    }

    @Override
    public boolean currentPageGoBack() {
        // Returning true marks the back press as handled here.
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources res) {
        selectedGameSet = (GameSettings) fragment.getState("GAME_SELECTEd");
        nrBalls = selectedGameSet.getBallsToExtractInt();
        int bonusMax = UtilityFn.getStringAsInt(selectedGameSet.getBonusMaxNumber());
        // The same rule as LotoUtil.generateNumbers: bonus numbers only with a bonus range and count
        nrBonus = bonusMax > 0 && selectedGameSet.getBonusBallsToGetInt() > 0 ? selectedGameSet.getBonusBallsToGetInt() : 0;

        BallsLayout mainBalls = (BallsLayout) pageView.findViewById(R.id.balls_picker_main);
        BallsLayout bonusBalls = (BallsLayout) pageView.findViewById(R.id.balls_picker_bonus);
        TextView mainTitle = (TextView) pageView.findViewById(R.id.balls_picker_main_title);
        TextView bonusTitle = (TextView) pageView.findViewById(R.id.balls_picker_bonus_title);

        // The title shows how many main numbers must be picked.
        mainTitle.setText(String.format(getString(R.string.balls_picker_main), nrBalls));
        mainBalls.setOnSelectedBallChanged(new BallsLayout.OnSelectedBallsChanged() {
            @Override
            public void onSelectedChanged(ArrayList<Ball> selected) {
                // The callback passes the whole current selection, so the list is replaced, not
                // added to.
                selectedBalls = selected;
            }
        });
        // The grid covers the game's main range and limits the pick to nrBalls.
        setBallsWhenMeasured(mainBalls, selectedGameSet.getMinBallInt(), selectedGameSet.getMaxBallInt(), nrBalls);

        if (nrBonus > 0) {
            bonusTitle.setText(String.format(getString(R.string.balls_picker_bonus), nrBonus));
            bonusBalls.setOnSelectedBallChanged(new BallsLayout.OnSelectedBallsChanged() {
                @Override
                public void onSelectedChanged(ArrayList<Ball> selected) {
                    selectedBonus = selected;
                }
            });
            setBallsWhenMeasured(bonusBalls, selectedGameSet.getBonusMinNumberInt(), bonusMax, nrBonus);
        } else {
            // With no bonus, selectedBonus stays empty and nrBonus is 0, so the bonus part of the
            // save check always passes.
            bonusTitle.setVisibility(View.GONE);
            bonusBalls.setVisibility(View.GONE);
        }
    }

    /**
     * BallsLayout.setBalls fits the rows to the layout's measured width, so the balls are added
     * once the layout has been measured.
     */
    private void setBallsWhenMeasured(final BallsLayout ballsLayout, final int start, final int end, final int count) {
        ballsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes before measuring are skipped. The isViewWithBalls check keeps a
                // grid that already holds balls from being filled twice.
                if (ballsLayout.getMeasuredWidth() > 0 && !ballsLayout.isViewWithBalls()) {
                    // Removed before filling, so adding balls, which triggers a new layout, does
                    // not call this again.
                    ballsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ballsLayout.setBalls(start, end, count, 0, false);
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_save, menu);
        // The shared save menu also has a clone item, which this page does not use.
        menu.findItem(R.id.clone_menu_id).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_menu_id) {
            saveDrawing();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveDrawing() {
        // BallsLayout stops taking balls at the needed count, so a smaller count means the pick is
        // not complete yet
        if (selectedBalls.size() < nrBalls || selectedBonus.size() < nrBonus) {
            Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.balls_picker_incomplete), Toast.LENGTH_SHORT).show();
            return;
        }

        // Built like LotoUtil.generateNumbers builds a drawing: comma separated balls, the bonus
        // balls only for games with bonus, and the game's settings id
        LottoDrawing drawing = new LottoDrawing();
        drawing.setGameName(selectedGameSet.getGameName());
        drawing.setBalls(getNumbers(selectedBalls));
        if (nrBonus > 0) {
            drawing.setBonusBall(getNumbers(selectedBonus));
        }
        // The settings id links the saved drawing to its game, as for generated drawings.
        drawing.setSettingsId(selectedGameSet.getGameId());

        // Without the flag, which defaults to false, nothing is stored, but the page still goes
        // back.
        if (fragment.getStateAsBoolean("SAVE_GAME", false)) {
            DbOpenHelper.addGameToHistory(drawing);
        }
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
    }

    private String getNumbers(ArrayList<Ball> balls) {
        ArrayList<String> numbers = new ArrayList<>();
        for (Ball ball : balls) {
            numbers.add(ball.getNumber());
        }
        // Numbers keep the order of the selection list: balls 3, 17 and 42 give "3,17,42".
        return UtilityFn.join(numbers, ",");
    }
}
