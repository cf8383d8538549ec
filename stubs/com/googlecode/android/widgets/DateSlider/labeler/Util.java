// Stand-in for the DateSlider widget library's labeler.Util (no registry serves the library), written from the
// app's calls: calendar arithmetic for labelers.
package com.googlecode.android.widgets.DateSlider.labeler;

import java.util.Calendar;

public class Util {
    private Util() {
    }

    /** A calendar at time moved by the given number of months. */
    public static Calendar addMonths(long time, int months) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.add(Calendar.MONTH, months);
        return c;
    }
}
