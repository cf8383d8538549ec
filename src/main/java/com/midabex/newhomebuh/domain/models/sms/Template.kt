/*
 * A kotlinx-serializable record of a text, a decimal separator string and an integer type.
 */
package com.midabex.newhomebuh.domain.models.sms

import kotlinx.serialization.Serializable

@Serializable
data class Template(
    val decimalseparator: String,
    val text: String,
    val type: Int
)
