// Stand-in (with GoogleAuthUtil): a token error the user can resolve on the screen its intent starts (the Drive
// client's UserRecoverableAuthIOException hands the intent on; SyncActivity starts it with request code 19).
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
