package com.mitario.baseapp.main.ads;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

/**
 * A store item together with the purchase that owns it; the purchase is null when the item is not
 * owned.
 */
public class SkuItem {

    private final SkuDetails skuDetails;
    private final Purchase purchase;

    public SkuItem(SkuDetails skuDetails, Purchase purchase) {
        this.skuDetails = skuDetails;
        this.purchase = purchase;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getSku() {
        // skuDetails must not be null; it is read directly.
        return skuDetails.getSku();
    }

    public Purchase getPurchase() {
        return purchase;
    }
}
