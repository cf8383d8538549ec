package app.finance.core.ui.dialog;

import app.dialogs.SmsAccountSheet;

import com.midabex.newhomebuh.data.repository.DatabaseRepository;

public final class SmsAccountSheetInjector {
  public static void injectRepository(SmsAccountSheet instance, DatabaseRepository repository) {
    // Sets the field directly. Call this before the sheet reads its repository.
    instance.databaseRepository = repository;
  }
}
