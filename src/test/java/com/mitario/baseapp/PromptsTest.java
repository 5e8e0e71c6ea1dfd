/*
 * Robolectric tests that walk through the prompts a user meets on start and on return: the update
 * dialog, the daily reward, timed offers and banners, the like/feedback/rate and won/give dialogs,
 * the share reward, and ads. Time is simulated by later, which moves every stored timestamp and
 * date in SpinnerPrefs and the favoriteDrawings table back by the given amount instead of changing
 * the clock. reopen then pauses and resumes the activity so it re-evaluates what is due. Dialogs
 * are found through ShadowDialog by title, and the activities the app started are taken from the
 * application shadow's queue. A Remote Config "version" is published by writing a temporary
 * template and setting a system property. The @After step clears that property, the Remote Config
 * singleton and the test purchases.
 */
package com.mitario.baseapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Update prompt, daily reward, timed offers, engagement dialogs and ads: each run as its user meets it. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

    /**
     * Durations in milliseconds, matching what later subtracts; DAY is 86400000.
     */
    private static final long MINUTE = 60000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** Each test starts from its own application: no database, preferences, game lists, purchases or config of an earlier test. */
    @Before
    public void freshApp() throws Exception {
        AppRunner.freshProcess();
    }

    @After
    public void unpublish() throws Exception {
        // Without this, a template published here would be read by the next test's first config
        // fetch.
        System.clearProperty("remoteconfig.template");
        AppRunner.setStatic(FirebaseRemoteConfig.class, "instance", null);
        BillingClient.clearTestPurchases();
    }

    // [29] a published version above 152 brings the update dialog; Update opens the app's store page
    @Test
    public void updatePromptOpensTheStoreWhenANewerVersionIsPublished() throws Exception {
        // No ad networks or ad pace are passed, so the bundled values stay as they are and only
        // the published code changes.
        publishVersion(153, null, null);
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        AlertDialog update = shown(R.string.update);
        assertEquals(activity.getString(R.string.updates_available), message(update));
        // Drains the activities started during launch, so the next call returns only what the
        // Update button starts.
        startedActivities();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        Intent store = startedActivities();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is opened through a market URI built from the app's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    // [30] the day after install the daily reward adds 5-10 magic wands or 2-5 favourite slots
    @Test
    public void dailyRewardAddsMagicWandsOrFavourites() throws Exception {
        // The controller is kept so the same activity can be paused and resumed later in the test.
        ActivityController<DrawerFragmentActivity> app = launchControllerToHome();
        // Moving stored times back one day makes the install look a day old, which makes the daily
        // reward due.
        later(DAY);
        reopen(app);
        AlertDialog daily = shown(R.string.daily_title);
        assertEquals(app.get().getString(R.string.daily_msg), message(daily));
        int magic = BuyUtil.getMagicCurrentValue();
        int favourites = BuyUtil.getFavExcCurrentValue();
        daily.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle();

        // Exactly one of the two balances grows: wands by 5 to 10 or favourite slots by 2 to 5;
        // the other must stay unchanged.
        int addedMagic = BuyUtil.getMagicCurrentValue() - magic;
        int addedFavourites = BuyUtil.getFavExcCurrentValue() - favourites;
        boolean isMagic = addedMagic > 0;
        int added = isMagic ? addedMagic : addedFavourites;
        assertEquals(0, isMagic ? addedFavourites : addedMagic);
        assertTrue(added + " added", isMagic ? added >= 5 && added <= 10 : added >= 2 && added <= 5);
        // The confirmation reuses the daily title and names the amount and the kind of reward
        // actually added.
        assertEquals(String.format(app.get().getString(R.string.daily_received), added,
                app.get().getString(isMagic ? R.string.magic_wand : R.string.fav_exc)), message(shown(R.string.daily_title)));
        // The reward day is stored as a dashed date, which is what limits the reward to once per
        // calendar day.
        assertEquals(TimeUtil.getDateAsStringDashes(System.currentTimeMillis()), PrefUtils.loadFromPrefs("DAILY_OFFER", ""));
    }

    // [30] a first deal starts the timed offers: an all-features discount banner, then a free magic wand try
    @Test
    public void firstDealLeadsToADiscountBannerThenAFreeTryBanner() throws Exception {
        ActivityController<DrawerFragmentActivity> app = launchControllerToHome();
        DrawerFragmentActivity activity = app.get();
        // Two hours after install, past the first stage, before the first deal is tried.
        later(2 * HOUR);
        reopen(app);
        AppRunner.openDrawerPage(activity, R.string.removeAds);
        // Tapping the magic_unl row's overlay starts a purchase flow, which counts as the first
        // deal.
        productRow(activity.findViewById(R.id.container_buy), "magic_unl").findViewById(R.id.clickable_overlay).performClick();
        AppRunner.settle();
        AppRunner.openDrawerPage(activity, R.string.home);

        reopen(app); // the user comes back: the offers of the first six hours start
        // all_unl_80 is the offer id whose banner reads "with 20% off".
        assertEquals("all_unl_80", PrefUtils.loadFromPrefs("OFFER_ID", ""));
        View offer = banner(activity);
        assertEquals(activity.getString(R.string.offer_day_ttl), text(offer, R.id.offer_ttl));
        assertTrue(text(offer, R.id.offer_msg), text(offer, R.id.offer_msg).endsWith(
                activity.getString(R.string.pay_ten) + " with 20% off."));
        offer.performClick();
        AppRunner.settle();
        // BUY_START records which product's purchase was started from the banner.
        assertEquals("all_unl_80", PrefUtils.loadFromPrefs("BUY_START", ""));

        AppRunner.openDrawerPage(activity, R.string.hist); // the offer tapped stays away; the free try shows
        View freeTry = banner(activity);
        assertEquals(activity.getString(R.string.promo_day_ttl), text(freeTry, R.id.offer_ttl));
        assertTrue(text(freeTry, R.id.offer_msg).endsWith(activity.getString(R.string.pay_optimal) + " for free."));
        // Showing the free-try banner also turns the magic wand free try on.
        assertTrue(BuyUtil.isMagicFreeTry());

        // 26 hours later the offer id changes to all_unl_50 and the text to 50 % off.
        later(26 * HOUR); // a day later the discount is 50 %
        reopen(app);
        assertEquals("all_unl_50", PrefUtils.loadFromPrefs("OFFER_ID", ""));
        assertTrue(text(banner(activity), R.id.offer_msg).endsWith(activity.getString(R.string.pay_ten) + " with 50% off."));
    }

    // [30] a week after it is due: "Do you like the app?" No -> feedback by email; later the weekly
    // subscription offer, then again the like question: Yes -> rate -> the store page
    @Test
    public void likeDialogLeadsToFeedbackOrRatingAndTheSubscriptionOfferComesBetween() throws Exception {
        ActivityController<DrawerFragmentActivity> app = launchControllerToHome();
        DrawerFragmentActivity activity = app.get();
        // Eight days after install, the like question is already due.
        later(8 * DAY);
        reopen(app);
        AlertDialog like = shown(R.string.app_name);
        assertEquals(activity.getString(R.string.like_q), message(like));
        like.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.settle();
        // Drains earlier starts so the email intent is the only one left afterwards.
        startedActivities();
        shown(R.string.feedback).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        Intent email = startedActivities();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The feedback mail is a mailto URI whose subject begins with the feedback title.
        assertTrue(email.getDataString().startsWith("mailto:support%40mail.example?subject=" + activity.getString(R.string.feedback)));

        // Much later, the next resume brings the weekly subscription offer rather than the like
        // question.
        later(188 * DAY);
        reopen(app);
        assertNull(shown(R.string.app_name));
        shown(R.string.subscription_ttl).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        // Accepting the subscription offer starts the purchase of all_y.
        assertEquals("all_y", PrefUtils.loadFromPrefs("BUY_START", ""));

        // The resume after the subscription offer asks the like question again.
        reopen(app);
        shown(R.string.app_name).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        shown(R.string.rate_header).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        assertEquals("market://details?id=" + activity.getPackageName(), startedActivities().getDataString());
    }

    // [30] long after install: "Did you win?" Yes -> the give-back amounts at store prices -> a purchase of the one picked
    @Test
    public void wonWithTheAppLeadsToTheDonationList() throws Exception {
        ActivityController<DrawerFragmentActivity> app = launchControllerToHome();
        // 44 days after install, both the like question and the won question are due.
        later(44 * DAY);
        reopen(app);
        shown(R.string.app_name).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // the like question comes first
        AppRunner.settle();
        shown(R.string.feedback).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.settle();

        // With the like question and the feedback request declined, the next resume asks whether
        // the user won.
        reopen(app);
        shown(R.string.won_dlg_ttl).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        AlertDialog give = shown(R.string.give_dlg_ttl);
        // The first item is the message text, followed by five store prices; the test billing
        // client reports $1.99 for each.
        assertEquals("[" + app.get().getString(R.string.give_msg) + ", $1.99, $1.99, $1.99, $1.99, $1.99]",
                Arrays.toString(shadowOf(give).getItems()));
        // Item 3 of the list corresponds to the give_50 product, as the BUY_START check shows.
        shadowOf(give).clickOnItem(3);
        AppRunner.settle();
        assertEquals("give_50", PrefUtils.loadFromPrefs("BUY_START", ""));
    }

    // [30] out of magic wands: the share offer; the user shares and, back in the app, gets 20 wands
    @Test
    public void sharingForAFeatureIsRewardedOnReturn() throws Exception {
        ActivityController<DrawerFragmentActivity> app = launchControllerToHome();
        DrawerFragmentActivity activity = app.get();
        later(2 * HOUR);
        // No wands left, so the generate action offers sharing instead of generating.
        BuyUtil.saveMagicUse(0);
        // The generate action runs as if chosen from the options menu.
        app.get().onOptionsItemSelected(new RoboMenuItem(R.id.generate_id));
        AppRunner.settle();
        AlertDialog share = shown(String.format(activity.getString(R.string.share_app_ttl), activity.getString(R.string.magic_wand)));
        startedActivities();
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        Intent chooser = startedActivities();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Sharing alone grants nothing; the reward waits until the user comes back.
        assertEquals(0, BuyUtil.getMagicCurrentValue());

        reopen(app);
        // Returning to the app adds 20 wands and shows the thank-you dialog.
        assertEquals(20, BuyUtil.getMagicCurrentValue());
        assertEquals(activity.getString(R.string.thank_you_share) + "\n" + String.format(activity.getString(R.string.receive_magic), "20"),
                message(shown(R.string.thank_you)));
        reopen(app); // granted once
        assertEquals(20, BuyUtil.getMagicCurrentValue());
    }

    // [31] after the trial every page has an ad banner, and a page switch brings an interstitial with the no-ads offer
    @Test
    public void afterTheTrialPagesShowABannerAndAnInterstitialWithTheNoAdsOffer() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        ViewGroup banner = activity.findViewById(R.id.ads_container);
        // No ad banner yet right after install.
        assertEquals(0, banner.getChildCount());
        // Two minutes on, ads are due.
        later(2 * MINUTE);

        AppRunner.openDrawerPage(activity, R.string.hist);
        // AdsClick is stamped when an interstitial shows; the stamp must fall within the last
        // minute.
        long shownAt = PrefUtils.loadFromPrefsLong("AdsClick", 0L);
        assertTrue(shownAt > System.currentTimeMillis() - MINUTE);
        // AdsLoad set means the AdMob interstitial was loaded.
        assertTrue(PrefUtils.loadFromPrefsBoolean("AdsLoad", false));
        View offer = banner(activity);
        assertEquals(activity.getString(R.string.offer_day_ttl), text(offer, R.id.offer_ttl));
        assertTrue(text(offer, R.id.offer_msg).contains(activity.getString(R.string.pay_ads_forever)));
        banner = activity.findViewById(R.id.ads_container);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // While the AdView fills the ad container, the app's own ad container stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.my_ads_container).getVisibility());
        View removeAds = activity.findViewById(R.id.remove_ads_pop);
        assertEquals(View.VISIBLE, removeAds.getVisibility());

        // The close button hides the no-ads popup immediately, without any settle step.
        removeAds.findViewById(R.id.close_pop).performClick();
        assertEquals(View.GONE, removeAds.getVisibility());

        AppRunner.openDrawerPage(activity, R.string.home); // too soon for another interstitial
        // An unchanged stamp means the page switch showed no second interstitial.
        assertEquals(shownAt, PrefUtils.loadFromPrefsLong("AdsClick", 0L).longValue());
    }

    // [31] the statistics graph's free reward is a rewarded ad: once watched, the 30-day series opens
    @Test
    public void rewardedAdOpensTheStatsGraph() throws Exception {
        DrawerFragmentActivity activity = AppRunner.launchToHome();
        later(2 * HOUR);
        AppRunner.openDrawerPage(activity, R.string.statistics);
        CheckBox last30 = activity.findViewById(R.id.checkbox_last30);
        // During the first part of the stats test the 30-day series is premium, so the tap is
        // refused and the box stays unchecked.
        last30.performClick();
        AppRunner.settle();
        assertFalse(last30.isChecked());
        // Declining the premium feature leads to the offer of a free reward.
        shown(R.string.premium_feature).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.settle();
        // Accepting the free reward plays the rewarded ad, which unlocks the graph.
        shown(R.string.free_reward).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        assertTrue(BuyUtil.hasStatsGraphTryFree());
        AppRunner.openDrawerPage(activity, R.string.home); // the page shown reads the unlock when it is built again
        AppRunner.openDrawerPage(activity, R.string.statistics);
        last30 = activity.findViewById(R.id.checkbox_last30);
        last30.performClick();
        AppRunner.settle();
        assertTrue(last30.isChecked());
    }

    // rules the prompts and ads rest on

    @Test
    public void updatePromptNeedsAVersionAbove152AndThenWaitsThreeDays() throws Exception {
        // 152 is not above the threshold, so no update dialog appears.
        publishVersion(152, null, null);
        ActivityController<DrawerFragmentActivity> app = launchControllerToHome();
        assertNull(shown(R.string.update));
        // The first activity is destroyed so the next launch is a new start.
        app.pause().stop().destroy();

        AppRunner.setStatic(FirebaseRemoteConfig.class, "instance", null); // a new start, once 153 is published
        publishVersion(153, null, null);
        app = launchControllerToHome();
        // The negative button postpones the prompt.
        shown(R.string.update).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.settle();
        reopen(app);
        assertNull(shown(R.string.update));
        // Three days minus an hour is still inside the wait; two more hours make it three days
        // plus an hour, and the dialog returns.
        later(3 * DAY - HOUR);
        reopen(app);
        assertNull(shown(R.string.update));
        later(2 * HOUR);
        reopen(app);
        assertNotNull(shown(R.string.update));
    }

    @Test
    public void dailyRewardComesOncePerCalendarDayAndNotToPremiumUsers() throws Exception {
        ActivityController<DrawerFragmentActivity> app = launchControllerToHome();
        later(DAY);
        reopen(app);
        int magic = BuyUtil.getMagicCurrentValue();
        int favourites = BuyUtil.getFavExcCurrentValue();
        shown(R.string.daily_title).cancel(); // dismissed with Back: the reward is given all the same
        AppRunner.settle();
        assertTrue(BuyUtil.getMagicCurrentValue() > magic || BuyUtil.getFavExcCurrentValue() > favourites);
        reopen(app);
        assertEquals(2, shownCount(R.string.daily_title)); // the offer and its reward, nothing more today
        later(DAY);
        reopen(app);
        // A new calendar day brings the offer once more, making three.
        assertEquals(3, shownCount(R.string.daily_title));

        // An all_unl purchase makes the user premium; the resume lets the app read it before the
        // next day passes.
        BillingClient.addTestPurchase(BillingClient.SkuType.INAPP, new Purchase("all_unl"));
        reopen(app);
        later(DAY);
        reopen(app);
        // Still three: a premium user gets no daily reward.
        assertEquals(3, shownCount(R.string.daily_title));
    }

    @Test
    public void interstitialWaitsForItsPaceAndComesFromUnityWhereTheConfigEnablesIt() throws Exception {
        publishVersion(152, "ALL", 200000L); // a remote pace of 200 s is capped at 99 s
        // This first start fetches the published version; the activity is then destroyed.
        launchControllerToHome().pause().stop().destroy();
        ActivityController<DrawerFragmentActivity> app = launchControllerToHome(); // the next start reads the published ad settings
        DrawerFragmentActivity activity = app.get();
        later(2 * HOUR);
        reopen(app);
        assertFalse(interstitialShown(activity)); // not in the first 15 s after a start
        // 20 s after the start the first interstitial may show.
        later(20000L);
        assertTrue(interstitialShown(activity));
        assertTrue(activity.isAdsIsLoadedInterstitial()); // Unity's, not the loaded AdMob one
        assertFalse(PrefUtils.loadFromPrefsBoolean("AdsLoad", false));
        // 60 s is inside the 99 s pace since the last one, so nothing shows; 40 s more makes 100
        // s, and one shows.
        later(60000L);
        assertFalse(interstitialShown(activity));
        later(40000L);
        assertTrue(interstitialShown(activity));

        // The ad unit id depends on install age: one id on the first day, another once a day has
        // passed.
        assertEquals(activity.getString(R.string.admob_id_all), AdsUtil.getAdsId(activity, true)); // units by install age
        later(DAY);
        assertEquals(activity.getString(R.string.admob_b_z), AdsUtil.getAdsId(activity, true));
    }

    // ---------------------------------------------------------------------------------------

    /** As AppRunner.launchToHome, keeping the controller so the activity can be left and reopened. */
    private static ActivityController<DrawerFragmentActivity> launchControllerToHome() throws InterruptedException {
        // Built like a home-screen launch so the activity takes its normal start path.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.mitario.baseapp", DrawerFragmentActivity.class.getName());
        ActivityController<DrawerFragmentActivity> controller = Robolectric.buildActivity(DrawerFragmentActivity.class, launcher).setup();
        AppRunner.settle();
        // The game-list button exists only while games are still to be chosen, so it is clicked
        // only when present.
        View select = controller.get().findViewById(R.id.select_games);
        if (select != null) {
            select.performClick();
            AppRunner.settle();
        }
        return controller;
    }

    /** The user leaves the app and comes back to it. */
    private static void reopen(ActivityController<DrawerFragmentActivity> app) throws InterruptedException {
        app.pause().resume();
        AppRunner.settle();
    }

    /** Time passes for the app: every moment it has stored (times and dates, its history's dates) moves that far into the past. */
    private static void later(long ms) throws Exception {
        // Only SpinnerPrefs is shifted; values stored elsewhere keep their times.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SpinnerPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Object value = entry.getValue();
            // Only longs above 10^12 are treated as epoch milliseconds, so counters and small
            // settings keep their values.
            if (value instanceof Long && (Long) value > 1000000000000L) {
                editor.putLong(entry.getKey(), (Long) value - ms);
            } else if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}")) {
                // A dashed date is parsed as local midnight and moved to noon before ms is
                // subtracted, so a DAY shift lands exactly one calendar day back even if the day
                // is an hour short or long, and a two-hour shift stays on the same date.
                editor.putString(entry.getKey(), day.format(day.parse((String) value).getTime() + 12 * HOUR - ms));
            }
        }
        // commit writes synchronously, so the app reads the shifted values on the next resume.
        editor.commit();
        // The drawing history's created and updated times move by the same amount, bound once for
        // each column.
        DbOpenHelper.DatabaseManager.getInstance().openDatabaseWR().execSQL(
                "UPDATE favoriteDrawings SET date_updated = date_updated - ?, date_created = date_created - ?", new Object[]{ms, ms});
    }

    /** Publishes a Remote Config "version": the bundled one with this published code, ad networks and ad pace. */
    private static void publishVersion(int published, String rclm, Long adsTimer) throws Exception {
        // Starts from the bundled version JSON so every other field keeps its shipped value.
        JsonObject version = JsonParser.parseString(UtilityFn.loadJSONFromAsset(
                RuntimeEnvironment.getApplication().getResources(), R.raw.version)).getAsJsonObject();
        version.addProperty("published", published);
        if (rclm != null) version.addProperty("rclm", rclm);
        if (adsTimer != null) version.addProperty("adsTimer", adsTimer);
        JsonObject template = new JsonObject();
        // The version object goes into the template as a JSON string, not a nested object.
        template.addProperty("version", version.toString());
        File file = File.createTempFile("template", ".json");
        // A plain temp file, not the rule folder, so it is deleted only when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), template.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("remoteconfig.template", file.getPath());
    }

    /** Whether a page switch now shows an interstitial: the app stamps its ad time when one shows. */
    private static boolean interstitialShown(DrawerFragmentActivity activity) throws InterruptedException {
        // Compared with the stamp after the call: a changed AdsClick means an interstitial showed.
        long before = PrefUtils.loadFromPrefsLong("AdsClick", 0L);
        AdsUtil.showInterstitial(activity, "test");
        AppRunner.settle();
        return PrefUtils.loadFromPrefsLong("AdsClick", 0L) != before;
    }

    /** The latest dialog on screen with this title, or null. */
    private static AlertDialog shown(int titleId) {
        return shown(RuntimeEnvironment.getApplication().getString(titleId));
    }

    private static AlertDialog shown(String title) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back, so the latest one with the title wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            // Dismissed dialogs stay in the shown list, so isShowing filters them out;
            // contentEquals compares the string with any CharSequence title.
            if (dialog instanceof AlertDialog && dialog.isShowing() && title.contentEquals(shadowOf((AlertDialog) dialog).getTitle())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** How many dialogs with this title were shown so far. */
    private static int shownCount(int titleId) {
        String title = RuntimeEnvironment.getApplication().getString(titleId);
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Unlike shown, this also counts dialogs already dismissed, so it tells how often a
            // prompt appeared.
            if (dialog instanceof AlertDialog && title.contentEquals(shadowOf((AlertDialog) dialog).getTitle())) {
                count++;
            }
        }
        return count;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The last activity the app started since the previous call, or null. */
    private static Intent startedActivities() {
        Intent last = null;
        // Drains the whole queue, so each call also clears what it returns and later calls see
        // only newer starts.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    /** The offer or free-try banner above the page. */
    private static View banner(DrawerFragmentActivity activity) {
        ViewGroup offers = activity.findViewById(R.id.offers_container);
        // Fails unless exactly one banner is present.
        assertEquals(1, offers.getChildCount());
        return offers.getChildAt(0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View productRow(ViewGroup products, String sku) {
        for (int i = 0; i < products.getChildCount(); i++) {
            // The row's name is trimmed before it is compared with the SKU.
            if (text(products.getChildAt(i), R.id.buy_name).trim().equals(sku)) {
                return products.getChildAt(i);
            }
        }
        // A missing product fails the test here instead of causing a null click later.
        throw new AssertionError("no product " + sku);
    }

}
