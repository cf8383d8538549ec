/*
 * Immutable account record; data-class equality compares id, name and both flags.
 */
package com.midabex.mvp.domain.models

data class Account(
        val id: Int,
        val accountName: String,
        val deleted: Boolean,
        val hidden: Boolean
)
