/*
 * Lists game settings as cards on which the user can switch a game on or off or open its edit
 * page. getView fills each card and wires three tap targets: the select button toggles selection
 * through changeGameSelection, and both the edit button and the card overlay store the game and
 * its position in the fragment state before moving to the page given to the constructor. On the
 * landing fragment the overlay toggles selection instead of opening the page. changeGameSelection
 * updates the model, the card, the database, the push topic subscription and the app-wide game
 * sets, in that order. showCheatSheet places a toast next to a view.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.main.landing.LandingFragment;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.List;

public class GamesListAdapter extends ArrayAdapter<GameSettings> {

    private MyFragment fragment;
    /**
     * Page state handed to fragment.configurePage when a card is opened for editing.
     */
    private Enum<?> pageStateOnClick;

    public GamesListAdapter(MyFragment fragment, List<GameSettings> results, Enum<?> pageStateOnClick) {
        super(fragment.getActivityOnScreen(), 0, results);
        this.fragment = fragment;
        this.pageStateOnClick = pageStateOnClick;
    }


    @Override
    public View getView(int position, View gameTrLine, ViewGroup parent) {
        Context context = getContext();
        // Check if an existing view is being reused, otherwise inflate the view
        if (gameTrLine == null) {
            gameTrLine = LayoutInflater.from(context).inflate(R.layout.games_list_item, null);
        }

        // Get the data item for this position
        final GameSettings gameSetting = getItem(position);
        // A null item leaves the row as it was inflated or recycled, with no listeners rebound.
        if (gameSetting != null) {
            LinearLayout icons = (LinearLayout) gameTrLine.findViewById(R.id.icon_container);
            icons.setOrientation(LinearLayout.VERTICAL);
            TextView gameName = (TextView) gameTrLine.findViewById(R.id.game_name_list);
            TextView descr = (TextView) gameTrLine.findViewById(R.id.game_description);
            TextView lastCheckedFrame = (TextView) gameTrLine.findViewById(R.id.last_updated);

            UtilityFn.logMsg("game Name:" + gameSetting.getGameName() + " gameId:" + gameSetting.getGameId());
            // The country is appended after " - " only when it is non-empty, so a game with no
            // country shows only its name.
            gameName.setText(gameSetting.getGameName() + ((gameSetting.getCountry() != null && gameSetting.getCountry().length() > 0) ? (" - " + gameSetting.getCountry()) : ""));

            descr.setText(LotoUtil.getGameDescription(context, gameSetting));
            final View card = gameTrLine.findViewById(R.id.item_card);
            // Background is set on every bind because a recycled card still carries the previous
            // game's color.
            if (!gameSetting.isUsed()) {
                card.setBackgroundColor(fragment.getColor(R.color.background_card_not_selected));
            } else {
                card.setBackgroundColor(fragment.getColor(R.color.background_card));
            }
            // A value containing "T" is shown as stored; any other value is parsed as a long and
            // formatted as a date-time.
            lastCheckedFrame.setText(gameSetting.getGameLastUpdate() != null && gameSetting.getGameLastUpdate().contains("T") ?
                    gameSetting.getGameLastUpdate() :
                    TimeUtil.getDateTimeAsString(UtilityFn.getStringAsLong(gameSetting.getGameLastUpdate())));
            final TextView selectGame = (TextView) gameTrLine.findViewById(R.id.select_game);
            selectGame.setVisibility(View.VISIBLE);
            // The button shows the action the next tap will perform: deselect for a used game,
            // select otherwise.
            selectGame.setText(gameSetting.isUsed() ? R.string.deselect_game : R.string.select_game);
            selectGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeGameSelection(card, selectGame, gameSetting);
                }
            });

            TextView addResultFrame = (TextView) gameTrLine.findViewById(R.id.add_game_result);
            addResultFrame.setText(R.string.edit_game);
            int leftRightMargin = context.getResources().getDimensionPixelSize(R.dimen.line_width);
            addResultFrame.setPadding(leftRightMargin,leftRightMargin,leftRightMargin,leftRightMargin);
            addResultFrame.setVisibility(View.VISIBLE);
            addResultFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both keys are put in the fragment state before configurePage, so the opened
                    // page can read the game and the tapped position.
                    fragment.putState("GAME_SET_TO_EDIT", gameSetting);
                    fragment.putState("GAME_CLICKED_SCROLL", position);
                    fragment.configurePage(pageStateOnClick, MyFragment.ShiftStyle.SHIFT_LEFT);
                }
            });

            View clickableOverlay = gameTrLine.findViewById(R.id.clickable_overlay);
            clickableOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On the landing fragment a card tap toggles selection, as the select button
                    // does; elsewhere it behaves like the edit button.
                    if (fragment instanceof LandingFragment) {
                    changeGameSelection(card, selectGame, gameSetting);
                    } else {
                        fragment.putState("GAME_SET_TO_EDIT",gameSetting);
                        fragment.putState("GAME_CLICKED_SCROLL", position);
                        fragment.configurePage(pageStateOnClick, MyFragment.ShiftStyle.SHIFT_LEFT);
                    }
                }
            });
        }
        return gameTrLine;
    }

    /**
     * Toggles the game and updates the card in place, so the row need not be rebound to show the
     * new state.
     */
    private void changeGameSelection(View card, TextView selectGame, GameSettings gameSetting) {
        // wasUsed holds the state before the toggle: true means the game is being deselected.
        boolean wasUsed = gameSetting.isUsed();
        // Use and receive-updates are always set to the same new value, the opposite of the old
        // use flag.
        gameSetting.setUseGame(!wasUsed);
        gameSetting.setReceiveUpdates(!wasUsed);
        if (wasUsed) {
            selectGame.setText(R.string.select_game);
            card.setBackgroundColor(fragment.getColor(R.color.background_card_not_selected));
        } else {
            selectGame.setText(R.string.deselect_game);
            card.setBackgroundColor(fragment.getColor(R.color.background_card));
        }
        UtilityFn.logMsg("click on fav game: " + gameSetting.getGameName() + " used by User:" + gameSetting.isUseByUser());
        Logs.pushClickedEvents("USE_GAME_LANDING",
                "Select" + (gameSetting.isUseByUser() ? "_T" : "_F"),
                gameSetting.getKeyEvent(),
                gameSetting.getGameId() + (!gameSetting.isUseByUser() ? "_F" : "_T"));
        // Persists the isUseByUser value to the database before any subscription or refresh work.
        DbOpenHelper.updateGameInUseByUser(gameSetting.getGameId(), gameSetting.isUseByUser());
        // Only official games with extra data change push subscriptions; that extra data is the
        // topic name.
        if (gameSetting.isOfficialGame()) {
            if (gameSetting.getExtraData() != null) {
                //unsubscribe
                if (!gameSetting.isUseByUser() && !gameSetting.getReceiveUpdates()) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(gameSetting.getExtraData());
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic(gameSetting.getExtraData());
                }
            }
        }
        // An official game that is now used by the user triggers a results update for it.
        if (gameSetting.isUseByUser() && gameSetting.isOfficialGame()) {
            ResultsThreadUtil.updateGame(gameSetting, true, null);
        }
        // Runs last, after the model, card and database are already updated.
        MainApplication.updateUserGamesSets();
    }

    // Shows a short toast with the given text positioned above or below the view
    private static boolean showCheatSheet(View view, CharSequence text) {
        // Empty or null text shows nothing and returns false.
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        final int[] screenPos = new int[2]; // origin is device display
        final Rect displayFrame = new Rect(); // includes decorations (e.g. status bar)
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);

        final Context context = view.getContext();
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        final int viewCenterX = screenPos[0] + viewWidth / 2;
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The toast height is estimated as 48 dp in pixels, e.g. 96 px at density 2.
        final int estimatedToastHeight = (int) (48 * context.getResources().getDisplayMetrics().density);

        Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // A view closer to the top of the screen than one toast height gets the toast below it;
        // e.g. at density 2 a view at y=50 is under 96, so the toast goes below.
        boolean showBelow = screenPos[1] < estimatedToastHeight;
        if (showBelow) {
            // Show below
            // Offsets are after decorations (e.g. status bar) are factored in
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2,
                    screenPos[1] - displayFrame.top + viewHeight);
        } else {
            // Show above
            // Offsets are after decorations (e.g. status bar) are factored in
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2,
                    screenPos[1] - displayFrame.top - estimatedToastHeight);
        }
        cheatSheet.show();
        return true;
    }


}
