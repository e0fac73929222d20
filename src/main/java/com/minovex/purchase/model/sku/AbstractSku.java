/*
 * Base class for a product entry: the SKU string is fixed at construction and the details are
 * filled in later. Subclasses supply only the type and the subscription flag.
 */
package com.minovex.purchase.model.sku;

import com.android.billingclient.api.SkuDetails;

/**
 * 一个注册过的商品：它的 SKU、类型（"subs" 或 "inapp"）和从 Google 查询到的详情（价格等）。
 */
public abstract class AbstractSku {

    private final String sku;

    private SkuDetails skuDetails;

    public AbstractSku(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /** BillingClient.SkuType 中的类型 */
    public abstract String getType();

    /**
     * SubscribeSku overrides this to return true.
     */
    public boolean isSubscribeSku() {
        return false;
    }

    /** 查询成功之前为 null */
    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }
}
