/*
 * Shows every game settings entry known to the application in a ListView backed by
 * GamesListAdapter. The adapter receives the fragment and the state to open when a game is chosen,
 * and going back returns to the state given at construction.
 */
package com.mitario.baseapp.main.results;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.GamesListAdapter;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * List of games.
 */
public class GameStatsView extends CustomWindow {
    /**
     * State handed to the adapter for navigation from a chosen row; this page does not use it
     * itself.
     */
    private final Enum stateToTriggerToViewUser;
    private Enum backState;

    public GameStatsView(CustomFragment fr, Enum backS, Enum go) {
        super(fr, R.layout.game_list_layout, R.drawable.ic_back);
        this.stateToTriggerToViewUser = go;
        this.backState = backS;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.your_games);
    }

    @Override
    public boolean currentPageGoBack() {
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup content, LayoutInflater inflater, Resources resources) {
        List<GameSettings> allGames = new ArrayList<>();
        // Copies the application's collection into a new list, so the adapter gets its own list
        // object.
        for (GameSettings set : MainApplication.getAllGamesSets()) {
            allGames.add(set);
        }
        GamesListAdapter adapter = new GamesListAdapter(fragment, allGames,
                stateToTriggerToViewUser);
        ListView listView = (ListView) content.findViewById(R.id.games_listview);
        listView.setAdapter(adapter);
    }
}
