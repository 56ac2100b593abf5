/*
 * Stand-in for Google Play Billing's PurchasesUpdatedListener (com.android.billingclient.api): hears the
 * outcome of a purchase flow. The purchases are null when none was made.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
