/*
 * Adapts a Kotlin two-argument function to FreeHeartActivity by casting the Kakao link result and
 * error, forwarding both to the activity's handler and returning null.
 */
package com.lanteria.gumsabba.activity;

import com.kakao.sdk.link.model.LinkResult;

import kotlin.jvm.functions.Function2;

public final class FreeHeartLinkCallback implements Function2 {
   public final FreeHeartActivity activity;

   public FreeHeartLinkCallback(FreeHeartActivity activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      this.activity._lambda$new$0$FreeHeartActivity((LinkResult)p1, (Throwable)p2);
      return null;
   }
}
