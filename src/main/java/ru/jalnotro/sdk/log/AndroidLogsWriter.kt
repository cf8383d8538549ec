/*
 * Forwards debug, error and warning messages to Android's system log under one fixed tag, passing
 * any throwable through so its stack trace is logged too.
 */
package ru.jalnotro.sdk.log

import android.util.Log

internal class AndroidLogsWriter : LogsWriter {
    override fun d(message: String, throwable: Throwable?) {
        Log.d("JalnoTro SDK", message, throwable)
    }

    override fun e(message: String, throwable: Throwable?) {
        Log.e("JalnoTro SDK", message, throwable)
    }

    override fun w(message: String, throwable: Throwable?) {
        Log.w("JalnoTro SDK", message, throwable)
    }
}
