/*
 * Stand-in for Google Play Billing's acknowledgement parameters: the purchase token.
 */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String purchaseToken;

    /** newBuilder */
    public static Builder c() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        /** setPurchaseToken */
        public Builder a(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /** build */
        public AcknowledgePurchaseParams a() {
            return params;
        }
    }
}
