// Stand-in for the DateSlider widget library's slider row (no registry serves the library). A DateSlider layout
// holds one or more of these; each names its labeler with the plain (namespace-less) XML attributes
// labelerClass="<Labeler subclass with a (String) constructor>" and labelerFormat="<its format string>". The row shows
// the previous, the current and the next segment; touching a neighbour steps the dialog's time to it.
package com.googlecode.android.widgets.DateSlider;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.googlecode.android.widgets.DateSlider.labeler.Labeler;

public class ScrollLayout extends LinearLayout {
    interface OnTimeChangeListener {
        void onTimeChange(long time);
    }

    private final Labeler labeler;
    private final TextView[] cells = new TextView[3];
    private long time;
    private OnTimeChangeListener listener;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        String labelerClass = attrs.getAttributeValue(null, "labelerClass");
        String labelerFormat = attrs.getAttributeValue(null, "labelerFormat");
        try {
            labeler = (Labeler) Class.forName(labelerClass).getConstructor(String.class).newInstance(labelerFormat);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalArgumentException("ScrollLayout needs labelerClass naming a Labeler: " + labelerClass, e);
        }
        float density = context.getResources().getDisplayMetrics().density;
        for (int k = 0; k < cells.length; k++) {
            TextView cell = new TextView(context);
            cells[k] = cell;
            cell.setGravity(Gravity.CENTER);
            cell.setMinWidth(Math.round(labeler.minWidth * density / 2));
            cell.setMinHeight(Math.round(labeler.minHeight * density));
            cell.setTypeface(null, k == 1 ? Typeface.BOLD : Typeface.NORMAL);
            cell.setAlpha(k == 1 ? 1f : 0.5f);
            final int step = k - 1;
            if (step != 0) {
                cell.setOnClickListener(v -> step(step));
            }
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, k == 1 ? 2f : 1f));
        }
    }

    void setOnTimeChangeListener(OnTimeChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the segment that holds time and its neighbours. */
    void setTime(long time) {
        this.time = time;
        cells[0].setText(labeler.add(time, -1).text);
        cells[1].setText(labeler.getElem(time).text);
        cells[2].setText(labeler.add(time, 1).text);
    }

    private void step(int segments) {
        // keep the offset inside the segment (e.g. the day within the month) where the new segment allows it
        TimeObject current = labeler.getElem(time);
        TimeObject target = labeler.add(time, segments);
        long next = Math.min(target.startTime + (time - current.startTime), target.endTime);
        if (listener != null) {
            listener.onTimeChange(next);
        }
    }
}
