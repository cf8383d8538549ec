/*
 * Gson model of one subscription entry, with its ids, name, price and availability for purchase.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

/**
 * The custom_id field fills id, the JSON id field fills guid, and is_available_for_purchase fills
 * isAvailable.
 */
internal data class RawSubscription(
    @SerializedName("custom_id")
    val id: String,
    @SerializedName("id")
    val guid: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("price")
    val price: Float,
    @SerializedName("is_available_for_purchase")
    val isAvailable: Boolean
)
