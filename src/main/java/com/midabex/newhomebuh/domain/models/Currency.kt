/*
 * Immutable record of a currency's id, currencyListId, and flags for default and deleted status.
 */
package com.midabex.newhomebuh.domain.models

data class Currency(
    val id: Int,
    val currencyListId: Int,
    val isDefault: Boolean,
    val deleted: Boolean
)
