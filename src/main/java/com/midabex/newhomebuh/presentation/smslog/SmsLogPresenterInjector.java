/*
 * Static setters that fill SmsLogPresenter's dependency fields one at a time. Method names do not
 * always match the fields: injectMNavigator writes loadingSmsObserver and injectMSmsSyncRepository
 * writes databaseRepositoryImpl.
 */
package com.midabex.newhomebuh.presentation.smslog;

import android.content.Context;

import app.receipt.sms.SmsLoadingObserver;
import app.receipt.sms.SmsSyncRepository;

import com.midabex.newhomebuh.data.repository.DatabaseRepository;
import com.midabex.newhomebuh.data.repository.SmsRepository;

/**
 * Sets the presenter's @Inject fields directly; the presenter calls the component from its
 * init block, before it reads any of them.
 */
public final class SmsLogPresenterInjector {
  public static void injectMNavigator(SmsLogPresenter instance, SmsLoadingObserver navigator) {
    instance.loadingSmsObserver = navigator;
  }

  /**
   * The Context is stored as passed; no application context is taken from it.
   */
  public static void injectMContext(SmsLogPresenter instance, Context context) {
    instance.context = context;
  }

  public static void injectMRepository(SmsLogPresenter instance, SmsRepository repository) {
    instance.smsRepository = repository;
  }

  public static void injectMSmsSyncRepository(SmsLogPresenter instance,
      SmsSyncRepository smsSyncRepository) {
    // The sync repository goes into databaseRepositoryImpl, a field separate from the
    // DatabaseRepository set by injectAccountRepository.
    instance.databaseRepositoryImpl = smsSyncRepository;
  }

  public static void injectAccountRepository(SmsLogPresenter instance,
      DatabaseRepository repository) {
    instance.databaseRepository = repository;
  }
}
