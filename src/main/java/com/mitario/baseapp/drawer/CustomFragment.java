/*
 * Routes a page fragment's action-bar appearance, layout, back handling, menu, activity-result and
 * dialog callbacks to a CustomWindow chosen for each page state. preconfigureForState asks the
 * subclass's getCustomWindowForState for that window and stores it in customWindow. Every later
 * delegate reads that field, so preconfigureForState must run before any of them. Subclasses
 * supply only the mapping from state to window, and the window objects carry the behaviour of each
 * page.
 */
package com.mitario.baseapp.drawer;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mitario.baseapp.R;
import com.mitario.baseapp.util.DialogUtil;

public abstract class CustomFragment<STATE extends Enum<STATE>> extends MyFragment<STATE> implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity {
    /**
     * Window for the current page state. It is null until preconfigureForState runs and is
     * replaced each time that method runs for another state.
     */
    private CustomWindow customWindow;
    private int counter;

    public CustomFragment() {
    }

    @Override
    protected void preconfigureForState(STATE pageState) {
        customWindow = getCustomWindowForState(pageState);
        if (customWindow == null) {
            // Failing here stops every delegate below from reaching a null window later. A
            // subclass must return a window for every state it can be given.
            throw new RuntimeException("Internal Error: page not configured");
        }
    }

    public CustomWindow getCustomWindow() {
        return customWindow;
    }

    public String getActionBarTitle() {
        return customWindow.getActionBarTitle();
    }

    public int getActionBarTextColorResourceId() {
        return customWindow.getActionBarTextColorResourceId();
    }

    public int getActionBarIconColorResourceId() {
        return customWindow.getActionBarIconColorResourceId();
    }

    public int getActionBarBackColorResourceId() {
        return customWindow.getActionBarBackColorResourceId();
    }

    public int getActionBarIcon() {
        // The launcher icon is swapped for R.drawable.ic_drawer_w, so a window that keeps the app
        // icon as its default still shows the drawer glyph. Any other resource id passes through
        // unchanged.
        if (customWindow.getActionBarIcon() == R.drawable.ic_launcher) {
            return R.drawable.ic_drawer_w;
        }
        return customWindow.getActionBarIcon();
    }

    public boolean usesRightActionBarActionButton() {
        return customWindow.usesRightActionBarActionButton();
    }

    public boolean usesLeftActionBarActionButton() {
        return customWindow.usesLeftActionBarActionButton();
    }

    public String getActionBarMenuTextLeft() {
        return customWindow.getActionBarMenuTextLeft();
    }

    public String getActionBarMenuTextRight() {
        return customWindow.getActionBarMenuTextRight();
    }

    public View.OnClickListener getActionBarMenuTextLeftClickListener() {
        return customWindow.getActionBarMenuTextLeftClickListener();
    }

    public View.OnClickListener getActionBarMenuTextRightClickListener() {
        return customWindow.getActionBarMenuTextRightClickListener();
    }

    protected abstract CustomWindow getCustomWindowForState(STATE pageState);

    @Override
    public void configureForCustomWindowAfterActionBarUpdated(STATE pageState, ViewGroup parentView) {
        // Runs the window's second setup pass after the action bar has been refreshed, using the
        // on-screen activity's inflater and this fragment's resources.
        customWindow.configureForPageStateAfterActionBarUpdated(parentView, getActivityOnScreen().getLayoutInflater(), getResources());
    }

    @Override
    protected int getLayoutResourceForState(STATE pageState) {
        // The state argument is not used. The layout comes from the window already chosen for that
        // state in preconfigureForState.
        return customWindow.getLayoutResource();
    }

    @Override
    protected void configureForCustomWindow(STATE pageState, ViewGroup parentView) {
        customWindow.configureForPageState(parentView, getActivityOnScreen().getLayoutInflater(), getResources());
    }

    @Override
    public boolean currentPageGoBack() {
        return customWindow.currentPageGoBack();
    }

    @Override
    public boolean handledOnBackPressed() {
        return customWindow.handledOnBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handed only to the window, and super is not called.
        customWindow.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void positiveActionDialogClick(int requestCode, String... parameters) {
        // Dialog clicks reach the window only when it also implements DialogUtilActivity.
        // Otherwise they are dropped silently.
        if (customWindow != null && customWindow instanceof DialogUtil.MyAlertDialogFragment.DialogUtilActivity) {
            ((DialogUtil.MyAlertDialogFragment.DialogUtilActivity) customWindow).positiveActionDialogClick(requestCode, parameters);
        }
    }

    @Override
    public void negativeActionDialogClick(int requestCode, String... parameters) {
        // The instanceof test alone also covers a null window, because instanceof is false for
        // null.
        if (customWindow instanceof DialogUtil.MyAlertDialogFragment.DialogUtilActivity) {
            ((DialogUtil.MyAlertDialogFragment.DialogUtilActivity) customWindow).negativeActionDialogClick(requestCode, parameters);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // super runs before the window adds its own items to the same menu.
        super.onCreateOptionsMenu(menu, menuInflater);
        customWindow.onCreateOptionsMenu(menu, menuInflater);
    }

    // menu items listener
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // The window's answer is returned directly and super is never consulted. A window that
       // keeps the default returns false and leaves the item to other handlers.
       return customWindow.onOptionsItemSelected(item);
    }
}
