/*
 * Forwards permission checks and requests to a list of providers, here only the one passed in, and
 * has the first provider that still needs permission request it.
 */
package ru.jalnotro.sdk.permission

internal class SystemPermissionsManager(
    private val miuiProvider: PermissionsProvider,
) {
    private val providers = listOf(
        miuiProvider
    )

    fun isNeedAskPermissions(): Boolean = providers.any { it.isNeedAskPermissions() }

    fun requestFloatingWindowPermission() {
        providers.firstOrNull {
            it.isNeedAskPermissions()
        }?.requestPermissions()
    }
}
