/*
 * Gson model of an order, holding its id and token strings.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

data class PurchaseOrder(
    @SerializedName("id")
    val id: String,
    @SerializedName("token")
    val token: String
)
