/*
 * Kotlin function adapter that binds a PremiumActivity to an SdkApiClientDispatcher. Invoking it
 * casts the argument to NewPurchaseResult and passes the dispatcher and the result to
 * onNewPurchaseResult. The return value is always null.
 */
package com.midabex.homebuh.ui.activity;

import kotlin.jvm.functions.Function1;

import ru.jalnotro.sdk.api.SdkApiClientDispatcher;
import ru.jalnotro.sdk.model.NewPurchaseResult;

public final class PremiumPurchaseCallback implements Function1 {
   public final PremiumActivity activity;
   public final SdkApiClientDispatcher dispatcher;

   public PremiumPurchaseCallback(PremiumActivity activity, SdkApiClientDispatcher dispatcher) {
      this.activity = activity;
      this.dispatcher = dispatcher;
   }

   @Override
   public final Object invoke(Object result) {
      this.activity.onNewPurchaseResult(this.dispatcher, (NewPurchaseResult)result);
      return null;
   }
}
