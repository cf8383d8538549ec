/*
 * Static setters that write dependencies straight into a HomeBuhActivity's fields, in the same
 * shape as the base navigation injector.
 */
package com.midabex.homebuh.ui.activity;

import app.receipt.sms.SmsLoadingObserver;
import app.receipt.sms.SmsTemplatesImpl;
import com.midabex.newhomebuh.data.repository.DatabaseRepository;

public final class HomeBuhActivityInjector {
   /**
    * The templates object is stored in dataLoader, and the SmsLoadingObserver passed to
    * setSettings is stored in syncController.
    */
   public static void setPreferences(HomeBuhActivity injectedActivity, SmsTemplatesImpl preferences) {
      injectedActivity.dataLoader = preferences;
   }

   public static void setRepository(HomeBuhActivity injectedActivity, DatabaseRepository repository) {
      injectedActivity.databaseRepository = repository;
   }

   public static void setSettings(HomeBuhActivity injectedActivity, SmsLoadingObserver settings) {
      injectedActivity.syncController = settings;
   }
}
