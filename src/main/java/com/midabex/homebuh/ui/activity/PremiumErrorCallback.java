/*
 * Kotlin function adapter that casts its argument to Throwable, passes it to the activity's
 * onPurchaseError and returns null.
 */
package com.midabex.homebuh.ui.activity;

import kotlin.jvm.functions.Function1;

public final class PremiumErrorCallback implements Function1 {
   public final PremiumActivity activity;

   public PremiumErrorCallback(PremiumActivity activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke(Object error) {
      this.activity.onPurchaseError((Throwable)error);
      return null;
   }
}
