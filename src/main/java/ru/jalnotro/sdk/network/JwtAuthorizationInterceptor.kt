/*
 * Adds a bearer Authorization header to every outgoing request when a token is available, and
 * otherwise sends the request unchanged.
 */
package ru.jalnotro.sdk.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import okhttp3.Interceptor
import okhttp3.Response

internal class JwtAuthorizationInterceptor(
    private val tokenProvider: AccessTokenProvider
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Blocks the OkHttp calling thread until the suspend lookup finishes, since intercept
        // cannot suspend.
        val accessToken = runBlocking(Dispatchers.IO) {
            tokenProvider.getAccessToken()
        }
        val requestWithAuthorization = if (accessToken != null) {
            chain.request()
                .newBuilder()
                .addHeader("Authorization", "Bearer $accessToken")
                .build()
        } else {
            chain.request()
        }
        return chain.proceed(requestWithAuthorization)
    }
}
