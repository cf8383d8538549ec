package com.midabex.newhomebuh.presentation.banks;

import app.receipt.sms.SmsTemplatesImpl;

import f.a.a;

/**
 * Each get() creates a new BankListViewModel from the SmsTemplatesImpl supplied by
 * useCaseProvider.
 */
public final class BanksPresenterFactory implements a<BankListViewModel> {
  private final a<SmsTemplatesImpl> useCaseProvider;

  public BanksPresenterFactory(a<SmsTemplatesImpl> useCaseProvider) {
    this.useCaseProvider = useCaseProvider;
  }

  @Override
  public BankListViewModel get() {
    return newInstance(useCaseProvider.get());
  }

  public static BanksPresenterFactory create(a<SmsTemplatesImpl> useCaseProvider) {
    return new BanksPresenterFactory(useCaseProvider);
  }

  public static BankListViewModel newInstance(SmsTemplatesImpl useCase) {
    return new BankListViewModel(useCase);
  }
}
