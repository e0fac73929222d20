// Stand-in for Google Play Billing Library 1.x's listener of the same name.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
