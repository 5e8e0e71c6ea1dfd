/*
 * Maps each page state of the generate section to a window, and tracks the page that the buy page
 * returns to. getCustomWindowForState builds a new window on every call and passes MAIN to most
 * windows as their back target. Before the switch, it records every state other than BUY_FEATURES
 * in backState.
 */
package com.mitario.baseapp.main.generate;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.BuyFeaturesView;
import com.mitario.baseapp.main.played.AddGameView;
import com.mitario.baseapp.main.settingsGames.GameSettingsEditView;
import com.mitario.baseapp.main.stats.MoreStatsView;

public class HomeFragment extends CustomFragment<HomeFragment.PageState> {

    public static final String GAME_SET_TO_EDIT = "GAME_SET_TO_EDIT";

    @Override
    public PageState getInitialSelectedWindow() {
        return PageState.MAIN;
    }

    public enum PageState {
        MAIN,
        EDIT_GAME,
        GAME_PLAYED, SAVE_GAME,
        GAME_STATS, BALL_PICKER, BALL_LIST, BUY_FEATURES,COMPARE_PAST
    }

    /**
     * Last state built other than BUY_FEATURES; it is null until the first page is built.
     */
    private PageState backState = null;

    @Override
    protected CustomWindow getCustomWindowForState(PageState pageState) {
        PageState initialState = PageState.MAIN;
        if (pageState != PageState.BUY_FEATURES)//Remember the page the buy page goes back to
            backState = pageState;
        // For example, COMPARE_PAST sets backState and BUY_FEATURES then leaves it, so
        // BuyFeaturesView returns to COMPARE_PAST. Any state without a case here, such as
        // SAVE_GAME, reaches default and throws.
        switch (pageState) {
            case MAIN:
                return new MainView(this, PageState.GAME_PLAYED, PageState.EDIT_GAME, PageState.GAME_STATS, PageState.BUY_FEATURES);
            case EDIT_GAME: {
                return new GameSettingsEditView(this, initialState);
            }
            case GAME_PLAYED: {
                return new AddGameView(this, PageState.MAIN);
            }
            case GAME_STATS: {
                return new MoreStatsView(this, initialState, PageState.BUY_FEATURES);
            }
            case BALL_PICKER: {
                return new BallsPickerView(this, initialState);
            }
            case BALL_LIST: {
                return new PickFromListView(this, initialState);
            }
            case COMPARE_PAST: {
                return new CompareListView(this, initialState,PageState.BUY_FEATURES);
            }
            case BUY_FEATURES: {
                return new BuyFeaturesView(this,backState);
            }
            default:
                throw new RuntimeException("page state not found");
        }
    }

    @Override
    protected boolean clearSelectedWindowAfterConfigure(PageState pageState) {
        // Only MAIN returns true.
        return pageState == PageState.MAIN;
    }

    @Override
    public PageState getBuyState() {
        return PageState.BUY_FEATURES;
    }

    @Override
    protected void stateChanging(PageState oldState, PageState newState) {
    }

}
