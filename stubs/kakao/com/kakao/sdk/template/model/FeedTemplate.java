/* Stand-in for the Kakao SDK v2 FeedTemplate (only the content). */
package com.kakao.sdk.template.model;

public final class FeedTemplate {
    public final Content content;

    public FeedTemplate(Content content) {
        this.content = content;
    }
}
