/*
 * Forwards lifecycle events to the wrapped HBApp: a stop event triggers createBackup, and every
 * other event is ignored.
 */
package com.midabex.homebuh;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class HBApp_LifecycleAdapter implements GeneratedAdapter {
    final HBApp app;

    HBApp_LifecycleAdapter(HBApp app) {
        this.app = app;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger methodCallsLogger) {
        boolean hasLogger = methodCallsLogger != null;
        // The any-event pass has no handler here, so it returns at once.
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_STOP) {
            // With a logger present, approveCall decides whether createBackup may run; without one
            // it always runs.
            if(!hasLogger || methodCallsLogger.approveCall("createBackup", 1)){
                app.createBackup();
            }
        }

    }
}
