/*
 * Holds a list of exception strings, read and written through kotlinx.serialization.
 */
package com.midabex.newhomebuh.domain.models.sms

import kotlinx.serialization.Serializable

@Serializable
data class ExceptionsSMS(
    val exceptions: List<String>
)
