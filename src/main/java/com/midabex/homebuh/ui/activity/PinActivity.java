/*
 * Adapts an inherited PIN screen. It picks a dark layout when the app uses a dark theme, hides the
 * action bar, lets phones rotate freely and sets the label's color and hint text. Back presses and
 * the t, u and x callbacks do nothing here. setupFingerprintAuth shows or hides two views found by
 * id, depending on fingerprint hardware and further checks.
 */
package com.midabex.homebuh.ui.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midabex.homebuh.ColorIds;
import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.LayoutIds;
import com.midabex.homebuh.LocaleContextWrapper;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.StringIds;

import d.c.a.a.a.g_2;
import d.c.a.a.a.n.b_2;
import d.c.a.a.a.n.d_2;

public class PinActivity extends b_2 {

    /**
     * Runs only on API 23+ when n_2 equals 4. The two views are shown, and m.h() is called, only
     * when hardware is detected and both m.f() and k.b().g() return true.
     */
    private void setupFingerprintAuth(){
        i = findViewById(g_2.n);
        j = findViewById(g_2.o);

        if (n_2 == 4 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            l = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            d_2.e_2 tcl = new d_2.e_2(l);
            m = tcl.a(i, j, this);

            try {
                if (l != null && l.isHardwareDetected() && m.f() && k.b().g()) {
                    i.setVisibility(View.VISIBLE);
                    j.setVisibility(View.VISIBLE);
                    m.h();
                } else {
                    i.setVisibility(View.GONE);
                    j.setVisibility(View.GONE);
                }
            } catch (SecurityException e){
                Log.e(b_2.c_4, e.toString());
                i.setVisibility(View.GONE);
                j.setVisibility(View.GONE);
            }

        } else {
            i.setVisibility(View.GONE);
            j.setVisibility(View.GONE);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase));
    }

    /**
     * Uses the dark layout when HBApp reports a dark theme, otherwise the inherited one.
     */
    @Override
    public int i() {
        if(((HBApp)getApplication()).isDarkTheme()) {
            return LayoutIds.layoutPinDark;
        } else {
            return super.i();
        }
    }


    @Override
    public int l() {
        return super.l();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().hide();

        // Only phones reset the requested orientation to unspecified; tablets keep whatever
        // orientation is already requested.
        if (!BaseActivity.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        TextView pinLabel = findViewById(ResourceIds.textPinLabel);
        pinLabel.setTextColor(androidx.core.content.ContextCompat.getColor(this, ColorIds.colorIdText));
        pinLabel.setText(getResources().getString(StringIds.stringIdPinHint));

    }

    @Override protected void onResume() {
        try {
            super.onResume();
        } catch (java.lang.NullPointerException e) {
            setupFingerprintAuth();
        }
    }

    @Override
    public void onBackPressed() {
        // disables the 'Back' button
    }

    /**
     * Empty overrides, so these inherited callbacks do nothing on this screen.
     */
    @Override
    public void t(int actionId) {
    }
    @Override
    public void u(int actionId) {
    }

    @Override
    public void x() {

    }
}
