/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api), which no package registry
 * here offers. It has only the members that com.galnedex.prinerex.IAP calls.
 *
 * It answers as a device where nothing is paid: the connection is set up OK, no product exists (an empty
 * product list), the purchase history is empty, and a purchase is not made (the purchases listener gets
 * ITEM_UNAVAILABLE and no purchases). Every answer comes on the main thread, posted to the main Looper.
 *
 * The one exception is for tests: test code alone may fill testProducts and testPurchases (no class of the
 * app or of the start sets them). Then product queries answer the listed products, the history lists the
 * purchases, and a purchase flow for the SKU of a listed purchase succeeds with that purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** Product types. */
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** Response codes of a BillingResult (the values IAP lists as BILLING_RESPONSE_RESULT_*). */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /** Test hook, set by test code only: the products the store offers. Null (the default): none. */
    public static volatile List<SkuDetails> testProducts;

    /**
     * Test hook, set by test code only: the purchases of the account. The history lists them, a purchase
     * flow for one of their SKUs returns it, and their tokens can be consumed. Null (the default): none.
     */
    public static volatile List<Purchase> testPurchases;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** The setup always succeeds. */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /** Answers OK with the test products of the asked type and SKUs (none unless a test set some). */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        List<SkuDetails> products = testProducts;
        if (products != null) {
            for (SkuDetails product : products) {
                if (product.getType().equals(params.getSkuType()) && params.getSkusList().contains(product.getSku()))
                    found.add(product);
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /**
     * Answers OK with the test purchases of the given type (a purchase takes the type of the test product with
     * its SKU, in-app when there is none); the list is empty unless a test set purchases.
     */
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener responseListener) {
        final List<PurchaseHistoryRecord> found = new ArrayList<>();
        List<Purchase> purchases = testPurchases;
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (skuType.equals(typeOf(purchase.getSku())))
                    found.add(new PurchaseHistoryRecord(purchase));
            }
        }
        main.post(() -> responseListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /**
     * A purchase succeeds only for the SKU of a test purchase: the result is OK and the purchases listener gets
     * that purchase. Otherwise the result is ITEM_UNAVAILABLE and the listener gets it with no purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase bought = null;
        SkuDetails product = params.getSkuDetails();
        List<Purchase> purchases = testPurchases;
        if (product != null && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals(product.getSku()))
                    bought = purchase;
            }
        }
        final BillingResult result = new BillingResult(bought != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_UNAVAILABLE);
        final List<Purchase> list = bought != null ? Collections.singletonList(bought) : null;
        main.post(() -> listener.onPurchasesUpdated(result, list));
        return result;
    }

    /** Answers OK for the token of a test purchase, ITEM_NOT_OWNED for any other. */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.getPurchaseToken();
        boolean owned = false;
        List<Purchase> purchases = testPurchases;
        if (token != null && purchases != null) {
            for (Purchase purchase : purchases) {
                if (token.equals(purchase.getPurchaseToken()))
                    owned = true;
            }
        }
        final BillingResult result = new BillingResult(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        main.post(() -> responseListener.onConsumeResponse(result, token));
    }

    private static String typeOf(String sku) {
        List<SkuDetails> products = testProducts;
        if (products != null) {
            for (SkuDetails product : products) {
                if (product.getSku().equals(sku))
                    return product.getType();
            }
        }
        return SkuType.INAPP;
    }
}
