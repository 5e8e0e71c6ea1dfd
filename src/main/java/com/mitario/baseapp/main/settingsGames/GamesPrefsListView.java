/*
 * Shows the stored game settings filtered by a country spinner, with an add button that opens the
 * edit page for a new game. configureForPageState sorts the game list from MainApplication by
 * country and builds the spinner labels. It then selects the label saved in preferences. The
 * spinner's selection listener saves the chosen label, filters the games and puts a new
 * GamesListAdapter on the list view. It also restores a scroll position stored in the fragment
 * state under GAME_CLICKED_SCROLL, once. The add menu item stores an empty GameSettings under
 * "GAME_SET_TO_EDIT" before switching to nextState.
 */
package com.mitario.baseapp.main.settingsGames;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.CountryListAdapter;
import com.mitario.baseapp.adapters.GamesListAdapter;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

	public class GamesPrefsListView extends CustomWindow {

		private Spinner spinnerCountry;
		private ListView listOfGames;
		
		public static final String COUNTRY_SELECTED="COUNTRY_SELECTED_ID";
		public final static String GAME_CLICKED_SCROLL = "GAME_CLICKED_SCROLL";
		
		private Enum nextState;
				
		public GamesPrefsListView(CustomFragment app, Enum nextState) {
			super(app, R.layout.game_list_layout, R.drawable.ic_launcher);
			this.nextState=nextState;
	    }
		@Override
		public String getActionBarTitle() {
			return getString(R.string.games_options);
		}
		
		@Override
		public void configureForPageState(ViewGroup container, LayoutInflater inflater, Resources resources) {
			listOfGames = (ListView) container.findViewById(R.id.games_listview);
			spinnerCountry= (Spinner) container.findViewById(R.id.spinner_country);
			
			// Sorts the list returned by getAllGamesSets() in place, so the loop below meets
			// countries in ascending order and adds their spinner labels in that order. On a null
			// or empty list the sort is skipped.
			if (MainApplication.getAllGamesSets(true)!=null && MainApplication.getAllGamesSets().size()>0){
				// games without a country sort as "0"
				Collections.sort(MainApplication.getAllGamesSets(), new Comparator() {
					@Override
					public int compare(Object object1, Object object2) {
						GameSettings game1 = (GameSettings) object1;
					    GameSettings game2 = (GameSettings) object2;
					    // A null country becomes "0", which sorts before letters: countries "FR",
					    // null, "DE" end up ordered null, "DE", "FR".
					    String country2=(game2.getCountry()==null)?"0":game2.getCountry();
					    String country1=(game1.getCountry()==null)?"0":game1.getCountry();
					    if (country1!=null && country2!=null)
					    return country1.compareTo(country2);
					    return 0;					
						
					}
				});
			}
			
			// The first three labels are fixed filters for all games, games used by the user and
			// games receiving updates. Country names follow them.
			ArrayList<String> myList = new ArrayList<String>();
	    	myList.add(getString(R.string.allCntr));
	    	myList.add(getString(R.string.used_games));
	    	myList.add(getString(R.string.receive_updates));
	    	boolean yourGamesAdd=false;
	    	// Each game either adds its country once, or marks that a country-less game exists. A
	    	// country name equal to a label already in the list is not added again.
	    	for (GameSettings games: MainApplication.getAllGamesSets()){
	    		if (games.getCountry()!=null){
	    			if (!myList.contains(games.getCountry())){
	    				myList.add(games.getCountry());
	    			}
	    		}
	    		else{
	    			yourGamesAdd=true;	    			
	    		}
	    			
	    	}
	    	// Inserting at index 1 shifts the used and updates filters to positions 2 and 3, and
	    	// the first country from position 3 to position 4.
	    	if (yourGamesAdd)
	    		myList.add(1, getString(R.string.your_games));
	    	
	    	setCountrySpinner(spinnerCountry, myList);
	    	setCountrySpinner(spinnerCountry, myList);
	    
	    	// The label saved by the listener is looked up by text, not by index, so it still
	    	// matches after labels shift. An empty preference, or a label that is no longer
	    	// present (indexOf gives -1), falls back to position 0, the all-games filter.
	    	int pos=0;
	    	String countrySel=PrefUtils.loadFromPrefs(COUNTRY_SELECTED, "");
	    	if (countrySel.length()>0)
	    		pos=Math.max(0, myList.indexOf(countrySel));
	    	spinnerCountry.setSelection(pos);
		}
		
		/**
		 * Pairs the labels with a CountryListAdapter on the on-screen activity and attaches the
		 * listener. That listener is the only place in this class that fills the games list.
		 */
		public void setCountrySpinner(Spinner spinner, ArrayList<String> countryList){
			CountryListAdapter adapter = new CountryListAdapter(fragment.getActivityOnScreen(), countryList);
			 adapter.setDropDownViewResource(R.layout.simple_spinner_item);
	        spinner.setAdapter(adapter);
	        spinner.setOnItemSelectedListener(new myOnItemSelectedListener(fragment.getActivityOnScreen(), adapter));
		}
		
		/**
		 * Holds the activity and adapter it was built with. Filtering reads the selected label
		 * from the parent view and the games from MainApplication.
		 */
		public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener{
	        ArrayAdapter<String> mLocalAdapter;
	        Activity mLocalContext;
	            public myOnItemSelectedListener(Activity context, ArrayAdapter<String> aa){
	                    mLocalContext = context;
	                    mLocalAdapter = aa;
	            }
	      
	            /**
	             * Runs the games through an else-if chain, so each game is added at most once and
	             * keeps the sorted order of the source list.
	             */
	            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	                    String selected = (String) parent.getSelectedItem();                           
	                    UtilityFn.logMsg("pos:"+pos+" Country selected:" + selected);
	                    
	                    // Saves the label text for configureForPageState to restore on the next
	                    // visit.
	                    PrefUtils.saveToPrefs(COUNTRY_SELECTED, selected);
	                    
	                    List<GameSettings> filteredGames=new ArrayList<GameSettings>();
	                    String extraData="";
	                    // Only positions 3 and up get extra data from UtilityFn.getCountryStr.
	                    // Lower positions keep an empty string, which never contains a
	                    // comma-wrapped token, so the last filter test cannot match for them.
	                    if (pos>=3)
	                    	extraData=UtilityFn.getCountryStr(selected);
	                    // The last test wraps the game's extra data in commas so only a whole
	                    // comma-delimited token matches. For example, ",A,B," matches extra data
	                    // "A" but not "AB", and a null value is tested as ",null,".
	                    for (GameSettings gs: MainApplication.getAllGamesSets()){
	                    	if (selected.equals(getString(R.string.allCntr)))
	                    		filteredGames.add(gs);
	                    	else if (gs.isUseByUser() &&  selected.equals(getString(R.string.used_games)))
	                    		filteredGames.add(gs);
	                    	else if (gs.isReceiveEnabled() &&  selected.equals(getString(R.string.receive_updates)))
	                    		filteredGames.add(gs);
	                    	else if (gs.getCountry()==null && selected.equals(getString(R.string.your_games)))
	                    		filteredGames.add(gs);
	                    	else if (selected.equals(gs.getCountry()))
	                    		filteredGames.add(gs);
	                    	else if (extraData.contains(","+gs.getExtraData()+","))
	                    		filteredGames.add(gs);
	                    }
	                    
	                    // A fresh adapter is built on every selection and given nextState.
	                    GamesListAdapter adapter=new GamesListAdapter(fragment, filteredGames, nextState);
	                    listOfGames.setAdapter(adapter);	                                      
	                    // The scroll position is applied once and then cleared in the fragment
	                    // state, so later filter changes do not jump back to it.
	                    Integer scrollPos= (Integer) fragment.getState(GAME_CLICKED_SCROLL);
	                    UtilityFn.logMsg("scrollPos is:"+((scrollPos==null)?"null":scrollPos));
	                    
	                    // Logs the selected position, the label and the filtered count as one
	                    // click event.
	                    Logs.pushClickedEvents("SETS_GM_LIST","Select_Pos:"+pos,"cntr:"+selected,selected+"_pos:"+pos+"_sz:"+filteredGames.size());
	                    
	                    if (scrollPos!=null){
	                    	listOfGames.setSelection(scrollPos);
	                    	fragment.putState(GAME_CLICKED_SCROLL, null);
	                    }
	            }
	            
	            public void onNothingSelected(AdapterView parentView) {
	               
	            }
	    
	        }

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.menu_add, menu);
		}
		

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			
			// The new, empty GameSettings is passed to the edit page through the fragment state
			// under "GAME_SET_TO_EDIT".
			if (item.getItemId() == R.id.add_id) {
				fragment.putState("GAME_SET_TO_EDIT", new GameSettings());
				fragment.configurePage(nextState, MyFragment.ShiftStyle.SHIFT_LEFT);
				return true;				
			}
			
			return super.onOptionsItemSelected(item);
		}
		@Override
		public boolean currentPageGoBack() {
			 return false;
		}

	
}
