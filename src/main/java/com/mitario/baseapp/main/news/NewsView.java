/*
 * Shows the news list page. On each configure it binds the cached news from MainApplication to a
 * NewsListAdapter. When that cache is null or empty, it binds an empty adapter and, at most once
 * per TimeUtil.DAY_MS, asks the server for news; the callback stores a refresh timestamp and asks
 * the fragment to refresh its current state. Every configure logs an analytics event with the list
 * size and the first item. The extra menu appears only in debug builds.
 */
package com.mitario.baseapp.main.news;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.NewsListAdapter;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.News;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;

import java.util.ArrayList;

public class NewsView extends CustomWindow {
    private NewsListAdapter adapter;

    public NewsView(CustomFragment fragment, Enum pageState) {
        super(fragment, R.layout.news_list_layout, R.drawable.ic_launcher);

    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.news);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // The save/clone menu is added only when MainApplication.isDebug() is true.
        if (MainApplication.isDebug()) {
            menuInflater.inflate(R.menu.menu_save, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save is consumed with no action. Clone replaces this page at once with the NEWS_GETTER
        // state, without a slide.
        if (item.getItemId() == R.id.save_menu_id) {
            return true;
        } else if (item.getItemId() == R.id.clone_menu_id) {
            fragment.configurePage(NewsFragment.PageState.NEWS_GETTER, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean currentPageGoBack() {
        // Reports that this page did not handle the back press itself.
        return false;
    }

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources resources) {

        ListView listView = (ListView) pageView.findViewById(R.id.news_list);
        ArrayList<News> newsList = MainApplication.getNews();
        // A null list and an empty list both take this path. The size check calls getNews() again
        // rather than reading newsList.
        if (newsList == null || MainApplication.getNews().size() < 1) {

            newsList = new ArrayList<News>();
            // An empty list is still bound, so the ListView has an adapter with count 0 while the
            // fetch is pending.
            adapter = new NewsListAdapter(fragment, newsList, true);
            listView.setAdapter(adapter);

            // Any exception from the analytics call is printed and ignored, so logging cannot stop
            // the page from being configured.
            try {
                Logs.pushClickedEvents("NEWS", Constants.LIST_SIZE + "_" + adapter.getCount(),
                        "frst_EMPTY", "frst_EMPTY");

            } catch (Exception e) {
                e.printStackTrace();
            }


            // refresh the news at most once a day
            if (PrefUtils.loadFromPrefsLong("UPDATINGNEWS_REFRESH", 0L) < System.currentTimeMillis() - TimeUtil.DAY_MS) {

                GetGamesResultsFromServers.getNewsDrive(null, new Listeners.OnDataReceived() {
                    @Override
                    public void onInfoUpdated(ResponseOrError<?> response) {
                        String error = MainApplication.isNetworkAvailable();
                        // isNetworkAvailable returns an error text, and null or empty means
                        // connected. On success, "now" is stored and the page reconfigures.
                        // Otherwise the stored value now - DAY_MS + ONE_MIN_MS gives stored +
                        // DAY_MS = now + ONE_MIN_MS. The daily check above therefore passes again
                        // once that minute has gone by. A stored default of 0 means the first
                        // visit always fetches.
                        if (TextUtils.isEmpty(error)) {
                            PrefUtils.saveToPrefsLong("UPDATINGNEWS_REFRESH", System.currentTimeMillis());
                            fragment.refreshCurrentState();
                        } else {
                            // no network: allow a retry after one minute
                            PrefUtils.saveToPrefsLong("UPDATINGNEWS_REFRESH", System.currentTimeMillis() - TimeUtil.DAY_MS + TimeUtil.ONE_MIN_MS);
                        }
                    }
                });
            }
        } else {
            // The list holds at least one item here, so getItem(0) exists for the log values.
            adapter = new NewsListAdapter(fragment, MainApplication.getNews(), true);
            listView.setAdapter(adapter);
            try {
                Logs.pushClickedEvents("NEWS", Constants.LIST_SIZE + "_" + adapter.getCount(),
                        "frst_" + adapter.getItem(0).getTitle(), "frst_" + adapter.getItem(0).toString());

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
