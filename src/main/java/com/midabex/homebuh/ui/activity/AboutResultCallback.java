/*
 * Adapts a Kotlin one-argument function to the app's SDK result handler. Each call casts its
 * argument to SdkRequestResult, forwards it to onSdkResult and returns null.
 */
package com.midabex.homebuh.ui.activity;

import com.midabex.homebuh.HBApp;

import kotlin.jvm.functions.Function1;

import ru.jalnotro.sdk.model.SdkRequestResult;

public final class AboutResultCallback implements Function1 {
   public final HBApp.SdkResultHandler listener;

   public AboutResultCallback(HBApp.SdkResultHandler handler) {
      this.listener = handler;
   }

   @Override
   public final Object invoke(Object result) {
      this.listener.onSdkResult((SdkRequestResult)result);
      return null;
   }
}
