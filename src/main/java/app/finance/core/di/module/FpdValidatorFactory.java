package app.finance.core.di.module;

import app.di.module.UseCaseModule;
import app.validation.FpdValidator;

import javax.inject.Provider;

/**
 * Each get() asks the UseCaseModule for a FpdValidator; AppComponentImpl
 * decides whether the result is cached.
 */
public final class FpdValidatorFactory implements Provider<FpdValidator> {
  private final UseCaseModule module;

  public FpdValidatorFactory(UseCaseModule module) {
    this.module = module;
  }

  @Override
  public FpdValidator get() {
    return provideFpdValidator(module);
  }

  public static FpdValidatorFactory create(UseCaseModule module) {
    return new FpdValidatorFactory(module);
  }

  public static FpdValidator provideFpdValidator(UseCaseModule instance) {
    return instance.provideFpdValidator();
  }
}
