/*
 * A one-time product: it reports BillingClient's INAPP type and keeps the base class's false
 * subscription flag.
 */
package com.minovex.purchase.model.sku;

import com.android.billingclient.api.BillingClient;

/**
 * 一次性商品
 */
public class InAppSku extends AbstractSku {

    public InAppSku(String sku) {
        super(sku);
    }

    @Override
    public String getType() {
        return BillingClient.SkuType.INAPP;
    }
}
