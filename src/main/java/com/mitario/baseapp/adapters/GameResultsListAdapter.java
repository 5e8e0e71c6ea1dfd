/*
 * Binds stored lottery draw results to cards, adding details from each game's settings looked up
 * by settings id: name and country, jackpot, sum, draw date and whether the user has added the
 * game. Row views are tagged with their game id and tracked in idsVisible, so recycling a row
 * swaps one id for another and the listener learns the count and highest id on screen. getView
 * separately asks the listener for more results when the last row of a full page is bound. Card
 * and played-icon taps store the result in fragment state and open another page, and in debug
 * builds the icons gain extra actions.
 */
package com.mitario.baseapp.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.main.hist.HistoryFragment;
import com.mitario.baseapp.main.results.ResultsFragment;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.NotificationsUtil;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UpdateUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.List;

public class GameResultsListAdapter extends ArrayAdapter<GamesResultsNY> {
    private List<GamesResultsNY> gameResults;
    private Enum nextPageName;
    private MyFragment fragment;
    private Boolean showGameName;
    private Boolean showFullDate;
    private OnEndOfListListener endOfListListener;
    /**
     * Game ids of the rows currently bound, kept in step with view tags: each bind adds the new id
     * and each recycled view first gives back its old one.
     */
    private List<Integer> idsVisible;

    public GameResultsListAdapter(MyFragment page, List<GamesResultsNY> results, Enum nextPageName,
                                  Boolean showGameName, Boolean showTime, OnEndOfListListener endOfListListener) {
        super(page.getActivityOnScreen(), 0, results);
        this.gameResults = results;
        this.nextPageName = nextPageName;
        this.fragment = page;
        this.showGameName = showGameName;
        this.showFullDate = showTime;
        this.endOfListListener = endOfListListener;
        this.idsVisible = new ArrayList<>();
    }

    /**
     * Binds one result to a new or recycled row and reports the visible ids to the listener; the
     * steps that fill the row run only for a non-null item.
     */
    public View getOrConfigureView(final Context context, final GamesResultsNY gamesResultsNY, View oldView) {
        long drawLong;
        View rowView;
        boolean convertViewIsNull = false;

        if (oldView == null) {
            convertViewIsNull = true;
            rowView = LayoutInflater.from(context).inflate(R.layout.games_list_item, null);
        }
        else {
            // need to remove this id from the set, it was used and is now "reused" (reshaped) so number of items the same
            idsVisible.remove(oldView.getTag());
            rowView = oldView;
        }

        rowView.setTag(gamesResultsNY.getGame_id());
        idsVisible.add(gamesResultsNY.getGame_id());

        int idsMax = 0;

        // Null ids are skipped. Example: with visible ids [10, 11, 12], recycling the row tagged
        // 10 for id 13 leaves [11, 12, 13] and reports (3, 13).
        for (Integer i : idsVisible) {
            if ( i != null) {
                idsMax = Math.max(idsMax, i);
            }
        }

        // Only recycling reports, so the first fill of the screen, where every row is newly
        // inflated, never calls minMaxIds.
        if (!convertViewIsNull) {
            if (endOfListListener != null) {
                endOfListListener.minMaxIds(idsVisible.size(), idsMax);
            }
        }

        final TextView gameName;
        if (gamesResultsNY != null) {
            gameName = (TextView) rowView.findViewById(R.id.game_name_list);
            TextView addGameResult = (TextView) rowView.findViewById(R.id.add_game_result);
            TextView sumText = (TextView) rowView.findViewById(R.id.sumTextDetails);
            View gameDescription = rowView.findViewById(R.id.game_description);
            final BallsLayout ballsContainer = (BallsLayout) rowView.findViewById(R.id.ballsContainer);

            TextView lastUpdated = (TextView) rowView.findViewById(R.id.last_updated);

            View mainPart = rowView.findViewById(R.id.item_card);

            String balls = gamesResultsNY.getWinning_numbers() + ((gamesResultsNY.getMega_ball() != null &&
                    gamesResultsNY.getMega_ball().length() > 0) ? "+" + gamesResultsNY.getMega_ball() : "");

            final GameSettings gameSetting = MainApplication.getGameSettings(gamesResultsNY.getSettingsId());
            // 0 means the user neither uses nor receives this game, so the card offers to add it;
            // 1 shows it as a normal result.
            final int addState = (!gameSetting.isUseByUser() && !gameSetting.isReceiveEnabled()? 0: 1); // 0 - Add, 1 - view/fav

            // Suffix for the game name: " - " plus the country, or empty when no country is set.
            String c = (gameSetting != null && gameSetting.getCountry() != null? " - " + gameSetting.getCountry(): "");

            gameSetting.getGameNameCountry();

            // The jackpot view is null-checked because the code allows it to be absent from the
            // row; it is hidden whenever names are hidden or the game has no jackpot.
            if (showGameName && gameSetting != null && gameSetting.hasJackpot()) {
                TextView jackpot = (TextView)rowView.findViewById(R.id.jackpot);
                if (jackpot != null) {
                    jackpot.setVisibility(View.VISIBLE);
                    jackpot.setText(String.format(context.getString(R.string.jackpot_is), gameSetting.getJackPot()));
                }
            }
            else {
                if (rowView.findViewById(R.id.jackpot) != null) {
                    rowView.findViewById(R.id.jackpot).setVisibility(View.GONE);
                }
            }

            gameName.setText(gamesResultsNY.getGame_name() + c);
            gameName.setVisibility(showGameName != null && showGameName == true? View.VISIBLE: View.GONE);

            gameDescription.setVisibility(View.GONE);
            ballsContainer.setVisibility(View.VISIBLE);
            ballsContainer.removeAllViews();

            final ImageView isFavorite = (ImageView) rowView.findViewById(R.id.favorite_balls);
            final ImageView hasPlayed = (ImageView) rowView.findViewById(R.id.played_balls);

            isFavorite.setVisibility(View.GONE);

            // Only results linked to a positive play id get the played icon, which opens the
            // played-details page of the history screen with this result selected.
            if (gamesResultsNY.getPlayId() != null && gamesResultsNY.getPlayId() > 0) {
                hasPlayed.setVisibility(View.VISIBLE);
                hasPlayed.setImageResource(R.drawable.ic_bought_active);
                hasPlayed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UtilityFn.logMsg("click on bought game: " + gamesResultsNY.getGame_name() + " balls:" + balls);

                        fragment.putState("GAME_SELECTED", gamesResultsNY);
                        fragment.configurePage(HistoryFragment.PageState.GAME_PLAYED_DETAILS, MyFragment.ShiftStyle.SHIFT_LEFT);
                    }
                });
            }
            else {
                hasPlayed.setVisibility(View.GONE);
            }

            // Debug builds override the visibility set above, showing the played icon whenever
            // names are hidden, and add long-press and tap actions to both icons.
            if (MainApplication.isDebug()) {
                final boolean needsUpdate = gameSetting.needsUpdate();
                hasPlayed.setVisibility(Boolean.TRUE.equals(showGameName)? View.GONE: View.VISIBLE);
                hasPlayed.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        try {
                            // Long-press deletes this game's stored row by id; failures are
                            // printed, and the press is consumed either way.
                            DbOpenHelper.delGameWrong(gamesResultsNY.getGame_id());
                            Toast.makeText(context, "Game deleted ID:" + gamesResultsNY.getGame_id(), Toast.LENGTH_SHORT).show();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });


                // The icon shows whether the settings need an update; tapping marks them for
                // update and appends this result's text to the "Clipboard" preference, gathering a
                // list across taps.
                isFavorite.setImageResource(needsUpdate ? R.drawable.ic_receive_res : R.drawable.ic_favorite_not_selected);
                isFavorite.setVisibility(View.VISIBLE);
                isFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpdateUtil.itNeedsUpdate(gameSetting, true);
                        PrefUtils.saveToPrefs("Clipboard", PrefUtils.loadFromPrefs("Clipboard", "") + gamesResultsNY.toString() + ",\r\n");
                    }
                });
                isFavorite.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String clip = "";

                        // Without a listener the clip is built from database results since the
                        // time stored under the settings' extra data plus "latest"; with a
                        // listener it is the text gathered by taps, or this result alone if
                        // nothing was gathered.
                        if (endOfListListener == null) {
                            long last = PrefUtils.loadFromPrefsLong(gameSetting.getExtraData() + "latest", 0);
                            for (GamesResultsNY g : DbOpenHelper.getGamesResultsFromDB(gameSetting.getGameId(),
                                    last, true, 0)) {
                                clip += g.toString() + ",\n";
                            }
                        }
                        else {
                            clip = PrefUtils.loadFromPrefs("Clipboard", "");
                            if (TextUtils.isEmpty(clip)) {
                                clip = gamesResultsNY.toString() + ",";
                            }
                        }

                        ClipboardManager clipboard = (ClipboardManager) MainApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The label is the settings' extra data and the text starts with a
                        // newline; the gathered preference is emptied after copying so the next
                        // batch starts empty.
                        ClipData clip2 = ClipData.newPlainText(gameSetting.getExtraData(), "\n" + clip);
                        clipboard.setPrimaryClip(clip2);

                        Toast.makeText(MainApplication.getAppContext(), clip, Toast.LENGTH_SHORT).show();
                        PrefUtils.saveToPrefs("Clipboard", "");
                        return true;
                    }
                });
            }

            addGameResult.setText(R.string.add_game);
            // Games not yet added show the add button only in lists without a listener, and it
            // opens a confirm dialog carrying the game id. Their balls are drawn against an empty
            // drawing on the not-selected background.
            if (addState == 0) {
                addGameResult.setVisibility(endOfListListener == null?View.VISIBLE: View.GONE);
                addGameResult.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.showDialog(fragment, ResultsFragment.DIALOG_ASK_ADD_ID, fragment.getString(R.string.add_game_btn),
                                fragment.getString(R.string.add_game_msg), R.string.add, R.string.cancel,
                                new String[]{gameSetting.getGameId() + ""});
                    }
                });
                ballsContainer.ballsListPlayed(fragment.getLifecycleActivity(), new LottoDrawing(gamesResultsNY), new LottoDrawing());
                mainPart.setBackgroundColor(fragment.getColor(R.color.background_card_not_selected));
            }
            else {
                // Both branches set the button, balls and background, so a recycled card always
                // matches its current item.
                addGameResult.setVisibility(View.GONE);
                ballsContainer.ballsList(fragment.getActivityOnScreen(), gamesResultsNY, false, false, null);
                mainPart.setBackgroundColor(fragment.getColor(R.color.background_card));
            }


            // The sum line is cleared and hidden when the game does not show sums, so a recycled
            // card keeps no old value.
            if (gameSetting.hasSumShow()) {
                sumText.setText(context.getString(R.string.sum_balls) + " : " + gamesResultsNY.getSum());
                sumText.setVisibility(View.VISIBLE);

            }
            else {
                sumText.setText("");
                sumText.setVisibility(View.GONE);
            }

            // Prefers the stored numeric draw time and parses the draw date string only when that
            // time is missing or not positive.
            if (gamesResultsNY.getDrawDateLong() != null && gamesResultsNY.getDrawDateLong() > 0) {
                drawLong = gamesResultsNY.getDrawDateLong();
            }
            else {
                drawLong = UtilityFn.getStringAsLong(gamesResultsNY.getDraw_date());
            }

            if (drawLong > 0) {
                // Minutes until the settings' next update, negative once that time has passed.
                long next = (gameSetting.getNextUpdateLong() - System.currentTimeMillis()) / TimeUtil.ONE_MIN_MS;

                String drawDate = showFullDate != null && showFullDate?
                        TimeUtil.getDateTimeAsString(drawLong): TimeUtil.getDateAsString(drawLong);

                String drawLongTime = TimeUtil.getDateTimeAsString(UtilityFn.getStringAsLong(gamesResultsNY.getExtra_data()));
                // Magnitudes under 150 minutes stay in minutes and others become whole hours: 90
                // gives "90m", 200 gives "3h" and -200 gives "-3h".
                String nextTime = (Math.abs(next) < 150? next + "m": (next/60) + "h");

                // The next-update text and the time parsed from extra data appear only in debug
                // builds; the draw time, when present, always follows the date after " - ".
                nextTime = MainApplication.isDebug()?"-in:" + nextTime: "";

                String time = (gamesResultsNY.getTime() != null && gamesResultsNY.getTime().length() >= 1)?
                        " - " + gamesResultsNY.getTime(): "";

                lastUpdated.setText(drawDate + nextTime + time
                                + (MainApplication.isDebug()? "-" + drawLongTime: ""));
            }

            // The next page receives the result itself, the settings' extra data and the settings
            // object.
            rowView.findViewById(R.id.clickable_overlay).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    UtilityFn.logMsg(gamesResultsNY.toString());
                    fragment.putState("GAME_SELECTED", gamesResultsNY);
                    fragment.putState("GAME_SETTINGS_ID", gameSetting.getExtraData());
                    fragment.putState("GAME_SETTINGS", gameSetting);
                    fragment.configurePage(nextPageName, MyFragment.ShiftStyle.SHIFT_LEFT);
                }
            });

            try {
                // Binding a game's row cancels its notification; any exception is printed so
                // binding continues.
                NotificationsUtil.cancelNotification(gameSetting);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rowView;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Same page-end test as in GameGenListAdapter: zero when position + 1 is a multiple of
        // LIST_SIZE.
        int normalizedPosition = (position+1) % Constants.LIST_SIZE;

        // With the size check, this fires only when the last loaded row closes a full page; a
        // shorter final page never requests more.
        if (gameResults == null || (normalizedPosition == 0 && position + 2 > gameResults.size()) ) {
            if (endOfListListener != null) {
                endOfListListener.addResults(getItem(position));
            }
        }

        return getOrConfigureView(getContext(), getItem(position), convertView);
    }

    /**
     * addResults receives the item at the page end; minMaxIds receives the number of tracked ids
     * and the highest of them.
     */
    public interface OnEndOfListListener {
        public void addResults(GamesResultsNY game);
        public void minMaxIds(int cnt, int max);
    }
}
