/*
 * Field injector that assigns the given DatabaseRepository straight into the target
 * AccountSpinner's databaseRepository field.
 */
package com.midabex.newhomebuh.presentation.customview.accountspinner;

import com.midabex.newhomebuh.data.repository.DatabaseRepository;

public final class AccountSpinnerBinder {
  public static void bindRepository(
      AccountSpinner target, DatabaseRepository accountRepository) {
    target.databaseRepository = accountRepository;
  }
}
