/*
 * Injection provider that builds a DatabaseRepository from a Context. get() calls newInstance each
 * time, so every request yields a new repository rather than a cached one.
 */
package com.midabex.newhomebuh.data.repository;

import android.content.Context;

import javax.inject.Provider;

public final class ContextRepositoryFactory implements Provider<DatabaseRepository> {
  private final Provider<Context> contextProvider;

  public ContextRepositoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DatabaseRepository get() {
    return newInstance(contextProvider.get());
  }

  public static ContextRepositoryFactory create(Provider<Context> contextProvider) {
    return new ContextRepositoryFactory(contextProvider);
  }

  /**
   * Static entry point for building the repository without a factory instance.
   */
  public static DatabaseRepository newInstance(Context context) {
    return new DatabaseRepository(context);
  }
}
