/*
 * Sends each recorded event to every configured analytics system. initialize starts the systems in
 * list order. record logs the event, then starts a GlobalScope coroutine that fetches the selected
 * user and the device info and passes them, with the event, to each system, so record returns
 * before anything is sent.
 */
package ru.jalnotro.sdk.analytics

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.jalnotro.sdk.authorization.AuthorizationManager
import ru.jalnotro.sdk.log.LogsManager

internal class AnalyticsManagerImpl(
    private val deviceInfoManager: DeviceInfoManager,
    private val authorizationManager: AuthorizationManager,
    private val analyticsSystems: List<AnalyticsSystem>,
    private val logsManager: LogsManager,
    private val loggingCoroutineExceptionHandler: CoroutineExceptionHandler,
) : AnalyticsManager {
    override fun initialize() {
        analyticsSystems.forEach { analyticsSystem -> analyticsSystem.initialize() }
    }

    override fun record(event: RawAnalyticsEvent) {
        logsManager.d("Record event: $event")
        // Failures inside the coroutine go to the injected exception handler, not to the caller of
        // record.
        GlobalScope.launch(loggingCoroutineExceptionHandler) {
            val user = authorizationManager.getSelectedUser()
            val deviceInfo = deviceInfoManager.getDeviceInfo()
            analyticsSystems.forEach { analyticsSystem ->
                analyticsSystem.send(event, user, deviceInfo)
            }
        }
    }
}
