package com.midabex.newhomebuh.data.repository;

import android.content.Context;

/**
 * Each get() makes a fresh SmsRepository. Whether the DatabaseRepository is shared depends on what
 * accountProvider.get() returns.
 */
public final class RepositoryFactory implements f.a.a<SmsRepository> {
  private final f.a.a<Context> contextProvider;

  private final f.a.a<DatabaseRepository> accountProvider;

  public RepositoryFactory(f.a.a<Context> contextProvider,
      f.a.a<DatabaseRepository> accountProvider) {
    this.contextProvider = contextProvider;
    this.accountProvider = accountProvider;
  }

  @Override
  public SmsRepository get() {
    // contextProvider is asked before accountProvider, so the two values are always obtained in
    // that order.
    return newInstance(contextProvider.get(), accountProvider.get());
  }

  public static RepositoryFactory create(f.a.a<Context> contextProvider,
      f.a.a<DatabaseRepository> accountProvider) {
    return new RepositoryFactory(contextProvider, accountProvider);
  }

  public static SmsRepository newInstance(Context context, DatabaseRepository account) {
    return new SmsRepository(context, account);
  }
}
