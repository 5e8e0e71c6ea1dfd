/*
 * Maps each page state of the played games section to the window that draws it, starting on the
 * played list. The details and add pages both go back to the list, and the buy page goes back to
 * the last other page this fragment built, which is kept in backState.
 */
package com.mitario.baseapp.main.played;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.BuyFeaturesView;

/**
 * Hosts the played games flow: the list of played tickets, their details with matching results,
 * and the form that adds a played ticket.
 */
public class PlayedGamesFragment extends CustomFragment<PlayedGamesFragment.PageState> {
    private PlayedGamesFragment.PageState backState = null;

    public PlayedGamesFragment() {
    }

    @Override
    protected CustomWindow getCustomWindowForState(PlayedGamesFragment.PageState pageName) {
        // Every state except BUY_FEATURES is recorded, so backState still names the page the buy
        // page was opened from; for example, PLAYED then BUY_FEATURES leaves backState as PLAYED.
        if (pageName != PageState.BUY_FEATURES) {
            backState = pageName;
        }
        switch (pageName) {
            case PLAYED:
                return new PlayedGamesListView(this, PageState.GAME_PLAYED_DETAILS, PageState.GAME_PLAYED_ADD);
            case GAME_PLAYED_DETAILS:
                return new GamePlayedDetailsView(this, PageState.PLAYED);
            case GAME_PLAYED_ADD:
                return new AddGameView(this, PageState.PLAYED);
            case BUY_FEATURES:
                return new BuyFeaturesView(this, backState);
        }
        return null;
    }

    @Override
    protected void stateChanging(PlayedGamesFragment.PageState oldPageName, PlayedGamesFragment.PageState newPageName) {

    }

    @Override
    public PlayedGamesFragment.PageState getInitialSelectedWindow() {
        return PageState.PLAYED;
    }

    @Override
    public PageState getBuyState() {
        return PageState.BUY_FEATURES;
    }

    public enum PageState {
        PLAYED,
        GAME_PLAYED_DETAILS,
        GAME_PLAYED_ADD,
        BUY_FEATURES
    }
}
