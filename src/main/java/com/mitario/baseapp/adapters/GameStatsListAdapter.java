/*
 * Builds each row of a statistics list: a value cell, a horizontal bar whose width and color scale
 * with how many draws the value appeared in, and the date the value was last seen. The value cell
 * is plain text for the sum and odd/even count columns, and a drawn ball for any other column. The
 * constructor takes the min and max once over the list, and timesGraphic scales every row's bar
 * against them, so bars stay comparable across rows. Row height and bar width are cached in fields
 * by the first rows bound and reused afterwards. Taps on the date and bar cells log click events
 * tagged with the column name.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.Ball;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.StatsUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.List;

public class GameStatsListAdapter extends ArrayAdapter<GameStatsItem> {
    private MyFragment fragment;
    private String column;
    private LayoutInflater inflater = null;
    private List<GameStatsItem> gameResults;
    /**
     * height is set by the first bound row and then kept; width is the widest bar container
     * measured so far and only ever grows.
     */
    private int height;
    private int width;
    /**
     * Bar scale bounds, computed once from the list passed to the constructor; items added to the
     * list later do not change them.
     */
    private int min, max;
    private DisplayMetrics dm;


    public GameStatsListAdapter(MyFragment fragment, List<GameStatsItem> gameResults, String column) {
        super(fragment.getActivityOnScreen(), 0, gameResults);
        this.gameResults = gameResults;
        this.fragment = fragment;
        this.column = column;
        dm = fragment.getActivityOnScreen().getResources().getDisplayMetrics();
        max = UtilityFn.maxim(this.gameResults);
        min = UtilityFn.minim(this.gameResults);
        inflater = LayoutInflater.from(fragment.getLifecycleActivity());
    }


    /**
     * Reuses customView when given, otherwise inflates a new row; a null item returns the row
     * without rebinding it.
     */
    public View getOrConfigureView(Context context, final GameStatsItem gameStatsItem, View customView) {
        if (customView == null) {
            customView = inflater.inflate(R.layout.stats_list_item, null);
            customView.invalidate();
        }
        if (gameStatsItem != null) {

            LinearLayout ball_tv = (LinearLayout) customView.findViewById(R.id.header_ball_container);
            RelativeLayout times_tv = (RelativeLayout) customView.findViewById(R.id.header_times_container);
            times_tv.invalidate();
            LinearLayout date_tv = (LinearLayout) customView.findViewById(R.id.header_date_container);
            TextView limitTv = (TextView) customView.findViewById(R.id.stats_text_limit);
            // Computed only once: the larger of the row's measured height (0 before layout) and
            // the small ball dimension, so every later row draws balls of the same size.
            if (height < 1) {
                height = Math.max(customView.getMeasuredHeight(), (int) context.getResources().getDimension(R.dimen.ball_size_small));
            }

            // A sum value v is shown as the range from v to v+1, so 42 is formatted as the limits
            // 42 and 43.
            if ("sum_of_balls".equals(column)) {
                limitTv.setVisibility(View.VISIBLE);
                ball_tv.setVisibility(View.GONE);
                limitTv.setText(StatsUtil.formatLimitsNoParentheses(gameStatsItem.getValue().intValue(), gameStatsItem.getValue().intValue() + 1));
            } else if ("odd_balls_count".equals(column) || "even_balls_count".equals(column)) {
                limitTv.setVisibility(View.VISIBLE);
                ball_tv.setVisibility(View.GONE);
                limitTv.setText(String.valueOf(gameStatsItem.getValue().intValue()));
            } else {
                ball_tv.removeAllViews();
                Ball ball = new Ball(gameStatsItem.getValue().intValue() + "", 0, 0);
                BallView ballView = new BallView(context);
                ballView.setLocation(0, 0, (int) (height * 0.9), ball);
                ballView.setVisibility(View.VISIBLE);
                ballView.setId(ball.getViewId());
                limitTv.setVisibility(View.GONE);
                ball_tv.addView(ballView);
            }
            timesGraphic(times_tv, gameStatsItem.getNumber_of_draws());
            TextView date_tv_text = (TextView) date_tv.findViewById(R.id.date_text);
            // A last date of 0 or less means no recorded date and shows " - ".
            final String date = gameStatsItem.getLast_date() > 0 ? TimeUtil.getDateAsString(gameStatsItem.getLast_date()) : " - ";
            date_tv_text.setText(date);
            date_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logs.pushClickedEvents("STATS", "ClickDATE", "date_list_" + column, date);
                }
            });
            times_tv .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logs.pushClickedEvents("STATS", "ClickVAL", "stats_list_" + column, "BL:" + gameStatsItem.toString());
                }
            });
        }
        return customView;
    }

    @Override
    public View getView(int position, View customView, ViewGroup parent) {
        return getOrConfigureView(getContext(), getItem(position), customView);
    }


    /**
     * Worked example with min 10, max 40 and width 300: value 25 gives a bar of 300*(25-10)/30 =
     * 150 px; thresholds are 30/3+10 = 20 and 30*4/5+10 = 34, so 25 is blue, values below 20 are
     * green and values above 34 are red.
     */
    private void timesGraphic(RelativeLayout tableItem, int value) {
        int n_value = value;
        // A row bound before its first layout has no measured width yet, so its row is measured
        // against the screen width first.
        if (tableItem.getMeasuredWidth() < 1) {
            ((View) tableItem.getParent()).measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.UNSPECIFIED);
        }
        // Width only grows, so one narrow early measurement cannot shrink the scale for later
        // rows.
        if (width < tableItem.getMeasuredWidth()) {
            width = tableItem.getMeasuredWidth();
            Logs.logMsg("tableItem height = " + height + " w:" + width);
        }
        TextView val = (TextView) tableItem.findViewById(R.id.stats_timex_tv);
        LinearLayout squarr = (LinearLayout) tableItem.findViewById(R.id.stats_rectangular);

        // Removes the bar left over from a recycled row before adding the new one.
        squarr.removeAllViews();
        LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (tableItem.getResources().getDimension(R.dimen.ball_size_small) * 0.8));
        LinearLayout rec = new LinearLayout(tableItem.getContext());
        int lowThreshold = (max - min) / 3 + min;
        int highThreshold = (max - min) * 4 / 5 + min;
        // When all values are equal the range is zero, so the width is set to 0 instead of
        // dividing by zero.
        int new_width = (max != min) ? (width * (n_value - min) / (max - min)) : 0;
        // A zero-width bar gets a 5 px minimum when min is above 0, so rows at the minimum still
        // show a sliver.
        rec.setMinimumWidth((new_width == 0 && min > 0) ? 5 : new_width);
        rec.setBackgroundColor((n_value < lowThreshold) ? tableItem.getResources().getColor(R.color.green_middle) : (n_value > highThreshold ? Color.RED : Color.BLUE));
        val.setText(" " + value);
        squarr.addView(rec, mParam);
    }


}
