package ru.jalnotro.sdk.exception

/**
 * The store's payment screen closed without a PayResult.
 */
class UnknownPaymentException : Exception("Payment screen returned no result")
