/*
 * Lists games from the local database in pages of Constants.LIST_SIZE rows and appends the next
 * page when the adapter signals the end of the list. GameGenListAdapter renders the rows and
 * receives the states for the details, played and add-played pages.
 */
package com.mitario.baseapp.main.hist;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.GameGenListAdapter;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.util.Constants;

import java.util.ArrayList;

public class FavoriteYourGamesView extends CustomWindow {

    private GameGenListAdapter adapter;
    private ArrayList<GamesResultsNY> gamesResultsFromDB;
    private Enum playedPageName;
    private Enum playedAddPage;
    private Enum nextState;

    public FavoriteYourGamesView(CustomFragment fragment, Enum nextState, Enum playedGame, Enum playedAddGame) {
        super(fragment, R.layout.game_list_layout, R.drawable.ic_launcher);
        this.nextState = nextState;
        this.playedPageName = playedGame;
        this.playedAddPage = playedAddGame;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.favgame);
    }

    @Override
    public void configureForPageState(ViewGroup content, LayoutInflater inflater, Resources res) {
        ListView gamesList = (ListView) content.findViewById(R.id.games_listview);
        // The shadow and the filter bar of the shared list layout are hidden on this page.
        content.findViewById(R.id.shadow).setVisibility(View.GONE);
        content.findViewById(R.id.filter_container).setVisibility(View.GONE);
        // The first page passes null as the second argument; later pages pass a draw date there,
        // with the same size and flag.
        gamesResultsFromDB = DbOpenHelper.getGamesHistoryFromDB(null, null, Constants.LIST_SIZE, true);
        GameGenListAdapter.OnEndOfListListener listener = new GameGenListAdapter.OnEndOfListListener() {

            @Override
            public void addResults(GamesResultsNY game) {
                // The draw date of the last row in the first-loaded list is used as the second
                // argument of the next query.
                Long lastDrawDate = gamesResultsFromDB.get(gamesResultsFromDB.size()-1).getDrawDateLong();
                ArrayList<GamesResultsNY> list = DbOpenHelper.getGamesHistoryFromDB(null, lastDrawDate, Constants.LIST_SIZE, true);
                // Each returned row is inserted at the adapter's current end, keeping the order
                // the query returns.
                for (GamesResultsNY el : list)
                    adapter.insert(el, adapter.getCount());
            }
        };
        adapter = new GameGenListAdapter(fragment, gamesResultsFromDB, nextState, playedPageName, playedAddPage, true, true, listener);
        gamesList.setAdapter(adapter);
    }

    @Override
    public boolean currentPageGoBack() {
       // Always returns false; this page holds no back state.
       return false;
    }
}
