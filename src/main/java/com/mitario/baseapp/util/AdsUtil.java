/*
 * Decides whether, when and which ads appear: Google banners, Google interstitials and Unity
 * interstitials. Ad unit and placement ids are chosen by how long ago the app was installed, read
 * from the "installTime" preference. Interstitial requests go through showInterstitial, which
 * tries a Unity ad first and falls back to the Google interstitial held by MyActivity. Timing is
 * shared through preferences such as "AdsClick", which a Unity show stamps, and "app_start_time".
 * Every ad callback reports an analytics event tagged with the locale and the caller's sourceName.
 */
package com.mitario.baseapp.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.AppSettings;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyActivity;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.security.MessageDigest;
import java.util.Locale;

public class AdsUtil {
    public static final String ADS_OPENED = "ADS_OPENED";
    public static final String ADS_COUNT = "ADS_COUNT";
    private static AdListener listenerAdsInter;
    /**
     * Read once, when the class is initialized, so a locale change made while the app runs is not
     * reflected in the event labels.
     */
    private static Locale locale = MainApplication.getAppContext().getResources().getConfiguration().locale;

    // Picks the ad unit id by how long ago the app was installed.
    public static String  getAdsId(Context context, boolean isBanner) {
        // A missing install time loads as -1, which is older than every threshold below, so it
        // falls into the year tier.
        long installTime = PrefUtils.loadFromPrefsLong("installTime", -1L);

        String adsId = context.getString(isBanner ? R.string.admob_id_all : R.string.admob_inter_all);

        // The thresholds are 365, 30, 7 and 1 days in milliseconds, checked from the oldest down.
        // For example, an install 10 days old fails the year and month checks, passes the week
        // check and gets the _w ids. An install under a day old keeps the _all ids.
        if (installTime < System.currentTimeMillis() - 31536000000L) {
            Logs.logE("ads for more than a year:");
            adsId = context.getString(isBanner ? R.string.admob_b_y : R.string.admob_i_y);
        } else
        if (installTime < System.currentTimeMillis() - 2592000000L) {
            Logs.logE("ads for more than a month:");
            adsId = context.getString(isBanner ? R.string.admob_b_m : R.string.admob_i_m);
        } else
        if (installTime < System.currentTimeMillis() - 604800000L) {
            Logs.logE("ads for more than a week:");
            adsId = context.getString(isBanner ? R.string.admob_b_w : R.string.admob_i_w);
        } else
        if (installTime < System.currentTimeMillis() - 86400000L) {
            Logs.logE("ads for more than a day:");
            adsId = context.getString(isBanner ? R.string.admob_b_z : R.string.admob_i_z);
        }

        return adsId;
    }
    /**
     * Builds an anchored adaptive banner as wide as the screen, measured in dp. For example, 1080
     * px at density 3.0 gives a 360 dp ad width.
     */
    private static AdSize getFullWidthAdaptiveSize(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException.
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Determine the screen width (less decorations) to use for the ad width.
        int adWidth = (int) (widthPixels / density);
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);

    }
    public static void setAdsBanner(Context context, final LinearLayout adsContainer, final LinearLayout myAdsContainer, String sourceName, RelativeLayout layoutPopup) {
        // isMinutesFromInstall always returns false, so this early return is never taken.
        if (isMinutesFromInstall(4)) {
            return;
        }

        final AdView adView = new AdView(context);

        adView.setAdSize(getFullWidthAdaptiveSize(context));
        adView.setAdUnitId(getAdsId(context, true));

        final AdRequest.Builder builder = new AdRequest.Builder();

        // Any previous banner in adsContainer is removed first, so repeated calls never stack
        // several ad views.
        adsContainer.removeAllViews();
        adsContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            // Read once when the listener is created, so every event of this banner carries the
            // same ADS_OPENED value.
            Integer count = PrefUtils.loadFromPrefsInt(ADS_OPENED, 1);

            @Override
            public void onAdClosed() {
                Logs.pushClickedEvents("RCLMA", "Rclm", "onAdClosedBnr", locale.toString() + "_"
                        + sourceName + count);
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Logs.pushClickedEvents("RCLMA_F", "Rclm" + adError.getMessage(), "failToLoadBnr" +
                                count + adError.getCode(),
                        locale.toString() + "_" + sourceName + count);
                super.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdOpened() {
                Logs.pushClickedEvents("RCLMA", "Rclm", "onAdOpenedBnr", locale.toString() + "_"
                        + sourceName + count);
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                // This local count shadows the listener field and holds the load counter ADS_COUNT
                // instead of ADS_OPENED.
                Integer count = PrefUtils.loadFromPrefsInt(ADS_COUNT, 1);
                // The counter starts at 1 and goes up on each load, so the popup appears on loads
                // 1, 6, 11 and so on, and only when a popup layout was passed.
                if (layoutPopup != null && count % 5 == 1) {
                    layoutPopup.setVisibility(View.VISIBLE);
                    Logs.pushClickedEvents("RCLMA", "FEATURE", "Show_POP_RECL", "RECL:" + count);
                }
                // Incremented on every load, whether or not the popup was shown.
                PrefUtils.saveToPrefsInt(ADS_COUNT, count + 1);

                Logs.pushClickedEvents("RCLMA", "Rclm", "onAdLoadedBnr", locale.toString() + "_"
                        + sourceName + count.toString());
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logs.pushClickedEvents("RCLMA", "Rclm", "onAdClikedBnr", locale.toString() + "_"
                        + sourceName + count.toString());
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logs.pushClickedEvents("RCLMA", "Rclm", "onAdImprsedBnr", locale.toString() + "_"
                        + sourceName + count.toString());
            }
        });
        try {
            adView.loadAd(builder.build());
            // myAdsContainer is hidden only if loadAd returns without throwing. Any exception is
            // swallowed and myAdsContainer stays as it was.
            myAdsContainer.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Hashes the input's bytes in the platform default charset and returns the 32-character
     * upper-case hex digest. Null input makes getBytes throw inside the try, so the result is
     * null.
     */
    public static String getMD5(String input) {
        try {
            java.security.MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(input.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 forces three hex digits, and substring(1,3) keeps the last
                // two, so leading zeros survive. For example, byte 0x0A becomes 0x10A, "10a", then
                // "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            Logs.logMsg("Device MD5 test: " + sb.toString().toUpperCase());
            return sb.toString().toUpperCase();
        } catch (Exception exception){
            exception.printStackTrace();
        }
        // Reached only when an exception was caught and logged.
        return null;
    }



    /**
     * Ignores its argument and always returns false.
     */
    public static boolean isMinutesFromInstall(long i){
        return false;
    }
    /**
     * Each callback only writes a log line and reports an event with the placement id; none of
     * them changes ad state or preferences.
     */
    public static IUnityAdsShowListener getUnityListener(MyActivity myActivity){
        IUnityAdsShowListener unityAdsShowListener = new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                Logs.logMsg("UnitAds onUnityAdsShowFailure for placementId:" + placementId);
                Logs.pushClickedEvents( "RCLM_UNI", "Unty", "isFAIL", "s:" + placementId);
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
                Logs.logMsg("UnitAds onUnityAdsShowStart for placementId:" + placementId);
                Logs.pushClickedEvents( "RCLM_UNI", "Unty", "isStrt", "s:" + placementId);
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
                Logs.logMsg("UnitAds onUnityAdsShowClick for placementId:" + placementId);
                Logs.pushClickedEvents( "RCLM_UNI", "Unty", "isClck", "s:" + placementId);
            }

            @Override
            public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                Logs.logMsg("UnitAds onUnityAdsShowComplete for s:" + s);
                Logs.pushClickedEvents( "RCLM_UNI", "Unty", "isDNE", "s:" + s);
            }
        };


        return unityAdsShowListener;
    }
    public static boolean hasUnityEnabled(){
        // Falls back to "UZ" when no country has been saved.
        String country = PrefUtils.loadFromPrefs("COUNTRY_USER", "UZ");
        AppSettings appSettings = GetGamesResultsFromServers.getAppSettings();
        if (appSettings == null || appSettings.getRclm() == null) return false;
        // The Rclm setting is matched as a substring, so "ALL" anywhere in it enables every
        // country.
        return appSettings.getRclm().contains("ALL") || appSettings.getRclm().contains(country);
    }
    public static boolean showUnityIntr(MyActivity myActivity, String sourceName, boolean isForce){

        boolean isAdsAvailable = BuyUtil.hasAdsVisible();
        // With no saved "AdsClick" the stored value is 0, so the gap is the whole epoch time and
        // passes the 45-second check.
        long timeSinceLast = System.currentTimeMillis() - PrefUtils.loadFromPrefsLong("AdsClick", 0L);
        // All three must hold: more than 45 s since the last Unity show, more than 15 s since app
        // start, and an install older than one hour. A missing app_start_time defaults to now and
        // fails the second check; a missing installTime defaults to -1 and passes the third.
        boolean isTheTime =
                timeSinceLast > 45000L
                && PrefUtils.loadFromPrefsLong("app_start_time", System.currentTimeMillis()) < System.currentTimeMillis() - 15000L
                && PrefUtils.loadFromPrefsLong("installTime", -1L) < System.currentTimeMillis() - 3600000L;


        Logs.logMsg("isTime:"+isTheTime + " isAdsAvailable:"+isAdsAvailable +
                " country:" + PrefUtils.loadFromPrefs("COUNTRY_USER", "UZ"  )
                + " UnityAds.isInit:" +UnityAds.isInitialized());
        AppSettings appSettings = GetGamesResultsFromServers.getAppSettings();
        boolean isOlderThanWeek = PrefUtils.loadFromPrefsLong("installTime", -1L) < System.currentTimeMillis() - 604800000L;

        // Installs older than a week use the _w placement, newer ones the _z placement.
        String unityPlacId = isOlderThanWeek ?
                myActivity.getResources().getString(R.string.unity_plcmnt_id_w) :
                myActivity.getResources().getString(R.string.unity_plcmnt_id_z);


        // isForce lets the call continue without ad visibility, but the show branch below still
        // requires isAdsAvailable, so a forced call without it only reinitializes Unity.
        if (isTheTime && (isForce || isAdsAvailable)){
            Logs.logMsg("Unity isInitialized.");
            if (isAdsAvailable && UnityAds.isInitialized()){
                Logs.logMsg("Unity isReady.");

                if (appSettings != null && !TextUtils.isEmpty(appSettings.getRclm()) && hasUnityEnabled()) {
                    Logs.logMsg("show placementId:" + unityPlacId);
                    // Shows only when the SDK reports READY; any other state is logged and
                    // reported, and the method returns false.
                    if (UnityAds.getPlacementState().equals(UnityAds.PlacementState.READY)) {
                        UnityAds.show(myActivity, unityPlacId, getUnityListener(myActivity));
                        // Stamping the show time here starts the 45-second gap for both this
                        // method and showInterstitial.
                        PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                        Logs.pushClickedEvents( "RCLM_UNI", "Unty", "Show_" + unityPlacId
                                .substring(0, 2), locale.getCountry() + "_" + sourceName + "_" + timeSinceLast);
                        return true;
                    } else {
                        Logs.logMsg(UnityAds.getPlacementState() + " Unity is NOT Ready." + unityPlacId);
                        Logs.pushClickedEvents("RCLMA_F", "Unty", "RdyU:" + UnityAds.getPlacementState() + "_NOT_" +
                                        unityPlacId,
                                UnityAds.getPlacementState() + locale.getCountry() + "_" + sourceName + "_" + timeSinceLast);
                    }
                }

            } else {
                // Reached when ads are not visible or the Unity SDK is not initialized; it starts
                // initialization and asks the activity to load ads so a later call can succeed.
                Logs.logMsg("Unity is NOT Ready.");
                // substring(0,2) needs placement ids of at least two characters, or it throws
                // StringIndexOutOfBoundsException.
                Logs.pushClickedEvents("RCLMA_F", "Unty", "RdyU:"+UnityAds.getPlacementState() + "_IU_NOT_" + unityPlacId.substring(0,2),
                        locale.getCountry() + "_" + sourceName + "_" + timeSinceLast);
                UnityAds.initialize(myActivity.getApplicationContext(),myActivity.getString(R.string.unity_app_id));
                myActivity.loadUnityAds();
            }
        } else {
            // Reached when the timing checks fail or ads are neither visible nor forced; ads are
            // still preloaded for the next attempt.
            Logs.logMsg("Unity is NOT Initialized.");
            Logs.pushClickedEvents("RCLMA_F", "Unty", "ShowU_NOT_INIT_" + unityPlacId.substring(0, 2),
                    locale.getCountry() + "_" + sourceName + "_" + timeSinceLast);
            myActivity.loadUnityAds();
        }
        return false;
    }
    public static void showInterstitial(MyActivity myActivity, String sourceName) {
        // Starts loading the Google interstitial early, even if the timing checks below reject
        // showing it now.
        if (!myActivity.isAdsIsLoadedInterstitial()) myActivity.loadInterstitial();
        boolean isAdAvailable = BuyUtil.hasAdsVisible();
        long interstitialLimit = 99000L;
        long tm = System.currentTimeMillis() - PrefUtils.loadFromPrefsLong("AdsClick", 0L);
        // The gap is the saved "Adstimer" (45 s by default) capped at 99 s. For example, a saved
        // 120000 gives a 99000 ms gap.
        long lim = Math.min(interstitialLimit, PrefUtils.loadFromPrefsLong("Adstimer", 45000L));

        // A missing app_start_time defaults to now, which counts as just created and blocks the
        // interstitial.
        boolean isAppJustCreated = PrefUtils.loadFromPrefsLong("app_start_time", System.currentTimeMillis()) >= System.currentTimeMillis() - 15000;

        boolean isTime = tm > lim &&
                !isAppJustCreated;
        // Unity is tried first; when it shows an ad the Google interstitial is skipped.
        if (isTime && (hasUnityEnabled() && showUnityIntr(myActivity, sourceName, false))) {
            Logs.logMsg("isTime " + isTime + " showUnityIntr:" +
                    showUnityIntr(myActivity, sourceName, false));
            return;
        }

        Logs.logMsg("showI" ,"tm:" + tm + " a is: "+isAdAvailable + " i is " + (myActivity.isAdsIsLoadedInterstitial() ?
                " LOADED": "NOT LOADED"));
        // In debug builds the visibility check is skipped, but the timing check still applies.
        if ((MainApplication.isDebug() || isAdAvailable) && isTime) {
            Logs.pushClickedEvents( "RCLM_A", "Rclm", "Show_I", locale.getCountry()
                            + "_" + sourceName + "_" + tm);

            showGglInterst(myActivity);
        }
    }

    private static void showGglInterst(MyActivity myActivity) {
        Logs.logMsg("showInter", "should see AdIstr");
        boolean isOfferAvailable = FeaturesUtil.isAnyOfferAvailable();
        // An ADS_OFF deal is created at most once per 24 hours, and only when no other offer is
        // available.
        boolean isPopupTime = PrefUtils.loadFromPrefsLong("LAST_ADS_OFFER", 0L)
                < System.currentTimeMillis() - 86400000L;
        if (!isOfferAvailable && isPopupTime) {
            BuyUtil.createDeal("ADS_OFF");
            PrefUtils.saveToPrefsLong("LAST_ADS_OFFER", System.currentTimeMillis());
        }
        // The interstitial is shown only while the activity is not finishing and the app is in the
        // foreground; otherwise "AdsLoad" is left unchanged.
        if (!myActivity.isFinishing() && MyActivity.isAppInForeground()){
            myActivity.showInterstitial();
            PrefUtils.saveToPrefsBoolean( "AdsLoad" ,true);
        }
    }
}
