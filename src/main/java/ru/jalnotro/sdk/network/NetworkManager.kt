package ru.jalnotro.sdk.network

/**
 * Holds the Retrofit APIs of the market backend.
 */
internal interface NetworkManager {
    val networkBillingApi: NetworkBillingApi

    val analyticsNetworkApi: AnalyticsNetworkApi
}
