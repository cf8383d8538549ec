/*
 * Reports a screen event under this class's simple name, then finishes at once with no transition
 * animation, so nothing is shown.
 */
package com.midabex.homebuh.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.midabex.homebuh.HBApp;

public class FinActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        HBApp app = (HBApp)getApplicationContext();
        app.reportScreenEvent(getClass().getSimpleName());

		overridePendingTransition(0, 0);
		finish();
	}

}
