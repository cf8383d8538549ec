/*
 * Wraps AppModule.provideReceiptPreferences as a javax.inject Provider, fetching the
 * SharedPreferences it needs from another provider each time get() runs.
 */
package app.finance.core.di.module;

import android.content.SharedPreferences;
import app.di.module.AppModule;
import com.midabex.newhomebuh.presentation.qrcode.receipt.ReceiptPreferences;

import javax.inject.Provider;

/**
 * Each get() asks the AppModule for a ReceiptPreferences,
 * built from what the providers hand out at that moment.
 */
public final class ReceiptPreferencesFactory implements Provider<ReceiptPreferences> {
  private final AppModule module;

  /**
   * Not null-checked: a null provider only shows up as a NullPointerException when get() is
   * called.
   */
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public ReceiptPreferencesFactory(AppModule module, Provider<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public ReceiptPreferences get() {
    return provideReceiptPreferences(module, sharedPreferencesProvider.get());
  }

  public static ReceiptPreferencesFactory create(AppModule module, Provider<SharedPreferences> sharedPreferencesProvider) {
    return new ReceiptPreferencesFactory(module, sharedPreferencesProvider);
  }

  /**
   * Static route for when the preferences are already at hand; get() delegates to it.
   */
  public static ReceiptPreferences provideReceiptPreferences(AppModule instance, SharedPreferences sharedPreferences) {
    return instance.provideReceiptPreferences(sharedPreferences);
  }
}
