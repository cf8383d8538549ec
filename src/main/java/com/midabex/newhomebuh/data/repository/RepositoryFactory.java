/*
 * Provider that assembles an SmsRepository from a Context and a DatabaseRepository. get() pulls
 * both from their providers and constructs a new SmsRepository on every call.
 */
package com.midabex.newhomebuh.data.repository;

import android.content.Context;

import javax.inject.Provider;

public final class RepositoryFactory implements Provider<SmsRepository> {
  private final Provider<Context> contextProvider;

  /**
   * Supplies the DatabaseRepository that becomes the second SmsRepository constructor argument.
   */
  private final Provider<DatabaseRepository> accountProvider;

  public RepositoryFactory(Provider<Context> contextProvider,
      Provider<DatabaseRepository> accountProvider) {
    this.contextProvider = contextProvider;
    this.accountProvider = accountProvider;
  }

  @Override
  public SmsRepository get() {
    return newInstance(contextProvider.get(), accountProvider.get());
  }

  public static RepositoryFactory create(Provider<Context> contextProvider,
      Provider<DatabaseRepository> accountProvider) {
    return new RepositoryFactory(contextProvider, accountProvider);
  }

  public static SmsRepository newInstance(Context context, DatabaseRepository account) {
    return new SmsRepository(context, account);
  }
}
