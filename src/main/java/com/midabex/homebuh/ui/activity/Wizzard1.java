/*
 * First step of a setup wizard. It picks a theme from a boolean resource, inflates the layout
 * given by getLayoutId, and wires the next button to finish and start Wizzard2. Subclasses
 * override getLayoutId so this onCreate inflates their layout and finds their next button.
 */
package com.midabex.homebuh.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.midabex.homebuh.ColorIds;
import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.LocaleContextWrapper;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;

public class Wizzard1 extends Activity {

    Button nextButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Boolean yAxeFlag = getApplication().getResources().getBoolean(ColorIds.colorIdSecond);
        // The theme is resolved and set before super.onCreate so it applies to the inflated
        // layout.
        setTheme((((HBApp) getApplication()).resolveTheme(yAxeFlag, false)));
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        nextButton = findViewById(ResourceIds.resourceId2131361993);
        nextButton.setOnClickListener(v -> onNextClick(v));
    } // onCreate

    private void onNextClick(View v) {
        // close current window
        this.finish();
        // finish() comes first, so the wizard keeps only one step on the back stack.
        final Intent intent = new Intent();
        intent.setClass(Wizzard1.this, Wizzard2.class);
        startActivity(intent);
    } // onNextClick

    /**
     * Subclasses override this layout hook. onCreate calls it before they can set any listeners.
     */
    int getLayoutId() {
        return ResourceIds2.wizardStep1Layout;
    } // getLayoutId

} // Wizzard1
