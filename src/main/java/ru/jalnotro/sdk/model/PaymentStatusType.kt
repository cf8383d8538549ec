package ru.jalnotro.sdk.model

/**
 * Outcome of a payment, read by Gson from the JSON "status" field by constant name.
 */
enum class PaymentStatusType {
    CANCELLED
}
