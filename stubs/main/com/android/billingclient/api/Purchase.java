/*
 * Stand-in for Google Play Billing's Purchase (com.android.billingclient.api): a purchase of the account.
 * Only the members IAP uses. Tests build one from JSON with the keys "orderId", "productId", "packageName",
 * "purchaseTime", "purchaseToken", "autoRenewing" and "purchaseState" (Purchase.PurchaseState.PURCHASED for a
 * completed purchase; when missing, the purchase is not completed), plus a signature.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    /** Purchase states. */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String json;
    private final String signature;
    private final JSONObject data;

    public Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.data = new JSONObject(json);
    }

    public String getOrderId() {
        return data.optString("orderId");
    }

    public String getSku() {
        return data.optString("productId");
    }

    public String getPackageName() {
        return data.optString("packageName");
    }

    public long getPurchaseTime() {
        return data.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return data.optString("purchaseToken");
    }

    public boolean isAutoRenewing() {
        return data.optBoolean("autoRenewing");
    }

    public int getPurchaseState() {
        return data.optInt("purchaseState", 0);
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase: " + json;
    }
}
