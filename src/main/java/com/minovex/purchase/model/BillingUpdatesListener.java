package com.minovex.purchase.model;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * BillingManager 的回调接口：连接完成、消费完成和购买项目更新。
 */
public interface BillingUpdatesListener {

    /** BillingClient 连接完成 */
    void onBillingClientSetupFinished();

    /**
     * 消费完成
     * @param token 被消费项目的购买凭证
     * @param resultCode 消费的结果码，0 为成功
     */
    void onConsumeFinished(String token, int resultCode);

    /**
     * 购买项目更新
     * @param purchases 当前已购买的项目列表
     */
    void onPurchasesUpdated(List<Purchase> purchases);
}
