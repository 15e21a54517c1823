/*
 * Stand-in for Google Play Billing's result: a response code and a debug message.
 */
package com.android.billingclient.api;

public class BillingResult {
    private int responseCode;
    private String debugMessage;

    /** getResponseCode */
    public int a() {
        return responseCode;
    }

    /** newBuilder */
    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private final BillingResult result = new BillingResult();

        /** setResponseCode */
        public Builder a(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        /** setDebugMessage */
        public Builder a(String debugMessage) {
            result.debugMessage = debugMessage;
            return this;
        }

        /** build */
        public BillingResult a() {
            return result;
        }
    }
}
