/*
 * Diagnostic page for Firebase Remote Config. Configuring it writes the last fetch time, the time
 * elapsed since then and the minimum fetch interval into a text field, wires four buttons, then
 * logs every config key with its length and string value. The buttons ask the activity to update
 * the config, update the config cache, log a placement id string resource, and open a fixed video.
 * Title and back handling read and clear the GAME_SET_TO_EDIT state key, the same key the
 * result-add page uses.
 */
package com.mitario.baseapp.main.results;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.TimeUtil;

import java.util.Iterator;
import java.util.Map;

public class GameRemoteConfigView extends CustomWindow {
    private EditText timeTV;
    private GamesResultsNY gameToSave = new GamesResultsNY();
    private GameSettings gameSetForBalls;
    private SQLiteDatabase db;
    private int ballsCount;
    private int checkCounter;
    private int bonusCount;
    private GameSettings gameSets;
    private Enum backState;

    public GameRemoteConfigView(CustomFragment fragment, Enum backState) {
        super(fragment,
                R.layout.remote_cfg_view,
                R.drawable.ic_back);
        // A writable database handle is taken from the shared manager as soon as the page object
        // is built.
        db = DbOpenHelper.DatabaseManager.getInstance().openDatabaseWR();
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        // Read fresh on each call; a null object or empty game name falls back to the generic game
        // name string.
        gameSets = (GameSettings) fragment.getStateAsSerializable("GAME_SET_TO_EDIT");
        if (gameSets != null && gameSets.getGameName() != null && gameSets.getGameName().length() > 0) {
            return gameSets.getGameNameCountry();
        } else {
            return getString(R.string.game_name);
        }
    }

    @Override
    public boolean currentPageGoBack() {
        // Clears the edited game before navigating back, so the key is empty for the next page
        // that reads it.
        fragment.putState("GAME_SET_TO_EDIT", null);
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup content, LayoutInflater inflater, Resources resources) {
        FirebaseRemoteConfig fb = fragment.getActivityOnScreen().getFirebaseRemoteConfig();
        // Epoch milliseconds of the last fetch, used both for the date text and for the
        // elapsed-time calculation below.
        Long tsLong = fb.getInfo().getFetchTimeMillis();
        FirebaseRemoteConfigSettings settings =  fb.getInfo().getConfigSettings();
        EditText docContentEditText = (EditText) content.findViewById(R.id.doc_content_edittext);

        final String lastUpd = TimeUtil.getDateTimeAsString(tsLong);
        // The interval here is read through a builder copy of the settings, while the last part of
        // the text reads it from the settings object directly.
        String strFT = " minFetch:" + settings.toBuilder().getMinimumFetchIntervalInSeconds();
        // Elapsed time is now minus the fetch time; a fetch 90 seconds ago passes 90000 ms to
        // TimeUtil for formatting.
        docContentEditText.setText("lasteUpdate: " + lastUpd + " \n" + strFT +" since last:" + TimeUtil.getTimeFromMilsec(System.currentTimeMillis() - tsLong) +
                        " \n RmtCfg settings:" + settings.getMinimumFetchIntervalInSeconds());

        View btnQuery = content.findViewById(R.id.query_btn);

        btnQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The actual fetch and its result handling live in the activity.
                fragment.getActivityOnScreen().updateRemoteConfig();
            }});

        View btnUpdate = content.findViewById(R.id.create_btn);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             // Passes 0L and null to the activity's cache update; their meaning is defined there.
             fragment.getActivityOnScreen().updateRemoteConfigCache(0L, null);
            }});
        View btnShowBtn = content.findViewById(R.id.save_btn);
        btnShowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only writes the resource string to the log; nothing on screen changes.
                Logs.logMsg("show placementId:" + fragment.getString(R.string.unity_plcmnt_id_z));
            }});

        View btnUtube = content.findViewById(R.id.open_btn);
        btnUtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String YOUTUBE_VIDEO_ID = "qL7J_uY9jHg";
                // The vnd.youtube scheme targets the YouTube app, while the http form is built
                // ahead of time for the catch branch.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + YOUTUBE_VIDEO_ID));
                Intent webIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.youtube.com/watch?v=" + YOUTUBE_VIDEO_ID));
                // fall back to the browser when no YouTube app handles the intent
                try {
                    fragment.getActivityOnScreen().startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    fragment.getActivityOnScreen().startActivity(webIntent);
                }
            }});
        // Fetch time is read again here for the log line, independently of the value shown in the
        // text field.
        final long msLastFetch = fragment.getActivityOnScreen().getFirebaseRemoteConfig().getInfo().getFetchTimeMillis();

        Logs.logMsg("msLastFetch: " + msLastFetch +" date:" + TimeUtil.getDateTimeAsString(msLastFetch));
        // getAll returns every key currently known to Remote Config with its value object.
        Map<String,FirebaseRemoteConfigValue> allValues = fragment.getActivityOnScreen().getFirebaseRemoteConfig().getAll();
        Iterator<String> keys = allValues.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each key is logged inside its own try, so one value that throws does not stop
            // logging of the remaining keys.
            try {
                Logs.logMsg("key" + key + " length:" + allValues.get(key).toString().length() + " STR:" + allValues.get(key).asString() );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
