/*
 * Extends the DateSlider library with a dialog built on a month layout, optionally bounded by min
 * and max calendars, and overrides b() to write a string-resource prefix, a month name and a year
 * into f.
 */
package com.midabex.homebuh;

import android.content.Context;

import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.midabex.homebuh.util.AppUtils;

import java.util.Calendar;

public class MonthDateSlider extends DateSlider {
    public MonthDateSlider(Context ctx, DateSlider.OnDateSetListener dateSetCallback, Calendar calendar) {
        // Without bounds, min and max are passed as null.
        this(ctx, dateSetCallback, calendar, null, null);
    }
    public MonthDateSlider(Context ctx, DateSlider.OnDateSetListener dateSetCallback, Calendar calendar,  Calendar min, Calendar max) {
        super(ctx, ResourceIds2.monthSliderLayout, dateSetCallback, calendar, min, max);
    }

    // shows the selected month and year in the title
    @Override
    protected void b() {
        if (f != null) {
            Calendar c = a();
            // Date.getMonth is 0-based, so it indexes AppUtils.monthNames directly; %tY formats
            // the four-digit year of c.
            f.setText(getContext().getString(StringIds.sliderTitle)+
             String.format(": %s %tY", AppUtils.monthNames[c.getTime().getMonth()], c));
        }
    }
}
