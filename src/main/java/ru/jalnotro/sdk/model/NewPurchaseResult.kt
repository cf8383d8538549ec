/*
 * Represents the outcome of a purchase: Success holds the product and order identifiers, and Error
 * wraps the failure. The two from overloads turn server purchase records into Success. Each sets
 * count to 1 and picks productType by the record type passed in.
 */
package ru.jalnotro.sdk.model

import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge

sealed class NewPurchaseResult {

    companion object {

        /**
         * Maps an active purchase to REPEATABLE_PURCHASE, taking its ids from purchase.product.
         */
        fun from(purchase: ActivePurchase) = Success(
            productId = purchase.product.id,
            productGuid = purchase.product.guid,
            token = purchase.token,
            productType = MarketProductType.REPEATABLE_PURCHASE,
            count = 1,
            orderId = purchase.order.id,
            orderToken = purchase.order.token
        )

        /**
         * Maps a subscription awaiting acknowledgement to SUBSCRIPTION, taking its ids from
         * purchase.subscription.
         */
        fun from(purchase: SubscriptionToAcknowledge) = Success(
            productId = purchase.subscription.id,
            productGuid = purchase.subscription.guid,
            token = purchase.token,
            productType = MarketProductType.SUBSCRIPTION,
            count = 1,
            orderId = purchase.order.id,
            orderToken = purchase.order.token
        )
    }

    data class Success(
        val productId: String,
        val productGuid: String,
        val productType: MarketProductType,
        val count: Int,
        val token: String,
        val orderId: String,
        val orderToken: String
    ) : NewPurchaseResult()

    data class Error(val throwable: Throwable) : NewPurchaseResult()

}
