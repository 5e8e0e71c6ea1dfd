/*
 * Base for the behaviour of one page inside a MyFragment. It holds the layout resource and the
 * default action-bar icon, and it supplies default action-bar colours, texts and listeners that
 * subclasses may override. Subclasses must give a title, fill the layout in configureForPageState
 * and decide back navigation. Helper methods reach the on-screen activity through the owning
 * fragment to read strings and close the keyboard.
 */
package com.mitario.baseapp.drawer;

import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mitario.baseapp.R;

public abstract class CustomWindow {

    /**
     * fragment must be non-null, because the default listener and the helpers below reach the
     * activity through it.
     */
    public CustomWindow(MyFragment fragment, int layoutResourceId, int defaultActionBarIcon) {
        this.fragment = fragment;
        this.layoutResourceId = layoutResourceId;
        this.defaultActionBarIcon = defaultActionBarIcon;
    }

    protected final MyFragment fragment;
    protected final int layoutResourceId;
    protected final int defaultActionBarIcon;

    public abstract String getActionBarTitle();

    /**
     * The default colours are white text and white icons on a greenDarker background. Subclasses
     * override these per page.
     */
    public int getActionBarTextColorResourceId() {
        return R.color.white;
    }

    public int getActionBarIconColorResourceId() {
        return R.color.white;
    }

    public int getActionBarBackColorResourceId() {
        return R.color.greenDarker;
    }

    /**
     * Both action buttons are off by default.
     */
    public boolean usesRightActionBarActionButton() {
        return false;
    }

    public boolean usesLeftActionBarActionButton() {
        return false;
    }

    public String getActionBarMenuTextLeft() {
        return "";
    }

    /**
     * A new listener is built on each call. Clicking it sends a back press to the on-screen
     * activity, which is how the left button leaves the page by default.
     */
    public View.OnClickListener getActionBarMenuTextLeftClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // leaves the page
                fragment.getActivityOnScreen().onBackPressed();
            }
        };
    }

    public String getActionBarMenuTextRight() {
        return "";
    }

    public View.OnClickListener getActionBarMenuTextRightClickListener() {
        // There is no listener by default, so callers must allow for null.
        return null;
    }

    public abstract void configureForPageState(ViewGroup parentView, LayoutInflater inflater, Resources resources);

    public void configureForPageStateAfterActionBarUpdated(ViewGroup parentView, LayoutInflater inflater, Resources resources) {

    }

    public abstract boolean currentPageGoBack();

    public boolean handledOnBackPressed() {
        // By default a back press counts as handled exactly when the page can step back by itself.
        // Override this to treat system back and in-page back differently.
        return currentPageGoBack();
    }

    public String getString(int resourceId) {
        // When the fragment is detached, the application context resolves the string. This lets a
        // window read resources before attach or after detach.
        if (fragment.getLifecycleActivity() == null) {
            return MainApplication.getAppContext().getResources().getString(resourceId);
        }

        return fragment.getActivityOnScreen().getBaseContext().getResources().getString(resourceId);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    public int getLayoutResource() {
        return layoutResourceId;
    }

    protected void closeKeyboard() {
        fragment.getActivityOnScreen().closeKeyboard();
    }

    protected void closeKeyboard(View view) {
        // A null view falls back to the no-argument close instead of failing.
        if (view != null) {
            fragment.getActivityOnScreen().closeKeyboard(view);
        } else {
            fragment.getActivityOnScreen().closeKeyboard();
        }
    }

    protected MyActivity getScreenActivity() {
        return fragment.getActivityOnScreen();
    }

    public int getActionBarIcon() {
       // Returns the icon given to the constructor. CustomFragment maps the launcher icon to the
       // drawer icon when it reads this value.
       return defaultActionBarIcon;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // false means the item was not handled, and CustomFragment passes that answer on
        // unchanged.
        return false;
    }

}
