/*
 * Carries the product ids to filter a market product query by; empty by default.
 */
package ru.jalnotro.sdk.model

data class MarketProductsFilter(
    val productIds: Collection<String> = emptyList()
)
