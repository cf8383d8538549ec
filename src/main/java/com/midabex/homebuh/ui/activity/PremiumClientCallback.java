/*
 * Kotlin function adapter that holds a PremiumActivity and an SdkApiClient. Invoking it casts the
 * argument to SdkRequestResult, passes the client and the result to onSubscriptionsResult, and
 * returns null.
 */
package com.midabex.homebuh.ui.activity;

import kotlin.jvm.functions.Function1;

import ru.jalnotro.sdk.api.SdkApiClient;
import ru.jalnotro.sdk.model.SdkRequestResult;

public final class PremiumClientCallback implements Function1 {
   public final PremiumActivity activity;
   public final SdkApiClient apiClient;

   public PremiumClientCallback(PremiumActivity activity, SdkApiClient apiClient) {
      this.activity = activity;
      this.apiClient = apiClient;
   }

   @Override
   public final Object invoke(Object result) {
      this.activity.onSubscriptionsResult(this.apiClient, (SdkRequestResult)result);
      return null;
   }
}
