/*
 * Contract for starting a purchase and feeding payment results, service failures and activity
 * launch failures back into the payment flow.
 */
package ru.jalnotro.sdk.payment

import ru.jalnotro.pay.ipc.entity.PayResult
import ru.jalnotro.sdk.model.MarketItem

internal interface PaymentManager {
    fun isDebugPayment(): Boolean
    fun onPaymentFail(t: Throwable)
    fun onPaymentResult(result: PayResult)
    fun onShowPaymentActivityFail()
    fun startPayment(item: MarketItem, paymentEventsListener: PaymentEventsListener)
}
