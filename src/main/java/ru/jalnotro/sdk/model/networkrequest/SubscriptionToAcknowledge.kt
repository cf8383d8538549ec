/*
 * Gson model of a bought subscription together with its token and its order.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

/**
 * The JSON id field fills token, and the subscription part uses BoughtSubscriptionToAcknowledge
 * rather than BoughtSubscription.
 */
data class SubscriptionToAcknowledge(
    @SerializedName("id")
    val token: String,
    @SerializedName("subscription")
    val subscription: BoughtSubscriptionToAcknowledge,
    @SerializedName("order")
    val order: PurchaseOrder
)
