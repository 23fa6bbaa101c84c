/*
 * Stand-in for the Kakao SDK v2 AuthApiClient: holds the token of the stand-in UserApiClient's
 * sign-in in memory.
 */
package com.kakao.sdk.auth;

import com.kakao.sdk.auth.model.OAuthToken;

public final class AuthApiClient {
    private static final AuthApiClient instance = new AuthApiClient();

    /** Stand-in only: set on sign-in, cleared on logout by UserApiClient. */
    public OAuthToken token;

    public static AuthApiClient getInstance() {
        return instance;
    }

    public boolean hasToken() {
        return token != null;
    }
}
