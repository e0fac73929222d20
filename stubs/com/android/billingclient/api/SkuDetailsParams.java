// Stand-in for Google Play Billing Library 1.x's SkuDetailsParams: keeps what it is given.
package com.android.billingclient.api;

import java.util.List;

/**
 * Unlike the library's class, this stub has no getters for the type or the sku list.
 */
public class SkuDetailsParams {
    private String skuType;
    private List<String> skusList;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
