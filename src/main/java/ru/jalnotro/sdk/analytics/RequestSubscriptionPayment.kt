/*
 * Analytics event for a subscription payment request: it has no action and sends the subscription
 * id and cost value as params.
 */
package ru.jalnotro.sdk.analytics

import ru.jalnotro.sdk.model.MarketSubscription

data class RequestSubscriptionPayment(
    val subscription: MarketSubscription
) : RawAnalyticsEvent(
    eventAction = null, eventLabel = "request_subscription_payment", params = mapOf(
        "product_id" to subscription.id,
        "price" to subscription.cost.value
    )
)
