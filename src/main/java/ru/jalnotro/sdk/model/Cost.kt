package ru.jalnotro.sdk.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * MarketProduct is Parcelable and embeds Cost, so Cost must be Parcelable too.
 */
@Parcelize
data class Cost(
    val value: Float,
    val currencySign: String
) : Parcelable
