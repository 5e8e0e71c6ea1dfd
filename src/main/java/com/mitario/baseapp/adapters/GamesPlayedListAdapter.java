/*
 * Shows played or past draw results as cards and loads more rows page by page as the list nears
 * its end. getView checks whether the position ends a page and the backing list holds at most one
 * more item, then gets the next page from the listener or, when none was given, from the database,
 * appends it to the list passed in and notifies the view. getOrConfigureView then fills the card
 * with the optional game name, the drawn balls, an optional sum and a date from the play record or
 * the draw. Tapping a card stores the play record and the drawing in the fragment state and opens
 * the details page.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.List;

public class GamesPlayedListAdapter extends ArrayAdapter<GamesResultsNY> {

    private MyFragment fragment;
    private Enum detailsPageName, editPageName;
    private List<GamesResultsNY> gameResults;
    private Boolean showGameName, showFullDate;
    /**
     * Supplies the next page of results; when null, pages come straight from the database.
     */
    private GamesPlayedListAdapter.OnEndOfListListener endOfListListener;
    public interface OnEndOfListListener {
        public ArrayList<GamesResultsNY> addMoreResults(List<GamesResultsNY> gameResults, GamesResultsNY item);
    }

    public GamesPlayedListAdapter(MyFragment fragment, List<GamesResultsNY> gameResults, Enum detailsPageName, Enum editPageName, Boolean showGameName, Boolean showFullDate, OnEndOfListListener endOfListListener) {
        super(fragment.getActivityOnScreen(), 0, gameResults);
        this.gameResults = gameResults;
        this.detailsPageName = detailsPageName;
        this.editPageName = editPageName;
        this.fragment = fragment;
        this.showGameName = showGameName;
        this.showFullDate = showFullDate;
        this.endOfListListener = endOfListListener;
    }


    /**
     * A null result returns the row without rebinding it.
     */
    public View getOrConfigureView(Context context, final GamesResultsNY gameResult, View tableItem) {
        if (tableItem == null) {
            tableItem = LayoutInflater.from(context).inflate(R.layout.games_list_item, null);
        }
        if (gameResult != null) {
            TextView gameName = (TextView) tableItem.findViewById(R.id.game_name_list);
            TextView descr = (TextView) tableItem.findViewById(R.id.game_description);
            descr.setVisibility(View.GONE);
            BallsLayout ballsContainer = (BallsLayout) tableItem.findViewById(R.id.ballsContainer);
            TextView dateText = (TextView) tableItem.findViewById(R.id.last_updated);
            GameSettings gameSettings = MainApplication.getGameSettings(gameResult.getSettingsId());
            gameName.setText(gameSettings.getGameNameCountry());
            // The name shows only when showGameName is Boolean.TRUE; null or false hides it.
            gameName.setVisibility(showGameName!=null && showGameName==Boolean.TRUE? View.VISIBLE:View.GONE);
            ballsContainer.setVisibility(View.VISIBLE);
            ballsContainer.removeAllViews();
            // Looked up by play id; when a play record exists, its start date and play count
            // replace the draw date.
            final GamesPlayed playedInfo = DbOpenHelper.getPlayedGame(gameResult.getPlayId());
            ImageView fav_balls = (ImageView) tableItem.findViewById(R.id.favorite_balls);
            ImageView play_balls = (ImageView) tableItem.findViewById(R.id.played_balls);
            fav_balls .setVisibility(View.GONE);
            TextView sum_text = (TextView) tableItem.findViewById(R.id.sumTextDetails);
            // The sum view is null-checked because the layout may not contain it.
            if(sum_text!=null) {
                if (gameSettings!=null && gameSettings.hasSumShow()) {
                    sum_text.setText(context.getString(R.string.sum_balls) + " : " + gameResult.getSum());
                    sum_text.setVisibility(View.VISIBLE);
                } else {
                    sum_text.setText("");
                    sum_text.setVisibility(View.GONE);
                }
            }
            play_balls .setVisibility(View.GONE);
            ballsContainer.ballsList(fragment.getActivityOnScreen(), gameResult, false, false,  null);
            if (playedInfo!=null) {
                String text = TimeUtil.getDateAsString(playedInfo.getStart_date()) + " - " + String.format(play_balls.getResources().getString(R.string.times_played),playedInfo.getNumber_of_games_played());
                dateText.setText(text);
            } else {
                Long drawDate = UtilityFn.getStringAsLong(gameResult.getDraw_date());
                // A draw date of 0 or less hides the date text.
                if (drawDate > 0) {
                    dateText.setText(TimeUtil.getDateAsString(drawDate));
                } else {
                    dateText.setVisibility(View.GONE);
                }
            }

            // playedInfo is captured as final and may be null when no play record exists.
            tableItem.findViewById(R.id.clickable_overlay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilityFn.logMsg(gameResult.toString());
                    LottoDrawing lottoDrawing = new LottoDrawing(gameResult);
                    fragment.putState("PLAYED_DATA", playedInfo);
                    fragment.putState("GAME_SELECTED", lottoDrawing);
                    fragment.configurePage(detailsPageName, MyFragment.ShiftStyle.SHIFT_LEFT);
                }
            });
        }
        return tableItem;
    }


    @Override
    public View getView(int position, View tableItem, ViewGroup parent) {
        // With a page size of 20, position 19 gives mod 0; with 20 items loaded, 19+2 = 21 exceeds
        // 20 and a page is fetched, while with 40 items it is not.
        int mod = (position+1)%Constants.LIST_SIZE;
        UtilityFn.logMsg("pos:"+position+ "list size:" +gameResults.size());
        if(mod==0 && position+2>gameResults.size()) {
            ArrayList<GamesResultsNY> newData = new ArrayList<>();
            if (endOfListListener!=null) {
                newData = endOfListListener.addMoreResults(gameResults, getItem(position));
            } else {
                // Without a listener, the database query gets the current item's settings id and
                // draw date plus the page size.
                newData = DbOpenHelper.getGamesResultsFromDB(getItem(position).getSettingsId(), getItem(position).getDrawDateLong(), Constants.LIST_SIZE);
            }
            for(GamesResultsNY gamesResultsNY: newData) {
                // Items are added to the backing list, then the list view is notified.
                gameResults.add(gamesResultsNY);
            }
            // Notified after all new items are appended, so the list view picks them up in one
            // refresh.
            notifyDataSetChanged();
        }
        return getOrConfigureView(getContext(), getItem(position), tableItem);
    }

}
