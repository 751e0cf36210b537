// Stand-in for Google Play Billing (not served by any registry here): only what SdkHelper calls.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    /**
     * Package-private here, but public in the library.
     */
    String getProductId() {
        return productId;
    }
}
