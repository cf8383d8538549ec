/*
 * Serializable set of four prices, all kept as strings rather than numbers.
 */
package com.midabex.newhomebuh.domain.models.premium

import kotlinx.serialization.Serializable

@Serializable
data class Price(
    val month: String,
    val year: String,
    val forever: String,
    val foreverFull: String,
)
