package ru.jalnotro.sdk.model

/**
 * Stored by name in acknowledged_purchases_v2, so constants must not be renamed.
 */
enum class MarketProductType {
    SUBSCRIPTION,
    REPEATABLE_PURCHASE,
    ONE_TIME_PURCHASE
}
