/*
 * Produces a NetworkRequestsController built around a given action callback.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.network.NetworkRequestsController

internal interface NetworkRequestsControllerFactory {
    fun get(action: () -> Unit): NetworkRequestsController
}
