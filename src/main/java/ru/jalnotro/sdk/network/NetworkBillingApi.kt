/*
 * Declares the Retrofit billing endpoints: product and subscription catalogs per application,
 * purchase and subscription lists split by confirmation state, acknowledgement calls and refunds.
 */
package ru.jalnotro.sdk.network

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import ru.jalnotro.sdk.model.RemoteMarketProduct
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.DonePurchase
import ru.jalnotro.sdk.model.networkrequest.RawSubscription
import ru.jalnotro.sdk.model.networkrequest.SubscriptionHistory
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge

internal interface NetworkBillingApi {
    /**
     * Call-returning methods do nothing until the caller runs execute() or enqueue().
     */
    @GET("/api/sdk/v1/applications/{applicationId}/in_apps")
    fun getProducts(
        @Path("applicationId") applicationId: String
    ): Call<Array<RemoteMarketProduct>>

    /**
     * The is_confirmed filter is fixed in the path and Retrofit appends application_id after it,
     * so false yields purchases still awaiting acknowledgement.
     */
    @GET("/api/sdk/v1/orders/in_apps?is_confirmed=false")
    fun getActivePurchases(
        @Query("application_id") applicationId: String
    ): Call<Array<ActivePurchase>>

    /**
     * Same endpoint with is_confirmed=true returns purchases already acknowledged.
     */
    @GET("/api/sdk/v1/orders/in_apps?is_confirmed=true")
    fun getPurchasesHistory(
        @Query("application_id") applicationId: String
    ): Call<Array<DonePurchase>>

    @GET("/api/sdk/v1/applications/{applicationId}/subscriptions")
    fun getSubscriptions(
        @Path("applicationId") applicationId: String,
    ): Call<Array<RawSubscription>>

    @GET("/api/sdk/v1/orders/subscriptions?is_confirmed=false")
    fun getSubscriptionsToAcknowledge(
        @Query("application_id") applicationId: String
    ): Call<Array<SubscriptionToAcknowledge>>

    @GET("/api/sdk/v1/orders/subscriptions?is_confirmed=true")
    fun getSubscriptionsHistory(
        @Query("application_id") applicationId: String
    ): Call<Array<SubscriptionHistory>>

    /**
     * Keyed by purchase token on a path outside /api/sdk, unlike the order-based acknowledgements
     * below.
     */
    @PATCH("/api/v1/orders_in_apps/{purchaseToken}")
    suspend fun acknowledgePurchaseDeprecated(
        @Path("purchaseToken") purchaseToken: String,
        @Query("application_id") applicationId: String
    )
    /**
     * Like the other suspend calls here declared without a return type, it resolves to Unit, so
     * Retrofit throws HttpException on a non-2xx status.
     */
    @PATCH("/api/sdk/v1/orders/{orderId}/in_apps/{productId}")
    suspend fun acknowledgeProduct(
        @Path("orderId") orderId: String,
        @Path("productId") productId: String,
        @Query("application_id") applicationId: String
    )

    @PATCH("/api/sdk/v1/orders/{orderId}/subscriptions/{subscriptionId}")
    suspend fun acknowledgeSubscription(
        @Path("orderId") orderId: String,
        @Path("subscriptionId") subscriptionId: String,
        @Query("application_id") applicationId: String
    )

    /**
     * Takes only the payment id; no application_id is sent.
     */
    @POST("/api/sdk/v1/payments/{payment_id}/refund")
    suspend fun refund(
        @Path("payment_id") paymentId: String
    )

}
