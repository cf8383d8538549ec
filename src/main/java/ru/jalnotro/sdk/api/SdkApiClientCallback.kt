/*
 * Reports a client request as success with a client, as in progress, or as an error.
 */
package ru.jalnotro.sdk.api

interface SdkApiClientCallback {
    fun success(client: SdkApiClient)

    fun connectInProgress()

    fun error(throwable: Throwable)
}
