/*
 * Hosts the help page and the feature-purchase page, building a new window for each state and
 * reopening on the last state built.
 */
package com.mitario.baseapp.main.help;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.BuyFeaturesView;

public class HelpFragment extends CustomFragment<HelpFragment.PageState> {


    public enum PageState {
        HELP,
        BUY_FEATURE
    }

    /**
     * Set on each window build and null until the first one.
     */
    private PageState state = null;

    @Override
    public PageState getInitialSelectedWindow() {
        if( state != null ) {
            return state;
        }
        return PageState.HELP;
    }

    @Override
    protected CustomWindow getCustomWindowForState(PageState state) {
        // Remembered so that getInitialSelectedWindow returns this page next time instead of HELP.
        this.state = state;
        switch (state) {
            case BUY_FEATURE:
                return new BuyFeaturesView(this, null);
            case HELP:
                return new HelpSiteView(this, null);            default:
                break;
        }
        return null;
    }

    @Override
    protected void stateChanging(PageState from, PageState to) {

    }
}
