package app.finance.core.di.module;

import app.codec.Decoder;
import app.di.module.AppModule;

import javax.inject.Provider;

/**
 * Each get() asks the AppModule for a Decoder; AppComponentImpl
 * decides whether the result is cached.
 */
public final class DecoderFactory implements Provider<Decoder> {
  private final AppModule module;

  public DecoderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Decoder get() {
    return provideDecoder(module);
  }

  public static DecoderFactory create(AppModule module) {
    return new DecoderFactory(module);
  }

  public static Decoder provideDecoder(AppModule instance) {
    return instance.provideDecoder();
  }
}
