package ru.jalnotro.sdk.analytics

/**
 * Recorded once when the SDK is initialized. eventAction is null, so only the self-made system
 * sends it.
 */
internal class SdkInit : RawAnalyticsEvent(
    eventAction = null,
    eventLabel = "sdk_init"
)
