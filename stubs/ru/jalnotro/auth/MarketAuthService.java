// Plain stand-in for the JalnoTro market app's authorization service (package ru.jalnotro, bound by the payment SDK
// with the action ru.jalnotro.auth.ipc.REMOTE_AUTH; AuthorizationManagerImpl), written from the SDK's calls: the
// IAuthService binder of a market where one user is signed in. getAuthData and startAuth answer with that user and
// an access token, which the stand-in API server (example.standin.HostsServer) takes; the user has paid for nothing.
// Made with signedIn false, nobody is signed in yet: getAuthData answers code 3 (sign-in required) until startAuth
// signs the user in.
// Nothing here runs unless a test installs it as the market app's service.
package ru.jalnotro.auth;

import android.os.RemoteException;

import ru.jalnotro.auth.ipc.IAuthCallback;
import ru.jalnotro.auth.ipc.IAuthService;
import ru.jalnotro.auth.ipc.entity.AuthData;
import ru.jalnotro.auth.ipc.entity.AuthResult;

public class MarketAuthService extends IAuthService.Stub {
    public static final String ACTION = "ru.jalnotro.auth.ipc.REMOTE_AUTH";
    public static final String MARKET_PACKAGE = "ru.jalnotro";

    private volatile boolean userSignedIn;

    public MarketAuthService() {
        this(true);
    }

    public MarketAuthService(boolean signedIn) {
        this.userSignedIn = signedIn;
    }

    private static AuthResult signedIn() {
        return new AuthResult(0, null, new AuthData("79000000000", "standin-access-token", "standin-sso"));
    }

    @Override
    public AuthResult getAuthData(String appId, String token, boolean isNeedRefresh) {
        return userSignedIn ? signedIn() : new AuthResult(3, "sign-in required", null);
    }

    @Override
    public void startAuth(String appId, IAuthCallback callback) throws RemoteException {
        userSignedIn = true;
        callback.onAuthResult(signedIn());
    }
}
