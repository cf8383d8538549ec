package app.finance.core.di.module;

import app.di.module.UseCaseModule;
import app.validation.FdValidator;

import javax.inject.Provider;

/**
 * Each get() asks the UseCaseModule for a FdValidator; AppComponentImpl
 * decides whether the result is cached.
 */
public final class FdValidatorFactory implements Provider<FdValidator> {
  private final UseCaseModule module;

  public FdValidatorFactory(UseCaseModule module) {
    this.module = module;
  }

  @Override
  public FdValidator get() {
    return provideFdValidator(module);
  }

  public static FdValidatorFactory create(UseCaseModule module) {
    return new FdValidatorFactory(module);
  }

  public static FdValidator provideFdValidator(UseCaseModule instance) {
    return instance.provideFdValidator();
  }
}
