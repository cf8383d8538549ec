// Plain stand-in for Google+ "+1" button (com.google.android.gms.plus.PlusOneButton, from play-services-plus, which
// no registry serves any more; a social sign-in service), written from the app's calls in GPlusActivity: a button
// that, once initialize(url, listener) was called, hands the listener an intent that opens the URL.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;

public class PlusOneButton extends Button {
    /** Told about a touch, with the intent to start for it. */
    public interface OnPlusOneClickListener {
        void onPlusOneClick(Intent intent);
    }

    public PlusOneButton(Context context) {
        this(context, null);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
        setEnabled(false);
    }

    public void initialize(String url, OnPlusOneClickListener listener) {
        setEnabled(true);
        setOnClickListener(v -> listener.onPlusOneClick(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
    }
}
