/*
 * Holds a Long timestamp that Gson reads from a JSON field named "$date"; date stays 0 when that
 * field is absent.
 */
package com.midabex.newhomebuh.domain.models.qr.qrapi

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class DateTimeResponse(@SerializedName("\$date")
                      var date:Long=0):java.io.Serializable
