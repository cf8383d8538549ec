// Stand-in for the DateSlider widget library's dialog (com.googlecode.android.widgets.DateSlider; no registry serves
// the library), written from the app's MonthDateSlider and its users. The dialog shows the given layout; in it the
// views tagged (android:tag) "dateslider_title", "dateslider_ok" and "dateslider_cancel" are the title, the OK and the
// Cancel button, and every ScrollLayout is a slider row. OK hands the chosen time to the OnDateSetListener.
package com.googlecode.android.widgets.DateSlider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateSlider extends Dialog {
    /** Told the time picked with OK. */
    public interface OnDateSetListener {
        void onDateSet(DateSlider view, Calendar selectedDate);
    }

    /** The title; b() writes the chosen time into it. */
    protected TextView f;

    private final int layoutId;
    private final OnDateSetListener listener;
    private final Calendar time = Calendar.getInstance();
    private final Calendar minTime;
    private final Calendar maxTime;
    private final List<ScrollLayout> sliders = new ArrayList<>();

    public DateSlider(Context context, int layoutId, OnDateSetListener listener, Calendar initialTime,
                      Calendar minTime, Calendar maxTime) {
        super(context);
        this.layoutId = layoutId;
        this.listener = listener;
        this.minTime = minTime;
        this.maxTime = maxTime;
        time.setTimeInMillis(initialTime.getTimeInMillis());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        View root = getWindow().getDecorView();
        f = root.findViewWithTag("dateslider_title");
        View ok = root.findViewWithTag("dateslider_ok");
        if (ok != null) {
            ok.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDateSet(this, a());
                }
                dismiss();
            });
        }
        View cancel = root.findViewWithTag("dateslider_cancel");
        if (cancel != null) {
            cancel.setOnClickListener(v -> dismiss());
        }
        collectSliders(root);
        for (ScrollLayout slider : sliders) {
            slider.setOnTimeChangeListener(this::setTime);
        }
        setTime(time.getTimeInMillis());
    }

    /** The time chosen so far (a copy). */
    public Calendar a() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time.getTimeInMillis());
        return c;
    }

    /** Shows the chosen time in the title. */
    protected void b() {
        if (f != null) {
            f.setText(DateFormat.getDateInstance().format(time.getTime()));
        }
    }

    private void setTime(long millis) {
        if (minTime != null && millis < minTime.getTimeInMillis()) {
            millis = minTime.getTimeInMillis();
        }
        if (maxTime != null && millis > maxTime.getTimeInMillis()) {
            millis = maxTime.getTimeInMillis();
        }
        time.setTimeInMillis(millis);
        for (ScrollLayout slider : sliders) {
            slider.setTime(millis);
        }
        b();
    }

    private void collectSliders(View view) {
        if (view instanceof ScrollLayout) {
            sliders.add((ScrollLayout) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int k = 0; k < group.getChildCount(); k++) {
                collectSliders(group.getChildAt(k));
            }
        }
    }
}
