/*
 * Maps each page state to the window shown for it. The games list opens the details page, and the
 * details page returns to the list. The buy-features window gets backState, which records
 * whichever list or details window was built last. Any state without a case, such as GAME_STATS,
 * yields null.
 */
package com.mitario.baseapp.main.settingsGames;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.BuyFeaturesView;

public class SettingsGameFragment extends CustomFragment<SettingsGameFragment.PageState> {

	public static enum PageState {
		ALL_GAMES_LIST_SET,
		GAME_DETAILS_SET,
		GAME_STATS,
		BUY_FEATURES
		
	}
	public SettingsGameFragment() {
	}
	
	@Override
	public PageState getBuyState() {
		return PageState.BUY_FEATURES;
	}


	@Override
	protected void stateChanging(PageState newState, PageState oldState) {
		
		
	}
		
	@Override
	protected CustomWindow getCustomWindowForState(PageState state) {
		switch (state) {
		
			case ALL_GAMES_LIST_SET:
				// Records the list as the page to return to from the buy-features window.
				backState=PageState.ALL_GAMES_LIST_SET;
				
				return new GamesPrefsListView(this, PageState.GAME_DETAILS_SET);
			case GAME_DETAILS_SET:
				// Records the details page as the return target for the buy-features window.
				backState=PageState.GAME_DETAILS_SET;
				return new GameSettingsEditView(this, PageState.ALL_GAMES_LIST_SET);
				
				
			case BUY_FEATURES:
				return new BuyFeaturesView(this, backState);
				
				
	}
	return null;
	}
		
	
	/**
	 * Stays null until a list or details window has been built, so a buy-features window opened
	 * first gets null as its back state.
	 */
	private PageState backState=null;
	@Override
	public PageState getInitialSelectedWindow() {
		return PageState.ALL_GAMES_LIST_SET;
	}

	
	
	
	
}
