/*
 * One logging sink with debug, error and warning levels, each taking an optional throwable.
 */
package ru.jalnotro.sdk.log

internal interface LogsWriter {
    fun d(message: String, throwable: Throwable?)
    fun e(message: String, throwable: Throwable?)
    fun w(message: String, throwable: Throwable?)
}
