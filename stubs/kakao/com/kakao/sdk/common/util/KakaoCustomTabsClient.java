/*
 * Stand-in for the Kakao SDK v2 KakaoCustomTabsClient: opens the Uri with a plain ACTION_VIEW
 * intent instead of a custom tab. Like the SDK, throws UnsupportedOperationException when no
 * browser can take it.
 */
package com.kakao.sdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class KakaoCustomTabsClient {
    public static final KakaoCustomTabsClient INSTANCE = new KakaoCustomTabsClient();

    private KakaoCustomTabsClient() {}

    public void openWithDefault(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new UnsupportedOperationException("No browser for " + uri);
        }
        context.startActivity(intent);
    }
}
