/*
 * Lazily created singleton that reports whether the user owns the lifetime in-app product, and
 * passes price lookup, buying and consuming on to the shared PurchaseHelper. Creating it
 * initializes PurchaseHelper with this object as its InitCallback, which supplies an empty
 * subscription list and the single in-app SKU. isVip checks the purchases PurchaseHelper holds now
 * and falls back to a flag kept in shared preferences.
 */
package com.dramenix.dragonmap.common.manager;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.common.Constant;
import com.dramenix.dragonmap.util.base.SharedPreferencesUtil;
import com.minovex.purchase.PurchaseHelper;
import com.minovex.purchase.model.InitCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyPurchaseHelper implements InitCallback {

    private static MyPurchaseHelper instance;

    // 内购商品id
    public static final String SKU_IN_APP_LIFE_TIME = "small_gold";

    /**
     * Returns false when PurchaseHelper has no purchase list; otherwise true as soon as any SKU in
     * vipSkus is among the purchased SKUs, e.g. purchases [small_gold, x] give true and [x] gives
     * false.
     */
    public boolean isVipOnMemory() {
        List<Purchase> purchases = PurchaseHelper.getInstance().getPurchaseList();
        if (purchases != null) {
            // 当前的会员商品ids
            List<String> vipSkus = Arrays.asList(SKU_IN_APP_LIFE_TIME);
            // 购买商品的skus
            List<String> purchaseSkus = new ArrayList<>();
            for (Purchase purchase : purchases) {
                purchaseSkus.add(purchase.getSku());
            }
            // 没有交集则表示不是VIP
            for (String vipSku : vipSkus) {
                if (purchaseSkus.contains(vipSku)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Stores the OR of the live result and the stored flag, so once true is stored this method
     * keeps returning true even if the live purchase list later lacks the SKU.
     */
    public boolean isVip() {
        boolean isVip = this.isVipOnMemory();
        if (!isVip) {
            isVip = SharedPreferencesUtil.getParams(App.getInstance(), Constant.KEY_LAST_RECORD_IS_VIP, false);
        }
        SharedPreferencesUtil.putParams(App.getInstance(), Constant.KEY_LAST_RECORD_IS_VIP, isVip);
        return isVip;
    }

    public String getPriceBySkuName(String skuName) {
        return PurchaseHelper.getInstance().getPriceBySkuName(skuName);
    }

    public void doBuy(Activity activity, String skuName) {
        PurchaseHelper.getInstance().buy(activity, skuName);
    }

    public void consume(Activity activity, String skuName) {
        PurchaseHelper.getInstance().consumeAsync(activity, skuName);
    }

    @Override
    public List<String> getSubscribeSkuList() {
        // 订阅列表
        return new ArrayList<>();
    }

    @Override
    public List<String> getInAppSkuList() {
        // 内购列表
        return Arrays.asList(SKU_IN_APP_LIFE_TIME);
    }

    private MyPurchaseHelper() {
        // 以本对象注册商品并连接 Google Play
        PurchaseHelper.getInstance().init(App.getInstance(), this);
    }

    public static MyPurchaseHelper getInstance() {
        if (instance == null) {
            synchronized (MyPurchaseHelper.class) {
                // The second null check inside the lock keeps two racing threads from both
                // constructing the helper and initializing PurchaseHelper twice.
                if (instance == null) {
                    instance = new MyPurchaseHelper();
                }
            }
        }
        return instance;
    }

}
