/*
 * Builds a game-picking page with a spinner of country filters above a list of game sets, and a
 * button that leaves for the home page. The spinner list always starts with the allCntr entry,
 * gains a your_games entry at index 1 when some game set has no country, and ends with each
 * distinct country. countBeforeCountries records how many of those leading entries are not
 * countries, and the spinner listener uses it when filtering. The chosen entry is saved to
 * preferences and restored on the next visit. A scroll position left in fragment state is applied
 * once and then cleared.
 */
package com.mitario.baseapp.main.landing;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.CountryListAdapter;
import com.mitario.baseapp.adapters.GamesListAdapter;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectGamesListView extends CustomWindow {

	private Button selectGames;
	
	public static final String COUNTRY_SELECTED = "COUNTRY_SELECTED_ID";
	public static final String GAME_CLICKED_SCROLL = "GAME_CLICKED_SCROLL";
	
	private ListView listOfGames;
	private Spinner spinnerCountry;
	/**
	 * Count of leading spinner entries that are not countries: 1 for the allCntr entry, 2 once the
	 * your_games entry is inserted; the selection listener reads it to tell country entries from
	 * these fixed ones.
	 */
	private int countBeforeCountries = 1;

	/**
	 * Page state opened by the add menu item and handed to every games list adapter built by the
	 * selection listener.
	 */
	private Enum nextState;
	private Enum backState;

	public SelectGamesListView(CustomFragment fragment, Enum backs, Enum nexts,
			ArrayList<GameSettings> settings) {
		super(fragment, R.layout.game_list_layout,
				R.drawable.tiny_transparent_block);

		this.nextState = nexts;
		this.backState = backs;
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.select_games);
	}

	@Override
	public void configureForPageState(ViewGroup view, LayoutInflater layout,
			Resources res) {

		listOfGames = (ListView) view.findViewById(R.id.games_listview);
		spinnerCountry = (Spinner) view.findViewById(R.id.spinner_country);

		View msgIfNoGames = view.findViewById(R.id.tv_select_games_msg);
		if (msgIfNoGames != null) {
			msgIfNoGames.setVisibility(View.VISIBLE);
		}

		// fill countries list
		ArrayList<GameSettings> values  = MainApplication.getAllGamesSets(true);
		// Sorting by country makes the distinct countries below get added in sorted order; when
		// either side has a null country the comparator returns 0.
		Collections.sort(values, new Comparator<GameSettings>() {
            public int compare(GameSettings o1, GameSettings o2) {
                    String extracted2 = o2.getCountry();
                    String extracted1 = o1.getCountry();
                    if (extracted1 != null && extracted2 != null) {
                            return extracted1.compareTo(extracted2);
                    }
                    return 0;
            }
        });
		Logs.logMsg("games sets list size = " + values.size());
		ArrayList<String> countries = new ArrayList<String>();
		// The allCntr entry is always at index 0, so countBeforeCountries starts at 1.
		countries.add(getString(R.string.allCntr));
		countBeforeCountries = countries.size();
		boolean hasNoCountry = false;
		for (GameSettings curVal : values) {
			// The contains check keeps each country once no matter how many game sets share it.
			if(curVal.getCountry()!=null && !countries.contains(curVal.getCountry())){
				countries.add(curVal.getCountry());
			}
			if(curVal.getCountry()==null){
				hasNoCountry=true;
			}
		}
		// Game sets without a country get their own entry right after allCntr; e.g. sets with
		// countries A and B plus one with none give [allCntr, your_games, A, B] and
		// countBeforeCountries becomes 2.
		if(hasNoCountry){
			countries.add(1,getString(R.string.your_games));
			countBeforeCountries++;
		}
		
		Logs.logMsg("countries list size:"+countries.size());
		setCountrySpinner(spinnerCountry, countries);
		
		// select previous country from pref
		int index = 0;
		// An empty default means nothing was saved, so index stays 0 and the allCntr entry is
		// selected.
		String countrySelected = PrefUtils.loadFromPrefs(COUNTRY_SELECTED, "");
		if(countrySelected.length()>0){
			index = countries.indexOf(countrySelected);
		}
		// The games list is filled by the selection listener attached in setCountrySpinner, so the
		// spinner must have that listener before this call.
		spinnerCountry.setSelection(index);
		
		selectGames = (Button) view.findViewById(R.id.select_games);
		if (selectGames != null) {
			selectGames.setVisibility(View.VISIBLE);

			selectGames.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaving the page needs at least one of the user's game sets; otherwise only
					// a toast is shown and the page stays.
					if (MainApplication.getUserGamesSets().size() > 0) {
				        String err = MainApplication.isNetworkAvailable();
				        //network is available.
				        if(TextUtils.isEmpty(err)){
				        	try{
				        		// The update runs on its own thread; if creating or starting it
				        		// throws, the exception is logged and the move to the home page
				        		// below still happens.
				        		ResultsThreadUtil.updateFromDriveThread().start();
				        		
				        	}catch(Exception ex){
								Logs.logException(ex);
							}
				        }else{
				        	Logs.logMsg("network not available, try later to update games." );
				        }
						((DrawerFragmentActivity)fragment.getActivityOnScreen()).moveAppToPage(R.string.home);
					} else {
						Toast.makeText(fragment.getActivityOnScreen(),
								getString(R.string.select_games_toast),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Wraps the entry list in a CountryListAdapter and attaches the listener that filters the
	 * games list; configureForPageState calls this before restoring the saved selection.
	 */
	public void setCountrySpinner(Spinner spinnerCountries, ArrayList<String> list) {
		// Creating adapter for spinner
		CountryListAdapter dataAdapter = new CountryListAdapter(fragment.getActivityOnScreen(), list);

		// Drop down layout style
		dataAdapter
				.setDropDownViewResource(R.layout.simple_spinner_item);

		// attaching data adapter to spinner
		spinnerCountries.setAdapter(dataAdapter);

		spinnerCountries.setOnItemSelectedListener(new myOnItemSelectedListener(fragment.getActivityOnScreen(), dataAdapter));
	}
	
	/**
	 * The constructor arguments are not kept; the listener works through the outer view's
	 * listOfGames, countBeforeCountries, nextState and fragment.
	 */
	public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		 public myOnItemSelectedListener(Activity context , ArrayAdapter<String> provinceAdapter) {
		 
		 }
		 
		@Override
		public void onItemSelected(AdapterView<?> parent, View itemView, int position,
					long id) {
			 String tappedValue = (String)parent.getSelectedItem();
			 UtilityFn.logMsg("pos:"+position+" Country selected:"+tappedValue);
			 
			// keep selection after successive invocations
			 PrefUtils.saveToPrefs(COUNTRY_SELECTED, tappedValue);
			 List<GameSettings> filtered = new ArrayList<GameSettings>();
			 // Game sets are read from the database on each selection instead of reusing the
			 // sorted list built for the spinner.
			 ArrayList<GameSettings> source = DbOpenHelper.getGamesSettingsFromDB(null, true, false);
			 
			 //populate lotteries based on country
			 // if position is for country, get they suffix out of it.
			 String suffix = "";
			 // Only real country entries produce a suffix; for the fixed entries it stays empty,
			 // and an empty suffix can never contain a comma-framed value, so the last test below
			 // fails for them.
			 if(position>=countBeforeCountries){
				 suffix = UtilityFn.getCountryStr(tappedValue);
			 }
			 
			 // A game set is kept when allCntr is chosen, when your_games is chosen and its
			 // country is null, when its country equals the entry, or when its extra data appears
			 // framed by commas in the suffix; for a suffix ",x,y," extra data "y" matches but
			 // "xy" does not.
			 for(GameSettings settings : source){
				 // show all the games if "ALL" countries is selected.
				 if(tappedValue.equals(getString(R.string.allCntr)) 
						 || ((settings.getCountry()==null && tappedValue.equals(getString(R.string.your_games)))) || tappedValue.equals(settings.getCountry())
						 || suffix.contains(","+settings.getExtraData()+",")){
					 filtered.add(settings);
				 }
			 }

			 final GamesListAdapter adapter = new GamesListAdapter (fragment, filtered, nextState);
			 listOfGames.setAdapter(adapter);

			 // scroll to last pos if game is clicked from this list.
			 Integer scrollPosition = (Integer)fragment.getState(GAME_CLICKED_SCROLL);
			 UtilityFn.logMsg("scrollPos is:"+(scrollPosition==null?"null":scrollPosition));
			 if (scrollPosition != null) {
				listOfGames.setSelection(scrollPosition); 
				fragment.putState(GAME_CLICKED_SCROLL, null);
			 }
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		 
		}
		 
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_add, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.add_id) {
			// A fresh GameSettings under this key makes the next page start with an empty game
			// set.
			fragment.putState("GAME_SET_TO_EDIT", new GameSettings());

			// go enter settings
			fragment.configurePage(nextState, MyFragment.ShiftStyle.SHIFT_LEFT);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean currentPageGoBack() {
		// Reports the back press as handled without changing the page.
		return true;
	}
}
