/*
 * Serializable bundle of currencyShort text, a Price and a Reference value.
 */
package com.midabex.newhomebuh.domain.models.premium

import kotlinx.serialization.Serializable

@Serializable
data class PremiumModel(
    val currencyShort: String,
    val price: Price,
    val reference: Reference
)
