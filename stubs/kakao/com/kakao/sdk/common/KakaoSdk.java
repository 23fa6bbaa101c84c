/*
 * Stand-in for the Kakao SDK v2 KakaoSdk (not served by Maven Central): keeps the app key given to
 * init; nothing is contacted.
 */
package com.kakao.sdk.common;

import android.content.Context;

public final class KakaoSdk {
    private static String appKey;

    private KakaoSdk() {}

    public static void init(Context context, String appKey) {
        KakaoSdk.appKey = appKey;
    }

    public static String getAppKey() {
        return appKey;
    }
}
