package ru.jalnotro.sdk.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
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
     * Always 0. It is a getter outside the constructor, so it is neither parcelled nor compared by
     * equals.
     */
    override val productType: Int
        get() = 0

}
