/*
 * Shows a list of lottery drawings, one row per drawing, with its balls and a min/avg/max line;
 * the avg figure is whatever getDrawStats returns for "sum_of_balls". Rows come from the same list
 * object that is handed to ArrayAdapter. When getView reaches the last row of a page that is also
 * the last loaded row, it asks the OnEndOfListListener for more drawings, appends them to that
 * shared list and refreshes. Clicking a row records the drawing with DbOpenHelper, logs the click,
 * and asks the fragment to show backPageName.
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
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.List;

public class GeneratedListAdapter extends ArrayAdapter<LottoDrawing> {
	/**
	 * The same list object passed to super, so appending here changes the adapter's count and
	 * items without calling add().
	 */
	private List<LottoDrawing> gameResults;
	private Enum backPageName;
	private MyFragment fragment;
	private OnEndOfListListener endOfListListener;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// load more games into the list on scroll down
		int listPos = (position + 1) % Constants.LIST_SIZE;
		UtilityFn.logMsg("pos:" + position + "list size:" + gameResults.size());
		// With LIST_SIZE of N, listPos is 0 for positions N-1, 2N-1, and so on. The second test
		// holds only when at most position+1 items are loaded, meaning that row is the last one.
		// Example: N rows loaded and position N-1 gives N+1 > N, so more are requested.
		if (listPos == 0 && (position + 2) > gameResults.size()) {
			// Without a listener an empty list is used, so nothing is appended, but
			// notifyDataSetChanged below still runs.
			ArrayList<LottoDrawing> newList = endOfListListener != null ? endOfListListener.addMoreResults() : new ArrayList<LottoDrawing>();
			for (LottoDrawing gameGen : newList)
				gameResults.add(gameGen);
			this.notifyDataSetChanged();
		}
		// getItem reads the shared list, so this position is still valid after the append above.
		return getOrConfigureView(getContext(), getItem(position), convertView);
	}

	/**
	 * Reuses a recycled row when given one, otherwise inflates a new one. A null drawing returns
	 * the row untouched, so a recycled row keeps its previous content.
	 */
	public View getOrConfigureView(final Context context, final LottoDrawing gameGen, View viewRecycled) {
		if (viewRecycled == null) // nothing to recycle, inflate a new one
			viewRecycled = LayoutInflater.from(context).inflate(R.layout.game_gen_list_item, null);
		if (gameGen != null) {
			BallsLayout ballsLayout = (BallsLayout) viewRecycled.findViewById(R.id.ballsContainer);
			TextView gameDate = (TextView) viewRecycled.findViewById(R.id.game_date);
			// display the ball
			ballsLayout.setVisibility(View.VISIBLE);
			// Recycled rows still hold the previous drawing's balls, so they are cleared before
			// new ones are added.
			ballsLayout.removeAllViews();
			ballsLayout.addView(BallsDrawUtil.ballsList(fragment.getActivityOnScreen(), gameGen, false, false, null));
			ballsLayout.ballsList(fragment.getActivityOnScreen(), gameGen, false, false, null);

			// This local shadows the field of the same name; it wraps only this one drawing to
			// compute its stats.
			GamesResultsNY gameResults = new GamesResultsNY(gameGen);
			// Min and max are cast to int, and the sum_of_balls value keeps two decimals.
			String text = String.format("Min:%d\t\t\t Avg:%.2f\t\t\t Max:%d", (int) gameResults.getDrawStats("min_ball"), gameResults.getDrawStats("sum_of_balls"), (int) gameResults.getDrawStats("max_ball"));

			gameDate.setVisibility(View.VISIBLE);
			gameDate.setText(text);

			// add the background for the clickable event.
			View clickableOverlay = viewRecycled.findViewById(R.id.clickable_overlay);

			// A new listener is set on every bind, so a recycled row's click always refers to the
			// drawing it currently shows.
			clickableOverlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logs.logMsg("selected game:" + DbOpenHelper.addGameToHistory(gameGen) + " game:" + gameGen.toString());
					Logs.pushClickedEvents("PICK_DRAW_LIST", "Click", "name:" + gameGen.getGameName(), gameGen.getGameName() + "_" + gameGen.allBallsAsString());

					fragment.configurePage(backPageName, MyFragment.ShiftStyle.SHIFT_RIGHT);
				}
			});

		}

		return viewRecycled;
	}

	/**
	 * Resource id 0 is passed because getView inflates its own row layout and never uses
	 * ArrayAdapter's default.
	 */
	public GeneratedListAdapter(MyFragment fragment, List<LottoDrawing> gameResults, Enum backPageName, OnEndOfListListener endOfListListener) {
		super(fragment.getActivityOnScreen(), 0, gameResults);
		this.gameResults = gameResults;
		this.backPageName = backPageName;
		this.fragment = fragment;
		this.endOfListListener = endOfListListener;
	}

	public interface OnEndOfListListener {
		/* load more results into the adapter */
		public ArrayList<LottoDrawing> addMoreResults();
	}
}
