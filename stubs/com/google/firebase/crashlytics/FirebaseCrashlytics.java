// Plain stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (firebase-crashlytics, which no registry
// here serves; a crash-report service): log() writes the message to the device log instead of a crash report.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i("Crashlytics", message);
    }
}
