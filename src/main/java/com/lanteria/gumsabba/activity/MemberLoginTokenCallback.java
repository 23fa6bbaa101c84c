/*
 * Bridges a Kotlin two-argument callback to MemberLoginActivity by casting the arguments to an
 * OAuthToken and a Throwable, forwarding them to the activity's token handler and returning null.
 */
package com.lanteria.gumsabba.activity;

import com.kakao.sdk.auth.model.OAuthToken;

import kotlin.jvm.functions.Function2;

public final class MemberLoginTokenCallback implements Function2 {
   public final MemberLoginActivity activity;

   public MemberLoginTokenCallback(MemberLoginActivity activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      this.activity._lambda$new$2$MemberLoginActivity((OAuthToken)p1, (Throwable)p2);
      return null;
   }
}
