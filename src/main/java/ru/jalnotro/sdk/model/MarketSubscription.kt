package ru.jalnotro.sdk.model

import java.util.Date
import kotlinx.parcelize.Parcelize
import ru.jalnotro.sdk.model.networkrequest.SubscriptionStatus

@Parcelize
data class MarketSubscription(
    val id: String,
    override val guid: String,
    val name: String,
    override val cost: Cost,
    val status: SubscriptionStatus,
    val activeUntil: Date?,
    val isAvailable: Boolean
) : MarketItem {
    /**
     * Always 1 for a subscription, whatever its status or availability.
     */
    override val productType: Int
        get() = 1
}
