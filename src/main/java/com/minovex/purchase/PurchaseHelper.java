package com.minovex.purchase;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.minovex.purchase.manager.BillingManager;
import com.minovex.purchase.manager.SkuManager;
import com.minovex.purchase.model.BillingUpdatesListener;
import com.minovex.purchase.model.InitCallback;
import com.minovex.purchase.model.sku.AbstractSku;

import java.util.List;

/**
 * 这是一个 SDK 对外的类。采用单例模式来组织逻辑代码。
 * 该类将SDK 内部的两个内部核心的 BillingManager 实例 和 SkuManager 实例组织在一起，并通过 BillingUpdatesRelay 类来组织逻辑。
 * 该类对外暴露的 API 有：
 * 1. {@link #getInstance()} : 该方法是采用 Double Check 线程安全的双重检测方式防止单例对象被多重实例化。
 * 2. {@link #init(Context, InitCallback)} : 该方法是 SDK 的初始化方法。
 * 3. {@link #buy(Activity, String)} : 该方法是调用 Google 支付服务的入口。
 * 4. {@link #consumeAsync(Activity, String)} : 该方法是用来从 GooglePlay 消费一个之前购买过的物品的一个方法。
 * 5. {@link #getPriceBySkuName(String)} : 该方法是用来获取给定的产品的 SKU 的价格的。
 * 6. {@link #setForeignUpdateListener(BillingUpdatesListener)} : 该方法是提供给外部调用者设置一个回调接口以获取 SDK 本身的一些回调。
 * 7. {@link #getPurchaseList()} : 该方法用来获取当前已购买的项目列表。
 * 8. {@link #release()} : 释放资源。
 */
public class PurchaseHelper {
    private static final String TAG = "PurchaseHelper";

    /** 单例对象 */
    private static PurchaseHelper instance;

    /** Google 订阅管理对象 */
    private BillingManager mBillingManager;
    /** 产品管理对象 */
    private SkuManager mSkuManager;
    /** 全局上下文对象 */
    private Context mContext;
    /** 外部对象需要注册的一个回调 */
    private BillingUpdatesListener mForeignUpdateListener;

    /**
     * 私有的构造方法，采用单例模式
     */
    private PurchaseHelper(){}

    /**
     * 该方法单例获取 PurchaseHelper 对象。
     * @return PurchaseHelper 对象
     */
    public static PurchaseHelper getInstance() {
        // Only the first call, or the first call after release(), creates an instance. That
        // instance has no managers until init runs.
        if (instance == null) {
            synchronized(PurchaseHelper.class) {
                if (instance == null) {
                    instance = new PurchaseHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 出错时查询 BillingClient 的响应码
     */
    private void displayAnErrorIfNeeded() {
        // The response code is fetched but not used further.
        mBillingManager.getBillingClientResponseCode();
    }

    /**
     * 购买接口。
     * @param activity 发起购买的 Activity
     * @param skuName 产品的 SKU
     */
    public void buy(Activity activity, String skuName) {

        // A null name, or one not registered through InitCallback, returns silently with no
        // callback. init must have run first.
        if (skuName == null) {
            return;
        }

        AbstractSku abstractSku = mSkuManager.findAbstractSkuBySkuName(skuName);
        if (abstractSku == null) {
            return;
        }

        mBillingManager.startPurchaseFlow(activity, abstractSku.getSku(), null, abstractSku.getType());
    }

    /**
     * 消费完某个已购物项目方法。
     * @param activity 发起 activity
     * @param skuName 产品的 SKU
     */
    public void consumeAsync(Activity activity, String skuName) {
        if (skuName == null) {
            return;
        }

        // Only purchases already delivered through onPurchasesUpdated can be consumed. The first
        // one whose SKU matches is used.
        Purchase purchase = mSkuManager.findPurchaseBySkuName(skuName);
        if (purchase == null) {
            return;
        }

        mBillingManager.consumeAsync(purchase.getPurchaseToken());
    }

    /**
     * 获取某个产品的价格。
     * @param skuName 产品的 SKU。
     * @return 该产品在 Google 注册的价格
     */
    public String getPriceBySkuName(String skuName) {
        // Returns null for unknown names and also until the SKU details query has succeeded. A
        // price is only available after the billing client setup finishes.
        if (skuName == null) {
            return null;
        }

        AbstractSku abstractSku = mSkuManager.findAbstractSkuBySkuName(skuName);

        if (abstractSku != null && abstractSku.getSkuDetails() != null) {
            return abstractSku.getSkuDetails().getPrice();
        }

        return null;
    }

    /**
     * 获取已经购买过的项目列表。
     * @return 已经购买过的项目列表
     */
    public List<Purchase> getPurchaseList() {
        return mSkuManager.getPurchaseList();
    }

    /**
     * 初始化方法。
     * @param context 全局上下文对象
     * @param initCallback 初始化的回调接口。用来注册订阅项目和一次性项目的 Google 后台注册了的项目的 Sku
     */
    public void init(Context context, InitCallback initCallback) {
        // Calling init again replaces both managers, discarding purchases and details already
        // cached. Setup callbacks reach the outside listener only through BillingUpdatesRelay.
        mContext = context;

        mBillingManager = new BillingManager(context, new BillingUpdatesRelay());

        mSkuManager = new SkuManager(initCallback);
    }

    /**
     * 向 Google 后台异步查询全部订阅项目和一次性项目的详情。
     * @param listener 回调接口
     */
    public void querySkuDetailsAsync(SkuDetailsResponseListener listener) {
        // Two separate queries, so the listener can be invoked twice, once for "subs" and once for
        // "inapp".
        mBillingManager.querySkuDetailsAsync("subs",
                mSkuManager.getSubscribeSkuList(), listener);
        mBillingManager.querySkuDetailsAsync("inapp",
                mSkuManager.getInAppSkuList(), listener);
    }

    /**
     * 释放资源方法
     */
    public void release() {
        // Clears the singleton as well. The next getInstance returns a fresh object that needs
        // init again.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }

        instance = null;
    }

    /**
     * 设置外部调用者的回调接口
     * @param listener 外部调用者的回调接口
     */
    public void setForeignUpdateListener(BillingUpdatesListener listener) {
        mForeignUpdateListener = listener;
    }

    /**
     * 本类内部的消息组转类。
     */
    private class BillingUpdatesRelay implements BillingUpdatesListener {

        /**
         * BillingClient 启动完毕之后查询所有商品的详情，并通知外部回调。
         */
        @Override
        public void onBillingClientSetupFinished() {
            // The query is asynchronous. The outside listener below is notified before prices are
            // filled in, so getPriceBySkuName may still return null there.
            querySkuDetailsAsync(new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode,
                                                 List<SkuDetails> skuDetailsList) {
                                // Response code 0 with an empty list is handled like a failure.
                                // Each response only fills the details of the SKUs it contains.
                                if (responseCode == 0) {
                                    if (skuDetailsList.size() == 0) {
                                        displayAnErrorIfNeeded();
                                    } else {
                                        // Google 通讯成功
                                        mSkuManager.setSkuDetailsList(skuDetailsList);
                                    }
                                } else {
                                    displayAnErrorIfNeeded();
                                }
                            }
                        });

            if (mForeignUpdateListener != null) {
                mForeignUpdateListener.onBillingClientSetupFinished();
            }
        }

        /**
         * 此回调为消费之后。
         * @param token 此次点击消费的项目在此次消费请求的 TOKEN
         * @param resultCode 消费（提交到 Google 后台）的结果码
         */
        @Override
        public void onConsumeFinished(String token, int resultCode) {
            // The cached purchase is dropped only on result 0. The outside listener is told in
            // every case.
            if (resultCode == 0) {
                mSkuManager.removePurchaseByToken(token);
            }

            if (mForeignUpdateListener != null) {
                mForeignUpdateListener.onConsumeFinished(token, resultCode);
            }
        }

        /**
         * 购买项目更新的回调。
         * @param purchases 当前的购买项目列表，有可能是 null
         */
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {

            // A null list leaves the previous purchases in place, since setPurchaseList ignores
            // null.
            mSkuManager.setPurchaseList(purchases);

            if (mForeignUpdateListener != null) {
                mForeignUpdateListener.onPurchasesUpdated(purchases);
            }
        }
    }
}
