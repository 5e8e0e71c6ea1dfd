/*
 * Gives the preferences section a single page state, APP_OPTIONS, which is also its start page and
 * is drawn by AppOptionsView.
 */
package com.mitario.baseapp.main.prefs;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;

/**
 * Hosts the app options page.
 */
public class PrefsFragment extends CustomFragment<PrefsFragment.PageState> {

    public enum PageState {
        APP_OPTIONS
    }

    @Override
    protected CustomWindow getCustomWindowForState(PageState state) {
        switch (state) {
            case APP_OPTIONS:
                return new AppOptionsView(this);
        }
        // Not reached for the one declared state; any state without a case yields no window.
        return null;
    }

    @Override
    protected void stateChanging(PageState oldState, PageState newState) {

    }

    @Override
    public PageState getInitialSelectedWindow() {
        return PageState.APP_OPTIONS;
    }
}
