/*
 * Coordinates the SDK's purchase flow by linking authorization, client creation, locally stored
 * purchase acknowledgements, pending refunds and subscription status tracking. `requestClient`
 * makes sure a user is selected and then builds a fresh client, passing this instance to the
 * factory twice. Acknowledgements are written to a DAO before the network call and removed only
 * after it returns, so unsent ones stay queued. `checkPurchases` runs through the requests
 * controller, which is forced on a user change or a successful payment. It re-announces
 * unacknowledged purchases, retries queued acknowledgements and refunds, and loads subscriptions.
 * `onSubscriptionsLoaded` compares each load with the previous one and reports status changes.
 */
package ru.jalnotro.sdk.api

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.jalnotro.sdk.authorization.AuthorizationManager
import ru.jalnotro.sdk.exception.AuthorizationNotReceivedException
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.BazarUser
import ru.jalnotro.sdk.model.MarketProductType
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.MarketSubscription
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.SubscriptionChanges
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.SubscriptionStatus
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge
import ru.jalnotro.sdk.network.NetworkManager
import ru.jalnotro.sdk.network.NetworkRequestsController
import ru.jalnotro.sdk.payment.PaymentEventsListener
import ru.jalnotro.sdk.storage.AcknowledgedPurchase
import ru.jalnotro.sdk.storage.AcknowledgedPurchaseDao
import ru.jalnotro.sdk.storage.AcknowledgedPurchaseResult
import ru.jalnotro.sdk.storage.Refund
import ru.jalnotro.sdk.storage.RefundDao

/**
 * Acts as the dispatcher, the payment-event sink and the subscription-load sink at once, so all
 * three paths share the listener lists and `lastClient`.
 */
internal class SdkApiClientDispatcherImpl(
    private val applicationId: String,
    private val networkManager: NetworkManager,
    private val authorizationManager: AuthorizationManager,
    private val acknowledgedPurchaseDao: AcknowledgedPurchaseDao,
    private val logsManager: LogsManager,
    private val loggingCoroutineExceptionHandler: CoroutineExceptionHandler,
    private val refundDao: RefundDao,
    private val clientFactory: SdkApiClientFactory,
    networkRequestsControllerFactory: NetworkRequestsControllerFactory,
) : SdkApiClientDispatcher, PaymentEventsListener, SubscriptionsLoadedListener {

    /**
     * Holds callbacks added by `registerNewPurchasesListener`; each disposer removes only its own
     * lambda.
     */
    private val newPurchaseListeners = mutableListOf<(NewPurchaseResult) -> Unit>()
    private val subscriptionChangesListeners = mutableListOf<(SubscriptionChanges) -> Unit>()
    /**
     * Stays null until the first load, so the first `onSubscriptionsLoaded` only records a
     * baseline and reports no changes.
     */
    private var lastLoadedSubscriptions: Array<MarketSubscription>? = null
    /**
     * Holds the most recent client; it is closed whenever `getClient` builds a replacement.
     */
    private var lastClient: SdkApiClient? = null
    /**
     * The controller receives `checkPurchases` as its action; `forceCall` is how this class
     * triggers it.
     */
    private val networkRequestsController: NetworkRequestsController =
        networkRequestsControllerFactory.get(::checkPurchases)
    /**
     * Runs on every user change, including a change to null, so pending purchases are rechecked
     * for the new account.
     */
    private val userChangeListener: (BazarUser?) -> Unit = {
        networkRequestsController.forceCall()
    }

    init {
        authorizationManager.addOnUserChangeListener(userChangeListener)
    }

    /**
     * `MutableList.remove` drops the first equal element, so a lambda registered twice needs two
     * disposals.
     */
    override fun registerSubscriptionChangeListener(listener: (SubscriptionChanges) -> Unit): ListenerDisposer {
        subscriptionChangesListeners.add(listener)
        return FunctionListenerDisposer { subscriptionChangesListeners.remove(listener) }
    }

    override fun requestClient(callback: SdkApiClientCallback) {
        requestClient(true, callback)
    }

    /**
     * The market is asked for authorization only when no user is selected; `forceUpdate` is passed
     * on to that request.
     */
    override fun requestClient(forceUpdate: Boolean, callback: SdkApiClientCallback) {
        if (authorizationManager.getSelectedUser() == null) {
            logsManager.d("Request authorization")
            authorizationManager.getSelectedUserFromMarket(forceUpdate) {
                if (it == null) {
                    logsManager.d("Empty authorization")
                    // A null user from the market ends the request with an error, and no client is
                    // created.
                    callback.error(AuthorizationNotReceivedException())
                } else {
                    logsManager.d("Authorization success")
                    callback.success(getClient())
                }
            }
        } else {
            logsManager.d("Got active authorization")
            callback.success(getClient())
        }
    }

    private fun getClient(): SdkApiClient {
        // Closing here means a client handed to an earlier caller is closed as soon as another
        // client is requested.
        lastClient?.close()
        return clientFactory.create(this, this).also { lastClient = it }
    }

    override fun acknowledgePurchase(purchaseToken: String) {
        logsManager.d("Token \"$purchaseToken\" acknowledged")
        // Runs fire-and-forget, and failures go to the logging handler. Storing first means that
        // if the send throws, the token stays in the DAO and `sendAllAcknowledgments` retries it
        // on the next check.
        GlobalScope.launch(loggingCoroutineExceptionHandler) {
            acknowledgedPurchaseDao.insertDeprecated(AcknowledgedPurchase(purchaseToken))
            sendAcknowledgment(purchaseToken)
        }
    }

    override fun acknowledgePurchase(purchase: NewPurchaseResult.Success) {
        logsManager.d("Purchase $purchase acknowledged")
        GlobalScope.launch(loggingCoroutineExceptionHandler) {
            // The order id serves as the token; `notifyNotAcknowledgedPurchases` and `delete`
            // later match on this same value.
            val acknowledgedPurchaseResult = AcknowledgedPurchaseResult(
                token = purchase.orderId,
                productId = purchase.productGuid,
                productType = purchase.productType,
                count = purchase.count
            )
            acknowledgedPurchaseDao.insert(acknowledgedPurchaseResult)
            sendAcknowledgment(acknowledgedPurchaseResult)
        }
    }

    override fun onNewPurchaseResult(purchase: NewPurchaseResult) {
        notifyNewPurchaseListeners(purchase)
    }

    override fun onPaymentSucceeded() {
        // A finished payment forces an immediate check, so the new purchase is processed without
        // waiting for the controller's own timing.
        networkRequestsController.forceCall()
    }

    override fun registerNewPurchasesListener(listener: (NewPurchaseResult) -> Unit): ListenerDisposer {
        newPurchaseListeners.add(listener)
        return FunctionListenerDisposer { newPurchaseListeners.remove(listener) }
    }

    /**
     * Each listener is wrapped separately, so one that throws, even with an `Error`, does not stop
     * the rest from being called.
     */
    private fun notifyNewPurchaseListeners(result: NewPurchaseResult) {
        newPurchaseListeners.forEach { listener ->
            try {
                listener.invoke(result)
            } catch (e: Throwable) {
                logsManager.e("Error during new purchase processing", e)
            }
        }
    }

    /**
     * For example, if the previous load had A=X and this load has A=Y, one change (A, Y, X) is
     * sent. If B is new with a non-DEFAULT status, the change (B, status, DEFAULT) is sent.
     * Subscriptions missing from this load produce nothing. A previous entry with a null status is
     * handled like a subscription that was not there before.
     */
    override fun onSubscriptionsLoaded(subscriptions: Array<MarketSubscription>) {
        lastLoadedSubscriptions?.let { lastSubscriptions ->
            val lastStatuses = mutableMapOf<String, SubscriptionStatus?>()
            lastSubscriptions.forEach { lastStatuses[it.id] = it.status }
            subscriptions.forEach { subscription ->
                val lastStatus = lastStatuses[subscription.id]
                if (lastStatus != null) {
                    if (lastStatus != subscription.status) {
                        notifySubscriptionChange(
                            SubscriptionChanges(
                                subscriptionId = subscription.id,
                                status = subscription.status,
                                lastStatus = lastStatus
                            )
                        )
                    }
                } else {
                    if (subscription.status != SubscriptionStatus.DEFAULT) {
                        notifySubscriptionChange(
                            SubscriptionChanges(
                                subscriptionId = subscription.id,
                                status = subscription.status,
                                lastStatus = SubscriptionStatus.DEFAULT
                            )
                        )
                    }
                }
            }
        }
        // The new array is saved even on the first load, so it becomes the baseline for the next
        // comparison.
        lastLoadedSubscriptions = subscriptions
    }

    private fun notifySubscriptionChange(changes: SubscriptionChanges) {
        subscriptionChangesListeners.forEach { listener ->
            try {
                listener.invoke(changes)
            } catch (e: Throwable) {
                logsManager.e("Error during subscription change processing", e)
            }
        }
    }

    /**
     * The order matters: unacknowledged purchases are announced first, then queued
     * acknowledgements and refunds are sent, and subscriptions are loaded last. An exception at
     * any step skips the steps after it until the next call.
     */
    private fun checkPurchases() {
        logsManager.d("Checking purchases")
        GlobalScope.launch(loggingCoroutineExceptionHandler) {
            withContext(Dispatchers.IO) {
                // If no client exists yet, `getClient` creates one and stores it in `lastClient`.
                val client = lastClient ?: getClient()
                val activePurchases = client.getActivePurchasesSync()
                val subscriptionsToAcknowledge = client.getSubscriptionsToAcknowledgeSync()
                notifyNotAcknowledgedPurchases(activePurchases, subscriptionsToAcknowledge)
                sendAllAcknowledgments()
                sendAllRefunds()
                // The returned subscriptions are not used here.
                client.getSubscriptionsSync(MarketProductsFilter())
            }
        }
    }

    private suspend fun notifyNotAcknowledgedPurchases(
        purchases: Array<ActivePurchase>,
        acknowledges: Array<SubscriptionToAcknowledge>
    ) {
        // Tokens are collected from both active purchases and subscriptions awaiting
        // acknowledgement, so a single lookup covers both.
        val tokens = purchases.map { it.token } + acknowledges.map { it.token }
        // A token counts as handled if it appears in either the deprecated table or the current
        // table.
        val acknowledgedTokens =
            // Теперь нужно работать с обоими вариантами
            acknowledgedPurchaseDao.findByTokensDeprecated(tokens).map { it.token } +
            acknowledgedPurchaseDao.findByTokens(tokens).map { it.token }
        // Purchases whose acknowledgement is still stored locally are skipped, so listeners are
        // not told about them twice; all others are sent again.
        with(acknowledgedTokens.toSet()) {
            (purchases.map(NewPurchaseResult::from) + acknowledges.map(NewPurchaseResult::from))
            .forEach { purchase ->
                if (!contains(purchase.token)) {
                    notifyNewPurchaseListeners(purchase)
                }
            }
        }
    }

    private suspend fun sendAcknowledgment(token: String) {
        val networkBillingApi = networkManager.networkBillingApi
        networkBillingApi.acknowledgePurchaseDeprecated(
            token,
            applicationId
        )
        logsManager.d("Purchase \"$token\" acknowledgment sent")
        // The row is removed only after the call returns, so a failed call leaves it in place for
        // the next `sendAllAcknowledgments`.
        acknowledgedPurchaseDao.deleteDeprecated(AcknowledgedPurchase(token))
    }

    private suspend fun sendAcknowledgment(acknowledgedPurchase: AcknowledgedPurchaseResult) {
        val networkBillingApi = networkManager.networkBillingApi
        // Subscriptions use a separate acknowledge endpoint; every other product type goes to
        // `acknowledgeProduct`.
        if (acknowledgedPurchase.productType == MarketProductType.SUBSCRIPTION) {
            networkBillingApi.acknowledgeSubscription(
                acknowledgedPurchase.token,
                acknowledgedPurchase.productId,
                applicationId
            )
        } else {
            networkBillingApi.acknowledgeProduct(
                acknowledgedPurchase.token,
                acknowledgedPurchase.productId,
                applicationId
            )
        }
        logsManager.d("Purchase $acknowledgedPurchase acknowledgment sent")
        acknowledgedPurchaseDao.delete(acknowledgedPurchase.token)
    }

    /**
     * Deprecated records are sent first. One failing send ends the loop, and the remaining records
     * wait for the next check.
     */
    private suspend fun sendAllAcknowledgments() {
        acknowledgedPurchaseDao.getAllDeprecated().forEach {
            sendAcknowledgment(it.token)
        }
        acknowledgedPurchaseDao.getAll().forEach {
            sendAcknowledgment(it)
        }
    }

    private suspend fun sendAllRefunds() {
        refundDao.getAll().forEach {
            sendRefund(it.paymentId)
        }
    }

    /**
     * The refund record is deleted only after the call returns, so a failed refund is retried by
     * the next `sendAllRefunds`.
     */
    private suspend fun sendRefund(paymentId: String) {
        val networkBillingApi = networkManager.networkBillingApi
        networkBillingApi.refund(paymentId)
        logsManager.d("Purchase \"$paymentId\" refunding sent")
        refundDao.delete(Refund(paymentId))
    }
}
