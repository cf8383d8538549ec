/*
 * Suspending source of the device identifiers attached to analytics events.
 */
package ru.jalnotro.sdk.analytics

import ru.jalnotro.sdk.model.DeviceInfo

internal interface DeviceInfoManager {

    suspend fun getDeviceInfo(): DeviceInfo
}
