/*
 * Turns the callback-based token lookups of AuthorizationManager into suspend functions, and
 * exposes the cached token synchronously for code that cannot suspend.
 */
package ru.jalnotro.sdk.network

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import ru.jalnotro.sdk.authorization.AuthorizationManager

internal class AccessTokenProvider(
    private val authorizationManager: AuthorizationManager
) {
    val currentAccessToken: String?
        get() = authorizationManager.getCurrentAccessToken()

    /**
     * Resumes with whatever the callback delivers, null included, so the callback must fire
     * exactly once.
     */
    suspend fun getRefreshedAccessToken() = suspendCoroutine<String?> { continuation ->
        authorizationManager.getRefreshedAccessToken { token ->
            continuation.resume(token)
        }
    }

    suspend fun getAccessToken() = suspendCoroutine<String?> { continuation ->
        authorizationManager.getAccessToken { token ->
            continuation.resume(token)
        }
    }

}
