package com.lanteria.gumsabba.util;

import com.android.billingclient.api.Purchase;

/**
 * Each store step reports back through its own method with an int result.
 */
public interface BillingModuleCallback {
    /* 스토어 결제 연결 시 이벤트 처리 */
    void onStoreConnection(BillingModule billingModule, int result);
    /* 스토어 상품정보 가져오기 이벤트 처리 */
    void onCheckProduct(BillingModule billingModule, int result);
    /* 결과 이벤트 처리 */
    void onPurchaseResult(Purchase purchase, int errorCode);} // 에러코드
