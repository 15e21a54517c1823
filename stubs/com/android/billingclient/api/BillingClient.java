/*
 * Stand-in for Google Play Billing 2 (a billing service is not rebuilt here), with the short
 * member names the billing module calls. It answers unpaid: nothing is owned, and a launched
 * flow ends in onPurchasesUpdated with USER_CANCELED. Only a test's own call hands it a purchase
 * (handPurchase, addOwnedPurchase). Consume and acknowledge answer OK only for the token of such a
 * purchase not yet consumed, and ITEM_NOT_OWNED otherwise; consuming it ends its ownership. It
 * answers SKU details for the products registered on it.
 * Every answer is posted to the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {
    private static final Map<String, List<SkuDetails>> products = new HashMap<>();
    private static final Map<String, List<Purchase>> owned = new HashMap<>();
    private static final Set<String> handedTokens = new HashSet<>();
    private static Purchase handedPurchase;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean connected;

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /** newBuilder */
    public static Builder a(Context context) {
        return new Builder();
    }

    /** Registers a product of the type ("inapp" or "subs") that SKU detail queries answer. */
    public static synchronized void registerSkuDetails(String skuType, SkuDetails details) {
        listOf(products, skuType).add(details);
    }

    /** The next launched flow is paid with this purchase. */
    public static synchronized void handPurchase(Purchase purchase) {
        handedPurchase = purchase;
        handedTokens.add(purchase.e());
    }

    /** A purchase of the type that purchase queries report as owned. */
    public static synchronized void addOwnedPurchase(String skuType, Purchase purchase) {
        listOf(owned, skuType).add(purchase);
        handedTokens.add(purchase.e());
    }

    /** Back to no products, nothing owned and no handed purchase. */
    public static synchronized void reset() {
        products.clear();
        owned.clear();
        handedTokens.clear();
        handedPurchase = null;
    }

    private static <T> List<T> listOf(Map<String, List<T>> map, String skuType) {
        List<T> list = map.get(skuType);
        if (list == null) {
            list = new ArrayList<>();
            map.put(skuType, list);
        }
        return list;
    }

    /** isReady */
    public boolean a() {
        return connected;
    }

    /** endConnection */
    public void b() {
        connected = false;
    }

    /** startConnection */
    public void a(final BillingClientStateListener listener) {
        connected = true;
        main.post(() -> listener.onBillingSetupFinished(ok()));
    }

    /** launchBillingFlow */
    public BillingResult a(Activity activity, BillingFlowParams params) {
        final Purchase paid;
        synchronized (BillingClient.class) {
            paid = handedPurchase;
            handedPurchase = null;
        }
        main.post(() -> {
            if (paid != null) {
                purchasesListener.onPurchasesUpdated(ok(), Collections.singletonList(paid));
            } else {
                purchasesListener.onPurchasesUpdated(BillingResult.b().a(BillingResponseCode.USER_CANCELED)
                        .a("User canceled").a(), null);
            }
        });
        return ok();
    }

    /** querySkuDetailsAsync */
    public void a(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (SkuDetails details : listOf(products, params.skuType)) {
                if (params.skus.contains(details.a())) {
                    found.add(details);
                }
            }
        }
        main.post(() -> listener.onSkuDetailsResponse(ok(), found));
    }

    /** consumeAsync */
    public void a(final ConsumeParams params, final ConsumeResponseListener listener) {
        final boolean handed;
        synchronized (BillingClient.class) {
            handed = handedTokens.remove(params.purchaseToken);
            for (List<Purchase> purchases : owned.values()) {
                purchases.removeIf(purchase -> purchase.e().equals(params.purchaseToken));
            }
        }
        main.post(() -> listener.onConsumeResponse(answer(handed), params.purchaseToken));
    }

    /** acknowledgePurchase */
    public void a(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final boolean handed;
        synchronized (BillingClient.class) {
            handed = handedTokens.contains(params.purchaseToken);
        }
        main.post(() -> listener.onAcknowledgePurchaseResponse(answer(handed)));
    }

    private static BillingResult answer(boolean handed) {
        return handed ? ok() : BillingResult.b().a(BillingResponseCode.ITEM_NOT_OWNED).a("Item not owned").a();
    }

    /** isFeatureSupported */
    public BillingResult a(String feature) {
        return ok();
    }

    /** queryPurchases */
    public Purchase.PurchasesResult b(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(ok(), new ArrayList<>(listOf(owned, skuType)));
        }
    }

    private static BillingResult ok() {
        return BillingResult.b().a(BillingResponseCode.OK).a();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /** enablePendingPurchases */
        public Builder a() {
            return this;
        }

        /** setListener */
        public Builder a(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** build */
        public BillingClient b() {
            return new BillingClient(listener);
        }
    }
}
