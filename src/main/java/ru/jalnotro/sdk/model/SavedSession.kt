/*
 * Pairs a product guid with a price; both fields are required.
 */
package ru.jalnotro.sdk.model

internal data class SavedSession(
    val productGuid: String,
    val price: Float
)
