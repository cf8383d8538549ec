/*
 * Declares the single analytics POST; returning Response<Void> means error statuses come back as a
 * value, not as an exception.
 */
package ru.jalnotro.sdk.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

import ru.jalnotro.sdk.model.SelfMadeAnalyticsEvent

internal interface AnalyticsNetworkApi {

    @POST("/api/sdk/v1/analytics")
    suspend fun sendEvent(@Body event: SelfMadeAnalyticsEvent): Response<Void>
}
