package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Play Billing Library: which products to describe. */
public class SkuDetailsParams {
    final List<String> skus;

    SkuDetailsParams(List<String> skus) {
        this.skus = skus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skus = new ArrayList<>();

        public Builder setSkusList(List<String> skus) {
            this.skus = skus;
            return this;
        }

        /**
         * Ignores the type, which the real library passes to the store.
         */
        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skus);
        }
    }
}
