/*
 * Holds one string that Gson maps to the JSON key $numberLong, while kotlinx serialization keeps
 * the key numberLong.
 */
package com.midabex.newhomebuh.domain.models.qr.qrapi

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class FiscalSign(
    @SerializedName("\$numberLong")
    var numberLong: String
)
