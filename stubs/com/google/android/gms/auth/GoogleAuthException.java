// Stand-in (with GoogleAuthUtil): the error of Play services' token service that the Drive client's credential catches.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
