/*
 * Immutable, serializable record of an account's id, name, deleted and hidden flags, and integer
 * image value.
 */
package com.midabex.newhomebuh.domain.models

import java.io.Serializable

data class Account(
    val id: Int,
    val accountName: String,
    val deleted: Boolean,
    val hidden: Boolean,
    val image: Int
) : Serializable
