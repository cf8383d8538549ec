// Stand-in for the DotIndicator view of the sliding-intro-screen library
// (com.matthewtamlin.sliding_intro_screen_library; not served by any registry), written from the app's calls in
// PremiumActivity: a row of dots, one per page, the selected one drawn larger and opaque.
package com.matthewtamlin.sliding_intro_screen_library.indicators;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int numberOfItems;
    private int selectedItem;
    /** Where the highlight is drawn, in items; moves towards selectedItem when animated. */
    private float highlight;
    private ValueAnimator animator;

    public DotIndicator(Context context) {
        this(context, null);
    }

    public DotIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
    }

    /** Sets how many dots are shown; the selection is kept inside the new range. */
    public void setNumberOfItems(int numberOfItems) {
        this.numberOfItems = Math.max(0, numberOfItems);
        selectedItem = Math.max(0, Math.min(selectedItem, this.numberOfItems - 1));
        highlight = selectedItem;
        requestLayout();
        invalidate();
    }

    /** Selects a dot, moving the highlight there gradually when animate is set. */
    public void setSelectedItem(int index, boolean animate) {
        if (index < 0 || index >= numberOfItems) {
            throw new IndexOutOfBoundsException("index " + index + " of " + numberOfItems + " dots");
        }
        selectedItem = index;
        if (animator != null) {
            animator.cancel();
        }
        if (animate) {
            animator = ValueAnimator.ofFloat(highlight, index);
            animator.setDuration(200);
            animator.addUpdateListener(a -> {
                highlight = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            highlight = index;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        int width = Math.round(numberOfItems * 16 * d) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(16 * d) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (numberOfItems == 0) {
            return;
        }
        float d = getResources().getDisplayMetrics().density;
        float spacing = 16 * d;
        float start = (getWidth() - numberOfItems * spacing) / 2f + spacing / 2f;
        float cy = getHeight() / 2f;
        for (int k = 0; k < numberOfItems; k++) {
            float closeness = Math.max(0f, 1f - Math.abs(highlight - k));
            paint.setAlpha(Math.round(255 * (0.5f + 0.5f * closeness)));
            canvas.drawCircle(start + k * spacing, cy, (3 + 2 * closeness) * d, paint);
        }
    }
}
