/*
 * Analytics event for a payment request, taking product id and cost value from the product.
 */
package ru.jalnotro.sdk.analytics

import ru.jalnotro.sdk.model.MarketProduct

internal data class RequestProductPayment(
    val product: MarketProduct,
) : RawAnalyticsEvent(
    eventAction = null,
    eventLabel = "request_product_payment",
    mapOf("product_id" to product.id, "price" to product.cost.value)
)
