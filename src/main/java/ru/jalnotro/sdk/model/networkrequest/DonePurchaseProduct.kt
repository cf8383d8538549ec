/*
 * Gson model of the product nested inside a finished purchase.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

/**
 * The JSON id field fills guid, while custom_id fills id.
 */
data class DonePurchaseProduct(
    @SerializedName("id")
    val guid: String,
    @SerializedName("custom_id")
    val id: String,
    @SerializedName("name")
    val name: String
)
