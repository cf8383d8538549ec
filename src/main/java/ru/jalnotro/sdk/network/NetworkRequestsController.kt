/*
 * Runs an action on the main thread, then again every DELAY milliseconds, ignoring any exception
 * it throws.
 */
package ru.jalnotro.sdk.network

import android.os.Handler
import android.os.Looper

private const val DELAY = 120000L

internal class NetworkRequestsController(
    private val action: () -> Unit
) {
    private val handler = Handler(Looper.getMainLooper())

    fun forceCall() {
        // Dropping the pending run keeps a single repeating schedule however often this is called.
        handler.removeCallbacks(runnable)
        handler.post(runnable)
    }

    private val runnable = object : Runnable {
        override fun run() {
            runCatching { action.invoke() }
            handler.postDelayed(this, DELAY)
        }
    }

}
