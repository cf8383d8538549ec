/*
 * Creates an SmsTemplatesImpl from a DataSourceImpl, a Context, an SmsRepository and a
 * DatabaseRepository, each taken from its provider on every get(). SmsRepository and
 * DatabaseRepository are the same types SmsSyncRepositoryFactory takes, so both factories can be
 * handed the same providers for them.
 */
package app.finance.core.domain.interactor;

import android.content.Context;
import app.receipt.sms.SmsTemplatesImpl;
import com.midabex.newhomebuh.data.repository.DataSourceImpl;
import com.midabex.newhomebuh.data.repository.DatabaseRepository;
import com.midabex.newhomebuh.data.repository.SmsRepository;

import javax.inject.Provider;

/**
 * Each get() creates a new SmsTemplatesImpl from what its providers return at that moment.
 */
public final class SmsTemplatesImplFactory implements Provider<SmsTemplatesImpl> {
  private final Provider<DataSourceImpl> templatesProviderProvider;

  private final Provider<Context> contextProvider;

  private final Provider<SmsRepository> smsRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  public SmsTemplatesImplFactory(Provider<DataSourceImpl> templatesProviderProvider, Provider<Context> contextProvider, Provider<SmsRepository> smsRepositoryProvider, Provider<DatabaseRepository> databaseRepositoryProvider) {
    this.templatesProviderProvider = templatesProviderProvider;
    this.contextProvider = contextProvider;
    this.smsRepositoryProvider = smsRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
  }

  @Override
  public SmsTemplatesImpl get() {
    // Providers are read in constructor order, data source first and database repository last;
    // this parameter order differs from SmsSyncRepositoryFactory, where the context leads, so
    // arguments must not be copied across between the two unchanged.
    return newInstance(templatesProviderProvider.get(), contextProvider.get(), smsRepositoryProvider.get(), databaseRepositoryProvider.get());
  }

  public static SmsTemplatesImplFactory create(Provider<DataSourceImpl> templatesProviderProvider, Provider<Context> contextProvider, Provider<SmsRepository> smsRepositoryProvider, Provider<DatabaseRepository> databaseRepositoryProvider) {
    return new SmsTemplatesImplFactory(templatesProviderProvider, contextProvider, smsRepositoryProvider, databaseRepositoryProvider);
  }

  /**
   * Static route used by get(); a new SmsTemplatesImpl is made on every call with no caching.
   */
  public static SmsTemplatesImpl newInstance(DataSourceImpl templatesProvider, Context context, SmsRepository smsRepository, DatabaseRepository databaseRepository) {
    return new SmsTemplatesImpl(templatesProvider, context, smsRepository, databaseRepository);
  }
}
