/*
 * Gson model of a finished purchase, holding its token, its order, its product and a confirmation
 * time.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * The JSON id field fills token, and confirmed_at fills acknowledgedDate.
 */
data class DonePurchase(
    @SerializedName("id")
    val token: String,
    @SerializedName("order")
    val order: PurchaseOrder,
    @SerializedName("in_app")
    val product: DonePurchaseProduct,
    @SerializedName("confirmed_at")
    val acknowledgedDate: Date
)
