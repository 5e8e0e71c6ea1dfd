/*
 * Lists past draws and marks which of their balls match one selected draw. getOrConfigureView
 * writes the draw date, with the time when there is one, adds the drawn balls and then marks the
 * matches found against the selected draw. getView loads more rows the way the played list does,
 * but only through the listener: without one nothing is added, yet the adapter is still notified.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.List;

public class GenComparePastAdapter extends ArrayAdapter<GamesResultsNY> {

    private MyFragment fragment;
    private Enum backPageName;
    /**
     * The draw every row is compared against; a new LottoDrawing is built from it for each bound
     * row.
     */
    private GamesResultsNY itemCompare;
    private List<GamesResultsNY> gameResults;
    private GenComparePastAdapter.OnEndOfListListener endOfListListener;

    public interface OnEndOfListListener {
        public ArrayList<GamesResultsNY> addMoreResults(GamesResultsNY item);
    }

    public GenComparePastAdapter(MyFragment fragment, List<GamesResultsNY> gameResults, GamesResultsNY itemSelected,
                                 Enum backPageName, GenComparePastAdapter.OnEndOfListListener endOfListListener) {
        super(fragment.getActivityOnScreen(), 0, gameResults);
        this.gameResults = gameResults;
        this.itemCompare = itemSelected;
        this.backPageName = backPageName;
        this.fragment = fragment;
        this.endOfListListener = endOfListListener;
    }


    public View getOrConfigureView(Context context, final GamesResultsNY gameResult, View tableItem) {
        if (tableItem == null) {
            tableItem = LayoutInflater.from(context).inflate(R.layout.game_gen_list_item, null);
        }
        if (gameResult != null) {
            BallsLayout ballsContainer = (BallsLayout) tableItem.findViewById(R.id.ballsContainer);
            TextView dateText = (TextView) tableItem.findViewById(R.id.game_date);
            dateText.setVisibility(View.VISIBLE);
            // The time is appended after " - " only when it is non-empty.
            dateText.setText(TimeUtil.getDateAsString(gameResult.getDrawDateLong())
                    + (gameResult.getTime() != null && gameResult.getTime().length() >= 1 ? " - " + gameResult.getTime() : ""));
            ballsContainer.setVisibility(View.VISIBLE);
            ballsContainer.removeAllViews();
            // Matches are computed before drawing, because ballsListPlayed needs them.
            LottoDrawing matchingBalls = LotoUtil.getMatchingBalls(gameResult, new LottoDrawing(itemCompare));
            // The plain ball list is added first, then ballsListPlayed is applied to the same
            // container with the matching balls.
            ballsContainer.addView(BallsDrawUtil.ballsList(fragment.getActivityOnScreen(), gameResult, false, false,  null));
            ballsContainer.ballsListPlayed(fragment.getLifecycleActivity(),new LottoDrawing(gameResult),matchingBalls);
        }
        return tableItem;
    }


    @Override
    public View getView(int position, View tableItem, ViewGroup parent) {
        int mod = (position+1)%Constants.LIST_SIZE;
        UtilityFn.logMsg("pos:"+position+ "list size:" +gameResults.size());
        // Same paging rule as the played-results list: at the last position of a page when the
        // list holds at most one more item.
        if(mod==0 && position+2>gameResults.size()) {
            ArrayList<GamesResultsNY> newData = new ArrayList<>();
            if (endOfListListener!=null) {
                newData = endOfListListener.addMoreResults(getItem(position));
            }
            for(GamesResultsNY gamesResultsNY: newData) {
                gameResults.add(gamesResultsNY);
            }
            notifyDataSetChanged();
        }
        return getOrConfigureView(getContext(), getItem(position), tableItem);
    }

}
