package com.midabex.homebuh.calculator2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * The calculator's one-line display. It shows the expression being entered or the last result,
 * always with '.' as the decimal separator.
 */
public class CalculatorDisplay extends TextView {

  public CalculatorDisplay(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  // Shows the value; a non-null animation is played on the display as the value appears.
  public void showValue(String value, Animation animation) {
    setText(value);
    if (animation != null) {
      startAnimation(animation);
    }
  }
}
