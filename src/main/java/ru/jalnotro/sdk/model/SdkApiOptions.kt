/*
 * Holds the SDK settings: environment, application id and logging flag. Instances come only from
 * Builder. It starts with logs off and the RELEASE environment, and its setters return the builder
 * so calls can be chained before build.
 */
package ru.jalnotro.sdk.model

class SdkApiOptions private constructor(
    val environment: SdkApiEnvironment,
    val applicationId: String,
    var withLogs: Boolean
) {
    class Builder(private val applicationId: String) {
        private var withLogs = false
        private var environment = SdkApiEnvironment.RELEASE

        /**
         * Each call creates new options from the builder's current values. withLogs can still be
         * changed on the result afterwards.
         */
        fun build(): SdkApiOptions {
            return SdkApiOptions(
                environment = environment,
                applicationId = applicationId,
                withLogs = withLogs
            )
        }

        fun environment(environment: SdkApiEnvironment) = apply {
            this.environment = environment
        }

        /**
         * Sets whether logs are used.
         */
        fun setLogsUsing(withLogs: Boolean) = apply {
            this.withLogs = withLogs
        }
    }
}
