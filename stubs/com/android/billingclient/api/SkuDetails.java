/*
 * Stand-in for Google Play Billing's product details, read from their JSON.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the SKU and price are read; Play Billing's class also exposes the type, title and other
 * fields.
 */
public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    /** getSku */
    public String a() {
        return json.optString("productId");
    }

    /** getPrice */
    public String c() {
        return json.optString("price");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
