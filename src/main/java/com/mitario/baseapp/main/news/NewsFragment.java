/*
 * Maps each page state of the news section to the window that shows it, and remembers the last
 * requested state so getInitialSelectedWindow reopens it, starting with NEWS. The add, feed and
 * web pages get NEWS as their back state.
 */
package com.mitario.baseapp.main.news;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.BuyFeaturesView;

public class NewsFragment extends CustomFragment<NewsFragment.PageState> {

    public static enum PageState {
        NEWS, BUY_FEATURE, WEB_VIEW, ADD_NEWS, NEWS_GETTER;
    }

    /**
     * Last state passed to getCustomWindowForState; null until the first window is built.
     */
    private PageState state = null;

    @Override
    protected CustomWindow getCustomWindowForState(PageState state) {
        // Recorded before the switch so the section reopens on this page.
        this.state = state;
        switch (state) {
            case BUY_FEATURE:
                return new BuyFeaturesView(this, null);
            case NEWS:
                return new NewsView(this, null);
            case ADD_NEWS:
                return new AddNewsView(this, NewsFragment.PageState.NEWS);
            case NEWS_GETTER:
                return new NewsFeedView(this, NewsFragment.PageState.NEWS);
            case WEB_VIEW:
                return new WebLocalView(this, NewsFragment.PageState.NEWS);
        }
        // Each of the five constants has a case above, so none of them reaches this return.
        return null;
    }

    @Override
    protected void stateChanging(PageState newState, PageState previousState) {
    }

    @Override
    public PageState getInitialSelectedWindow() {
        if (state != null)
            return state;
        else return PageState.NEWS;
    }
}
