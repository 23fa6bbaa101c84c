/*
 * Runs a Google Play in-app purchase as one chain. start() opens a fresh store connection, and a
 * successful setup queries details for the configured product ids. The first product returned
 * opens the purchase screen, and each purchased item is consumed before its result goes to the
 * callback. One shared instance holds the activity, the product list and the callback, so
 * whereToUse, setContentsList and setBillingModuleCallback must run before start(). Every step
 * reports its response code to the callback, failures included.
 */
package com.lanteria.gumsabba.util;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.lanteria.gumsabba.BillingCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 구글 플레이 결제: 스토어 연결 -> 상품 조회 -> 결제 화면 -> 하트 소모 후 onPurchaseResult.
 * 각 단계의 결과 코드는 BillingModuleCallback 으로 알린다.
 */
public class BillingModule implements PurchasesUpdatedListener {
    public static String heart_40 = BillingCode.heart_40;
    public static String heart_90 = BillingCode.heart_90;
    public static String heart_180 = BillingCode.heart_180;
    public static String heart_300 = BillingCode.heart_300;
    public static String heart_500 = BillingCode.heart_500;
    public static String heart_1000 = BillingCode.heart_1000;

    /**
     * Lazily created singleton; a later screen that configures it replaces the activity and
     * callback set by an earlier one.
     */
    private static BillingModule instance = null;

    private Activity activity;
    private List<String> contentsList = new ArrayList<>();
    private BillingModuleCallback callback;
    private BillingClient billingClient;

    public static synchronized BillingModule getInstance() {
        if (instance == null) {
            instance = new BillingModule();
        }
        return instance;
    }

    public BillingModule whereToUse(Activity activity) {
        this.activity = activity;
        return this;
    }

    public BillingModule setContentsList(List<String> list) {
        this.contentsList = list;
        return this;
    }

    public BillingModule setBillingModuleCallback(BillingModuleCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Ends any earlier client's connection before building a new one, so repeated calls do not
     * leave several clients listening for purchases.
     */
    public void start() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // The setup result is reported even on failure, and only an OK code goes on to the
                // product query.
                callback.onStoreConnection(BillingModule.this, result.getResponseCode());
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    checkProduct();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void checkProduct() {
        // Asks for every id in contentsList as a one-time in-app product.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(contentsList).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, (result, details) -> {
            callback.onCheckProduct(BillingModule.this, result.getResponseCode());
            // On a non-OK code, or with no details returned, only onCheckProduct is called and no
            // purchase screen opens; otherwise only the first returned product is offered.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && details != null && !details.isEmpty()) {
                billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancel, any error code or a null list is reported once, with a null purchase and the
        // raw response code.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            callback.onPurchaseResult(null, result.getResponseCode());
            return;
        }
        for (final Purchase purchase : purchases) {
            // Purchases in any other state, such as pending, are skipped with no callback.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // 하트는 소모성 상품: 소모한 뒤 결과를 알린다
                ConsumeParams consume = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                // The callback runs only after the consume finishes and carries the consume
                // response code, not the purchase code, so OK here means the consume succeeded.
                billingClient.consumeAsync(consume, (consumeResult, token) ->
                        callback.onPurchaseResult(purchase, consumeResult.getResponseCode()));
            }
        }
    }
}
