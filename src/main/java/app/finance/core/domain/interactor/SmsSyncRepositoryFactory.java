/*
 * Creates an SmsSyncRepository from a Context, an SmsReader, a DatabaseRepository and an
 * SmsRepository, each taken from its own provider on every get(). The result is the type
 * SmsLoadingObserverFactory needs, so it sits one step below that factory in the chain of SMS
 * objects.
 */
package app.finance.core.domain.interactor;

import android.content.Context;
import app.di.data.SmsReader;
import app.receipt.sms.SmsSyncRepository;
import com.midabex.newhomebuh.data.repository.DatabaseRepository;
import com.midabex.newhomebuh.data.repository.SmsRepository;

import javax.inject.Provider;

/**
 * Each get() creates a new SmsSyncRepository from what its providers return at that moment.
 */
public final class SmsSyncRepositoryFactory implements Provider<SmsSyncRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<SmsReader> parseSmsDeviceProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<SmsRepository> smsRepositoryProvider;

  public SmsSyncRepositoryFactory(Provider<Context> contextProvider, Provider<SmsReader> parseSmsDeviceProvider, Provider<DatabaseRepository> databaseRepositoryProvider, Provider<SmsRepository> smsRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.parseSmsDeviceProvider = parseSmsDeviceProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.smsRepositoryProvider = smsRepositoryProvider;
  }

  @Override
  public SmsSyncRepository get() {
    // The four providers are called in constructor order; an exception in any of them propagates
    // and the later ones are not called. Because nothing is cached here, two calls give two
    // SmsSyncRepository objects.
    return newInstance(contextProvider.get(), parseSmsDeviceProvider.get(), databaseRepositoryProvider.get(), smsRepositoryProvider.get());
  }

  public static SmsSyncRepositoryFactory create(Provider<Context> contextProvider, Provider<SmsReader> parseSmsDeviceProvider, Provider<DatabaseRepository> databaseRepositoryProvider, Provider<SmsRepository> smsRepositoryProvider) {
    return new SmsSyncRepositoryFactory(contextProvider, parseSmsDeviceProvider, databaseRepositoryProvider, smsRepositoryProvider);
  }

  /**
   * Static path used by get(); callers holding all four values can build the repository without
   * providers. Arguments are not null-checked here.
   */
  public static SmsSyncRepository newInstance(Context context, SmsReader parseSmsDevice, DatabaseRepository databaseRepository, SmsRepository smsRepository) {
    return new SmsSyncRepository(context, parseSmsDevice, databaseRepository, smsRepository);
  }
}
