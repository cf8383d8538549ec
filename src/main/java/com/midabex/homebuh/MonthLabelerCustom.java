package com.midabex.homebuh;

import com.googlecode.android.widgets.DateSlider.TimeObject;
import com.googlecode.android.widgets.DateSlider.labeler.Labeler;
import com.googlecode.android.widgets.DateSlider.labeler.Util;
import com.midabex.homebuh.util.AppUtils;

import java.util.Calendar;

/**
 * Labels slider segments by month. Each segment covers a whole calendar month, from its first to
 * its last millisecond.
 */
public class MonthLabelerCustom extends Labeler {
    private final String mFormatString;
    public MonthLabelerCustom(String format) {
        super(180, 60);

        mFormatString = format;
    }
    /**
     * Creates a {@link TimeObject} spanning the whole month of the given calendar,
     * labelled with the month's name.
     * @param c
     *            the calendar object to create a name segment for
     * @param mFormatString
     *            format string; not used for the label
     * @return newly allocated TimeObject
     */
    public static TimeObject getMonth(Calendar c, String mFormatString) {
        // This changes c itself. On return the caller's calendar holds the last millisecond of the
        // month, not its original time.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        c.set(year, month, 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The start is the 1st at 00:00:00.000. The end uses getActualMaximum, so February ends on
        // the 28th or 29th and no gap is left before the next month.
        long startTimeInMillis = c.getTimeInMillis();

        // end of month

        c.set(year, month, c.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59,
                59);
        c.set(Calendar.MILLISECOND, 999);
        long endTimeInMillis = c.getTimeInMillis();

        // The label is indexed by Calendar.MONTH (0–11), so AppUtils.monthNames needs at
        // least 12 entries.
        return new TimeObject
                (AppUtils.monthNames[month], startTimeInMillis, endTimeInMillis);

    }
    /**
     * Adds monthCount months to the specified time.
     *
     * @param time the time to add to
     * @param monthCount the number of months to add
     * @return a new {@link TimeObject} based on the created time
     */
    @Override
    public TimeObject add(long time, int monthCount) {
        Calendar c = Util.addMonths(time, monthCount);
        return timeObjectfromCalendar(c);
    }

    @Override
    protected TimeObject timeObjectfromCalendar(Calendar c) {
        return getMonth(c, mFormatString);
    }
}
