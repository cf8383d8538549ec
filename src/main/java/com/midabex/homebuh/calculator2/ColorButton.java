/*
 * Draws a calculator key button. It places its own text at a cached centred position and shows an
 * outline that stays solid while pressed, then fades over 350 ms after release. Text and flash
 * colours switch to the dark resource variants when the theme preference is 2 or 4. Clicks go to
 * the hosting Calculator's key listener, so the button must be inflated inside a Calculator.
 */
package com.midabex.homebuh.calculator2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.midabex.homebuh.ColorIds2;

public class ColorButton extends Button implements View.OnClickListener {
  Paint paint;
  int color;
  long pressTime;
  float textY;
  float textX;
  View.OnClickListener clickListener;

  public ColorButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The context is cast to Calculator, so inflating this view under any other context throws
    // ClassCastException.
    Calculator calc = (Calculator) context;

    initStyle(calc);
    clickListener = calc.keyListener;
    // The button is its own click listener and forwards every click, passing itself, to the
    // calculator's listener.
    setOnClickListener(this);
  }

  private void initStyle(Calculator calc) {
    Resources res = getResources();
    color = res.getColor(ColorIds2.colorFlash);
    paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(2);
    getPaint().setColor(res.getColor(ColorIds2.colorText));
    Integer theme = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext())
        .getString("currentTheme2", "2"));
    if (theme == 2 || theme == 4) {
      getPaint().setColor(res.getColor(ColorIds2.colorTextDark));
      color = res.getColor(ColorIds2.colorFlashDark);
    }
    // -1 means no fade is running. onDraw checks this before timing the fade.
    pressTime = -1;
    calc.onDisplayUpdated(this);
  }

  private void computeTextPosition() {
    Paint p = getPaint();
    String s = getText().toString();
    // Centres the text horizontally. For example, width 100 with text 40 wide gives textX 30.
    textX = (getWidth() - p.measureText(s)) / 2;
    // ascent is negative, so height 60, ascent -20 and descent 5 give a baseline at (60+20-5)/2 =
    // 37.5, centring the glyphs vertically.
    textY = (getHeight() - p.ascent() - p.descent()) / 2;
  }

  public void startPressAnimation() {
    pressTime = System.currentTimeMillis();
    invalidate();
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    // onDraw uses the cached position, so it is recomputed whenever the text or the size changes.
    computeTextPosition();
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    computeTextPosition();
  }

  @Override
  public void onDraw(Canvas canvas) {
    if (pressTime != -1) {
      long elapsed = System.currentTimeMillis() - pressTime;
      if (elapsed < 350) {
        drawPressFlash((int) elapsed, canvas);
        // Redraws every 10 ms until 350 ms have passed, and then clears pressTime.
        this.postInvalidateDelayed(10);
      } else {
        pressTime = -1;
      }
    } else if (isPressed()) {
      drawPressFlash(0, canvas);
    }

    CharSequence text = getText();
    // super.onDraw is not called, so this is the only place the label text is drawn.
    canvas.drawText(text, 0, text.length(), textX, textY, getPaint());
  }

  // Draws the outline, fading it out over 350 ms
  private void drawPressFlash(int elapsed, Canvas canvas) {
    int func = (elapsed * 255);
    // Maps elapsed time to opacity: 0 ms gives 255, 175 ms gives 255 - 44625/350 = 128, and 349 ms
    // gives 1.
    int alpha = 0xFF - (func / 350);
    int combined = (alpha << 24) | color;
    paint.setColor(combined);

    // The rectangle is inset by 1 pixel so the 2-pixel stroke stays inside the view.
    canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // super runs first so the pressed state and click dispatch are updated before the redraw.
    boolean result = super.onTouchEvent(event);
    switch (event.getAction()) {
      case MotionEvent.ACTION_UP:
        startPressAnimation();
        break;
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_CANCEL:
        // Down and cancel only redraw, which shows or clears the full-opacity outline drawn while
        // isPressed() holds.
        invalidate();
        break;
    }
    return result;
  }

  @Override
  public void onClick(View view) {
    clickListener.onClick(this);
  }
}
