package app.finance.core.di.module;

import app.di.module.UseCaseModule;
import app.validation.TypeValidator;

import javax.inject.Provider;

/**
 * Each get() asks the UseCaseModule for a TypeValidator; AppComponentImpl
 * decides whether the result is cached.
 */
public final class TypeValidatorFactory implements Provider<TypeValidator> {
  private final UseCaseModule module;

  public TypeValidatorFactory(UseCaseModule module) {
    this.module = module;
  }

  @Override
  public TypeValidator get() {
    return provideTypeValidator(module);
  }

  public static TypeValidatorFactory create(UseCaseModule module) {
    return new TypeValidatorFactory(module);
  }

  public static TypeValidator provideTypeValidator(UseCaseModule instance) {
    return instance.provideTypeValidator();
  }
}
