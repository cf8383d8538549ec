package app.finance.core.di.module;

import app.di.module.UseCaseModule;
import app.validation.FnValidator;

import javax.inject.Provider;

/**
 * Each get() asks the UseCaseModule for a FnValidator; AppComponentImpl
 * decides whether the result is cached.
 */
public final class FnValidatorFactory implements Provider<FnValidator> {
  private final UseCaseModule module;

  public FnValidatorFactory(UseCaseModule module) {
    this.module = module;
  }

  @Override
  public FnValidator get() {
    return provideFnValidator(module);
  }

  public static FnValidatorFactory create(UseCaseModule module) {
    return new FnValidatorFactory(module);
  }

  public static FnValidator provideFnValidator(UseCaseModule instance) {
    return instance.provideFnValidator();
  }
}
