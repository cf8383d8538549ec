package com.midabex.homebuh.ui.activity;

import kotlin.jvm.functions.Function1;

import ru.jalnotro.sdk.model.SdkRequestResult;

public final class AboutResultCallback implements Function1 {
   public final AboutHomebuhActivity.SdkResultHandler listener;

   public AboutResultCallback(AboutHomebuhActivity.SdkResultHandler handler) {
      this.listener = handler;
   }

   @Override
   public final Object invoke(Object result) {
      this.listener.handleResult((SdkRequestResult)result);
      return null;
   }
}
