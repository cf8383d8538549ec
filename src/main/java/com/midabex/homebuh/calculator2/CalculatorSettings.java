package com.midabex.homebuh.calculator2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The calculator's stored state: the keypad entry is loaded when the screen opens and written back
 * by save().
 */
public class CalculatorSettings {
  private static final String PREFS_NAME = "calculator";
  private static final String KEY_ENTRY = "entry";

  private final SharedPreferences prefs;
  final CalculatorKeypad keypad = new CalculatorKeypad();

  public CalculatorSettings(Context context) {
    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    keypad.entry = prefs.getString(KEY_ENTRY, "");
  }

  public void save() {
    prefs.edit().putString(KEY_ENTRY, keypad.entry).apply();
  }
}
