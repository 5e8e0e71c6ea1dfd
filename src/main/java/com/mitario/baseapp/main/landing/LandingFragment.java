/*
 * Maps the landing flow's page states to the windows that draw them. It starts at LOADING, whose
 * window moves on to SELECT_GAMES or ADD_GAME. The loading window is the only one the base class
 * is told to clear after it is configured.
 */
package com.mitario.baseapp.main.landing;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.help.HelpView;
import com.mitario.baseapp.main.settingsGames.GameSettingsEditView;

public class LandingFragment extends CustomFragment<LandingFragment.PageState> {
    private PageState backState = null;

    @Override
    public PageState getInitialSelectedWindow() {
        return PageState.LOADING;
    }

    @Override
    protected CustomWindow getCustomWindowForState(PageState pageState) {
        // backState defaults to SELECT_GAMES and takes the requested state unless that state is
        // BUY_FEATURES; only the SELECT_GAMES window receives it.
        backState = PageState.SELECT_GAMES;
        if (pageState != PageState.BUY_FEATURES)
            backState = pageState;

        switch (pageState) {
            case LOADING:
                return new LoadingView(this, PageState.SELECT_GAMES, PageState.ADD_GAME);
            case SELECT_GAMES:
                return new SelectGamesListView(this, backState, PageState.ADD_GAME, null);
            case ADD_GAME:
                return new GameSettingsEditView(this, PageState.SELECT_GAMES);
            case HELP:
                return new HelpView(this, PageState.SELECT_GAMES);
        }
        // BUY_FEATURES, which getBuyState returns, has no case above, so building a window for it
        // ends here.
        throw new RuntimeException("page state not found");
    }

    @Override
    protected void stateChanging(PageState oldState, PageState newState) { }

    @Override
    protected boolean clearSelectedWindowAfterConfigure(PageState pageState) {
        // True only for LOADING.
        return pageState == PageState.LOADING;
    }

    @Override
    public PageState getBuyState() {
        return PageState.BUY_FEATURES;
    }

    public enum PageState {
        LOADING, SELECT_GAMES, ADD_GAME, HELP, BUY_FEATURES;
    }
}
