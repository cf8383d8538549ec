/*
 * Holds a single flag recording whether the item is already bought.
 */
package ru.jalnotro.sdk.model

internal data class OneTimePurchaseState(
    val isAlreadyBought: Boolean
)
