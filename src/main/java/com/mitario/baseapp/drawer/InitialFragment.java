/*
 * Base fragment that keeps a key-value map of page state in memory, retains its instance across
 * configuration changes by default, and offers typed getters over that map. It also looks up views
 * through the hosting activity. A static reference to the last activity seen in onActivityCreated
 * lets getActivityOnScreen still return an activity while the fragment is detached. The
 * findViewById-based helpers do not use that reference, so they return null when detached.
 */
package com.mitario.baseapp.drawer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mitario.baseapp.util.UtilityFn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class InitialFragment extends Fragment {

    /**
     * Per-instance page state kept only in memory. It survives configuration changes through
     * instance retention, but it is not written to the Bundle, so it is lost when the process is
     * recreated.
     */
    private HashMap<String, Object> stateMap = new HashMap<String, Object>();

    public static final String REQUEST_IN_PROGRESS_KEY = "request_in_progress_key";
    /**
     * This field is static, so every InitialFragment shares it, and it holds whichever activity
     * was last set in onActivityCreated.
     */
    private static MyActivity mActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is cached here so that getActivityOnScreen can still return one after this
        // fragment detaches.
        mActivity = (MyActivity) getLifecycleActivity();
    }

    public InitialFragment getActivityStateFragment() {
        return (InitialFragment) getActivityOnScreen().getActivityStateFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention is opt-out: a subclass returns false from shouldRetainInstance to be recreated
        // together with its activity.
        if(shouldRetainInstance()) {
            setRetainInstance(true);
        }
    }

    protected boolean shouldRetainInstance() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void putState(String key, Object value) {
        // A later put with the same key replaces the earlier value. A stored null reads back the
        // same as a missing key.
        stateMap.put(key, value);
    }

    public Object getState(String key) {
        return stateMap.get(key);
    }

    /**
     * Returns defaultValue both when the key is missing and when it maps to null. A value that is
     * not a String still throws ClassCastException from the cast.
     */
    public String getStateAsString(String key, String defaultValue) {
        String result = getStateAsString(key);
        if(result != null) {
            return result;
        }
        return defaultValue;
    }


    /**
     * The typed getters cast without checking. A missing key gives null, and a value of another
     * type throws ClassCastException.
     */
    public String getStateAsString(String key) {
        return (String) stateMap.get(key);
    }

    public Long getStateAsLong(String key) {
        return (Long) stateMap.get(key);
    }

    public Integer getStateAsInteger(String key) {
        return (Integer) stateMap.get(key);
    }

    public Boolean getStateAsBoolean(String key) {
        return (Boolean) stateMap.get(key);
    }

    /**
     * Example: an absent key gives defaultValue, while a stored Boolean.FALSE gives false, not the
     * default.
     */
    public Boolean getStateAsBoolean(String key, boolean defaultValue) {
        if (stateMap.get(key) != null) {
               return (Boolean) stateMap.get(key);
        }
        return defaultValue;
    }

    public Serializable getStateAsSerializable(String key) {
        return (Serializable) stateMap.get(key);
    }

    public ArrayList<String> getStateAsArrayListOfStrings(String key) {
        // This is an unchecked cast. Only the list itself is checked at run time, so elements that
        // are not Strings fail later, when they are read.
        return (ArrayList<String>) stateMap.get(key);
    }

    public String[] getStateAsElementaryArrayOfStrings(String key) {
        return (String[]) stateMap.get(key);
    }

    public ArrayList<String> getStateAsArrayListString(String key) {
        return (ArrayList<String>) stateMap.get(key);
    }

    /**
     * Removes every key of this instance only. The maps of other fragments are untouched.
     */
    public void clearAllState() {
        stateMap.clear();
    }

    public androidx.fragment.app.FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    public MyActivity getActivityOnScreen() {
        // Prefers the currently attached activity and only falls back to the cached static one
        // when detached.
        MyActivity attached = (MyActivity) getLifecycleActivity();
        return (attached != null) ? attached : mActivity;
    }

    protected View findViewById(int id) {
        View view = null;
        // Searches the whole activity hierarchy, not only this fragment's view, and yields null
        // while detached.
        Activity activity = getLifecycleActivity();

        if (activity != null) {
            view = activity.findViewById(id);
        }
        return view;
    }

    public void findViewAndSetVisibilityOnBooleanKeyTrue(String booleanKey, int viewId, int visibility) {
        // Only a stored true has an effect. A missing key or a false value leaves the view as it
        // is, and a missing view is ignored.
        if (getStateAsBoolean(booleanKey) == Boolean.TRUE) {
            View inValid = findViewById(viewId);
            if (inValid != null) {
                inValid.setVisibility(visibility);
            }
        }
    }

    public EditText findEditText(int id) {
        // Each finder casts the lookup result. null passes through, but a view of another class
        // throws ClassCastException.
        return (EditText) findViewById(id);
    }

    public LinearLayout findLinearLayout(int id) {
        return (LinearLayout) findViewById(id);
    }

    public AutoCompleteTextView findAutoCompleteEditText(int id) {
        return (AutoCompleteTextView) findViewById(id);
    }

    public CheckBox findCheckBox(int id) {
        return (CheckBox) findViewById(id);
    }

    public ImageButton findImageButton(int id) {
        return (ImageButton) findViewById(id);
    }

    public Button findButton(int id) {
        return (Button) findViewById(id);
    }

    public TextView findTextView(int id) {
        return (TextView) findViewById(id);
    }

    public void logMsg(String msg) {
        UtilityFn.logMsg(msg);
    }

    public int getColor(int id) {
        // Goes through getActivityOnScreen, so it still works while detached as long as an
        // activity was cached. With no activity at all it throws NullPointerException.
        return getActivityOnScreen().getResources().getColor(id);
    }

    /**
     * Both back hooks default to false, so the fragment neither steps back nor consumes the back
     * press.
     */
    public boolean currentPageGoBack() {
        return false;
    }

    public boolean handledOnBackPressed() {
        return false;
    }
}
