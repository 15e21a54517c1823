/*
 * Stand-in for Google Play Billing's SKU query parameters.
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    List<String> skus;
    String skuType;

    /** newBuilder */
    public static Builder c() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        /** setSkusList */
        public Builder a(List<String> skus) {
            params.skus = skus;
            return this;
        }

        /** setType */
        public Builder a(String skuType) {
            params.skuType = skuType;
            return this;
        }

        /** build */
        public SkuDetailsParams a() {
            return params;
        }
    }
}
