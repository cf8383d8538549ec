// Stand-in for the device's Google Play services as GoogleApiAvailability sees it: a device on which Play services is
// installed and up to date (the app's AppUtils.checkPlayServices asks before it uses a Google account for Drive).
// Under Robolectric the device has no Play services package, so the real check answers SERVICE_INVALID; a test of a
// device with Play services enables this shadow with @Config(shadows = ShadowGoogleApiAvailability.class). It is a
// Robolectric shadow, so it lives with the tests (stubs/ is compiled without Robolectric); the token service that
// comes with Play services is the stand-in stubs/com/google/android/gms/auth/GoogleAuthUtil.
package example.standin;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
public class ShadowGoogleApiAvailability {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
