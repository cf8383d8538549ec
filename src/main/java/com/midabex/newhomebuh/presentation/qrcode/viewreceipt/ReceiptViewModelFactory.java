/*
 * Supplies ReceiptViewModel instances through the Provider interface; get(), create() and
 * newInstance() all end in a plain no-argument constructor call.
 */
package com.midabex.newhomebuh.presentation.qrcode.viewreceipt;

import javax.inject.Provider;

/**
 * Each get() creates a new ReceiptViewModel; it takes no dependencies.
 */
public final class ReceiptViewModelFactory implements Provider<ReceiptViewModel> {
  public ReceiptViewModelFactory() {
  }

  @Override
  public ReceiptViewModel get() {
    return newInstance();
  }

  public static ReceiptViewModelFactory create() {
    return new ReceiptViewModelFactory();
  }

  public static ReceiptViewModel newInstance() {
    return new ReceiptViewModel();
  }
}
