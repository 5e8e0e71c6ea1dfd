// Stand-in for Google Play Billing (com.android.billingclient.api), which no registry here serves: answers unpaid.
package com.android.billingclient.api;

/**
 * One product as the store lists it. The title follows the store's "Title (App name)" form.
 * Subscriptions are yearly with no free trial and no introductory price.
 */
public class SkuDetails {

    private final String sku;
    private final String type;
    private final String title;
    private final String price;

    SkuDetails(String sku, String type, String appName) {
        this.sku = sku;
        this.type = type;
        this.title = sku + " (" + appName + ")";
        // Prices are fixed here, unlike the store's per-product prices: $9.99 for a subscription,
        // $1.99 for anything else.
        this.price = BillingClient.SkuType.SUBS.equals(type) ? "$9.99" : "$1.99";
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getSubscriptionPeriod() {
        return BillingClient.SkuType.SUBS.equals(type) ? "P1Y" : "";
    }

    public String getFreeTrialPeriod() {
        return "";
    }

    public String getIntroductoryPrice() {
        return "";
    }

    public String getIntroductoryPricePeriod() {
        return "";
    }

    @Override
    public String toString() {
        return "SkuDetails: {\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"title\":\"" + title
                + "\",\"price\":\"" + price + "\"}";
    }
}
