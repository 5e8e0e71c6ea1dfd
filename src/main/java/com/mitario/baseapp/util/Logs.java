/*
 * Wraps Android logging and Firebase reporting. Debug messages and errors reach logcat only when
 * the application reports debug mode. Analytics events and screen names go through one lazily
 * created FirebaseAnalytics instance, and exceptions are recorded with Crashlytics. Every Firebase
 * call here except pushClickedEvents catches and prints its own exceptions.
 */
package com.mitario.baseapp.util;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyActivity;

import java.util.ArrayList;

public class Logs {

  private static FirebaseAnalytics mFirebaseAnalytics;

  public static FirebaseAnalytics getFirebaseAnalyticsInstance() {
    // Created from the application context on first use and reused after that.
    if (mFirebaseAnalytics == null) {
      mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainApplication.getAppContext());
    }
    return mFirebaseAnalytics;
  }

  /**
   * Each message is logged on its own under the fixed debug tag.
   */
  public static void logMsg(String... messages) {
    for (String message : messages) {
      logMsg("LotteryDebugApp", message);
    }
  }

  public static void logMsg(ArrayList<Integer> messages) {
    for (Integer message : messages) {
      logMsg("LotteryDebugApp", String.valueOf(message));
    }
  }

  public static void logMsg(String tag, String message) {
    if (MainApplication.isDebug()) {
      Log.d(tag, message);
    }
  }

  public static void logE(String message) {
    if (MainApplication.isDebug()) {
      Log.e(MainApplication.getAppName(), message);
    }
  }

  public static void logServer(final String item_name) {
    try {
      Bundle params = new Bundle();
      params.putString(FirebaseAnalytics.Param.ITEM_ID, "message");
      params.putString(FirebaseAnalytics.Param.ITEM_NAME, item_name);
      params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "EVENT");

      if (getFirebaseAnalyticsInstance() != null) {
        getFirebaseAnalyticsInstance().logEvent("LOG", params);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void pushScreenEvent(MyActivity activity, String idScreen, boolean isCrash) {
    try {
      if (getFirebaseAnalyticsInstance() != null) {
        // Names longer than 35 characters are cut to their first 34 characters; a name of exactly
        // 35 characters is kept whole.
        if (idScreen.length() > 35) {
          idScreen = idScreen.substring(0, 34);
        }
        getFirebaseAnalyticsInstance().setCurrentScreen(activity, idScreen, null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void pushClickedEvents(final String category, String idScreen, String idClickedElement,
      String contentType) {

    Bundle params = new Bundle();
    // Values longer than 39 characters are cut to their first 38 characters before they are sent.
    if (idScreen.length() > 39) {
      idScreen = idScreen.substring(0, 38);
    }
    if (idClickedElement.length() > 39) {
      idClickedElement = idClickedElement.substring(0, 38);
    }
    params.putString(FirebaseAnalytics.Param.ITEM_ID, idScreen);
    params.putString(FirebaseAnalytics.Param.ITEM_NAME, idClickedElement);
    String model = "";
    // Only the last two characters of the device model are kept; a model of two characters or
    // fewer gives an empty prefix.
    if (Build.MODEL.length() > 2) {
      model = Build.MODEL.substring(Build.MODEL.length() - 2);
    }
    if (contentType != null) {
      if (contentType.length() > 97) {
        contentType = contentType.substring(0, 96);
      }
    }
    // A null content type is joined as the text "null" after the model suffix.
    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, model + contentType);
    logMsg(idScreen,
        "pushClickedEvent() called with: category = [" + category + "], screenName = [" + idScreen + "], clickE = ["
            + idClickedElement + "], contentType = [" + model + contentType + "]");

    if (getFirebaseAnalyticsInstance() != null) {
      getFirebaseAnalyticsInstance().logEvent(category, params);
    }
  }

  public static void logException(Exception e) {
    try {
      // A failure while recording is printed, not thrown to the caller.
      FirebaseCrashlytics.getInstance().recordException(e);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
