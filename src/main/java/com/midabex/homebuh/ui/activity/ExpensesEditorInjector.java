/*
 * Static setter that gives an ExpensesEditor its DatabaseRepository by assigning the repository
 * field directly.
 */
package com.midabex.homebuh.ui.activity;

import com.midabex.newhomebuh.data.repository.DatabaseRepository;

public final class ExpensesEditorInjector {
   public static void setRepository(ExpensesEditor injectedActivity, DatabaseRepository repository) {
      injectedActivity.repository = repository;
   }
}
