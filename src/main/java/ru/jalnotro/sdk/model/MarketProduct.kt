/*
 * Public market product exposed as a MarketItem and built only inside the SDK. It is Parcelable:
 * writeToParcel puts four strings, then the nested Cost, then three booleans as 1 or 0 ints, and
 * the private constructor reads them back in that same order. Any change to one side must be
 * mirrored on the other, since a mismatch shifts every later field.
 */
package ru.jalnotro.sdk.model

import android.os.Parcel
import android.os.Parcelable

data class MarketProduct internal constructor(
    override val guid: String,
    val id: String,
    val name: String,
    val description: String,
    override val cost: Cost,
    val isActive: Boolean,
    val isPurchaseAvailable: Boolean,
    val isPersonalized: Boolean
) : MarketItem, Parcelable {

    /**
     * Always 0 for this class; no parcel field carries it.
     */
    override val productType: Int
        get() = 0

    /**
     * Reads follow the write order in writeToParcel; booleans travel as ints.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        Cost.CREATOR.createFromParcel(parcel),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(description)
        // Cost's fields go inline with no wrapper, which is why the constructor reads them back by
        // calling Cost.CREATOR directly.
        cost.writeToParcel(parcel, flags)
        parcel.writeInt(if (isActive) 1 else 0)
        parcel.writeInt(if (isPurchaseAvailable) 1 else 0)
        parcel.writeInt(if (isPersonalized) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<MarketProduct> {
        override fun createFromParcel(parcel: Parcel): MarketProduct = MarketProduct(parcel)

        override fun newArray(size: Int): Array<MarketProduct?> = arrayOfNulls(size)
    }
}
