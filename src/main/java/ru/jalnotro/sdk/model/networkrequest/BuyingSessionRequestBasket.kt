/*
 * Gson model that carries a list of product GUIDs under the JSON key in_apps.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

data class BuyingSessionRequestBasket(
    @SerializedName("in_apps")
    val productGuids: List<String>
)
