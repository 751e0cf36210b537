/*
 * Wraps Google Play Billing for one-time in-app products behind a shared instance. init stores the
 * activity context and a callback, then builds the billing client and starts its connection. pay
 * reads a product id from JSON, looks up its details and opens the purchase screen. The result
 * arrives in the purchases listener, which reports it through integer event codes. Owned purchases
 * are kept in a shared list, filled by that listener or by queryPurchases. consume finds the
 * matching entries in that list and consumes them. On success it reports the result and queries
 * again.
 */
package com.sdk.hepler;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkHelper {
    /**
     * The client is created only in initGooglePlay, and each use checks it for null, so billing
     * calls made before init do nothing.
     */
    private BillingClient billingClient;
    public static final String TAG = "SdkHelper";
    /**
     * It must be an Activity, since both getActivity and the purchase flow in toGooglePay cast it.
     */
    private Context mContext;
    /**
     * Holds the purchases from the latest purchase update or query, and consume searches only this
     * list. A successful consume sets it to null until the next query fills it again.
     */
    private List<Purchase> mPurchaseList = null;
    /**
     * Receives the event codes used below: 500 when consumed and 501 on failure. The other codes
     * are 502 when cancelled, 503 when billing is unavailable, 504 for the owned list and 505 for
     * a new purchase.
     */
    private static SdkCallBack mCallBack;

    private static SdkHelper sSdkHelper;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SdkHelper getInstance() {
        if (null == sSdkHelper) {
            sSdkHelper = new SdkHelper();
        }
        return sSdkHelper;
    }

    private Activity getActivity() {
        return (Activity) mContext;
    }

    /**
     * The context and callback are stored before initGooglePlay because the billing builder and
     * its listeners read them.
     */
    public void init(Context context, SdkCallBack sdkCallBack) {
        this.mContext = context;
        mCallBack = sdkCallBack;
        Log.e(TAG, "initgooglePlay：初始化googleplay");
        initGooglePlay();
    }


    public void login(){

    }

    public void onExit(){

    }

    /**
     * Consumes a purchase by its token, asynchronously. If that fails, the purchase is only logged
     * and stays in mPurchaseList, so a later consume can try it again.
     */
    private void handlePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {

            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    //消耗成功
                    Log.e(TAG, "onConsumeFinished：消耗成功");
                    // Clearing the list stops a repeated consume from matching the same purchase
                    // before queryPurchases refreshes it.
                    mPurchaseList = null;
                    mCallBack.onEvent(500,"支付成功");
                    // The follow-up query sends 504 with any purchases still owned and refills the
                    // list.
                    queryPurchases();

                }else{
                    Log.e(TAG, "onConsumeFinished：消耗失败" );
                }

            }
        };
        if (null != billingClient){
            billingClient.consumeAsync(consumeParams, listener);

        }
    }


    /**
     * Registers purchasesUpdatedListener so that results of launchBillingFlow reach it. Setting up
     * the connection is asynchronous: success shows a toast, and a disconnect is only logged.
     */
    private void initGooglePlay() {
        billingClient = BillingClient.newBuilder(mContext)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        //与Google Play建立连接
        if (null != billingClient) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Toast.makeText(mContext,"The BillingClient is ready",Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    Log.e(TAG, "onBillingServiceDisconnected");
                }
            });
        }
    }

    /**
     * Builds a query for a single INAPP product with the given id. Whether the purchase flow
     * starts depends only on the returned list, not on the response code.
     */
    private void toGooglePay(String paycode) {
        Log.e(TAG, "toGooglePay：paycode = " + paycode);
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(paycode).setProductType(BillingClient.ProductType.INAPP).build();
        list.add(product);
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(list).build();
        if (null != billingClient) {
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    if (null != list && list.size() > 0) {
                        // Only the first detail is used, since the query asks for exactly one
                        // product.
                        ProductDetails productDetails = list.get(0);
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParams = new ArrayList<>();
                        productDetailsParams.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParams).build();
                        billingClient.launchBillingFlow((Activity) mContext, billingFlowParams);
                    } else {
                        // A null or empty detail list shows a toast saying the product id is
                        // invalid, and no callback is sent.
                        Toast.makeText(mContext,"商品ID无效",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    //查询已购买列表

    public void queryPurchases() {
        if (billingClient != null) {
            billingClient.isReady();
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();

            billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    // A failed query or an empty result sends no callback and leaves mPurchaseList
                    // unchanged.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
                        try {
                            mPurchaseList = purchases;
                            JSONObject jsonObject = new JSONObject();
                            // Each entry is keyed by order id, so two purchases with the same id
                            // overwrite each other. For example, order A for product p gives
                            // {"A":{"strOrderId":{"dataSignature":…,"originalJson":…},"nPayCode":"p","strAskTime":time}},
                            // where the time is the purchase time in milliseconds.
                            for (Purchase purchase : purchases) {
                                JSONObject orderInfo = new JSONObject();
                                JSONObject receipt = new JSONObject();
                                receipt.put("dataSignature", purchase.getSignature());
                                receipt.put("originalJson", purchase.getOriginalJson());
                                orderInfo.put("strOrderId", receipt);
                                // Only the first product of each purchase is reported.
                                orderInfo.put("nPayCode", purchase.getProducts().get(0));
                                orderInfo.put("strAskTime", purchase.getPurchaseTime());
                                jsonObject.put(purchase.getOrderId(), orderInfo);
                            }
                            Log.e(TAG, "onQueryUpdated：toClient = " + jsonObject.toString());
                            if (purchases.size() > 0) {
                                Log.e(TAG, "onQueryUpdated：查询成功，获取已购买商品列表" );
                            } else {
                                Log.e(TAG, "onQueryUpdated：查询成功，无商品列表" );
                            }
                            mCallBack.onEvent(504,jsonObject.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A JSON build error is reported as a payment failure instead of
                            // sending the list.
                            mCallBack.onEvent(501,"支付失敗");

                        }

                    }
                }
            });
        }

    }

    //消耗
    public void consume(String productID, int paytype) {
        Log.e(TAG, "consume: productId = " + productID);
        // Nothing happens when the list is null, which is the case before any purchase update or
        // query, and again right after a successful consume.
        if (mPurchaseList != null && billingClient != null) {
            for (Purchase purchase : mPurchaseList) {
                Log.e(TAG, "consume: getProducts = " + purchase.getProducts());
                // Each stored purchase whose product list contains the id is consumed, so a
                // repeated match triggers one consume per purchase.
                if (purchase.getProducts().contains(productID)) {
                    handlePurchase(purchase);
                }
            }
        }
    }
    /**
     * This is a field initializer, so it is already set when initGooglePlay hands it to the
     * builder. Response codes other than the four handled cases send no callback.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            switch (billingResult.getResponseCode()) {
//成功
                case  BillingClient.BillingResponseCode.OK:
                    if (null != purchases){
                        Log.e(TAG, "onPurchasesUpdated：支付成功");
                        // Purchases are stored but not consumed here; the caller must call consume
                        // with the product id.
                        mPurchaseList = purchases;
                        for (Purchase purchase : purchases) {
                            Log.e(TAG, "getPurchaseToken: " + purchase.getPurchaseToken());
                            Log.e(TAG, "getSignature: " + purchase.getSignature());
                            Log.e(TAG, "getSignature: " + purchase.getSignature());
                            try {
                                JSONObject jsonObject = new JSONObject();
                                String originalJson = purchase.getOriginalJson();
                                jsonObject.put("dataSignature", purchase.getSignature());
                                jsonObject.put("originalJson", originalJson);
                                // One 505 event is sent per purchase, carrying its signature and
                                // original JSON.
                                mCallBack.onEvent(505,jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mCallBack.onEvent(501,"支付失敗");

                            }
                        }
                    }
                    break;
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    mCallBack.onEvent(503,"未領取道具");
                    // After reporting 503, it queries owned purchases so that any already bought
                    // are still delivered as 504.
                    queryPurchases();

                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    mCallBack.onEvent(502,"取消支付");
                    break;
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    mCallBack.onEvent(501,"支付失敗");
                    break;

            }
        }
    };

    /**
     * Expects JSON with a string payCode, for example {"payCode":"gem_pack"}, which leads to
     * toGooglePay("gem_pack"). Malformed JSON or a missing key only prints the stack trace and
     * sends no callback.
     */
    public void pay(String info) {
        try {
            String paycode = new JSONObject(info).getString("payCode");
            toGooglePay(paycode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
