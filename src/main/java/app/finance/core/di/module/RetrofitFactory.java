/*
 * Builds a Retrofit through AppModule.provideRetrofit from an OkHttpClient and a LabelSource
 * pulled from two providers, and offers it as a javax.inject Provider. QrCheckServiceFactory and
 * SmsTemplatesServiceFactory both take a Provider of Retrofit, so this sits between the client
 * setup and the service interfaces.
 */
package app.finance.core.di.module;

import app.contract.LabelSource;
import app.di.module.AppModule;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import javax.inject.Provider;

/**
 * Each get() asks the AppModule for a Retrofit,
 * built from what the providers hand out at that moment.
 */
public final class RetrofitFactory implements Provider<Retrofit> {
  private final AppModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<LabelSource> constantsRepositoryProvider;

  public RetrofitFactory(AppModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<LabelSource> constantsRepositoryProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.constantsRepositoryProvider = constantsRepositoryProvider;
  }

  @Override
  public Retrofit get() {
    // The client is fetched first, then the LabelSource; a failure in either leaves
    // provideRetrofit uncalled.
    return provideRetrofit(module, okHttpClientProvider.get(), constantsRepositoryProvider.get());
  }

  public static RetrofitFactory create(AppModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<LabelSource> constantsRepositoryProvider) {
    return new RetrofitFactory(module, okHttpClientProvider, constantsRepositoryProvider);
  }

  /**
   * Lets callers that hold both values skip the providers.
   */
  public static Retrofit provideRetrofit(AppModule instance, OkHttpClient okHttpClient, LabelSource constantsRepository) {
    return instance.provideRetrofit(okHttpClient, constantsRepository);
  }
}
