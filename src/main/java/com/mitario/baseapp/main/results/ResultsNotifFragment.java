package com.mitario.baseapp.main.results;

import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.PrefUtils;

import java.util.ArrayList;

/**
 * Results page opened from a "new results" notification: it starts on the details of the latest
 * result of the game saved in GAME_SELECTED_NOTIF.
 */
public class ResultsNotifFragment extends ResultsFragment {

    @Override
    public PageState getInitialSelectedWindow() {
        return PageState.GAME_DETAILS;
    }

    @Override
    protected void stateChanging(PageState oldState, PageState newState) {
        // Only on the first show of the page, before the details window reads its state.
        if (oldState == null && newState == PageState.GAME_DETAILS) {
            // -1 when no notification saved a game. No result is then looked up and nothing is put
            // in state.
            int gameId = PrefUtils.loadFromPrefsInt("GAME_SELECTED_NOTIF", -1);
            // Asks for one result only, which is the latest of that game.
            ArrayList<GamesResultsNY> results = gameId < 0 ? new ArrayList<GamesResultsNY>()
                    : DbOpenHelper.getGamesResultsFromDB(gameId, 1);
            // With no stored result, neither key is put, and the details window finds them unset.
            if (results.size() > 0) {
                GameSettings gameSetting = MainApplication.getGameSettings(gameId);
                putState("GAME_SELECTED", results.get(0));
                // Null instead of the extra data when the game's settings are not found.
                putState("GAME_SETTINGS_ID", gameSetting != null ? gameSetting.getExtraData() : null);
            }
        }
    }
}
