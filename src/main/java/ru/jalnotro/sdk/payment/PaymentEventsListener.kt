/*
 * Callbacks through which one purchase reports its final outcome to the caller.
 */
package ru.jalnotro.sdk.payment

import ru.jalnotro.sdk.model.NewPurchaseResult

internal interface PaymentEventsListener {
    fun onNewPurchaseResult(result: NewPurchaseResult)
    fun onPaymentSucceeded()
}
