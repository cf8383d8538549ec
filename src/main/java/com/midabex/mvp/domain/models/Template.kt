/*
 * Holds two strings and an int, encodable by kotlinx.serialization with property names as keys.
 */
package com.midabex.mvp.domain.models

import kotlinx.serialization.Serializable

@Serializable
data class Template(
        val decimalseparator: String,
        val text: String,
        val type: Int) {
}
