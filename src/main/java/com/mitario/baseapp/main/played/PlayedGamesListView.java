package com.mitario.baseapp.main.played;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.GameSpinnerListAdapter;
import com.mitario.baseapp.adapters.GamesPlayedListAdapter;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Played games page: lists the played tickets, filtered by the game picked in the spinner at its
 * top. The add action opens the form for a new played ticket.
 */
public class PlayedGamesListView extends CustomWindow {
    private GamesPlayedListAdapter adapter;

    private Spinner spinnerGameName;
    private ListView listOfGames;
    private ArrayList<GameSettings> gamesSettings;
    private Enum detailsPageName;
    private Enum addPageName;
    /**
     * Played id to scroll to, or -1 for none; reset after the first list build.
     */
    private Integer playedWinner;

    public PlayedGamesListView(CustomFragment fragment, Enum detailsPageName, Enum addPageName) {
        super(fragment, R.layout.game_list_layout, R.drawable.ic_launcher);
        this.detailsPageName = detailsPageName;
        this.addPageName = addPageName;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.game_played);
    }

    @Override
    public void configureForPageState(ViewGroup container, LayoutInflater inflater, Resources resources) {
        listOfGames = (ListView) container.findViewById(R.id.games_listview);
        spinnerGameName = (Spinner) container.findViewById(R.id.spinner_country);

        // A match notification stores the winning played id and its game before opening this
        // page. Both are read once and cleared, so a later refresh shows the plain list.
        playedWinner = PrefUtils.loadFromPrefsInt(Constants.PLAYED_WINNER, -1);
        // -1 means no game was asked for, so the spinner stays on "all games".
        Integer playedSettingsId = PrefUtils.loadFromPrefsInt(Constants.PLAYED_SETTINGS_ID, -1);
        // Cleared right after reading, so the scroll happens once per notification.
        PrefUtils.saveToPrefsInt(Constants.PLAYED_WINNER, -1);
        PrefUtils.saveToPrefsInt(Constants.PLAYED_SETTINGS_ID, -1);

        // The spinner holds "all games" at position 0, then each game that has played tickets.
        gamesSettings = new ArrayList<>();
        int selectedPosition = 0;
        for (GamesResultsNY played : DbOpenHelper.getGamesPlayedFromDB(null, null)) {
            GameSettings gameSettings = MainApplication.getGameSettings(played.getSettingsId());
            // A game with several played tickets is listed once; settings not found are skipped.
            if (gameSettings != null && !gamesSettings.contains(gameSettings)) {
                gamesSettings.add(gameSettings);
                if (gameSettings.getGameId().equals(playedSettingsId)) {
                    // Uses size, not size - 1, because "all games" is inserted at position 0 after
                    // the loop. Example: the third game added gets size 3, which is its index once
                    // the first entry is in place.
                    selectedPosition = gamesSettings.size();
                }
            }
        }
        gamesSettings.add(0, new GameSettings(String.format(getString(R.string.allGames), getString(R.string.game_played))));
        GameSpinnerListAdapter dataAdapter = new GameSpinnerListAdapter(fragment.
                getActivityOnScreen(), gamesSettings, false);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        spinnerGameName.setAdapter(dataAdapter);
        spinnerGameName.setSelection(selectedPosition);

        // The list is rebuilt each time a spinner item is chosen, including the first selection
        // Android reports after the adapter is attached.
        spinnerGameName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                GameSettings selectedGameSet = (GameSettings) parent.getItemAtPosition(pos);
                ArrayList<GamesResultsNY> gamesPlayed = DbOpenHelper.getGamesPlayedFromDB(
                        pos < 1 ? null : selectedGameSet.getGameId(), null);

                // All played tickets are loaded at once, so the listener has nothing more to add.
                // Without a listener the adapter would append official results to this list.
                GamesPlayedListAdapter.OnEndOfListListener onEndOfListListener = new GamesPlayedListAdapter.OnEndOfListListener() {
                    @Override
                    public ArrayList<GamesResultsNY> addMoreResults(List<GamesResultsNY> gameResults, GamesResultsNY item) {
                        return new ArrayList<>();
                    }
                };
                adapter = new GamesPlayedListAdapter(fragment, gamesPlayed, detailsPageName, addPageName,
                        pos < 1, true, onEndOfListListener);
                listOfGames.setAdapter(adapter);

                // The winning ticket from the notification is scrolled into view once.
                if (playedWinner > 0) {
                    for (int i = 0; i < gamesPlayed.size(); i++) {
                        if (playedWinner.equals(gamesPlayed.get(i).getPlayId())) {
                            listOfGames.setSelection(i);
                        }
                    }
                    // Reset so a later spinner change does not scroll to the winner again.
                    playedWinner = -1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_id) {
            // No drawing in state makes AddGameView start a new ticket instead of editing the last
            // one shown.
            fragment.putState("GAME_SELECTED", null);
            // Opens the add form sliding left; the form returns to PLAYED.
            fragment.configurePage(addPageName, MyFragment.ShiftStyle.SHIFT_LEFT);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean currentPageGoBack() {
        // The first page of this flow, so back is not consumed here.
        return false;
    }
}
