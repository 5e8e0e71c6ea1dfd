/*
 * Fetches news from a URL typed into the page and shows it in a list backed by
 * MainApplication.getNews(). The fetch button saves the URL to the urlNews preference, then takes
 * the XML path through runAsyncTask or the JSON path through
 * GetGamesResultsFromServers.getNewsDrive, depending on which radio button is checked. The XML
 * result replaces the adapter's contents, while JSON results are appended after existing items.
 * Debug builds also inflate a save menu, and the clone item switches to the add-news page.
 */
package com.mitario.baseapp.main.news;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.NewsFeedAdapter;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.News;
import com.mitario.baseapp.api.NewsXML;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;

import java.util.ArrayList;

public class NewsFeedView extends CustomWindow {

    private int id = 0;
    private Enum backState;
    private NewsFeedAdapter adapter;


    public NewsFeedView(CustomFragment fragment, Enum backs) {
        super(fragment, R.layout.news_feed_layout, R.drawable.ic_launcher);
        this.backState = backs;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.news) + " stream";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The extra menu exists only in debug builds.
        if (MainApplication.isDebug()) {
            inflater.inflate(R.menu.menu_save, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_menu_id) {
            return true;
        } else if (item.getItemId() == R.id.clone_menu_id) {
            // Switches to the add-news page, which edits the item stored under NEWS_TO_EDIT.
            fragment.configurePage(NewsFragment.PageState.ADD_NEWS, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void configureForPageState(final ViewGroup view, LayoutInflater layout, Resources res) {

        final ListView newsList = (ListView) view.findViewById(R.id.news_list);
        // Restores the last fetched URL; the built-in default applies only when none was saved.
        final String url = PrefUtils.loadFromPrefs("urlNews", "http://feeds.lotterypost.com/LotteryNews");
        final RadioButton rbXML = (RadioButton) view.findViewById(R.id.use_xml);
        final RadioButton rbJson = (RadioButton) view.findViewById(R.id.use_json);
        // XML is the preselected source each time the page is built.
        rbXML.setChecked(true);

        final Button getNews = (Button) view.findViewById(R.id.btn_get_news);
        final EditText etURL = (EditText) view.findViewById(R.id.news_url);
        etURL.setText(url);

        // The adapter is built over the shared news list, so items saved from the add-news page
        // can appear here.
        this.adapter = new NewsFeedAdapter(fragment, MainApplication.getNews(), true);
        newsList.setAdapter(adapter);

        getNews.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The URL is saved before fetching, so it is restored on the next visit even if
                // the fetch yields nothing.
                PrefUtils.saveToPrefs("urlNews", etURL.getText().toString());
                if (rbXML.isChecked()) {
                    Logs.logMsg("use XML");
                    runAsyncTask(etURL.getText().toString(), new OnDataReceived() {
                        public void onInfoUpdated(final ArrayList<News> out) {
                            // The XML path clears the list first, so each fetch shows only the
                            // latest feed.
                            adapter.clear();
                            for (News nws : out) {
                                // Inserting at the current count appends, keeping the response
                                // order.
                                adapter.insert(nws, adapter.getCount());
                            }
                            Toast.makeText(fragment.getActivityOnScreen(), "got news! size:" + out.size(), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (rbJson.isChecked()) {
                    Logs.logMsg("use json");
                    GetGamesResultsFromServers.getNewsDrive(etURL.getText().toString(), new Listeners.OnDataReceived() {
                        @Override
                        public void onInfoUpdated(ResponseOrError<?> value) {
                            ArrayList<News> out;

                            // An unchecked cast of the response; a null value logs a message and
                            // leaves the list and toasts untouched.
                            out = (ArrayList<News>) value.response;
                            if (out == null) {
                                Logs.logMsg("no news in json response");
                                return;
                            }
                            // No clear here, so repeated JSON fetches keep accumulating items.
                            for (News nws : out) {
                                adapter.insert(nws, adapter.getCount());
                            }
                            Toast.makeText(fragment.getActivityOnScreen(), "got news! size:" + out.size(), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Logs.logMsg("use nothing");
                }
            }
        });

    }

    /**
     * The feed is read in doInBackground off the UI thread; onPostExecute runs on the UI thread,
     * where the listener updates the adapter. execute() passes no arguments, so the URL comes from
     * the captured parameter.
     */
    public void runAsyncTask(final String url, final OnDataReceived listener) {
        new AsyncTask<String, Integer, ArrayList<News>>() {

            @Override
            protected ArrayList<News> doInBackground(String... urls) {
                return new NewsXML(url).fetchXML(url);
            }

            @Override
            protected void onPostExecute(ArrayList<News> response) {

                if (listener != null) {
                    listener.onInfoUpdated(response);
                }

                if (MainApplication.isDebug()) {
                    Logs.logMsg("response from Async task: finish with reading the articles." + response.size());
                    Toast.makeText(MainApplication.getAppContext(), "Async:" + response.size(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public boolean currentPageGoBack() {
        return false;
    }

    /**
     * Callback for the XML path, receiving the parsed list after the background fetch.
     */
    public interface OnDataReceived {
        void onInfoUpdated(final ArrayList<News> out);
    }
}
