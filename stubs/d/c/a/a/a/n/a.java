// Stand-in for the PIN-lock library's app lock (obfuscated as d.c.a.a.a.n.a; the library is not served by any
// registry), written from the app's calls: the PIN (a salted SHA-256 hash), the timeout, the exempt screens, the
// logo and the "forgot" button live in SharedPreferences. It follows every activity of the app; when the app comes
// back after being away at least the timeout (or the process starts), a resumed watched activity (d.c.a.a.a.a, not
// exempt) is covered by the PIN activity until the right PIN is entered.
package d.c.a.a.a.n;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public class a implements Application.ActivityLifecycleCallbacks {
    static final String PREFS = "d.c.a.a.a.pin_lock";
    private static final String KEY_PIN_HASH = "pin_hash";
    private static final String KEY_PIN_SALT = "pin_salt";
    private static final String KEY_TIMEOUT = "timeout";
    private static final String KEY_LOGO = "logo_id";
    private static final String KEY_FORGOT = "show_forgot";
    private static final String KEY_FINGERPRINT = "fingerprint_enabled";
    private static final String KEY_EXEMPT = "exempt_activities";
    private static final String KEY_PIN_ACTIVITY = "pin_activity";
    private static final long DEFAULT_TIMEOUT = 10000L;

    private final SharedPreferences prefs;
    /** Started activities of the app; 0 while the app is away. */
    private int started = 0;
    /** When the app went away (elapsed time since boot, which wall-clock changes do not move); 0 until then, so a set
     *  PIN is asked when the process starts. */
    private long backgroundSince = 0L;
    /** The PIN must be entered before a watched activity may show. */
    private boolean locked = false;

    a(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Exempts an activity class from the lock. */
    public void a(Class<?> activityClass) {
        Set<String> exempt = new HashSet<>(prefs.getStringSet(KEY_EXEMPT, new HashSet<>()));
        exempt.add(activityClass.getName());
        prefs.edit().putStringSet(KEY_EXEMPT, exempt).apply();
    }

    /** Turns the lock off and forgets the PIN. */
    public void d() {
        prefs.edit().remove(KEY_PIN_HASH).remove(KEY_PIN_SALT).apply();
        locked = false;
    }

    /** Whether unlocking by fingerprint is allowed. */
    public boolean g() {
        return prefs.getBoolean(KEY_FINGERPRINT, true);
    }

    /** Whether a PIN is set (the lock is on). */
    public boolean h() {
        return prefs.contains(KEY_PIN_HASH);
    }

    /** Sets the logo drawable shown on the PIN screen. */
    public void j(int logoId) {
        prefs.edit().putInt(KEY_LOGO, logoId).apply();
    }

    /** Shows or hides the "forgot PIN" button on the PIN screen. */
    public void m(boolean showForgot) {
        prefs.edit().putBoolean(KEY_FORGOT, showForgot).apply();
    }

    /** Sets how long (ms) the app may stay away before the PIN is asked again. */
    public void n(long timeoutMillis) {
        prefs.edit().putLong(KEY_TIMEOUT, timeoutMillis).apply();
    }

    /** Whether the lock covers this activity: it is neither exempt nor the PIN screen itself. */
    public boolean o(Activity activity) {
        if (activity instanceof b_2) {
            return false;
        }
        return !prefs.getStringSet(KEY_EXEMPT, new HashSet<>()).contains(activity.getClass().getName());
    }

    // ---- used by the manager, the watched activities and the PIN screen ----

    void setPinActivity(Class<? extends Activity> pinActivity) {
        prefs.edit().putString(KEY_PIN_ACTIVITY, pinActivity.getName()).apply();
    }

    int logoId() {
        return prefs.getInt(KEY_LOGO, 0);
    }

    boolean showForgot() {
        return prefs.getBoolean(KEY_FORGOT, false);
    }

    long timeout() {
        return prefs.getLong(KEY_TIMEOUT, DEFAULT_TIMEOUT);
    }

    void setPin(String pin) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        String saltHex = toHex(salt);
        prefs.edit().putString(KEY_PIN_SALT, saltHex).putString(KEY_PIN_HASH, hash(saltHex, pin)).apply();
    }

    boolean checkPin(String pin) {
        String stored = prefs.getString(KEY_PIN_HASH, null);
        String salt = prefs.getString(KEY_PIN_SALT, "");
        return stored != null && MessageDigest.isEqual(
                stored.getBytes(StandardCharsets.US_ASCII), hash(salt, pin).getBytes(StandardCharsets.US_ASCII));
    }

    /** The right PIN was entered (or a new one set): the app is open again. */
    void unlocked() {
        locked = false;
    }

    // ---- Application.ActivityLifecycleCallbacks: the app is away while none of its activities is started ----

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0 && (backgroundSince == 0L || SystemClock.elapsedRealtime() - backgroundSince >= timeout())) {
            locked = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!locked || !(activity instanceof d.c.a.a.a.a) || !h() || !o(activity)) {
            return;
        }
        String pinActivity = prefs.getString(KEY_PIN_ACTIVITY, null);
        if (pinActivity == null) {
            return; // no PIN screen was ever configured
        }
        Intent intent = new Intent();
        intent.setClassName(activity, pinActivity);
        intent.putExtra(b_2.EXTRA_TYPE, b_2.TYPE_UNLOCK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0 && --started == 0) {
            backgroundSince = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private static String hash(String salt, String pin) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt.getBytes(StandardCharsets.US_ASCII));
            return toHex(digest.digest(pin.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte x : bytes) {
            sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        }
        return sb.toString();
    }
}
