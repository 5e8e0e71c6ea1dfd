/*
 * Tracks which paid features the user owns and drives Google Play Billing product queries,
 * purchases, acknowledgements and consumption. Ownership lives in shared preferences as SHA-256
 * hex strings. The key is the hash of a product id, and the value is the hash of that id joined
 * with fixed suffixes, so each check recomputes the expected hash and compares. Countable items
 * hide a number inside the hashed value, which is read back by hashing candidate numbers until one
 * matches. queryPurchases rebuilds these markers from the billing client's purchase lists,
 * saveData writes them, and the has/is methods read them. Several read methods also grant access
 * within an hour of the latest draw in the database, when there is no draw history, or while a
 * promotion stored in preferences is running.
 */
package com.mitario.baseapp.util;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyActivity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds only static members, so every screen reads the same ownership data from preferences, the
 * database and MainApplication rather than from instance state.
 */
public class BuyUtil {

    /**
     * SUBSC, INAPP and EXTRA are mixed into every hashed marker key or value. Changing any of them
     * makes all previously stored markers stop matching, so every owned feature would read as not
     * bought until markers are written again.
     */
    public static final String SUBSC = "bkkfgjgjh";
    public static final String INAPP = "hsgfklhkl";
    public static final String EXTRA = "adevarat";
    private static final boolean allFeaturesOFF = false;

    /**
     * Returns false (no ads) when the yearly ads subscription marker or the forever ads marker
     * matches, or when hasAllSubscription or hasAllFeaturesForever grants everything; returns true
     * otherwise.
     */
    public static boolean hasAdsVisible() {
        String adsBought = TextUtil.getString(R.string.sku_ads_y);
        // The default hashes the id with an inserted "n", so a missing preference produces a hash
        // that cannot equal the owned marker computed below. resetData writes this same "n" shape
        // to revoke ownership.
        String hasAdsBought = PrefUtils.loadFromPrefs(pixHash(adsBought),
                pixHash(adsBought + "n" + EXTRA + SUBSC));

        String adsForeverBought = TextUtil.getString(R.string.sku_ads_unl);
        String hasAdsForeverBought = PrefUtils.loadFromPrefs(pixHash(adsForeverBought),
                pixHash(adsForeverBought + "n" + EXTRA + INAPP));

        // The expected owned marker is pixHash(id + EXTRA + SUBSC), exactly the value saveData
        // stores when the yearly ads product is bought.
        if (hasAdsBought.equals(pixHash(TextUtil.getString(R.string.sku_ads_y) + EXTRA + SUBSC))) {
            UtilityFn.logMsg("Match YEAR subscription Ads");
            return false;
        } else if (hasAdsForeverBought.equals(pixHash(TextUtil.getString(R.string.sku_ads_unl) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Match Ads remove forever");
            return false;
        } else if (hasAllSubscription() || hasAllFeaturesForever()) {
            return false;
        }
        return true;
    }

    /**
     * Checks only the forever ads marker, without the subscription and all-features fallbacks that
     * hasAdsVisible applies.
     */
    public static boolean hasAdsForeverBought() {
        String adsForeverBought = TextUtil.getString(R.string.sku_ads_unl);
        String hasAdsForeverBought = PrefUtils.loadFromPrefs(pixHash(adsForeverBought),
                pixHash(adsForeverBought + "n" + EXTRA + INAPP));

        if (hasAdsForeverBought.equals(pixHash(TextUtil.getString(R.string.sku_ads_unl) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Match Ads remove forever");
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the stored promotion type is ADS_OFF and the stored promotion date
     * string equals today's date string, both formatted by TimeUtil.getDateAsStringDashes.
     */
    public static boolean isAdsOffDay() {
        String rewardType = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        // The default date lies 2592000000 ms in the past (30 days of 86400000 ms), so without a
        // stored PROMO_DATE the comparison with today cannot succeed.
        String dayUnlimited = PrefUtils.loadFromPrefs("PROMO_DATE", TimeUtil.getDateAsStringDashes(System.currentTimeMillis() - 2592000000L));
        String todayStr = TimeUtil.getDateAsStringDashes(System.currentTimeMillis());

        UtilityFn.logMsg("\ndayUnlimited:" + dayUnlimited + " today:" + todayStr);
        if (rewardType.equals("ADS_OFF") && dayUnlimited != null && dayUnlimited.equals(todayStr)) {
            UtilityFn.logMsg("Match select Ads OFF for today:" + todayStr);
            return true;
        }
        return false;
    }

    /**
     * A running timed ADS_OFF promotion takes priority. Once PROMO_END_TIME has passed, or is
     * absent and defaults to 0, the day-based rule in isAdsOffDay decides.
     */
    public static boolean hasAdsOffTryFree() {
        String rewardType = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        Long endTime = PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0L);
        Long nowMs = System.currentTimeMillis();

        UtilityFn.logMsg("\nendTime:" + endTime + " nowMs:" + nowMs);
        if (rewardType.equals("ADS_OFF") && nowMs < endTime) {

            UtilityFn.logMsg("Match select Ads OFF for next:" + (endTime - nowMs) + " minutes");
            // This branch is entered only when nowMs < endTime, so the difference is always
            // positive and true is returned; for example, endTime = now + 600000 gives 600000 > 0.
            return endTime - nowMs <= 0 ? false : true;
        }
        return isAdsOffDay();
    }

    /**
     * Builds a multi-line debug summary of each feature check, followed by every purchase string
     * recorded in MainApplication's id map. The ads line is negated so it reads true when ads are
     * off.
     */
    public static String logAllFeatures() {
        String text = TextUtil.getString(R.string.sku_all_unl) +" is "+hasAllFeaturesForever()+"\n" +
                TextUtil.getString(R.string.sku_all_y) +" is "+hasAllSubscription()+"\n" +
                TextUtil.getString(R.string.sku_ads_y) +" is "+!hasAdsVisible()+"\n" +
                TextUtil.getString(R.string.sku_magic_ten) +" is "+getMagicCurrentValue()+"\n" +
                TextUtil.getString(R.string.sku_magic_unl) +" is "+isMagicUnlimited()+"\n" +
                TextUtil.getString(R.string.sku_fav_six) +" is "+getFavExcCurrentValue()+"\n" +
                TextUtil.getString(R.string.sku_stats_graf) +" is "+hasStatsGraphUnlBought()+"\n" +
                TextUtil.getString(R.string.sku_stats_sub) +" is "+hasStatsEnabled()+"\n";
        // An empty id map appends " NO PURCHASES", and the loop below then adds nothing.
        if((MainApplication.getPrcsIds().size() <1)){
            text += " NO PURCHASES";
        }else{
            text += "\nUSERS purchases: \n";
        }

        for (String idnt: MainApplication.getPrcsIds().keySet()) {
            text += MainApplication.getPrcsIds().get(idnt)+"\n";
        }
        return text;
    }

    /**
     * Returns true when the owned all-features marker matches. Otherwise, with a positive
     * installTime preference, it returns true only during the 60000 ms after that time. With
     * installTime absent (default -1) or zero, it returns true.
     */
    public static boolean hasAllFeaturesForever() {
        Long periodTrialAdsMs = PrefUtils.loadFromPrefsLong("installTime", -1L);

        String allforeverBought = TextUtil.getString(R.string.sku_all_unl);
        String allforever = PrefUtils.loadFromPrefs(pixHash(allforeverBought),
                pixHash(allforeverBought + "n" + EXTRA + INAPP));

        if (allforever.equals(pixHash(TextUtil.getString(R.string.sku_all_unl) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Match Ads remove forever");
            return true;
        } else if (periodTrialAdsMs > 0) {
            // Example: installTime 1000000 gives true while currentTimeMillis is below 1060000,
            // and false from 1060000 on.
            return periodTrialAdsMs + 60000L > System.currentTimeMillis();
        }
        return true;
    }

    /**
     * Same marker test as hasAllFeaturesForever but without the install-time rule, so it reflects
     * only a stored purchase of an all-features product.
     */
    public static boolean hasAllFeaturesForeverBought() {
        String allforeverBought = TextUtil.getString(R.string.sku_all_unl);
        String allforever = PrefUtils.loadFromPrefs(pixHash(allforeverBought),
                pixHash(allforeverBought + "n" + EXTRA + INAPP));

        if (allforever.equals(pixHash(TextUtil.getString(R.string.sku_all_unl) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Match Ads remove forever");
            return true;
        }
        return false;
    }

    /**
     * Reads the yearly all-features marker. saveData writes it for sku_all_y, sku_all_5 and ids
     * found in sku_retired, and resetDataSubs clears it whenever subscriptions are re-queried.
     */
    public static boolean hasAllSubscription() {
        String hasAllBought = TextUtil.getString(R.string.sku_all_y);
        String hasYearSubscription = PrefUtils.loadFromPrefs(pixHash(hasAllBought),
                pixHash(hasAllBought + "n" + EXTRA + SUBSC));

        if (hasYearSubscription.equals(pixHash(TextUtil.getString(R.string.sku_all_y) + EXTRA + SUBSC))) {
            UtilityFn.logMsg("Match YEAR subscription ALL");
            return true;
        }
        return false;
    }

    /**
     * Tries, in order, the stats subscription marker, the stats forever marker, the one-hour
     * window after the latest draw, empty history, and finally the all-features checks. The first
     * that passes returns true.
     */
    public static boolean hasStatsEnabled() {
        // Only the first entry returned is examined below, and its draw time decides the time
        // window.
        ArrayList<GamesResultsNY> lastResAsList = DbOpenHelper.getGamesHistoryFromDB(null, -1L, 1, false);

        String hasStatsBought = TextUtil.getString(R.string.sku_stats_sub);
        String hasYearSubs = PrefUtils.loadFromPrefs(pixHash(hasStatsBought),
                pixHash(hasStatsBought + "n" + EXTRA + SUBSC));

        String hasAllStatsBought = TextUtil.getString(R.string.sku_stats_unl);
        String hasAllForever = PrefUtils.loadFromPrefs(pixHash(hasAllStatsBought),
                pixHash(hasAllStatsBought + "n" + EXTRA + INAPP));

        if (hasYearSubs.equals(pixHash(TextUtil.getString(R.string.sku_stats_sub) + EXTRA + SUBSC))) {
            UtilityFn.logMsg("Match YEAR subscription Stats");
            return true;
        } else if (hasAllForever.equals(pixHash(TextUtil.getString(R.string.sku_stats_unl) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Match select all Stats forever");
            return true;
        } else if (lastResAsList.size() > 0) {
            // Access lasts one hour after the draw time. A draw at 20:00 keeps this true until
            // just before 21:00; from then on, control falls through to the all-features checks.
            if (lastResAsList.get(0).getDrawDateLong() + 3600000L > System.currentTimeMillis())
                return true;
        } else if (lastResAsList.size() == 0) {// no draw history yet
            return true;
        }
        // Reached only when a draw exists but its hour has passed, or when the list size matched
        // neither branch.
        if (hasAllSubscription() || hasAllFeaturesForever()) {
            return true;
        }
        return false;
    }

    /**
     * Checks only the stats forever marker, which saveData writes for sku_stats_unl and its _50
     * and _80 variants.
     */
    public static boolean hasStatsUnlBought() {
        DbOpenHelper.getGamesHistoryFromDB(null, -1L, 1, false);
        String hasStatsBought = TextUtil.getString(R.string.sku_stats_unl);
        String hasStatsRes = PrefUtils.loadFromPrefs(pixHash(hasStatsBought),
                pixHash(hasStatsBought + "n" + EXTRA + INAPP));

        if (hasStatsRes.equals(pixHash(TextUtil.getString(R.string.sku_stats_unl) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Match select all Stats forever");
            return true;
        }
        return false;
    }

    /**
     * Checks only the stats graph forever marker, written for sku_stats_graf and its _50 and _80
     * variants.
     */
    public static boolean hasStatsGraphUnlBought() {
        DbOpenHelper.getGamesHistoryFromDB(null, -1L, 1, false);
        String hasStatsBought = TextUtil.getString(R.string.sku_stats_graf);
        String hasStatsRes = PrefUtils.loadFromPrefs(pixHash(hasStatsBought),
                pixHash(hasStatsBought + "n" + EXTRA + INAPP));

        if (hasStatsRes.equals(pixHash(TextUtil.getString(R.string.sku_stats_graf) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Match select all Stats forever");
            return true;
        }
        return false;
    }

    /**
     * Checks only the results graph forever marker, written for sku_res_graf and its _50 and _80
     * variants.
     */
    public static boolean hasResultsGraphUnlBought() {
        DbOpenHelper.getGamesHistoryFromDB(null, -1L, 1, false);
        String hasStatsBought = TextUtil.getString(R.string.sku_res_graf);
        String hasStatsRes = PrefUtils.loadFromPrefs(pixHash(hasStatsBought),
                pixHash(hasStatsBought + "n" + EXTRA + INAPP));

        if (hasStatsRes.equals(pixHash(TextUtil.getString(R.string.sku_res_graf) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Match select all Stats forever");
            return true;
        }
        return false;
    }

    /**
     * Uses the same date rule as isAdsOffDay but for promotion type MULTI_STATS. The 30-day-old
     * default date keeps it false when no PROMO_DATE is stored.
     */
    public static boolean isStatsDay() {
        String rewardType = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        String dayUnlimited = PrefUtils.loadFromPrefs("PROMO_DATE", TimeUtil.getDateAsStringDashes(System.currentTimeMillis() - 2592000000L));
        String todayStr = TimeUtil.getDateAsStringDashes(System.currentTimeMillis());

        UtilityFn.logMsg("\ndayUnlimited:" + dayUnlimited + " today:" + todayStr);
        if (rewardType.equals("MULTI_STATS") && dayUnlimited != null && dayUnlimited.equals(todayStr)) {
            UtilityFn.logMsg("Match select Multi stats for today:" + todayStr);
            return true;
        }
        return false;
    }

    /**
     * Checks a running MULTI_STATS timed promotion first, then falls back to isStatsDay once
     * PROMO_END_TIME has passed or is absent.
     */
    public static boolean hasStatsTryFree() {
        String rewardType = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        Long endTime = PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0L);
        Long nowMs = System.currentTimeMillis();

        Logs.logMsg("\nendTime:" + endTime + " nowMs:" + nowMs);
        if (rewardType.equals("MULTI_STATS") && nowMs < endTime) {

            Logs.logMsg("Match select Multi Stats for next:" + (endTime - nowMs) + " minutes");
            return endTime - nowMs <= 0 ? false : true;
        }
        return isStatsDay();
    }

    /**
     * Follows the same order as hasStatsEnabled, but the forever marker tested is the stats graph
     * one, while the subscription tested is still the stats subscription.
     */
    public static boolean hasStatsGraphicEnabled() {
        ArrayList<GamesResultsNY> lastResAsList = DbOpenHelper.getGamesHistoryFromDB(null, -1L, 1, false);

        String hasStatsBought = TextUtil.getString(R.string.sku_stats_sub);
        String hasYearSubs = PrefUtils.loadFromPrefs(pixHash(hasStatsBought),
                pixHash(hasStatsBought + "n" + EXTRA + SUBSC));

        String hasAllStatsBought = TextUtil.getString(R.string.sku_stats_graf);
        String hasAllForever = PrefUtils.loadFromPrefs(pixHash(hasAllStatsBought),
                pixHash(hasAllStatsBought + "n" + EXTRA + INAPP));

        if (hasYearSubs.equals(pixHash(TextUtil.getString(R.string.sku_stats_sub) + EXTRA + SUBSC))) {
            UtilityFn.logMsg("Match YEAR subscription Stats");
            return true;
        } else if (hasAllForever.equals(pixHash(TextUtil.getString(R.string.sku_stats_graf) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Is feature All Stats Graph forever");
            return true;
        } else if (lastResAsList.size() > 0) {
            if (lastResAsList.get(0).getDrawDateLong() + 3600000L > System.currentTimeMillis())
                return true;
        } else if (lastResAsList.size() == 0) {// no draw history yet
            return true;
        }
        if (hasAllSubscription() || hasAllFeaturesForever()) {
            return true;
        }
        return false;
    }

    /**
     * Uses its own end time stored under MULTI_STATS_GRAPH and does not check the promotion type.
     * An absent value (0) or an expired one falls back to isStatsDay.
     */
    public static boolean hasStatsGraphTryFree() {
        Long endTime = PrefUtils.loadFromPrefsLong("MULTI_STATS_GRAPH", 0L);
        Long nowMs = System.currentTimeMillis();

        Logs.logMsg("hasStatsGraphTryFree - endTime:" + endTime + " nowMs:" + nowMs);
        if (nowMs < endTime) {

            // The remaining time is logged in minutes: 90000 ms / 60000.0 gives 1.5.
            Logs.logMsg("Match select Stats Graph for next:" + (endTime - nowMs) / 60000.0F + " minutes");
            return endTime - nowMs <= 0 ? false : true;
        }
        return isStatsDay();
    }

    /**
     * Same rule as hasStatsGraphTryFree, but reads the end time stored under RESULTS_GRAPH.
     */
    public static boolean hasResultsGraphTryFree() {
        Long endTime = PrefUtils.loadFromPrefsLong("RESULTS_GRAPH", 0L);
        Long nowMs = System.currentTimeMillis();

        Logs.logMsg("hasStatsGraphTryFree - endTime:" + endTime + " nowMs:" + nowMs);
        if (nowMs < endTime) {

            Logs.logMsg("Match select Stats Graph for next:" + (endTime - nowMs) / 60000.0F + " minutes");
            return endTime - nowMs <= 0 ? false : true;
        }
        return isStatsDay();
    }

    /**
     * Returns milliseconds until the RESULTS_GRAPH end time. The value is negative once that time
     * has passed, and equals minus the current time when nothing is stored (default 0).
     */
    public static long getResultsGraphTimeLeft() {
        Long endTime = PrefUtils.loadFromPrefsLong("RESULTS_GRAPH", 0L);
        Long nowMs = System.currentTimeMillis();

        Logs.logMsg("getResultsGraphTimeLeft - endTime:" + endTime + " nowMs:" + nowMs);
        return endTime - nowMs;
    }

    /**
     * Returns milliseconds until the MULTI_STATS_GRAPH end time, with the same sign rules as
     * getResultsGraphTimeLeft.
     */
    public static long getStatsGraphTimeLeft() {
        Long endTime = PrefUtils.loadFromPrefsLong("MULTI_STATS_GRAPH", 0L);
        Long nowMs = System.currentTimeMillis();

        Logs.logMsg("getStatsGraphTimeLeft - endTime:" + endTime + " nowMs:" + nowMs);
        return endTime - nowMs;
    }

    /**
     * Grants access through the results graph forever marker, then the one-hour draw window, then
     * empty history, then the all-features checks, in that order.
     */
    public static boolean hasResultsGraphicEnabled() {
        ArrayList<GamesResultsNY> lastResAsList = DbOpenHelper.getGamesHistoryFromDB(null, -1L, 1, false);

        String hasFavEverBought = TextUtil.getString(R.string.sku_res_graf);
        String hasEverMatchedFeature = PrefUtils.loadFromPrefs(pixHash(hasFavEverBought),
                pixHash(hasFavEverBought + "n" + EXTRA + INAPP));

        if (hasEverMatchedFeature.equals(pixHash(TextUtil.getString(R.string.sku_res_graf) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Is feature Results Graph forever");
            return true;
        } else if (lastResAsList.size() > 0) {
            if (lastResAsList.get(0).getDrawDateLong() + 3600000L > System.currentTimeMillis()) {
                Logs.logMsg("Results Graphic match the first hour!");
                return true;
            }
        } else if (lastResAsList.size() == 0) {// no draw history yet
            return true;
        }
        if (hasAllSubscription() || hasAllFeaturesForever()) {
            return true;
        }
        return false;
    }

    /**
     * Follows the same pattern as hasResultsGraphicEnabled, using the ever-matched forever marker
     * written for sku_ever_matched and its _50 and _80 variants.
     */
    public static boolean hasEverMatchedBought() {
        ArrayList<GamesResultsNY> lastResAsList = DbOpenHelper.getGamesHistoryFromDB(null, -1L, 1, false);

        String hasFavEverBought = TextUtil.getString(R.string.sku_ever_matched);
        String hasEverMatchedFeature = PrefUtils.loadFromPrefs(pixHash(hasFavEverBought),
                pixHash(hasFavEverBought + "n" + EXTRA + INAPP));

        if (hasEverMatchedFeature.equals(pixHash(TextUtil.getString(R.string.sku_ever_matched) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Is feature Ever Matched forever");
            return true;
        } else if (lastResAsList.size() > 0) {
            if (lastResAsList.get(0).getDrawDateLong() + 3600000L > System.currentTimeMillis())
                return true;
        } else if (lastResAsList.size() == 0) {
            return true;
        }
        if (hasAllSubscription() || hasAllFeaturesForever()) {
            return true;
        }
        return false;
    }

    /**
     * The stored value is pixHash(sku_ever_match_val + count + INAPP), so the count is recovered
     * by hashing candidates 0 to 149 and returning the first match. When nothing matches, 0 is
     * returned.
     */
    public static int getEverMatchedValue() {
        String hasCanBuy = TextUtil.getString(R.string.sku_ever_match_val);
        String evBought = PrefUtils.loadFromPrefs(pixHash(hasCanBuy), "");
        int lastValue = 0;
        // check unl
        if (evBought.length() < 1) {
            saveEverMatchUse(5);
            return 5;
        }
        for (int i=0; i < 150; i++) {
            if (evBought.equals(pixHash(TextUtil.getString(R.string.sku_ever_match_val) + i + INAPP)) ||
                    evBought.equals(pixHash(TextUtil.getString(R.string.sku_fav_unl) + i + INAPP))) {
                return i;
            }
        }
        return lastValue;
    }

    /**
     * Stores one less than the current count. Starting from nothing stored, getEverMatchedValue
     * seeds 5 and this then saves 4. At 0 the clamp in saveEverMatchUse keeps the count at 0.
     */
    public static void useOneEverMatchUse() {
        int valuePreviousUse = getEverMatchedValue();
        saveEverMatchUse(valuePreviousUse - 1);
    }

    /**
     * Negative counts are stored as 0. A count above 149 would be stored, but
     * getEverMatchedValue's search cannot find it and reads it back as 0.
     */
    public static void saveEverMatchUse(int numberOfUse) {
        if (numberOfUse < 0) numberOfUse = 0;
        PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_ever_match_val)),
                pixHash(TextUtil.getString(R.string.sku_ever_match_val) + numberOfUse + INAPP));
    }

    /**
     * Returns 99 when either favourites marker holds the unlimited value. Otherwise it returns the
     * counted value from getFavExcCurrentValue, raised to 99 when hasAllSubscription or
     * hasAllFeaturesForever passes.
     */
    public static int getSizeFavExcl() {
        String allFeaturesBought = TextUtil.getString(R.string.sku_fav_unl);
        // Neither default, the "n" shape or the count-0 shape, equals the unlimited hash, so
        // missing preferences fall through to the counted value.
        String has99= PrefUtils.loadFromPrefs(pixHash(allFeaturesBought),
                pixHash(allFeaturesBought + "n" + EXTRA + INAPP));

        String has6= PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_fav_six)),
                pixHash(TextUtil.getString(R.string.sku_fav_six) + "0" + INAPP));

        // saveData stores the unlimited value, pixHash(sku_fav_unl + "99" + INAPP), under the
        // sku_fav_six key, which is the one has6 reads.
        if (has99.equals(pixHash(TextUtil.getString(R.string.sku_fav_unl) + "99" + INAPP)) ||
                has6.equals(pixHash(TextUtil.getString(R.string.sku_fav_unl) + "99" + INAPP))) {
            UtilityFn.logMsg("Match select all Fav Excl forever");
            return 99;
        }
        int valObtained = getFavExcCurrentValue();
        if (hasAllSubscription() || hasAllFeaturesForever()) valObtained = 99;
        return valObtained;
    }

    /**
     * Returns true for the unlimited marker under the sku_fav_unl key, for a counted value of 99
     * or more, or when the all-features checks pass.
     */
    public static boolean hasFavExclFullBought() {
        String allFeaturesBought = TextUtil.getString(R.string.sku_fav_unl);
        String has99= PrefUtils.loadFromPrefs(pixHash(allFeaturesBought),
                pixHash(allFeaturesBought + "n" + EXTRA + INAPP));

        if (has99.equals(pixHash(TextUtil.getString(R.string.sku_fav_unl) + "99" + INAPP)) ||
                getFavExcCurrentValue() > 98 ) {
            UtilityFn.logMsg("Match select all Fav Excl forever");
            return true;
        } else if (hasAllSubscription() || hasAllFeaturesForever()) {
            return true;
        }
        return false;
    }

    /**
     * The default value inserts "ne", so a missing preference can never equal the owned value. The
     * all-features checks then decide.
     */
    public static boolean isMagicUnlimited() {
        String key = pixHash(TextUtil.getString(R.string.sku_magic_unl) + "ne" + EXTRA + INAPP);
        String value = pixHash(TextUtil.getString(R.string.sku_magic_unl) + EXTRA + INAPP);
        if (PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_magic_unl)), key).equals(value)) {
            UtilityFn.logMsg("Match select Magic Wands forever");
            return true;
        } else if (hasAllSubscription() || hasAllFeaturesForever()) {
            return true;
        }
        return false;
    }

    /**
     * Checks only the stored forever magic marker, without the all-features fallback used by
     * isMagicUnlimited.
     */
    public static boolean isMagicUnlimitedBought() {
        String key = pixHash(TextUtil.getString(R.string.sku_magic_unl) + "ne" + EXTRA + INAPP);
        String value = pixHash(TextUtil.getString(R.string.sku_magic_unl) + EXTRA + INAPP);
        if (PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_magic_unl)), key).equals(value)) {
            UtilityFn.logMsg("Match select Magic Wands forever");
            return true;
        }
        return false;
    }

    /**
     * Uses the same date rule as isAdsOffDay but for promotion type MAGIC_WAND.
     */
    public static boolean isMagicDay() {
        String rewardType = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        String dayUnlimited = PrefUtils.loadFromPrefs("PROMO_DATE",
                TimeUtil.getDateAsStringDashes(System.currentTimeMillis() - 2592000000L));
        String todayStr = TimeUtil.getDateAsStringDashes(System.currentTimeMillis());

        UtilityFn.logMsg("\ndayUnlimited:" + dayUnlimited + " today:" + todayStr);
        if (rewardType.equals("MAGIC_WAND") && dayUnlimited != null && dayUnlimited.equals(todayStr)) {
            UtilityFn.logMsg("Match select Magic Wands for today:" + todayStr);
            return true;
        }
        return false;
    }

    /**
     * Checks a running MAGIC_WAND timed promotion first, then isMagicDay once PROMO_END_TIME has
     * passed or is absent.
     */
    public static boolean isMagicFreeTry() {
        String rewardType = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        Long endTime = PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0L);
        Long nowMs = System.currentTimeMillis();

        UtilityFn.logMsg("\nendTime:" + endTime + " nowMs:" + nowMs);
        if (rewardType.equals("MAGIC_WAND") && nowMs < endTime) {

            UtilityFn.logMsg("Match select Magic Wands for next:" + (endTime - nowMs) + " minutes");
            return endTime - nowMs <= 0 ? false : true;
        }
        return isMagicDay();
    }

    /**
     * Caps the count at 99, the value the favourites checks treat as unlimited; saveFav(120)
     * stores the hash for 99. getFavExcCurrentValue reads it back by scanning candidates.
     */
    public static void saveFav(int numberOfFav) {
        numberOfFav = Math.min(numberOfFav, 99);
        PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_fav_six)),
                pixHash(TextUtil.getString(R.string.sku_fav_six) + numberOfFav + INAPP));
    }

    /**
     * Negative counts become 0. getMagicCurrentValue searches 0 to 500, so a stored count above
     * 500 would read back as the default 3.
     */
    public static void saveMagicUse(int numberOfUse) {
        if (numberOfUse < 0) numberOfUse = 0;
        PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_magic_ten)),
                pixHash(TextUtil.getString(R.string.sku_magic_ten) + numberOfUse + INAPP));
    }

    /**
     * Every marker key and value passes through this, so equal input strings give equal
     * 64-character hex strings on every launch. The input bytes come from String.getBytes with the
     * platform default charset.
     */
    public static String pixHash(String text) {
        return bin2hex(hash(text));
    }

    public static String bin2hex(byte[] data) {
        // BigInteger(1, data) treats the digest as a positive number, and %064x for a 32-byte
        // SHA-256 digest pads with leading zeros. A digest whose first byte is 0x00 therefore
        // still yields 64 characters.
        return String.format("%0" + (data.length * 2) + "x", new BigInteger(1, data));
    }

    /**
     * A new MessageDigest is created on each call, so the background purchase query and UI-thread
     * checks never share digest state.
     */
    private static byte[] hash(String s) {
        MessageDigest m;
        try {
            m = MessageDigest.getInstance("SHA-256");
        } catch (Exception ex){
            ex.printStackTrace();
            m = null;
        }

        m.reset();
        return m.digest(s.getBytes());
    }

    /**
     * Trims the string and returns null for null or blank input: " ab " gives "ab", and "   "
     * gives null.
     */
    public static String getCanonicalString(String s) {
        if (s == null) {
            return null;
        }
        String ret = s.trim();
        if (ret.length() == 0) {
            return null;
        }
        return ret;
    }

    /**
     * True only when the string is non-null and still non-empty after trimming.
     */
    public static boolean isValidString(String s) {
        return getCanonicalString(s) != null;
    }

    /**
     * Returns 2 when nothing is stored or when no candidate from 0 to 149 matches. Values built
     * from either sku_fav_six or sku_fav_unl are accepted, so the unlimited value decodes as 99.
     * After one sku_fav_six purchase from the default, saveData stores 2 + 7 = 9, and the loop
     * returns at i = 9.
     */
    public static int getFavExcCurrentValue(){
        String hasFavBought = TextUtil.getString(R.string.sku_fav_six);
        String evBought = PrefUtils.loadFromPrefs(pixHash(hasFavBought), "");
        int lastValue = 2;
        // check increment favorites
        if (evBought.length() < 1) {
            return lastValue;
        }
        for (int i=0; i < 150; i++) {
            if (evBought.equals(pixHash(TextUtil.getString(R.string.sku_fav_six) + i + INAPP)) ||
                evBought.equals(pixHash(TextUtil.getString(R.string.sku_fav_unl) + i + INAPP))) {
                return i;
            }
        }
        return lastValue;
    }

    /**
     * Returns 3 when nothing is stored or nothing from 0 to 500 matches. A sku_magic_ten purchase
     * adds 20, so the first purchase moves the count from 3 to 23, and the loop returns at i = 23.
     */
    public static int getMagicCurrentValue() {
        String hasCanBuy = TextUtil.getString(R.string.sku_magic_ten);
        String evBought = PrefUtils.loadFromPrefs(pixHash(hasCanBuy), "");
        int lastValue = 3;
        // check unl
        if (evBought.length() < 1) {
            return lastValue;
        }
        for (int i=0; i <= 500; i++) {
            if (evBought.equals(pixHash(TextUtil.getString(R.string.sku_magic_ten) + i + INAPP))) {
                return i;
            }
        }
        return lastValue;
    }

    /**
     * Logs purchases in the PURCHASED state. Acknowledged purchases have their markers written
     * immediately. Any other purchase goes to verifyPurchase, which acts only in the PURCHASED
     * state, so a pending purchase writes no marker here.
     */
    public static void saveData(MyActivity activity, Purchase purchase) {
        if(purchase != null) {
            // Whole hours since purchase, by integer division: a purchase made 90 minutes ago
            // gives 1.
            long hours = (System.currentTimeMillis() - purchase.getPurchaseTime())/3600000L;
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                try {
                    // A failure while building the log event is caught, so it cannot stop the
                    // marker writing below.
                    Logs.pushClickedEvents("OWNED", purchase.toString(), "SV_itm:" + Arrays.toString(purchase.getSkus().toArray()), "SaVe_PURCH:" + Arrays.toString(purchase.getSkus().toArray()) + "_" + hours + "h");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (purchase.isAcknowledged()) {
                Logs.logMsg("isAck sku size:" + (purchase.getSkus() == null ? " empty" : purchase.getSkus().size()));
                for (String sku : purchase.getSkus()) {
                    Logs.pushClickedEvents("OWNED", sku, "SV_itm:" + sku, "SV_sk:" + sku + "_" + hours + "h");
                }
                saveData(purchase.getSkus(), purchase.getPurchaseTime());
            } else {
                verifyPurchase(activity, purchase);
            }
        } else {
            UtilityFn.logE("purchase is null");
        }
    }

    /**
     * Maps each purchased product id to its feature marker. Discount variants (_1, _50, _80) write
     * the base product's marker, so the read methods only need to check base ids. Ids matching no
     * branch are ignored, and an empty or null list returns at once.
     */
    public static void saveData(ArrayList<String> skuList, Long purchaseTime) {
        if (skuList == null || skuList.size() < 1) {
            Logs.logMsg("no SKU to SAVE.");
            return;
        }
        for (String sku : skuList) {
            if (sku.equals(TextUtil.getString(R.string.sku_ads_y))) {
                // Subscriptions also store their purchase time under the hashed id plus SUBSC;
                // checkPurchaseData compares against it and the reset methods zero it.
                PrefUtils.saveToPrefsLong(pixHash(TextUtil.getString(R.string.sku_ads_y)) + SUBSC, purchaseTime);
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_ads_y)), pixHash(sku + EXTRA + SUBSC));
            } else    if (sku.equals(TextUtil.getString(R.string.sku_ads_unl)) ||
                    sku.equals(TextUtil.getString(R.string.sku_ads_unl_1)) ||
                    sku.equals(TextUtil.getString(R.string.sku_ads_unl_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_ads_unl_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_ads_unl)), pixHash(TextUtil.getString(R.string.sku_ads_unl) + EXTRA + INAPP));
            } else    if (sku.equals(TextUtil.getString(R.string.sku_fav_unl)) ||
                    sku.equals(TextUtil.getString(R.string.sku_fav_unl_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_fav_unl_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_fav_six)), pixHash(TextUtil.getString(R.string.sku_fav_unl) + "99" + INAPP));
            } else    if (sku.equals(TextUtil.getString(R.string.sku_fav_six))) {
                // Consumable favourites add 7 to the current count each time this branch runs; the
                // new count is hashed into the stored value.
                int currente = getFavExcCurrentValue() + 7;
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_fav_six)), pixHash(sku + currente + INAPP));
            } else    if (sku.equals(TextUtil.getString(R.string.sku_stats_unl)) ||
                    sku.equals(TextUtil.getString(R.string.sku_stats_unl_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_stats_unl_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_stats_unl)), pixHash(TextUtil.getString(R.string.sku_stats_unl) + EXTRA + INAPP));
            } else    if (sku.equals(TextUtil.getString(R.string.sku_stats_graf)) ||
                    sku.equals(TextUtil.getString(R.string.sku_stats_graf_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_stats_graf_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_stats_graf)), pixHash(TextUtil.getString(R.string.sku_stats_graf) + EXTRA + INAPP));
            } else    if (sku.equals(TextUtil.getString(R.string.sku_res_graf)) ||
                    sku.equals(TextUtil.getString(R.string.sku_res_graf_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_res_graf_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_res_graf)), pixHash(TextUtil.getString(R.string.sku_res_graf) + EXTRA + INAPP));
            } else    if (sku.equals(TextUtil.getString(R.string.sku_ever_matched)) ||
                    sku.equals(TextUtil.getString(R.string.sku_ever_matched_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_ever_matched_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_ever_matched)), pixHash(TextUtil.getString(R.string.sku_ever_matched) + EXTRA + INAPP));
            } else   if (sku.equals(TextUtil.getString(R.string.sku_stats_sub))) {
                PrefUtils.saveToPrefsLong(pixHash(TextUtil.getString(R.string.sku_stats_sub)) + SUBSC, purchaseTime);
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_stats_sub)), pixHash(sku + EXTRA + SUBSC));
            } else    if (sku.equals(TextUtil.getString(R.string.sku_magic_ten))) {
                // Consumable magic uses add 20 to the current count, so the default 3 becomes 23.
                int currente = getMagicCurrentValue() + 20;
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_magic_ten)), pixHash(sku + currente + INAPP));
            } else    if (sku.equals(TextUtil.getString(R.string.sku_magic_unl)) ||
                    sku.equals(TextUtil.getString(R.string.sku_magic_unl_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_magic_unl_80))) {
                String key = pixHash(TextUtil.getString(R.string.sku_magic_unl) + EXTRA + INAPP);
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_magic_unl)), key);
            } else    if (sku.equals(TextUtil.getString(R.string.sku_all_y)) ||
                    sku.equals(TextUtil.getString(R.string.sku_all_5)) ||
                    TextUtil.getString(R.string.sku_retired).contains(sku)) {
                PrefUtils.saveToPrefsLong(pixHash(TextUtil.getString(R.string.sku_all_y)) + SUBSC, purchaseTime);
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_all_y)), pixHash(TextUtil.getString(R.string.sku_all_y) + EXTRA + SUBSC));
            } else    if (sku.equals(TextUtil.getString(R.string.sku_all_unl)) ||
                    sku.equals(TextUtil.getString(R.string.sku_all_unl_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_give_400)) ||
                    sku.equals(TextUtil.getString(R.string.sku_give_100)) ||
                    sku.equals(TextUtil.getString(R.string.sku_give_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_give_20)) ||
                    sku.equals(TextUtil.getString(R.string.sku_give_10)) ||
                    sku.equals(TextUtil.getString(R.string.sku_all_unl_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_all_unl)), pixHash(TextUtil.getString(R.string.sku_all_unl) + EXTRA + INAPP));
            }
        }
    }

    /**
     * Returns true only for the yearly ads id, and only when its stored time equals purchaseTime
     * or its owned marker is present; that branch returns immediately. Every other recognised id
     * gets the same marker that saveData writes, and the loop continues, ending with false.
     * queryPurchases relies on this return value to decide whether to call saveData.
     */
    public static boolean checkPurchaseData(ArrayList<String> skuList, Long purchaseTime) {
        if (skuList == null || skuList.size() < 1) {
            Logs.logMsg("no SKU to check.");
            return false;
        }
        for (String sku : skuList) {
            if (sku.equals(TextUtil.getString(R.string.sku_ads_y))) {
                long lastVal = PrefUtils.loadFromPrefsLong(pixHash(TextUtil.getString(R.string.sku_ads_y)) + SUBSC, 0L);
                String adsRemove = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_ads_y)), "");
                return lastVal == purchaseTime || adsRemove.equals(pixHash(sku + EXTRA + SUBSC));
            }
            else    if (sku.equals(TextUtil.getString(R.string.sku_ads_unl)) ||
                    sku.equals(TextUtil.getString(R.string.sku_ads_unl_1)) ||
                    sku.equals(TextUtil.getString(R.string.sku_ads_unl_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_ads_unl_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_ads_unl)), pixHash(TextUtil.getString(R.string.sku_ads_unl) + EXTRA + INAPP));
            }
            else    if (sku.equals(TextUtil.getString(R.string.sku_fav_unl)) ||
                    sku.equals(TextUtil.getString(R.string.sku_fav_unl_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_fav_unl_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_fav_six)), pixHash(TextUtil.getString(R.string.sku_fav_unl) + "99" + INAPP));
            }
            else    if (sku.equals(TextUtil.getString(R.string.sku_fav_six))) {
                int currente = getFavExcCurrentValue() + 7;
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_fav_six)), pixHash(sku + currente + INAPP));
            }
            else    if (sku.equals(TextUtil.getString(R.string.sku_stats_unl)) ||
                    sku.equals(TextUtil.getString(R.string.sku_stats_unl_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_stats_unl_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_stats_unl)), pixHash(TextUtil.getString(R.string.sku_stats_unl) + EXTRA + INAPP));
            }
            else    if (sku.equals(TextUtil.getString(R.string.sku_stats_graf)) ||
                    sku.equals(TextUtil.getString(R.string.sku_stats_graf_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_stats_graf_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_stats_graf)), pixHash(TextUtil.getString(R.string.sku_stats_graf) + EXTRA + INAPP));
            }
            else    if (sku.equals(TextUtil.getString(R.string.sku_res_graf)) ||
                    sku.equals(TextUtil.getString(R.string.sku_res_graf_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_res_graf_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_res_graf)), pixHash(TextUtil.getString(R.string.sku_res_graf) + EXTRA + INAPP));
            }
            else    if (sku.equals(TextUtil.getString(R.string.sku_ever_matched)) ||
                    sku.equals(TextUtil.getString(R.string.sku_ever_matched_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_ever_matched_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_ever_matched)), pixHash(TextUtil.getString(R.string.sku_ever_matched) + EXTRA + INAPP));
            }
            else if (sku.equals(TextUtil.getString(R.string.sku_stats_sub))) {
                PrefUtils.saveToPrefsLong(pixHash(TextUtil.getString(R.string.sku_stats_sub)) + SUBSC, purchaseTime);
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_stats_sub)), pixHash(sku + EXTRA + SUBSC));
            }
            else    if (sku.equals(TextUtil.getString(R.string.sku_magic_ten))) {
                int currente = getMagicCurrentValue() + 20;
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_magic_ten)), pixHash(sku + currente + INAPP));
            }
            else    if (sku.equals(TextUtil.getString(R.string.sku_magic_unl)) ||
                    sku.equals(TextUtil.getString(R.string.sku_magic_unl_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_magic_unl_80))) {
                String key = pixHash(TextUtil.getString(R.string.sku_magic_unl) + EXTRA + INAPP);
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_magic_unl)), key);
            }
            else    if (sku.equals(TextUtil.getString(R.string.sku_all_y)) ||
                    sku.equals(TextUtil.getString(R.string.sku_all_5)) ||
                    TextUtil.getString(R.string.sku_retired).contains(sku)) {
                PrefUtils.saveToPrefsLong(pixHash(TextUtil.getString(R.string.sku_all_y)) + SUBSC, purchaseTime);
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_all_y)), pixHash(TextUtil.getString(R.string.sku_all_y) + EXTRA + SUBSC));

            } else    if (sku.equals(TextUtil.getString(R.string.sku_all_unl)) ||
                    sku.equals(TextUtil.getString(R.string.sku_all_unl_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_give_400)) ||
                    sku.equals(TextUtil.getString(R.string.sku_give_100)) ||
                    sku.equals(TextUtil.getString(R.string.sku_give_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_give_20)) ||
                    sku.equals(TextUtil.getString(R.string.sku_give_10)) ||
                    sku.equals(TextUtil.getString(R.string.sku_all_unl_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_all_unl)), pixHash(TextUtil.getString(R.string.sku_all_unl) + EXTRA + INAPP));
            }
        }
        return false;
    }

    /**
     * Revokes markers by overwriting them with the "n"-shaped hash and zeroes subscription times.
     * With resetAll, every listed product is revoked; otherwise only the one equal to skuAvoid.
     * Ids not listed here, such as discount variants, give products and the counted items, are
     * left untouched.
     */
    public static void resetData(String skuAvoid, boolean resetAll) {
        if(resetAll || skuAvoid.equals(TextUtil.getString(R.string.sku_ads_y))) {
            PrefUtils.saveToPrefsLong(pixHash(TextUtil.getString(R.string.sku_ads_y)) + SUBSC, 0L);
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_ads_y)), pixHash(skuAvoid + "n" + EXTRA + SUBSC));
        }
        if(resetAll || skuAvoid.equals(TextUtil.getString(R.string.sku_ads_unl))) {
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_ads_unl)), pixHash(skuAvoid + "n" + EXTRA + INAPP));
        }
        if(resetAll || skuAvoid.equals(TextUtil.getString(R.string.sku_fav_unl))) {
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_fav_unl)), pixHash(skuAvoid + "0" + INAPP));
        }
        if(resetAll || skuAvoid.equals(TextUtil.getString(R.string.sku_stats_unl))) {
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_stats_unl)), pixHash(skuAvoid + "n" + EXTRA + INAPP));
        }
        if(resetAll || skuAvoid.equals(TextUtil.getString(R.string.sku_stats_graf))) {
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_stats_graf)), pixHash(skuAvoid + "n" + EXTRA + INAPP));
        }
        if(resetAll || skuAvoid.equals(TextUtil.getString(R.string.sku_res_graf))) {
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_res_graf)), pixHash(skuAvoid + "n" + EXTRA + INAPP));
        }
        if(resetAll || skuAvoid.equals(TextUtil.getString(R.string.sku_ever_matched))) {
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_ever_matched)), pixHash(skuAvoid + "n" + EXTRA + INAPP));
        }
        if(resetAll || skuAvoid.equals(TextUtil.getString(R.string.sku_stats_sub))) {
            PrefUtils.saveToPrefsLong(pixHash(TextUtil.getString(R.string.sku_stats_sub)) + SUBSC, 0L);
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_stats_sub)), pixHash(skuAvoid + "n" + EXTRA + SUBSC));
        }
        if(resetAll || skuAvoid.equals(TextUtil.getString(R.string.sku_magic_unl))) {
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_magic_unl)), pixHash(skuAvoid + "n" + EXTRA + INAPP));
        }
        if(resetAll || skuAvoid.equals(TextUtil.getString(R.string.sku_all_y))) {
            PrefUtils.saveToPrefsLong(pixHash(TextUtil.getString(R.string.sku_all_y)) + SUBSC, 0L);
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_all_y)), pixHash(skuAvoid + "n" + EXTRA + SUBSC));
        }
        if(resetAll || skuAvoid.equals(TextUtil.getString(R.string.sku_all_unl))) {
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_all_unl)), pixHash(skuAvoid + "n" + EXTRA + INAPP));
        }
    }

    /**
     * Touches only the three subscription markers and their stored purchase times, leaving in-app
     * markers alone.
     */
    public static void resetDataSubs(String skuAvoid, boolean resetAll) {
        if(resetAll || skuAvoid.equals(TextUtil.getString(R.string.sku_ads_y))) {
            PrefUtils.saveToPrefsLong(pixHash(TextUtil.getString(R.string.sku_ads_y)) + SUBSC, 0L);
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_ads_y)), pixHash(skuAvoid + "n" + EXTRA + SUBSC));
        }
        if(resetAll || skuAvoid.equals(TextUtil.getString(R.string.sku_stats_sub))) {
            PrefUtils.saveToPrefsLong(pixHash(TextUtil.getString(R.string.sku_stats_sub)) + SUBSC, 0L);
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_stats_sub)), pixHash(skuAvoid + "n" + EXTRA + SUBSC));
        }
        if(resetAll || skuAvoid.equals(TextUtil.getString(R.string.sku_all_y))) {
            PrefUtils.saveToPrefsLong(pixHash(TextUtil.getString(R.string.sku_all_y)) + SUBSC, 0L);
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_all_y)), pixHash(skuAvoid + "n" + EXTRA + SUBSC));
        }
    }

    /**
     * Lists the in-app product ids used for detail queries and purchases. queryPurchases also
     * walks this list in order and may call resetData for each id.
     */
    private static List<String> getSkuListInapp(final MyActivity activity) {
        List<String> skuList = new ArrayList<>();
        skuList.add(activity.getResources().getString(R.string.sku_ads_unl));
        skuList.add(activity.getResources().getString(R.string.sku_ads_unl_50));
        skuList.add(activity.getResources().getString(R.string.sku_ads_unl_80));
        skuList.add(activity.getResources().getString(R.string.sku_magic_ten));
        skuList.add(activity.getResources().getString(R.string.sku_magic_unl));
        skuList.add(activity.getResources().getString(R.string.sku_magic_unl_50));
        skuList.add(activity.getResources().getString(R.string.sku_magic_unl_80));
        skuList.add(activity.getResources().getString(R.string.sku_fav_unl));
        skuList.add(activity.getResources().getString(R.string.sku_fav_unl_50));
        skuList.add(activity.getResources().getString(R.string.sku_fav_unl_80));
        skuList.add(activity.getResources().getString(R.string.sku_fav_six));
        skuList.add(activity.getResources().getString(R.string.sku_stats_unl));
        skuList.add(activity.getResources().getString(R.string.sku_stats_unl_50));
        skuList.add(activity.getResources().getString(R.string.sku_stats_unl_80));
        skuList.add(activity.getResources().getString(R.string.sku_stats_graf));
        skuList.add(activity.getResources().getString(R.string.sku_stats_graf_50));
        skuList.add(activity.getResources().getString(R.string.sku_stats_graf_80));
        skuList.add(activity.getResources().getString(R.string.sku_res_graf));
        skuList.add(activity.getResources().getString(R.string.sku_res_graf_50));
        skuList.add(activity.getResources().getString(R.string.sku_res_graf_80));
        skuList.add(activity.getResources().getString(R.string.sku_ever_matched));
        skuList.add(activity.getResources().getString(R.string.sku_ever_matched_50));
        skuList.add(activity.getResources().getString(R.string.sku_ever_matched_80));

        skuList.add(activity.getResources().getString(R.string.sku_all_unl));
        skuList.add(activity.getResources().getString(R.string.sku_all_unl_50));
        skuList.add(activity.getResources().getString(R.string.sku_all_unl_80));
        skuList.add(activity.getResources().getString(R.string.sku_give_10));
        skuList.add(activity.getResources().getString(R.string.sku_give_20));
        skuList.add(activity.getResources().getString(R.string.sku_give_50));
        skuList.add(activity.getResources().getString(R.string.sku_give_100));
        skuList.add(activity.getResources().getString(R.string.sku_give_400));

        return skuList;
    }

    /**
     * Lists only the give products, for the separate detail query in queryItemsGive.
     */
    private static List<String> getSkuListGive(final MyActivity activity) {
        List<String> skuList = new ArrayList<>();

        skuList.add(activity.getResources().getString(R.string.sku_give_10));
        skuList.add(activity.getResources().getString(R.string.sku_give_20));
        skuList.add(activity.getResources().getString(R.string.sku_give_50));
        skuList.add(activity.getResources().getString(R.string.sku_give_100));
        skuList.add(activity.getResources().getString(R.string.sku_give_400));

        return skuList;
    }

    /**
     * Lists the subscription product ids used by queryItemsSubscr, buyItemSubs and queryPurchases'
     * subscription pass.
     */
    private static List<String> getSkuListSubscr(final MyActivity activity) {
        List<String> skuList = new ArrayList<>();

        skuList.add(activity.getResources().getString(R.string.sku_ads_y));
        skuList.add(activity.getResources().getString(R.string.sku_all_5));
        skuList.add(activity.getResources().getString(R.string.sku_all_y));
        skuList.add(activity.getResources().getString(R.string.sku_stats_sub));

        return skuList;
    }

    /**
     * Sends the give products' details straight to the caller's listener, without caching them in
     * MainApplication, and skips the query when the activity or its billing client is null.
     */
    public static void queryItemsGive(final MyActivity activity, final SkuDetailsResponseListener listener) {
        SkuDetailsParams.Builder params1 = SkuDetailsParams.newBuilder();
        params1.setSkusList(getSkuListGive(activity)).setType(BillingClient.SkuType.INAPP);

        if(activity != null && activity.getBillingClient() != null) {
            activity.getBillingClient().querySkuDetailsAsync(params1.build(), listener);
        }
    }

    /**
     * On a non-empty result, caches the details in MainApplication and passes them to checkItems
     * with an empty target id, which only logs each item. The listener is called in both branches,
     * so it can receive null or an empty list.
     */
    public static void queryItemsInApp(final MyActivity activity,
                                       final Listeners.OnFinishSkuItemsQuery listener) {
        SkuDetailsParams.Builder params1 = SkuDetailsParams.newBuilder();
        params1.setSkusList(getSkuListInapp(activity)).setType(BillingClient.SkuType.INAPP);

        activity.getBillingClient().querySkuDetailsAsync(params1.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (skuDetailsList != null && skuDetailsList.size() >= 1) {

                    MainApplication.addAllSkuDetails(skuDetailsList);
                    checkItems(activity, skuDetailsList, "");

                    if (listener != null) {
                        listener.onFinish(skuDetailsList);
                    }
                } else {
                    if (listener != null) {
                        listener.onFinish(skuDetailsList);
                    }
                    Logs.logMsg("skuDetailsList for InApp is empty.");
                }
            }
        });
    }

    /**
     * Same flow as queryItemsInApp, for the subscription product list and type SUBS.
     */
    public static void queryItemsSubscr(final MyActivity activity, final Listeners.OnFinishSkuItemsQuery listener) {
        SkuDetailsParams.Builder paramsSubS = SkuDetailsParams.newBuilder();
        paramsSubS.setSkusList(getSkuListSubscr(activity)).setType(BillingClient.SkuType.SUBS);

        activity.getBillingClient().querySkuDetailsAsync(paramsSubS.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (skuDetailsList != null && skuDetailsList.size() >= 1) {

                    MainApplication.addAllSkuDetails(skuDetailsList);
                    checkItems(activity, skuDetailsList, "");

                    if (listener != null) {
                        listener.onFinish(skuDetailsList);
                    }
                } else {
                    if (listener != null) {
                        listener.onFinish(skuDetailsList);
                    }
                    Logs.logMsg("skuDetailsList Subscription is empty.");
                }
            }
        });
    }

    /**
     * Records the time of this query. When the previous one was under 300000 ms (5 minutes) ago
     * and the build is in debug, that earlier time is also logged. The query runs regardless.
     */
    public static void queryPurchasesAsync(final MyActivity activity) {
        long lastQuery = PrefUtils.loadFromPrefsLong("UPDATE_PURCHASE", 0L);
        if (lastQuery > System.currentTimeMillis() - 300000L
                && MainApplication.isDebug()){
            TextUtil.saveLogUpdateLottery("UPDATE_PURCHASE", "" + lastQuery);
        }
        PrefUtils.saveToPrefsLong("UPDATE_PURCHASE", System.currentTimeMillis());

        // Runs the purchase query off the UI thread.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                BuyUtil.queryPurchases(activity);
                return "DONE";
            }

            @Override
            protected void onPostExecute(String result) {
                Logs.logMsg("result query prchs" + result);
            }
        }.execute();
    }

    /**
     * Acts only on PURCHASED purchases that are not yet acknowledged. It acknowledges them by
     * token, and the callback logs the response code and then writes the markers through saveData.
     */
    public static void verifyPurchase(final MyActivity activity, final Purchase purchaseInApp) {

        if (purchaseInApp.getPurchaseState() == Purchase.PurchaseState.PURCHASED ) {
            if(!purchaseInApp.isAcknowledged()) {
                // The product ids are captured as a string before the asynchronous call, for the
                // log event in the callback.
                final String skus = Arrays.toString(purchaseInApp.getSkus().toArray());
                // Acknowledge the purchase if it hasn't already been acknowledged.
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseInApp.getPurchaseToken())
                                .build();
                activity.getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
                        Logs.logE("onAcknowledgePurchaseResponse - billingResult:" + billingResult.getResponseCode());
                        final long hours = (System.currentTimeMillis() - purchaseInApp.getPurchaseTime()) / 3600000L;

                        Logs.pushClickedEvents("PURCHASE", "Ack" + skus, "itm:" + skus, "sk:" + skus + "_" + hours + "h");
                        saveData(purchaseInApp.getSkus(), purchaseInApp.getPurchaseTime());
                    }
                });
            } else {
                Logs.logMsg("purchase is Acknowledged for:" + purchaseInApp.toString());
            }
        }
    }

    /**
     * Rebuilds MainApplication's purchase data and the preference markers from the billing
     * client's in-app and subscription purchase lists, in that order. Subscriptions come second,
     * so markers cleared by resetData("", true) are rewritten for subscriptions that are still
     * active.
     */
    public static void queryPurchases(final MyActivity activity) {
        // QUERY INAPP
        Purchase.PurchasesResult prchResult = activity.getBillingClient().queryPurchases(BillingClient.SkuType.INAPP);
        // Clears MainApplication's stored purchases before the passes below add them back.
        MainApplication.resetAllPurchases();
        if (prchResult != null && prchResult.getPurchasesList() !=null ) {
            Logs.logMsg("PURCHASES INAPP QUERY finished size:" + prchResult.getPurchasesList().size());
            if (prchResult.getPurchasesList().size() > 0) {
                // The outer loop runs once per known in-app id, and each pass walks the whole
                // purchase list, calling addPurchases and filling the id map for every purchase
                // again.
                for (String sku : getSkuListInapp(activity)) {
                    boolean hasExc = false;
                    boolean matchSku = false;
                    for (final Purchase purchase : prchResult.getPurchasesList()) {
                        // Process the result.
                        try {
                            MainApplication.addPurchases(purchase);
                            for(String ids: purchase.getSkus()){
                                MainApplication.getPrcsIds().put(ids, purchase.toString());
                            }
                            // checkPurchaseData writes markers as a side effect. When it returns
                            // false, saveData also logs the purchase and either writes the markers
                            // or sends the purchase for acknowledgement.
                            if (!checkPurchaseData(purchase.getSkus(), 0L)) {
                                saveData(activity, purchase);

                                try {

                                    Logs.logMsg("INAPP_skuDetail:" + Arrays.toString(purchase.getSkus().toArray()) + " json:" + purchase.toString());
                                    Logs.logMsg("INAPP_purchase:" + purchase.toString());
                                } catch (Exception ef) {
                                    ef.printStackTrace();
                                }

                            } else {
                                Logs.logE("the purchase is already saved.");
                                matchSku = true;
                            }
                        } catch (Exception e) {
                            Logs.logException(e);
                            hasExc = true;
                        }

                        // an already saved purchase ends the search for this sku
                        if (matchSku) {
                            break;
                        }
                    }
                    // When no purchase gave a true check and no exception occurred, this id's
                    // marker is revoked. resetData acts only for the ids it lists, so discount and
                    // give ids pass through unchanged.
                    if (!matchSku && !hasExc) {
                        resetData(sku, false);
                    }
                }
            } else {  // no purchases: clear saved data
                // An empty in-app list revokes all markers, including the subscription ones, which
                // the SUBS pass below writes back for active subscriptions.
                resetData("", true);
            }
        }

        // SUBS
        prchResult = activity.getBillingClient().queryPurchases(BillingClient.SkuType.SUBS);
        if (prchResult != null && prchResult.getPurchasesList() !=null ) {

            Logs.logMsg("PURCHASES SUB QUERY finished size:" + prchResult.getPurchasesList().size());

            if (prchResult.getPurchasesList().size() > 0) {
                // All subscription markers are cleared first and then rewritten for each returned
                // purchase, so a subscription no longer returned loses its marker.
                resetDataSubs("", true);

                for (final Purchase purchase : prchResult.getPurchasesList()) {

                        try {
                            for(String ids: purchase.getSkus()){
                                MainApplication.getPrcsIds().put(ids, purchase.toString());
                            }
                            saveData(activity, purchase);
                        } catch (Exception e) {
                            Logs.logException(e);
                        }
                   }
                   if (prchResult!= null && prchResult.getPurchasesList() != null && prchResult.getPurchasesList().size() > 0) {
                       MainApplication.addAllPurchases(prchResult.getPurchasesList());
                   }
            } else {  // no subscriptions: clear saved data
                // With no active subscriptions, every subscription marker and stored time is
                // cleared.
                resetDataSubs("", true);
            }
        }

        Logs.logMsg("Purchase size:" + MainApplication.getAllPurchases().size());
    }

    /**
     * Returns the handler for billing purchase updates. A non-OK result, such as a user cancel,
     * only logs and changes no markers, and an empty list only logs. Consumable products are
     * consumed and their counts raised at once; all other purchases go through saveData, which
     * acknowledges them if needed.
     */
    public static PurchasesUpdatedListener getListenerInventory(final MyActivity activity) {
        return new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {

                Log.d("QueryInventory", "Query inventory finished.");

                // Is it a failure?
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Logs.logE("Failed to query INVENTORY: " + result);
                    Logs.pushClickedEvents("OWNED", "ERROR"+result.getDebugMessage(), "Code:"+result.getResponseCode(), "resp:" + result.getResponseCode());
                    return;
                }

                Log.d("QueryInventory", "Query inventory was successful.");
                if(purchases == null || purchases.size() < 1){
                    Logs.pushClickedEvents("OWNED", "Inv", "BOUGHT_"+(purchases == null ? 0 : purchases.size()), "OWNED_0");
                    return;
                }
                int asize = purchases.size();
                String pId = "";
                // Purchases are subscription or inapp, evtl.
                for (Purchase purchase : purchases) {
                    pId += (pId.length() < 1 ? "" : "|") + purchase;

                    UtilityFn.logMsg("INVENTORY purchased item:"+purchase);
                    if (purchase.getSkus().contains(activity.getResources().getString(R.string.sku_magic_ten)) ||
                            purchase.getSkus().contains(activity.getResources().getString(R.string.sku_fav_six))) {
                        // consumeItem reads and logs the count before saveData raises it. A magic
                        // purchase at count 3 therefore logs 3, and saveData then stores 23.
                        BuyUtil.consumeItem(activity, purchase);
                        BuyUtil.saveData(purchase.getSkus(), purchase.getPurchaseTime());

                    } else { // Verify purchase
                        BuyUtil.saveData(activity, purchase);
                    }
                }
                // listToLog joins every purchase string with "|" for the single OWNED event sent
                // below.
                final String listToLog = pId;
                String uniqNumber = MainApplication.getDeviceId_2();
                Logs.pushClickedEvents("OWNED", "Inv" + asize, "BOUGHT_" + purchases.size(), "OWNED_" + listToLog + "_" + uniqNumber);
            }
        } ;
    }

    /**
     * Stores the product id under BUY_START and launches the purchase screen. Only the launch
     * response code is logged here; the purchase itself is reported later through the billing
     * client's PurchasesUpdatedListener.
     */
    private static void buySKU(final MyActivity activity, SkuDetails skuDetails) {

        // Buy
        Logs.pushClickedEvents("BUY", "" + skuDetails.getPrice(), skuDetails.getSku(), "S:" + skuDetails.getSku() + "P:" + skuDetails.getPrice() + "A:" + skuDetails.toString());
        PrefUtils.saveToPrefs("BUY_START", skuDetails.getSku());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        BillingResult billingResult = activity.getBillingClient().launchBillingFlow(activity, billingFlowParams);
        String log = "Res:"+billingResult.getResponseCode()+"_sk:" + skuDetails.getSku() + "_P:" + skuDetails.getPrice() + "";
        Logs.pushClickedEvents("BUY", "" + skuDetails.getPrice(), skuDetails.getSku(), log);
    }

    /**
     * Zeroes UPDATE_PURCHASE, fetches details for the whole in-app list, then lets checkItems
     * launch the flow for the entry equal to skuBuy. An id not in getSkuListInapp never matches,
     * so no flow starts.
     */
    public static void buyItemInApp(final MyActivity activity, final String skuBuy) {
        PrefUtils.saveToPrefsLong("UPDATE_PURCHASE", 0L);
        SkuDetailsParams.Builder params1 = SkuDetailsParams.newBuilder();
        params1.setType(BillingClient.SkuType.INAPP);
        params1.setSkusList(getSkuListInapp(activity));

        activity.getBillingClient().querySkuDetailsAsync(params1.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailList) {
                if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    checkItems(activity, skuDetailList, skuBuy);
                } else {
                    Logs.logE("billingResult Buy Item Inapp: "+(billingResult == null ? "null" : billingResult.getResponseCode()));
                }
            }
        });
    }

    /**
     * Same flow as buyItemInApp, for the subscription list and type SUBS.
     */
    public static void buyItemSubs(final MyActivity activity, final String skuBuy) {
        PrefUtils.saveToPrefsLong("UPDATE_PURCHASE", 0L);
        SkuDetailsParams.Builder paramsSubSubscr = SkuDetailsParams.newBuilder();
        paramsSubSubscr.setType(BillingClient.SkuType.SUBS);
        paramsSubSubscr.setSkusList(getSkuListSubscr(activity));
        activity.getBillingClient().querySkuDetailsAsync(paramsSubSubscr.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailList) {
                if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    checkItems(activity, skuDetailList, skuBuy);
                } else {
                    Logs.logE("billingResult Buy Item Subsc: "+(billingResult == null ? "null" : billingResult.getResponseCode()));
                }
            }
        });
    }

    /**
     * Logs every product detail and launches a purchase for the entry whose id equals skuBuy. An
     * empty skuBuy only logs. Any exception is printed and swallowed, so callers never see it.
     */
    private static void checkItems(final MyActivity activity, List<SkuDetails> skuDetailList, String skuBuy) {
        try {
            // Process the result.
            if (skuDetailList == null || skuDetailList.size() < 1) {
                Logs.logMsg("skuDetailList is: null");
                return;
            }
            for (SkuDetails skuDetailsC : skuDetailList) {
                String skuC = skuDetailsC.getSku();
                Logs.logMsg("sku:" + skuC + "| price:" + skuDetailsC.getPrice() + " all:" + skuDetailsC.toString());
                if (!TextUtils.isEmpty(skuBuy) && skuBuy.equals(skuC)) {
                    buySKU(activity, skuDetailsC);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three subscription ids (sku_all_y, sku_ads_y, sku_stats_sub) take the subscription path;
     * every other id is bought as an in-app product.
     */
    public static void buyItem(final MyActivity activity, String sku) {
        buyItem(activity, sku, !sku.equals(activity.getResources().getString(R.string.sku_all_y)) &&
                !sku.equals(activity.getResources().getString(R.string.sku_ads_y))
                && !sku.equals(activity.getResources().getString(R.string.sku_stats_sub))
        );
    }

    /**
     * A non-empty string from isNetworkAvailable is treated as no connection: an error dialog is
     * shown and nothing is bought. BUY_STARTED is set before the asynchronous detail query begins.
     */
    public static void buyItem(final MyActivity activity, String sku, boolean isForeverBuy) {
        if (!TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
            DialogUtil.showErrorDialog(activity.getActivityStateFragment(), 213432, activity.getResources().getString(android.R.string.dialog_alert_title), activity.getResources().getString(R.string.error_not_connected));
            return;
        }
        PrefUtils.saveToPrefsBoolean("BUY_STARTED", true);
        if (isForeverBuy) {
            buyItemInApp(activity, sku);
        } else {
            buyItemSubs(activity, sku);
        }
    }

    /**
     * Creates no deal while another offer is available, or for ids containing "50" or "20" but not
     * "give". Otherwise the first base id contained in the given id chooses the reward type, so
     * the order of these checks matters, and any unmatched id gets ALL_FEATURES.
     */
    public static void createDealFromSku(final String sku) {
        if (FeaturesUtil.isAnyOfferAvailable()) {
            Logs.logMsg("offer already on!");
            return;// can't show an offer
        } else if (!sku.contains("give") && (sku.contains("50") || sku.contains("20"))){
            return; // discounted skus create no deal
        }

        if (sku.contains(TextUtil.getString(R.string.sku_ads_unl))
                || sku.contains(TextUtil.getString(R.string.sku_ads_y))) {
            BuyUtil.createDeal("ADS_OFF");
        } else if (sku.contains(TextUtil.getString(R.string.sku_magic_unl))
                || sku.contains(TextUtil.getString(R.string.sku_magic_ten))) {
            BuyUtil.createDeal("MAGIC_WAND");
        } else if (sku.contains(TextUtil.getString(R.string.sku_stats_sub))
                || sku.contains(TextUtil.getString(R.string.sku_stats_unl))) {
            BuyUtil.createDeal("MULTI_STATS");
        } else if (sku.contains(TextUtil.getString(R.string.sku_stats_graf))) {
            BuyUtil.createDeal("MULTI_STATS_GRAPH");
        } else if (sku.contains(TextUtil.getString(R.string.sku_res_graf))) {
            BuyUtil.createDeal("RESULTS_GRAPH");
        } else if (sku.contains(TextUtil.getString(R.string.sku_ever_match_val))) {
            BuyUtil.createDeal("EVER_MATCHED");
        } else if (sku.contains(TextUtil.getString(R.string.sku_fav_unl)) ||
                sku.contains(TextUtil.getString(R.string.sku_fav_six))) {
            BuyUtil.createDeal("FAV_EXC");
        } else {
            BuyUtil.createDeal("ALL_FEATURES");
        }
    }

    /**
     * Stores the offer type and duration "21". The end time is now plus the parsed duration times
     * 60000 ms, so 21 gives 1260000 ms, or 21 minutes.
     */
    public static void createDeal(final String rewardType) {
        if (FeaturesUtil.getAvailableOfferTitle()){
            return;
        }
        PrefUtils.saveToPrefs("OFFER_TYPE", rewardType);
        PrefUtils.saveToPrefs("OFFER_DURATION", "21");
        PrefUtils.saveToPrefsLong("OFFER_END_TIME", System.currentTimeMillis() + UtilityFn.getStringAsInt("21", 20)*60000L);
        // alternates between the two discounts on each new deal
        String discount = PrefUtils.loadFromPrefsBoolean("Discount" + rewardType, true) ? "20" : "50";
        PrefUtils.saveToPrefsBoolean("Discount" + rewardType, discount.contains("50"));
        // setOfferId maps discount "50" to the _50 product and any other discount, here "20", to
        // the _80 product.
        BuyUtil.setOfferId(MainApplication.getAppContext().getResources(), rewardType, discount);
        PrefUtils.saveToPrefsLong("OFFER_DISMISS_MS", 0L);
        PrefUtils.saveToPrefsLong("OFFER_INITIAL", System.currentTimeMillis()-3600000L);
    }

    /**
     * Returns the offer title and stores the chosen product id and discount. A null or unknown
     * reward leaves both the title and OFFER_ID empty, but they are still saved.
     */
    public static String setOfferId(final Resources resources, final String reward, final String discount) {
        String title = "";
        String offerId = "";
        if (reward != null && reward.equals("ALL_FEATURES")) {
            title = resources.getString(R.string.pay_ten);
            offerId = resources.getString("50".equals(discount) ? R.string.sku_all_unl_50 : R.string.sku_all_unl_80);
        } else if (reward != null && reward.equals("ADS_OFF")) {
            title = resources.getString(R.string.pay_ads_forever);
            offerId = resources.getString("50".equals(discount) ? R.string.sku_ads_unl_50 : R.string.sku_ads_unl_80);
        } else if (reward != null && reward.equals("MAGIC_WAND")) {
            title = resources.getString(R.string.pay_optimal);
            offerId = resources.getString("50".equals(discount) ? R.string.sku_magic_unl_50 : R.string.sku_magic_unl_80);
        }   else if (reward != null && reward.equals("MULTI_STATS")) {
            title = resources.getString(R.string.pay_stats_unl);
            offerId = resources.getString("50".equals(discount) ? R.string.sku_stats_unl_50 : R.string.sku_stats_unl_80);
        }  else if (reward != null && reward.equals("MULTI_STATS_GRAPH")) {
            title = resources.getString(R.string.pay_stats_graf_unl);
            offerId = resources.getString("50".equals(discount) ? R.string.sku_stats_graf_50 : R.string.sku_stats_graf_80);
        }  else if (reward != null && reward.equals("RESULTS_GRAPH")) {
            title = resources.getString(R.string.pay_res_graf_unl);
            offerId = resources.getString("50".equals(discount) ? R.string.sku_res_graf_50 : R.string.sku_res_graf_80);
        }  else if (reward != null && reward.equals("EVER_MATCHED")) {
            title = resources.getString(R.string.pay_ever_matched_unl);
            offerId = resources.getString("50".equals(discount) ? R.string.sku_ever_matched_50 : R.string.sku_ever_matched_80);
        }  else if (reward != null && reward.equals("FAV_EXC")) {
            title = resources.getString(R.string.pay_excluded_unl);
            offerId = resources.getString("50".equals(discount) ? R.string.sku_fav_unl_50 : R.string.sku_fav_unl_80);
        }
        PrefUtils.saveToPrefs("OFFER_ID", offerId);
        PrefUtils.saveToPrefs("OFFER_DISC", discount);
        return title;
    }

    /**
     * Returns the first purchase in MainApplication's list whose product ids include sku, or null
     * when none does.
     */
    public static Purchase getPurchase(String sku) {
        for (Purchase p: MainApplication.getAllPurchases()) {
            for (String sk: p.getSkus()) {
                if (sku.equals(sk)) return p;
            }
        }
        return null;
    }

    public static Purchase getPurchase(Purchase saved) {
        for (Purchase p: MainApplication.getAllPurchases()) {
            for (String sk: p.getSkus()) {
                if (saved.equals(sk)) return p;
            }
        }
        return null;
    }

    /**
     * Returns false for a null purchase, a null sku or an empty id list; otherwise reports whether
     * sku is among the purchase's ids.
     */
    public static boolean hasSKUPurchased(Purchase purchase, String sku) {
        if (sku != null && purchase != null && purchase.getSkus().size() > 0) {
            for (String s: purchase.getSkus()) {
                if (sku.equals(s)) return true;
            }
        }
        return false;
    }

    /**
     * Consumes the purchase by token so the product can be bought again. The current magic or
     * favourites count is captured only for the log event. The count itself is raised by the
     * caller's saveData, not here.
     */
    public static void consumeItem(final MyActivity activity, Purchase purchase) {
        if (purchase == null) {
            Logs.pushClickedEvents("CONSUMED", "purchaseNull", "purchaseNull", "purchaseNull");
            return;
        }
        // For purchases that contain neither counted product, the log records "none" and 0.
        int currente = 0;
        String check_sku = "none";

        if(hasSKUPurchased(purchase, activity.getResources().getString(R.string.sku_magic_ten))) {
            currente = getMagicCurrentValue();
            check_sku = activity.getResources().getString(R.string.sku_magic_ten);
        } else if (hasSKUPurchased(purchase, activity.getResources().getString(R.string.sku_fav_six))) {
            currente = getFavExcCurrentValue();
            check_sku = activity.getResources().getString(R.string.sku_fav_six);
        }
        final String currentes = ""+currente;
        final String finalSku = check_sku;
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                Logs.pushClickedEvents("CONSUMED", finalSku, currentes, "S:" + finalSku + "_i:" + currentes);
                Logs.logE("billingResult consume Item: "+(billingResult == null ? "null" : billingResult.getResponseCode()));
            }
        };
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        BillingClient billingClient = activity.getBillingClient();
        // The outcome arrives asynchronously, and the listener only logs it, so a failed consume
        // changes no stored count.
        billingClient.consumeAsync(consumeParams, listener);
    }
}
