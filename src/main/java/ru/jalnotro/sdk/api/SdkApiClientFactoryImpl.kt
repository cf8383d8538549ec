/*
 * Builds SDK API clients by combining dependencies fixed when the factory is constructed with two
 * listeners supplied on each create call.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.analytics.AnalyticsManager
import ru.jalnotro.sdk.authorization.UserIdProvider
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.network.NetworkManager
import ru.jalnotro.sdk.payment.PaymentEventsListener
import ru.jalnotro.sdk.payment.PaymentManager

internal class SdkApiClientFactoryImpl(
  private val applicationId: String,
  private val networkManager: NetworkManager,
  private val analyticsManager: AnalyticsManager,
  private val paymentManager: PaymentManager,
  private val logsManager: LogsManager,
  private val userIdProvider: UserIdProvider,
) :
  SdkApiClientFactory {
  /**
   * Each call constructs a new SdkApiClientImpl, so clients made with different listeners do not
   * share listener state.
   */
  override fun create(
    paymentEventsListener: PaymentEventsListener,
    subscriptionsLoadedListener: SubscriptionsLoadedListener
  ): SdkApiClient {
    // The network manager's billing API is read when create runs, not when the factory is built.
    return SdkApiClientImpl(
      applicationId,
      networkManager.networkBillingApi,
      analyticsManager,
      logsManager,
      paymentManager,
      paymentEventsListener,
      userIdProvider,
      subscriptionsLoadedListener,
    )
  }
}
