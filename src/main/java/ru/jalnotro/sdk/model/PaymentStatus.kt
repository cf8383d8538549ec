/*
 * Gson model in which the JSON key status fills the type property.
 */
package ru.jalnotro.sdk.model

import com.google.gson.annotations.SerializedName

internal data class PaymentStatus(
    @SerializedName("status")
    val type: PaymentStatusType
)
