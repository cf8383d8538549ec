/*
 * Derives an SmsTemplatesService from the Retrofit that retrofitProvider returns, via
 * AppModule.provideSmsTemplatesService, and offers it as a javax.inject Provider.
 */
package app.finance.core.di.module;

import app.di.module.AppModule;
import app.sms.network.SmsTemplatesService;
import retrofit2.Retrofit;

import javax.inject.Provider;

/**
 * Each get() asks the AppModule for a SmsTemplatesService,
 * built from what the providers hand out at that moment.
 */
public final class SmsTemplatesServiceFactory implements Provider<SmsTemplatesService> {
  private final AppModule module;

  private final Provider<Retrofit> retrofitProvider;

  public SmsTemplatesServiceFactory(AppModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SmsTemplatesService get() {
    // Retrofit is fetched on each call; an exception from retrofitProvider propagates and no
    // service is created.
    return provideSmsTemplatesService(module, retrofitProvider.get());
  }

  public static SmsTemplatesServiceFactory create(AppModule module, Provider<Retrofit> retrofitProvider) {
    return new SmsTemplatesServiceFactory(module, retrofitProvider);
  }

  /**
   * Direct static path used by get(), also callable with a Retrofit already in hand.
   */
  public static SmsTemplatesService provideSmsTemplatesService(AppModule instance, Retrofit retrofit) {
    return instance.provideSmsTemplatesService(retrofit);
  }
}
