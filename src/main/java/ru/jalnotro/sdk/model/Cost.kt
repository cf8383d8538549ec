/*
 * Price made of a float amount and a currency sign, made Parcelable so it can travel in Android
 * bundles and intents.
 */
package ru.jalnotro.sdk.model

import android.os.Parcel
import android.os.Parcelable

data class Cost(
    val value: Float,
    val currencySign: String
) : Parcelable {
    /**
     * Reads follow the write order in writeToParcel.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readFloat(),
        parcel.readString() ?: ""
    )

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int = 0

    /**
     * Write order must match the private constructor's reads, or the fields come back swapped.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(value)
        parcel.writeString(currencySign)
    }

    /**
     * Android finds this CREATOR object to rebuild a Cost from a parcel, and to size arrays of it.
     */
    companion object CREATOR : Parcelable.Creator<Cost> {
        override fun createFromParcel(parcel: Parcel): Cost = Cost(parcel)

        override fun newArray(size: Int): Array<Cost?> = arrayOfNulls(size)
    }
}
