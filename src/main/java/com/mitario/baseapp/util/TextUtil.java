/*
 * Provides small string helpers that rely on MainApplication's context and shared preferences.
 * They cover resource lookup, file-name cleaning, copying a list into an array, a debug-only
 * update log kept in preferences, and formatting ball lists and quoted values.
 */
package com.mitario.baseapp.util;

import android.widget.Toast;

import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;

import java.util.ArrayList;
import java.util.Collections;

public class TextUtil {

    public static String getString(int resourceId) {
        return MainApplication.getAppContext().getResources().getString(resourceId);
    }

    public static String getFile(String name) {
        if (name == null || name.length() < 1) {
            return "none";
        }
        name = name.replace(":", "_").replace("/", "_").replace("?", "_").replace(".", "_");
        Logs.logMsg("fileName:" + name);
        return name;
    }

    /**
     * Copies items into the array the caller supplies, which must hold at least items.size()
     * elements. Returns null for a null or empty list.
     */
    public static <T> T[] getArrayFromList(ArrayList<T> items, T[] returnVal) {
        if (items == null || items.size() < 1) {
            return null;
        }
        for (int i = 0; i < items.size(); i++) {
            returnVal[i] = items.get(i);
        }
        return returnVal;
    }

    public static void saveLogUpdateLottery(String strUpdate) {
        saveLogUpdateLottery(strUpdate, " Update:");
    }

    public static void saveLogUpdateLottery(String strUpdate, String strUpdato) {
        if (!MainApplication.isDebug()) {
            return;
        }
        long now = System.currentTimeMillis();
        String savedLog = PrefUtils.loadFromPrefs("ACTION_Notification", TimeUtil.getDateAsString(now));
        // Starts a date header line when the saved log does not yet hold today's date, then adds
        // "time:strUpdate" followed by the suffix, so the newest entry comes first.
        strUpdato = (!savedLog.contains(TimeUtil.getDateAsString(now)) ? "\n" + TimeUtil.getDateAsString(now) + "*************" : "") + "\n" + TimeUtil.getTimeAsString(System.currentTimeMillis()) +
                ":" + strUpdate + strUpdato;
        // Caps the older text it keeps at 35000 characters, so the stored log cannot grow without
        // limit.
        PrefUtils.saveToPrefs("ACTION_Notification", strUpdato + savedLog.substring(0, savedLog.length() < 35000 ? savedLog.length() - 1 : 35000));
        Logs.logMsg("updateHistory", strUpdato.length() >= 1000 ? strUpdato.substring(0, 1000) : strUpdato);
        try {
            if (DrawerFragmentActivity.isAppInForeground()) {
                Toast.makeText(MainApplication.getAppContext(), strUpdate + "\n" + strUpdato, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
        }//Just in case
    }

    public static String getStringFromArray(ArrayList<?> list) {
        String str = "";
        for (int i = 0; i < list.size(); i++) {
            str += (str.length() < 1 ? "" : ",\n") + list.get(i).toString();
        }
        UtilityFn.logMsg("list size:" + list.size());
        return "[\n" + str + "\n]";
    }

    //We make sure the selected balls will display in order
    public static String putBallsInOrder(String balls) {
        // Sorts numerically, so "12,3,7" comes back in the order 3, 7, 12.
        ArrayList<Integer> selectedBalls_temp = UtilityFn.getArrayOfBalls(balls, ",", Integer.MAX_VALUE);
        Collections.sort(selectedBalls_temp);
        return UtilityFn.joinInts(selectedBalls_temp, ",");
    }

    public static String getValue(String value) {
        return getValue(value, false);
    }

    public static String getValue(String value, boolean blnDrawer) {
        if (value == null) {
            return null;
        }
        value = value.replace(" + ", "+");
        // In drawer mode, "1 2 3 + 4" becomes "1 2 3+4" and then "1,2,3+4" before it is wrapped in
        // double quotes.
        value = blnDrawer ? value.trim().replace(" ", ",") : value;
        return "\"" + value + "\"";
    }
}
