package app.finance.core.di.module;

import app.di.module.AppModule;
import okhttp3.OkHttpClient;

import javax.inject.Provider;

/**
 * Each get() asks the AppModule for a OkHttpClient; AppComponentImpl
 * decides whether the result is cached.
 */
public final class OkHttpClientFactory implements Provider<OkHttpClient> {
  private final AppModule module;

  public OkHttpClientFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(module);
  }

  public static OkHttpClientFactory create(AppModule module) {
    return new OkHttpClientFactory(module);
  }

  public static OkHttpClient provideOkHttpClient(AppModule instance) {
    return instance.provideOkHttpClient();
  }
}
