/*
 * Static setters that write dependencies straight into a BaseNavigationActivity's fields. Each
 * setter assigns exactly one field.
 */
package com.midabex.homebuh.ui.activity;

import app.receipt.sms.SmsLoadingObserver;
import app.receipt.sms.SmsTemplatesImpl;
import com.midabex.newhomebuh.data.repository.DatabaseRepository;

public final class BaseNavigationActivityInjector {
   /**
    * The SmsTemplatesImpl is stored in dataObservable, and the SmsLoadingObserver passed to
    * setSettings is stored in stateObservable.
    */
   public static void setPreferences(BaseNavigationActivity injectedActivity, SmsTemplatesImpl preferences) {
      injectedActivity.dataObservable = preferences;
   }

   public static void setRepository(BaseNavigationActivity injectedActivity, DatabaseRepository repository) {
      injectedActivity.preferenceRepository = repository;
   }

   public static void setSettings(BaseNavigationActivity injectedActivity, SmsLoadingObserver settings) {
      injectedActivity.stateObservable = settings;
   }
}
