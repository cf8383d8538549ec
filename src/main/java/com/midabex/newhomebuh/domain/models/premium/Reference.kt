/*
 * Groups three strings, monthRef, yearRef and foreverRef, into one value that kotlinx
 * serialization can encode.
 */
package com.midabex.newhomebuh.domain.models.premium

import kotlinx.serialization.Serializable

@Serializable
data class Reference(
    val monthRef: String,
    val yearRef: String,
    val foreverRef: String
)
