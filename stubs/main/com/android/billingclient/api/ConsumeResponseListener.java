/*
 * Stand-in for Google Play Billing's ConsumeResponseListener (com.android.billingclient.api): hears the
 * answer to BillingClient.consumeAsync, with the consumed purchase token.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
