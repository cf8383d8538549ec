/*
 * Maps active product JSON from the API; JSON "id" fills guid, while "custom_id" fills id.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

data class ActiveProduct(
        @SerializedName("id")
        val guid: String,
        @SerializedName("custom_id")
        val id: String,
        @SerializedName("name")
        val name: String
)
