// Stand-in for Google Play Billing (not served by any registry here): only what SdkHelper calls.
package com.android.billingclient.api;

/**
 * Carries no debug message, unlike the library's BillingResult.
 */
public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
