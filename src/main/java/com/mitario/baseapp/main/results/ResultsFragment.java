package com.mitario.baseapp.main.results;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.main.ads.BuyFeaturesView;
import com.mitario.baseapp.main.stats.MoreStatsView;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.UtilityFn;

/**
 * Hosts the official results pages: the latest result of each game, the details of one result
 * and its statistics.
 */
public class ResultsFragment extends CustomFragment<ResultsFragment.PageState> {
    /**
     * Asked by GameResultsListAdapter for a game that is not one of the user's games; the extra is
     * the game id.
     */
    public static final int DIALOG_ASK_ADD_ID = 43647386;

    public enum PageState {
        RESULTS_LIST,
        GAME_DETAILS,
        GAME_STATS,
        BUY_FEATURES
    }

    /**
     * Null until a page other than the buy page is asked for; the buy page then gets null.
     */
    private PageState backState = null;

    @Override
    protected CustomWindow getCustomWindowForState(PageState state) {
        // The buy page returns to the last page shown before it.
        if (state != PageState.BUY_FEATURES) {
            backState = state;
        }
        switch (state) {
            case RESULTS_LIST:
                return new ResultsListView(this, PageState.GAME_DETAILS);
            case GAME_DETAILS:
                return new GamesDetailsView(this, PageState.RESULTS_LIST, PageState.GAME_STATS, PageState.RESULTS_LIST);
            case GAME_STATS:
                // Stats goes back to the details page and can open the buy page.
                return new MoreStatsView(this, PageState.GAME_DETAILS, PageState.BUY_FEATURES);
            case BUY_FEATURES:
                return new BuyFeaturesView(this, backState);
        }
        return null;
    }

    @Override
    protected void stateChanging(PageState oldState, PageState newState) {

    }

    @Override
    public PageState getInitialSelectedWindow() {
        return PageState.RESULTS_LIST;
    }

    @Override
    public PageState getBuyState() {
        return PageState.BUY_FEATURES;
    }

    @Override
    public void positiveActionDialogClick(int requestCode, String... parameters) {
        if (requestCode == DIALOG_ASK_ADD_ID) {
            // Without a game id nothing is added, and the dialog is still not passed on.
            if (parameters != null && parameters.length > 0) {
                // An unknown id gives null settings, which addToUserGames ignores.
                addToUserGames(MainApplication.getGameSettings(UtilityFn.getStringAsInt(parameters[0])));
            }
            return;
        }
        // Other request codes are left to CustomFragment.
        super.positiveActionDialogClick(requestCode, parameters);
    }

    /**
     * Marks the game as used and receiving updates, the same way the games lists select a game,
     * then shows the page again with the game added.
     */
    private void addToUserGames(GameSettings gameSetting) {
        // No settings for the id: nothing is changed or refreshed.
        if (gameSetting == null) {
            return;
        }
        gameSetting.setUseGame(true);
        gameSetting.setReceiveUpdates(true);
        // Saves the flag just set, so the game counts as the user's after a restart.
        DbOpenHelper.updateGameInUseByUser(gameSetting.getGameId(), gameSetting.isUseByUser());
        if (gameSetting.isOfficialGame()) {
            // The extra data is the messaging topic; a game without it gets no subscription but is
            // still updated.
            if (gameSetting.getExtraData() != null) {
                FirebaseMessaging.getInstance().subscribeToTopic(gameSetting.getExtraData());
            }
            ResultsThreadUtil.updateGame(gameSetting, true, null);
        }
        // The user game set is rebuilt before the refresh, so the redrawn page includes the new
        // game.
        MainApplication.updateUserGamesSets();
        refreshCurrentState();
    }
}
