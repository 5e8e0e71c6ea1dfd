/*
 * Builds the rows of a news list shown inside a fragment. Each News item becomes either a single
 * tappable "more news" link row, when its snippet is empty, or a full row with title, date,
 * source, an HTML snippet and an image loaded through Picasso. getView hands each position's item
 * and any recycled view to getOrConfigureView, which picks or inflates the layout and attaches the
 * click handlers. Tapping a full row stores the item's link in preferences and asks the owning
 * fragment to switch to its web view page. In debug builds a long press also opens a delete
 * confirmation dialog.
 */
package com.mitario.baseapp.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.News;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.main.news.NewsFragment;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.UtilityFn;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsListAdapter extends ArrayAdapter<News> {

    private MyFragment fragment;
    private List<News> newsList;
    private Boolean showFullDate;
    private Enum detailsPageName;
    private Enum editPageName;

    /**
     * The same list is passed to ArrayAdapter as its backing data and also kept in newsList. The
     * adapter's context is whatever fragment.getActivityOnScreen() returns at construction time.
     */
    public NewsListAdapter(MyFragment fragment, List<News> newsList, Boolean showFullDate) {
        super(fragment.getActivityOnScreen(), 0, newsList);

        this.newsList = newsList;
        this.fragment = fragment;
        this.showFullDate = showFullDate;
    }

    /**
     * Returns the row for one item. A recycled view is reused only when it is not a TextView, and
     * a null or TextView view gets a fresh news_list_item inflation. The link row returned for an
     * empty snippet is newly inflated on every call, so the passed-in view is dropped in that
     * case.
     */
    public View getOrConfigureView(final Context context, final News news, View view) {

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.news_list_item, null);
        } else if (view instanceof TextView) {

            view = LayoutInflater.from(context).inflate(R.layout.news_list_item, null);
        }

        // TextUtils.isEmpty treats both null and "" as empty, so either one turns the item into a
        // link row that opens news.getLink() through an ACTION_VIEW intent.
        if (TextUtils.isEmpty(news.getSnippet())) {
            LayoutInflater inflater = LayoutInflater.from(context);
            final  String moreNewsLink = news.getLink();
            final View layout = inflater.inflate(R.layout.link_more_news, null);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Logging and starting the intent sit inside one try block. Any exception,
                    // such as having no app able to handle the URI, is caught and shown as a toast
                    // instead of escaping the click handler.
                    try {

                        Logs.pushClickedEvents("NEWS",fragment.getActivityOnScreen().getResources().getConfiguration().locale.toString(),"MORE_NEWS","Click_More_News");
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(moreNewsLink));
                        fragment.getActivityOnScreen().startActivity(i);

                    } catch (Exception e) {
                        Toast.makeText(fragment.getActivityOnScreen(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                        e.printStackTrace();

                    }

                }
            });
            return layout;
        } else if (news != null) {
            TextView newsTitleHolder = view.findViewById(R.id.news_title);
            TextView newsShortNewsHolder = view.findViewById(R.id.news_short);
            TextView newsDateHolder = view.findViewById(R.id.news_date);
            TextView newsSourceHolder = view.findViewById(R.id.news_source);
            ImageView newsImageHolder = view.findViewById(R.id.news_img);

            // Both branches apply the same centre crop, a square resize to imgSizeXXLarge on each
            // side, and the imagnews placeholder. The only difference is that an item without an
            // image URL loads a fixed default image instead.
            if (!TextUtils.isEmpty(news.getUrlImage())) {
                Picasso.get()
                        .load(news.getUrlImage())
                        .centerCrop()
                        .resize(context.getResources().getDimensionPixelSize(R.dimen.imgSizeXXLarge), context.getResources().getDimensionPixelSize(R.dimen.imgSizeXXLarge))
                        .placeholder(R.drawable.imagnews)
                        .into(newsImageHolder);
            } else {
                Picasso.get()
                        .load("https://images.example/default-news.png")
                        .centerCrop()
                        .resize(context.getResources().getDimensionPixelSize(R.dimen.imgSizeXXLarge), context.getResources().getDimensionPixelSize(R.dimen.imgSizeXXLarge))
                        .placeholder(R.drawable.imagnews)
                        .into(newsImageHolder);
            }

            newsTitleHolder.setText(news.getTitle());
            newsDateHolder.setText(news.getDate());
            newsSourceHolder.setText(news.getOrg());

            // The two-argument Html.fromHtml with a mode flag exists from API 24 (N). Older
            // devices use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                newsShortNewsHolder.setText(Html.fromHtml(news.getSnippet(), Html.FROM_HTML_MODE_COMPACT));
            }
            else{
                newsShortNewsHolder.setText(Html.fromHtml(news.getSnippet()));
            }

            // All click and long-press handling is attached to the clickable_overlay child rather
            // than to the row view itself.
            View clickableView = view.findViewById(R.id.clickable_overlay);

            // The long-press dialog is wired only when MainApplication.isDebug() is true. Release
            // builds get no long-press listener on this view.
            if (MainApplication.isDebug()) {
                clickableView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivityOnScreen());
                        builder.setMessage("Do you want to delete this news?")
                                .setCancelable(true)
                                .setTitle("Delete news?")
                                .setPositiveButton(TextUtil.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {

                                        dialog.dismiss();

                                    }

                                })
                                .setNegativeButton(TextUtil.getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.dismiss();

                                    }

                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                        return true;
                    }
                });
            }

            // The link is saved under "URLnews" before configurePage switches the fragment to its
            // web view state, so the value is already stored when that switch happens.
            clickableView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    UtilityFn.logMsg(news.toString());
                    PrefUtils.saveToPrefs("URLnews", news.getLink());
                    fragment.configurePage(NewsFragment.PageState.WEB_VIEW, MyFragment.ShiftStyle.SHIFT_LEFT);
                    Logs.pushClickedEvents("NEWS", "Click", news.getTitle(), news.getSnippet());

                }
            });
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem(position) comes from the list passed to super, and newsList points to that
        // same list. The logged size therefore matches what the adapter shows, unless the adapter
        // later copies the list, for example when filtering.
        UtilityFn.logMsg("pos:" + position + "list size:" + newsList.size());
        // getContext() returns the context given to super in the constructor, and getItem reads
        // from the backing list.
        return getOrConfigureView(getContext(), getItem(position), convertView);
    }
}
