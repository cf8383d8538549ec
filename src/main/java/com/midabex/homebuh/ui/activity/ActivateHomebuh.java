/*
 * Lets the user enter an activation key and email, sends them with device identifiers to an
 * activation server, and shows a dialog for the server's reply. onCreate fills the fields from
 * stored activation data, asks for phone-state permission if it is missing, and adds a watcher
 * that reshapes key input into dash-separated groups of five digits. onActivateClick builds the
 * request from registerUrlFormat and reads the last line of the reply; on a KEYOK^ reply it saves
 * the activation, and the success dialog's button runs onKeyAcceptedClick to set the premium flag
 * and close. The static isActivatedOnline sends the same request from stored data without any UI
 * and returns the license validation result.
 */
package com.midabex.homebuh.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.LocaleContextWrapper;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class ActivateHomebuh extends Activity {
    /**
     * Matches a complete or partially typed activation key: groups of five digits separated by dashes.
     */
    static final Pattern KEY_PATTERN = Pattern.compile("([0-9]{0,5})|([0-9]{5}-)+|([0-9]{5}-[0-9]{0,5})+");
    /**
     * Seven %s slots are filled in this order: key, HBApp.deviceId (after the literal _a_ in ID),
     * app version, email, phone identifier, package versionName and Build.VERSION.RELEASE. Only
     * key and email go through encodeQueryValue; the other values are inserted as they are.
     */
    private static String registerUrlFormat = "https://www.activation.example/order/ordersbase/sendregkey_hb_android.php?activatekey=%s&ID=_a_%s&PVer=%s&email=%s&DID=%s&PFver=%s&osver=%s";
    /**
     * Set in onCreate and read by onActivateClick and onSaveInstanceState.
     */
    private EditText keyInput;
    private EditText emailInput;

    /**
     * Percent-encodes a query-string value. Every Java runtime must support UTF-8, so the checked
     * exception cannot occur in practice and is rethrown unchecked.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressLint("NewApi")
    private boolean hasPhoneStatePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the phone identifier for the running API level; callers wrap the call in a catch-all
     * because it can throw without READ_PHONE_STATE.
     */
    private String getImeiOrDeviceId(TelephonyManager manager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return manager.getImei();
        }
        // getImei() is only available from API 26.
        return manager.getDeviceId();
    }

    @SuppressLint("NewApi")
    private void onPermissionRequestClick(DialogInterface dialog, int which) {
        requestPhoneStatePermission();
    }

    private void openWebsite(View v) {
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringIds.licensePageUrl)));
        startActivity(launchBrowser);
    }

    @SuppressLint("NewApi")
    private void onPermissionRetryClick(DialogInterface dialog, int which) {
        requestPhoneStatePermission();
    }

    /**
     * Runs from the success dialog: marks the shared HBApp as premium, then closes this screen.
     */
    private void onKeyAcceptedClick(DialogInterface arg0, int arg1) {
        HBApp app = (HBApp) this.getApplication();
        app.premiumFlagAny = true;
        finish();
    }

    @SuppressLint("MissingPermission")
    private void onActivateClick(View v) {
        if (TextUtils.isEmpty(keyInput.getText().toString())) {
            keyInput.requestFocus();
            AlertDialog ad = new AlertDialog.Builder(this)
                    .setMessage(StringIds.emptyKeyMessage)
                    .setNeutralButton(StringIds.ok, null)
                    .show();
            ad.setOwnerActivity(this);
        } else if (TextUtils.isEmpty(emailInput.getText().toString())) {
            emailInput.requestFocus();
            AlertDialog ad = new AlertDialog.Builder(this)
                    .setMessage(StringIds.emptyEmailMessage)
                    .setNeutralButton(StringIds.ok, null)
                    .show();
            ad.setOwnerActivity(this);
        } else {
            try {
                String imei;
                TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    // Without the permission nothing is sent; the dialog's button requests it
                    // again.
                    if (!hasPhoneStatePermission()) {
                        AlertDialog ad = new AlertDialog.Builder(this)
                                .setMessage(StringIds.phoneStatePermissionMessage)
                                .setNeutralButton(StringIds.ok, this::onPermissionRetryClick)
                                .show();
                        ad.setOwnerActivity(this);
                        return;
                    }
                    // "-" is sent when no TelephonyManager is available.
                    imei = "-";
                    if (tm != null) {
                        imei = getImeiOrDeviceId(tm);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The IMEI could not be read, use the Android ID instead
                    imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                URL url;
                try {
                    // If the package cannot be found by name, the fallback below sends an empty
                    // versionName in that slot instead.
                    url = new URL(String.format(registerUrlFormat, encodeQueryValue(keyInput.getText().toString()), ((HBApp) getApplication()).deviceId, AppUtils.getAppVersion(this), encodeQueryValue(emailInput.getText().toString()), imei, (getPackageManager().getPackageInfo(this.getPackageName(), 0)).versionName, Build.VERSION.RELEASE));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    url = new URL(String.format(registerUrlFormat, encodeQueryValue(keyInput.getText().toString()), ((HBApp) getApplication()).deviceId, AppUtils.getAppVersion(this), encodeQueryValue(emailInput.getText().toString()), imei, "", Build.VERSION.RELEASE));
                }
                try {
                    // This read blocks the current thread; onCreate relaxed StrictMode so it is
                    // allowed.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));

                    String response = null, line;

                    // Only the last line of the body is kept because each line overwrites the one
                    // before, so a body of "x" then "KEYOK^abc" is read as "KEYOK^abc".
                    while ((line = reader.readLine()) != null) {
                        response = line;
                    }
                    keyInput.requestFocus();
                    if (response != null) {
                        // The text left after removing KEYOK^ is saved along with the typed key
                        // and email. The branches are tested in order, the first token found wins,
                        // and anything not recognised gets the generic failure message.
                        if (response.contains("KEYOK^")) {
                            response = response.replace("KEYOK^", "");
                            ((HBApp) getApplication()).saveActivationToDb(keyInput.getText().toString(), emailInput.getText().toString(), response, true);
                            AlertDialog ad = new AlertDialog.Builder(this)
                                    .setMessage(StringIds.activationSuccessMessage)
                                    .setNeutralButton(StringIds.ok, this::onKeyAcceptedClick)
                                    .show();
                            ad.setOwnerActivity(this);
                        } else if (response.contains("ERROR_EXPIREKEY")) {
                            AlertDialog ad = new AlertDialog.Builder(this)
                                    .setMessage(StringIds.keyExpiredMessage)
                                    .setNeutralButton(StringIds.ok, null)
                                    .show();
                            ad.setOwnerActivity(this);
                        } else if (response.contains("ERROR_PAY")) {
                            AlertDialog ad = new AlertDialog.Builder(this)
                                    .setMessage(StringIds.paymentErrorMessage)
                                    .setNeutralButton(StringIds.ok, null)
                                    .show();
                            ad.setOwnerActivity(this);
                        } else if (response.contains("ERROR_KEYCOUNTDAY")) {
                            AlertDialog ad = new AlertDialog.Builder(this)
                                    .setMessage(StringIds.dailyActivationLimitMessage)
                                    .setNeutralButton(StringIds.ok, null)
                                    .show();
                            ad.setOwnerActivity(this);
                        } else if (response.contains("ERROR_KEYCOUNTMONTH")) {
                            AlertDialog ad = new AlertDialog.Builder(this)
                                    .setMessage(StringIds.monthlyActivationLimitMessage)
                                    .setNeutralButton(StringIds.ok, null)
                                    .show();
                            ad.setOwnerActivity(this);
                        } else if (response.contains("ERROR_KEYCOUNTALL")) {
                            AlertDialog ad = new AlertDialog.Builder(this)
                                    .setMessage(StringIds.totalActivationLimitMessage)
                                    .setNeutralButton(StringIds.ok, null)
                                    .show();
                            ad.setOwnerActivity(this);
                        } else if (response.contains("ERROR_ACTIVNOANDROID")) {
                            AlertDialog ad = new AlertDialog.Builder(this)
                                    .setMessage(StringIds.androidActivationDeniedMessage)
                                    .setNeutralButton(StringIds.ok, null)
                                    .show();
                            ad.setOwnerActivity(this);
                        } else {
                            AlertDialog ad = new AlertDialog.Builder(this)
                                    .setMessage(StringIds.activationFailedMessage)
                                    .setNeutralButton(StringIds.ok, null)
                                    .show();
                            ad.setOwnerActivity(this);
                        }
                    } else {
                        // A body with no lines leaves response null, which is reported the same
                        // way as a connection failure.
                        AlertDialog ad = new AlertDialog.Builder(this)
                                .setMessage(StringIds.connectionErrorMessage)
                                .setNeutralButton(StringIds.ok, null)
                                .show();
                        ad.setOwnerActivity(this);
                        reader.close();
                    }
                } catch (IOException e) {
                    // Errors from openStream or readLine end here with the same connection
                    // message.
                    e.printStackTrace();
                    AlertDialog ad = new AlertDialog.Builder(this).setMessage(StringIds.connectionErrorMessage)
                            .setNeutralButton(StringIds.ok, null)
                            .show();
                    ad.setOwnerActivity(this);
                }
            } catch (MalformedURLException ex1) {
                // A malformed URL prints its stack trace and shows no dialog.
                ex1.printStackTrace();
            }
        }
    }

    @SuppressLint("NewApi")
    private void requestPhoneStatePermission() {
        // 1010 is the request code that the permission result is delivered with.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1010);
    }

    @SuppressLint("MissingPermission")
    public static Boolean isActivatedOnline(Activity app) {

        // Allow the network request on the calling thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        String activationkey, activationemail;

        ArrayList<String> activationList = ((HBApp) app.getApplication()).getActivationData();
        // Index 0 holds the key and index 1 the email, the same layout onCreate reads.
        activationkey = activationList.get(0);
        activationemail = activationList.get(1);
        if (activationkey.isEmpty() || activationemail.isEmpty()) return false;

        String imei = null;

        try {
            // Set before the lookup so that a thrown exception leaves "-" rather than null; unlike
            // onActivateClick, there is no permission check and no Android ID fallback here.
            imei = "-";
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            URL url;
            try {
                url = new URL(String.format(registerUrlFormat, encodeQueryValue(activationkey), ((HBApp) app.getApplication()).deviceId, AppUtils.getAppVersion(app), encodeQueryValue(activationemail), imei, (app.getPackageManager().getPackageInfo(app.getPackageName(), 0)).versionName, Build.VERSION.RELEASE));
            } catch (MalformedURLException exE) {
                exE.printStackTrace();
                return false;
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));

            String response = null, line;

            while ((line = reader.readLine()) != null) {
                response = line;
            }


            reader.close();

            // Uses the same token convention as onActivateClick, but error tokens are not told
            // apart.
            if (response != null && response.contains("KEYOK^")) {
                response = response.replace("KEYOK^", "");
                ((HBApp) app.getApplication()).saveRegistrationKeyToDb(response);

                return AppUtils.validateLicense((HBApp) app.getApplication());
            } else
                return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that resources resolve in the locale chosen for the app.
        super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase));
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);

        if (AppUtils.checkLicenseWithDialog(false, this))
            finish();
    }

    @SuppressLint({"NewApi", "ClickableViewAccessibility", "MissingPermission"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        final String BUNDLE_CODE = "code";
        final String BUNDLE_EMAIL = "email";
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views use it.
        setTheme(((HBApp) getApplication()).getThemeStyle());
        super.onCreate(savedInstanceState);

        // Отправка отчета об открытом окне:
        ((HBApp) getApplicationContext()).reportScreenEvent(this.getClass().getSimpleName());

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The prompt is shown on every creation while the permission is missing; the form still
        // loads underneath it.
        if (!hasPhoneStatePermission()) {
            AlertDialog ad = new AlertDialog.Builder(this)
                    .setMessage(StringIds.phoneStatePermissionMessage)
                    .setNeutralButton(StringIds.ok, this::onPermissionRequestClick)
                    .show();
            ad.setOwnerActivity(this);
        }
        this.setContentView(ResourceIds2.activateHomebuh);

        keyInput = findViewById(ResourceIds.resourceId2131362038);
        keyInput.setSelectAllOnFocus(true);
        String activationkey, activationemail;

        // The stored key and email fill the fields only when they are non-empty.
        ArrayList<String> activationList = ((HBApp) getApplication()).getActivationData();

        activationkey = activationList.get(0);
        activationemail = activationList.get(1);

        if (!activationkey.isEmpty()) keyInput.setText(activationkey);

        // Reformats any text the pattern rejects: 123456 fails the pattern, is reduced to digits
        // and becomes 12345-6, while a pasted 12 345 67890 becomes 12345-67890-.
        keyInput.addTextChangedListener(new TextWatcher() {

            private String digitsOnly(CharSequence s){
                return s.toString().replaceAll("[^0-9]", "");
            }

            // Appends a dash after every fifth character, the last one included, so ten digits end
            // with a trailing dash.
            private String formatKey(CharSequence input) {
                // format input string with - delimeter
                String result = "";
                int count = 0;
                for (int i = 0; i < input.length(); i++) {
                    result+=input.charAt(i);
                    count++;
                    if (count == 5) {
                        result+="-";
                        count = 0;
                    }
                }
                return result;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is left alone so that the field can be cleared.
                if (s.length() > 0 && !KEY_PATTERN.matcher(s).matches()) {
                      String input = formatKey(digitsOnly(s.toString()));
                      // The listener is removed while setText runs; otherwise the replacement
                      // would call afterTextChanged again from inside itself.
                      keyInput.removeTextChangedListener(this);
                      keyInput.setText(input);
                      // The cursor goes to the end of the text, capped at 23, which is the length
                      // of four five-digit groups joined by three dashes.
                      keyInput.setSelection(input.length() > 23 ? 23 : input.length());
                      keyInput.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        emailInput = findViewById(ResourceIds.resourceId2131362184);
        emailInput.setSelectAllOnFocus(true);
        if (!activationemail.isEmpty()) emailInput.setText(activationemail);

        Button getLicBtn = findViewById(ResourceIds.resourceId2131361997);

        getLicBtn.setOnClickListener(v -> openWebsite(v));

        Button activateBtn = findViewById(ResourceIds.resourceId2131361990);

        activateBtn.setOnClickListener(v -> onActivateClick(v));

        // Saved text is applied after the stored data and after the watcher is attached, so the
        // user's typed input wins and still passes through the key formatter.
        if (savedInstanceState != null) {
            keyInput.setTextKeepState(savedInstanceState.getString(BUNDLE_CODE));
            emailInput.setTextKeepState(savedInstanceState.getString(BUNDLE_EMAIL));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        // These keys must match the constants in onCreate; the fields are null-checked because
        // they are set only once onCreate reaches findViewById.
        final String BUNDLE_CODE = "code";
        final String BUNDLE_EMAIL = "email";
        if (keyInput != null)
            out.putString(BUNDLE_CODE, keyInput.getText().toString());
        if (emailInput != null)
            out.putString(BUNDLE_EMAIL, emailInput.getText().toString());
        super.onSaveInstanceState(out);
    }
}
