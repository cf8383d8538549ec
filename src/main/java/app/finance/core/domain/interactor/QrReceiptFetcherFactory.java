/*
 * Assembles a QrReceiptFetcher from a QrCheckService, a LabelSource and a Context, each taken from
 * its own provider. Unlike the di.module factories, it calls the QrReceiptFetcher constructor
 * directly rather than a module method.
 */
package app.finance.core.domain.interactor;

import android.content.Context;
import app.contract.LabelSource;
import app.receipt.sms.QrReceiptFetcher;
import app.sms.network.QrCheckService;

import javax.inject.Provider;

/**
 * Each get() creates a new QrReceiptFetcher from what its providers return at that moment.
 */
public final class QrReceiptFetcherFactory implements Provider<QrReceiptFetcher> {
  private final Provider<QrCheckService> receiptApiProvider;

  private final Provider<LabelSource> constantsRepositoryProvider;

  private final Provider<Context> contextProvider;

  public QrReceiptFetcherFactory(Provider<QrCheckService> receiptApiProvider, Provider<LabelSource> constantsRepositoryProvider, Provider<Context> contextProvider) {
    this.receiptApiProvider = receiptApiProvider;
    this.constantsRepositoryProvider = constantsRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public QrReceiptFetcher get() {
    // Arguments are fetched in constructor order, service first; if any provider throws, no
    // fetcher is built and the remaining providers are not asked.
    return newInstance(receiptApiProvider.get(), constantsRepositoryProvider.get(), contextProvider.get());
  }

  public static QrReceiptFetcherFactory create(Provider<QrCheckService> receiptApiProvider, Provider<LabelSource> constantsRepositoryProvider, Provider<Context> contextProvider) {
    return new QrReceiptFetcherFactory(receiptApiProvider, constantsRepositoryProvider, contextProvider);
  }

  /**
   * Static path that get() uses; the argument order must match the QrReceiptFetcher constructor.
   */
  public static QrReceiptFetcher newInstance(QrCheckService receiptApi, LabelSource constantsRepository, Context context) {
    return new QrReceiptFetcher(receiptApi, constantsRepository, context);
  }
}
