/*
 * Entry point of the SDK. The interface offers client requests, listeners for new purchases and
 * subscription changes, and purchase acknowledgement, while the companion holds process-wide
 * state. init must run before get, getAuthorizationManager or getPaymentManager, which throw
 * SdkNotInitializedException otherwise. Only the app's main process builds the DI graph and
 * records an SdkInit analytics event. Other processes get a stub dispatcher whose methods all
 * throw.
 */
package ru.jalnotro.sdk.api

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import ru.jalnotro.sdk.analytics.SdkInit
import ru.jalnotro.sdk.authorization.AuthorizationManager
import ru.jalnotro.sdk.exception.SdkNotInitializedException
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.SdkApiOptions
import ru.jalnotro.sdk.model.SubscriptionChanges
import ru.jalnotro.sdk.payment.PaymentManager
import ru.jalnotro.sdk.utlis.DI

interface SdkApiClientDispatcher {
    fun requestClient(callback: SdkApiClientCallback)

    fun requestClient(forceRequest: Boolean, callback: SdkApiClientCallback)

    fun registerNewPurchasesListener(listener: (NewPurchaseResult) -> Unit): ListenerDisposer

    fun registerSubscriptionChangeListener(listener: (SubscriptionChanges) -> Unit): ListenerDisposer

    fun acknowledgePurchase(purchase: NewPurchaseResult.Success)

    fun acknowledgePurchase(purchaseToken: String)

    companion object {
        private lateinit var di: DI

        // Set by the first init in any process, so later init calls do nothing, even with
        // different options.
        private var isInitialized: Boolean = false

        // di is assigned only when this is true.
        private var isMainProcess: Boolean = false

        fun init(application: Application, applicationId: String) {
            init(application, SdkApiOptions.Builder(applicationId).build())
        }

        fun init(application: Application, options: SdkApiOptions) {
            if (!isInitialized) {
                // The process check comes first, so a secondary process never reads manifest
                // metadata, builds DI or touches analytics.
                if (isMainProcess(application)) {
                    val applicationContext = application.applicationContext
                    checkSdkVersion(applicationContext)
                    isMainProcess = true
                    val di = DI(application, "0.7.2", options)
                    this.di = di
                    // Analytics is initialized before the SdkInit event is recorded through it.
                    di.analyticsManager.initialize()
                    di.analyticsManager.record(SdkInit())
                }
                isInitialized = true
            }
        }

        // Compares the package name with the current process name. If the pid is not found, the
        // name is null and the result is false.
        fun isMainProcess(application: Application) =
            application.packageName == getProcessName(application)

        internal fun getAuthorizationManager(): AuthorizationManager {
            if (!isInitialized) {
                throw SdkNotInitializedException()
            }
            return di.authorizationManager
        }

        internal fun getPaymentManager(): PaymentManager {
            if (!isInitialized) {
                throw SdkNotInitializedException()
            }
            return di.paymentManager
        }

        // A non-main process gets a new stub on every call.
        fun get(): SdkApiClientDispatcher {
            return if (!isInitialized) {
                throw SdkNotInitializedException()
            } else {
                if (isMainProcess) {
                    di.clientDispatcher
                } else {
                    SdkApiClientDispatcherStub()
                }
            }
        }

        private fun checkSdkVersion(context: Context) {
            // runCatching swallows any failure while reading the manifest metadata, so init
            // carries on.
            runCatching {
                val properties = context.packageManager
                    .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                    .metaData
                properties?.getString(SDK_VERSION_PROPERTY_NAME)
            }
        }

        @Suppress("NestedBlockDepth")
        private fun getProcessName(application: Application): String? {
            // Scans the running processes for this pid and returns the first matching name.
            val processId = android.os.Process.myPid()
            (application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .runningAppProcesses.forEach {
                    if (it.pid == processId) {
                        return it.processName
                    }
                }
            return null
        }

        private const val SDK_VERSION_PROPERTY_NAME: String = "jalnotro-sdk-version"
    }
}
