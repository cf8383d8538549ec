/*
 * Builds ReceiptValidator instances for dependency injection from six validators: date, FD, FN,
 * FPD, total and operation type. Each is held as a Provider and resolved only when get() runs,
 * then passed to newInstance in the constructor's order. Nothing is cached here, so every get()
 * returns a new validator.
 */
package com.midabex.newhomebuh.presentation.qrcode.qreader;

import app.validation.DateValidator;
import app.validation.FdValidator;
import app.validation.FnValidator;
import app.validation.FpdValidator;
import app.validation.TotalValidator;
import app.validation.TypeValidator;

import javax.inject.Provider;

/**
 * Each get() creates a new ReceiptValidator from what its providers return at that moment.
 */
public final class ReceiptValidatorFactory implements Provider<ReceiptValidator> {
  /**
   * The six provider fields are kept in the order ReceiptValidator's constructor takes its
   * arguments: date, FD, FN, FPD, total, type.
   */
  private final Provider<DateValidator> dateTimeEmptyUseCaseProvider;

  private final Provider<FdValidator> fdEmptyUseCaseProvider;

  private final Provider<FnValidator> fnEmptyUseCaseProvider;

  private final Provider<FpdValidator> fpdEmptyUseCaseProvider;

  private final Provider<TotalValidator> totalEmptyUseCaseProvider;

  private final Provider<TypeValidator> typeOperationEmptyUseCaseProvider;

  public ReceiptValidatorFactory(Provider<DateValidator> dateTimeEmptyUseCaseProvider, Provider<FdValidator> fdEmptyUseCaseProvider, Provider<FnValidator> fnEmptyUseCaseProvider, Provider<FpdValidator> fpdEmptyUseCaseProvider, Provider<TotalValidator> totalEmptyUseCaseProvider, Provider<TypeValidator> typeOperationEmptyUseCaseProvider) {
    this.dateTimeEmptyUseCaseProvider = dateTimeEmptyUseCaseProvider;
    this.fdEmptyUseCaseProvider = fdEmptyUseCaseProvider;
    this.fnEmptyUseCaseProvider = fnEmptyUseCaseProvider;
    this.fpdEmptyUseCaseProvider = fpdEmptyUseCaseProvider;
    this.totalEmptyUseCaseProvider = totalEmptyUseCaseProvider;
    this.typeOperationEmptyUseCaseProvider = typeOperationEmptyUseCaseProvider;
  }

  @Override
  public ReceiptValidator get() {
    // All six providers are asked on each call, in argument order; if one throws, the later ones
    // are not asked and nothing is built.
    return newInstance(dateTimeEmptyUseCaseProvider.get(), fdEmptyUseCaseProvider.get(), fnEmptyUseCaseProvider.get(), fpdEmptyUseCaseProvider.get(), totalEmptyUseCaseProvider.get(), typeOperationEmptyUseCaseProvider.get());
  }

  public static ReceiptValidatorFactory create(Provider<DateValidator> dateTimeEmptyUseCaseProvider, Provider<FdValidator> fdEmptyUseCaseProvider, Provider<FnValidator> fnEmptyUseCaseProvider, Provider<FpdValidator> fpdEmptyUseCaseProvider, Provider<TotalValidator> totalEmptyUseCaseProvider, Provider<TypeValidator> typeOperationEmptyUseCaseProvider) {
    return new ReceiptValidatorFactory(dateTimeEmptyUseCaseProvider, fdEmptyUseCaseProvider, fnEmptyUseCaseProvider, fpdEmptyUseCaseProvider, totalEmptyUseCaseProvider, typeOperationEmptyUseCaseProvider);
  }

  /**
   * The arguments are positional, and because each validator has its own type, passing two of them
   * in the wrong order fails to compile.
   */
  public static ReceiptValidator newInstance(DateValidator dateTimeEmptyUseCase, FdValidator fdEmptyUseCase, FnValidator fnEmptyUseCase, FpdValidator fpdEmptyUseCase, TotalValidator totalEmptyUseCase, TypeValidator typeOperationEmptyUseCase) {
    return new ReceiptValidator(dateTimeEmptyUseCase, fdEmptyUseCase, fnEmptyUseCase, fpdEmptyUseCase, totalEmptyUseCase, typeOperationEmptyUseCase);
  }
}
