/*
 * Adapts an HBApp.SdkResultHandler to a Kotlin Function1 so the SDK can deliver results through a
 * lambda-shaped callback.
 */
package com.midabex.homebuh;

import kotlin.jvm.functions.Function1;
import ru.jalnotro.sdk.model.SdkRequestResult;

public final class SdkResultCallback
implements Function1
{
    public final HBApp.SdkResultHandler handler;

    public SdkResultCallback(HBApp.SdkResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public final Object invoke(Object result) {
        // Any argument that is not an SdkRequestResult throws ClassCastException here.
        this.handler.onSdkResult((SdkRequestResult) result);
        return null;
    }

}
