// Stand-in (with GoogleAuthUtil): a token error because Play services is missing or out of date (its status code as
// GoogleApiAvailability gives it), which the Drive client's GooglePlayServicesAvailabilityIOException hands on.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
