/*
 * Holds one alert's text and can be converted with kotlinx.serialization.
 */
package com.midabex.newhomebuh.domain.models.alert

import kotlinx.serialization.Serializable

@Serializable
data class AlertModel(
    val text: String
) {
}
