/*
 * Models a subscription as a MarketItem that can be passed through an Android Parcel.
 * writeToParcel and the private Parcel constructor must handle fields in the same order, and
 * CREATOR connects that constructor to Android's unparceling.
 */
package ru.jalnotro.sdk.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date
import ru.jalnotro.sdk.model.networkrequest.SubscriptionStatus

data class MarketSubscription(
    val id: String,
    override val guid: String,
    val name: String,
    override val cost: Cost,
    val status: SubscriptionStatus,
    val activeUntil: Date?,
    val isAvailable: Boolean
) : MarketItem, Parcelable {
    override val productType: Int
        get() = 1

    /**
     * Reads follow the write order in writeToParcel. status travels by name; a leading int marks
     * whether activeUntil is present.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        Cost.CREATOR.createFromParcel(parcel),
        SubscriptionStatus.valueOf(parcel.readString() ?: ""),
        if (parcel.readInt() != 0) Date(parcel.readLong()) else null,
        parcel.readInt() != 0
    )

    override fun describeContents(): Int = 0

    /**
     * The write order must match the constructor's reads exactly. Changing one side without the
     * other shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(guid)
        parcel.writeString(name)
        // Cost writes itself into the same parcel, at the position where the constructor reads it
        // back with Cost.CREATOR.
        cost.writeToParcel(parcel, flags)
        // The reader uses valueOf, which needs the exact constant name.
        parcel.writeString(status.name)
        // For example, a null date writes only 0. A date writes 1 followed by its epoch
        // milliseconds, so the reader reads the long only after a nonzero flag.
        if (activeUntil != null) {
            parcel.writeInt(1)
            parcel.writeLong(activeUntil.time)
        } else {
            parcel.writeInt(0)
        }
        // The reader treats any nonzero value as true.
        parcel.writeInt(if (isAvailable) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<MarketSubscription> {
        override fun createFromParcel(parcel: Parcel): MarketSubscription = MarketSubscription(parcel)

        override fun newArray(size: Int): Array<MarketSubscription?> = arrayOfNulls(size)
    }
}
