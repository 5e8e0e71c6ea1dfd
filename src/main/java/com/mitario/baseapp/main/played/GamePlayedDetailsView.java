package com.mitario.baseapp.main.played;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.BallsLayout;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Detail page of a played ticket: the drawing held in state under "GAME_SELECTED", its played
 * record (start date and times played), and the official results since the start date that share
 * numbers with it.
 */
public class GamePlayedDetailsView extends CustomWindow implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity {
    /**
     * Request code of the delete dialog; positiveActionDialogClick acts only on this value.
     */
    private static final Integer DIALOG_ID = 4543590;
    private Enum backState;
    private LottoDrawing playedDrawing;
    private GamesPlayed playedInfo;

    /**
     * backState is the page shown on back and after a delete.
     */
    public GamePlayedDetailsView(CustomFragment fragment, Enum backState) {
        super(fragment, R.layout.game_gen_list_layout, R.drawable.ic_back);
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        // Reads the drawing from state, because the title can be asked for before
        // configureForPageState has run.
        LottoDrawing gameSelected = (LottoDrawing) fragment.getStateAsSerializable("GAME_SELECTED");
        if (gameSelected != null && gameSelected.getGameName() != null && gameSelected.getGameName().length() > 0) {
            return gameSelected.getGameName();
        } else {
            return getString(R.string.play_game);
        }
    }

    @Override
    public boolean currentPageGoBack() {
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup rootView, LayoutInflater inflater, Resources res) {
        playedDrawing = (LottoDrawing) fragment.getStateAsSerializable("GAME_SELECTED");
        if (playedDrawing == null) {
            return;
        }
        // The played list puts the played record next to the drawing; the history pages put only
        // the drawing, so the record is then read from the database. A record left in state by an
        // earlier page is used only when it belongs to this drawing.
        Object playedData = fragment.getState("PLAYED_DATA");
        if (playedData instanceof GamesPlayed && playedDrawing.getPlayedId() != null
                && playedDrawing.getPlayedId().equals(((GamesPlayed) playedData).getPlayed_id())) {
            playedInfo = (GamesPlayed) playedData;
        } else {
            // With no played id the record stays null, so the page shows only the balls and the
            // no-match text.
            playedInfo = playedDrawing.hasPlayed() ? DbOpenHelper.getPlayedGame(playedDrawing.getPlayedId()) : null;
        }

        TextView gameName = (TextView) rootView.findViewById(R.id.game_name_list);
        BallsLayout ballsContainer = (BallsLayout) rootView.findViewById(R.id.balls_container);
        TextView playedText = (TextView) rootView.findViewById(R.id.tv_select_games_msg);
        ListView matchesList = (ListView) rootView.findViewById(R.id.games_listview);
        // The filter spinner of this layout has no use on this page.
        rootView.findViewById(R.id.spinner_filter).setVisibility(View.GONE);

        gameName.setText(getString(R.string.yourGame));
        ballsContainer.setVisibility(View.VISIBLE);
        // Cleared first, so balls from an earlier configure are not kept next to the new ones.
        ballsContainer.removeAllViews();
        ballsContainer.ballsList(fragment.getActivityOnScreen(), playedDrawing, null);

        ArrayList<GamesResultsNY> matches = new ArrayList<>();
        // Stays empty without a played record, so the no-match line then stands alone without a
        // leading newline.
        String text = "";
        if (playedInfo != null) {
            text = TimeUtil.getDateAsString(playedInfo.getStart_date()) + " - "
                    + String.format(getString(R.string.times_played), playedInfo.getNumber_of_games_played());
            matches = getMatchingResults(playedDrawing, playedInfo.getStart_date());
        }
        // With a record and no matches the text is the date line, a newline, then the no-match
        // message.
        if (matches.size() < 1) {
            text = text + (text.length() > 0 ? "\n" : "") + getString(R.string.no_ball_match);
        }
        playedText.setText(text);
        matchesList.setAdapter(new MatchesAdapter(fragment.getActivityOnScreen(), matches));
    }

    /**
     * getResultMatch finds results of every game whose balls contain the given text, so it is
     * asked once per played number (and once per bonus number against the bonus balls). Only rows
     * of this game that really share numbers with the ticket are kept, newest first.
     */
    private ArrayList<GamesResultsNY> getMatchingResults(LottoDrawing drawing, Long fromDate) {
        GamesResultsNY played = new GamesResultsNY(drawing);
        // Keyed by game id because a result sharing three numbers with the ticket comes back three
        // times, once per ball; it is kept once, in first-found order until sorted.
        LinkedHashMap<Integer, GamesResultsNY> found = new LinkedHashMap<>();
        ArrayList<GamesResultsNY> candidates = new ArrayList<>();
        for (Integer ball : UtilityFn.getAllItemsSplitted(drawing.getBalls())) {
            // Ball lookups leave the bonus argument null; bonus lookups below pass an empty ball
            // text instead.
            candidates.addAll(DbOpenHelper.getResultMatch(String.valueOf(ball), null, fromDate));
        }
        for (Integer ball : UtilityFn.getAllItemsSplitted(drawing.getBonusBall())) {
            candidates.addAll(DbOpenHelper.getResultMatch("", String.valueOf(ball), fromDate));
        }
        for (GamesResultsNY result : candidates) {
            // LIKE also finds 15 for 5, so the real count decides.
            if (result.getSettingsId().equals(drawing.getSettingsId()) && result.getBallsMatch(played) > 0) {
                found.put(result.getGame_id(), result);
            }
        }
        ArrayList<GamesResultsNY> matches = new ArrayList<>(found.values());
        Collections.sort(matches, new Comparator<GamesResultsNY>() {
            @Override
            public int compare(GamesResultsNY a, GamesResultsNY b) {
                // Compared b to a, so later draw dates come first.
                return b.getDrawDateLong().compareTo(a.getDrawDateLong());
            }
        });
        return matches;
    }

    /**
     * One row per matching result: its balls with the unmatched ones marked, its date and how many
     * numbers match the ticket.
     */
    private class MatchesAdapter extends ArrayAdapter<GamesResultsNY> {

        MatchesAdapter(Context context, List<GamesResultsNY> results) {
            super(context, 0, results);
        }

        @Override
        public View getView(int position, View tableItem, ViewGroup parent) {
            if (tableItem == null) {
                // The ListView hands back rows to reuse; a new row is inflated only when none is
                // passed.
                tableItem = LayoutInflater.from(getContext()).inflate(R.layout.game_gen_list_item, null);
            }
            GamesResultsNY result = getItem(position);
            BallsLayout ballsContainer = (BallsLayout) tableItem.findViewById(R.id.ballsContainer);
            ballsContainer.setVisibility(View.VISIBLE);
            ballsContainer.ballsListPlayed(fragment.getActivityOnScreen(), new LottoDrawing(result),
                    LotoUtil.getMatchingBalls(result, playedDrawing));

            // Counted again per row, against a fresh copy of the played drawing.
            int matched = result.getBallsMatch(new GamesResultsNY(playedDrawing));
            TextView dateText = (TextView) tableItem.findViewById(R.id.game_date);
            dateText.setVisibility(View.VISIBLE);
            // The draw time is added only when it is not empty. One match uses its own string; any
            // other count, e.g. 3, goes into exact_match.
            dateText.setText(TimeUtil.getDateAsString(result.getDrawDateLong())
                    + (result.getTime() != null && result.getTime().length() >= 1 ? " - " + result.getTime() : "")
                    + " - " + (matched == 1 ? getString(R.string.exact_one_match)
                    : String.format(getString(R.string.exact_match), matched)));
            return tableItem;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_del, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.del_id) {
            try {
                // A failure to show the dialog is only logged; the item still counts as handled.
                DialogUtil.showDialog(fragment, DIALOG_ID, getString(R.string.del), getString(R.string.del_played_msg), true, true, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void positiveActionDialogClick(int requestCode, String... dataToSend) {
        // Only the delete dialog uses this id; other request codes are ignored.
        if (requestCode == DIALOG_ID && playedDrawing != null) {
            // The played record is deleted and the drawing unlinked from it, so history shows it
            // as not played and the played list no longer holds it.
            if (playedDrawing.hasPlayed()) {
                // Deletes the record first, then clears the drawing's link, so neither the played
                // list nor the history keeps it.
                DbOpenHelper.delGamePlayed(playedDrawing.getPlayedId());
            }
            if (playedDrawing.getDrawId() != null && playedDrawing.getDrawId() > 0) {
                DbOpenHelper.updateGamePlayed(playedDrawing.getDrawId(), 0);
            }
            // The copy in state gets played id 0 and PLAYED_DATA is cleared, so the next page sees
            // neither the deleted record nor its id.
            playedDrawing.setPlayedId(0);
            fragment.putState("GAME_SELECTED", playedDrawing);
            fragment.putState("PLAYED_DATA", null);
            fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        }
    }

    @Override
    public void negativeActionDialogClick(int requestCode, String... dataToSend) {
        // A cancel only logs; nothing is deleted and the page stays.
        UtilityFn.logMsg("click on Negative");
    }
}
