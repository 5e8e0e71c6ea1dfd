/*
 * Maps the stats page states to windows. YOUR_STATS builds a MoreStatsView and records itself as
 * backState. BUY_FEATURES builds a BuyFeaturesView that returns to backState. Any other state
 * yields null.
 */
package com.mitario.baseapp.main.stats;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.BuyFeaturesView;

public class StatsFragment extends CustomFragment<StatsFragment.PageState> {

	public static enum PageState {
		YOUR_STATS,
		BUY_FEATURES
			
	}
	
	public StatsFragment() {
	}

	@Override
	public PageState getBuyState() {
		return PageState.BUY_FEATURES;
	}



	protected void stateChanging(PageState newState, PageState oldState) {
		
	}
		
	@Override
	protected CustomWindow getCustomWindowForState(PageState state) {
		switch (state) {
		case YOUR_STATS:
			// Stores the stats page so the buy-features window built later knows where to return.
			backState=PageState.YOUR_STATS;
			return new MoreStatsView(this, null, PageState.BUY_FEATURES);
			
		case BUY_FEATURES:
			return new BuyFeaturesView(this, backState);
	}
	return null;
	}
		
	
	/**
	 * Stays null until YOUR_STATS has been built, so BUY_FEATURES opened first receives a null
	 * back state.
	 */
	private PageState backState=null;
	@Override
	public PageState getInitialSelectedWindow() {
		return PageState.YOUR_STATS;
	}

	
	
	
	
}
