/*
 * Shows a history list of stored game results, filtered by a spinner of game names read from the
 * database for "favoriteDrawings". Two extra spinner entries are inserted ahead of the database
 * games. Picking an entry queries the database for one page of results and sets a new
 * GameGenListAdapter on the list. When the adapter reaches the end of the list, it calls back to
 * fetch and append the next page. The adapter field is shared by the selection listener and that
 * callback.
 */
package com.mitario.baseapp.main.hist;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.GameGenListAdapter;
import com.mitario.baseapp.adapters.GameSpinnerListAdapter;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.Logs;

import java.util.ArrayList;

public class HistoryYourGamesView extends CustomWindow {
    /**
     * Replaced on every spinner selection; the end-of-list callback reads this field, so later
     * pages always go into the adapter currently on screen.
     */
    private GameGenListAdapter adapter;

    private Spinner spinnerGameName;
    private ListView listOfGames;
    private ArrayList<GameSettings> gamesSettings;
    private ArrayList<GamesResultsNY> gamesResultsFromDB;
    /**
     * These three states are not used here; they are passed unchanged to each new
     * GameGenListAdapter.
     */
    private Enum nextState;
    private Enum playedPageName;
    private Enum playedAddPage;

    public HistoryYourGamesView(final CustomFragment fragment, Enum nextState, Enum playedPageName, Enum playedAddPage) {
        super(fragment, R.layout.game_list_layout, R.drawable.ic_launcher);

        this.nextState = nextState;
        this.playedPageName = playedPageName;
        this.playedAddPage = playedAddPage;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.hist);
    }

    @Override
    public void configureForPageState(ViewGroup container, LayoutInflater inflater, Resources resources) {

        listOfGames = (ListView) container.findViewById(R.id.games_listview);
        spinnerGameName = (Spinner) container.findViewById(R.id.spinner_country);

        // The two entries added below take positions 0 and 1, so database games start at index 2,
        // which is why the listener tests pos < 2.
        gamesSettings = DbOpenHelper.getGamesNamesFromResultsFromDB("favoriteDrawings");
        GameSettings tempGS = new GameSettings(String.format(getString(R.string.allGames), getString(R.string.hist)));
        gamesSettings.add(0,tempGS);
        tempGS = new GameSettings(String.format(getString(R.string.allGames), getString(R.string.favgame)));
        gamesSettings.add(1,tempGS);
        GameSpinnerListAdapter dataAdapter = new GameSpinnerListAdapter(fragment.
                getActivityOnScreen(), gamesSettings, false);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);

        // attaching data adapter to spinner
        spinnerGameName.setAdapter(dataAdapter);

        // A Spinner normally reports its initial selection once laid out, so the list is filled
        // for position 0 without any user action.
        myHOnItemSelectedListener mySelectListener = new myHOnItemSelectedListener(
                fragment.getActivityOnScreen(), dataAdapter);
        spinnerGameName.setOnItemSelectedListener(mySelectListener);
    }

    @Override
    public boolean currentPageGoBack() {
        // Returns false, the same value LoadingView returns when it does not move to another page
        // itself.
        return false;
    }

    public class myHOnItemSelectedListener implements AdapterView.OnItemSelectedListener{
        Activity mLocalContext;
        ArrayAdapter <GameSettings> mLocalAdapter;

        public myHOnItemSelectedListener(Activity context, ArrayAdapter <GameSettings> adapter) {
            mLocalContext = context;
            mLocalAdapter = adapter;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            final GameSettings selectedGameSet = (GameSettings)parent.getItemAtPosition(pos);

            // Example: pos 0 queries with game id null and last flag false; pos 1 with null and
            // true; pos 3 with the game id of the fourth entry and false. The null second argument
            // is where addResults passes a draw date, so the first page starts from no draw date.
            gamesResultsFromDB = DbOpenHelper.getGamesHistoryFromDB(pos < 2? null : selectedGameSet.getGameId(),
                    null, Constants.LIST_SIZE, pos == 1);

            GameGenListAdapter.OnEndOfListListener onEndOfListListener = new GameGenListAdapter.OnEndOfListListener() {

                @Override
                public void addResults(GamesResultsNY lastShownGame) {
                    // Repeats the initial query's filters, but starts from the draw date of the
                    // last row shown, so each call fetches the next page of at most
                    // Constants.LIST_SIZE rows.
                    ArrayList <GamesResultsNY> result = DbOpenHelper.getGamesHistoryFromDB(
                            pos < 2? null : selectedGameSet.getGameId(), lastShownGame.getDrawDateLong(),
                            Constants.LIST_SIZE, pos == 1);

                    // Inserting at getCount() appends each row at the end, keeping the order the
                    // database returned.
                    for (GamesResultsNY unit : result)
                        adapter.insert(unit, adapter.getCount());
                }
            };

            // The first boolean is true only for the two inserted entries, matching the null game
            // id used in the queries above.
            adapter = new GameGenListAdapter(fragment, gamesResultsFromDB, nextState, playedPageName,
                    playedAddPage, pos < 2, true, onEndOfListListener);

            // Setting a new adapter drops the rows of the previous selection.
            listOfGames.setAdapter(adapter);
            // logg the selected item with the selected position
            Logs.pushClickedEvents("HISTORY", selectedGameSet.getGameName(), "History_P:" + pos,
                    "G:" + selectedGameSet.getExtraData() + "_p:" + pos);

            // Runs on every selection, including the initial one the Spinner reports.
            AdsUtil.showInterstitial(fragment.getActivityOnScreen(), "History");
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing
        }
    }
}
