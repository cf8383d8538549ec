/*
 * Gson model of a server product. The JSON key id fills guid and custom_id fills id, so each
 * property name differs from its key.
 */
package ru.jalnotro.sdk.model

import com.google.gson.annotations.SerializedName

internal data class RemoteMarketProduct(
    @SerializedName("id")
    val guid: String,
    @SerializedName("custom_id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("price")
    val price: Float,
    @SerializedName("description")
    val description: String,
    @SerializedName("is_active")
    val isActive: Boolean
)
