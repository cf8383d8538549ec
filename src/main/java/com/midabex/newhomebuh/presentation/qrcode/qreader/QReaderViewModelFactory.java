/*
 * Builds QReaderViewModel instances for dependency injection. get() takes a QrReceiptFetcher, a
 * DatabaseRepository and a ReceiptValidator from the three providers held since construction and
 * passes them to newInstance in the view model's constructor order. Nothing is cached here, so
 * each get() yields a new view model.
 */
package com.midabex.newhomebuh.presentation.qrcode.qreader;

import app.receipt.sms.QrReceiptFetcher;
import com.midabex.newhomebuh.data.repository.DatabaseRepository;

import javax.inject.Provider;

/**
 * Each get() creates a new QReaderViewModel from what its providers return at that moment.
 */
public final class QReaderViewModelFactory implements Provider<QReaderViewModel> {
  private final Provider<QrReceiptFetcher> qrReceiptFetcherProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<ReceiptValidator> receiptValidatorProvider;

  public QReaderViewModelFactory(Provider<QrReceiptFetcher> qrReceiptFetcherProvider, Provider<DatabaseRepository> databaseRepositoryProvider, Provider<ReceiptValidator> receiptValidatorProvider) {
    this.qrReceiptFetcherProvider = qrReceiptFetcherProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.receiptValidatorProvider = receiptValidatorProvider;
  }

  @Override
  public QReaderViewModel get() {
    // The three providers are asked on each call, left to right; if one throws, the later ones are
    // not asked and no view model is made.
    return newInstance(qrReceiptFetcherProvider.get(), databaseRepositoryProvider.get(), receiptValidatorProvider.get());
  }

  public static QReaderViewModelFactory create(Provider<QrReceiptFetcher> qrReceiptFetcherProvider, Provider<DatabaseRepository> databaseRepositoryProvider, Provider<ReceiptValidator> receiptValidatorProvider) {
    return new QReaderViewModelFactory(qrReceiptFetcherProvider, databaseRepositoryProvider, receiptValidatorProvider);
  }

  public static QReaderViewModel newInstance(QrReceiptFetcher qrReceiptFetcher, DatabaseRepository databaseRepository, ReceiptValidator receiptValidator) {
    return new QReaderViewModel(qrReceiptFetcher, databaseRepository, receiptValidator);
  }
}
