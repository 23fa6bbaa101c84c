/*
 * Bridges a Kotlin two-argument callback to MemberLoginActivity by casting the arguments to the
 * Kakao User and a Throwable, forwarding them to the activity's profile handler and returning
 * null.
 */
package com.lanteria.gumsabba.activity;

import com.kakao.sdk.user.model.User;

import kotlin.jvm.functions.Function2;

public final class MemberLoginKakaoProfileCallback implements Function2 {
   public final MemberLoginActivity activity;

   public MemberLoginKakaoProfileCallback(MemberLoginActivity activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      this.activity._lambda$getKaKaoProfile$3$MemberLoginActivity((User)p1, (Throwable)p2);
      return null;
   }
}
