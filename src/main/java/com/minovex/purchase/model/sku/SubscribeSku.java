/*
 * A subscription product: it reports BillingClient's SUBS type and overrides isSubscribeSku to
 * return true, where the base class returns false.
 */
package com.minovex.purchase.model.sku;

import com.android.billingclient.api.BillingClient;

/**
 * 订阅商品
 */
public class SubscribeSku extends AbstractSku {

    public SubscribeSku(String sku) {
        super(sku);
    }

    @Override
    public String getType() {
        return BillingClient.SkuType.SUBS;
    }

    @Override
    public boolean isSubscribeSku() {
        return true;
    }
}
