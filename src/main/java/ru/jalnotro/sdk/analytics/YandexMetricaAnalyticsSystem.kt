/*
 * Forwards analytics events to AppMetrica, and initialize must run before any send. It picks the
 * release or debug key by environment, enables crash reporting and optional logs, then activates
 * the library and activity auto-tracking. send reports only events that have an action. It names
 * them from action, label and package and attaches a payload of fixed project fields, product ids
 * and user-auth data. A PaymentSuccess event also yields a revenue report carrying the same
 * payload, rendered as text.
 */
package ru.jalnotro.sdk.analytics

import android.app.Application
import com.yandex.metrica.Revenue
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import java.util.Currency
import ru.jalnotro.sdk.model.BazarUser
import ru.jalnotro.sdk.model.DeviceInfo
import ru.jalnotro.sdk.model.SdkApiEnvironment
import ru.jalnotro.sdk.model.SdkApiOptions

internal class YandexMetricaAnalyticsSystem(
    private val application: Application,
    private val sdkVersion: String,
    private val options: SdkApiOptions
) : AnalyticsSystem {

    private val packageName: String = application.packageName

    /**
     * send calls this only when eventAction is non-null, so "null" never appears in the name.
     * Action "buy", label "x" and package com.a give jalnotro-buy-x-com.a.
     */
    private fun getEventName(event: RawAnalyticsEvent) =
        "jalnotro-${event.eventAction}-${event.eventLabel}-$packageName"

    /**
     * The event and deviceInfo arguments are not read, so the payload depends only on the package,
     * the options and the user.
     */
    private fun getEventPayload(event: RawAnalyticsEvent, user: BazarUser?, deviceInfo: DeviceInfo): Map<String, Any> {
        return mutableMapOf<String, Any>().apply {
            put("timeStamp", System.currentTimeMillis())
            put("projectName", "jalnotro")
            put("screenName", "/jalnotro")
            put("actionGroup", "non_interactions")
            put("productName", packageName)
            put("productId", options.applicationId)
            put("touchPoint", "sdk")
            // userAuth is 1 only when the user has an ssoGuid, which is then sent as userId. A
            // null user or a null ssoGuid gives userAuth 0 and no userId key.
            if (user?.ssoGuid != null) {
                put("userId", user.ssoGuid)
                put("userAuth", 1)
            } else {
                put("userAuth", 0)
            }
        }
    }

    private fun sendRevenue(paymentSuccess: PaymentSuccess, eventPayload: Map<String, Any>) {
        // Price is scaled to micros, for example a price of 99 gives 99000000. The currency is
        // always RUB, and the payload map is passed as its toString text.
        val revenue = Revenue.newBuilderWithMicros(
            (paymentSuccess.price * 1000000).toLong(),
            Currency.getInstance("RUB")
        )
            .withProductID(paymentSuccess.productGuid)
            .withPayload(eventPayload.toString())
            .build()
        YandexMetrica.reportRevenue(revenue)
    }

    override fun initialize() {

        val debugApiKey = "<DEBUG_APP_METRICA_API_KEY>"
        val releaseApiKey = "<RELEASE_APP_METRICA_API_KEY>"

        // Any environment other than RELEASE selects the debug key.
        val configBuilder = YandexMetricaConfig.newConfigBuilder(
            if (options.environment == SdkApiEnvironment.RELEASE) releaseApiKey else debugApiKey
        ).withCrashReporting(true)
        if (options.withLogs) {
            configBuilder.withLogs()
        }
        val metricaConfig = configBuilder.build()
// Initializing the AppMetrica SDK.
        YandexMetrica.activate(application.applicationContext, metricaConfig)
// Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(application)
    }


    override fun send(event: RawAnalyticsEvent, user: BazarUser?, deviceInfo: DeviceInfo) {
        // An event with a null action is skipped entirely, including the revenue report for a
        // PaymentSuccess.
        if (event.eventAction != null) {
            val payloadMap: Map<String, Any> = getEventPayload(event, user, deviceInfo)
            YandexMetrica.reportEvent(getEventName(event), payloadMap)
            if (event is PaymentSuccess) {
                sendRevenue(event, eventPayload = payloadMap)
            }
        }
    }
}
