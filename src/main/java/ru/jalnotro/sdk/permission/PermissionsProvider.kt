package ru.jalnotro.sdk.permission

/**
 * One vendor-specific source of the floating window permission.
 */
internal interface PermissionsProvider {
    fun isNeedAskPermissions(): Boolean

    /**
     * Opens the permission screen; true if it could be shown.
     */
    fun requestPermissions(): Boolean
}
