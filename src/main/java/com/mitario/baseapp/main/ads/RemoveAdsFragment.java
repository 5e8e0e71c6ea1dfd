/*
 * Hosts the remove-ads screen as a single page state, mapping BUY_FEATURE to a BuyFeaturesView
 * with no back state and returning null for any other state.
 */
package com.mitario.baseapp.main.ads;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;

public class RemoveAdsFragment extends CustomFragment<RemoveAdsFragment.PageState> {

    //-----------INFLATION LAYOUT  ------------------
    @Override
    protected CustomWindow getCustomWindowForState(PageState pageState) {
        // The requested state is kept so that getInitialSelectedWindow returns it later.
        this.state = pageState;
        switch (pageState) {
            case BUY_FEATURE:
                return new BuyFeaturesView(this,null);
            default:
                return null;
        }
    }


    //------------------- CHANGE PAGE ANIMATION ---------------
    @Override
    protected void stateChanging(PageState from, PageState to) {
        //do nothing
    }

    public enum PageState {
        BUY_FEATURE,
    }

    //------------------ VAR DECLARATION --------------
    private RemoveAdsFragment.PageState state = null;


    public RemoveAdsFragment() {
    }

    @Override
    public RemoveAdsFragment.PageState getInitialSelectedWindow() {
        // Falls back to BUY_FEATURE until a window has been requested.
        return state != null ? state : RemoveAdsFragment.PageState.BUY_FEATURE;
    }
}
