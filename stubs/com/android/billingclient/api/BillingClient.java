// Stand-in for Google Play Billing (not served by any registry here): only what SdkHelper calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Answers at once, on the caller's thread. A billing flow is left unpaid (USER_CANCELED) unless
 * a test has called setNextFlowResponse. Owned purchases outlive a client, as on a device.
 */
public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final List<Purchase> sOwned = new ArrayList<>();
    private static int sNextFlowResponse = BillingResponseCode.USER_CANCELED;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * For tests only: the next billing flow answers this code (OK buys the product); the flows
     * after it are unpaid again.
     */
    public static void setNextFlowResponse(int responseCode) {
        sNextFlowResponse = responseCode;
    }

    /**
     * The context is ignored here; the library's builder needs it to bind to the Play billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no listener and without pending purchases enabled; the library's build
         * throws IllegalArgumentException in either case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * onBillingServiceDisconnected is never called here; the library calls it when the service
     * connection drops.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            // Any non-empty id gets details here, while the library returns only the products
            // configured for the app.
            if (!TextUtils.isEmpty(product.productId)) {
                details.add(new ProductDetails(product.productId));
            }
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int responseCode = sNextFlowResponse;
        sNextFlowResponse = BillingResponseCode.USER_CANCELED;
        List<Purchase> purchases = null;
        if (responseCode == BillingResponseCode.OK) {
            String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
            try {
                Purchase purchase = new Purchase(activity.getPackageName(), productId);
                sOwned.add(purchase);
                purchases = new ArrayList<>();
                purchases.add(purchase);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        listener.onPurchasesUpdated(new BillingResult(responseCode), purchases);
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params,
            PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK),
                new ArrayList<>(sOwned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        int responseCode = BillingResponseCode.ITEM_NOT_OWNED;
        for (Iterator<Purchase> it = sOwned.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                it.remove();
                responseCode = BillingResponseCode.OK;
                break;
            }
        }
        responseListener.onConsumeResponse(new BillingResult(responseCode), params.purchaseToken);
    }
}
