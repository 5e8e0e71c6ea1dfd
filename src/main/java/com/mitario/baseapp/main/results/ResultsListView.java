package com.mitario.baseapp.main.results;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.GameResultsListAdapter;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;

import java.util.ArrayList;

/**
 * List of the latest official result of each game; a row opens that result's details.
 */
public class ResultsListView extends CustomWindow {

    /**
     * Page state handed to the adapter; it is passed on unchanged and is the state a tapped row
     * opens.
     */
    private Enum nextState;

    public ResultsListView(CustomFragment fragment, Enum nextState) {
        super(fragment, R.layout.game_list_layout, R.drawable.ic_launcher);
        this.nextState = nextState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.game_results);
    }

    @Override
    public void configureForPageState(ViewGroup content, LayoutInflater inflater, Resources res) {
        ListView gamesList = (ListView) content.findViewById(R.id.games_listview);
        // The shared game list layout has a shadow and a filter bar, and this page uses neither.
        content.findViewById(R.id.shadow).setVisibility(View.GONE);
        content.findViewById(R.id.filter_container).setVisibility(View.GONE);
        // null when no game has results yet
        ArrayList<GamesResultsNY> results = DbOpenHelper.getLatestGamesResultsFromDB();
        // An empty list keeps null out of the adapter, so the page shows no rows instead.
        if (results == null) {
            results = new ArrayList<>();
        }
        // Without an end-of-list listener the adapter offers "Add" on games the user does not use.
        GameResultsListAdapter adapter = new GameResultsListAdapter(fragment, results, nextState, true, false, null);
        gamesList.setAdapter(adapter);
    }

    @Override
    public boolean currentPageGoBack() {
        // Always false, so this window never handles back itself.
        return false;
    }
}
