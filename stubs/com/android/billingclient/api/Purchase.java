// Stand-in for Google Play Billing (not served by any registry here): only what SdkHelper calls.
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class Purchase {
    // This stand-in's own signing key, made once per process: nothing outside it can verify.
    private static KeyPair sKeyPair;

    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;
    private final List<String> products;
    private final String originalJson;
    private final String signature;

    /**
     * Builds its own order id, token and time, where the library's Purchase is made from a JSON
     * string and its signature and parses every field from that JSON. It also lacks
     * getPurchaseState, getQuantity and isAcknowledged.
     */
    Purchase(String packageName, String productId) throws Exception {
        orderId = "GPA." + UUID.randomUUID();
        purchaseToken = UUID.randomUUID().toString().replace("-", "");
        purchaseTime = System.currentTimeMillis();
        products = Collections.singletonList(productId);
        originalJson = new JSONObject()
                .put("orderId", orderId)
                .put("packageName", packageName)
                .put("productId", productId)
                .put("purchaseTime", purchaseTime)
                .put("purchaseState", 0)
                .put("purchaseToken", purchaseToken)
                .put("quantity", 1)
                .toString();
        signature = sign(originalJson);
    }

    private static synchronized String sign(String data) throws Exception {
        if (sKeyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            sKeyPair = generator.generateKeyPair();
        }
        Signature rsa = Signature.getInstance("SHA1withRSA");
        rsa.initSign(sKeyPair.getPrivate());
        rsa.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(rsa.sign(), Base64.NO_WRAP);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
