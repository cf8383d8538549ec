/*
 * Fans each log call out to every writer in the list, in list order, so one message can reach
 * several sinks; an empty list turns every call into a no-op.
 */
package ru.jalnotro.sdk.log

internal class LogsManagerImpl(private val writers: List<LogsWriter>) : LogsManager {


    /**
     * A writer that throws stops the later writers from getting that message.
     */
    override fun d(message: String, throwable: Throwable?) {
        writers.forEach { writer ->
            writer.d(message, throwable)
        }

    }

    override fun e(message: String, throwable: Throwable?) {
        writers.forEach { writer ->
            writer.e(message, throwable)
        }
    }

    override fun w(message: String, throwable: Throwable?) {
        writers.forEach { writer ->
            writer.w(message, throwable)
        }
    }

}
