// Stand-in for Google Play Billing (com.android.billingclient.api), which no registry here serves: answers unpaid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchase. The app never creates one: only a test does, through the test-only constructors,
 * and hands it to BillingClient.addTestPurchase.
 */
public class Purchase {

    private final ArrayList<String> skus = new ArrayList<>();
    private final long purchaseTime;
    private final int purchaseState;
    private final String purchaseToken;
    private boolean acknowledged;

    /** Test-only: a purchased, not yet acknowledged purchase of sku made now. */
    public Purchase(String sku) {
        this(sku, System.currentTimeMillis(), PurchaseState.PURCHASED, false);
    }

    /** Test-only. */
    public Purchase(String sku, long purchaseTime, int purchaseState, boolean acknowledged) {
        this.skus.add(sku);
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        // The token is built from sku and time, unlike the store's opaque token: two purchases of
        // one sku in one millisecond share it.
        this.purchaseToken = "token." + sku + "." + purchaseTime;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void setAcknowledged() {
        acknowledged = true;
    }

    @Override
    public String toString() {
        return "Purchase: {\"productIds\":" + skus + ",\"purchaseTime\":" + purchaseTime + ",\"purchaseState\":"
                + purchaseState + ",\"purchaseToken\":\"" + purchaseToken + "\",\"acknowledged\":" + acknowledged + "}";
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    public static class PurchasesResult {

        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
