package ru.jalnotro.sdk.model.networkrequest

/**
 * Status of a subscription, read by Gson from the JSON "status" field by constant name. DEFAULT is
 * used for a subscription that has no history.
 */
enum class SubscriptionStatus {
    DEFAULT
}
