/*
 * Pairs a subscription id with its current status and its last status.
 */
package ru.jalnotro.sdk.model

import ru.jalnotro.sdk.model.networkrequest.SubscriptionStatus

data class SubscriptionChanges(
        val subscriptionId: String,
        val status: SubscriptionStatus,
        val lastStatus: SubscriptionStatus
)
