/*
 * A stateless singleton one-argument Kotlin function that casts its argument to Throwable, passes
 * it to a static handler on MemberAccountOutActivity and returns null.
 */
package com.lanteria.gumsabba.activity;

import kotlin.jvm.functions.Function1;

public final class MemberAccountOutCallback implements Function1 {
   public static final MemberAccountOutCallback INSTANCE = new MemberAccountOutCallback();

   private MemberAccountOutCallback() {
   }

   @Override
   public final Object invoke(Object p1) {
      MemberAccountOutActivity._lambda$onClickOk$0((Throwable)p1);
      return null;
   }
}
