package app.finance.core.di.module;

import app.di.module.UseCaseModule;
import app.validation.DateValidator;

import javax.inject.Provider;

/**
 * Each get() asks the UseCaseModule for a DateValidator; AppComponentImpl
 * decides whether the result is cached.
 */
public final class DateValidatorFactory implements Provider<DateValidator> {
  private final UseCaseModule module;

  public DateValidatorFactory(UseCaseModule module) {
    this.module = module;
  }

  @Override
  public DateValidator get() {
    return provideDateValidator(module);
  }

  public static DateValidatorFactory create(UseCaseModule module) {
    return new DateValidatorFactory(module);
  }

  public static DateValidator provideDateValidator(UseCaseModule instance) {
    return instance.provideDateValidator();
  }
}
