/*
 * Turns the Retrofit from its provider into a QrCheckService by calling
 * AppModule.provideQrCheckService, exposed as a javax.inject Provider; QrReceiptFetcherFactory
 * takes a Provider of this type.
 */
package app.finance.core.di.module;

import app.di.module.AppModule;
import app.sms.network.QrCheckService;
import retrofit2.Retrofit;

import javax.inject.Provider;

/**
 * Each get() asks the AppModule for a QrCheckService,
 * built from what the providers hand out at that moment.
 */
public final class QrCheckServiceFactory implements Provider<QrCheckService> {
  private final AppModule module;

  private final Provider<Retrofit> retrofitProvider;

  public QrCheckServiceFactory(AppModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public QrCheckService get() {
    // The Retrofit is requested on each call, so whether services share one Retrofit instance
    // depends on whether retrofitProvider caches.
    return provideQrCheckService(module, retrofitProvider.get());
  }

  public static QrCheckServiceFactory create(AppModule module, Provider<Retrofit> retrofitProvider) {
    return new QrCheckServiceFactory(module, retrofitProvider);
  }

  public static QrCheckService provideQrCheckService(AppModule instance, Retrofit retrofit) {
    return instance.provideQrCheckService(retrofit);
  }
}
