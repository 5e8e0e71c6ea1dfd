/*
 * Binds lottery draw results to list rows and turns row taps into page changes on the owning
 * fragment. Each row shows the game name, the balls drawn by BallsLayout, a draw date, and
 * favorite and played icons. The favorite icon writes its new state to the database and to the
 * item. The played icon and the row overlay store a LottoDrawing under "GAME_SELECTED", then call
 * configurePage with one of the page enums given to the constructor. As rows are requested,
 * getView checks whether the last row of a full page is shown and asks the listener for more
 * results.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.List;

public class GameGenListAdapter extends ArrayAdapter<GamesResultsNY> {
    private List<GamesResultsNY> gameResults;
    /**
     * Page opened when the row overlay is tapped; playedPageName and playedAddPage are chosen by
     * the played icon depending on hasPlayed.
     */
    private Enum nextPageName;
    private Enum playedPageName;
    private Enum playedAddPage;
    private MyFragment fragment;
    /**
     * Null counts as false for both flags: showGameName then hides the name, and showFullDate then
     * picks date-only formatting.
     */
    private Boolean showGameName;
    private Boolean showFullDate;
    private OnEndOfListListener endOfListListener;

    public GameGenListAdapter(MyFragment page, List<GamesResultsNY> results, Enum nextPageName,
                              Enum playedPageName, Enum playedAddPage, Boolean showGameName, Boolean showTime,
                              OnEndOfListListener endOfListListener) {
        // Resource id 0 is passed because rows are inflated in getOrConfigureView rather than by
        // the base adapter.
        super(page.getActivityOnScreen(), 0, results);
        this.gameResults = results;
        this.nextPageName = nextPageName;
        this.playedPageName = playedPageName;
        this.playedAddPage = playedAddPage;
        this.fragment = page;
        this.showGameName = showGameName;
        this.showFullDate = showTime;
        this.endOfListListener = endOfListListener;
    }

    /**
     * Reuses oldView when given, otherwise inflates a new row, then sets text, icons and click
     * listeners from the item; with a null item the row is returned as it came.
     */
    public View getOrConfigureView(Context context, final GamesResultsNY gamesResultsNY, View oldView) {
        View rowView = oldView;

        // Inflate the view for the games result row on the results page
        if (oldView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.games_list_item, null);
        }
        final TextView gameName;
        if (gamesResultsNY != null) {
            gameName = (TextView) rowView.findViewById(R.id.game_name_list);
            View gameDescription = rowView.findViewById(R.id.game_description);
            final BallsLayout ballsContainer = (BallsLayout) rowView.findViewById(R.id.ballsContainer);

            TextView lastUpdated = (TextView) rowView.findViewById(R.id.last_updated);

            // Used only in log messages: the winning numbers with "+" and the mega ball appended
            // when one exists, e.g. "4 8 15" and "23" give "4 8 15+23".
            String balls = gamesResultsNY.getWinning_numbers() + ((gamesResultsNY.getMega_ball() != null &&
                    gamesResultsNY.getMega_ball().length() > 0) ? "+" + gamesResultsNY.getMega_ball() : "");

            String gameStr = gamesResultsNY.getGame_name();
            GameSettings gameSettings = MainApplication.getGameSettings(gamesResultsNY.getSettingsId());
            // The plain game name is replaced by the settings' name with country only when the
            // settings exist and their country is empty.
            if (gameSettings != null && TextUtils.isEmpty(gameSettings.getCountry())) {
                gameStr = gameSettings.getGameNameCountry();
            }

            gameName.setText(gameStr);
            gameName.setVisibility(showGameName != null && showGameName == true ? View.VISIBLE : View.GONE);

            gameDescription.setVisibility(View.GONE);
            ballsContainer.setVisibility(View.VISIBLE);
            // Clears balls left from a recycled row before ballsList adds this item's balls.
            ballsContainer.removeAllViews();

            final ImageView isFavorite = (ImageView) rowView.findViewById(R.id.favorite_balls);
            final ImageView hasPlayed = (ImageView) rowView.findViewById(R.id.played_balls);
            isFavorite.setVisibility(View.VISIBLE);
            isFavorite.setImageResource(gamesResultsNY.isFavorite() ? R.drawable.ic_favorite_selected : R.drawable.ic_favorite_not_selected);
            isFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilityFn.logMsg("click on fav game: " + gamesResultsNY.getGame_name() + " balls:" + balls);
                    // The icon and the database value are both derived from the old flag, so the
                    // item is flipped last; flipping it first would store and show the unchanged
                    // value.
                    isFavorite.setImageResource(gamesResultsNY.isFavorite() ? R.drawable.ic_favorite_not_selected :
                            R.drawable.ic_favorite_selected);
                    DbOpenHelper.updateGameFavorite(gamesResultsNY.getGame_id(), !gamesResultsNY.isFavorite());
                    gamesResultsNY.setIsFavorite(!gamesResultsNY.isFavorite());
                }
            });
            hasPlayed.setImageResource(gamesResultsNY.hasPlayed() ? R.drawable.ic_bought_active : R.drawable.ic_bought_inactive);
            hasPlayed.setVisibility(View.VISIBLE);
            hasPlayed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilityFn.logMsg("click on bought game: " + gamesResultsNY.getGame_name() + " balls:" + balls +
                            " hasPlayed:" + gamesResultsNY.hasPlayed());
                    LottoDrawing lottoDrawing = new LottoDrawing(gamesResultsNY);
                    fragment.putState("GAME_SELECTED", lottoDrawing);
                    // Already played games open playedPageName, others playedAddPage; the selected
                    // drawing is saved in fragment state first so the next page can read it.
                    fragment.configurePage(gamesResultsNY.hasPlayed() ? playedPageName : playedAddPage, MyFragment.ShiftStyle.SHIFT_LEFT);
                }
            });
            ballsContainer.ballsList(fragment.getActivityOnScreen(), gamesResultsNY, false, false, null);

            Long longDate = UtilityFn.getStringAsLong(gamesResultsNY.getDraw_date());
            // Only a positive parsed date is written; otherwise the text view keeps whatever it
            // held.
            if (longDate > 0) {
                lastUpdated.setText(showFullDate != null && showFullDate?
                        TimeUtil.getDateTimeAsString(longDate): TimeUtil.getDateAsString(longDate));
            }
            rowView.findViewById(R.id.clickable_overlay).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    UtilityFn.logMsg(gamesResultsNY.toString());
                    fragment.putState("GAME_SELECTED", new LottoDrawing(gamesResultsNY));
                    fragment.configurePage(nextPageName, MyFragment.ShiftStyle.SHIFT_LEFT);
                }
            });
        }
        return rowView;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Equals 0 when position is the last index of a full page, so if LIST_SIZE is 20 that is
        // positions 19, 39 and so on.
        int normalizedPosition = (position+1) % Constants.LIST_SIZE;
        UtilityFn.logMsg("pos:" + position + "list size:" + gameResults.size() + " date:" + getItem(position).getDrawDateLong()
                + " - formatted:" + TimeUtil.getDateTimeAsString(getItem(position).getDrawDateLong()));
        // Fires only when that row is also the last loaded item: with LIST_SIZE 20 and 40 items,
        // position 39 gives 41 > 40 and passes that item on, while 35 items never end on a page
        // boundary, so a short final page stops further requests.
        if (gameResults == null || (normalizedPosition == 0 && position + 2 > gameResults.size()) ) { //+2 as it is index + 1, and one more
            // end of the loaded results reached, ask for more
            if (endOfListListener != null) {
                endOfListListener.addResults(getItem(position));
            }
        }

        return getOrConfigureView(getContext(), getItem(position), convertView);
    }

    /**
     * Implemented by the owner to load further results; it is called from getView while a row is
     * being bound.
     */
    public interface OnEndOfListListener {
        public void addResults(GamesResultsNY game);
    }
}
