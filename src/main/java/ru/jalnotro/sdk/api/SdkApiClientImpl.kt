/*
 * Implements the SDK client on top of the Retrofit billing API. Each query has an async form,
 * which enqueues the call and reports through an SdkRequestResult callback, and a sync form, which
 * runs the call on the calling thread and throws on failure. Shared helpers unwrap response
 * bodies, log results and turn a missing body into an IOException. Products and subscriptions are
 * filtered by the ids in MarketProductsFilter and mapped to the SDK model; each subscription is
 * joined to its history to get a status and an active-until date. A single isClosed flag, set by
 * close(), blocks later queries and payment starts.
 */
package ru.jalnotro.sdk.api

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.jalnotro.sdk.analytics.AnalyticsManager
import ru.jalnotro.sdk.analytics.RequestMarketProducts
import ru.jalnotro.sdk.analytics.RequestProductPayment
import ru.jalnotro.sdk.analytics.RequestSubscriptionPayment
import ru.jalnotro.sdk.authorization.UserIdProvider
import ru.jalnotro.sdk.exception.ApiException
import ru.jalnotro.sdk.exception.UsingClosedObjectException
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.Cost
import ru.jalnotro.sdk.model.MarketProduct
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.MarketSubscription
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.RemoteMarketProduct
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.DonePurchase
import ru.jalnotro.sdk.model.networkrequest.RawSubscription
import ru.jalnotro.sdk.model.networkrequest.SubscriptionHistory
import ru.jalnotro.sdk.model.networkrequest.SubscriptionStatus
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge
import ru.jalnotro.sdk.network.NetworkBillingApi
import ru.jalnotro.sdk.payment.PaymentEventsListener
import ru.jalnotro.sdk.payment.PaymentManager

internal class SdkApiClientImpl(
    private val applicationId: String,
    private val networkBillingApi: NetworkBillingApi,
    private val analyticsManager: AnalyticsManager,
    private val logsManager: LogsManager,
    private val paymentManager: PaymentManager,
    private val paymentEventsListener: PaymentEventsListener,
    private val userIdProvider: UserIdProvider,
    private val subscriptionsLoadedListener: SubscriptionsLoadedListener,
): SdkApiClient {

    /**
     * Set once by close() and never cleared, so a closed client stays closed for good.
     */
    private var isClosed = false

    /**
     * Run in the order they were added, each time close() is called.
     */
    private val closeListeners = mutableListOf<() -> Unit>()

    // Reports use after close: throws when no error handler is given, otherwise passes the error to it.
    private fun assertIsNotClosed(onError: ((Throwable) -> Unit)? = null) {
        if (isClosed) {
            logsManager.w("Client call after it was closed")
            // With no handler the elvis operator throws here. With a handler, execution goes on to
            // the next line and this method returns normally, so callers must also check isClosed
            // themselves.
            onError ?: throw UsingClosedObjectException()
            onError(UsingClosedObjectException())
        }
    }

    override fun close() {
        logsManager.d("Client closed")
        isClosed = true
        // The flag is set before the listeners run, so a listener that calls back into the client
        // sees it as closed.
        closeListeners.forEach { it() }
    }

    override fun getActivePurchasesAsync(callback: (SdkRequestResult<Array<ActivePurchase>>) -> Unit) {
        // A closed client reports UsingClosedObjectException through the callback and no request
        // is enqueued.
        if (!checkNotClosed(callback)) return
        getCallResultAsync(networkBillingApi.getActivePurchases(applicationId), callback)
    }

    override fun getActivePurchasesSync(): Array<ActivePurchase> {
        // The sync variants throw UsingClosedObjectException instead, because assertIsNotClosed
        // gets no handler here.
        assertIsNotClosed()
        return getCallResultSync(networkBillingApi.getActivePurchases(applicationId))
    }

    override fun getMarketProductsAsync(
        filter: MarketProductsFilter,
        callback: (SdkRequestResult<Array<MarketProduct>>) -> Unit
    ) {
        if (!checkNotClosed(callback)) return
        // The analytics event is recorded before the request, so it is logged even when the
        // request later fails.
        analyticsManager.record(RequestMarketProducts())
        // An empty productIds keeps every product. With productIds ["a"] and remote ids a and b,
        // only a is kept and mapped.
        getCallResultAsync(networkBillingApi.getProducts(applicationId),
            map = { it.filter { product -> filter.productIds.isEmpty() || filter.productIds.contains(product.id) }
                .map(::mapProduct)
                .toTypedArray()
            },
            callback = callback
        )
    }

    override fun getMarketProductsSync(filter: MarketProductsFilter): Array<MarketProduct> {
        assertIsNotClosed()
        analyticsManager.record(RequestMarketProducts())
        // Same filter and mapping as the async variant. A failed call throws from
        // getCallResultSync before the filtering runs.
        return getCallResultSync(networkBillingApi.getProducts(applicationId)).filter { product -> filter.productIds.isEmpty() || filter.productIds.contains(product.id) }.map(::mapProduct).toTypedArray()
    }

    override fun getPurchasesHistoryAsync(callback: (SdkRequestResult<Array<DonePurchase>>) -> Unit) {
        if (!checkNotClosed(callback)) return
        getCallResultAsync(networkBillingApi.getPurchasesHistory(applicationId), callback)
    }

    override fun getPurchasesHistorySync(): Array<DonePurchase> {
        assertIsNotClosed()
        return getCallResultSync(networkBillingApi.getPurchasesHistory(applicationId))
    }

    override fun getSubscriptionsAsync(
        filter: MarketProductsFilter,
        callback: (SdkRequestResult<Array<MarketSubscription>>) -> Unit
    ) {
        if (!checkNotClosed(callback)) return
        // The two requests run one after the other: history is only requested once the
        // subscription list has not failed, so a first failure skips the second call.
        getCallResultAsync(networkBillingApi.getSubscriptions(applicationId)) { subscriptionsResult ->
            when (subscriptionsResult) {
                is SdkRequestResult.Error -> callback(SdkRequestResult.Error(subscriptionsResult.error))
                else -> getCallResultAsync(networkBillingApi.getSubscriptionsHistory(applicationId)) { historyResult ->
                    onSubscriptionsResult(filter, callback, subscriptionsResult, historyResult)
                }
            }
        }
    }

    override fun getSubscriptionsSync(filter: MarketProductsFilter): Array<MarketSubscription> {
        assertIsNotClosed()
        // Both calls run one after the other on the calling thread. The first one to fail throws,
        // and no subscriptions are built.
        return getActualSubscriptions(
            filter,
            getCallResultSync(networkBillingApi.getSubscriptions(applicationId)),
            getCallResultSync(networkBillingApi.getSubscriptionsHistory(applicationId))
        )
    }

    override fun getSubscriptionsToAcknowledgeAsync(callback: (SdkRequestResult<Array<SubscriptionToAcknowledge>>) -> Unit) {
        if (!checkNotClosed(callback)) return
        getCallResultAsync(networkBillingApi.getSubscriptionsToAcknowledge(applicationId), callback)
    }

    override fun getSubscriptionsToAcknowledgeSync(): Array<SubscriptionToAcknowledge> {
        assertIsNotClosed()
        return getCallResultSync(networkBillingApi.getSubscriptionsToAcknowledge(applicationId))
    }

    override fun getUserId(callback: (SdkRequestResult<String>) -> Unit): Cancellable {
        // The call goes straight to userIdProvider and returns its Cancellable, with no isClosed
        // check in this method.
        return userIdProvider.getUserId(callback)
    }

    override fun registerOnCloseListener(listener: () -> Unit): ListenerDisposer {
        closeListeners.add(listener)
        // The disposer removes the listener from closeListeners. If the same lambda was added
        // twice, each removal drops only one copy.
        return FunctionListenerDisposer { closeListeners.remove(listener) }
    }

    override fun startBuyingProductActivityForResult(
        product: MarketProduct,
        onError: ((Throwable) -> Unit)?
    ) {
        assertIsNotClosed(onError)
        // This is needed because assertIsNotClosed returns normally when onError is given. Without
        // this check, a closed client would still start a payment after reporting the error.
        if (isClosed) return
        analyticsManager.record(RequestProductPayment(product))
        paymentManager.startPayment(product, getPaymentEventsListener(onError))
    }

    override fun startBuyingSubscriptionActivityForResult(
        subscription: MarketSubscription,
        onError: ((Throwable) -> Unit)?
    ) {
        assertIsNotClosed(onError)
        if (isClosed) return
        analyticsManager.record(RequestSubscriptionPayment(subscription))
        paymentManager.startPayment(subscription, getPaymentEventsListener(onError))
    }

    private fun onSubscriptionsResult(
        filter: MarketProductsFilter,
        callback: (SdkRequestResult<Array<MarketSubscription>>) -> Unit,
        subscriptionsResult: SdkRequestResult<Array<RawSubscription>>,
        historyResult: SdkRequestResult<Array<SubscriptionHistory>>
    ) {
        when {
            // A history error wins over any subscriptions result. Only a non-Error subscriptions
            // result gets this far, since an Error was already reported before history was
            // requested.
            historyResult is SdkRequestResult.Error -> {
                callback(SdkRequestResult.Error(historyResult.error))
            }
            subscriptionsResult is SdkRequestResult.Success && historyResult is SdkRequestResult.Success -> {
                callback(
                    SdkRequestResult.Success(
                        getActualSubscriptions(
                            filter,
                            subscriptionsResult.value,
                            historyResult.value
                        )
                    )
                )
            }
            else -> callback(SdkRequestResult.Error(UnknownError("Unexpected client state")))
        }
    }

    private fun getActualSubscriptions(
        filter: MarketProductsFilter,
        subscriptions: Array<RawSubscription>,
        historys: Array<SubscriptionHistory>
    ): Array<MarketSubscription> {
        // associateBy keeps the last entry for each id, so if history holds two records for one
        // subscription, the later one supplies the status and date.
        val historysMap = historys.associateBy { it.subscription.id }
        val subscriptionsFiltered = subscriptions.filter { subscription ->
            filter.productIds.isEmpty() || filter.productIds.contains(subscription.id)
        }
        val result = subscriptionsFiltered.map { subscription ->
            val subscriptionHistory = historysMap[subscription.id]
            // A subscription with no history record gets SubscriptionStatus.DEFAULT and a null
            // activeUntil. For example, subscription s1 without history maps to DEFAULT and null.
            val status = subscriptionHistory?.status ?: SubscriptionStatus.DEFAULT
            MarketSubscription(
                id = subscription.id,
                guid = subscription.guid,
                name = subscription.name,
                cost = Cost(
                    value = subscription.price,
                    currencySign = "\u20BD"
                ),
                status = status,
                activeUntil = subscriptionHistory?.nextPaymentDate,
                isAvailable = subscription.isAvailable
            )
        }.toTypedArray()
        // The listener is notified on every build, sync or async, and before the caller gets the
        // array.
        subscriptionsLoadedListener.onSubscriptionsLoaded(result)
        return result
    }

    /**
     * guid stays MarketProduct.guid and the remote custom id becomes MarketProduct.id.
     * MarketProductsFilter.productIds are matched against the remote custom id, that is, against
     * MarketProduct.id.
     */
    private fun mapProduct(product: RemoteMarketProduct): MarketProduct {
        // Purchase availability and personalization are fixed values here, whatever the remote
        // product holds.
        return MarketProduct(
            guid = product.guid,
            id = product.id,
            name = product.name,
            description = product.description,
            cost = Cost(product.price, "\u20BD"),
            isActive = product.isActive,
            isPurchaseAvailable = true,
            isPersonalized = false
        )
    }

    private fun <T, R> getCallResultAsync(call: Call<T>, map: (T) -> R, callback: (SdkRequestResult<R>) -> Unit) {
        // Retrofit calls back on its own thread, so the callback runs there and not on the
        // caller's thread.
        call.enqueue(object : Callback<T> {
            override fun onFailure(call: Call<T>, t: Throwable) {
                logsManager.d("Client call error: $t")
                callback(SdkRequestResult.Error(t))
            }

            override fun onResponse(call: Call<T>, response: Response<T>) {
                // Retrofit gives a null body() for non-2xx responses too, so those reach the
                // empty-body branch as the same IOException, and the error body is not read.
                response.body()
                    ?.let {
                        logsManager.d("Client call result: ${getResultString(it)}")
                        // The map step, for example product filtering, runs inside this callback
                        // after logging, so its exceptions are not turned into an Error result.
                        callback(SdkRequestResult.Success(map.invoke(it)))
                    } ?: kotlin.run {
                        logsManager.e("Empty body on successful client response")
                        callback(SdkRequestResult.Error(IOException("Empty body on successful response")))
                    }
            }
        })
    }

    private fun <T> getCallResultAsync(call: Call<T>, callback: (SdkRequestResult<T>) -> Unit) {
        // The identity map lets the plain queries reuse the mapping version unchanged.
        getCallResultAsync(call, { it }, callback)
    }

    private fun <T> getCallResultSync(call: Call<T>): T {
        // execute() blocks the calling thread and throws IOException itself on transport failure,
        // which reaches the caller unwrapped.
        val result = call.execute()
        return if (result.isSuccessful) {
            result.body()
                ?.also { logsManager.d("Client call result: ${getResultString(it)}") }
                ?: kotlin.run {
                    logsManager.e("Empty body on successful client response")
                    throw IOException("Empty body on successful response")
                }
        } else {
            // For a non-2xx response, the error body text becomes the ApiException message, or
            // "Unknown error" when there is no error body.
            val errorMessage = result.errorBody()?.string() ?: "Unknown error"
            logsManager.d("Client call error: $errorMessage")
            throw ApiException(errorMessage)
        }
    }

    private fun getResultString(result: Any): String {
        return when (result) {
            is List<*> -> result.joinToString(prefix = "[", postfix = "]")
            is Array<*> -> result.joinToString(prefix = "[", postfix = "]")
            else -> result.toString()
        }
    }

    // Reports use after close through the callback; returns whether the call may proceed.
    private fun <T> checkNotClosed(callback: (SdkRequestResult<T>) -> Unit): Boolean {
        return if (!isClosed) {
            true
        } else {
            logsManager.w("Client call after it was closed")
            callback(SdkRequestResult.Error(UsingClosedObjectException()))
            false
        }
    }

    /**
     * Each payment start gets a new wrapper around the shared paymentEventsListener, so the
     * per-call onError is bound to that single payment.
     */
    private fun getPaymentEventsListener(onError: ((Throwable) -> Unit)?): PaymentEventsListener {
        return object : PaymentEventsListener {
            override fun onNewPurchaseResult(purchase: NewPurchaseResult) {
                paymentEventsListener.onNewPurchaseResult(purchase)
                // The shared listener always hears the result first. The per-call handler then
                // gets only Error results, and only when one was given.
                if (onError != null && purchase is NewPurchaseResult.Error) onError(purchase.throwable)
            }

            override fun onPaymentSucceeded() {
                paymentEventsListener.onPaymentSucceeded()
            }

        }
    }
}
