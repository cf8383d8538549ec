/*
 * Internal pair holding a device identifier and an advertising identifier.
 */
package ru.jalnotro.sdk.model

internal data class DeviceInfo(
    val deviceId: String,
    val advertisingId: String
)
