/*
 * Feeds AppModule's provideConstantsRepository with shared preferences, a Decoder and a Context
 * drawn from three providers, and hands out the resulting LabelSource as a javax.inject Provider.
 * RetrofitFactory and QrReceiptFetcherFactory both take a Provider of LabelSource.
 */
package app.finance.core.di.module;

import android.content.Context;
import android.content.SharedPreferences;
import app.codec.Decoder;
import app.contract.LabelSource;
import app.di.module.AppModule;

import javax.inject.Provider;

/**
 * Each get() asks the AppModule for a LabelSource,
 * built from what the providers hand out at that moment.
 */
public final class LabelSourceFactory implements Provider<LabelSource> {
  private final AppModule module;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Decoder> decoderProvider;

  private final Provider<Context> contextProvider;

  public LabelSourceFactory(AppModule module, Provider<SharedPreferences> sharedPreferencesProvider, Provider<Decoder> decoderProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.decoderProvider = decoderProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public LabelSource get() {
    // The providers are read left to right on every call: preferences, then decoder, then context.
    // If any of them throws, the module method is not reached and no LabelSource is built.
    return provideConstantsRepository(module, sharedPreferencesProvider.get(), decoderProvider.get(), contextProvider.get());
  }

  public static LabelSourceFactory create(AppModule module, Provider<SharedPreferences> sharedPreferencesProvider, Provider<Decoder> decoderProvider, Provider<Context> contextProvider) {
    return new LabelSourceFactory(module, sharedPreferencesProvider, decoderProvider, contextProvider);
  }

  /**
   * Static route that skips the providers when the three values are already in hand.
   */
  public static LabelSource provideConstantsRepository(AppModule instance, SharedPreferences sharedPreferences, Decoder decoder, Context context) {
    return instance.provideConstantsRepository(sharedPreferences, decoder, context);
  }
}
