/*
 * Keeps pending one-shot token callbacks under a lock and hands all of them a single token. Each
 * delivery empties the set. Because entries are data-class values, adding the same function with
 * the same flag twice stores it once.
 */
package ru.jalnotro.sdk.authorization

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Потокобезопасный контейнер для хранения и уведомления слушателей access token'а.
 */
class AccessTokenListenersContainer {
    private val accessTokenListeners = mutableSetOf<AccessTokenListener>()
    private val lock = ReentrantLock()

    fun addListener(loginIfAbsent: Boolean, onGetToken: (String?) -> Unit) {
        lock.withLock {
            accessTokenListeners.add(AccessTokenListener(onGetToken, loginIfAbsent))
        }
    }

    fun loginIfAbsent(): Boolean =
        lock.withLock { accessTokenListeners.any { it.loginIfAbsent } }

    fun notifyAndClear(accessToken: String?) {
        lock.withLock {
            val listeners = accessTokenListeners.toList()
            accessTokenListeners.clear()
            // The set is cleared before callbacks run, so a listener added from inside a callback
            // waits for the next delivery; a throwing callback does not stop the rest.
            listeners.forEach { listener -> runCatching { listener.function(accessToken) } }
        }
    }
}
