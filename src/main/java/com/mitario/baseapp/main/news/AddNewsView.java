/*
 * Edits one news item as JSON and appends it to the shared news list. The form is filled from the
 * NEWS_TO_EDIT preference, or from a new News(true) when that is missing, and the raw JSON is
 * mirrored in the newsObjEd box. A click on the verify button rebuilds a News from the text fields
 * and writes its JSON into that box; save parses the box, not the fields, and adds the result to
 * MainApplication.getNews(). A long press on verify copies the first item of that list into the
 * fields. Field edits therefore reach the saved item only after a verify click.
 */
package com.mitario.baseapp.main.news;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.News;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;

public class AddNewsView extends CustomWindow {

    private EditText newsTitle;
    private EditText newsSnip;
    private EditText newsLink;
    private EditText newsImgUrl;
    private EditText newsCntr;
    private EditText newsLng;
    private EditText newsOrg;
    private EditText newsFavIcn;
    private EditText newsDate;
    /**
     * Holds the JSON of the item that save will parse.
     */
    private EditText newsObjEd;

    private Enum backState;

    public AddNewsView(CustomFragment fragment, Enum backs) {
        super(fragment, R.layout.news_add_layout, R.drawable.ic_back);
        this.backState = backs;
    }

    @Override
    public String getActionBarTitle() {
        return "ADD " + getString(R.string.news);
    }

    @Override
    public boolean currentPageGoBack() {
        fragment.configurePage(backState, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup view, LayoutInflater layout, Resources res) {

        Gson gson = new Gson();
        // The default is the JSON of a new News(true), so an item is always available to show even
        // if nothing was stored.
        String jsNews = PrefUtils.loadFromPrefs("NEWS_TO_EDIT", new News(true).toJson());
        News tempNews = gson.fromJson(jsNews, News.class);

        newsImgUrl = (EditText) view.findViewById(R.id.news_img_url);
        newsLink = (EditText) view.findViewById(R.id.news_link);
        newsTitle = (EditText) view.findViewById(R.id.news_title);
        newsSnip = (EditText) view.findViewById(R.id.news_snip);
        newsLng = (EditText) view.findViewById(R.id.news_lang);
        newsCntr = (EditText) view.findViewById(R.id.news_cntr);
        newsFavIcn = (EditText) view.findViewById(R.id.news_fav_url);
        newsOrg = (EditText) view.findViewById(R.id.news_origin);
        newsDate = (EditText) view.findViewById(R.id.news_date);
        newsObjEd = (EditText) view.findViewById(R.id.news_obj);

        newsDate.setText(TimeUtil.getDateAsStringDashes(System.currentTimeMillis()));
        // The box starts with the stored JSON text as read, not a re-serialized tempNews.
        newsObjEd.setText(jsNews);
        // An empty or null date falls back to today's date in the dashed format.
        newsDate.setText(TextUtils.isEmpty(tempNews.getDate()) ? TimeUtil.getDateAsStringDashes(System.currentTimeMillis()) : tempNews.getDate());
        newsLink.setText(tempNews.getLink());
        newsImgUrl.setText(tempNews.getUrlImage());
        newsFavIcn.setText(tempNews.getFavIcon());
        newsTitle.setText(tempNews.getTitle());
        newsSnip.setText(tempNews.getSnippet());
        newsLng.setText(tempNews.getLang());
        newsCntr.setText(tempNews.getCntr());
        newsOrg.setText(tempNews.getOrg());

        Button btnSave = (Button) view.findViewById(R.id.btn_news_save);
        Button btnGet = (Button) view.findViewById(R.id.btn_verify_news);

        btnGet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                News nws = collectNews();
                newsObjEd.setText(nws.toJson());
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // save
                Gson gson = new Gson();
                Logs.logMsg("news Saved:" + newsObjEd.getText().toString());
                // Parses the box text, so unverified field edits are not included; malformed JSON
                // makes Gson throw here before anything is added.
                News selectednews = gson.fromJson(newsObjEd.getText().toString(),News.class);
                Logs.logMsg("NEWS size before:"+MainApplication.getNews().size());
                // Appended to the end of the list returned by MainApplication.getNews().
                MainApplication.getNews().add(selectednews);
                Logs.logMsg("NEWS size after:"+MainApplication.getNews().size());
            }
        });

        btnGet.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                News nws;
                // With a null or empty news list the fields get the defaults of a new News(true).
                if (MainApplication.getNews() != null && MainApplication.getNews().size() >= 1) {
                    nws = MainApplication.getNews().get(0);
                } else {
                    nws = new News(true);
                }
                newsCntr.setText(nws.getCntr());
                newsLink.setText(nws.getLink());
                newsLng.setText(nws.getLang());
                newsTitle.setText(nws.getTitle());
                newsSnip.setText(nws.getSnippet());
                newsImgUrl.setText(nws.getUrlImage());
                newsFavIcn.setText(nws.getFavIcon());
                newsOrg.setText(nws.getOrg());
                // The JSON box is left unchanged, so saving right after a long press still stores
                // the old box content until verify is clicked.
                newsDate.setText(nws.getDate());
                // Returning true consumes the long press, so no click is delivered afterwards.
                return true;
            }
        });

    }

    private News collectNews() {
        // Starts from the no-argument constructor and copies each text field as entered, blank
        // ones included.
        News nws = new News();
        nws.setCntr(newsCntr.getText().toString());
        nws.setLang(newsLng.getText().toString());
        nws.setLink(newsLink.getText().toString());
        nws.setTitle(newsTitle.getText().toString());
        nws.setSnippet(newsSnip.getText().toString());
        nws.setOrg(newsOrg.getText().toString());
        nws.setFavIcon(newsFavIcn.getText().toString());
        nws.setUrlImage(newsImgUrl.getText().toString());
        nws.setDate(newsDate.getText().toString());
        return nws;
    }
}
