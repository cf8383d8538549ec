/*
 * Creates an SdkApiClient wired to a payment events listener and a subscriptions-loaded listener.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.payment.PaymentEventsListener

internal interface SdkApiClientFactory {
    fun create(paymentEventsListener: PaymentEventsListener, subscriptionsLoadedListener: SubscriptionsLoadedListener): SdkApiClient
}
