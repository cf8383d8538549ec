/*
 * Supplies ReceiptListViewModel instances through the Provider interface. get() resolves the
 * paging data-source factory and the repository from their providers and hands them to
 * newInstance, which calls the constructor; create() only wraps the two providers.
 */
package com.midabex.newhomebuh.presentation.receipts;

import com.midabex.newhomebuh.data.repository.DatabaseRepository;
import com.midabex.newhomebuh.presentation.receipts.paging.ReceiptDataSourceFactory;

import javax.inject.Provider;

/**
 * Each get() creates a new ReceiptListViewModel from what its providers return at that moment.
 */
public final class ReceiptListViewModelFactory implements Provider<ReceiptListViewModel> {
  private final Provider<ReceiptDataSourceFactory> receiptDataFactoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  /**
   * Neither provider is checked for null; a null one fails later, inside get().
   */
  public ReceiptListViewModelFactory(Provider<ReceiptDataSourceFactory> receiptDataFactoryProvider, Provider<DatabaseRepository> databaseRepositoryProvider) {
    this.receiptDataFactoryProvider = receiptDataFactoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
  }

  @Override
  public ReceiptListViewModel get() {
    // The data-source factory goes first, matching the constructor's parameter order.
    return newInstance(receiptDataFactoryProvider.get(), databaseRepositoryProvider.get());
  }

  public static ReceiptListViewModelFactory create(Provider<ReceiptDataSourceFactory> receiptDataFactoryProvider, Provider<DatabaseRepository> databaseRepositoryProvider) {
    return new ReceiptListViewModelFactory(receiptDataFactoryProvider, databaseRepositoryProvider);
  }

  public static ReceiptListViewModel newInstance(ReceiptDataSourceFactory receiptDataFactory, DatabaseRepository databaseRepository) {
    return new ReceiptListViewModel(receiptDataFactory, databaseRepository);
  }
}
