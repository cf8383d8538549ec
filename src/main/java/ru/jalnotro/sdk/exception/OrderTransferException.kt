package ru.jalnotro.sdk.exception

/**
 * Thrown when the payment screen is started without the "market_order" extra.
 */
class OrderTransferException : Exception("Order was not passed to the payment screen")
