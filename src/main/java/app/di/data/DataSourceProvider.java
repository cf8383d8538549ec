/*
 * Supplies SmsReader objects without caching them: each get() reads a Context and a
 * DatabaseRepository from the held providers and passes them to a new SmsReader. create() is
 * equivalent to the constructor, and newInstance builds directly from values that are already
 * resolved.
 */
package app.di.data;

import android.content.Context;

import com.midabex.newhomebuh.data.repository.DatabaseRepository;

import javax.inject.Provider;

public final class DataSourceProvider implements Provider<SmsReader> {
  private final Provider<Context> contextProvider;

  private final Provider<DatabaseRepository> repositoryProvider;

  public DataSourceProvider(Provider<Context> contextProvider, Provider<DatabaseRepository> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static DataSourceProvider create(Provider<Context> contextProvider, Provider<DatabaseRepository> repositoryProvider) {
    return new DataSourceProvider(contextProvider, repositoryProvider);
  }

  public static SmsReader newInstance(Context context, DatabaseRepository repository) {
    return new SmsReader(context, repository);
  }

  /**
   * Both providers are queried on every call. In AppComponentImpl they are singletons, so only the
   * SmsReader is new each time.
   */
  @Override
  public SmsReader get() {
    return newInstance(contextProvider.get(), repositoryProvider.get());
  }
}
