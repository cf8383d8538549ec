/*
 * Analytics event for a confirmed purchase, carrying session id, product id and price as a Float.
 */
package ru.jalnotro.sdk.analytics

internal data class PaymentSuccess(
    val sessionId: String,
    val productGuid: String,
    val price: Float
) : RawAnalyticsEvent(
    eventAction = "confirmed",
    eventLabel = "uspeshnaya_pokupka",
    mapOf(
        "session_id" to sessionId,
        "product_id" to productGuid,
        "price" to price
    )
)
