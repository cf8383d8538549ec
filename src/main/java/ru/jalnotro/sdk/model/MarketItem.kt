package ru.jalnotro.sdk.model

/**
 * What a payment is started for: a product or a subscription. productType is sent with the order
 * (0 for a product, 1 for a subscription).
 */
interface MarketItem {
    val guid: String
    val cost: Cost
    val productType: Int
}
