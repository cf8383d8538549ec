/*
 * Shows a trial screen or an expired screen and works out how many trial days remain. checkTrial
 * finds a start time from preferences and marker files on external storage, then stores the result
 * in the static trialDaysLeft. onCreate reads that field right after the call to choose its texts.
 * Continuing, either by button or by the back key, clears the second-start flag, opens FinActivity
 * with a cleared top and sets premiumSubscription. When a child screen returns, a license check
 * may close this screen.
 */
package com.midabex.homebuh.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.LocaleContextWrapper;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class TrialActivity extends Activity {
    /**
     * Days left as of the last checkTrial call. A value of 0 means the trial has expired or the
     * clock is earlier than the start time. The field is static, so the last value is kept across
     * instances.
     */
    public static int trialDaysLeft;
    private TextView titleView;
    private TextView messageView;
    private TextView headerView;

    /**
     * The start time is the earliest of the stored ldir and the number in .lDir. The trial lasts
     * 90 days in trial mode 5 and 30 days otherwise. Example: a start ten days ago in a 30-day
     * mode gives daysDif 10, so 20 days are left.
     */
    public static void checkTrial(Context context) {
        Date lnDate = new Date();
        long ln = PreferenceManager.getDefaultSharedPreferences(context).getLong("ln", lnDate.getTime());
        // ln becomes the later of the stored value and now, so a stored time ahead of the clock is
        // kept. ln is the default start when no ldir is stored.
        if (ln < lnDate.getTime()) {
            ln = lnDate.getTime();
        }
        long ldir = PreferenceManager.getDefaultSharedPreferences(context).getLong("ldir", ln);
        File ldir1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.lDir1");
        // If .lDir1 exists, the start is reset to the current time. The file is then deleted, so
        // the reset happens only once.
        if (ldir1.exists()) {
            ldir = new Date().getTime();
            ldir1.delete();
        }
        File ldirUri = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.lDir");
        String ldirStr = "";
        // An existing .lDir is read as up to 16 bytes of text. If it is missing, it is created
        // holding the current ldir. Later runs then still find the first start time even after
        // preferences are cleared.
        if (ldirUri.exists()) {
            FileInputStream ldirIs = null;
            try {
                byte[] res = new byte[16];
                ldirIs = new FileInputStream(ldirUri);
                ldirIs.read(res);
                ldirStr = new String(res);
                if (ldirStr.length() > 0) {
                    ldirStr.replace('\0', ' ');
                    ldirStr = ldirStr.trim();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (ldirIs != null)
                        ldirIs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            FileOutputStream ldirOs;
            try {
                ldirUri.createNewFile();
                ldirOs = new FileOutputStream(ldirUri);
                ldirOs.write(String.valueOf(ldir).getBytes());
                ldirOs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The file's value replaces ldir only when it is earlier, so this step can move the start
        // back but never forward.
        if (!ldirStr.equals("") && (Long.parseLong(ldirStr) < ldir)) {
            ldir = Long.parseLong(ldirStr);
        }
        long now = new Date().getTime();
        // Integer division by the milliseconds in a day truncates, so 47 hours counts as 1 day.
        long daysDif = (now - ldir) / (24 * 3600 * 1000);
        // A negative difference, meaning now is before the start, is treated the same as an
        // expired trial.
        if ((daysDif < 0) || (daysDif >= (AppUtils.getTrialMode(context) == 5 ? 90 : 30))) {
            trialDaysLeft = 0;
        }
        else {
            trialDaysLeft = (int)((AppUtils.getTrialMode(context) == 5 ? 90 : 30) - daysDif);
        }
        // commit writes synchronously, so the chosen start and the current time are stored before
        // the screen continues.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ldir", ldir).putLong("ln", now).commit();
    }

    /**
     * Used by both the continue button and the back key. It does not look at trialDaysLeft, so it
     * runs on the expired screen as well.
     */
    private void continueToApp() {
        ((HBApp) getApplication()).setSecondStartFlag(false);
        Intent a = new Intent(this, FinActivity.class);
        a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(a);
        ((HBApp) getApplication()).premiumSubscription = true;
        finish();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(base));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (AppUtils.checkLicenseWithDialog(false, this))
            finish();
    }

    @Override
    public void onBackPressed() {
        continueToApp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views inflated
        // afterwards.
        setTheme(((HBApp) getApplication()).getThemeStyle());
        super.onCreate(savedInstanceState);

        ((HBApp) getApplicationContext()).reportScreenEvent(TrialActivity.class.getSimpleName());

        // skipNextTrial is a one-shot flag: it is cleared and the screen closes without showing
        // anything.
        if (Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(TrialActivity.this).getBoolean("skipNextTrial", false))) {
            PreferenceManager.getDefaultSharedPreferences(TrialActivity.this).edit().putBoolean("skipNextTrial", false).commit();
            finish();
            return;
        }

        setContentView(ResourceIds2.trial);

        titleView = findViewById(ResourceIds.textTrialTitle);
        messageView = findViewById(ResourceIds.textTrialMessage);
        headerView = findViewById(ResourceIds.textTrialHeader);

		// This call must come before the texts below, because they branch on trialDaysLeft.
		checkTrial(this);

        Button continueButton = findViewById(ResourceIds.ButtonContinue);
        Button exitButton = findViewById(ResourceIds.ButtonExit);

        if (trialDaysLeft != 0) {
            headerView.setText(StringIds.trialHeader);
            titleView.setText(StringIds.trialTitle);
            messageView.setText(getString(StringIds.trialMessage) + "\n" + String.format(getString(StringIds.trialDaysFormat), trialDaysLeft));
        } else {
            headerView.setText(StringIds.expiredHeader);
            titleView.setText(StringIds.expiredTitle);
            messageView.setText(StringIds.expiredMessage);
            exitButton.setVisibility(View.GONE);
        }

        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                continueToApp();
            }
        });

        Button buttonBuyLicense = findViewById(ResourceIds.ButtonBuyLicense);
        buttonBuyLicense.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any failure to start a viewer for the website address is swallowed silently.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringIds.websiteUrl)));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button ButtonOpen = findViewById(ResourceIds.ButtonOpen);
        ButtonOpen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(TrialActivity.this, ActivateHomebuh.class);
                startActivityForResult(i, 555);
            }
        });

        Button ButtonRate = findViewById(ResourceIds.ButtonRate);
        ButtonRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(TrialActivity.this)
                        .setMessage(StringIds.rateMessage)
                        .setPositiveButton(StringIds.okLabel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + getPackageName()));
                                startActivity(intent);
                            }
                        }).show().setOwnerActivity(TrialActivity.this);
            }
        });

    }
}
