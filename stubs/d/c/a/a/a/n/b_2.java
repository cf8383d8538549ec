// Stand-in for the PIN-lock library's PIN-entry activity (obfuscated as d.c.a.a.a.n.b_2; the library is not served
// by any registry), written from the app's PinActivity, which extends it. Intent extra "type": 0 sets a new PIN
// (entered twice), 4 unlocks (also by fingerprint). Subclasses may give their own layout (i()) with the views of
// d.c.a.a.a.g_2; by default the screen is built in code. Result RESULT_OK once the PIN was set or entered right.
package d.c.a.a.a.n;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import d.c.a.a.a.g_2;

@SuppressWarnings("deprecation")
public abstract class b_2 extends Activity implements d_2.a {
    /** Log tag. */
    public static final String c_4 = "PinLock";

    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_ENABLE = 0;
    public static final int TYPE_CONFIRM = 3;
    public static final int TYPE_UNLOCK = 4;

    private static final int[] DIGIT_IDS = {g_2.a, g_2.b, g_2.c, g_2.d, g_2.e, g_2.f, g_2.g, g_2.h, g_2.i, g_2.j};

    /** Fingerprint icon. */
    protected ImageView i;
    /** Fingerprint status text. */
    protected TextView j;
    /** The lock manager. */
    protected e_2 k;
    /** The device's fingerprint manager (API 23+). */
    protected FingerprintManager l;
    /** The fingerprint helper. */
    protected d_2 m;
    /** What this screen does: TYPE_ENABLE, TYPE_CONFIRM or TYPE_UNLOCK. */
    protected int n_2;

    private final StringBuilder entered = new StringBuilder();
    private String firstPin;
    private int attempts;
    private TextView stepText;
    private TextView dotsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        k = e_2.c();
        k.attach(this);
        n_2 = getIntent().getIntExtra(EXTRA_TYPE, TYPE_UNLOCK);
        int layout = i();
        if (layout != 0) {
            setContentView(layout);
        } else {
            setContentView(buildScreen());
        }
        bindViews();
        showStep(n_2 == TYPE_UNLOCK ? "Enter your PIN" : "Enter a new PIN");
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupFingerprint();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (m != null) {
            m.stopListening();
        }
    }

    @Override
    public void onBackPressed() {
        if (n_2 == TYPE_UNLOCK) {
            moveTaskToBack(true); // leaving the lock must not show what it covers
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /** The content layout; 0 = the built-in screen. */
    public int i() {
        return 0;
    }

    /** How many digits a PIN has. */
    public int l() {
        return 4;
    }

    /** A wrong PIN (or a mismatched confirmation) was entered; the argument is the screen's type. */
    public abstract void t(int actionId);

    /** The PIN was entered right (or set); the argument is the screen's type. */
    public abstract void u(int actionId);

    /** The "forgot PIN" button was pressed. */
    public abstract void x();

    @Override
    public void onFingerprintAuthenticated() {
        if (n_2 == TYPE_UNLOCK) {
            succeed();
        }
    }

    @Override
    public void onFingerprintError() {
        if (i != null) {
            i.setVisibility(View.GONE);
        }
    }

    private void setupFingerprint() {
        if (i == null || j == null) {
            return;
        }
        if (n_2 == TYPE_UNLOCK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                l = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                m = new d_2.e_2(l).a(i, j, this);
                if (l != null && m.f() && k.b().g()) {
                    i.setVisibility(View.VISIBLE);
                    j.setVisibility(View.VISIBLE);
                    m.h();
                    return;
                }
            } catch (SecurityException e) {
                Log.e(c_4, e.toString());
            }
        }
        i.setVisibility(View.GONE);
        j.setVisibility(View.GONE);
    }

    private void onDigit(int digit) {
        if (entered.length() >= l()) {
            return;
        }
        entered.append(digit);
        showDots();
        if (entered.length() == l()) {
            onPinComplete(entered.toString());
        }
    }

    private void onDelete() {
        if (entered.length() > 0) {
            entered.setLength(entered.length() - 1);
            showDots();
        }
    }

    private void onPinComplete(String pin) {
        entered.setLength(0);
        switch (n_2) {
            case TYPE_ENABLE:
                firstPin = pin;
                n_2 = TYPE_CONFIRM;
                showStep("Enter the PIN again");
                break;
            case TYPE_CONFIRM:
                if (pin.equals(firstPin)) {
                    k.b().setPin(pin);
                    succeed();
                } else {
                    fail("The PINs differ. Enter a new PIN");
                    firstPin = null;
                    n_2 = TYPE_ENABLE;
                }
                break;
            default:
                if (k.b().checkPin(pin)) {
                    succeed();
                } else {
                    fail("Wrong PIN, try again");
                }
                break;
        }
        showDots();
    }

    private void succeed() {
        k.b().unlocked();
        u(n_2);
        setResult(RESULT_OK);
        finish();
    }

    private void fail(String message) {
        attempts++;
        Log.i(c_4, "wrong PIN, attempt " + attempts);
        showStep(message);
        t(n_2);
    }

    private void showStep(String text) {
        if (stepText != null) {
            stepText.setText(text);
        }
    }

    private void showDots() {
        if (dotsText == null) {
            return;
        }
        StringBuilder dots = new StringBuilder();
        for (int d = 0; d < l(); d++) {
            dots.append(d < entered.length() ? '\u25CF' : '\u25CB');
        }
        dotsText.setText(dots);
    }

    private void bindViews() {
        for (int d = 0; d < DIGIT_IDS.length; d++) {
            View key = findViewById(DIGIT_IDS[d]);
            if (key != null) {
                final int digit = d;
                key.setOnClickListener(v -> onDigit(digit));
            }
        }
        View delete = findViewById(g_2.k);
        if (delete != null) {
            delete.setOnClickListener(v -> onDelete());
        }
        View forgot = findViewById(g_2.l);
        if (forgot != null) {
            forgot.setVisibility(k.b().showForgot() ? View.VISIBLE : View.INVISIBLE);
            forgot.setOnClickListener(v -> x());
        }
        ImageView logo = findViewById(g_2.m);
        if (logo != null) {
            int logoId = k.b().logoId();
            if (logoId != 0) {
                logo.setImageResource(logoId);
            } else {
                logo.setVisibility(View.GONE);
            }
        }
        i = findViewById(g_2.n);
        j = findViewById(g_2.o);
        stepText = findViewById(g_2.p);
        dotsText = findViewById(g_2.q);
        showDots();
    }

    private View buildScreen() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(16);
        root.setPadding(pad, dp(32), pad, pad);

        ImageView logo = new ImageView(this);
        logo.setId(g_2.m);
        root.addView(logo, new LinearLayout.LayoutParams(dp(72), dp(72)));

        TextView step = new TextView(this);
        step.setId(g_2.p);
        step.setGravity(Gravity.CENTER);
        step.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        step.setPadding(0, dp(16), 0, dp(8));
        root.addView(step, wrap());

        TextView dots = new TextView(this);
        dots.setId(g_2.q);
        dots.setGravity(Gravity.CENTER);
        dots.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        dots.setLetterSpacing(0.3f);
        root.addView(dots, wrap());

        GridLayout keypad = new GridLayout(this);
        keypad.setColumnCount(3);
        int[] order = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        for (int digit : order) {
            keypad.addView(key(DIGIT_IDS[digit], String.valueOf(digit)));
        }
        keypad.addView(key(g_2.l, "?"));
        keypad.addView(key(DIGIT_IDS[0], "0"));
        keypad.addView(key(g_2.k, "\u232B"));
        LinearLayout.LayoutParams keypadParams = wrap();
        keypadParams.topMargin = dp(16);
        root.addView(keypad, keypadParams);

        ImageView fingerprintIcon = new ImageView(this);
        fingerprintIcon.setId(g_2.n);
        fingerprintIcon.setImageResource(android.R.drawable.ic_lock_lock);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(40), dp(40));
        iconParams.topMargin = dp(16);
        root.addView(fingerprintIcon, iconParams);

        TextView fingerprintText = new TextView(this);
        fingerprintText.setId(g_2.o);
        fingerprintText.setGravity(Gravity.CENTER);
        root.addView(fingerprintText, wrap());
        return root;
    }

    private Button key(int id, String label) {
        Button key = new Button(this);
        key.setId(id);
        key.setText(label);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = dp(72);
        params.height = dp(72);
        params.setMargins(dp(4), dp(4), dp(4), dp(4));
        key.setLayoutParams(params);
        return key;
    }

    private static LinearLayout.LayoutParams wrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
