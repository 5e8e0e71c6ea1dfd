/*
 * Builds the options page from four check boxes and a language spinner. Each control is set from
 * its stored value when the page is configured and writes back on each change. The language choice
 * is saved as a code from cod_array and applied to the activity, and then the page is rebuilt.
 */
package com.mitario.baseapp.main.prefs;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.SpinnerListStrAdapter;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.NotificationsUtil;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Locale;

/**
 * App options: each control writes the preference its reader uses.
 */
public class AppOptionsView extends CustomWindow {

    /**
     * Index in cod_array of the language currently shown as selected. The spinner listener
     * compares against it to skip a report of the same position, and updates it on each real
     * change.
     */
    private int languagePosition;

    public AppOptionsView(CustomFragment fragment) {
        super(fragment, R.layout.app_options_layout, R.drawable.ic_launcher);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.app_option);
    }

    @Override
    public void configureForPageState(ViewGroup content, LayoutInflater inflater, Resources res) {
        CheckBox chkBallsInOrder = (CheckBox) content.findViewById(R.id.chk_balls_in_order);
        // Defaults to false when nothing has been stored under this key yet.
        chkBallsInOrder.setChecked(PrefUtils.loadFromPrefsBoolean("ballsInOrder", false));
        chkBallsInOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.saveToPrefsBoolean("ballsInOrder", isChecked);
            }
        });

        // true means the exit dialog is shown, the same default the drawer reads
        CheckBox chkExitDialog = (CheckBox) content.findViewById(R.id.chk_exit_dialog);
        // Concatenating with "" turns EXIT_DIALOG into the string key PrefUtils takes, whatever
        // its declared type.
        chkExitDialog.setChecked(PrefUtils.loadFromPrefsBoolean(DrawerFragmentActivity.EXIT_DIALOG + "", true));
        chkExitDialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.saveToPrefsBoolean(DrawerFragmentActivity.EXIT_DIALOG + "", isChecked);
            }
        });

        CheckBox chkNotifyResults = (CheckBox) content.findViewById(R.id.chk_notify_results);
        // The two notification boxes are read and written through NotificationsUtil rather than
        // through a preference key named here.
        chkNotifyResults.setChecked(NotificationsUtil.isNotifyForNewResults());
        chkNotifyResults.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NotificationsUtil.setNotifyForNewResults(isChecked);
            }
        });

        CheckBox chkNotifyGames = (CheckBox) content.findViewById(R.id.chk_notify_games);
        chkNotifyGames.setChecked(NotificationsUtil.isNotifyForNewGames());
        chkNotifyGames.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NotificationsUtil.setNotifyForNewGames(isChecked);
            }
        });

        setLanguageSpinner((Spinner) content.findViewById(R.id.spinner_language));
    }

    /**
     * One entry for each language code of cod_array, shown by its own name.
     */
    private void setLanguageSpinner(Spinner spinnerLanguage) {
        // codes and the names list built below share indexes, so a spinner position selects
        // codes[position] directly.
        final String[] codes = fragment.getResources().getStringArray(R.array.cod_array);
        // With no saved choice, the device's system language code is used. If that code is not in
        // cod_array, languagePosition stays 0 and the first entry is shown.
        String current = PrefUtils.loadFromPrefs(Constants.DEFAULTLIMBA_KEY,
                Resources.getSystem().getConfiguration().locale.getLanguage());
        ArrayList<String> names = new ArrayList<>();
        languagePosition = 0;
        for (int i = 0; i < codes.length; i++) {
            Locale locale = new Locale(codes[i]);
            // Each name is written in its own language; for example, the code "de" gives
            // "Deutsch".
            names.add(locale.getDisplayLanguage(locale));
            // Case is ignored, so a stored "EN" still matches "en". If a code appears twice, the
            // later index wins.
            if (codes[i].equalsIgnoreCase(current)) {
                languagePosition = i;
            }
        }
        SpinnerListStrAdapter adapter = new SpinnerListStrAdapter(fragment.getActivityOnScreen(), names);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        spinnerLanguage.setAdapter(adapter);
        spinnerLanguage.setSelection(languagePosition);
        spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports the selection it starts with; only a change is saved.
                if (position == languagePosition) {
                    return;
                }
                languagePosition = position;
                // The code is stored first, then applied to the activity through setLimba, and
                // only then is the current page rebuilt with refreshCurrentState.
                PrefUtils.saveToPrefs(Constants.DEFAULTLIMBA_KEY, codes[position]);
                UtilityFn.setLimba(getScreenActivity());
                fragment.refreshCurrentState();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    @Override
    public boolean currentPageGoBack() {
        // Returns false so the back press is left to the caller; this fragment has no earlier page
        // to return to.
        return false;
    }
}
