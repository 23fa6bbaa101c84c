/*
 * Stand-in for the Kakao SDK v2 WebSharerClient: builds the web sharer Uri with the template's
 * fields as query parameters, with no network.
 */
package com.kakao.sdk.link;

import android.net.Uri;

import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.template.model.Content;
import com.kakao.sdk.template.model.FeedTemplate;

public final class WebSharerClient {
    private static final WebSharerClient instance = new WebSharerClient();

    public static WebSharerClient getInstance() {
        return instance;
    }

    public Uri defaultTemplateUri(FeedTemplate template) {
        return query(Uri.parse("https://sharer.kakao.com/talk/friends/picker/easylink").buildUpon(), template);
    }

    /**
     * Each non-null template field becomes its own query parameter, and null ones are dropped; the
     * Kakao SDK instead sends the whole template as JSON.
     */
    static Uri query(Uri.Builder b, FeedTemplate template) {
        Content c = template.content;
        Object[] kv = {"app_key", KakaoSdk.getAppKey(), "title", c.title, "image_url", c.imageUrl,
                "web_url", c.link == null ? null : c.link.webUrl, "description", c.description,
                "image_width", c.imageWidth, "image_height", c.imageHeight};
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) b.appendQueryParameter((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return b.build();
    }
}
