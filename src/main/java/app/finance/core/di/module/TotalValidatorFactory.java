package app.finance.core.di.module;

import app.di.module.UseCaseModule;
import app.validation.TotalValidator;

import javax.inject.Provider;

/**
 * Each get() asks the UseCaseModule for a TotalValidator; AppComponentImpl
 * decides whether the result is cached.
 */
public final class TotalValidatorFactory implements Provider<TotalValidator> {
  private final UseCaseModule module;

  public TotalValidatorFactory(UseCaseModule module) {
    this.module = module;
  }

  @Override
  public TotalValidator get() {
    return provideTotalValidator(module);
  }

  public static TotalValidatorFactory create(UseCaseModule module) {
    return new TotalValidatorFactory(module);
  }

  public static TotalValidator provideTotalValidator(UseCaseModule instance) {
    return instance.provideTotalValidator();
  }
}
