// Stand-in for Google Play Billing Library 1.x's BillingFlowParams: keeps what it is given.
package com.android.billingclient.api;

import java.util.ArrayList;

/**
 * Unlike the library's class, this stub has no getters, so what the builder stores can't be read
 * back.
 */
public class BillingFlowParams {
    private String sku;
    private String skuType;
    private ArrayList<String> oldSkus;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            params.oldSkus = oldSkus;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
