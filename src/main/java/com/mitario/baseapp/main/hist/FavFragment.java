/*
 * Maps each page state of the favourites section to a newly built window, wired with the states it
 * links to and returns to. The first page shown is FAVORITE_BALLS. backState tracks the latest
 * page other than the purchase page, so the purchase window can be given the page it was opened
 * from.
 */
package com.mitario.baseapp.main.hist;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.BuyFeaturesView;
import com.mitario.baseapp.main.generate.CompareListView;
import com.mitario.baseapp.main.played.AddGameView;
import com.mitario.baseapp.main.played.GamePlayedDetailsView;
import com.mitario.baseapp.main.stats.MoreStatsView;

public class FavFragment extends CustomFragment<FavFragment.PageState> {

    @Override
    public PageState getBuyState() {
        // BUY_FEATURES is the purchase state this fragment reports.
        return PageState.BUY_FEATURES;
    }



    public enum PageState {
        FAVORITE,
        GAME_DETAILS_FAV,
        GAME_PLAYED_ADD_FORM_DETAILS,
        GAME_PLAYED_ADD_FORM_LIST,
        GAME_PLAYED_DETAILS,
        GAME_PLAYED_FORM_LIST,
        GAME_STATS,
        BUY_FEATURES,
        FAVORITE_BALLS,
        COMPARE_FAV
    }

    /**
     * Holds the last state built other than BUY_FEATURES; it is null until the first build.
     */
    private PageState backState = null;

    @Override
    protected CustomWindow getCustomWindowForState(PageState state) {
        // Skipping BUY_FEATURES keeps the page it was opened from. For example, building
        // GAME_STATS and then BUY_FEATURES gives BuyFeaturesView GAME_STATS.
        if (state != PageState.BUY_FEATURES) {
            backState = state;
        }
        switch (state) {
            case FAVORITE:
                return new FavoriteYourGamesView(this, PageState.GAME_DETAILS_FAV, PageState.GAME_PLAYED_FORM_LIST,
                        PageState.GAME_PLAYED_ADD_FORM_LIST);
            case FAVORITE_BALLS:
                return new FavoriteBallsView(this);
            case GAME_DETAILS_FAV:
                return new GameGenDetailsView(this, PageState.FAVORITE, PageState.GAME_PLAYED_ADD_FORM_DETAILS,
                        PageState.GAME_PLAYED_DETAILS, PageState.GAME_STATS, PageState.COMPARE_FAV);
            case GAME_PLAYED_DETAILS:
                // The played-details and add-game windows each serve two states. Opened from
                // details, they get GAME_DETAILS_FAV; opened from the list, they get FAVORITE.
                return new GamePlayedDetailsView(this, PageState.GAME_DETAILS_FAV);
            case GAME_PLAYED_ADD_FORM_DETAILS:
                return new AddGameView(this, PageState.GAME_DETAILS_FAV);
            case GAME_PLAYED_FORM_LIST:
                return new GamePlayedDetailsView(this, PageState.FAVORITE);
            case GAME_PLAYED_ADD_FORM_LIST:
                return new AddGameView(this, PageState.FAVORITE);
            case GAME_STATS:
                return new MoreStatsView(this, PageState.GAME_DETAILS_FAV, PageState.BUY_FEATURES);
            case BUY_FEATURES:
                return new BuyFeaturesView(this, backState);
            case COMPARE_FAV:
                return new CompareListView(this, PageState.GAME_DETAILS_FAV, PageState.BUY_FEATURES);
            default:
                break;
        }
        return null;
    }

    @Override
    public PageState getInitialSelectedWindow() {
        return PageState.FAVORITE_BALLS;
    }

    @Override
    protected void stateChanging(PageState from, PageState to) {

    }
}
