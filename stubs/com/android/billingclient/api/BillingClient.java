// Stand-in for Google Play Billing (com.android.billingclient.api), which no registry here serves: answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Connects at once and owns nothing: product queries list every requested id, purchase queries
 * answer an empty list and every billing flow ends cancelled by the user. Callbacks arrive on the
 * main looper, as with the store, so a Robolectric test idles the main looper to receive them.
 * Only a test may add a purchase, through addTestPurchase; nothing in the app calls it.
 */
public class BillingClient {

    private static final Map<String, List<Purchase>> testPurchases = new HashMap<>();

    private final String appName;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(String appName, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.appName = appName;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Test-only: queryPurchases(skuType) answers this purchase from now on. */
    public static void addTestPurchase(String skuType, Purchase purchase) {
        synchronized (testPurchases) {
            if (!testPurchases.containsKey(skuType)) {
                testPurchases.put(skuType, new ArrayList<Purchase>());
            }
            testPurchases.get(skuType).add(purchase);
        }
    }

    /** Test-only: forgets every purchase added by addTestPurchase. */
    public static void clearTestPurchases() {
        synchronized (testPurchases) {
            testPurchases.clear();
        }
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    /**
     * Always reports OK on the main looper and never calls onBillingServiceDisconnected, unlike
     * the store, whose connection can fail or drop.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Lists every requested id, known or not, with OK even before startConnection; the store
     * returns only configured products and answers SERVICE_DISCONNECTED when not connected.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> skuDetailsList = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            skuDetailsList.add(new SkuDetails(sku, params.getSkuType(), appName));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK), skuDetailsList);
            }
        });
    }

    /** Synchronous, as in the store's library of this generation. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (testPurchases) {
            if (testPurchases.containsKey(skuType)) {
                purchases.addAll(testPurchases.get(skuType));
            }
        }
        return new Purchase.PurchasesResult(purchases);
    }

    /** The flow opens and the user leaves it without buying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Shows no purchase screen and ignores activity and params: returns OK, then reports
        // USER_CANCELED with a null purchase list.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                }
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        // Marks matching test purchases acknowledged and answers OK whatever the token or
        // connection state.
        synchronized (testPurchases) {
            for (List<Purchase> purchases : testPurchases.values()) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                        purchase.setAcknowledged();
                    }
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        synchronized (testPurchases) {
            for (List<Purchase> purchases : testPurchases.values()) {
                for (int i = purchases.size() - 1; i >= 0; i--) {
                    if (purchases.get(i).getPurchaseToken().equals(params.getPurchaseToken())) {
                        purchases.remove(i);
                    }
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken());
            }
        });
    }

    public static class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // Unlike the store's build, which throws without a listener or enablePendingPurchases,
            // this accepts both missing.
            String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            return new BillingClient(appName, listener);
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }
}
