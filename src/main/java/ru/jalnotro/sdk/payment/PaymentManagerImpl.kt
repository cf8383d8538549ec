/*
 * Runs purchases through a remote pay service reached over a bound Android service, and routes
 * each outcome back to the listener that started it. startPayment queues the item, registers an
 * order and opens PayActivity with it. If that activity cannot be shown, connectToMarket binds the
 * service and processProducts drains the queue into startPay with payCallback. Results return
 * through payCallback to onPaymentResult, which finds the listener by sdkOrderId and lets
 * processPurchase map the code to success or a typed error.
 */
package ru.jalnotro.sdk.payment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.DeadObjectException
import android.os.IBinder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.jalnotro.pay.ipc.IPayCallback
import ru.jalnotro.pay.ipc.IPayService
import ru.jalnotro.pay.ipc.entity.PayResult
import ru.jalnotro.pay.ipc.entity.SdkOrder
import ru.jalnotro.sdk.analytics.AnalyticsManager
import ru.jalnotro.sdk.analytics.PaymentCancel
import ru.jalnotro.sdk.analytics.PaymentError
import ru.jalnotro.sdk.analytics.PaymentSuccess
import ru.jalnotro.sdk.exception.MtsPayException
import ru.jalnotro.sdk.exception.PurchaseNotExecutedException
import ru.jalnotro.sdk.extension.getServiceStartIntent
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.MarketItem
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.PaymentStatusType
import ru.jalnotro.sdk.model.SavedSession
import ru.jalnotro.sdk.presentation.ErrorDialogActivity
import ru.jalnotro.sdk.presentation.PayActivity
import ru.jalnotro.sdk.presentation.entity.NoAppInstalledDialogType
import ru.jalnotro.sdk.presentation.entity.OldAppInstalledDialogType
import ru.jalnotro.sdk.presentation.permission.PermissionDialogActivity
import ru.jalnotro.sdk.storage.Refund
import ru.jalnotro.sdk.storage.RefundDao
import ru.jalnotro.sdk.storage.SessionStorage

internal class PaymentManagerImpl(
    private val applicationContext: Context,
    private val logsManager: LogsManager,
    private val sessionStorage: SessionStorage,
    private val analyticsManager: AnalyticsManager,
    private val refundDao: RefundDao,
    private val isDebug: Boolean,
    private val needToRefund: Boolean,
    private val applicationId: String
) : PaymentManager {

    /**
     * Set on connect and cleared on disconnect, dead binder or unbind; isConnectedToMarket reads
     * it as the connected flag.
     */
    private var remotePay: IPayService? = null
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later purchases can
     * still run in it.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * Guards against overlapping bind attempts: only the caller that flips it from false to true
     * binds, and every failure path sets it back to false.
     */
    private var isConnecting = AtomicBoolean(false)
    /**
     * Purchases waiting for the service; drained either by processProducts once bound or by
     * notifyError, which fails them all.
     */
    private val products = ConcurrentLinkedQueue<Pair<MarketItem, PaymentEventsListener>>()
    /**
     * Maps each sdkOrderId to the listener that placed it, so a returned PayResult reaches the
     * right caller.
     */
    private val sessions = ConcurrentHashMap<String, PaymentEventsListener>()
    /**
     * Records that the single reconnect allowed after a dead binder has been used; a successful
     * connect clears it again.
     */
    private var isConnectionFailed = false
    private var isServiceConnected = false

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            isServiceConnected = true
            isConnectionFailed = false
            // Wraps the raw binder in the generated proxy; queued products are only sent after
            // this is set.
            remotePay = IPayService.Stub.asInterface(service)
            isConnecting.set(false)
            // Flushes purchases that were queued while the bind was pending.
            processProducts()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            isServiceConnected = false
            isConnecting.set(false)
            remotePay = null
        }
    }

    /**
     * Binder stub handed to startPay; the service calls it back with the result, and null results
     * are ignored.
     */
    private val payCallback: IPayCallback = object : IPayCallback.Stub() {
        override fun onPayResult(result: PayResult?) {
            if (result != null) {
                this@PaymentManagerImpl.onPaymentResult(result)
            }
        }
    }

    override fun isDebugPayment(): Boolean {
        return isDebug
    }

    override fun onPaymentFail(t: Throwable) {
        notifyError(t)
    }

    override fun onPaymentResult(result: PayResult) {
        // remove yields null for an unknown or already handled sdkOrderId; processPurchase then
        // still logs and records analytics, but no listener is told.
        processPurchase(result, sessions.remove(result.sdkOrderId))
        // Once no order awaits a result, the binding is released and remotePay cleared, so the
        // next connectToMarket binds afresh.
        if (sessions.isEmpty()) {
            if (isServiceConnected) {
                applicationContext.unbindService(serviceConnection)
                isServiceConnected = false
            }
            remotePay = null
        }
    }

    override fun onShowPaymentActivityFail() {
        // Falls back to the bound service when the pay activity cannot be started.
        connectToMarket()
    }

    override fun startPayment(item: MarketItem, paymentEventsListener: PaymentEventsListener) {
        // Queued before the activity starts, so connectToMarket can still send it if PayActivity
        // fails to show.
        products.offer(
            Pair(
                item,
                paymentEventsListener
            )
        )
        val intent = Intent(applicationContext, PayActivity::class.java)
        // Registers a fresh order with its own sdkOrderId and passes it to PayActivity.
        intent.putExtra("market_order", registerOrder(item, paymentEventsListener))
        // Required because the activity is started from the application context rather than from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        applicationContext.startActivity(intent)
    }

    private fun connectToMarket() {
        // Already bound: skip binding and send the queued products straight away.
        if (isConnectedToMarket()) {
            processProducts()
        } else if (isConnecting.getAndSet(true).not()) {
            val startIntent =
                applicationContext.getServiceStartIntent("ru.jalnotro.pay.ipc.REMOTE_PAY")
            if (startIntent != null) {
                try {
                    // check turns a false return from bindService into an IllegalStateException,
                    // which is handled like any bind error: the flag is reset and all queued
                    // products fail.
                    check(
                        applicationContext.bindService(
                            startIntent,
                            serviceConnection,
                            Context.BIND_AUTO_CREATE
                        )
                    ) { "Pay service could not be bound" }
                } catch (e: Throwable) {
                    isConnecting.set(false)
                    notifyError(e)
                }
            } else {
                // No service matched the pay action, so onServiceConnected will not arrive; the
                // flag is reset before failing the queue.
                isConnecting.set(false)
                // No auth service either means the store app is missing entirely, not just outdated
                if (applicationContext.getServiceStartIntent("ru.jalnotro.auth.ipc.REMOTE_AUTH") == null) {
                    notifyError(RuntimeException("JalnoTro not installed"))
                    applicationContext.startActivity(
                        ErrorDialogActivity.getIntent(
                            applicationContext,
                            NoAppInstalledDialogType()
                        )
                    )
                } else {
                    notifyError(RuntimeException("Old version of the JalnoTro installed"))
                    applicationContext.startActivity(
                        ErrorDialogActivity.getIntent(
                            applicationContext,
                            OldAppInstalledDialogType()
                        )
                    )
                }
            }
        }
    }

    private fun isConnectedToMarket(): Boolean {
        return remotePay != null
    }

    private fun notifyError(e: Throwable) {
        // Drains the whole queue, so every pending purchase fails with the same throwable, not
        // just the one that triggered it.
        var currentProduct = products.poll()
        while (currentProduct != null) {
            currentProduct.second.onNewPurchaseResult(NewPurchaseResult.Error(e))
            currentProduct = products.poll()
        }
    }

    private fun notifyNewPurchaseErrorListeners(listener: PaymentEventsListener?, e: Throwable) {
        listener?.onNewPurchaseResult(NewPurchaseResult.Error(e))
    }

    private fun processProducts() {
        // Sends orders on Dispatchers.Default, away from the main or binder thread that calls in.
        coroutineScope.launch {
            var currentProduct = products.poll()
            while (currentProduct != null) {
                try {
                    // Each send registers a new order, so the sdkOrderId sent to the service is
                    // the one this listener is stored under.
                    val order = registerOrder(currentProduct.first, currentProduct.second)
                    remotePay?.startPay(order, payCallback)
                } catch (e: Throwable) {
                    // A dead binder gets one reconnect attempt before the product is failed
                    if (e is DeadObjectException) {
                        remotePay = null
                        isConnecting.set(false)
                        // Example: the first DeadObjectException finds the flag false, requeues
                        // the product and reconnects; a second one before any successful connect
                        // finds it true and falls through to fail the product.
                        if (isConnectionFailed.not()) {
                            isConnectionFailed = true
                            products.offer(currentProduct)
                            connectToMarket()
                            // Returns so the rest of the queue waits for onServiceConnected
                            // instead of reaching the dead proxy.
                            return@launch
                        }
                    }
                    currentProduct.second.onNewPurchaseResult(NewPurchaseResult.Error(e))
                }
                currentProduct = products.poll()
            }
        }
    }

    private fun processPurchase(result: PayResult, listener: PaymentEventsListener?) {
        // Catches exceptions from the success coroutine, such as a failing refund insert or
        // session lookup, and reports them to the listener as an error.
        val handler = CoroutineExceptionHandler { _, throwable ->
            notifyNewPurchaseErrorListeners(listener, throwable)
        }
        when (result.code) {
            0 -> {
                coroutineScope.launch(handler) {
                    // Stores the paymentId only when refunds are enabled and the service returned
                    // one.
                    if (needToRefund && result.paymentId != null) {
                        refundDao.insert(Refund(result.paymentId!!))
                    }
                    // Reads the product guid and price that registerOrder saved under the same
                    // sdkOrderId.
                    val session = sessionStorage.getSession(result.sdkOrderId)
                    if (result.sessionId != null) {
                        analyticsManager.record(
                            PaymentSuccess(
                                result.sessionId!!,
                                session.productGuid,
                                session.price
                            )
                        )
                    } else {
                        logsManager.w(
                            "Successful payment without sessionId. PaymentId: ${result.paymentId}"
                        )
                    }
                    // Success is reported only after the refund and analytics steps finish; if one
                    // of them throws, the handler reports an error instead.
                    listener?.onPaymentSucceeded()
                }
            }
            // Code 1 means the user cancelled, and it is reported as a cancelled
            // PurchaseNotExecutedException.
            1 -> {
                logsManager.d("Payment canceled")
                analyticsManager.record(PaymentCancel(result.sdkOrderId))
                val error = PurchaseNotExecutedException(
                    "Purchase was cancelled",
                    PaymentStatusType.CANCELLED
                )
                notifyNewPurchaseErrorListeners(listener, error)
            }
            // Code 2 means the service could not start the payment.
            2 -> {
                logsManager.e("Start payment error")
                analyticsManager.record(PaymentError("Payment start error", result.sdkOrderId))
                val error = MtsPayException("Start payment error")
                notifyNewPurchaseErrorListeners(listener, error)
            }
            // Code 3 means an error during the purchase itself.
            3 -> {
                logsManager.e("Error while purchase")
                analyticsManager.record(PaymentError("Error while purchase", "0"))
                val error = MtsPayException("Error while purchase")
                notifyNewPurchaseErrorListeners(listener, error)
            }
            // Code 4 opens the permission dialog and reports this purchase as cancelled, because
            // the purchase activity was not shown.
            4 -> {
                applicationContext.startActivity(
                    PermissionDialogActivity.getIntent(applicationContext)
                )
                logsManager.d("Permission dialog launch")
                val error = PurchaseNotExecutedException(
                    "Purchase activity wasn't shown",
                    PaymentStatusType.CANCELLED
                )
                notifyNewPurchaseErrorListeners(listener, error)
            }
            else -> {
                logsManager.d("Payment unknown status")
                // Any other code ends as an UnknownError.
                val error = UnknownError("Purchase failed")
                notifyNewPurchaseErrorListeners(listener, error)
            }
        }
    }

    private fun registerOrder(item: MarketItem, listener: PaymentEventsListener): SdkOrder {
        // A random UUID per call keeps sdkOrderIds distinct, so entries in sessions do not
        // collide.
        val sdkOrderId = UUID.randomUUID().toString()
        sessionStorage.addSession(sdkOrderId, SavedSession(item.guid, item.cost.value))
        sessions[sdkOrderId] = listener
        // Only the guid and product type go to the service; the cost stays in local session
        // storage.
        return SdkOrder(applicationId, sdkOrderId, item.guid, item.productType)
    }

}
