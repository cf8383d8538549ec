/*
 * Logging entry point whose throwable defaults to null, so callers may pass only a message.
 */
package ru.jalnotro.sdk.log

internal interface LogsManager {

    fun d(message: String, throwable: Throwable? = null)

    fun e(message: String, throwable: Throwable? = null)

    fun w(message: String, throwable: Throwable? = null)

}
