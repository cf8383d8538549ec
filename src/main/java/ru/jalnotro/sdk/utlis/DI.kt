/*
 * Builds the SDK's whole object graph eagerly when DI is constructed, wiring each manager from the
 * ones declared above it. Kotlin runs property initializers top to bottom, so a property must stay
 * below everything it reads, or it would receive an uninitialized null. One logs manager and one
 * coroutine exception handler are shared across authorization, analytics, payments and the client
 * dispatcher. The options decide whether logs are written and whether payments run in debug and
 * refund mode. The chain ends in clientDispatcher, which receives the network, authorization,
 * database and client factory.
 */
package ru.jalnotro.sdk.utlis

import android.app.Application
import androidx.room.Room
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import ru.jalnotro.sdk.analytics.AnalyticsManager
import ru.jalnotro.sdk.analytics.AnalyticsManagerImpl
import ru.jalnotro.sdk.analytics.AnalyticsSystem
import ru.jalnotro.sdk.analytics.DeviceInfoManager
import ru.jalnotro.sdk.analytics.DeviceInfoManagerImpl
import ru.jalnotro.sdk.analytics.SelfMadeAnalyticsSystem
import ru.jalnotro.sdk.analytics.YandexMetricaAnalyticsSystem
import ru.jalnotro.sdk.api.NetworkRequestsControllerFactoryImpl
import ru.jalnotro.sdk.api.SdkApiClientDispatcherImpl
import ru.jalnotro.sdk.api.SdkApiClientFactory
import ru.jalnotro.sdk.api.SdkApiClientFactoryImpl
import ru.jalnotro.sdk.authorization.AuthorizationManager
import ru.jalnotro.sdk.authorization.AuthorizationManagerImpl
import ru.jalnotro.sdk.authorization.UserIdProvider
import ru.jalnotro.sdk.authorization.UserIdProviderImpl
import ru.jalnotro.sdk.log.AndroidLogsWriter
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.log.LogsManagerImpl
import ru.jalnotro.sdk.model.SdkApiEnvironment
import ru.jalnotro.sdk.model.SdkApiOptions
import ru.jalnotro.sdk.network.AccessTokenProvider
import ru.jalnotro.sdk.network.NetworkManager
import ru.jalnotro.sdk.network.NetworkManagerImpl
import ru.jalnotro.sdk.payment.PaymentManager
import ru.jalnotro.sdk.payment.PaymentManagerImpl
import ru.jalnotro.sdk.storage.SdkDataBase
import ru.jalnotro.sdk.storage.SessionStorage
import ru.jalnotro.sdk.storage.SessionStorageImpl

/**
 * The constructor parameters are not kept as properties; only the initializers below read them.
 */
internal class DI(
    application: Application,
    sdkVersion: String,
    options: SdkApiOptions,
) {

    /**
     * Only paymentManager receives this storage among the objects built here.
     */
    val sessionStorage: SessionStorage = SessionStorageImpl()

    /**
     * With withLogs off, the manager is built with an empty writer list, so no AndroidLogsWriter
     * is attached.
     */
    val logsManager: LogsManager = LogsManagerImpl(
        writers = if (options.withLogs) listOf(AndroidLogsWriter()) else emptyList()
    )

    /**
     * Extending AbstractCoroutineContextElement with CoroutineExceptionHandler.Key lets this
     * handler be added to a coroutine context like any other element.
     */
    val loggingCoroutineExceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(
        CoroutineExceptionHandler.Key
    ), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Exceptions reaching the handler are passed to the shared logs manager under one
            // fixed message.
            logsManager.e("Coroutine error", exception)
        }
    }

    val deviceInfoManager: DeviceInfoManager = DeviceInfoManagerImpl(
        context = application.applicationContext
    )

    val authorizationManager: AuthorizationManager = AuthorizationManagerImpl(
        applicationContext = application.applicationContext,
        appId = options.applicationId,
        logsManager = logsManager,
        loggingCoroutineExceptionHandler = loggingCoroutineExceptionHandler,
    )

    /**
     * The same provider instance feeds both networkManager and userIdProvider.
     */
    val accessTokenProvider = AccessTokenProvider(
        authorizationManager = authorizationManager,
    )

    val networkManager: NetworkManager = NetworkManagerImpl(
        accessTokenProvider = accessTokenProvider,
        loggingEnabled = options.withLogs,
    )

    /**
     * This reads networkManager.analyticsNetworkApi, so networkManager must be initialized above
     * this line.
     */
    val selfMadeAnalyticsSystem: AnalyticsSystem = SelfMadeAnalyticsSystem(
        sdkVersion = sdkVersion,
        packageName = application.packageName,
        analyticsNetworkApi = networkManager.analyticsNetworkApi,
        logsManager = logsManager,
        loggingCoroutineExceptionHandler = loggingCoroutineExceptionHandler,
    )

    val yandexMetricaAnalyticsSystem: AnalyticsSystem = YandexMetricaAnalyticsSystem(
        application = application,
        sdkVersion = sdkVersion,
        options = options
    )

    val gson: Gson = GsonBuilder().create()

    val userIdProvider: UserIdProvider = UserIdProviderImpl(
        accessTokenProvider = accessTokenProvider,
        gson = gson,
        logsManager = logsManager,
    )

    /**
     * Both analytics systems are passed in this list order, the self-made one first.
     */
    val analyticsManager: AnalyticsManager = AnalyticsManagerImpl(
        deviceInfoManager = deviceInfoManager,
        authorizationManager = authorizationManager,
        analyticsSystems = listOf(
            selfMadeAnalyticsSystem,
            yandexMetricaAnalyticsSystem,
        ),
        logsManager = logsManager,
        loggingCoroutineExceptionHandler = loggingCoroutineExceptionHandler,
    )

    /**
     * fallbackToDestructiveMigration makes Room drop and recreate the tables when the schema
     * version changes without a migration path, which loses the stored refund and
     * acknowledged-purchase records.
     */
    val database: SdkDataBase = Room
        .databaseBuilder(application.applicationContext, SdkDataBase::class.java, "database_jalnotro_sdk")
        .fallbackToDestructiveMigration()
        .build()

    /**
     * isDebug and needToRefund use the same test, so both are true for every environment except
     * RELEASE; with RELEASE both are false.
     */
    val paymentManager: PaymentManager = PaymentManagerImpl(
        applicationContext = application.applicationContext,
        logsManager = logsManager,
        sessionStorage = sessionStorage,
        analyticsManager = analyticsManager,
        refundDao = database.refundDao(),
        isDebug = options.environment != SdkApiEnvironment.RELEASE,
        needToRefund = options.environment != SdkApiEnvironment.RELEASE,
        applicationId = options.applicationId,
    )

    /**
     * The factory receives the payment manager and user id provider, so it must stay below both.
     */
    val sdkApiClientFactory: SdkApiClientFactory = SdkApiClientFactoryImpl(
        applicationId = options.applicationId,
        networkManager = networkManager,
        analyticsManager = analyticsManager,
        paymentManager = paymentManager,
        logsManager = logsManager,
        userIdProvider = userIdProvider,
    )

    /**
     * Both this dispatcher and paymentManager call refundDao() on the one database built above.
     */
    val clientDispatcher: SdkApiClientDispatcherImpl = SdkApiClientDispatcherImpl(
        applicationId = options.applicationId,
        networkManager = networkManager,
        authorizationManager = authorizationManager,
        acknowledgedPurchaseDao = database.acknowledgedPurchaseDao(),
        logsManager = logsManager,
        loggingCoroutineExceptionHandler = loggingCoroutineExceptionHandler,
        refundDao = database.refundDao(),
        clientFactory = sdkApiClientFactory,
        networkRequestsControllerFactory = NetworkRequestsControllerFactoryImpl(),
    )
}
