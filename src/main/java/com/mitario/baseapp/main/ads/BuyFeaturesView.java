/*
 * Builds the purchase page that lists in-app items and subscriptions as cards inside the buy
 * container, drawing on the SKU and purchase caches held by MainApplication. The page setup first
 * puts in a discounted offer card when an offer is active and not yet bought, then hands the
 * cached SKU list to displayItems, which sorts items into groups and appends them in a set order.
 * getPurchaseFromSku matches a SKU to an owned purchase, also checking its offer variants.
 * getBuyView inflates and colours one card and wires its click either to start a purchase or to
 * open subscription management.
 */
package com.mitario.baseapp.main.ads;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class BuyFeaturesView extends CustomWindow {
    static final String TAG = "LottoApp";
    public static final String SELECTED_CHK_KEY = "dkfj_sdfh_dfghsk";

    private Enum backState;
    private LinearLayout buyContainer;
    private TextView detailsView;
    private String selectedSKU;

    public BuyFeaturesView(CustomFragment fragment, Enum backState) {
        // With no back state the action bar shows the launcher icon instead of the back arrow.
        super(fragment, R.layout.buy_view,backState == null ? R.drawable.ic_launcher :R.drawable.ic_back);
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.removeAds);
    }

    @Override
    public boolean currentPageGoBack(){
        // Returning false when no back state was given leaves the back press to the caller.
        if(backState != null) {
            fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_FROM_TOP);
            return true;
        }
        return false;
    }


    /**
     * Configure page
     */
    @Override
    public void configureForPageState(final ViewGroup rootView, final LayoutInflater inflater, Resources resources) {
        buyContainer = rootView.findViewById(R.id.container_buy);

        TextView sub = rootView.findViewById(R.id.manage_sub);
        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSubGoogle();
            }
        });

        //OFFER item is buy first
        SkuDetails buyItemOfered = MainApplication.getBuyItem(FeaturesUtil.getOfferFromType(fragment.getActivityOnScreen().getResources(), PrefUtils.loadFromPrefs("OFFER_TYPE","none"),PrefUtils.loadFromPrefs("OFFER_DISC","100")));
        // Even when a matching SKU exists, the offer card is only shown while FeaturesUtil reports
        // an active offer.
        SkuDetails buyItemOferedShow = FeaturesUtil.isAnyOfferAvailable() ? buyItemOfered : null;
        //add only if not already bought
        if (buyItemOferedShow != null && getPurchaseFromSku(FeaturesUtil.getSkuFromOffer(fragment.getActivityOnScreen().getResources(),buyItemOfered.getSku())) == null) {
            // The offer is passed as both the item and its sale option, which gives it the sale
            // colours and the limited-time label in getBuyView.
            buyContainer.addView(getBuyView(inflater, buyItemOferedShow, buyItemOferedShow,null));
        }

        // Cards come from the cached SKU list when it has entries; otherwise both catalogues are
        // fetched and the cards are built from the subscription query's callback.
        if (MainApplication.getAllBuyItems().size() > 0){
            displayItems(inflater, MainApplication.getAllBuyItems());
        }
        else{
            Logs.logMsg("no item to display. Refresh list of items.");
            try {
                // The in-app query gets no listener, so its results only appear if they reach the
                // cache before the subscription callback reads it.
                BuyUtil.queryItemsInApp(fragment.getActivityOnScreen(),null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            BuyUtil.queryItemsSubscr(fragment.getActivityOnScreen(), new Listeners.OnFinishSkuItemsQuery() {
                @Override
                public void onFinish(List<SkuDetails> items) {
                    Logs.logMsg("the purchases are refreshed! It should show the list of items.");
                    displayItems(inflater, MainApplication.getAllBuyItems());
                    if (MainApplication.getAllBuyItems().size() < 1) {
                        //in cas it takes long time to refresh the data and the time expires we make a new try to complete all items.
                        rootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fragment.refreshCurrentState();
                            }
                        }, 2000);
                    }
                }
            });
        }

        if (MainApplication.isDebug())
            Logs.logE("Items:" + BuyUtil.logAllFeatures());

    }

    /**
     * Opens the store's subscription management page through an ACTION_VIEW intent; if starting
     * the activity throws, a long toast is shown instead.
     */
    private void startSubGoogle(){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/account/subscriptions"));
            fragment.getActivityOnScreen().startActivity(intent);
        }catch (Exception e){
            Toast.makeText(fragment.getActivityOnScreen(),"Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }



    /**
     * Cards are appended in groups: unowned items that are neither in-app nor "give" are added as
     * the loop meets them, then unowned in-app items, then unowned "give" items, then owned items.
     */
    private void displayItems(LayoutInflater inflater, ArrayList<SkuDetails> allBuyItems) {
        // The retired SKUs come as a single string resource, and each SKU is tested with contains,
        // so a substring match counts as retired.
        String retired = inflater.getContext().getResources().getString(R.string.sku_retired);

        ArrayList<SkuItem> purchased = new ArrayList<>();
        ArrayList<SkuItem> othersPurchased = new ArrayList<>();
        ArrayList<SkuItem> comming = new ArrayList<>();

        if (allBuyItems.size() > 0) {
            for (SkuDetails item : allBuyItems) {
                Logs.logMsg("item:" + item.toString());

                //show purchased but the sunscription is retired
                //this is for users that bought subscription in a past
                boolean showPurchasedRetired = retired.contains(item.getSku()) && getPurchaseFromSku(item.getSku()) != null ? true : false;

                //do not show retired items until they are bought
                if (retired.contains(item.getSku())) {
                    if (showPurchasedRetired) {
                        Logs.logMsg("sku: " + item.getSku() + " is purchased");
                        purchased.add(new SkuItem(item, getPurchaseFromSku(item.getSku())));
                    }
                    continue;
                }

                // SKUs containing "_50" are skipped unless they also contain "give", and every
                // "_80" SKU is skipped, so those variants get no card of their own here.
                if (item.getSku().contains("_50") && !item.getSku().contains("give")) {
                    continue;
                }

                if (item.getSku().contains("_80")){
                    continue;
                }

                Purchase purchaseSet = getPurchaseFromSku(item.getSku());
                Logs.logMsg("purchase SET:" + purchaseSet);
                if (purchaseSet != null) {
                    purchased.add(new SkuItem(item, purchaseSet));
                } else
                    if (item.getSku().contains("give")) {
                        othersPurchased.add(new SkuItem(item, null));
                    } else if ("inapp".equals(item.getType())) {
                        comming.add(new SkuItem(item, null));
                    } else if ("subs".equals(item.getType()) && BuyUtil.hasAllSubscription() && TextUtil.getString(R.string.sku_all_y).contains(item.getSku())) {
                        //all subscriptions are bought, this one is not displayed
                        Logs.logMsg("sku subs is bought!");
                    } else {
                        buyContainer.addView(getBuyView(inflater, item, null,null));
                    }
            }
        } else
            Logs.logE("no items in the list.");

        showItems(inflater, comming);
        showItems(inflater, othersPurchased);
        showItems(inflater, purchased);
    }

    /**
     * Turns an ISO 8601 period into "amount unit" text: "P1W" gives "1" plus the week string, and
     * "P3D" gives "3" plus the plural days string. An empty input, or an amount that does not
     * parse, gives ""; an unknown unit letter leaves only the number and a space.
     */
    private String getPeriod(String skuPeriod){
        if (TextUtils.isEmpty(skuPeriod))
            return "";
        try{
            // ISO 8601 period: "P" + amount + unit letter
            int i = Integer.parseInt(skuPeriod.substring(1, skuPeriod.length() - 1));
            String unit = skuPeriod.substring(skuPeriod.length() - 1);
            return i + " " + ("W".equals(unit)? fragment.getString(R.string.week) :
                            "Y".equals(unit)? fragment.getString(R.string.year) :
                            "M".equals(unit)? fragment.getString(R.string.month) :
                            "D".equals(unit)? fragment.getString((i>1) ? R.string.days : R.string.day):"");
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Looks for an owned purchase of the SKU itself, then of its "20" offer variant, then of its
     * "50" variant, and returns the first found or null.
     */
    private Purchase getPurchaseFromSku(String sku) {
        ArrayList<String> list = new ArrayList<>();
        list.add(sku);
        Purchase purchase = MainApplication.getPurchase(list);

        if (purchase == null){
            ArrayList<String> list2 = new ArrayList<>();
            list2.add(FeaturesUtil.getOfferFromSku(fragment.getResources(),sku, "20"));
            purchase = MainApplication.getPurchase(list2);
        }
        if (purchase == null){
            ArrayList<String> list2 = new ArrayList<>();
            list2.add(FeaturesUtil.getOfferFromSku(fragment.getResources(),sku, "50"));
            purchase = MainApplication.getPurchase(list2);
        }
        return purchase;
    }


    /**
     * Repeats the "_80" and "_50" filter from displayItems, then adds one card per item with its
     * purchase, which may be null.
     */
    private void showItems(LayoutInflater inflater, ArrayList<SkuItem> list) {
        if (list.size() > 0) {
            for (SkuItem item : list) {
                Logs.logMsg("item:" + item.getSkuDetails().toString());
                if (item.getSku().contains("_80") ||
                        (item.getSku().contains("_50") && !item.getSku().contains("give"))) {
                    continue;
                }
                buyContainer.addView(getBuyView(inflater, item.getSkuDetails(), null, item.getPurchase()));
            }
        }
    }


    /**
     * @param skuDetailsSale Sale option for this item.
     */
    private FrameLayout getBuyView(LayoutInflater inflater, final SkuDetails skuDetails, final SkuDetails skuDetailsSale, final Purchase purchase) {
        // Owned items use the black_top and back_card colours, sale offers black_bottom and ylish,
        // and all others mygray and background_card.
        int textColor = fragment.getColor(purchase != null ?  R.color.black_top: (skuDetailsSale == null) ? R.color.mygray : R.color.black_bottom);
        int backColor = fragment.getColor(purchase != null ?  R.color.back_card :  (skuDetailsSale == null) ? R.color.background_card : R.color.ylish);

        Logs.logMsg("purchase:" + purchase+ " \nskuDetailsSale:"  + skuDetailsSale);

        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.buy_item, null);
        final TextView buyName = (TextView) root.findViewById(R.id.buy_name);
        final TextView buyPrice = (TextView) root.findViewById(R.id.buy_price);
        final TextView buyDesc = (TextView) root.findViewById(R.id.buy_description);
        final TextView purchaseTime = root.findViewById(R.id.purcase_time);
        TextView saleDayLimitedTTL = root.findViewById(R.id.sale_limited);
        View clickableLayout = root.findViewById(R.id.clickable_overlay);
        TextView buyBtn = root.findViewById(R.id.offer_buy);
        TextView mCurrentTrialNotice = root.findViewById(R.id.buy_sub_term);
        View mPriceTag = root.findViewById(R.id.item_card);

        // The label shows the offer's time limit for an unowned sale, the free-trial length for an
        // unowned subscription, and is hidden in every other case.
        if (skuDetailsSale != null && purchase == null){
            saleDayLimitedTTL.setVisibility(View.VISIBLE);
            saleDayLimitedTTL.setText(R.string.offer_day_ttl);
        }else if ("subs".equals(skuDetails.getType()) && purchase == null){
            saleDayLimitedTTL.setVisibility(View.VISIBLE);
            saleDayLimitedTTL.setText(String.format(fragment.getString(R.string.subs_period),getPeriod(skuDetails.getFreeTrialPeriod())));
        }else{
            saleDayLimitedTTL.setVisibility(View.GONE);
        }

        purchaseTime.setVisibility(purchase != null ? View.VISIBLE : View.GONE);
        purchaseTime.setText(purchase == null ? "" : fragment.getString(R.string.prchs_time) + " " + TimeUtil.getDateTimeAsString(purchase.getPurchaseTime()));
        purchaseTime.setTextColor(textColor);

        String per = getString(R.string.per);
        String now_and = getString(R.string.now_and);
        String after = getString(R.string.after);
        String priceTxt = "";
        // With no introductory price the text is "price per period"; otherwise it states the intro
        // price and its period, then the regular price and period that follow once the intro
        // period is over.
        if (TextUtils.isEmpty(skuDetails.getIntroductoryPrice())) {
            priceTxt = skuDetails.getPrice() + " " + per + " " + getPeriod(skuDetails.getSubscriptionPeriod());
        }else{
            priceTxt = skuDetails.getIntroductoryPrice() + " " + per + " " + getPeriod(skuDetails.getIntroductoryPricePeriod()) + " " +  now_and + " " + skuDetails.getPrice() + " " + per + " " + getPeriod(skuDetails.getSubscriptionPeriod() )+ " " + after + " " + getPeriod(skuDetails.getIntroductoryPricePeriod());
        }

        // In-app items show only their plain price, subscriptions the period text built above, and
        // owned items show no price at all.
        priceTxt = purchase == null ?
                String.format(fragment.getString(R.string.price), ("subs".equals(skuDetails.getType()) ? priceTxt : skuDetails.getPrice() + "")) : "";
        // Only the title text before its first "(" is kept.
        buyName.setText(skuDetails.getTitle().substring(0, skuDetails.getTitle().indexOf("(")));
        buyName.setTextColor(textColor);
        buyPrice.setText(priceTxt);
        buyPrice.setTextColor(textColor);
        buyDesc.setTextColor(textColor);
        buyDesc.setText(skuDetails.getDescription());
        mPriceTag.setBackgroundColor(backColor);

        final View.OnClickListener buyOnclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (purchase == null){
                    // A sale card buys the sale SKU rather than its base SKU, and the same SKU is
                    // passed on to createDealFromSku right after the purchase flow starts.
                    String sku = (skuDetailsSale == null ? skuDetails : skuDetailsSale).getSku();
                    BuyUtil.buyItem(fragment.getActivityOnScreen(), sku);
                    BuyUtil.createDealFromSku(sku);
                }else {
                    // Clicking an owned subscription opens subscription management; clicking an
                    // owned in-app item does nothing.
                    if ("subs".equals(skuDetails.getType())){
                        startSubGoogle();
                    }
                }
            }
        };

        if (purchase == null) {
            buyBtn.setVisibility(View.GONE);
            buyBtn.setOnClickListener(buyOnclick);
            boolean subs = "subs".equals(skuDetails.getType());
            buyBtn.setText(subs ? R.string.start_trial : R.string.buy);
            mCurrentTrialNotice.setVisibility(subs ? View.VISIBLE : View.GONE);
            // The click handler sits on the overlay covering the whole card, so tapping anywhere
            // on an unowned item starts the purchase.
            clickableLayout.setOnClickListener(buyOnclick);
        } else{
            // Owned cards hide the price, button and trial notice and get no overlay click
            // handler.
            buyPrice.setVisibility(View.GONE);
            buyBtn.setVisibility(View.GONE);
            mCurrentTrialNotice.setVisibility(View.GONE);
        }


        return root;
    }


}
