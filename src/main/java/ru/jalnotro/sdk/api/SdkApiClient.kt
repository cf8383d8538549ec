/*
 * Public contract of a connected client covering purchases, products, subscriptions and the user
 * id. Most queries come in pairs. The Async form delivers a SdkRequestResult to a callback, and
 * the Sync form returns the array directly. Buying starts an activity flow, with an optional
 * listener that receives throwables. getUserId returns a Cancellable, registerOnCloseListener
 * returns a ListenerDisposer, and close ends the client.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.model.MarketProduct
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.MarketSubscription
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.DonePurchase
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge

interface SdkApiClient {
    fun startBuyingProductActivityForResult(product: MarketProduct, listener: ((Throwable) -> Unit)? = null)

    fun startBuyingSubscriptionActivityForResult(subscription: MarketSubscription, listener: ((Throwable) -> Unit)? = null)

    fun getActivePurchasesAsync(callback: (SdkRequestResult<Array<ActivePurchase>>) -> Unit)

    fun getActivePurchasesSync(): Array<ActivePurchase>

    fun getMarketProductsAsync(productsFilter: MarketProductsFilter, callback: (SdkRequestResult<Array<MarketProduct>>) -> Unit)
    fun getMarketProductsSync(filter: MarketProductsFilter): Array<MarketProduct>

    fun getPurchasesHistoryAsync(callback: (SdkRequestResult<Array<DonePurchase>>) -> Unit)

    fun getPurchasesHistorySync(): Array<DonePurchase>

    fun getSubscriptionsAsync(subscriptionsFilter: MarketProductsFilter, callback: (SdkRequestResult<Array<MarketSubscription>>) -> Unit)

    fun getSubscriptionsSync(filter: MarketProductsFilter): Array<MarketSubscription>

    fun getSubscriptionsToAcknowledgeAsync(callback: (SdkRequestResult<Array<SubscriptionToAcknowledge>>) -> Unit)

    fun getSubscriptionsToAcknowledgeSync(): Array<SubscriptionToAcknowledge>

    fun getUserId(callback: (SdkRequestResult<String>) -> Unit): Cancellable

    fun registerOnCloseListener(listener: () -> Unit): ListenerDisposer

    fun close()
}
