/*
 * Answers OkHttp authentication challenges for bearer-token requests by resending them with a
 * newer token, refreshing it only when no other thread already has.
 */
package ru.jalnotro.sdk.network

import kotlinx.coroutines.runBlocking

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

internal class JwtAuthenticator(
    private val accessTokenProvider: AccessTokenProvider
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        // Only requests that carried a bearer token are retried, and only while a token is known.
        val latestAccessToken = accessTokenProvider.currentAccessToken
        if (!isRequestWithAccessToken(response) || latestAccessToken == null) {
            return null
        }

        // The lock makes concurrent challenges wait; if token A failed and another thread already
        // swapped it for B, this call just resends with B instead of refreshing again.
        return synchronized(this) {
            val currentAccessToken = accessTokenProvider.currentAccessToken
            when {
                currentAccessToken.isNullOrBlank() -> null
                currentAccessToken != latestAccessToken -> response.newRequest(currentAccessToken)
                else -> {
                    // The token was not changed meanwhile, so it has to be refreshed
                    runBlocking {
                        // A thrown refresh failure becomes null, and returning null tells OkHttp
                        // to give up and hand the challenged response to the caller.
                        runCatching {
                            accessTokenProvider.getRefreshedAccessToken()
                        }.getOrNull()
                    }?.let {
                        response.newRequest(it)
                    }
                }
            }
        }
    }

    private fun isRequestWithAccessToken(response: Response) =
        response.request.header("Authorization")?.startsWith("Bearer") ?: false

    private fun Response.newRequest(accessToken: String): Request {
        // header() replaces the old Authorization value rather than adding a second one.
        return this
            .request
            .newBuilder()
            .header("Authorization", "Bearer $accessToken")
            .build()
    }
}
