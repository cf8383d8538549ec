/*
 * Provider that wraps an SmsRemoteDataSource, obtained from the injected provider, in a
 * DataSourceImpl. get() resolves the dependency and constructs a new DataSourceImpl on every call,
 * with no caching.
 */
package com.midabex.newhomebuh.data.repository;

import app.di.remote.SmsRemoteDataSource;

import javax.inject.Provider;

public final class DataSourceImplFactory implements Provider<DataSourceImpl> {
  private final Provider<SmsRemoteDataSource> repositoryProvider;

  public DataSourceImplFactory(Provider<SmsRemoteDataSource> repositoryProvider
  ) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DataSourceImpl get() {
    return newInstance(repositoryProvider.get());
  }

  public static DataSourceImplFactory create(Provider<SmsRemoteDataSource> repositoryProvider
  ) {
    return new DataSourceImplFactory(repositoryProvider);
  }

  /**
   * Lets a caller that already holds the data source construct the object directly.
   */
  public static DataSourceImpl newInstance(SmsRemoteDataSource smsRepositoryImpl) {
    return new DataSourceImpl(smsRepositoryImpl);
  }
}
