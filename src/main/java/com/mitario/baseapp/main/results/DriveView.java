/*
 * Back-navigable page that inflates the drive_view layout under a fixed "Drive files" title and
 * leaves the layout as inflated when configured.
 */
package com.mitario.baseapp.main.results;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;

public class DriveView extends CustomWindow {
    /**
     * Page state passed to the fragment when the user goes back from this page.
     */
    private Enum backState;

    public DriveView(CustomFragment fragment, Enum backS) {
        super(fragment, R.layout.drive_view, R.drawable.ic_back);
        this.backState = backS;
    }

    @Override
    public void configureForPageState(ViewGroup content, LayoutInflater inflater, Resources resources) {

    }


    @Override
    public String getActionBarTitle() {
        return "Drive files";
    }

    @Override
    public boolean currentPageGoBack() {
        // Navigates to the state given at construction, sliding right, and returns true after
        // doing so.
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }


}
