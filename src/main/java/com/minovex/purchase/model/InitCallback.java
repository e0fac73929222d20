package com.minovex.purchase.model;

import java.util.List;

/**
 * 注册商品的回调接口：PurchaseHelper.init 通过它取得在 Google 后台注册的订阅项目和一次性项目的 SKU。
 */
public interface InitCallback {

    /** 订阅项目的 SKU 列表 */
    List<String> getSubscribeSkuList();

    /** 一次性项目的 SKU 列表 */
    List<String> getInAppSkuList();
}
