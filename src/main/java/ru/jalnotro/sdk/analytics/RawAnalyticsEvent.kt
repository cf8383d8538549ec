/*
 * Base event with an optional action, a required label and parameters that default to empty.
 */
package ru.jalnotro.sdk.analytics

abstract class RawAnalyticsEvent(
    val eventAction: String?,
    val eventLabel: String,
    val params: Map<String, Any> = mapOf(),
)
