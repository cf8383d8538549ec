/*
 * Builds an SmsLoadingObserver from a DatabaseRepository and an SmsSyncRepository taken from two
 * providers, calling the constructor directly. The SmsSyncRepository is the type
 * SmsSyncRepositoryFactory produces, so when that factory backs repositoryImplProvider, asking for
 * an observer also runs its four providers.
 */
package app.finance.core.domain.interactor;

import app.receipt.sms.SmsLoadingObserver;
import app.receipt.sms.SmsSyncRepository;
import com.midabex.newhomebuh.data.repository.DatabaseRepository;

import javax.inject.Provider;

/**
 * Each get() creates a new SmsLoadingObserver from what its providers return at that moment.
 */
public final class SmsLoadingObserverFactory implements Provider<SmsLoadingObserver> {
  private final Provider<DatabaseRepository> repositoryProvider;

  private final Provider<SmsSyncRepository> repositoryImplProvider;

  public SmsLoadingObserverFactory(Provider<DatabaseRepository> repositoryProvider, Provider<SmsSyncRepository> repositoryImplProvider) {
    this.repositoryProvider = repositoryProvider;
    this.repositoryImplProvider = repositoryImplProvider;
  }

  @Override
  public SmsLoadingObserver get() {
    // Each call asks both providers anew, database repository first; if the first throws, the sync
    // repository is never requested.
    return newInstance(repositoryProvider.get(), repositoryImplProvider.get());
  }

  public static SmsLoadingObserverFactory create(Provider<DatabaseRepository> repositoryProvider, Provider<SmsSyncRepository> repositoryImplProvider) {
    return new SmsLoadingObserverFactory(repositoryProvider, repositoryImplProvider);
  }

  public static SmsLoadingObserver newInstance(DatabaseRepository repository, SmsSyncRepository repositoryImpl) {
    return new SmsLoadingObserver(repository, repositoryImpl);
  }
}
