/*
 * Describes an order passed across a process boundary as a Parcelable, with Gson names for JSON
 * use. Three strings and then an int are written and read back in the same order, and CREATOR
 * rebuilds the object through the Parcel constructor.
 */
package ru.jalnotro.pay.ipc.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SdkOrder(
    @SerializedName("appId") val appId: String,
    @SerializedName("sdkOrderId") val sdkOrderId: String,
    @SerializedName("productId") val productId: String,
    @SerializedName("productType") val productType: Int,
) : Parcelable {
    /**
     * Any string that reads back as null becomes an empty string, so every field is non-null after
     * unparcelling.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appId)
        parcel.writeString(sdkOrderId)
        parcel.writeString(productId)
        parcel.writeInt(productType)
    }

    companion object CREATOR : Parcelable.Creator<SdkOrder> {
        override fun createFromParcel(parcel: Parcel): SdkOrder {
            return SdkOrder(parcel)
        }

        override fun newArray(size: Int): Array<SdkOrder?> {
            return arrayOfNulls(size)
        }
    }

}
