/*
 * A kotlinx-serializable wrapper around a single integer version number.
 */
package com.midabex.newhomebuh.domain.models.sms

import kotlinx.serialization.Serializable

@Serializable
data class VersionSMS(
    val version: Int
)
