/*
 * Bridges a Kotlin two-argument callback to MemberJoinActivity by casting the arguments to the
 * Kakao User and a Throwable, forwarding them to the activity's profile handler and returning
 * null.
 */
package com.lanteria.gumsabba.activity;

import com.kakao.sdk.user.model.User;

import kotlin.jvm.functions.Function2;

public final class MemberJoinKakaoProfileCallback implements Function2 {
   public final MemberJoinActivity activity;

   public MemberJoinKakaoProfileCallback(MemberJoinActivity activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      this.activity._lambda$getKaKaoProfile$2$MemberJoinActivity((User)p1, (Throwable)p2);
      return null;
   }
}
