/*
 * Offline activation screen: it shows HBApp.deviceId in a formatted label, takes a key typed by
 * the user, stores it and checks the license locally without any network request. onActivateClick
 * writes the key to the default SharedPreferences and through HBApp.saveRegistrationKeyToDb.
 * AppUtils.checkLicenseWithDialog then chooses between an invalid-key message and a success dialog
 * whose button sets the premium flag and finishes. The typed key survives recreation through
 * onSaveInstanceState and the matching restore at the end of onCreate.
 */
package com.midabex.homebuh.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.LocaleContextWrapper;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.util.AppUtils;

@SuppressWarnings("deprecation")
public class ActivateOfflineHomebuh extends Activity {
    private EditText keyInput;

    private void openWebsite(View v) {
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringIds.licensePageUrl)));
        startActivity(launchBrowser);
    }

    /**
     * Button handler for the success dialog: sets premiumFlagAny on the shared HBApp and closes
     * this screen.
     */
    private void onKeyAcceptedClick(DialogInterface arg0, int arg1) {
        HBApp app = (HBApp)this.getApplication();
        app.premiumFlagAny = true;
        finish();
    }

    private void onActivateClick(View v) {
        if (TextUtils.isEmpty(keyInput.getText().toString())) {
            keyInput.requestFocus();
            AlertDialog ad = new AlertDialog.Builder(this)
                    .setMessage(StringIds.emptyOfflineKeyMessage)
                    .setNeutralButton(StringIds.ok, null)
                    .show();
            ad.setOwnerActivity(this);
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            // commit writes synchronously and returns only after the value is stored, unlike
            // apply.
            sp.edit().putString("registration key", keyInput.getText().toString()).commit();
            ((HBApp) getApplication()).saveRegistrationKeyToDb(keyInput.getText().toString());

            // false is passed as the first argument; a false result means the saved key did not
            // validate.
            if (!AppUtils.checkLicenseWithDialog(false, this)) {
                keyInput.requestFocus();
                AlertDialog ad = new AlertDialog.Builder(this)
                        .setMessage(StringIds.invalidOfflineKeyMessage)
                        .setNeutralButton(StringIds.ok, null)
                        .show();
                ad.setOwnerActivity(this);
            } else {
                AlertDialog ad = new AlertDialog.Builder(this)
                        .setMessage(StringIds.activationSuccessMessage)
                        .setNeutralButton(StringIds.ok, this::onKeyAcceptedClick)
                        .show();
                ad.setOwnerActivity(this);
            }

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
          super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase));
    }

    @SuppressLint({"NewApi", "ApplySharedPref"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        final String BUNDLE_CODE = "code";
        // The theme is set before super.onCreate so that the layout inflates with it.
        setTheme(((HBApp)getApplication()).getThemeStyle());
        super.onCreate(savedInstanceState);

        // Отправка отчета об открытом окне:
        ((HBApp)getApplicationContext()).reportScreenEvent(this.getClass().getSimpleName());

        // Allows everything on this thread, as the online activation screen does.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        this.setContentView(ResourceIds2.activateOfflineHomebuh);

        keyInput = findViewById(ResourceIds.resourceId2131362038);
        keyInput.setSelectAllOnFocus(true);


        Button getOfflineLicBtn = findViewById(ResourceIds.resourceId2131361997);

        getOfflineLicBtn.setOnClickListener(this::openWebsite);

        String id = ((HBApp) getApplication()).deviceId;

        TextView uidOffline = findViewById(ResourceIds.resourceId2131361920);

        // offlineDeviceIdText is a format string whose placeholder receives the device id.
        uidOffline.setText(String.format(getText(StringIds.offlineDeviceIdText).toString(), id));

        Button activateOfflineBtn = findViewById(ResourceIds.resourceId2131361990);

        activateOfflineBtn.setOnClickListener(this::onActivateClick);

        // Restores the typed key once the views exist; setTextKeepState keeps the current cursor
        // and selection.
        if(savedInstanceState != null) {
            keyInput.setTextKeepState(savedInstanceState.getString(BUNDLE_CODE));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        final String BUNDLE_CODE = "code";
        if (keyInput != null)
            out.putString(BUNDLE_CODE, keyInput.getText().toString());
        super.onSaveInstanceState(out);
    }
}
