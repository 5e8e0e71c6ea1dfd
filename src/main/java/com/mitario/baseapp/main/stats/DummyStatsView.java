/*
 * Shows the activity_stats layout under the official game title, without binding any views or
 * data.
 */
package com.mitario.baseapp.main.stats;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;

public class DummyStatsView extends CustomWindow {

	public DummyStatsView(CustomFragment app) {
		super(app, R.layout.activity_stats, R.drawable.ic_launcher);
		
	
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.oficialGame);
	}
	
	/**
	 * Leaves the inflated layout exactly as it is defined, because no views are looked up or
	 * filled.
	 */
	@Override
	public void configureForPageState(ViewGroup container, LayoutInflater inflater, Resources resources) {
		
	
	}
	

	@Override
	public boolean currentPageGoBack() {
		return false;
	}

}
