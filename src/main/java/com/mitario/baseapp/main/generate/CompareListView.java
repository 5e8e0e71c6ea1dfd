/*
 * Shows past draw results for the selected game and lets the user filter them against the player's
 * own numbers. Every filter except the full list needs a purchase or uses earned from rewarded
 * ads. configureForPageState reads the game and the player's result from fragment state, then
 * builds the filter spinner and an adapter that starts empty; spinner selections then fill the
 * adapter from DbOpenHelper. Choosing a premium filter without access opens a buy dialog, whose
 * callbacks lead to the buy page, a direct purchase, or a rewarded ad that adds uses. isPremiumOn
 * and rewardedAd are shared by these callbacks and the ad callbacks.
 */
package com.mitario.baseapp.main.generate;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.BallsLayout;
import com.mitario.baseapp.adapters.GenComparePastAdapter;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DialogUtil's dialog callback interface, so both dialogs opened here report their
 * button clicks back to this window, told apart by dialog id.
 */
public class CompareListView extends CustomWindow implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity {

    /**
     * Dialog ids passed to DialogUtil.showDialog and compared in the click callbacks:
     * DIALOG_MATCH_REWARDS marks the rewarded-ad offer and DIALOG_MATCH_BUY the purchase prompt.
     */
    public static final int DIALOG_MATCH_REWARDS = 41606123;

    public static final int DIALOG_MATCH_BUY = 41604615;
    private ListView listOfGames;
    private ArrayList<GamesResultsNY> gamesResultsFromDB;
    private GenComparePastAdapter adapter;
    /**
     * The player's own result, read from fragment state under "GENERAT"; it may be null, and then
     * the ball row is hidden.
     */
    private GamesResultsNY mainResult;
    /**
     * State the fragment moves to when the user chooses to buy and offers exist.
     */
    private Enum premiumBuyState;
    private Spinner filter;
    private GameSettings selectedGameSet;
    /**
     * State that currentPageGoBack returns to.
     */
    private Enum backState;
    private GenComparePastAdapter.OnEndOfListListener listener;
    /**
     * True when the feature was bought outright or counted uses remain. It decides both the
     * premium suffix on spinner labels and whether a filtered selection runs or opens the buy
     * dialog; it is recomputed after uses are spent or earned.
     */
    private boolean isPremiumOn = BuyUtil.hasEverMatchedBought() || BuyUtil.getEverMatchedValue() > 0;
    /**
     * Loaded rewarded ad, or null when none is loaded or the last one was dismissed.
     */
    private RewardedAd rewardedAd;

    public CompareListView(CustomFragment parent, Enum backState, Enum premiumBuyState) {
        super(parent, R.layout.game_gen_list_layout, R.drawable.ic_back);
        this.backState = backState;
        this.premiumBuyState = premiumBuyState;
    }

    @Override
    public String getActionBarTitle() {
        // The title comes from the GameSettings stored under "GAME_SELECTEd"; the cast and call
        // assume that state is already set.
        return ((GameSettings) fragment.getState("GAME_SELECTEd")).getGameNameCountry();
    }

    @Override
    public boolean currentPageGoBack() {
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    /**
     * Spinner callback that turns a position into a query: 0 shows the latest draws, 1 the draws
     * matching none of the player's numbers, and higher positions a match query that receives the
     * position itself.
     */
    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        ArrayAdapter<String> mLocalAdapter;
        Activity mLocalContext;
        GamesResultsNY mainResult;

        public myOnItemSelectedListener(Activity ctx, ArrayAdapter<String> adapt, GamesResultsNY mainResultG) {
            mLocalAdapter = adapt;
            mLocalContext = ctx;
            mainResult = mainResultG;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long arg3) {
            ArrayList<GamesResultsNY> recentRes;
            // Position 0 is free and reloads the first page of draws, replacing whatever a filter
            // showed before.
            if (pos < 1) {
                Logs.logMsg("POS 0.");
                gamesResultsFromDB = DbOpenHelper.getGamesResultsFromDB(selectedGameSet.getGameId(),
                        Constants.LIST_SIZE);
                adapter.clear();
                adapter.addAll(gamesResultsFromDB);

                adapter.notifyDataSetChanged();
            } else if (isPremiumOn) {
                //Consume uses if bought
                if (!BuyUtil.hasEverMatchedBought() && BuyUtil.getEverMatchedValue() > 0) {
                    BuyUtil.useOneEverMatchUse();
                    Toast.makeText(MainApplication.getAppContext(), String.format(getString(R.string.magic_wand_toast_msg), "" + BuyUtil.getEverMatchedValue()), Toast.LENGTH_SHORT).show();
                }
                if (pos == 1) {
                    recentRes = DbOpenHelper.getGamesResultsThatNotMatch(selectedGameSet, null, mainResult);
                } else {
                    recentRes = DbOpenHelper.getGamesResultsThatMatch(selectedGameSet, null, mainResult, pos);
                }
                Logs.logMsg(" It matches " + recentRes.size() + " times");
                adapter.clear();
                // Each result is appended at the end, keeping the order the query returned.
                for (GamesResultsNY gr : recentRes)
                    adapter.insert(gr, adapter.getCount());
                // An empty query still clears the list, so the user sees an empty list behind the
                // error dialog.
                if (recentRes.size() < 1) {
                    DialogUtil.showErrorDialog(fragment, 12432132, getString(R.string.no_match),
                            getString(R.string.no_ball_match_msg));
                    Logs.logMsg(" NO matches for these numbers");
                }

                adapter.notifyDataSetChanged();
                if (isPremiumOn !=(BuyUtil.hasEverMatchedBought() || BuyUtil.getEverMatchedValue() > 0)) {
                    Logs.logMsg("Update Spinner!");
                }
                if(!BuyUtil.hasEverMatchedBought() && BuyUtil.getEverMatchedValue() < 0)
                    setSpinner(filter);
                // Access is re-read after the possible decrement, so once the last use is spent
                // the next filtered pick opens the buy dialog instead.
                isPremiumOn = BuyUtil.hasEverMatchedBought() || BuyUtil.getEverMatchedValue() > 0;
            } else {
                // Without access the selection is not applied, and the list keeps its current
                // rows.
                showDialogReward();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Rebuilds the spinner items from the current isPremiumOn and game settings, then attaches a
     * new selection listener bound to the current mainResult. It must run after mainResult and
     * selectedGameSet are read.
     */
    public void setSpinner(Spinner spinner) {
        Logs.logMsg("Set spinner");
        ArrayAdapter<String> adapterG = new ArrayAdapter<String>(fragment.getActivityOnScreen(),
                R.layout.simple_spinner_item, getSpinnerItems());
        adapterG.setDropDownViewResource(R.layout.simple_spinner_item);
        spinner.setAdapter(adapterG);
        spinner.setOnItemSelectedListener(new myOnItemSelectedListener(fragment.getActivityOnScreen(), adapterG, mainResult));
    }

    /**
     * Builds labels whose positions line up with onItemSelected: all results, then no match, then
     * for each count i from 1 to main plus bonus balls an exact-i entry followed by an i-based
     * "some" entry. The last count has no "some" entry. With 5 main balls and 1 bonus ball that
     * gives 2 + 6 + 5 = 13 items, with exact 1 at position 2 and "some" 1 at position 3. Without
     * access, each filter label gets the premium suffix.
     */
    private List<String> getSpinnerItems() {
        List<String> categories = new ArrayList<String>();
        categories.add(getString(R.string.all_results));
        categories.add(getString(R.string.no_ball_match) + (isPremiumOn?"":" "+getString(R.string.premium)));
        for (int i = 1; i <= (selectedGameSet.getBallsToExtractInt() + selectedGameSet.getBonusBallsToGetInt()); i++) {
            String matchingPairs;//This if with Placeholders
            if (i == 1)
                matchingPairs = getString(R.string.exact_one_match);
            else
                matchingPairs = String.format(getString(R.string.exact_match), i);
            categories.add(matchingPairs + (isPremiumOn?"":" "+getString(R.string.premium)));
            if (i != (selectedGameSet.getBallsToExtractInt() + selectedGameSet.getBonusBallsToGetInt())) {
                matchingPairs = String.format(getString(R.string.some_match), i) + (isPremiumOn?"":" "+getString(R.string.premium));
                categories.add(matchingPairs);
            }
        }
        return categories;
    }

    @Override
    public void configureForPageState(ViewGroup viewGrp, LayoutInflater infl, Resources res) {
        // Both state keys must already be set by the page that opened this one; getSpinnerItems
        // needs selectedGameSet when setSpinner runs below.
        mainResult = (GamesResultsNY) fragment.getState("GENERAT");
        selectedGameSet = (GameSettings) fragment.getState("GAME_SELECTEd");
        listOfGames = (ListView) viewGrp.findViewById(R.id.games_listview);
        filter = (Spinner) viewGrp.findViewById(R.id.spinner_filter);
        // The spinner listener writes into adapter, which is only created at the end of this
        // method, so selection callbacks must not arrive before then.
        setSpinner(filter);
        TextView gameName = (TextView) viewGrp.findViewById(R.id.game_name_list);
        BallsLayout numbersNY = (BallsLayout) viewGrp.findViewById(R.id.balls_container);
        TextView matchMsg = (TextView) viewGrp.findViewById(R.id.tv_select_games_msg);
        matchMsg.setText(R.string.compare_past);
        if (mainResult != null) {
            gameName.setVisibility(View.VISIBLE);
            gameName.setText(getString(R.string.yourGame));
            numbersNY.setVisibility(View.VISIBLE);
            numbersNY.removeAllViews();
            numbersNY.ballsList(fragment.getActivityOnScreen(), mainResult, false, false, null);
        } else {
            gameName.setVisibility(View.GONE);
            numbersNY.setVisibility(View.GONE);
        }
        // Paging callback for the adapter: it uses the last shown draw's date as the cursor for
        // the next Constants.LIST_SIZE draws. It inserts that page into the adapter itself and
        // also returns it. Filtered lists get an empty list, so they never grow past the query
        // result.
        listener = new GenComparePastAdapter.OnEndOfListListener() {
            @Override
            public ArrayList<GamesResultsNY> addMoreResults(GamesResultsNY lastGameResInList) {
                ArrayList<GamesResultsNY> moreResults = null;
                // Only the unfiltered list loads more results from the db
                if (filter.getSelectedItemPosition() < 1) {
                    moreResults = DbOpenHelper.getGamesResultsFromDB(selectedGameSet.getGameId(),
                            lastGameResInList.getDrawDateLong(), Constants.LIST_SIZE);
                    for (GamesResultsNY d : moreResults) {
                        adapter.insert(d, adapter.getCount());
                    }
                } else {
                    moreResults = new ArrayList<>();
                }
                return moreResults;
            }
        };
        // The adapter starts empty; rows appear only when the spinner reports a selection.
        adapter = new GenComparePastAdapter(fragment,
                new ArrayList<GamesResultsNY>(), mainResult, backState, listener);
        listOfGames.setAdapter(adapter);
    }

    /**
     * Starts loading the ad before asking, so a loaded ad may be ready if the user picks the free
     * reward.
     */
    private void showDialogReward() {
        loadRewardAd();
        DialogUtil.showDialog(fragment, DIALOG_MATCH_BUY,
                getString(R.string.premium_feature),
                getString(R.string.ever_matched_dialog_msg) + "\n" + getString(R.string.you_can_buy_later),
                R.string.buy, R.string.free_reward, R.string.cancel);
    }

    @Override
    public void positiveActionDialogClick(int id, String... params) {
        // When offers are available the user goes to the buy page; otherwise the store purchase
        // for the ever-matched SKU starts at once.
        if (id == DIALOG_MATCH_BUY) {
            if (FeaturesUtil.isAnyOfferAvailable()) {
                Logs.pushClickedEvents("COMPARE", "FEATURE", "Click_DLG_EVR_MTCH", "POS_DLG_EVR_MTCH_BUY");
                fragment.configurePage(premiumBuyState, MyFragment.ShiftStyle.SHIFT_FROM_BOTTOM);
            } else
            {
                //If nothing to show then go to the paying page directly.
                BuyUtil.buyItem(fragment.getActivityOnScreen(), getString(R.string.sku_ever_matched));
                BuyUtil.createDeal("EVER_MATCHED");
            }
        } else if(id ==DIALOG_MATCH_REWARDS) {
            // A deal is created whether or not the ad is ready. Without a loaded ad, this click
            // only starts a load and the user must try again.
            BuyUtil.createDeal("EVER_MATCHED");
            if (rewardedAd != null) {
                Logs.pushClickedEvents("REWARDS", "FEATURE", "Click_DLG_EVR_MTCH", "POS_DLG_EVR_MTCH_REWARDS");
                showRewardAds();
            } else
            {
                Logs.pushClickedEvents("REWARDS", "FEATURE", "NOT_LOADED_EVR_MTCH", "EVR_MTCH_NOT_LOAD");
                loadRewardAd();
            }
        }
    }

    @Override
    public void negativeActionDialogClick(int id, String... params) {
        if (id == DIALOG_MATCH_BUY) {
           // The reward dialog appears only when isNetworkAvailable returns null or empty text;
           // otherwise declining the buy prompt does nothing more.
           if(TextUtils.isEmpty(MainApplication.isNetworkAvailable()))
           {
               loadRewardAd();
               DialogUtil.showDialog(fragment, DIALOG_MATCH_REWARDS,
                       getString(R.string.free_reward),
                       getString(R.string.free_reward_msg_ever_matched),
                       R.string.reward_watch,R.string.cancel);
               Logs.pushClickedEvents("REWARDS", "COMPARE", "EVR_MTCH_DIALOG", "NG_DLG_EVR_MTCH");
            }
        }
        else if(id ==DIALOG_MATCH_REWARDS) {
            BuyUtil.createDeal("EVER_MATCHED");

            Logs.pushClickedEvents("REWARDS", "COMPARE", "Cancel_DIALOG", "NG_DLG_EVR_MTCH_REWARDS");
            //When not buying, but choosing reward, send them a deal
        }
    }
    /**
     * Skips ads when the feature is bought or any use remains. Otherwise it either reuses a loaded
     * ad and only shows the banner, or requests a new ad whose load callback shows the banner and
     * stores the ad.
     */
    private void loadRewardAd() {

        if(!BuyUtil.hasEverMatchedBought() && BuyUtil.getEverMatchedValue() < 1)
        {
            Logs.logMsg("is NOT premium EVER WON so load reward Ads.");
            if(rewardedAd == null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.

                        Logs.logMsg("onAdShowedFullScreenContent. Send Analytics");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Logs.logMsg("onAdDismissedFullScreenContent. Send Analytics");
                        // A shown rewarded ad cannot be shown again, so it is dropped and the next
                        // loadRewardAd requests a fresh one.
                        rewardedAd = null;
                        PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                    }
                };
                RewardedAd.load(fragment.getContext(), fragment.getString(R.string.ad_reward_ever_matched),
                        adRequest, new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(RewardedAd ad) {
                                //Set the reward banner
                                setRewardsBannerEverMatched();
                                // The ad is stored here so a banner click can show it, and the
                                // callback attached next clears it on dismissal.
                                rewardedAd = ad;
                                rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);

                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // On failure rewardedAd stays null, so a later showRewardAds call
                                // or reward click starts the load again.
                                Logs.logE("Error loading rewards EVER MATCH." + loadAdError.getMessage());
                                Logs.pushClickedEvents("REWARDS", "Error", "NOT_LOADED_EVR_MTCH", "NOT_LOAD_E:" + loadAdError.getCode() + loadAdError.getMessage());
                                super.onAdFailedToLoad(loadAdError);
                            }
                        });
            } else {
                //Set the reward banner
                setRewardsBannerEverMatched();
            }
        } else {
            Logs.logMsg("It IS premium EVER WON so NO reward Ads.");
        }
    }

    /**
     * Shows the loaded ad and records the time under "AdsClick". Without an ad it logs the miss
     * and starts a load instead, so nothing is shown this time.
     */
    private void showRewardAds() {
        if (rewardedAd != null) {
            PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
            rewardedAd.show(fragment.getLifecycleActivity(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Adds the reward amount to the remaining uses; the next filter uses them.
                    BuyUtil.saveEverMatchUse(BuyUtil.getEverMatchedValue() + rewardItem.getAmount());
                    // isPremiumOn must be refreshed here, because onItemSelected reads only this
                    // field to choose between running a filter and opening the buy dialog.
                    isPremiumOn = BuyUtil.hasEverMatchedBought() || BuyUtil.getEverMatchedValue() > 0;
                    String rewardMsg = getString(R.string.reward_received_ever_matched);
                    Toast.makeText(fragment.getContext(), rewardMsg, Toast.LENGTH_SHORT).show();
                    Logs.logMsg(rewardMsg);
                    // Handle the reward.
                    Logs.pushClickedEvents("REWARDS", "EVER_MATCHED", "EVR_MTCH:" + rewardItem.getAmount(), "REWARD PRVD:" + BuyUtil.getMagicCurrentValue());
                }
            });
            Logs.logMsg("!!!!!!!!!!!! REWARD VIDEO EVER MATCH is LOADED ****");
        } else {
            Logs.pushClickedEvents("REWARDS", "EVER_MATCHED", "NOT_LOADED_EVR_MTCH", "EVR_MTCH_NOT_LOAD");
            loadRewardAd();
        }
    }

    /**
     * Shows a single promotion in the offers container unless the user snoozed it. Closing it
     * snoozes for DISS_TIME_SHORT, and tapping it snoozes for DISS_TIME before showing the ad; for
     * example, if it is closed at time T it stays hidden until T + 60000 ms.
     */
    public void setRewardsBannerEverMatched() {
        LinearLayout offersContainer = (LinearLayout) fragment.getView().findViewById(R.id.offers_container);
        String promotionTitle = fragment.getResources().getString(R.string.free_reward);
        String promotionMsg = fragment.getResources().getString(R.string.free_reward_msg_ever_matched);
        long DISS_TIME = 180000;//3 min.
        long DISS_TIME_SHORT = 60000;//1 min.
        long isDismissedTill = PrefUtils.loadFromPrefsLong("ADS_DISMISS_MS_EVER_MATCHED", 0);
        // A stored time of 0 means it was never snoozed, and a time in the past lets the banner
        // show again.
        if (isDismissedTill != 0 && isDismissedTill > System.currentTimeMillis()) {
            Logs.logE("USER dismissed the reward Ever matched." + TimeUtil.getTimeFromMilsec(System.currentTimeMillis() - isDismissedTill));
            return;
        }

        // Both texts must be non-empty for the banner to be built; otherwise the container is left
        // as it is.
        if (promotionTitle != null && promotionTitle.length() > 0
                && promotionMsg != null && promotionMsg.length() > 0) {

            RelativeLayout promoteLayout = (RelativeLayout) LayoutInflater.from(fragment.getActivityOnScreen()).
                    inflate(R.layout.promote_layout, null);
            TextView promotionTitleTv = (TextView) promoteLayout.findViewById(R.id.promote_ttl);
            TextView promotionMsgTv = (TextView) promoteLayout.findViewById(R.id.promote_msg);
            promotionTitleTv.setText(promotionTitle);
            promotionMsgTv.setText(promotionMsg);

            ImageView iconDash = (ImageView) promoteLayout.findViewById(R.id.icon_promote);
            iconDash.setBackground(fragment.getResources().getDrawable(R.drawable.ic_ads));
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 renders the ad icon in grayscale.
            matrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            iconDash.setColorFilter(filter);
            View closeButton = promoteLayout.findViewById(R.id.close_promote);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    offersContainer.removeAllViews();
                    PrefUtils.saveToPrefsLong("ADS_DISMISS_MS_EVER_MATCHED", System.currentTimeMillis() + DISS_TIME_SHORT);
                }
            });
            closeButton.setVisibility(View.VISIBLE);
            promoteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logs.pushClickedEvents("REWARDS", "Click_EVER_MATCHED", fragment.getInitialSelectedWindow().name(), "view_item");
                    PrefUtils.saveToPrefsLong("ADS_DISMISS_MS_EVER_MATCHED", System.currentTimeMillis() + DISS_TIME);
                     showRewardAds();
                }

            });

            // Clearing first keeps at most one banner, since loadRewardAd can call this again on
            // every prompt.
            offersContainer.removeAllViews();
            offersContainer.addView(promoteLayout);
        }
    }
}
