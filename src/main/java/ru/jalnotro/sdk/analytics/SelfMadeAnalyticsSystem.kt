/*
 * Sends analytics events to the SDK's own network endpoint. The public send turns a raw event into
 * a SelfMadeAnalyticsEvent stamped with the current time, SDK version, package, user, device and
 * Android API level. The private overload logs that event and posts it from a coroutine. No setup
 * is needed, so initialize does nothing.
 */
package ru.jalnotro.sdk.analytics

import android.os.Build
import java.util.Calendar
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.BazarUser
import ru.jalnotro.sdk.model.DeviceInfo
import ru.jalnotro.sdk.model.SelfMadeAnalyticsEvent
import ru.jalnotro.sdk.network.AnalyticsNetworkApi

internal class SelfMadeAnalyticsSystem(
    private val sdkVersion: String,
    private val packageName: String,
    private val analyticsNetworkApi: AnalyticsNetworkApi,
    private val logsManager: LogsManager,
    private val loggingCoroutineExceptionHandler: CoroutineExceptionHandler
) : AnalyticsSystem {
    override fun initialize() {
    }

    override fun send(event: RawAnalyticsEvent, user: BazarUser?, deviceInfo: DeviceInfo) {
        // A null user gives an empty userId. The product_amount and operation_code entries come on
        // the right of the map plus, so they replace any same-named keys in the event's params.
        send(
            SelfMadeAnalyticsEvent(
                actionName = event.eventLabel,
                createDateTime = Calendar.getInstance(),
                sdkVersion = sdkVersion,
                packageName = packageName,
                userId = user?.id ?: "",
                deviceId = deviceInfo.deviceId,
                advertisingId = deviceInfo.advertisingId,
                androidSdkNum = Build.VERSION.SDK_INT,
                params = event.params + mapOf(
                    "product_amount" to "1",
                    "operation_code" to "1"
                )
            )
        )
    }

    private fun send(event: SelfMadeAnalyticsEvent) {
        logsManager.d("SelfMadeAnalyticsEvent $event")
        // The coroutine is fire-and-forget, so the caller is not blocked and an exception from
        // sendEvent goes to the injected handler.
        GlobalScope.launch(loggingCoroutineExceptionHandler) { analyticsNetworkApi.sendEvent(event) }
    }
}
