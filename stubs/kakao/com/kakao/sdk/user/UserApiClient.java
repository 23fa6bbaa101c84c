/*
 * Stand-in for the Kakao SDK v2 UserApiClient: signs in the one account a test sets with
 * setTestAccount, with no network. KakaoTalk is never installed here. Callbacks are posted to the
 * main looper, as the SDK delivers them.
 */
package com.kakao.sdk.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kakao.sdk.auth.AuthApiClient;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.model.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class UserApiClient {
    private static final UserApiClient instance = new UserApiClient();
    private static Long account;

    public static UserApiClient getInstance() {
        return instance;
    }

    /** Stand-in's own test hook: the account that signs in (null = none). Signs out. */
    public static void setTestAccount(Long id) {
        account = id;
        AuthApiClient.getInstance().token = null;
    }

    public boolean isKakaoTalkLoginAvailable(Context context) {
        return false;
    }

    public void loginWithKakaoTalk(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        post(() -> callback.invoke(null, new IllegalStateException("KakaoTalk is not installed")));
    }

    public void loginWithKakaoAccount(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        post(() -> {
            if (account == null) {
                callback.invoke(null, new IllegalStateException("Kakao account login failed"));
                return;
            }
            OAuthToken token = new OAuthToken("token-" + account);
            AuthApiClient.getInstance().token = token;
            callback.invoke(token, null);
        });
    }

    public void me(Function2<User, Throwable, Unit> callback) {
        post(() -> {
            if (account == null || !AuthApiClient.getInstance().hasToken()) {
                callback.invoke(null, new IllegalStateException("No Kakao token"));
            } else {
                callback.invoke(new User(account), null);
            }
        });
    }

    public void logout(Function1<Throwable, Unit> callback) {
        post(() -> {
            boolean had = AuthApiClient.getInstance().hasToken();
            AuthApiClient.getInstance().token = null;
            callback.invoke(had ? null : new IllegalStateException("No Kakao token"));
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
