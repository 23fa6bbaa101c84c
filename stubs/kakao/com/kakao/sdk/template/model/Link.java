/* Stand-in for the Kakao SDK v2 template Link (only the web URL). */
package com.kakao.sdk.template.model;

public final class Link {
    public final String webUrl;

    public Link(String webUrl) {
        this.webUrl = webUrl;
    }
}
