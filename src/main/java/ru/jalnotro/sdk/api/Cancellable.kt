package ru.jalnotro.sdk.api

/**
 * Handle to a pending request; cancel() stops it.
 */
interface Cancellable {
    fun cancel()
}
