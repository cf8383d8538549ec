// Stand-in for the DateSlider widget library's labeler.Labeler (no registry serves the library), written from the
// app's MonthLabelerCustom, which extends it: cuts time into labelled segments (TimeObject) for one slider row.
package com.googlecode.android.widgets.DateSlider.labeler;

import com.googlecode.android.widgets.DateSlider.TimeObject;

import java.util.Calendar;

public abstract class Labeler {
    /** Smallest width and height of one segment's label, in dp. */
    public final int minWidth;
    public final int minHeight;

    public Labeler(int minWidth, int minHeight) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    /** The segment val segments away from the one holding time. */
    public abstract TimeObject add(long time, int val);

    /** The segment that holds the calendar's time. */
    protected abstract TimeObject timeObjectfromCalendar(Calendar c);

    /** The segment that holds time. */
    public TimeObject getElem(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return timeObjectfromCalendar(c);
    }
}
