package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

// to map active purchase json from api
data class ActivePurchase(
        @SerializedName("id")
        val token: String,
        @SerializedName("in_app")
        val product: ActiveProduct,
        @SerializedName("order")
        val order: PurchaseOrder
)
