/*
 * Binds News items to list rows: getView takes the item for a position and getOrConfigureView
 * fills a recycled or newly inflated news_list_item layout with its title, date, source, HTML
 * snippet and image. Tapping a row saves that item as JSON in preferences and switches the owning
 * MyFragment to the ADD_NEWS page. In debug builds a long press also opens a confirmation dialog.
 */
package com.mitario.baseapp.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.News;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.main.news.NewsFragment;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.UtilityFn;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsFeedAdapter extends ArrayAdapter<News> {
    private List<News> newsList;
    private MyFragment fragment;
    private Enum detailsPageName;
    private Enum editPageName;
    private Boolean showFullDate;

    /**
     * The fragment gives the ArrayAdapter its context and provides the page switching used by row
     * clicks; newsList is kept for logging its size.
     */
    public NewsFeedAdapter(MyFragment fragment, List<News> newsList, Boolean showFullDate) {
        super(fragment.getActivityOnScreen(), 0, newsList);
        this.newsList = newsList;
        this.fragment = fragment;
        this.showFullDate = showFullDate;
    }


    /**
     * Reuses convertView when given and inflates a new row only when it is null. Listeners are set
     * again on every bind, so a recycled row acts on the item it now shows. A null item returns
     * the view without filling it.
     */
    public View getOrConfigureView(Context context, News news, View convertView) {
        View contentView = convertView;
        final MyFragment rowFragment = fragment;

        if (contentView == null) {
            contentView =
                    LayoutInflater.from(context).inflate(R.layout.news_list_item, null);
        }


        if (news != null) {

            TextView title = contentView.findViewById(R.id.news_title);
            TextView tv = contentView.findViewById(R.id.news_short);
            TextView date = contentView.findViewById(R.id.news_date);
            TextView orgName = contentView.findViewById(R.id.news_source);
            ImageView img = contentView.findViewById(R.id.news_img);
            // Items without an image URL load a fixed default image; both paths crop to the same
            // square size and show the imagnews drawable while loading.
            if (!TextUtils.isEmpty(news.getUrlImage())) {
                Picasso.get()
                        .load(news.getUrlImage())
                        .centerCrop()
                        .resize(context.getResources().getDimensionPixelSize(R.dimen.imgSizeXXLarge),context.getResources().getDimensionPixelSize(R.dimen.imgSizeXXLarge))
                        .placeholder(R.drawable.imagnews)
                        .into(img);
            } else {
                Picasso.get()
                        .load("https://drive.google.com/uc?export=download&id=DEFAULT_NEWS_IMAGE_ID")
                        .centerCrop()
                        .resize(context.getResources().getDimensionPixelSize(R.dimen.imgSizeXXLarge),context.getResources().getDimensionPixelSize(R.dimen.imgSizeXXLarge))
                        .placeholder(R.drawable.imagnews)
                        .into(img);
            }
            title.setText(news.getTitle());
            date.setText(news.getDate());
            orgName.setText(news.getOrg());
            // The flags overload of Html.fromHtml exists from API 24, so older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                tv.setText(Html.fromHtml(news.getSnippet(), 63));
            } else {
                tv.setText(Html.fromHtml(news.getSnippet()));
            }

            View clickableOverlay = contentView.findViewById(R.id.clickable_overlay);
            // The long-press dialog is attached only when MainApplication.isDebug() is true, and
            // it is built on the activity of the fragment that bound the row.
            if (MainApplication.isDebug()) {
                clickableOverlay.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(rowFragment.getActivityOnScreen());
                        builder.setMessage("Do you want to delete this news?")
                                .setCancelable(true).setTitle("Delete news?")
                                .setPositiveButton(TextUtil.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(TextUtil.getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                        return true;
                    }
                });
            }

            clickableOverlay.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            UtilityFn.logMsg(news.toString());
                            // Saving first means the item is in preferences under NEWS_TO_EDIT by
                            // the time the ADD_NEWS page is shown.
                            PrefUtils.saveToPrefs("NEWS_TO_EDIT", news.toJson());
                            // Uses the fragment that was current when this row was bound.
                            rowFragment.configurePage(NewsFragment.PageState.ADD_NEWS, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
                        }
                    }
            );


        }

        return contentView;
    }

    /**
     * Logs the position with the list size, then delegates to getOrConfigureView with the
     * adapter's own context.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UtilityFn.logMsg("pos:" + position + "list size:" + newsList.size());
        News news = getItem(position);
        return getOrConfigureView(getContext(), news, convertView);
    }
}
