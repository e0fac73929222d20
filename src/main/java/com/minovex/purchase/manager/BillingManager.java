/*
 * Wraps one BillingClient and sends every request through executeServiceRequest, which runs it at
 * once while connected and otherwise only after a fresh connection succeeds. One purchase list is
 * shared: the purchase query replaces its contents and a purchase-flow result appends to it. The
 * listener receives that same list object each time.
 */
package com.minovex.purchase.manager;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.minovex.purchase.model.BillingUpdatesListener;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 内部的 Google 支付管理类：包装 BillingClient。
 * 创建时连接 Google Play，连接完成后通知 {@link BillingUpdatesListener#onBillingClientSetupFinished()}
 * 并查询已购买的项目；之后的购买和消费结果也都通过该回调接口通知。
 * 连接断开时，下一个请求会先重新连接。
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Set to null only when destroy ends a connection that was ready.
     */
    private BillingClient mBillingClient;

    private final BillingUpdatesListener mBillingUpdatesListener;

    /** 当前已购买的项目 */
    private final List<Purchase> mPurchases = new ArrayList<>();

    /**
     * Set only by the connection callbacks: true on a setup result of OK, false on a disconnect.
     */
    private boolean mIsServiceConnected;

    /** 最近一次连接的结果码 */
    private int mBillingClientResponseCode = BillingResponse.SERVICE_DISCONNECTED;

    public BillingManager(Context context, BillingUpdatesListener updatesListener) {
        mBillingUpdatesListener = updatesListener;
        // The manager registers itself as the purchases listener, so the results of
        // launchBillingFlow arrive at onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(context).setListener(this).build();

        // The setup notice and the first purchase query run only if the first connection answers
        // OK; for any other code nothing is reported, and the code is kept in
        // mBillingClientResponseCode.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
                queryPurchases();
            }
        });
    }

    /**
     * 购买流程的结果。只有结果码为 0 时才把新的购买项目加入列表并通知；取消或出错时不通知。
     */
    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        if (resultCode == BillingResponse.OK && purchases != null) {
            // The listener gets the same mPurchases object every time, so a list it was given
            // earlier changes when later updates arrive.
            mPurchases.addAll(purchases);
            mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
        }
    }

    /**
     * 发起购买。
     * @param skuId 产品的 SKU
     * @param oldSkus 升级订阅时被替换的 SKU，可为 null
     * @param billingType BillingClient.SkuType 中的类型
     */
    public void startPurchaseFlow(final Activity activity, final String skuId,
                                  final ArrayList<String> oldSkus, final String billingType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSku(skuId).setType(billingType).setOldSkus(oldSkus).build();
                // The outcome is not returned here; it comes back through onPurchasesUpdated.
                mBillingClient.launchBillingFlow(activity, purchaseParams);
            }
        });
    }

    /**
     * 查询一组 SKU 的详情，结果交给 listener。
     */
    public void querySkuDetailsAsync(final String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList).setType(itemType).build();
                // The results go straight to the caller's listener, not to the
                // BillingUpdatesListener.
                mBillingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    /**
     * 消费一个已购买的项目，结果通过 onConsumeFinished 通知。
     */
    public void consumeAsync(final String purchaseToken) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String token) {
                        // The response code is passed on as given, so a failed consume is reported
                        // too.
                        mBillingUpdatesListener.onConsumeFinished(token, responseCode);
                    }
                });
            }
        });
    }

    /**
     * 查询已购买的一次性项目和订阅项目，替换当前列表后通知。
     */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                List<Purchase> purchases = new ArrayList<>();
                // One-time items are queried first, then subscriptions; a type whose query is not
                // OK adds nothing, and the list is still replaced. Example: INAPP returns two
                // purchases and SUBS fails, so the list ends up with just those two.
                for (String skuType : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
                    Purchase.PurchasesResult result = mBillingClient.queryPurchases(skuType);
                    if (result.getResponseCode() == BillingResponse.OK && result.getPurchasesList() != null) {
                        purchases.addAll(result.getPurchasesList());
                    }
                }
                mPurchases.clear();
                mPurchases.addAll(purchases);
                mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
            }
        });
    }

    public int getBillingClientResponseCode() {
        // Holds SERVICE_DISCONNECTED until the first connection answers; a later disconnect does
        // not change it.
        return mBillingClientResponseCode;
    }

    /**
     * 断开与 Google Play 的连接。
     */
    public void destroy() {
        // A client that is not ready is left in place and is not ended.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                // Stored for every setup result, failed ones included.
                mBillingClientResponseCode = billingResponseCode;
                if (billingResponseCode == BillingResponse.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        // Runs only after an OK result; a request that was waiting on a failed
                        // connection is dropped.
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next request sees this flag and reconnects before it runs.
                mIsServiceConnected = false;
            }
        });
    }

    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            // Example: after a disconnect, consumeAsync starts a new connection and consumes only
            // once that connection reports OK.
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }
}
