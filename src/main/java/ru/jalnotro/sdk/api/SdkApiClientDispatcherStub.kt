/*
 * Dispatcher handed out in non-main processes. Each of its six methods throws a RuntimeException,
 * so SDK calls there fail at once instead of using state that was never built.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.SubscriptionChanges

internal class SdkApiClientDispatcherStub : SdkApiClientDispatcher {
    override fun requestClient(callback: SdkApiClientCallback) {
        throw RuntimeException("Stub!")
    }

    override fun requestClient(forceRequest: Boolean, callback: SdkApiClientCallback) {
        throw RuntimeException("Stub!")
    }

    override fun registerNewPurchasesListener(listener: (NewPurchaseResult) -> Unit): ListenerDisposer {
        throw RuntimeException("Stub!")
    }

    override fun registerSubscriptionChangeListener(listener: (SubscriptionChanges) -> Unit): ListenerDisposer {
        throw RuntimeException("Stub!")
    }

    override fun acknowledgePurchase(purchase: NewPurchaseResult.Success) {
        throw RuntimeException("Stub!")
    }

    override fun acknowledgePurchase(purchaseToken: String) {
        throw RuntimeException("Stub!")
    }

}
