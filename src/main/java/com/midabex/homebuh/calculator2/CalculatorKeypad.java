package com.midabex.homebuh.calculator2;

/**
 * The calculator's keypad: it hands every key to its handler and keeps the entry line that
 * CalculatorSettings saves between visits.
 */
public class CalculatorKeypad {
  // The expression being entered, as the engine last left it.
  String entry = "";
  private CalculatorKeyHandler keyHandler;

  public void setKeyHandler(CalculatorKeyHandler handler) {
    keyHandler = handler;
  }

  // A key arrives as its label, e.g. "7", "+", "sin", "=".
  void press(String key) {
    if (keyHandler != null) {
      keyHandler.handleKey(key);
    }
  }

  // Forgets the saved entry and clears the engine and the display.
  public void clear() {
    entry = "";
    if (keyHandler != null) {
      keyHandler.onClear();
    }
  }
}
