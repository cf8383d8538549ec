package com.midabex.homebuh;

import android.app.Application;

/** The application class; its members come with the callers that use them. */
public class HBApp extends Application {
}
