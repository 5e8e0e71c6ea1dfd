/*
 * Back-navigable page for adding a game result that inflates game_results_add and takes its title
 * from the GameSettings stored under GAME_SET_TO_EDIT. Going back clears that key before returning
 * to the state given at construction. A writable database handle is opened when the page is built,
 * and configuring the page leaves the layout as inflated.
 */
package com.mitario.baseapp.main.results;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;

public class GameResultAddView extends CustomWindow {
    private EditText timeTV;
    private GamesResultsNY gameToSave = new GamesResultsNY();
    private GameSettings gameSetForBalls;
    private SQLiteDatabase db;
    private int ballsCount;
    private int checkCounter;
    private int bonusCount;
    private GameSettings gameSets;
    private Enum backState;

    public GameResultAddView(CustomFragment fragment, Enum backState) {
        super(fragment,
                R.layout.game_results_add,
                R.drawable.ic_back);
        // Writable database handle obtained from the shared manager at construction time.
        db = DbOpenHelper.DatabaseManager.getInstance().openDatabaseWR();
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        // Read fresh on every title request; a null object or empty game name gives the generic
        // game name string instead of name plus country.
        gameSets = (GameSettings) fragment.getStateAsSerializable("GAME_SET_TO_EDIT");
        if (gameSets != null && gameSets.getGameName() != null && gameSets.getGameName().length() > 0) {
            return gameSets.getGameNameCountry();
        } else {
            return getString(R.string.game_name);
        }
    }

    @Override
    public boolean currentPageGoBack() {
        // The state key is cleared first, so re-entering without setting it shows the generic
        // title.
        fragment.putState("GAME_SET_TO_EDIT", null);
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup content, LayoutInflater inflater, Resources resources) {
    }
}
