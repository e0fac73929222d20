/*
 * Holds the registry of product names the SDK knows about, each wrapped as a subscription or
 * one-time item, together with the current purchases. The constructor builds the registry once
 * from InitCallback. Later, setSkuDetailsList attaches store details to registered entries,
 * setPurchaseList replaces the purchases and removePurchaseByToken trims them after a consume. The
 * lookup methods read this shared state and return null when nothing matches.
 */
package com.minovex.purchase.manager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.minovex.purchase.model.InitCallback;
import com.minovex.purchase.model.sku.AbstractSku;
import com.minovex.purchase.model.sku.InAppSku;
import com.minovex.purchase.model.sku.SubscribeSku;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理对外发布的订阅产品数据信息。
 */
public class SkuManager {

    /** 按产品名称存储所有产品的 SKU 对象 */
    private Map<String, AbstractSku> mGoodsSkuList;

    /** 一个保存当前已购买项目的列表 */
    private List<Purchase> mPurchaseList;

    /**
     * 产品管理类的构造方法。<br>
     * 主要为提供的商品对象列表赋值。
     * @param initCallback 产品注册的回调接口，从这里返回需要注册的商品信息
     */
    public SkuManager(InitCallback initCallback) {

        // The keys form a HashMap, so the name lists built below come out in no fixed order.
        mGoodsSkuList = new HashMap<>();

        // A null callback or null lists leave the registry empty, and every lookup then returns
        // null.
        if (initCallback != null && initCallback.getSubscribeSkuList() != null) {
            for (String skuName : initCallback.getSubscribeSkuList()) {
                mGoodsSkuList.put(skuName, new SubscribeSku(skuName));
            }
        }

        // One-time items are registered second, so a name present in both lists ends up as an
        // InAppSku because put overwrites.
        if (initCallback != null && initCallback.getInAppSkuList() != null) {
            for (String skuName : initCallback.getInAppSkuList()) {
                mGoodsSkuList.put(skuName, new InAppSku(skuName));
            }
        }

    }

    /**
     * 根据产品的名称获取产品的 SKU 对象。
     * @param skuName 产品名称
     * @return 该产品的 SKU 对象
     */
    public AbstractSku findAbstractSkuBySkuName(String skuName) {
        return mGoodsSkuList.get(skuName);
    }

    /**
     * 根据产品的名称获取该产品的购买信息。
     * @param skuName 产品名称
     * @return 该产品的购买信息
     */
    public Purchase findPurchaseBySkuName(String skuName) {
        // Stays null until setPurchaseList receives a non-null list; the first purchase whose name
        // matches is returned.
        if (mPurchaseList != null) {
            for (Purchase purchase : mPurchaseList) {
                if (purchase.getSku().equals(skuName)) {
                    return purchase;
                }
            }
        }

        return null;
    }

    /**
     * 获取所有的一次性商品项目名称列表
     * @return 所有的一次性商品项目名称列表
     */
    public List<String> getInAppSkuList() {
        // Built fresh on each call from the registry, so changing the returned list does not
        // change the registry.
        List<String> skuList = new ArrayList<>();

        for(Map.Entry<String, AbstractSku> entry : mGoodsSkuList.entrySet()) {
            AbstractSku sku = entry.getValue();
            if (!sku.isSubscribeSku()) {
                skuList.add(sku.getSku());
            }
        }
        return skuList;
    }

    /**
     * 获取当前含有的购买项目列表
     * @return 当前含有的购买项目列表
     */
    public List<Purchase> getPurchaseList() {
        // Returns the internal list itself, which may still be null.
        return mPurchaseList;
    }

    /**
     * 获取所有的订阅型项目名称列表
     * @return 所有的订阅型项目名称列表
     */
    public List<String> getSubscribeSkuList() {
        List<String> skuList = new ArrayList<>();

        for(Map.Entry<String, AbstractSku> entry : mGoodsSkuList.entrySet()) {
            AbstractSku sku = entry.getValue();
            if (sku.isSubscribeSku()) {
                skuList.add(sku.getSku());
            }
        }
        return skuList;
    }

    /**
     * 根据一个购买凭证移除一条购买项目
     * @param token 一次点击购买产生的购买凭证
     */
    public void removePurchaseByToken(String token) {
        if (mPurchaseList != null) {
            int i = 0;
            // Scans until the first purchase carrying the token. For example, tokens [a, b, c] and
            // token b stop at i=1, and that entry is removed; with no match i reaches the size and
            // nothing is removed.
            while(i < mPurchaseList.size() && !mPurchaseList.get(i).getPurchaseToken().equals(token)) {
                ++i;
            }
            if(i < mPurchaseList.size()) {
                mPurchaseList.remove(i);
            }
        }
    }

    /**
     * 替换为一组新的购买项目
     * @param purchaseList 一组购买项目
     */
    public void setPurchaseList(List<Purchase> purchaseList) {
        // A null argument keeps the previous purchases instead of clearing them; otherwise they
        // are copied into a new list, so later changes to the caller's list are not seen here.
        if (purchaseList != null) {
            mPurchaseList = new ArrayList<>();
            mPurchaseList.addAll(purchaseList);
        }
    }

    /**
     * 设置所有注册项目的详情，包含价格，历史价格等。
     * @param skuDetailsList 所有注册项目的详情
     */
    public void setSkuDetailsList(List<SkuDetails> skuDetailsList) {

        if (null == skuDetailsList) {
            return;
        }

        for (SkuDetails skuDetails : skuDetailsList) {

            // 剔除未注册的商品
            AbstractSku abstractSku = mGoodsSkuList.get(skuDetails.getSku());
            // Details for names that are not in the registry are dropped.
            if (abstractSku != null) {
                abstractSku.setSkuDetails(skuDetails);
            }
        }
    }
}
