/*
 * Static setter that gives a TransferEditor its DatabaseRepository by assigning the
 * accountRepository field directly.
 */
package com.midabex.homebuh.ui.activity;

import com.midabex.newhomebuh.data.repository.DatabaseRepository;

public final class TransferEditorInjector {
   public static void setRepository(TransferEditor injectedActivity, DatabaseRepository repository) {
      injectedActivity.accountRepository = repository;
   }
}
