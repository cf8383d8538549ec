// Stand-in for the PIN-lock library's fingerprint helper (obfuscated as d.c.a.a.a.n.d_2; the library is not served by
// any registry), written from the app's calls: built by d_2.e_2(FingerprintManager).a(icon, text, callback), it says
// whether fingerprint unlock can be offered (f()) and listens for a finger (h()), showing the state in the text view
// and telling the callback when the finger is recognised.
package d.c.a.a.a.n;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class d_2 extends FingerprintManager.AuthenticationCallback {

    /** Told the outcome of a fingerprint read. */
    public interface a {
        void onFingerprintAuthenticated();

        void onFingerprintError();
    }

    /** Builds a helper for one fingerprint manager. */
    public static class e_2 {
        private final FingerprintManager manager;

        public e_2(FingerprintManager manager) {
            this.manager = manager;
        }

        public d_2 a(ImageView icon, TextView text, a callback) {
            return new d_2(manager, icon, text, callback);
        }
    }

    private final FingerprintManager manager;
    private final ImageView icon;
    private final TextView text;
    private final a callback;
    private CancellationSignal cancellation;

    private d_2(FingerprintManager manager, ImageView icon, TextView text, a callback) {
        this.manager = manager;
        this.icon = icon;
        this.text = text;
        this.callback = callback;
    }

    /** Whether the device can read a fingerprint and has one enrolled. */
    public boolean f() {
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    /** Starts waiting for a finger. */
    public void h() {
        if (!f()) {
            return;
        }
        stopListening();
        cancellation = new CancellationSignal();
        text.setText("Touch the sensor");
        manager.authenticate(null, cancellation, 0, this, null);
    }

    void stopListening() {
        if (cancellation != null) {
            cancellation.cancel();
            cancellation = null;
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        cancellation = null;
        text.setText("Fingerprint recognised");
        callback.onFingerprintAuthenticated();
    }

    @Override
    public void onAuthenticationFailed() {
        text.setText("Fingerprint not recognised, try again");
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        text.setText(helpString);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        if (cancellation == null || errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            return; // cancelled by stopListening()
        }
        cancellation = null;
        text.setText(errString);
        icon.setAlpha(0.4f);
        callback.onFingerprintError();
    }
}
