/*
 * Stand-in for Google Play Billing's BillingFlowParams (com.android.billingclient.api): the product a purchase
 * flow is for. Only the members IAP uses (and the getter the stand-in client reads).
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    private final SkuDetails skuDetails;

    BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static final class Builder {
        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails);
        }
    }
}
