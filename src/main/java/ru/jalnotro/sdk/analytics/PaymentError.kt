/*
 * Analytics event for a failed payment with no action, carrying session id and error body.
 */
package ru.jalnotro.sdk.analytics

internal data class PaymentError(
    val errorBody: String,
    val sessionId: String,
) : RawAnalyticsEvent(
    eventAction = null,
    eventLabel = "payment_error",
    mapOf("session_id" to sessionId, "error_body" to errorBody)
)
