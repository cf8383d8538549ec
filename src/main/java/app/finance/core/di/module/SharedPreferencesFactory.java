/*
 * Exposes AppModule.provideSharedPreferences as a javax.inject Provider, taking the Context from
 * contextProvider on each get(); LabelSourceFactory and ReceiptPreferencesFactory both consume a
 * Provider of SharedPreferences.
 */
package app.finance.core.di.module;

import android.content.Context;
import android.content.SharedPreferences;
import app.di.module.AppModule;

import javax.inject.Provider;

/**
 * Each get() asks the AppModule for a SharedPreferences,
 * built from what the providers hand out at that moment.
 */
public final class SharedPreferencesFactory implements Provider<SharedPreferences> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public SharedPreferencesFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // The context is resolved only when preferences are requested, not when the factory is made,
    // so building this object needs no live Context.
    return provideSharedPreferences(module, contextProvider.get());
  }

  public static SharedPreferencesFactory create(AppModule module, Provider<Context> contextProvider) {
    return new SharedPreferencesFactory(module, contextProvider);
  }

  public static SharedPreferences provideSharedPreferences(AppModule instance, Context context) {
    return instance.provideSharedPreferences(context);
  }
}
