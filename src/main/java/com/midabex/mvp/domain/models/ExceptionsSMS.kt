/*
 * Serializable wrapper holding exactly one read-only list of strings, named exceptions.
 */
package com.midabex.mvp.domain.models

import kotlinx.serialization.Serializable

@Serializable
data class ExceptionsSMS(
    val exceptions: List<String>
)
