/*
 * Wraps one nullable string; Gson maps it to the JSON key "$numberLong", while kotlinx
 * serialization uses the property name numberLong.
 */
package com.midabex.newhomebuh.domain.models.qr.qrapi

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlinx.serialization.Serializable as KSerializable

@KSerializable
data class MessageFiscalSign(
    @SerializedName("\$numberLong")
    var numberLong: String? = null) : Serializable
