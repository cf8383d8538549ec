/*
 * Closes at once, but when it is the root of its task it first schedules the app's launch intent
 * with FLAG_ACTIVITY_CLEAR_TOP, so the app opens.
 */
package com.midabex.homebuh.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.midabex.homebuh.HBApp;

public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((HBApp) getApplicationContext()).reportScreenEvent(this.getClass().getSimpleName());
        if (isTaskRoot()) {
            final Intent launch = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The start is posted 100 ms later, so finish() below runs first.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            startActivity(launch);
                        }
                    },
                    100);

        }
        finish();
    }
}
