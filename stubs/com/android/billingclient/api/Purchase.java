/*
 * Stand-in for Google Play Billing's purchase: its Play JSON and signature. Only these two
 * fields are kept, so the purchase survives a Gson round trip.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) throws JSONException {
        new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
    }

    private JSONObject json() {
        try {
            return new JSONObject(originalJson);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** getOrderId */
    public String a() {
        return json().optString("orderId");
    }

    /** getPackageName */
    public String b() {
        return json().optString("packageName");
    }

    /** getSku */
    public String c() {
        return json().optString("productId");
    }

    /** getPurchaseTime */
    public long d() {
        return json().optLong("purchaseTime");
    }

    /** getPurchaseToken */
    public String e() {
        // Reads only purchaseToken; Play Billing's getter reads a token field first and falls back
        // to purchaseToken.
        return json().optString("purchaseToken");
    }

    /** getPurchaseState: Play's state 0 is PURCHASED (1), 4 is PENDING (2), else UNSPECIFIED (0) */
    public int f() {
        switch (json().optInt("purchaseState", 0)) {
            case 0:
                return 1;
            case 4:
                return 2;
            default:
                return 0;
        }
    }

    /** isAcknowledged */
    public boolean g() {
        // Missing acknowledged reads as false here; Play Billing's getter defaults to true.
        return json().optBoolean("acknowledged", false);
    }

    /** getOriginalJson */
    public String h() {
        return originalJson;
    }

    /** getSignature */
    public String i() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        /** getBillingResult */
        public BillingResult a() {
            return billingResult;
        }

        /** getResponseCode */
        public int b() {
            return billingResult.a();
        }

        /** getPurchasesList */
        public List<Purchase> c() {
            return purchasesList;
        }
    }
}
