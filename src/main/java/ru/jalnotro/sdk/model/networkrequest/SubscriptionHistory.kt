/*
 * Gson model, visible only inside its module, for one subscription record that joins the bought
 * subscription, its order and its status.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * The JSON id field fills token, and nextPaymentDate is the only nullable field, so a record
 * without a next payment date still parses.
 */
internal data class SubscriptionHistory(
    @SerializedName("id")
    val token: String,
    @SerializedName("subscription")
    val subscription: BoughtSubscription,
    @SerializedName("order")
    val order: PurchaseOrder,
    @SerializedName("status")
    val status: SubscriptionStatus,
    @SerializedName("next_payment_date") // Could be null
    val nextPaymentDate: Date?
)
