/*
 * Stand-in for Google Play Billing's flow parameters.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;
    String oldSku;

    /** newBuilder */
    public static Builder j() {
        return new Builder();
    }

    /**
     * Only the old SKU and SKU details are kept; Play Billing's builder also sets an account ID
     * and a proration mode.
     */
    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        /** setOldSku */
        public Builder a(String oldSku) {
            params.oldSku = oldSku;
            return this;
        }

        /** setSkuDetails */
        public Builder a(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        /** build */
        public BillingFlowParams a() {
            return params;
        }
    }
}
