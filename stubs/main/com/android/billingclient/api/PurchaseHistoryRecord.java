/*
 * Stand-in for Google Play Billing's PurchaseHistoryRecord (com.android.billingclient.api): one entry of the
 * purchase history. Only the members IAP uses; the stand-in client makes one from a test purchase.
 */
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final Purchase purchase;

    PurchaseHistoryRecord(Purchase purchase) {
        this.purchase = purchase;
    }

    public String getSku() {
        return purchase.getSku();
    }

    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }

    public String getOriginalJson() {
        return purchase.getOriginalJson();
    }

    public String getSignature() {
        return purchase.getSignature();
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord: " + purchase.getOriginalJson();
    }
}
