/*
 * Bridges a Kotlin two-argument callback to MemberJoinActivity by casting the arguments to an
 * OAuthToken and a Throwable, forwarding them to the activity's token handler and returning null.
 */
package com.lanteria.gumsabba.activity;

import com.kakao.sdk.auth.model.OAuthToken;

import kotlin.jvm.functions.Function2;

public final class MemberJoinTokenCallback implements Function2 {
   public final MemberJoinActivity activity;

   public MemberJoinTokenCallback(MemberJoinActivity activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      this.activity._lambda$new$1$MemberJoinActivity((OAuthToken)p1, (Throwable)p2);
      return null;
   }
}
