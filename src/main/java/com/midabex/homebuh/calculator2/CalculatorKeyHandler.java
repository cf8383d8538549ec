package com.midabex.homebuh.calculator2;

import android.content.Context;
import android.widget.Toast;

import com.midabex.homebuh.StringIds;

/**
 * Turns keypad keys into engine operations. Keys are the button labels of the calculator_panel
 * layouts or the characters typed on a hardware keyboard.
 */
public class CalculatorKeyHandler {
  static final String KEY_CLEAR = "C";
  static final String KEY_DELETE = "⌫";
  static final String KEY_EQUALS = "=";

  private final Context context;
  private final CalculatorKeypad keypad;
  private final CalculatorEngine engine;

  public CalculatorKeyHandler(Context context, CalculatorKeypad keypad, CalculatorEngine engine) {
    this.context = context;
    this.keypad = keypad;
    this.engine = engine;
  }

  void handleKey(String key) {
    switch (key) {
      case KEY_CLEAR:
        keypad.clear();
        break;
      case KEY_DELETE:
        engine.backspace();
        break;
      case KEY_EQUALS:
        if (!engine.evaluate()) {
          Toast.makeText(context, StringIds.invalidInput, Toast.LENGTH_SHORT).show();
        }
        break;
      // The display uses '-' for minus so that a negative result can be read back as a number.
      case "−":
      case "-":
        engine.insert("-");
        break;
      case "*":
      case "×":
        engine.insert("×");
        break;
      case "/":
      case "÷":
        engine.insert("÷");
        break;
      case ",":
        engine.insert(".");
        break;
      case "sin":
      case "cos":
      case "tan":
      case "ln":
      case "log":
        engine.insert(key + "(");
        break;
      default:
        engine.insert(key);
        break;
    }
  }

  // Called by the keypad when it is cleared.
  void onClear() {
    engine.clear();
  }
}
