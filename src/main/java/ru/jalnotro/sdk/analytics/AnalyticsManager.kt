/*
 * Contract for starting analytics backends and recording raw events.
 */
package ru.jalnotro.sdk.analytics

interface AnalyticsManager {
    fun initialize()

    fun record(event: RawAnalyticsEvent)
}
