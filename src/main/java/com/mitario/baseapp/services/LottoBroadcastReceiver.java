package com.mitario.baseapp.services;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.UtilityFn;

/**
 * Receives the alarm broadcast set up in scheduleUpdate; each delivery starts the results-check
 * thread unless it is already running, and re-arms the alarm.
 */
public class LottoBroadcastReceiver extends WakefulBroadcastReceiver {
    public static final String ACTION_DRAWER =
            "ACTION_Notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        Integer updatedDrawsCount = intent.getIntExtra( "EVENT_FINISH_UPDATE", -1);
        UtilityFn.logMsg("@@@@@@ start check for new results @@@@@@@");
        Thread updateThread = ResultsThreadUtil.updateFromDriveThread();
        // The thread found still running (sleeping between checks) is left as it is.
        if (!updateThread.isAlive()) updateThread.start();
        ResultsThreadUtil.scheduleUpdate(MainApplication.getAppContext());

        // The count extra defaults to -1, so the toast appears only when a sender supplied a count
        // of zero or more.
        if (updatedDrawsCount >= 0) {
            Toast.makeText(MainApplication.getAppContext(), "Information updated with " + updatedDrawsCount + " draws", Toast.LENGTH_SHORT).show();
            UtilityFn.logMsg("Information updated with " + updatedDrawsCount + " draws");
        }
    }
}
