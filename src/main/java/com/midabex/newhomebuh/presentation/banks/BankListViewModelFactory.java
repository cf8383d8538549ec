/*
 * Supplies BankListViewModel instances for dependency injection: each get() builds a new view
 * model from useCaseProvider's SmsTemplatesImpl, and create and newInstance build the factory or
 * the model directly.
 */
package com.midabex.newhomebuh.presentation.banks;

import app.receipt.sms.SmsTemplatesImpl;

import javax.inject.Provider;

/**
 * Each get() creates a new BankListViewModel from the SmsTemplatesImpl supplied by
 * useCaseProvider.
 */
public final class BankListViewModelFactory implements Provider<BankListViewModel> {
  private final Provider<SmsTemplatesImpl> useCaseProvider;

  public BankListViewModelFactory(Provider<SmsTemplatesImpl> useCaseProvider) {
    this.useCaseProvider = useCaseProvider;
  }

  @Override
  public BankListViewModel get() {
    // The provider is asked on every call, so whether view models share one SmsTemplatesImpl
    // depends on that provider's scope.
    return newInstance(useCaseProvider.get());
  }

  public static BankListViewModelFactory create(Provider<SmsTemplatesImpl> useCaseProvider) {
    return new BankListViewModelFactory(useCaseProvider);
  }

  public static BankListViewModel newInstance(SmsTemplatesImpl useCase) {
    return new BankListViewModel(useCase);
  }
}
