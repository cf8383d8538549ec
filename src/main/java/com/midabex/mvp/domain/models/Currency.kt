/*
 * Immutable currency record; data-class equality and copy cover all four fields.
 */
package com.midabex.mvp.domain.models

data class Currency(
        val id: Int,
        val currencyListId: Int,
        val isDefault: Boolean,
        val deleted: Boolean
)
