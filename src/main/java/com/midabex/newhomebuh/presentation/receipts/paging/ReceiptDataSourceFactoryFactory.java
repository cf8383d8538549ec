/*
 * Supplies ReceiptDataSourceFactory instances through the Provider interface: get() resolves the
 * repository provider and passes the result to newInstance, which calls the one-argument
 * constructor.
 */
package com.midabex.newhomebuh.presentation.receipts.paging;

import com.midabex.newhomebuh.data.repository.DatabaseRepository;

import javax.inject.Provider;

/**
 * Each get() creates a new ReceiptDataSourceFactory from what its providers return at that moment.
 */
public final class ReceiptDataSourceFactoryFactory implements Provider<ReceiptDataSourceFactory> {
  private final Provider<DatabaseRepository> repositoryProvider;

  public ReceiptDataSourceFactoryFactory(Provider<DatabaseRepository> repositoryProvider) {
    // The provider is stored unresolved and not checked, so a null provider fails only when get()
    // is called.
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ReceiptDataSourceFactory get() {
    return newInstance(repositoryProvider.get());
  }

  public static ReceiptDataSourceFactoryFactory create(Provider<DatabaseRepository> repositoryProvider) {
    return new ReceiptDataSourceFactoryFactory(repositoryProvider);
  }

  public static ReceiptDataSourceFactory newInstance(DatabaseRepository repository) {
    return new ReceiptDataSourceFactory(repository);
  }
}
