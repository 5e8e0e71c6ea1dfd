/*
 * Back-navigable jackpot page that inflates game_jackpot_add and builds its title from the
 * GameSettings stored under GAME_DETAILS in the fragment's state. Going back clears that entry and
 * then returns to the state given at construction; configuring the page leaves the layout as
 * inflated.
 */
package com.mitario.baseapp.main.results;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;

public class GameJackPotEditView extends CustomWindow {

    private Spinner countrySpn;
    private EditText gameCntr;
    private CheckBox toAll;
    private GameSettings gameJackPot;
    private Enum backState;



    public GameJackPotEditView(CustomFragment fr, Enum backS) {
        super(fr, R.layout.game_jackpot_add, R.drawable.ic_back);
        this.backState = backS;

    }

    @Override
    public String getActionBarTitle() {
        // Re-read from fragment state on every title request, which also refreshes the gameJackPot
        // field; a missing object or empty name gives the plain jackpot string, otherwise e.g.
        // "<name+country> <jackpot>".
        gameJackPot = (GameSettings) fragment.getStateAsSerializable("GAME_DETAILS");
        if (gameJackPot != null && gameJackPot.getGameName() != null && gameJackPot.getGameName().length() > 0) {
            return gameJackPot.getGameNameCountry() + " " +getString(R.string.jackpot);
        } else {
            return getString(R.string.jackpot);
        }

    }

    @Override
    public boolean currentPageGoBack() {
        // Clearing GAME_DETAILS before navigating means a later visit that does not set it again
        // gets the generic title.
        fragment.putState("GAME_DETAILS", null);
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup content, LayoutInflater inflater, Resources resources) {

    }

}
