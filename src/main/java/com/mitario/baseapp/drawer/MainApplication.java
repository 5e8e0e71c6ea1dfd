/*
 * Application class that stores the application context in a static field during onCreate and
 * exposes process-wide static caches and helpers. These cover news items, game settings loaded
 * lazily from the database with a fallback to settings parsed from text, billing SKU details and
 * purchases kept without duplicates, id maps, network checks and screen width. Most static helpers
 * read context directly or through getAppContext, so onCreate must have run first. The caches live
 * only in memory and every caller shares them. Only getAllGamesSets and setAllGamesSetsFromPrefs
 * are synchronized.
 */
package com.mitario.baseapp.drawer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.News;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MainApplication extends MultiDexApplication {


    /**
     * Set in onCreate and null before that. Every helper that reads it, directly or through
     * getAppContext, fails until then.
     */
    private static Context context;

    private static String appName;
    private static String VERSION_NAME;

    /**
     * Created lazily by their getters. The init methods replace a map with a new empty one and
     * discard earlier entries.
     */
    private static HashMap<String, String> prcsIds;
    private static HashMap<String, String> fileIds;

    private static ConnectivityManager connectivityMgr;

    private static boolean hasAds;
    private static boolean isDebugMockup = true;

    /**
     * Process-wide caches shared by all callers. Each getter below creates or loads its list on
     * first use.
     */
    private static ArrayList<News> news;
    private static ArrayList<GameSettings> allGames;
    private static ArrayList<GameSettings> usersGames;

    private static ArrayList<SkuDetails> allBuyItems;
    private static ArrayList<Purchase> allPurchases;

    /**
     * When news is unset this returns a new empty list, so adding to that result stores nothing.
     * Call setNews to store items.
     */
    public static ArrayList<News> getNews() {
        if (news == null) {
            return new ArrayList<News>();
        }
        return news;
    }

    public static String getNewsStr() {
       String result = "[";

        for (News newsItem : getNews()) {
            // The length check skips the separator only before the first item, when result is
            // still just the opening bracket. For items A and B the output is the opening bracket,
            // then A, then a comma and newline, then B, then the closing bracket.
            result += (result.length() < 2) ? "" : ",\n";
            result += newsItem.toJson();
       }
       return result + "]";
    }

    public static void setNews(ArrayList<News> news) {
        MainApplication.news = news;
    }

    public static HashMap<String, String> getFileIds() {
		if (fileIds == null) {
			initFileIds();
		}
        return fileIds;
    }

    public static void initFileIds() {
        fileIds = new HashMap<String, String>();
    }

	public static HashMap<String, String> getPrcsIds() {
		if (prcsIds == null) {
			initPrcsIds();
		}
        return prcsIds;
    }

    public static void initPrcsIds() {
        prcsIds = new HashMap<String, String>();
    }

    /**
     * Returns an empty string when an active network is connected. Otherwise it returns a
     * localized message: error_connection when there is no active network, and error_not_connected
     * when one exists but is not connected.
     */
    public static String isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = null;
        try {
            // The ConnectivityManager is fetched once and cached. A failure while fetching is only
            // printed and leaves it null, so the checks below report no network.
            if (connectivityMgr == null) {
                connectivityMgr = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        activeNetworkInfo = connectivityMgr == null ? null : connectivityMgr.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return getAppContext().getResources().getString(R.string.error_connection);
        } else if (!activeNetworkInfo.isConnected()) {
            return getAppContext().getResources().getString(R.string.error_not_connected);
        }
        return "";
    }

    public static int getNetworkType() {
        NetworkInfo activeNetworkInfo = null;

        try {
            if (connectivityMgr == null) {
                connectivityMgr = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        activeNetworkInfo = connectivityMgr == null ? null : connectivityMgr.getActiveNetworkInfo();

        // Return codes: -1 means no active network, -2 means an active network that is not
        // connected, and any other value is the ConnectivityManager type constant from getType,
        // such as TYPE_WIFI.
        if (activeNetworkInfo == null) {
            return -1;
        } else if (!activeNetworkInfo.isConnected()) {
            return -2;
        }
        return activeNetworkInfo.getType();
    }

    public static Boolean isMobileNetworkAvailable() {
        NetworkInfo mobileNetwork = null;

        try {
            if (connectivityMgr == null) {
                connectivityMgr = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Checks only whether the mobile network is available, not whether it is the active
        // connection.
        mobileNetwork = connectivityMgr == null ? null : connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (mobileNetwork == null) {
            return false;
        } else if (!mobileNetwork.isAvailable()) {
            return false;
        }
        return true;
    }

    public static int getScreenWith() {
        DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();

        boolean isPortrait = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        // Traced: portrait 1080x1920 pixels gives orientedWidth 1080. Landscape with widthPixels
        // 1920 and heightPixels 1080 first gives orientedWidth 1080, then the branch below sets it
        // to orientedHeight, which is widthPixels, so 1920 is returned. Only an undefined
        // orientation returns heightPixels.
        int orientedWidth = isPortrait ? mDisplayMetrics.widthPixels : mDisplayMetrics.heightPixels;
        int orientedHeight = isPortrait ? mDisplayMetrics.heightPixels : mDisplayMetrics.widthPixels;

        //updates for fixed width for Landscape orientations
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientedWidth = orientedHeight;
        }
        return orientedWidth;
    }
    /**
     * Performs the same computation as getScreenWith.
     */
    public static int getScreenWidth() {
        DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();

        boolean isPortrait = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        int orientedWidth = isPortrait ? mDisplayMetrics.widthPixels : mDisplayMetrics.heightPixels;
        int orientedHeight = isPortrait ? mDisplayMetrics.heightPixels : mDisplayMetrics.widthPixels;

        //updates for fixed width for Landscape orientations
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientedWidth = orientedHeight;
        }
        return orientedWidth;
    }

    public static ArrayList<GameSettings> getUserGamesSets() {
        // Loaded from the database once and then cached. updateUserGamesSets forces a reload.
        if (usersGames == null) {
            usersGames = DbOpenHelper.getGamesSettingsFromDB(null, true, true);
        }
        return usersGames;
    }

    public static GameSettings getGameSettings(String extraData) {
        // Linear search over getAllGamesSets, so it may trigger the database load. It returns the
        // first match or null. A null extraData never matches, because equals is called on the
        // stored value.
        ArrayList<GameSettings> gameSettingsList = getAllGamesSets();

        for (GameSettings gSet : gameSettingsList) {
            if (gSet.getExtraData() != null && gSet.getExtraData().equals(extraData)) {
                return gSet;
            }
        }
        return null;
    }
    public static GameSettings getGameSettings(int gameId) {
        ArrayList<GameSettings> gameSettingsList = getAllGamesSets();

        for (GameSettings gSet : gameSettingsList) {
            // gameId is boxed to Integer before equals is called on the stored id.
            if (gSet.getGameId() != null && gSet.getGameId().equals(gameId)) {
                return gSet;
            }
        }
        return null;
    }

    public static void addSkuDetails(SkuDetails skuDetails) {
       // Duplicates are detected by SKU only: a second details object with a known SKU is logged
       // and dropped. getBuyItem also creates the list when it is still null, which makes the add
       // below work on first use.
       if (getBuyItem(skuDetails.getSku()) == null) {
            allBuyItems.add(skuDetails);
       } else {
           Logs.logMsg("BUY Item is in the list." + skuDetails.getSku() + " descr:" + skuDetails.getDescription());
       }
    }

    public static void resetAllBuyItems() {
        allBuyItems = new ArrayList<SkuDetails>();
    }

    /**
     * Each entry goes through addSkuDetails, so duplicates inside the given list are dropped as
     * well.
     */
    public static void addAllSkuDetails(List<SkuDetails> skuDetailsList) {
        for (SkuDetails details : skuDetailsList) {
            addSkuDetails(details);
        }
    }

    public static ArrayList<SkuDetails> getAllBuyItems() {
        if (allBuyItems == null) {
            resetAllBuyItems();
        }
        return allBuyItems;
    }

    public static SkuDetails getBuyItem(String sku) {
        if (sku == null) {
            return null;
        }

        for (SkuDetails skuDetails : getAllBuyItems()) {
            if (sku.equals(skuDetails.getSku())) {
                return skuDetails;
            }
        }
        return null;
    }

    /**
     * Returns the first stored purchase that contains any of the requested SKUs, trying the
     * requested SKUs in their given order. Null or empty input is logged and returns null.
     */
    public static Purchase getPurchase(ArrayList<String> skus) {
        if (skus == null || skus.size() < 1) {
            Logs.logMsg("no SKU to SAVE.");
            return null;
        }

        for (String skuId : skus) {
            for (Purchase purchase : getAllPurchases()) {
                for (String pSku : purchase.getSkus()) {
                    if (skuId.equals(pSku)) {
                        return purchase;
                    }
                }
            }
        }
        return null;
    }

    public static void resetAllPurchases() {
        allPurchases = new ArrayList<Purchase>();
    }

    public static void addPurchases(Purchase purchase) {
        // A purchase is added only if none of its SKUs already appears in a stored purchase, and
        // getPurchase also creates the list on first use. A purchase with no SKUs makes
        // getPurchase return null, so it is always added.
        if (getPurchase(purchase.getSkus()) == null) {
            allPurchases.add(purchase);
        } else {
            try {
                // Any exception while building or writing this log line is only printed, so the
                // duplicate is still dropped quietly.
                Logs.logMsg("Purchase Item is in the list." + Arrays.toString(purchase.getSkus().toArray()) + " time:" + purchase.getPurchaseTime());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void addAllPurchases(List<Purchase> purchases) {
        for (Purchase addPurchase : purchases) {
            addPurchases(addPurchase);
        }
    }

    public static ArrayList<Purchase> getAllPurchases() {
        if (allPurchases == null) {
            resetAllPurchases();
        }
        return allPurchases;
    }

    /**
     * Synchronized on the class, as is setAllGamesSetsFromPrefs, so a load and the fallback fill
     * do not interleave.
     */
    public static synchronized ArrayList<GameSettings> getAllGamesSets() {
        return getAllGamesSets(false);
    }

    public static synchronized ArrayList<GameSettings> getAllGamesSets(boolean updateDB) {
        try {
            // updateDB forces a reload from the database that replaces the cached list.
            if (allGames == null || updateDB) {
                allGames = DbOpenHelper.getGamesSettingsFromDB(null, false, null);
            }
            // An empty database result is topped up with the settings parsed by
            // UtilityFn.getGamesSettingsFromText.
            if (allGames.size() < 1) {
                setAllGamesSetsFromPrefs();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // On any failure the error is logged, and a fresh database read is returned without
            // being cached, so the next call tries the normal path again.
            TextUtil.saveLogUpdateLottery("synchronizedSetsMain", ex.getMessage());

            // fallback: read straight from the database
            return DbOpenHelper.getGamesSettingsFromDB(null, false, null);
        }
       return allGames;
    }

    public static synchronized void setAllGamesSetsFromPrefs() {
        // Starts with an empty list when nothing was loaded. It then appends each parsed setting
        // not already present according to GameSettings.equals, so repeated calls do not add the
        // same entry twice.
        if (allGames == null) {
            allGames = new ArrayList<GameSettings>();
        }
        GameSettings[] gameSettings = UtilityFn.getGamesSettingsFromText();

        for (GameSettings gs : gameSettings) {
            if (allGames.contains(gs) == false) {
                allGames.add(gs);
            }
        }
    }

    public static void updateUserGamesSets() {
        usersGames = DbOpenHelper.getGamesSettingsFromDB(null, true, true);
    }

    public static long getLastGameSetUpdate() {
        // Reads a long from preferences under the games_UPDATE_TIME key, and returns 0 when it was
        // never stored.
        return PrefUtils.loadFromPrefsLong("games_UPDATE_TIME", 0L);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // on platform versions without native multidex support.
        MultiDex.install(base);
    }

    public static Context getAppContext() {
        return context;
    }

    public static void setContext(Context context) {
        MainApplication.context = context;
    }

    public static String getAppName() {
        // Falls back to a fixed package-style name when unset. Nothing in this class assigns
        // appName any other way.
        if (appName == null) {
            appName = "com.mitario.dcloterry";
        }
        return appName;
    }

    public static String getDeviceId_2() {
        return Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every static helper depends on this assignment, and Application.onCreate runs before any
        // activity starts.
        context = getApplicationContext();  //important line

        try {
            // A failed package lookup leaves VERSION_NAME null instead of stopping startup.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            VERSION_NAME = pInfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getNamePackage() {
        return context.getPackageName();
    }

    public static boolean isDebug() {
        // Hard-coded to false. This method does not read the build configuration.
        return false;
    }

}
