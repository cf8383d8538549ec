/*
 * Creates a new SmsRemoteDataSource on each get() around the service from the held provider. Any
 * sharing comes from the caller, such as the DoubleCheck wrap of DataSourceImplFactory in
 * AppComponentImpl.
 */
package app.di.remote;

import app.sms.network.SmsTemplatesService;

import javax.inject.Provider;

public final class RemoteSourceProvider implements Provider<SmsRemoteDataSource> {
  private final Provider<SmsTemplatesService> provider;

  public RemoteSourceProvider(Provider<SmsTemplatesService> provider) {
    this.provider = provider;
  }

  public static RemoteSourceProvider create(Provider<SmsTemplatesService> provider) {
    return new RemoteSourceProvider(provider);
  }

  public static SmsRemoteDataSource newInstance(SmsTemplatesService service) {
    return new SmsRemoteDataSource(service);
  }

  @Override
  public SmsRemoteDataSource get() {
    return newInstance(provider.get());
  }
}
