/*
 * Default factory: each get call constructs a new NetworkRequestsController and passes the action
 * straight through.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.network.NetworkRequestsController

internal class NetworkRequestsControllerFactoryImpl : NetworkRequestsControllerFactory {
    override fun get(action: () -> Unit): NetworkRequestsController = NetworkRequestsController(action)
}
