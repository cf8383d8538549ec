/*
 * Carries a payment outcome across a process boundary as a Parcelable; its fields also carry Gson
 * names for JSON. The Parcel constructor must read in the order writeToParcel writes, and CREATOR
 * rebuilds instances from that stream.
 */
package ru.jalnotro.pay.ipc.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PayResult(
    @SerializedName("sdkOrderId") val sdkOrderId: String,
    @SerializedName("sessionId") val sessionId: String?,
    @SerializedName("paymentId") val paymentId: String?,
    @SerializedName("code") val code: Int,
) : Parcelable {
    /**
     * A null sdkOrderId read back becomes an empty string, while sessionId and paymentId stay
     * null, matching their nullable types.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sdkOrderId)
        parcel.writeString(sessionId)
        parcel.writeString(paymentId)
        parcel.writeInt(code)
    }

    companion object CREATOR : Parcelable.Creator<PayResult> {
        override fun createFromParcel(parcel: Parcel): PayResult {
            return PayResult(parcel)
        }

        override fun newArray(size: Int): Array<PayResult?> {
            return arrayOfNulls(size)
        }
    }

}
