package ru.jalnotro.sdk.analytics

/**
 * Recorded on every market products request. eventAction is null, so only the self-made system
 * sends it.
 */
internal class RequestMarketProducts : RawAnalyticsEvent(
    eventAction = null,
    eventLabel = "request_market_products"
)
