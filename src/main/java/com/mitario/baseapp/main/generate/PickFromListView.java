/*
 * Shows randomly generated number picks for the selected game in a list that grows as it is
 * scrolled. configureForPageState reads the game from fragment state, generates 35 picks, and
 * attaches an adapter whose end-of-list callback returns 15 more each time. The refresh menu item
 * generates a new set of 35 picks and attaches a new adapter with the same callback.
 */
package com.mitario.baseapp.main.generate;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.GeneratedListAdapter;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.LotoUtil;

import java.util.ArrayList;

public class PickFromListView extends CustomWindow {

    private ListView listOfGames;
    /**
     * Replaced by refreshGenerated, not cleared.
     */
    private ArrayList<LottoDrawing> generatedPicks;
    private GeneratedListAdapter adapter;
    private GeneratedListAdapter.OnEndOfListListener listener;
    private Enum backState;
    private GameSettings selectedGameSet;

    public PickFromListView(CustomFragment parent, Enum backState) {
        super(parent, R.layout.game_pick_list_layout, R.drawable.ic_back);
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        return ((GameSettings) fragment.getState("GAME_SELECTEd")).getGameNameCountry();
    }

    @Override
    public boolean currentPageGoBack() {
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup viewGrp, LayoutInflater infl, Resources res) {
        listOfGames = (ListView) viewGrp.findViewById(R.id.games_listview);
        // The game must be read before refreshGenerated, which passes it to
        // LotoUtil.generateNumbers.
        selectedGameSet = (GameSettings) fragment.getState("GAME_SELECTEd");
        refreshGenerated();
        // Each call returns a new batch of 15 picks labelled with the game's name and id; the
        // adapter decides when to ask for them and how to add them.
        listener = new GeneratedListAdapter.OnEndOfListListener() {
            @Override
            public ArrayList<LottoDrawing> addMoreResults() {
                ArrayList<LottoDrawing> drawings = new ArrayList<LottoDrawing>();
                for (int i = 0; i < 15; i++) {
                    LottoDrawing lottoD = LotoUtil.generateNumbers(selectedGameSet);
                    lottoD.setGameName(selectedGameSet.getGameName());
                    lottoD.setSettingsId(selectedGameSet.getGameId());
                    drawings.add(lottoD);
                }
                return drawings;
            }
        };
        // The adapter receives generatedPicks itself. Refresh replaces that list, so a new
        // adapter must be built and attached, not just notified.
        adapter = new GeneratedListAdapter(fragment, generatedPicks, backState, listener);
        listOfGames.setAdapter(adapter);
    }

    /**
     * Builds a new list of 35 picks from selectedGameSet, which must already be set.
     */
    private void refreshGenerated() {
        generatedPicks = new ArrayList<LottoDrawing>();
        for (int i = 0; i < 35; i++) {
            LottoDrawing lottoD = LotoUtil.generateNumbers(selectedGameSet);
            generatedPicks.add(lottoD);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        // Adds the refresh action on top of whatever the base window adds.
        inflater.inflate(R.menu.menu_refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh keeps the same paging listener, so scrolling after a refresh still appends
        // batches of 15.
        if (item.getItemId() == R.id.refresh_id) {
            refreshGenerated();
            adapter = new GeneratedListAdapter(fragment, generatedPicks, backState, listener);
            listOfGames.setAdapter(adapter);
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }
}
