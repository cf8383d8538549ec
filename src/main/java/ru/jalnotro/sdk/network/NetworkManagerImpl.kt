/*
 * Builds one OkHttp client and one Retrofit instance shared by both API interfaces, wiring in
 * bearer-token injection, refresh on authentication challenges and optional body logging.
 */
package ru.jalnotro.sdk.network

import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

private fun getOkHttpClientBuilder(): OkHttpClient.Builder {
    val builder: OkHttpClient.Builder = OkHttpClient.Builder()
    builder.connectTimeout(15, TimeUnit.SECONDS)
    return builder
}

internal class NetworkManagerImpl(
    accessTokenProvider: AccessTokenProvider,
    loggingEnabled: Boolean
) : NetworkManager {

    /**
     * Dates are parsed and written with this pattern, which has no time zone or fraction of a
     * second.
     */
    private val gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        .create()

    private val client = getOkHttpClientBuilder()
        .addInterceptor(JwtAuthorizationInterceptor(accessTokenProvider))
        .authenticator(JwtAuthenticator(accessTokenProvider))
        .addInterceptor(HttpLoggingInterceptor().apply {
            level = if (loggingEnabled) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            redactHeader("Authorization")
        })
        .build()

    private val retrofit = Retrofit.Builder()
        .baseUrl("https://api.market.example")
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(client)
        .build()

    override val networkBillingApi: NetworkBillingApi = retrofit.create(NetworkBillingApi::class.java)

    override val analyticsNetworkApi: AnalyticsNetworkApi = retrofit.create(AnalyticsNetworkApi::class.java)

}
