/*
 * Stand-in for Google Play Billing's consume parameters: the purchase token.
 */
package com.android.billingclient.api;

public class ConsumeParams {
    String purchaseToken;

    /** newBuilder */
    public static Builder c() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        /** setPurchaseToken */
        public Builder a(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /** build */
        public ConsumeParams a() {
            return params;
        }
    }
}
