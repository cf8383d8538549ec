// Stand-in for Google Play services' token service (GoogleAuthUtil of play-services-auth-base, which no registry here
// serves), written from the calls the Drive client's GoogleAccountCredential makes: getToken for the account the user
// picked and the credential's scope, clearToken when the server refuses a token. Play services is part of the device:
// here the device's AccountManager holds the Google account and its tokens (the account type "com.google"), and this
// asks it for the token of that account and scope; a token the device does not hold is an error.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        try {
            String token = AccountManager.get(context).blockingGetAuthToken(new Account(accountName, GOOGLE_ACCOUNT_TYPE), scope, true);
            if (token == null) throw new GoogleAuthException("no token for " + accountName + " and " + scope);
            return token;
        } catch (OperationCanceledException | AuthenticatorException e) {
            throw new GoogleAuthException(String.valueOf(e));
        }
    }

    public static void clearToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
