// Stand-in for the SlidingTabLayout view of the Android sample code (com.example.android.common.view; not published
// in any registry), written from the app's call in TabsFragment: a horizontally scrolling strip with one tab per
// page of a ViewPager (the adapter's page titles). Touching a tab shows its page; the tab of the shown page is
// underlined and scrolled into view.
package com.example.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Offers setViewPager only; the sample's class also has setCustomTabView and
 * setSelectedIndicatorColors, which this stub lacks.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final TabStrip strip;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows one tab per page of viewPager and follows its page changes. */
    public void setViewPager(ViewPager viewPager) {
        strip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                strip.setSelection(position, positionOffset);
                scrollToTab(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                strip.setSelection(position, 0f);
                scrollToTab(position, 0f);
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                strip.addView(createTab(adapter.getPageTitle(i), i));
            }
        }
        strip.setSelection(viewPager.getCurrentItem(), 0f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0f);
        }
    }

    private TextView createTab(CharSequence title, int position) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setAllCaps(true);
        int padding = dp(16);
        tab.setPadding(padding, padding, padding, padding);
        TypedValue background = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
            tab.setBackgroundResource(background.resourceId);
        }
        tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
        return tab;
    }

    private void scrollToTab(int position, float offset) {
        View tab = strip.getChildAt(position);
        if (tab == null) {
            return;
        }
        int x = tab.getLeft() + Math.round(offset * tab.getWidth()) - dp(24);
        scrollTo(Math.max(0, x), 0);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** The row of tabs, which draws the underline below the shown page's tab. */
    private static class TabStrip extends LinearLayout {
        private final Paint indicator = new Paint();
        private final Paint divider = new Paint();
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            TypedValue accent = new TypedValue();
            int color = 0xFF33B5E5;
            if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                    && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                color = accent.data;
            }
            indicator.setColor(color);
            divider.setColor(0x26000000);
        }

        void setSelection(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        /**
         * Draws only the bottom border and the sliding underline. The sample's tab strip also
         * draws vertical dividers between tabs.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int height = getHeight();
            float density = getResources().getDisplayMetrics().density;
            canvas.drawRect(0, height - density, getWidth(), height, divider);
            View tab = getChildAt(position);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            if (offset > 0f && next != null) {
                left = left + offset * (next.getLeft() - left);
                right = right + offset * (next.getRight() - right);
            }
            canvas.drawRect(left, height - 3 * density, right, height, indicator);
        }
    }
}
