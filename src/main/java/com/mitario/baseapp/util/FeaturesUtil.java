/*
 * Picks the single banner that fills a fragment's offers_container and builds the texts and SKU
 * strings behind it, all from values kept in preferences. setOffer is the usual entry point: it
 * may show a no-internet notice or a discounted offer, and otherwise hands over to
 * setPromoteExternal, which falls back to setFreeTry, which falls back to setPromoteMine and then
 * setMyApps. Along that chain the container is cleared, and each step either inflates one view,
 * passes on, or leaves the container empty. The steps share end-time and dismissal-timestamp keys
 * in PrefUtils, and DISMISS_TIMER sets how long a dismissal keeps a banner hidden. The mapping
 * helpers translate between offer types, base SKUs and their 50 or 80 discounted SKUs, and the
 * remaining helpers launch a video and test whether a package is installed.
 */
package com.mitario.baseapp.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.AppSettings;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyActivity;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.main.ads.RemoveAdsFragment;
import com.mitario.baseapp.main.landing.LandingFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FeaturesUtil {

    /**
     * Dismissal window in milliseconds: 600000 in release builds and 5 × 60 × 1000 = 300000 when
     * MainApplication.isDebug() is true. isDebug() is read once, when the class is initialized.
     * The offer, free-try, external-promo and per-package own-app checks compare stored timestamps
     * against now minus this value. setOffer uses one fifth of it (2 or 1 minute) for the
     * no-internet notice.
     */
    private static long DISMISS_TIMER = (MainApplication.isDebug()?5:10) * 60 * 1000;//10 min


    /**
     * Returns true when the stored OFFER_DATE equals today's dashed date from TimeUtil, or when
     * OFFER_END_TIME lies in the future. PROMO_TYPE and OFFER_ID serve only the null check. Unlike
     * getAvailableOfferTitle, it does not ask isOfferAvailable whether the item can still be sold.
     */
    public static boolean getAvailablePromoTitle() {
        String promoId = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        String offerId = PrefUtils.loadFromPrefs("OFFER_ID", "");
        if (promoId == null || offerId == null) {
            return false;
        }
        String promoDate = PrefUtils.loadFromPrefs("OFFER_DATE", "");
        Long offerEndTime = PrefUtils.loadFromPrefsLong("OFFER_END_TIME", 0L);
        // Either test alone is enough. If OFFER_END_TIME holds the 0 default, only the date test
        // can succeed.
        if ((promoDate != null && promoDate.equals(TimeUtil.getDateAsStringDashes(System.currentTimeMillis()))) || (offerEndTime > System.currentTimeMillis())) {
            return true;
        }
        return false;
    }

    /**
     * Decides whether the discounted-offer banner gets a title. The offer must be dated today or
     * end in the future, and its type must pass isOfferAvailable. Debug builds skip that last
     * test, so there the result does not depend on purchases.
     */
    public static boolean getAvailableOfferTitle() {
        String offerId = PrefUtils.loadFromPrefs("OFFER_TYPE", "");
        String offeredId = PrefUtils.loadFromPrefs("OFFER_ID", "");
        if (offerId == null || offeredId == null) {
            return false;
        }
        String offerDate = PrefUtils.loadFromPrefs("OFFER_DATE", "");
        Long offerEndTime = PrefUtils.loadFromPrefsLong("OFFER_END_TIME", 0L);
        if ((offerDate != null && offerDate.equals(TimeUtil.getDateAsStringDashes(System.currentTimeMillis()))) || (offerEndTime > System.currentTimeMillis())) {
            if (MainApplication.isDebug() || isOfferAvailable(offerId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the offer text into text_msg. It returns without touching the view when OFFER_TYPE
     * has no display name in getOfferName. A running countdown takes precedence over the date
     * form, and if neither holds, the view keeps its old text. The discount from OFFER_DISC gets a
     * percent sign appended, so "50" appears as "50%".
     */
    public static void setOfferMessage(TextView text_msg, Resources res) {
        String offerType = PrefUtils.loadFromPrefs("OFFER_TYPE", "");
        String offerName = getOfferName(res, offerType);
        String offeredId = PrefUtils.loadFromPrefs("OFFER_ID", "");
        if (offerName == null || offeredId == null) {
            return;
        }
        String offerDisc = PrefUtils.loadFromPrefs("OFFER_DISC", "");
        String offerDate = PrefUtils.loadFromPrefs("OFFER_DATE", "");
        Long offerEndTime = PrefUtils.loadFromPrefsLong("OFFER_END_TIME", 0L);
        if (offerEndTime > System.currentTimeMillis()) {
            // Remaining time in whole minutes by integer division; for example, 9000000 ms left
            // gives 150 minutes.
            offerEndTime = (offerEndTime - System.currentTimeMillis()) / (60 * 1000);
            String hoursNo = text_msg.getContext().getResources().getString(R.string.hour);
            String minsNo = text_msg.getContext().getResources().getString(R.string.minute);
            // Over 60 minutes is shown in whole hours, else in minutes. 150 becomes "2 " plus the
            // hour string, 45 stays "45 " plus the minute string, and exactly 60 is still shown as
            // minutes.
            String timeTxt = (offerEndTime > 60 ? (offerEndTime / 60) + " " + hoursNo : offerEndTime + " " + minsNo);
            // The duration format receives the time text, the offer name and the percent, in that
            // order. makeBold then bolds the first occurrence of the name.
            String offerMsg = String.format(res.getString(R.string.offer_duration_msg), timeTxt, offerName, offerDisc + "%");
            text_msg.setText(makeBold(offerMsg, offerName));
        } else if (offerDate != null && offerDate.equals(TimeUtil.getDateAsStringDashes(System.currentTimeMillis()))) {
            text_msg.setText(String.format(res.getString(R.string.offer_day_msg), offerDate, offerName, offerDisc + "%"));
        }
    }

    /**
     * Same date-or-end-time test as the offer title, but for the free-try promotion, read from the
     * PROMO_* keys. There is no debug shortcut: the promoted type must pass isOfferAvailable.
     */
    public static boolean getPromoTitle() {
        String promoId = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        String promoDate = PrefUtils.loadFromPrefs("PROMO_ID", "");
        if (promoId == null || promoDate == null) {
            return false;
        }
        String promoId2 = PrefUtils.loadFromPrefs("PROMO_DATE", "");
        Long promoEndTime = PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0L);
        if ((promoId2 != null && promoId2.equals(TimeUtil.getDateAsStringDashes(System.currentTimeMillis()))) || (promoEndTime > System.currentTimeMillis())) {
            if (isOfferAvailable(promoId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Free-try counterpart of setOfferMessage, with the same precedence and hour/minute rounding.
     * It uses the PROMO_* keys and promo format strings that take no discount.
     */
    public static void setFreeTryMessage(TextView text_msg, Resources res) {
        String promoType = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        String promoName = getOfferName(res, promoType);
        String promoId = PrefUtils.loadFromPrefs("PROMO_ID", "");
        if (promoName == null || promoId == null) {
            return;
        }
        String promoDate = PrefUtils.loadFromPrefs("PROMO_DATE", "");
        Long promoEndTime = PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0L);
        if (promoEndTime > System.currentTimeMillis()) {
            promoEndTime = (promoEndTime - System.currentTimeMillis()) / (60 * 1000);
            String hoursNo = text_msg.getContext().getResources().getString(R.string.hour);
            String minsNo = text_msg.getContext().getResources().getString(R.string.minute);
            String timeTxt = (promoEndTime > 60 ? (promoEndTime / 60) + " " + hoursNo : promoEndTime + " " + minsNo);
            String promoMsg = String.format(res.getString(R.string.promo_duration_msg), timeTxt, promoName);
            text_msg.setText(makeBold(promoMsg, promoName));
        } else if (promoDate != null && promoDate.equals(TimeUtil.getDateAsStringDashes(System.currentTimeMillis()))) {
            text_msg.setText(String.format(res.getString(R.string.promo_day_msg), promoDate, promoName));
        }
    }

    /**
     * Requires offerType to occur in msg, since the span starts at its first index and runs for
     * its length. For msg "Get Pro now" and "Pro", the span covers characters 4 up to 7.
     */
    private static SpannableStringBuilder makeBold(String msg, String offerType) {
        SpannableStringBuilder sb = new SpannableStringBuilder(msg);
        int positionStart = msg.indexOf(offerType);
        int positionEnd = positionStart + offerType.length();
        sb.setSpan(new StyleSpan(Typeface.BOLD),
                positionStart,
                positionEnd,
                0);
        return sb;
    }


    /**
     * Display name for an offer type string. Each of the eight listed types maps to one resource;
     * any other value, null included, gives null, which the message setters treat as nothing to
     * show.
     */
    public static String getOfferName(Resources res, String offerType) {
        if ("MAGIC_WAND".equals(offerType)) {
            return res.getString(R.string.pay_optimal);
        } else if ("ADS_OFF".equals(offerType)) {
            return res.getString(R.string.pay_ads_forever);
        } else if ("MULTI_STATS".equals(offerType)) {
            return res.getString(R.string.pay_stats_unl);
        } else if ("MULTI_STATS_GRAPH".equals(offerType)) {
            return res.getString(R.string.pay_stats_graf_unl);
        } else if ("RESULTS_GRAPH".equals(offerType)) {
            return res.getString(R.string.pay_res_graf_unl);
        } else if ("EVER_MATCHED".equals(offerType)) {
            return res.getString(R.string.pay_ever_matched_unl);
        } else if ("FAV_EXC".equals(offerType)) {
            return res.getString(R.string.pay_excluded_unl);
        } else if ("ALL_FEATURES".equals(offerType)) {
            return res.getString(R.string.pay_ten);
        }
        return null;
    }


    /**
     * Picks the discounted SKU for an offer type. A discount of exactly "50" chooses the _50
     * resource, and any other non-null value, "80" or otherwise, chooses the _80 one. A null
     * argument or unknown type returns the literal "none".
     */
    public static String getOfferFromType(Resources res, String offerType, String offerDiscount) {
        if (offerType != null && offerDiscount != null) {
            if ("MAGIC_WAND".equals(offerType)) {
                return res.getString(offerDiscount.equals("50") ? R.string.sku_magic_unl_50 : R.string.sku_magic_unl_80);
            } else if ("ADS_OFF".equals(offerType)) {
                return res.getString(offerDiscount.equals("50") ? R.string.sku_ads_unl_50 : R.string.sku_ads_unl_80);
            } else if ("MULTI_STATS".equals(offerType)) {
                return res.getString(offerDiscount.equals("50") ? R.string.sku_stats_unl_50 : R.string.sku_stats_unl_80);
            } else if ("MULTI_STATS_GRAPH".equals(offerType)) {
                return res.getString(offerDiscount.equals("50") ? R.string.sku_stats_graf_50 : R.string.sku_stats_graf_80);
            } else if ("RESULTS_GRAPH".equals(offerType)) {
                return res.getString(offerDiscount.equals("50") ? R.string.sku_res_graf_50 : R.string.sku_res_graf_80);
            } else if ("EVER_MATCHED".equals(offerType)) {
                return res.getString(offerDiscount.equals("50") ? R.string.sku_ever_matched_50 : R.string.sku_ever_matched_80);
            } else if ("FAV_EXC".equals(offerType)) {
                return res.getString(offerDiscount.equals("50") ? R.string.sku_fav_unl_50 : R.string.sku_fav_unl_80);
            } else if ("ALL_FEATURES".equals(offerType)) {
                return res.getString(offerDiscount.equals("50") ? R.string.sku_all_unl_50 : R.string.sku_all_unl_80);
            }
        }
        return "none";
    }

    /**
     * Same choice as getOfferFromType, but keyed by the base SKU string: each branch resolves a
     * base resource and compares it with offeredSku, the first match wins, and no match gives
     * "none".
     */
    public static String getOfferFromSku(Resources res, String offeredSku, String offerDiscount) {
        if (offeredSku != null && offerDiscount != null) {
            if (offeredSku.equals(res.getString(R.string.sku_magic_unl))) {
                return res.getString(offerDiscount.equals("50") ? R.string.sku_magic_unl_50 : R.string.sku_magic_unl_80);
            } else if (offeredSku.equals(res.getString(R.string.sku_ads_unl))) {
                return res.getString(offerDiscount.equals("50") ? R.string.sku_ads_unl_50 : R.string.sku_ads_unl_80);
            } else if (offeredSku.equals(res.getString(R.string.sku_stats_unl))) {
                return res.getString(offerDiscount.equals("50") ? R.string.sku_stats_unl_50 : R.string.sku_stats_unl_80);
            } else if (offeredSku.equals(res.getString(R.string.sku_stats_graf))) {
                return res.getString(offerDiscount.equals("50") ? R.string.sku_stats_graf_50 : R.string.sku_stats_graf_80);
            } else if (offeredSku.equals(res.getString(R.string.sku_res_graf))) {
                return res.getString(offerDiscount.equals("50") ? R.string.sku_res_graf_50 : R.string.sku_res_graf_80);
            } else if (offeredSku.equals(res.getString(R.string.sku_ever_matched))) {
                return res.getString(offerDiscount.equals("50") ? R.string.sku_ever_matched_50 : R.string.sku_ever_matched_80);
            } else if (offeredSku.equals(res.getString(R.string.sku_fav_unl))) {
                return res.getString(offerDiscount.equals("50") ? R.string.sku_fav_unl_50 : R.string.sku_fav_unl_80);
            } else if (offeredSku.equals(res.getString(R.string.sku_all_unl))) {
                return res.getString(offerDiscount.equals("50") ? R.string.sku_all_unl_50 : R.string.sku_all_unl_80);
            }
        }
        return "none";
    }

    /**
     * Inverse of the two lookups above: maps a 50 or 80 discounted SKU back to its base SKU. So
     * getSkuFromOffer(res, getOfferFromSku(res, base, "50")) yields base for a listed base SKU,
     * provided the resource strings differ. Null or unknown input gives "none".
     */
    public static String getSkuFromOffer(Resources res, String offerAdded) {
        if (offerAdded == null) {
            return "none";
        }
        if (offerAdded.equals(res.getString(R.string.sku_magic_unl_50)) || offerAdded.equals(res.getString(R.string.sku_magic_unl_80)) ) {
            return res.getString(R.string.sku_magic_unl);
        } else if (offerAdded.equals(res.getString(R.string.sku_ads_unl_50)) || offerAdded.equals(res.getString(R.string.sku_ads_unl_80)) ) {
            return res.getString(R.string.sku_ads_unl);
        } else if (offerAdded.equals(res.getString(R.string.sku_stats_unl_50)) || offerAdded.equals(res.getString(R.string.sku_stats_unl_80)) ) {
            return res.getString(R.string.sku_stats_unl);
        } else if (offerAdded.equals(res.getString(R.string.sku_stats_graf_50)) || offerAdded.equals(res.getString(R.string.sku_stats_graf_80)) ) {
            return res.getString(R.string.sku_stats_graf);
        } else if (offerAdded.equals(res.getString(R.string.sku_res_graf_50)) || offerAdded.equals(res.getString(R.string.sku_res_graf_80)) ) {
            return res.getString(R.string.sku_res_graf);
        } else if (offerAdded.equals(res.getString(R.string.sku_ever_matched_50)) || offerAdded.equals(res.getString(R.string.sku_ever_matched_80)) ) {
            return res.getString(R.string.sku_ever_matched);
        } else if (offerAdded.equals(res.getString(R.string.sku_fav_unl_50)) || offerAdded.equals(res.getString(R.string.sku_fav_unl_80)) ) {
            return res.getString(R.string.sku_fav_unl);
        } else if (offerAdded.equals(res.getString(R.string.sku_all_unl_50)) || offerAdded.equals(res.getString(R.string.sku_all_unl_80)) ) {
            return res.getString(R.string.sku_all_unl);
        }
        return "none";
    }

    /**
     * Unlike getAvailableOfferTitle, only OFFER_END_TIME counts here. An offer valid just through
     * OFFER_DATE gives false, and the offer type is never checked against purchases.
     */
    public static boolean isAnyOfferAvailable() {
        //check whether the current offer is still running
        Long offerEndTime = PrefUtils.loadFromPrefsLong("OFFER_END_TIME", 0L);
        // Logs now minus end time, which is negative while the offer runs.
        Logs.logMsg("OFFER END TIME in: " + TimeUtil.getTimeFromMilsec(System.currentTimeMillis() - offerEndTime));
        return (offerEndTime != 0 && offerEndTime > System.currentTimeMillis());
    }

    /**
     * Tells whether an offer type may still be sold. The first branch whose feature test and type
     * both match decides, returning true unless that item was already bought. When the feature is
     * already active, its branch is skipped and the call ends in false, as it does for types
     * without a branch such as EVER_MATCHED.
     */
    public static boolean isOfferAvailable(String offerAdded) {
        if (!BuyUtil.isMagicUnlimited() && "MAGIC_WAND".equals(offerAdded)) {
            return !BuyUtil.isMagicUnlimitedBought();
        } else if (BuyUtil.hasAdsVisible() && "ADS_OFF".equals(offerAdded)) {
            return !BuyUtil.hasAdsForeverBought();
        } else if (!BuyUtil.hasStatsEnabled() && "MULTI_STATS".equals(offerAdded)) {
            return !BuyUtil.hasStatsUnlBought();
        } else if (!BuyUtil.hasStatsEnabled() && "RESULTS_GRAPH".equals(offerAdded)) {
            return !BuyUtil.hasResultsGraphUnlBought();
        } else if (!BuyUtil.hasStatsEnabled() && "MULTI_STATS_GRAPH".equals(offerAdded)) {
            return !BuyUtil.hasStatsGraphUnlBought();
        } else if (!BuyUtil.hasStatsEnabled() && "MULTI_STATS".equals(offerAdded)) {
            return !BuyUtil.hasStatsUnlBought();
        } else if (BuyUtil.getFavExcCurrentValue() < 99 && "FAV_EXC".equals(offerAdded)) {
            return !BuyUtil.hasFavExclFullBought();
        }
        else if (!BuyUtil.hasAllSubscription() && !BuyUtil.hasAllFeaturesForever() && "ALL_FEATURES".equals(offerAdded)) {
            return !BuyUtil.hasAllFeaturesForeverBought();
        }
        return false;
    }


    /**
     * Like getOfferFromType but without null checks, so both arguments must be non-null or equals
     * throws NullPointerException. An unknown type falls back to the all-features 80 SKU rather
     * than "none".
     */
    public static String getOfferId(Resources res, String offerType, String offerDiscount) {
        if (offerType.equals("ALL_FEATURES")) {
            return res.getString(offerDiscount.equals("50") ? R.string.sku_all_unl_50 : R.string.sku_all_unl_80);
        } else if (offerType.equals("MAGIC_WAND")) {
            return res.getString(offerDiscount.equals("50") ? R.string.sku_magic_unl_50 : R.string.sku_magic_unl_80);
        } else if (offerType.equals("FAV_EXC")) {
            return res.getString(offerDiscount.equals("50") ? R.string.sku_fav_unl_50 : R.string.sku_fav_unl_80);
        } else if (offerType.equals("MULTI_STATS")) {
            return res.getString(offerDiscount.equals("50") ? R.string.sku_stats_unl_50 : R.string.sku_stats_unl_80);
        } else if (offerType.equals("MULTI_STATS_GRAPH")) {
            return res.getString(offerDiscount.equals("50") ? R.string.sku_stats_graf_50 : R.string.sku_stats_graf_80);
        } else if (offerType.equals("RESULTS_GRAPH")) {
            return res.getString(offerDiscount.equals("50") ? R.string.sku_res_graf_50 : R.string.sku_res_graf_80);
        } else if (offerType.equals("EVER_MATCHED")) {
            return res.getString(offerDiscount.equals("50") ? R.string.sku_ever_matched_50 : R.string.sku_ever_matched_80);
        } else if (offerType.equals("ADS_OFF")) {
            return res.getString(offerDiscount.equals("50") ? R.string.sku_ads_unl_1 : R.string.sku_ads_unl_1);
        }
        return res.getString(R.string.sku_all_unl_80);
    }


    /**
     * Entry point for the banner area. In order of priority it shows the no-internet notice; for
     * RemoveAdsFragment and LandingFragment, the external promotion; otherwise the discounted
     * offer. It falls back to setPromoteExternal when the offer was dismissed recently, has ended
     * or has no title. A null fragmentView or a missing container only logs.
     */
    public static void setOffer(final View fragmentView, final MyFragment fragment) {
        if (fragmentView==null) {
            Logs.logE("fragmentView is null");
            return;
        }
        final LinearLayout offerContainer = (LinearLayout) fragmentView.findViewById(R.id.offers_container);
        if (offerContainer == null) {
            Logs.logE("offerContainer is null");
            return;
        }
        offerContainer.removeAllViews();

        // Time of the last no-internet dismissal; the default of 5 acts as a dismissal long ago.
        long internetDismiss = PrefUtils.loadFromPrefsLong("INTERNET_DISMISS_MS", 5L);
        // The notice returns once the last dismissal is older than DISMISS_TIMER/5, which is
        // 120000 ms in release and 60000 in debug. It appears only while isNetworkAvailable()
        // returns a non-empty string, which setNoInternet also uses as its title.
        if (!TextUtils.isEmpty(MainApplication.isNetworkAvailable()) && internetDismiss > 0 && internetDismiss < System.currentTimeMillis() - DISMISS_TIMER/5) {
            Logs.logE("USER dismissed the INTERNET msg:" + TimeUtil.getDateTimeAsString(internetDismiss));
            setNoInternet(fragmentView, fragment);
            return;
        } else if (fragment instanceof RemoveAdsFragment || fragment instanceof LandingFragment) {
            offerContainer.removeAllViews();
            setPromoteExternal(fragmentView, fragment);
            return;
        }
        long dismissTime = PrefUtils.loadFromPrefsLong("OFFER_DISMISS_MS", 0L);
        // A dismissal within the last DISMISS_TIMER hides the offer. In release, a banner closed 4
        // minutes ago stays hidden for 6 more.
        if (dismissTime != 0 && dismissTime > System.currentTimeMillis() - DISMISS_TIMER) {
            Logs.logE("USER dismissed the offer:" + TimeUtil.getDateTimeAsString(dismissTime));
            setPromoteExternal(fragmentView, fragment);
            return;
        }

        Long offerEndTime = PrefUtils.loadFromPrefsLong("OFFER_END_TIME", 0L);
        // The end time must be nonzero and not yet passed, so an offer valid only by its
        // OFFER_DATE never reaches the banner here, even though getAvailableOfferTitle would
        // accept it.
        if (offerEndTime!=0 && offerEndTime>=System.currentTimeMillis()) {

            // The title is empty when the offer type is not sellable, which routes to the else
            // branch below.
            String offerTitle = getAvailableOfferTitle()
                    ? fragment.getString(R.string.offer_day_ttl)
                    : "";

            if (offerTitle != null && offerTitle.length() > 0) {
                // Inflated without a parent; addView below attaches it.
                RelativeLayout promoView = (RelativeLayout) LayoutInflater.from(fragment.getActivityOnScreen()).inflate(R.layout.offer_layout, null);
                TextView text_ttl = (TextView) promoView.findViewById(R.id.offer_ttl);
                TextView text_msg = (TextView) promoView.findViewById(R.id.offer_msg);
                text_ttl.setText(offerTitle);
                setOfferMessage(text_msg, fragment.getResources());

                // Closing removes the banner and stamps OFFER_DISMISS_MS, which starts the
                // DISMISS_TIMER window checked above.
                promoView.findViewById(R.id.close_offer).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        offerContainer.removeAllViews();
                        PrefUtils.saveToPrefsLong("OFFER_DISMISS_MS", System.currentTimeMillis());
                    }
                });
                promoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping starts a purchase of the stored OFFER_ID, with the all-features
                        // 80 SKU as the default. It also stamps the dismissal, so the banner stays
                        // hidden for the window after the buy flow starts.
                        String offerId = PrefUtils.loadFromPrefs("OFFER_ID", fragment.getActivityOnScreen().getResources().getString(R.string.sku_all_unl_80));
                        BuyUtil.buyItem(fragment.getActivityOnScreen(), offerId, true);
                        PrefUtils.saveToPrefsLong("OFFER_DISMISS_MS", System.currentTimeMillis());
                    }
                });
                offerContainer.addView(promoView);
            }
            else {
                setPromoteExternal(fragmentView, fragment);
            }
        }
        else {
            Logs.logE("The OFFER Expired!");
            setPromoteExternal(fragmentView, fragment);
        }
    }

    /**
     * Shows a notice titled with the string from MainApplication.isNetworkAvailable() and the
     * no-internet message. When that string is null or empty, it hands over to setPromoteExternal
     * instead. Either tap removes the notice and stamps INTERNET_DISMISS_MS, the key setOffer
     * reads to decide when to show it again.
     */
    public static void setNoInternet(View fragmentView, final MyFragment fragment) {
        if (fragmentView==null) {
            Logs.logE("fragmentView is null");
            return;
        }
        final LinearLayout offerContainer = (LinearLayout) fragmentView.findViewById(R.id.offers_container);
        if (offerContainer == null) {
            Logs.logE("offerContainer is null");
            return;
        }
        offerContainer.removeAllViews();

        String offerTitle = MainApplication.isNetworkAvailable();
        if (offerTitle != null && offerTitle.length() > 0) {
            RelativeLayout promoView = (RelativeLayout) LayoutInflater.from(fragment.getActivityOnScreen()).inflate(R.layout.offer_layout, null);
            TextView text_ttl = (TextView) promoView.findViewById(R.id.offer_ttl);
            TextView text_msg = (TextView) promoView.findViewById(R.id.offer_msg);
            text_ttl.setText(offerTitle);
            text_msg.setText(fragment.getString(R.string.no_internet_msg));

            promoView.findViewById(R.id.close_offer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    offerContainer.removeAllViews();
                    PrefUtils.saveToPrefsLong("INTERNET_DISMISS_MS", System.currentTimeMillis());
                }
            });
            promoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    offerContainer.removeAllViews();
                    PrefUtils.saveToPrefsLong("INTERNET_DISMISS_MS", System.currentTimeMillis());
                }
            });
            offerContainer.addView(promoView);
        }
        else {
            setPromoteExternal(fragmentView, fragment);
        }
    }


    /**
     * Opens the configured video. It picks an id for the stored or system language from
     * appSettings, falls back to a built-in id when none is set, and tries the YouTube app scheme
     * before the web page. VIDEO_COUNT is incremented on every call, before the launch is
     * attempted.
     */
    public static void startVideo(AppSettings appSettings, MyActivity activity) {
        // The stored language wins over the system locale's language code.
        String language = PrefUtils.loadFromPrefs("defaultLimba", Resources.getSystem().getConfiguration().locale.getLanguage());
        Logs.logMsg("language video:" + language);
        String videoUrl = appSettings != null ? appSettings.getVideo(language) : "";
        // A null appSettings gives "" here and so also reaches the built-in id.
        videoUrl = TextUtils.isEmpty(videoUrl) ? "dUVeu6MBvyU" : videoUrl;

        // Two intents for the same id: the app URI is tried first, and the https one is used only
        // when no activity handles it.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoUrl));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoUrl));

        int count = PrefUtils.loadFromPrefsInt("VIDEO_COUNT", 0);
        PrefUtils.saveToPrefsInt("VIDEO_COUNT", count + 1);
        // The labels append the string "1" to the old count rather than adding, so a count of 3 is
        // logged as "count31".
        Logs.pushClickedEvents("Video", "count" + count + "1", "viewTimes:" + count + "1", "Video:" + count + "1");
        try {
            activity.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            activity.startActivity(web);
            Logs.pushClickedEvents("Video", "EX_count:" + count + "1", "EXC_viewTimes:" + count + "1", "ExcVd:" + ex.getMessage());
        }
    }

    /**
     * Same notice as setNoInternet but titled with the connection-error string. The
     * isNetworkAvailable() result only decides whether it is shown.
     */
    public static void setVideo(View fragmentView, final MyFragment fragment) {
        if (fragmentView==null) {
            Logs.logE("fragmentView is null");
            return;
        }
        final LinearLayout offerContainer = (LinearLayout) fragmentView.findViewById(R.id.offers_container);
        if (offerContainer == null) {
            Logs.logE("offerContainer is null");
            return;
        }
        offerContainer.removeAllViews();

        String offerTitle = MainApplication.isNetworkAvailable();
        if (offerTitle != null && offerTitle.length() > 0) {
            RelativeLayout promoView = (RelativeLayout) LayoutInflater.from(fragment.getActivityOnScreen()).inflate(R.layout.offer_layout, null);
            TextView text_ttl = (TextView) promoView.findViewById(R.id.offer_ttl);
            TextView text_msg = (TextView) promoView.findViewById(R.id.offer_msg);
            text_ttl.setText(text_ttl.getResources().getString(R.string.error_connection));
            text_msg.setText(fragment.getString(R.string.no_internet_msg));

            promoView.findViewById(R.id.close_offer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    offerContainer.removeAllViews();
                    PrefUtils.saveToPrefsLong("INTERNET_DISMISS_MS", System.currentTimeMillis());
                }
            });
            promoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    offerContainer.removeAllViews();
                    PrefUtils.saveToPrefsLong("INTERNET_DISMISS_MS", System.currentTimeMillis());
                }
            });
            offerContainer.addView(promoView);
        }
        else {
            setPromoteExternal(fragmentView, fragment);
        }
    }







    //P. PROMO TRY
    public static void setFreeTry(View fragmentView, final MyFragment fragment) {
        // Shows the free-try promotion banner unless it was dismissed within DISMISS_TIMER,
        // PROMO_END_TIME is zero or past, or getPromoTitle rejects it; in those cases
        // setPromoteMine takes over. On LandingFragment it returns at once.
        if (fragmentView==null) {
            Logs.logE("fragmentView is null");
            return;
        }
        final LinearLayout offerContainer = (LinearLayout) fragmentView.findViewById(R.id.offers_container);
        if (offerContainer == null) {
            Logs.logE("offerContainer is null");
            return;
        }
        // Returns before removeAllViews, so whatever the container already holds stays.
        if (fragment instanceof LandingFragment) {
            Logs.logE("landing screen");
            return;
        }
        offerContainer.removeAllViews();
        long dismissTime = PrefUtils.loadFromPrefsLong("FREE_TRY_DISMISS_MS", 0L);
        Long promoEndTime = PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0L);
        // Dismissal is checked before the end time, so a recent dismissal hands over to
        // setPromoteMine even while the promo runs.
        if (dismissTime != 0 && dismissTime > System.currentTimeMillis() - DISMISS_TIMER) {
            Logs.logE("USER dismissed the free try.");
            setPromoteMine(fragmentView, fragment);
            return;
        }

        // As in setOffer, a nonzero future end time is required; a promotion dated only by
        // PROMO_DATE does not show.
        if (promoEndTime!=0 && promoEndTime>=System.currentTimeMillis()) {

            String promoTitle = getPromoTitle()
                    ? fragment.getString(R.string.promo_day_ttl)
                    : "";

            if (promoTitle != null && promoTitle.length() > 0) {
                RelativeLayout promoView = (RelativeLayout) LayoutInflater.from(fragment.getActivityOnScreen()).inflate(R.layout.offer_layout, null);
                TextView text_ttl = (TextView) promoView.findViewById(R.id.offer_ttl);
                TextView text_msg = (TextView) promoView.findViewById(R.id.offer_msg);
                text_ttl.setText(promoTitle);
                setFreeTryMessage(text_msg, fragment.getResources());

                promoView.findViewById(R.id.close_offer).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        offerContainer.removeAllViews();
                        PrefUtils.saveToPrefsLong("FREE_TRY_DISMISS_MS", System.currentTimeMillis());
                    }
                });
                // Tapping the body only stamps the dismissal and leaves the banner in place. The
                // next call to this method within the window hands over to setPromoteMine.
                promoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PrefUtils.saveToPrefsLong("FREE_TRY_DISMISS_MS", System.currentTimeMillis());
                    }
                });
                offerContainer.removeAllViews();
                offerContainer.addView(promoView);
            }
            else {
                setPromoteMine(fragmentView, fragment);
            }
        }
        else {
            Logs.logE("The free try Expired .");
            setPromoteMine(fragmentView, fragment);
        }
    }



    //P.PROMO MINE
    public static void setPromoteMine(View fragmentView, final MyFragment fragment) {
        // Promotes one of the hard-coded packages, chosen through MY_APP_ID, and only while ads
        // are visible. It leaves the container empty in any of these cases: the package is already
        // installed, that package's dismissal is within DISMISS_TIMER, MY_APP_END_TIME is zero or
        // past, or the shared MY_APP_DISMISS stamp is under two minutes old.
        if (fragmentView==null) {
            Logs.logE("fragmentView is null");
            return;
        }
        final LinearLayout offerContainer = (LinearLayout) fragmentView.findViewById(R.id.offers_container);
        if (offerContainer == null) {
            Logs.logE("offerContainer is null");
            return;
        }
        offerContainer.removeAllViews();
        if (!BuyUtil.hasAdsVisible()) {
            return;
        }
        String appToPush = PrefUtils.loadFromPrefs("MY_APP_ID", "");
        Long myAppEndTime = PrefUtils.loadFromPrefsLong("MY_APP_END_TIME", 0L);
        // An empty MY_APP_ID skips the install test and ends up in the random choice of setMyApps.
        if (!TextUtils.isEmpty(appToPush) && isAppInstalled(appToPush, fragment.getActivityOnScreen().getPackageManager())) {
            Logs.logE("APP already installed: " + appToPush);
            Logs.pushClickedEvents("PROMOTE_APP", "ALREADY_" + appToPush, fragment.getInitialSelectedWindow().name(), "INSTALLED" + appToPush);
            return;
        }

        // Dismissals are keyed per package here by suffixing the id, so an empty id reads the
        // plain MY_APP_DISMISS key.
        long myAppDismiss = PrefUtils.loadFromPrefsLong("MY_APP_DISMISS" + appToPush, 0L);
        if (myAppDismiss != 0 && myAppDismiss > System.currentTimeMillis() - DISMISS_TIMER) {
            Logs.logE("PROMOTE has been dismissed.");
            return;
        }

        if (myAppEndTime==0 || myAppEndTime < System.currentTimeMillis()) {
            Logs.logMsg("My app ADS ENDED!");
            return;
        }
        // This is the unsuffixed stamp that setMyApps writes on close and on tap. The banner needs
        // it to be more than 2 × 60 × 1000 = 120000 ms old. With no stored value the default is
        // the current time, which fails that test.
        long rated = PrefUtils.loadFromPrefsLong("MY_APP_DISMISS", System.currentTimeMillis());
        if (BuyUtil.hasAdsVisible() && rated < System.currentTimeMillis() - 2 * 60 * 1000) {
            setMyApps(fragment, offerContainer, appToPush);
        }
    }

    /**
     * Maps the four known package names to fixed selectors 11, 14, 16 and 18; each lands on that
     * package in the cascade of setMyApps(int) when it is not installed. Any other name, an empty
     * one included, passes -1 for a random pick.
     */
    public static void setMyApps(MyFragment fragment, LinearLayout offerContainer, String appToPush) {
        if (appToPush.equals("com.sampledev.game.math.simple")) {
           setMyApps(fragment, offerContainer, 11);
        }
        else if (appToPush.equals("com.sampledev.chess_puzzle")) {
            setMyApps(fragment, offerContainer, 14);
        }
        else if (appToPush.equals("com.sampledev.converter_free")) {
            setMyApps(fragment, offerContainer, 16);
        }
        else if (appToPush.equals("com.sampledev.financial_calc_free")) {
            setMyApps(fragment, offerContainer, 18);
        }
        else  {
            setMyApps(fragment, offerContainer, -1);
        }

    }
    /**
     * Chooses and shows one promotion through a cascade over four packages. Each level falls
     * through to the next when its package is installed (only while setIt is 0) or when selector %
     * 20 reaches the threshold 13, 15 or 17. Selector 5 shows the first package unless it is
     * installed, and 14 starts at the second. setIt is 1 for selectors above 20, which ignores
     * installs: 31 gives 31 % 20 = 11 and shows the first package even if installed.
     */
    public static void setMyApps(MyFragment fragment, LinearLayout offerContainer, int selector) {
        String promoTitle = "";
        String promoMsg = "";
        String packageName = "";
        int iconPromo = 0;
        Random random = new Random();


        int setIt = selector > 20 ? 1 : 0;

        // A negative selector means a random pick, made only when the shared MY_APP_DISMISS stamp
        // is more than two minutes old. nextInt(99) % 20 gives 0 to 19, with 19 slightly rarer: 4
        // of 99 draws against 5 for each other value.
        if (selector < 0) {
            long rated = PrefUtils.loadFromPrefsLong("MY_APP_DISMISS", System.currentTimeMillis());
            if (rated > System.currentTimeMillis() - 2 * 60 * 1000) {
                return;
            }
            selector = random.nextInt(99) % 20;
        }
        Logs.logMsg("selector:" + selector);
        if ((isAppInstalled("com.sampledev.game.math.simple", fragment.getActivityOnScreen().getPackageManager())
                && setIt == 0) || selector % 20 >= 13) {
            if ((isAppInstalled("com.sampledev.chess_puzzle", fragment.getActivityOnScreen().getPackageManager())
                    && setIt == 0) || selector % 20 >= 15) {
                if ((isAppInstalled("com.sampledev.converter_free", fragment.getActivityOnScreen().getPackageManager())
                        && setIt == 0) || selector % 20 >= 17) {

                    // selector % 20 is at most 19, so the "> 19" test never holds and this level
                    // depends only on the install check. In the first branch packageName is set
                    // but no title, message or icon.
                    if ((isAppInstalled("com.sampledev.financial_calc_free", fragment.getActivityOnScreen().getPackageManager())
                            && setIt == 0) || selector % 20 > 19) {
                        // no app to promote; the name is still used for the dismiss lookup below
                        packageName = "com.sampledev.financial_calc_free";
                    } else {
                        packageName = "com.sampledev.financial_calc_free";
                        promoTitle = fragment.getString(R.string.fin_ttl);
                        // nextInt(99) % 3 gives each of the three messages 33 of the 99 possible
                        // draws.
                        int promoMsgSelector = random.nextInt(99) % 3;
                        promoMsg = fragment.getString(new int[]{R.string.fin_msg1, R.string.fin_msg2, R.string.fin_msg3}[promoMsgSelector]);
                        iconPromo = R.drawable.ic_fin;
                    }
                } else {
                    packageName = "com.sampledev.converter_free";
                    promoTitle = fragment.getString(R.string.conv_ttl);
                    int promoMsgSelector = random.nextInt(99) % 3;
                    promoMsg = fragment.getString(new int[]{R.string.conv_msg1, R.string.conv_msg2, R.string.conv_msg3}[promoMsgSelector]);
                    iconPromo = R.drawable.ic_conv;
                }
            } else {
                packageName = "com.sampledev.chess_puzzle";
                promoTitle = fragment.getString(R.string.chess_ttl);
                int promoMsgSelector = random.nextInt(99) % 3;
                promoMsg = fragment.getString(new int[]{R.string.chess_msg1, R.string.chess_msg2, R.string.chess_msg3}[promoMsgSelector]);
                iconPromo = R.drawable.ic_cs;
            }
        } else {
            packageName = "com.sampledev.game.math.simple";
            promoTitle = fragment.getString(R.string.math_ttl);
            int promoMsgSelector = random.nextInt(99) % 3;
            promoMsg =  fragment.getString(new int[]{R.string.math_msg1, R.string.math_msg2, R.string.math_msg3}[promoMsgSelector]);
            iconPromo = R.drawable.ic_math;
        }

        // Any stored past timestamp under ADS_DISMISS_MS plus the package name suppresses the
        // banner outright, with no DISMISS_TIMER window.
        long adsDismiss = PrefUtils.loadFromPrefsLong("ADS_DISMISS_MS" + packageName, 0L);
        if (adsDismiss != 0 && adsDismiss < System.currentTimeMillis()) {
            Logs.logE("USER dismissed the promo myAPP.");
            return;
        }

        // Only a fully chosen promotion is shown; the case with no app to promote fails here
        // because iconPromo is 0.
        if (iconPromo != 0 && promoTitle != null && promoTitle.length() > 0
                && promoMsg != null && promoMsg.length() > 0) {
            RelativeLayout promoView = (RelativeLayout) LayoutInflater.from(fragment.getActivityOnScreen()).inflate(R.layout.promote_layout, null);
            TextView text_ttl = (TextView) promoView.findViewById(R.id.promote_ttl);
            TextView text_msg = (TextView) promoView.findViewById(R.id.promote_msg);
            text_ttl.setText(promoTitle);
            text_msg.setText(promoMsg);
            promoView.findViewById(R.id.icon_promote).setBackground(fragment.getResources().getDrawable(iconPromo));
            View removeAds = promoView.findViewById(R.id.close_promote);
            // A negative selector was replaced above, so selector is at least 0 here. The close
            // button therefore shows exactly when setIt is 0 and is hidden for selectors above 20.
            if (setIt == 0 && selector >= -1) {
                removeAds.setVisibility(View.VISIBLE);
                final String pkgNameFinal = packageName;
                removeAds.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        offerContainer.removeAllViews();
                        // Stamps the unsuffixed MY_APP_DISMISS key, which holds back both
                        // setPromoteMine and the random pick for two minutes.
                        PrefUtils.saveToPrefsLong("MY_APP_DISMISS", System.currentTimeMillis());
                        Logs.pushClickedEvents("MY_APP_PROMO", "MY_APP_DISMISS" + pkgNameFinal, fragment.getInitialSelectedWindow().name(), "select_content");
                    }
                });
                removeAds.setVisibility(View.VISIBLE);
            }
            else {
                removeAds.setVisibility(View.GONE);
            }
            final String finalPkgName = packageName;
            promoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the package if it has a launch intent, otherwise its store page with
                    // campaign parameters. Both paths log an event and then stamp MY_APP_DISMISS.
                    Intent launchIntent = fragment.getActivityOnScreen().getPackageManager().getLaunchIntentForPackage(finalPkgName);
                    if (launchIntent != null) {
                        Logs.pushClickedEvents("MY_APP_PROMO_ON", "Click_" + finalPkgName, fragment.getInitialSelectedWindow().name(), "view_item");
                        fragment.getActivityOnScreen().startActivity(launchIntent);
                    } else {
                        Logs.pushClickedEvents("MY_APP_PROMO", "Click_" + finalPkgName, fragment.getInitialSelectedWindow().name(), "view_item");

                        String link = "market://details?id=" + finalPkgName;
                        try {
                            // Exceptions from building the link or starting the store activity are
                            // caught and printed, so the tap then only stamps the dismissal.
                            link = link + getTrackingInfo("cpc", fragment.getCurrentState().name(), "", "local");
                            Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            fragment.startActivity(updateIntent);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    PrefUtils.saveToPrefsLong("MY_APP_DISMISS", System.currentTimeMillis());
                }
            });
            // Clears again right before adding, so the container ends with this one banner.
            offerContainer.removeAllViews();
            offerContainer.addView(promoView);
        }
    }

    /**
     * Builds a "&referrer=" suffix whose value is itself an encoded query: %3D stands for "=" and
     * %26 for "&", so the utm list travels as one parameter. The source part is always present,
     * and every other part is added only when non-null and non-empty. For example, ("cpc", "MAIN",
     * "", "local") gives source, medium=cpc, term=MAIN and campaign=local but no content.
     */
    private static String getTrackingInfo(String medium, String term, String content, String campaign) {
        // The source value is a fixed package name with its leading namespace removed and its
        // remaining dots turned into underscores.
        String utmSource = "utm_source%3D" + "com.sampledev.dcloterry".replaceAll("com\\.sampledev\\.", "").replaceAll("\\.", "_");
        String utmMedium = "utm_medium%3D" + medium;
        String utmContent = "utm_content%3D" + content;
        String utmTerm = "utm_term%3D" + term;
        String utmCampaign = "utm_campaign%3D" + campaign;
        String referrer = "&referrer=" + utmSource +
                (medium != null && medium.length() > 0 ? "%26" + utmMedium : "") +
                (term != null && term.length() > 0 ? "%26" + utmTerm : "") +
                (content != null && content.length() > 0 ? "%26" + utmContent : "") +
                (campaign != null && campaign.length() > 0 ? "%26" + utmCampaign : "");
        Logs.logE("tracking:" + referrer);
        return referrer;
    }


    //P. PROMO external
    public static void setPromoteExternal(View fragmentView, final MyFragment fragment) {
        // Shows the externally configured promotion from the PROMOTE_* keys while ads are visible,
        // or always in debug builds. It hands over to setFreeTry in any of these cases: ads are
        // off, the promoted app is already installed, promoId was dismissed within DISMISS_TIMER,
        // PROMOTE_END_TIME is zero or past, or the title or message is empty.
        if (fragmentView==null) {
            Logs.logE("fragmentView is null");
            return;
        }
        final LinearLayout offerContainer = (LinearLayout) fragmentView.findViewById(R.id.offers_container);
        if (offerContainer == null) {
            Logs.logE("offerContainer is null");
            return;
        }
        offerContainer.removeAllViews();
        if (!BuyUtil.hasAdsVisible() && !MainApplication.isDebug()) {
            Logs.logE("ads are not visible");
            setFreeTry(fragmentView, fragment);
            return;
        }
        String promoType = PrefUtils.loadFromPrefs("PROMOTE_TYPE", "");
        String promoLink = PrefUtils.loadFromPrefs("PROMOTE_LINK", "");
        String promoId = PrefUtils.loadFromPrefs("PROMOTE_ID", "");


        Long promoEnd = PrefUtils.loadFromPrefsLong("PROMOTE_END_TIME", 0L);
        String packageName = promoLink;
        if (packageName.contains("market://details?id=")) {
            packageName = packageName.replace("market://details?id=", "");
        }
        if (packageName.contains("https://play.google.com/store/apps/details?id=")) {
            packageName = packageName.replace("https://play.google.com/store/apps/details?id=", "");
        } else {
            packageName = promoLink;
        }
        boolean isApp = true;
        if (!"PROMOTE_APP".equals(promoType) && promoLink.equals(packageName)) {
            isApp = false;
        }


        // For links that are not apps, the install test is skipped entirely.
        if (isApp && (isAppInstalled(packageName, fragment.getActivityOnScreen().getPackageManager()) ||
                isAppInstalled(packageName.replace("market://details?id=", ""), fragment.getActivityOnScreen().getPackageManager()))) {
            Logs.logE("APP already installed: " + packageName);
            Logs.pushClickedEvents("PROMOTE_APP", "ALREADY_" + PrefUtils.loadFromPrefs("PROMOTE_ID", ""), fragment.getInitialSelectedWindow().name(), "INSTALLED");
            setFreeTry(fragmentView, fragment);
            return;
        }


        String promoTitle = PrefUtils.loadFromPrefs("PROMOTE_TTL", "");
        String promoMsg = PrefUtils.loadFromPrefs("PROMOTE_MSG", "");

        // Dismissal is keyed by PROMOTE_ID, so a promotion with a new id shows even if the
        // previous one was closed a moment ago.
        long dismissTime = PrefUtils.loadFromPrefsLong("ADS_DISMISS_MS" + promoId, 0L);

        if (dismissTime != 0 && dismissTime > System.currentTimeMillis() - DISMISS_TIMER) {
            Logs.logE("PROMOTE has been dismissed.");
            setFreeTry(fragmentView, fragment);
            return;
        }

        if (promoEnd!=0 && promoEnd>=System.currentTimeMillis()) {

            if (promoTitle != null && promoTitle.length() > 0 && promoMsg != null && promoMsg.length() > 0) {
                RelativeLayout promoView = (RelativeLayout) LayoutInflater.from(fragment.getActivityOnScreen()).inflate(R.layout.promote_layout, null);
                TextView text_ttl = (TextView) promoView.findViewById(R.id.promote_ttl);
                TextView text_msg = (TextView) promoView.findViewById(R.id.promote_msg);
                String textColor = PrefUtils.loadFromPrefs("PROMOTE_TEXT_COLOR", "");
                String backColor = PrefUtils.loadFromPrefs("PROMOTE_BCK_COLOR", "");
                String icon = PrefUtils.loadFromPrefs("PROMOTE_ICON", "");
                text_ttl.setText(promoTitle);
                text_msg.setText(promoMsg);
                // Colors are optional. A non-empty value must be a format Color.parseColor
                // accepts, such as "#RRGGBB", or it throws IllegalArgumentException.
                if (backColor.length() > 0) {
                    promoView.setBackgroundColor(Color.parseColor(backColor));
                }
                if (textColor.length() > 0) {
                    text_ttl.setTextColor(Color.parseColor(textColor));
                    text_msg.setTextColor(Color.parseColor(textColor));
                }
                ImageView imageView = (ImageView) promoView.findViewById(R.id.icon_promote);
                // Picasso loads the icon from PROMOTE_ICON asynchronously and shows a transparent
                // placeholder until it arrives.
                Picasso.get().load(icon).placeholder(R.drawable.tiny_transparent_block).into(imageView);

                promoView.findViewById(R.id.close_promote).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        offerContainer.removeAllViews();
                        // promoId and promoLink were read once and are captured, so the listeners
                        // use the values from when the banner was built. The event label, though,
                        // reloads PROMOTE_ID at click time.
                        PrefUtils.saveToPrefsLong("ADS_DISMISS_MS" + promoId, System.currentTimeMillis());
                        Logs.pushClickedEvents("PROMOTE_APP", "DISMISS_" + PrefUtils.loadFromPrefs("PROMOTE_ID", ""), fragment.getInitialSelectedWindow().name(), "CLOSE");
                    }
                });
                final boolean isAppFinal = isApp;
                promoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logs.pushClickedEvents("PROMOTE_APP", "Click_" + PrefUtils.loadFromPrefs("PROMOTE_ID", ""), fragment.getInitialSelectedWindow().name(), "view_item");

                        // Only app links get the tracking suffix; an exception while building it
                        // leaves the bare link.
                        String link = promoLink;
                        if (isAppFinal) {
                            try {
                                link = link + getTrackingInfo("cpc", fragment.getCurrentState().name(), "APP", promoId);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        Intent intentPass = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        fragment.startActivity(intentPass);
                    }
                });
                // Clears again right before adding, so the container ends with this one banner.
                offerContainer.removeAllViews();
                offerContainer.addView(promoView);
            }
            else {
                setFreeTry(fragmentView, fragment);
            }
        }
        else {
            Logs.logE("PROMOTE ADS ENDED!");
            setFreeTry(fragmentView, fragment);
        }

    }


    /**
     * Treats a package as installed when it has a launch intent and that intent resolves to at
     * least one activity. A null manager, a missing launch intent or any exception gives false, so
     * packages without a launcher entry count as not installed.
     */
    public static boolean isAppInstalled(String packageName, PackageManager packageManager) {

        if (packageManager==null) return false;
        try {
            Logs.logMsg("package:" + packageName);
            Intent mainIntent = packageManager.getLaunchIntentForPackage(packageName);
            if (mainIntent == null) {
                Logs.logMsg("NOT FOUND package:" + packageName);
                return false;
            }
            List pkgAppsList = packageManager.queryIntentActivities(mainIntent, PackageManager.MATCH_ALL);
            Logs.logMsg("package:" + pkgAppsList.size());
            return !pkgAppsList.isEmpty();
        } catch (Exception e) {
            Logs.logMsg("Exc:" + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }




    /**
     * Scans every launcher activity and returns true at the first whose package name contains
     * packageName as a substring, so "a.b" also matches "a.b.c". No match returns false.
     */
    public static boolean getInstalledAppsPackageNameList(String packageName, PackageManager p) {
        List<ResolveInfo> list;
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        list = p.queryIntentActivities(mainIntent, 0);

        List<String> pkgAppsList = new ArrayList<String>();
        for (ResolveInfo info : list) {
            ActivityInfo a = info.activityInfo;
            Logs.logMsg("activityInfo:" + a);
            pkgAppsList.add(a.applicationInfo.packageName);
            if (a.applicationInfo.packageName.contains(packageName)) {
                return true;
            }
        }
        Logs.logMsg("NOT FOUND:" + packageName);
        return false;
    }
}
