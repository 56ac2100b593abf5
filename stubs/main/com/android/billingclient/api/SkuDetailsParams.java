/*
 * Stand-in for Google Play Billing's SkuDetailsParams (com.android.billingclient.api): the SKUs and the type
 * a product query asks for. Only the members IAP uses (and the getters the stand-in client reads).
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private final List<String> skus;
    private final String type;

    SkuDetailsParams(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return skus;
    }

    public String getSkuType() {
        return type;
    }

    public static final class Builder {
        private List<String> skus = new ArrayList<>();
        private String type;

        public Builder setSkusList(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skus, type);
        }
    }
}
