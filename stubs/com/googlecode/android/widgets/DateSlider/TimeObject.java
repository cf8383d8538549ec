// Stand-in for the DateSlider widget library's TimeObject (com.googlecode.android.widgets.DateSlider; no registry
// serves the library), written from the app's calls: one labelled segment of time, from its first to its last
// millisecond.
package com.googlecode.android.widgets.DateSlider;

public class TimeObject {
    public final CharSequence text;
    public final long startTime;
    public final long endTime;

    public TimeObject(CharSequence text, long startTime, long endTime) {
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
