/*
 * Presents the context from an AppContextProvider as a javax.inject Provider, so factories here
 * such as SharedPreferencesFactory can take a Provider of Context.
 */
package app.finance.core.di.module;

import android.content.Context;
import app.di.module.AppContextProvider;

import javax.inject.Provider;

/**
 * Each get() returns the application context held by the AppContextProvider.
 */
public final class ContextFactory implements Provider<Context> {
  private final AppContextProvider module;

  public ContextFactory(AppContextProvider module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static ContextFactory create(AppContextProvider module) {
    return new ContextFactory(module);
  }

  /**
   * Static form for callers that hold the module and need no Provider.
   */
  public static Context provideContext(AppContextProvider instance) {
    return instance.getContext();
  }
}
