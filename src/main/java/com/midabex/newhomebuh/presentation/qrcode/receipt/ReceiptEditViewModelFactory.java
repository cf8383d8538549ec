/*
 * Builds ReceiptEditViewModel instances through the Provider interface. get() pulls a repository
 * and a preferences holder from the two providers and passes them to newInstance, which calls the
 * constructor; create() only wraps the providers.
 */
package com.midabex.newhomebuh.presentation.qrcode.receipt;

import com.midabex.newhomebuh.data.repository.DatabaseRepository;

import javax.inject.Provider;

/**
 * Each get() creates a new ReceiptEditViewModel from what its providers return at that moment.
 */
public final class ReceiptEditViewModelFactory implements Provider<ReceiptEditViewModel> {
  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<ReceiptPreferences> holderProvider;

  /**
   * The providers are stored unresolved and never checked for null, so a null provider fails only
   * when get() calls it.
   */
  public ReceiptEditViewModelFactory(Provider<DatabaseRepository> databaseRepositoryProvider, Provider<ReceiptPreferences> holderProvider) {
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.holderProvider = holderProvider;
  }

  @Override
  public ReceiptEditViewModel get() {
    // Argument order matches the constructor: repository first, preferences second.
    return newInstance(databaseRepositoryProvider.get(), holderProvider.get());
  }

  public static ReceiptEditViewModelFactory create(Provider<DatabaseRepository> databaseRepositoryProvider, Provider<ReceiptPreferences> holderProvider) {
    return new ReceiptEditViewModelFactory(databaseRepositoryProvider, holderProvider);
  }

  public static ReceiptEditViewModel newInstance(DatabaseRepository databaseRepository, ReceiptPreferences holder) {
    return new ReceiptEditViewModel(databaseRepository, holder);
  }
}
