/*
 * Stand-in for Google Play Billing's SkuDetails (com.android.billingclient.api): a product of the store.
 * Only the members IAP uses. Tests build one from JSON with the keys "productId", "type" (BillingClient.SkuType),
 * "title", "description", "price_amount_micros" and "price_currency_code".
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    private final JSONObject data;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        this.data = new JSONObject(json);
    }

    public String getSku() {
        return data.optString("productId");
    }

    public String getType() {
        return data.optString("type");
    }

    public String getTitle() {
        return data.optString("title");
    }

    public String getDescription() {
        return data.optString("description");
    }

    public long getPriceAmountMicros() {
        return data.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return data.optString("price_currency_code");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }
}
