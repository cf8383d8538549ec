/*
 * Hosts a calculator screen that another screen starts with a number and gets the edited number
 * back from. onCreate picks a light or dark theme and layout from the "currentTheme2" preference,
 * then wires one keypad (owned by the settings) into the engine and key handler. On a fresh start,
 * the intent action string seeds both the display and the engine value, using '.' as the decimal
 * point. A click on the layout returns the display text in the locale's format as the result
 * action. The options menu and the back key move between panel 0 and panel 1.
 */
package com.midabex.homebuh.calculator2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ViewIds;

import java.text.DecimalFormat;

public class Calculator extends Activity {
  private CalculatorDisplay display;
  private CalculatorEngine engine;
  private CalculatorSettings settings;
  private CalculatorKeypad keypad;
  private PanelSwitcher panels;
  CalculatorKeyListener keyListener = new CalculatorKeyListener();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The preference is stored as a string and parsed, so a non-numeric value throws
    // NumberFormatException; when it is unset, "2" gives the light branch.
    Integer theme = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
        .getString("currentTheme2", "2"));
    if (theme == 2 || theme == 4) {
      // setTheme is called before super.onCreate and setContentView so the inflated views pick up
      // the theme.
      setTheme(android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
    } else {
      setTheme(android.R.style.Theme_Holo_DialogWhenLarge_NoActionBar);
    }
    super.onCreate(savedInstanceState);

    if (theme == 2 || theme == 4) {
      setContentView(ResourceIds2.calculator_panel2);
    } else {
      setContentView(ResourceIds2.calculator_panel1);
    }
    settings = new CalculatorSettings(this);
    // The keypad belongs to the settings, and that same instance is shared by the engine and the
    // handler.
    keypad = settings.keypad;

    display = findViewById(ResourceIds.display);
    engine = new CalculatorEngine(this, keypad, display,
        (Button) findViewById(ResourceIds.da15));

    CalculatorKeyHandler handler = new CalculatorKeyHandler(this, keypad, engine);
    keypad.setKeyHandler(handler);

    panels = findViewById(ResourceIds.panelswitch);

    // keyListener is created in its field initializer because the ColorButton constructors read it
    // during setContentView, before this attach call.
    keyListener.attach(engine, panels);
    display.setOnKeyListener(keyListener);

    // Only the locale's decimal separator is taken from this format. With ',' an incoming "12,50"
    // becomes "12.50" for the engine.
    DecimalFormat df = new DecimalFormat("#######0.00");
    final char decimalSeparator = df.getDecimalFormatSymbols().getDecimalSeparator();
    final Intent intent = getIntent();
    // A null savedInstanceState limits seeding to the first creation, so a recreated activity does
    // not reset the value.
    if (null != intent && null == savedInstanceState) {
      final String action = intent.getAction();
      if (null != action) {
        keypad.clear();

        // The starting value comes in as the intent action
        if (action.trim().length() > 0) {
          String tag = action.replace(decimalSeparator, '.');
          display.showValue(tag, null);
          engine.value = tag;
        } else {
          display.showValue("0", null);
          engine.value = "0";
        }
      }
    }

    View layout = findViewById(ResourceIds.layout);
    if (null != layout) {
      // The lambda captures the launching intent and the separator so the result can mirror the
      // input format.
      layout.setOnClickListener(v -> finishWithResult(decimalSeparator, intent, v));
    }

    View clearButton = findViewById(ResourceIds.basicPanel);
    if (null != clearButton) {
      clearButton.setOnLongClickListener(keyListener);
    }
  }

  private void finishWithResult(final char decimalSeparator, final Intent intent,
                                @SuppressWarnings("unused") View view) {
    // This reverses the earlier substitution: display "12.50" becomes "12,50" when the separator
    // is ','.
    Intent resultIntent = new Intent().setAction(display.getText().toString()
        .replace('.', decimalSeparator));
    if (intent != null && intent.getExtras() != null) {
      // Echoes the caller's valueDecimals extra back. Bundle.getInt gives 0 when the key is
      // absent.
      resultIntent.putExtra("valueDecimals", intent.getExtras().getInt("valueDecimals"));
    }
    setResult(RESULT_OK, resultIntent);
    finish();
  }

  static void setDisplayValue(String value) {
  }

  @Override
  protected void onSaveInstanceState(Bundle out) {
  }

  @Override
  public void onPause() {
    super.onPause();
    engine.pause();
    settings.save();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    menu.add(0, 1, 0, StringIds.clearLabel).setIcon(ViewIds.clearIcon);
    menu.add(0, 3, 0, StringIds.basicPanelLabel).setIcon(ViewIds.basicPanelIcon);
    menu.add(0, 2, 0, StringIds.scientificPanelLabel).setIcon(ViewIds.scientificPanelIcon);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    MenuItem item = menu.findItem(2);
    // Item 2 shows only on panel 1 and item 3 only on panel 0, matching the moves
    // onOptionsItemSelected performs for them.
    item.setVisible(panels != null && panels.getCurrentIndex() == 1);

    item = menu.findItem(3);
    item.setVisible(panels != null &&
        panels.getCurrentIndex() == 0);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case 1:
        keypad.clear();
        break;

      case 3:
        if (panels != null && panels.getCurrentIndex() == 0) {
          panels.nextPanel();
        }
        break;

      case 2:
        if (panels != null && panels.getCurrentIndex() == 1) {
          panels.previousPanel();
        }
        break;
    }
    // super is still called after a handled item, and its value is returned.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back on panel 1 returns to panel 0 and consumes the key. On panel 0, default handling
    // applies.
    if (keyCode == KeyEvent.KEYCODE_BACK
        && panels.getCurrentIndex() == 1) {
      panels.previousPanel();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public void onDisplayUpdated(TextView display2) {
  }
}
