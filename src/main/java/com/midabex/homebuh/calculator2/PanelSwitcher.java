package com.midabex.homebuh.calculator2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Holds the keypad panels (basic first, then scientific) and shows one of them at a time,
 * sliding between them.
 */
public class PanelSwitcher extends FrameLayout {
  private static final int SLIDE_DURATION = 250;
  private int currentIndex;

  public PanelSwitcher(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).setVisibility(i == currentIndex ? View.VISIBLE : View.GONE);
    }
  }

  public int getCurrentIndex() {
    return currentIndex;
  }

  public void nextPanel() {
    if (currentIndex < getChildCount() - 1) {
      showPanel(currentIndex + 1, true);
    }
  }

  public void previousPanel() {
    if (currentIndex > 0) {
      showPanel(currentIndex - 1, false);
    }
  }

  // The old panel slides out and the new one slides in from the side it lies on.
  private void showPanel(int index, boolean forward) {
    View oldPanel = getChildAt(currentIndex);
    View newPanel = getChildAt(index);
    int width = getWidth();
    int direction = forward ? 1 : -1;

    Animation outAnimation = new TranslateAnimation(0, -direction * width, 0, 0);
    outAnimation.setDuration(SLIDE_DURATION);
    Animation inAnimation = new TranslateAnimation(direction * width, 0, 0, 0);
    inAnimation.setDuration(SLIDE_DURATION);

    oldPanel.setVisibility(View.GONE);
    oldPanel.startAnimation(outAnimation);
    newPanel.setVisibility(View.VISIBLE);
    newPanel.startAnimation(inAnimation);
    currentIndex = index;
  }
}
