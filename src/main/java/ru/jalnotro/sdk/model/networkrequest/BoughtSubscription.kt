package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

// to map subscription information from api
data class BoughtSubscription(
        @SerializedName("custom_id")
        val id: String,
        @SerializedName("name")
        val name: String
)
