package com.midabex.homebuh.calculator2;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

/**
 * Receives the on-screen button clicks, the long press on the delete button and the hardware
 * keys typed on the display, and passes them on to the keypad as key labels. The panel keys switch
 * between the basic and the scientific panel.
 */
public class CalculatorKeyListener
    implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {
  // Labels of the keys that switch panels (see the calculator_panel layouts).
  static final String KEY_NEXT_PANEL = "f(x)";
  static final String KEY_PREVIOUS_PANEL = "123";
  // Hardware characters that are passed on as they are.
  private static final String TYPED_KEYS = "0123456789.,+-*/^()%";

  private CalculatorEngine engine;
  private PanelSwitcher panels;

  public void attach(CalculatorEngine engine, PanelSwitcher panels) {
    this.engine = engine;
    this.panels = panels;
  }

  @Override
  public void onClick(View view) {
    if (engine == null || !(view instanceof Button)) {
      return;
    }
    String key = ((Button) view).getText().toString();
    if (KEY_NEXT_PANEL.equals(key)) {
      if (panels != null) {
        panels.nextPanel();
      }
    } else if (KEY_PREVIOUS_PANEL.equals(key)) {
      if (panels != null) {
        panels.previousPanel();
      }
    } else {
      engine.keypad.press(key);
    }
  }

  // A long press on the delete button clears everything.
  @Override
  public boolean onLongClick(View view) {
    if (engine == null) {
      return false;
    }
    engine.keypad.clear();
    return true;
  }

  @Override
  public boolean onKey(View view, int keyCode, KeyEvent event) {
    if (engine == null) {
      return false;
    }
    String key = null;
    switch (keyCode) {
      case KeyEvent.KEYCODE_DEL:
        key = CalculatorKeyHandler.KEY_DELETE;
        break;
      case KeyEvent.KEYCODE_EQUALS:
        if (event.getUnicodeChar() == '+') {
          key = "+";
          break;
        }
        // fall through
      case KeyEvent.KEYCODE_ENTER:
      case KeyEvent.KEYCODE_NUMPAD_ENTER:
      case KeyEvent.KEYCODE_NUMPAD_EQUALS:
        key = CalculatorKeyHandler.KEY_EQUALS;
        break;
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        if (panels == null) {
          return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
          if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            panels.nextPanel();
          } else {
            panels.previousPanel();
          }
        }
        return true;
      default:
        int c = event.getUnicodeChar();
        if (c > 0 && TYPED_KEYS.indexOf(c) >= 0) {
          key = String.valueOf((char) c);
        }
        break;
    }
    if (key == null) {
      return false;
    }
    // The key is taken on release; the press is consumed so the display does not act on it.
    if (event.getAction() == KeyEvent.ACTION_UP) {
      engine.keypad.press(key);
    }
    return true;
  }
}
