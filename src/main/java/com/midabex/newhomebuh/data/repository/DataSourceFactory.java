package com.midabex.newhomebuh.data.repository;

import app.di.remote.SmsRemoteDataSource;

/**
 * Each get() wraps the SmsRemoteDataSource from repositoryProvider in a new DataSourceImpl.
 */
public final class DataSourceFactory implements f.a.a<DataSourceImpl> {
  private final f.a.a<SmsRemoteDataSource> repositoryProvider;

  public DataSourceFactory(f.a.a<SmsRemoteDataSource> repositoryProvider
  ) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DataSourceImpl get() {
    return newInstance(repositoryProvider.get());
  }

  public static DataSourceFactory create(f.a.a<SmsRemoteDataSource> repositoryProvider
  ) {
    return new DataSourceFactory(repositoryProvider);
  }

  /**
   * Lets a caller that already has the SmsRemoteDataSource build the instance directly.
   */
  public static DataSourceImpl newInstance(SmsRemoteDataSource smsRepositoryImpl) {
    return new DataSourceImpl(smsRepositoryImpl);
  }
}
