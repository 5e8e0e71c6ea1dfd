/*
 * Maps each page of the history section to the window that draws it, and tells each window which
 * pages its actions lead to, such as the details page returning to HISTORY and opening the played,
 * add, statistics and compare pages. backState remembers the last page shown other than the buy
 * page, so the buy window can return there. The section opens on HISTORY, and BUY_FEATURES is the
 * state used for purchases.
 */
package com.mitario.baseapp.main.hist;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.BuyFeaturesView;
import com.mitario.baseapp.main.generate.CompareListView;
import com.mitario.baseapp.main.played.AddGameView;
import com.mitario.baseapp.main.played.GamePlayedDetailsView;
import com.mitario.baseapp.main.stats.MoreStatsView;

public class HistoryFragment extends CustomFragment<HistoryFragment.PageState> {
    /**
     * Last requested page that was not BUY_FEATURES, handed to BuyFeaturesView as the page to
     * return to.
     */
    private HistoryFragment.PageState backState = null;

    @Override
    protected CustomWindow getCustomWindowForState(HistoryFragment.PageState pageName) {
        // Opening the buy page does not overwrite backState, so going from GAME_STATS to
        // BUY_FEATURES still leaves GAME_STATS as the return page.
        if (pageName != PageState.BUY_FEATURES) {
            backState = pageName;
        }
        switch (pageName) {
            case HISTORY:
                return new HistoryYourGamesView(this, PageState.GAME_DETAILS_HIST, PageState.GAME_PLAYED_DETAILS
                        , PageState.GAME_PLAYED_ADD_FORM_LIST);
            case GAME_DETAILS_HIST:
                return new GameGenDetailsView(this, PageState.HISTORY, PageState.GAME_PLAYED_ADD_FORM_DETAILS
                        , PageState.GAME_PLAYED_FORM_DETAILS, PageState.GAME_STATS, PageState.COMPARE_HIST);

            case GAME_PLAYED_DETAILS:
                // The same windows are reused with different return pages: played details and the
                // add form go back to HISTORY when opened from the list and to GAME_DETAILS_HIST
                // when opened from a drawing.
                return new GamePlayedDetailsView(this, PageState.HISTORY);
            case COMPARE_HIST:
                return new CompareListView(this, PageState.GAME_DETAILS_HIST, PageState.BUY_FEATURES);
            case GAME_PLAYED_FORM_DETAILS:
                return new GamePlayedDetailsView(this, PageState.GAME_DETAILS_HIST);
            case GAME_PLAYED_ADD_FORM_DETAILS:
                return new AddGameView(this, PageState.GAME_DETAILS_HIST);
            case GAME_STATS:
                return new MoreStatsView(this, PageState.GAME_DETAILS_HIST, PageState.BUY_FEATURES);
            case GAME_PLAYED_ADD_FORM_LIST:
                return new AddGameView(this, PageState.HISTORY);
            case BUY_FEATURES:
                return new BuyFeaturesView(this, backState);

        }
        return null;
    }

    @Override
    protected void stateChanging(HistoryFragment.PageState oldPageName, HistoryFragment.PageState newPageName) {

    }

    @Override
    public HistoryFragment.PageState getInitialSelectedWindow() {
        return PageState.HISTORY;
    }

    @Override
    public PageState getBuyState() {
        return PageState.BUY_FEATURES;
    }

    /**
     * Every constant has its own case in getCustomWindowForState.
     */
    public enum PageState {
        HISTORY,
        GAME_PLAYED_DETAILS,
        GAME_DETAILS_HIST,
        GAME_PLAYED_ADD_FORM_DETAILS,
        COMPARE_HIST,
        GAME_PLAYED_ADD_FORM_LIST,
        GAME_PLAYED_FORM_DETAILS,
        GAME_STATS,
        BUY_FEATURES
    }
}
