/*
 * Lists every game setting from MainApplication without filtering. It copies the games into a new
 * list for GamesListAdapter, so the adapter's list is separate from the source list, while the
 * game objects stay shared. The add menu item stores an empty GameSettings under
 * "GAME_SET_TO_EDIT" and opens nextState, sliding in from the bottom.
 */
package com.mitario.baseapp.main.settingsGames;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

public class GamesSettingsListView extends CustomWindow {

		private Enum nextState;
		private Enum backState;
		
		
		public GamesSettingsListView(CustomFragment app,  Enum backState, Enum nextState) {
			super(app, R.layout.game_list_layout, R.drawable.ic_launcher);
			
			this.nextState=nextState;
			this.backState=backState;
	    }
		@Override
		public String getActionBarTitle() {
			return getString(R.string.your_games);
		}
		
		@Override
		public void configureForPageState(ViewGroup container, LayoutInflater inflater, Resources resources) {
			ListView listOfGames = (ListView) container.findViewById(R.id.games_listview);
			List<GameSettings> games=new ArrayList<GameSettings>();
			// Copying keeps the list given to the adapter apart from the source list, so a later
			// in-place sort of the source does not reorder it.
			for (GameSettings gs: MainApplication.getAllGamesSets()){
				games.add(gs);						
			}
			
			
			 GamesListAdapter adapter=new GamesListAdapter(fragment, games, nextState);
			 
			 listOfGames.setAdapter(adapter);
			
		}


		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
						
				inflater.inflate(R.menu.menu_add, menu);
			
		}
		
		
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			if (item.getItemId() == R.id.add_id) {
				// Uses the same state key as GamesPrefsListView, so the edit page receives the new
				// game the same way from either list.
				fragment.putState("GAME_SET_TO_EDIT", new GameSettings());
				fragment.configurePage(nextState, MyFragment.ShiftStyle.SHIFT_FROM_BOTTOM);
			}
			
			// Even after the add item navigates, the result is whatever the superclass returns.
			return super.onOptionsItemSelected(item);
		}
		@Override
		public boolean currentPageGoBack() {
			 return false;
		}

	
}
