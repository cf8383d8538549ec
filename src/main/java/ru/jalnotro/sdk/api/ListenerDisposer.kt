package ru.jalnotro.sdk.api

/**
 * Returned when a listener is registered; disposeListener() unregisters it.
 */
interface ListenerDisposer {
    fun disposeListener()
}
