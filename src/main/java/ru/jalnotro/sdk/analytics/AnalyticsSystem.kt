/*
 * Backend contract: initialize it, then send events together with a possibly null user and device
 * info.
 */
package ru.jalnotro.sdk.analytics

import ru.jalnotro.sdk.model.BazarUser
import ru.jalnotro.sdk.model.DeviceInfo

internal interface AnalyticsSystem {
    fun initialize()

    fun send(event: RawAnalyticsEvent, user: BazarUser?, deviceInfo: DeviceInfo)
}
