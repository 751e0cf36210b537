// Stand-in for Google Play Billing (not served by any registry here): only what SdkHelper calls.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        // Every purchase here is an in-app product, so the type selects nothing.
        public Builder setProductType(String productType) {
            return this;
        }

        /**
         * The library's build throws when no product type is set.
         */
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
