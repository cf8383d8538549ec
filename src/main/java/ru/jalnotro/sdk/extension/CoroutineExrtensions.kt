/*
 * Suspending wrappers that run each blocking SdkApiClient call on Dispatchers.IO and return its
 * array. Exceptions thrown by the sync calls reach the coroutine that awaits them.
 */
package ru.jalnotro.sdk.extension

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.jalnotro.sdk.api.SdkApiClient
import ru.jalnotro.sdk.model.MarketProduct
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.MarketSubscription
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.DonePurchase
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge

/**
 * This can be awaited from a main-thread coroutine, because the blocking request runs on the IO
 * dispatcher.
 */
suspend fun SdkApiClient.getActivePurchases(): Array<ActivePurchase> = withContext(Dispatchers.IO) {
    getActivePurchasesSync()
}

/**
 * The filter is forwarded unchanged to the synchronous call.
 */
suspend fun SdkApiClient.getMarketProducts(filter: MarketProductsFilter): Array<MarketProduct> = withContext(Dispatchers.IO) {
    getMarketProductsSync(filter)
}

suspend fun SdkApiClient.getPurchasesHistory(): Array<DonePurchase> = withContext(Dispatchers.IO) {
    getPurchasesHistorySync()
}

suspend fun SdkApiClient.getSubscriptions(filter: MarketProductsFilter): Array<MarketSubscription> = withContext(Dispatchers.IO) {
    getSubscriptionsSync(filter)
}

/**
 * The same IO-dispatcher wrapping is applied to the acknowledgement list.
 */
suspend fun SdkApiClient.getSubscriptionsToAcknowledge(): Array<SubscriptionToAcknowledge> = withContext(Dispatchers.IO) {
    getSubscriptionsToAcknowledgeSync()
}
