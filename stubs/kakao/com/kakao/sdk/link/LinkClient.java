/*
 * Stand-in for the Kakao SDK v2 LinkClient: KakaoTalk is never installed here. defaultTemplate
 * still answers (posted to the main looper) with the Intent the app would start.
 */
package com.kakao.sdk.link;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.kakao.sdk.link.model.LinkResult;
import com.kakao.sdk.template.model.FeedTemplate;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LinkClient {
    private static final LinkClient instance = new LinkClient();

    public static LinkClient getInstance() {
        return instance;
    }

    public boolean isKakaoLinkAvailable(Context context) {
        return false;
    }

    public void defaultTemplate(Context context, FeedTemplate template, Map<String, String> serverCallbackArgs,
                                Function2<LinkResult, Throwable, Unit> callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                WebSharerClient.query(new Uri.Builder().scheme("kakaolink").authority("send"), template))
                .setPackage("com.kakao.talk");
        LinkResult result = new LinkResult(intent, new HashMap<>(), new HashMap<>());
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(result, null));
    }
}
