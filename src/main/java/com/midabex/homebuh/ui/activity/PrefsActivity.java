/*
 * Runs the app's settings screen: it loads the preference XML, fills each entry's summary from
 * string arrays, and wires change and click listeners that apply settings right away. It can test
 * an SMB share by creating and then deleting a uniquely named folder on it. It links and unlinks
 * Dropbox and Google Drive, finishing the Drive side through onActivityResult. Before PIN setup,
 * it walks the users content provider and asks for the password of every other account that has
 * one, using dialogs 7 and 8, then starts PinActivity. The criticalChanges flag collects changes
 * that the caller must react to and is returned in the result intent.
 */
package com.midabex.homebuh.ui.activity;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dropbox.core.DbxRequestConfig;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.hierynomus.mssmb2.SMBApiException;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.security.bc.BCSecurityProvider;
import com.hierynomus.smbj.common.SMBRuntimeException;
import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.LocaleContextWrapper;
import com.midabex.homebuh.ArrayRes;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.util.AppUtils;

import d.c.a.a.a.n.e_2;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.SmbConfig;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class PrefsActivity extends PreferenceActivity {

    private com.dropbox.core.v2.DbxClientV2 dropboxToken = null;

    /**
     * Built in onCreate with AppUtils.DRIVE_SCOPES. It supplies the account chooser intent for
     * request 18 and keeps the chosen account name.
     */
    private GoogleAccountCredential googleCredential;

    private Preference dropboxPreference = null;
    private Preference drivePreference = null;
    /**
     * Read from the "access_slt" preference in onCreate. It decides whether updateDropboxTitle
     * checks the stored credential or the stored token. Unboxing it while still null throws, so
     * updateDropboxTitle must not run before onCreate sets it.
     */
    private Boolean accessSlt;
    private Preference pinPreference = null;
    private ListPreference pinTimeoutPreference = null;
    private CheckBoxPreference pinSecurePreference = null;
    private CheckBoxPreference smsParsePreference = null;
    CheckBoxPreference smsPermissionPreference;
    /**
     * Only a permission result carrying this exact request code is handled in
     * onRequestPermissionsResult.
     */
    private final int smsPermissionRequestCode = 1235678;
    /**
     * Set to true by the show-at-start, theme, language and secure-flag listeners. It is saved
     * across recreation and returned as the "criticalChanges" extra.
     */
    private Boolean criticalChanges = false;
    /**
     * This field and the four after it are copied from the current cursor row by
     * checkAccountPasswords. Dialogs 7 and 8 and their handlers read them.
     */
    private String selectedAccountId = null;
    private String storedPassword = null;
    private String reminderQuestion = null;
    private String reminderAnswer = null;
    private String accountName = null;
    /**
     * Opened by onPinClick or loadAccountsForPin and kept open across password dialogs so the walk
     * can resume at the next row. It is closed and nulled when the walk ends or a password is not
     * confirmed.
     */
    private Cursor accountsCursor = null;
    /**
     * Ids of accounts that need no password check or have passed one. When its size reaches the
     * cursor's row count, PIN setup starts.
     */
    private ArrayList<String> accountIds;
    /**
     * Three states. null means the dialog was cancelled or closed without a button; true or false
     * is the password comparison. Button handlers set it before the dismiss listener reads it.
     */
    private Boolean passwordMatch = null;
    /**
     * null means a wrong answer or no button, "" means cancelled, and any other value is the
     * password to display.
     */
    private String recoveredPassword = null;

    private boolean checkSmbConnection(EditTextPreference address, EditTextPreference domain, EditTextPreference pass, CheckBoxPreference anon, EditTextPreference login, Preference p){

         // Lowercasing applies to the whole address, share and folder names included. Splitting
         // uses File.separator, so the segments must be separated by that character.
         String[] path = null;
         if (address.getText() != null)
             path = address.getText().toLowerCase().replace("smb://", "").split(Pattern.quote(File.separator));

         // At least a non-empty host and a share name are needed before any network work is tried.
         if (path == null || path.length < 2 || path[0].length() < 1) {
            new AlertDialog.Builder(this).setMessage(StringIds.smbInvalidAddress).setNeutralButton(StringIds.ok, null).show().setOwnerActivity(this);
            return false;
         }

         // The client is created only after validation. The finally block below closes it on every
         // later path.
         SmbConfig cfg = SmbConfig.builder()
                 .withSecurityProvider(new BCSecurityProvider())
                 .build();

         SMBClient client = new SMBClient(cfg);
         try {
             com.hierynomus.smbj.share.DiskShare share;
             try {
                 com.hierynomus.smbj.connection.Connection connection = client.connect(path[0]);
                 String domainText = domain.getText();
                 if (domainText == null)
                     domainText = "";

                 String passText = pass.getText();
                 if (passText == null)
                     passText = "";

                 com.hierynomus.smbj.auth.AuthenticationContext ac = com.hierynomus.smbj.auth.AuthenticationContext.anonymous();
                 // Credentials are sent only when anonymous is unchecked and the login is
                 // non-empty. Otherwise the anonymous context stays, and a null domain or password
                 // has already become "".
                 if (!anon.isChecked() && login.getText() !=null && login.getText().length()>0)
                     ac = new com.hierynomus.smbj.auth.AuthenticationContext(login.getText(), passText.toCharArray(), domainText);
                 share = (com.hierynomus.smbj.share.DiskShare) connection.authenticate(ac).connectShare(path[1]);
             } catch (SMBRuntimeException e3){
                 new AlertDialog.Builder(this).setMessage(StringIds.smbInvalidAddress).setNeutralButton(StringIds.ok, null).show().setOwnerActivity(this);
                 e3.printStackTrace();
                 return false;
             }
             String newFolder = "";
             try {
                 // Segments after the share are joined with backslashes, then a random "._" + UUID
                 // name is added. Example: ["nas","backup","hb"] gives "hb\._<uuid>".
                 for (int i = 2; i < path.length; i++)
                     newFolder += path[i] + "\\";
                 newFolder += "._" + UUID.randomUUID().toString();

                 // FILE_CREATE below fails if the name already exists, so any leftover with this
                 // name is removed first.
                 if (share.fileExists(newFolder))
                     share.rmdir(newFolder, true);

                 com.hierynomus.smbj.share.Directory newDir = share.openDirectory(    newFolder,
                         new HashSet<>(Arrays.asList(new com.hierynomus.msdtyp.AccessMask[]{com.hierynomus.msdtyp.AccessMask.GENERIC_ALL})),
                         new HashSet<>(Arrays.asList(new com.hierynomus.msfscc.FileAttributes[]{com.hierynomus.msfscc.FileAttributes.FILE_ATTRIBUTE_NORMAL})),
                         SMB2ShareAccess.ALL,
                         com.hierynomus.mssmb2.SMB2CreateDisposition.FILE_CREATE,
                         new HashSet<>(Arrays.asList(new com.hierynomus.mssmb2.SMB2CreateOptions[]{com.hierynomus.mssmb2.SMB2CreateOptions.FILE_DIRECTORY_FILE})));
                 if (newDir == null){
                     new AlertDialog.Builder(this).setMessage(StringIds.smbCheckFailed).setNeutralButton(StringIds.ok, null).show().setOwnerActivity(this);
                     return false;
                 }
                 // The handle is closed before the recursive rmdir so the folder can be deleted.
                 // Creating and deleting it shows the credentials can write to the share.
                 newDir.close();
                 share.rmdir(newFolder, true);
                 new AlertDialog.Builder(this).setMessage(StringIds.smbCheckSucceeded).setNeutralButton(StringIds.ok, null).show().setOwnerActivity(this);
                 return false;
             } catch (SMBApiException exc) {
                 exc.printStackTrace();
                 new AlertDialog.Builder(this).setMessage(StringIds.smbCheckFailed).setNeutralButton(StringIds.ok, null).show().setOwnerActivity(this);
                 return false;
             }
         } catch (MalformedURLException e1) {
                 e1.printStackTrace();
                 new AlertDialog.Builder(this).setMessage(StringIds.smbCheckFailed).setNeutralButton(StringIds.ok, null).show().setOwnerActivity(this);
                 return false;
         } catch (IOException e1) {
                     e1.printStackTrace();
                     new AlertDialog.Builder(this).setMessage(StringIds.smbCheckFailed).setNeutralButton(StringIds.ok, null).show().setOwnerActivity(this);
                     return false;
         } finally {
             client.close();
         }
    }

    /**
     * Toggles the link state without relinking afterwards. Returning false leaves the click
     * unconsumed.
     */
    private boolean onDropboxLinkClick(Preference p) {
        handleDropboxLink(false);
        return false;
    }

    /**
     * If a Drive service can be built, the click unlinks by removing the "google drive account"
     * preference. Otherwise it checks Play Services and the accounts permission, then opens the
     * account chooser as request 18.
     */
    private boolean onGoogleDriveLinkClick(Preference p) {
        Drive mService = AppUtils.createDriveService(this);
        if (mService!=null){
            // commit writes synchronously, before the title refresh that follows.
            PreferenceManager.getDefaultSharedPreferences(this).edit().remove("google drive account").commit();
            updateDriveTitle();
        }
        else
            try {
                if (AppUtils.checkPlayServices(this, true) && AppUtils.requestAccountsPermission(this))
                    startActivityForResult(googleCredential.newChooseAccountIntent(), 18);
            } catch (ActivityNotFoundException exc) {
                exc.printStackTrace();
                new AlertDialog.Builder(this).setMessage(StringIds.accountPickerNotFound).setNeutralButton(StringIds.ok, null).show().setOwnerActivity(this);
                }
        return false;
    }

    /**
     * newValue is an index string into the entries. Example: "2" shows showAtStartValues[2], and a
     * non-numeric value throws NumberFormatException.
     */
    private boolean updateShowAtStartSummary(ListPreference showAtStart, String[] showAtStartValues, Preference preference, Object newValue) {

        showAtStart.setSummary(showAtStartValues[Integer.parseInt(newValue.toString())]);
        criticalChanges = true;
        return true;
    }

    /**
     * The match is exact and case-sensitive. On a mismatch recoveredPassword stays at the null set
     * when dialog 8 was built, which the dismiss handler reports as a wrong answer.
     */
    private void verifyReminderAnswer(EditText eb, DialogInterface di, int which) {
        if (eb.getText().toString().equals(reminderAnswer))
            recoveredPassword = storedPassword;
    }
    private void clearRecoveredPassword(DialogInterface di, int which) {
        recoveredPassword = "";
    }

    /**
     * removeDialog makes the next showDialog(8) rebuild the dialog, so it shows the current
     * question and resets recoveredPassword. A cancel ("") shows nothing.
     */
    private void showRecoveredPassword(DialogInterface dialogInterface) {
        removeDialog(8);

        if (recoveredPassword != null) {
            if (recoveredPassword.length() > 0)
                new AlertDialog.Builder(this).setMessage(getText(StringIds.yourPasswordIs).toString() + " " + recoveredPassword).setNeutralButton(StringIds.ok, null).show().setOwnerActivity(this);
        } else {
            new AlertDialog.Builder(this).setMessage(getText(StringIds.wrongRemindAnswer).toString()).setNeutralButton(StringIds.ok, null).show().setOwnerActivity(this);
        }
    }

    private void onPasswordEntered(EditText et, DialogInterface dialogInterface, int i) {
        passwordMatch = et.getText().toString().equals(storedPassword);
    }

    private void onPasswordCancelled(DialogInterface di, int which) {
        passwordMatch = null;
    }

    /**
     * The posted walk runs only after this method has recorded the id and removed dialog 7. The
     * next showDialog(7) therefore builds a fresh dialog for the next account.
     */
    private void onPasswordDialogDismissed(DialogInterface dialogInterface) {
        if (passwordMatch != null) {
            if (passwordMatch) {
                Handler h = new Handler(Looper.getMainLooper());
                h.postDelayed(this::checkAccountPasswords, 100);
                accountIds.add(selectedAccountId);
            } else {
                new AlertDialog.Builder(this).setMessage(StringIds.wrongPassword).setNeutralButton(StringIds.ok, null).show().setOwnerActivity(this);
            }
        }
        // A wrong password or a cancel ends the walk here, so PinActivity is not started for this
        // attempt.
        if (!Boolean.TRUE.equals(passwordMatch) && accountsCursor != null) {
            accountsCursor.close();
            accountsCursor = null;
        }
        removeDialog(7);
        passwordMatch = null;
    }

    /**
     * Clicking the negative button runs onPasswordCancelled and dismisses dialog 7, which also
     * closes the cursor. Dialog 8 then opens on its own.
     */
    private void onForgotPasswordClick(AlertDialog alertDialog, View view) {
        // Dismissing the existing dialog
        if (Build.VERSION.SDK_INT >= 15) {
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).callOnClick();
        } else {
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        showDialog(8);
    }

    /**
     * FLAG_SECURE stops screenshots and screen recording of this window and blanks it in the
     * recent-apps view.
     */
    private void setSecureFlag(boolean fSecure) {
        if (fSecure) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * With neither a token nor a credential stored, this starts authorization. Otherwise it
     * unlinks, and if autorun is true it authorizes again at once, which the "launch_dropbox"
     * extra uses.
     */
    private void handleDropboxLink(boolean autorun) {
        if (AppUtils.getDropboxToken(this) == null && AppUtils.getDropboxCredential(this) == null)
            startDropboxAuth();
        else {
            AppUtils.clearDropboxPrefs(this);
            updateDropboxTitle();
            if (autorun) {
                startDropboxAuth();
            }
        }
    }

    /**
     * Continues from the cursor's current position. A row with PassExists == 1 whose _id differs
     * from the current user's pauses the walk at dialog 7, and onPasswordDialogDismissed resumes
     * it. Other rows are added to accountIds. Example with three users (current with password, A
     * without, B with): current and A are added, B opens the dialog, a correct password adds B,
     * and the resumed walk finds 3 == 3 and starts PinActivity.
     */
    private void checkAccountPasswords() {
        try {
            while (accountsCursor.moveToNext()) {
                if (accountsCursor.getInt(accountsCursor.getColumnIndex("PassExists")) == 1) {
                    {
                        if (!accountsCursor.getString(accountsCursor.getColumnIndex("_id")).equals(((HBApp)getApplication()).userId)) {
                            selectedAccountId = accountsCursor.getString(accountsCursor.getColumnIndex("_id"));
                            storedPassword = accountsCursor.getString(accountsCursor.getColumnIndex("Password"));
                            reminderQuestion = accountsCursor.getString(accountsCursor.getColumnIndex("RemindQuestion"));
                            reminderAnswer = accountsCursor.getString(accountsCursor.getColumnIndex("RemindAnswer"));
                            accountName = accountsCursor.getString(accountsCursor.getColumnIndex("Name"));
                            showDialog(7);
                            return;
                        }
                    }
                }
                accountIds.add(accountsCursor.getString(accountsCursor.getColumnIndex("_id")));
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // The counts match only when every row passed, so PinActivity starts as request 27 with
        // type 0.
        if (accountIds.size() == accountsCursor.getCount()) {
            Intent intent1 = new Intent(this, PinActivity.class);
            AppUtils.configurePinLock(this);
            intent1.putExtra("type", 0);
            startActivityForResult(intent1, 27);
        }
        accountsCursor.close();
        accountsCursor = null;
    }
    /**
     * Runs on a worker thread started for request 18. The listing result is discarded; the call is
     * made so a UserRecoverableAuthIOException can bring up the consent screen as request 19.
     */
    private void listDriveFiles(Drive mService) {
        try{
            Drive.Files.List request = mService.files().list();
            request.setQ("'appdata' in parents and mimeType='application/octet-stream'");
            request.execute();

        } catch (UserRecoverableAuthIOException ex) {
            startActivityForResult(ex.getIntent(), 19);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Portrait windows get a square 92% of the width, e.g. 1080x1920 gives 993x993. Landscape
     * windows get 90% of the height and 70% of the width, but never narrower than tall. Example:
     * 2560x1600 gives 1792x1440, and 1600x1500 gives 1120, raised to 1350x1350. requireNonNull
     * throws if the dialog has no window or action bar.
     */
    public static void resizeDialog(Dialog dlg){
        int x_new, y_new;

        android.graphics.Rect rectangle = new android.graphics.Rect();
        Window window = dlg.getWindow();
        Objects.requireNonNull(window).getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int screenHeight = rectangle.height();
        int screenWidth = rectangle.width();
        if (screenWidth < screenHeight){
            x_new = (int)(screenWidth * 0.92f);
            y_new = x_new;
        } else{
            y_new = (int)(screenHeight * 0.90f);
            x_new = (int)(screenWidth * 0.70f);
            if (x_new < y_new)
                x_new = y_new;
        }
        Objects.requireNonNull(dlg.getActionBar()).setDisplayOptions(0x08);
        window.setLayout(x_new, y_new);
    }

    /**
     * Starts PKCE OAuth with the app key from string resources, requesting file content read and
     * write scopes. onResume calls AppUtils.initDropboxAuth and refreshes the title when the user
     * returns.
     */
    private void startDropboxAuth(){
        try {
            com.dropbox.core.android.Auth.startOAuth2PKCE(getApplicationContext(),  getString(StringIds.dropboxAppKey), DbxRequestConfig.newBuilder("com.example.homebuh").withHttpRequestor(
                    new com.dropbox.core.http.OkHttp3Requestor(com.dropbox.core.http.OkHttp3Requestor.defaultOkHttpClient())).build(),
                    Arrays.asList(new String[]{"files.content.write", "files.content.read"}));
        }
        catch (WindowManager.BadTokenException e) {
            new AlertDialog.Builder(this)
                    .setTitle("Security alert")
                    .setMessage("Another app on your phone may be trying to pose as the app you are currently using. The malicious app can't access your account, but linking to Dropbox has been disabled as a precaution. Please contact support@dropbox.com.")
                    .setNeutralButton(StringIds.ok, null).show().setOwnerActivity(this);
        }
    }
    /**
     * Values "1" and "3" share the first summary entry and all others use the second, matching the
     * setup in onCreate. The theme is applied at once through HBApp.setAppTheme.
     */
    private boolean onThemeChanged(ListPreference theme, String[] themeValues, Preference preference, Object newValue) {
        if (newValue.equals("3") || newValue.equals("1"))
            theme.setSummary(themeValues[0]);
        else
            theme.setSummary(themeValues[1]);
        ((HBApp) getApplication()).setAppTheme(Integer.parseInt((String) newValue));
        criticalChanges = true;
        return true;
    }
    /**
     * When accessSlt is true, a stored credential decides the title. When false, the stored token
     * decides it.
     */
    private void updateDropboxTitle() {
        if (accessSlt)
            if (AppUtils.getDropboxCredential(this) == null)
                dropboxPreference.setTitle(StringIds.linkDropbox);
            else
                dropboxPreference.setTitle(StringIds.unlinkDropbox);
        else if (AppUtils.getDropboxToken(this) == null)
            dropboxPreference.setTitle(StringIds.linkDropbox);
        else
            dropboxPreference.setTitle(StringIds.unlinkDropbox);
    }
    /**
     * Shows the link state as whether AppUtils can build a Drive service at this moment.
     */
    private void updateDriveTitle(){
        Drive mDrive = AppUtils.createDriveService(this);
        if (mDrive == null)
            drivePreference.setTitle(StringIds.linkGoogleDrive);
        else
            drivePreference.setTitle(StringIds.unlinkGoogleDrive);
    }

    /**
     * Maps each code to a fixed index, with any other value falling to index 0, so languageEntries
     * needs at least eight items. It must stay in step with the switch in onCreate.
     */
    private boolean updateLanguageSummary(ListPreference language, String[] languageValues, Preference preference, Object newValue) {

        if (newValue.equals("fr"))
            language.setSummary(languageValues[7]);
        else if (newValue.equals("de"))
            language.setSummary(languageValues[6]);
        else if (newValue.equals("pt"))
            language.setSummary(languageValues[5]);
        else if (newValue.equals("es"))
            language.setSummary(languageValues[4]);
        else if (newValue.equals("uk"))
            language.setSummary(languageValues[3]);
        else if (newValue.equals("ru"))
            language.setSummary(languageValues[2]);
        else if (newValue.equals("en"))
            language.setSummary(languageValues[1]);
        else
            language.setSummary(languageValues[0]);
        criticalChanges = true;
        return true;
    }

    /**
     * An empty or null value shows the "not set" text. Returning true lets the new value be saved.
     */
    private boolean updateDomainSummary(EditTextPreference backupPath, Preference preference, Object newValue) {
        if (newValue!=null && newValue.toString().length()>0)
            backupPath.setSummary(newValue.toString());
        else
            backupPath.setSummary(this.getText(StringIds.smbDomainNotSet));
        return true;
    }

    private boolean updateAddressSummary(EditTextPreference backupPath, Preference preference, Object newValue) {
        if (newValue!=null && newValue.toString().length()>0)
            backupPath.setSummary(newValue.toString());
        else
            backupPath.setSummary(this.getText(StringIds.smbAddressNotSet));
        return true;
    }

    /**
     * When manager.b().h() is true, the same state that titles this entry disablePin, PinActivity
     * opens with type 4 as request 26. Otherwise the password walk starts over all users. If the
     * query returns null, nothing happens.
     */
    private boolean onPinClick(e_2 manager, Preference preference) {
        if (manager.b().h()){
            Intent intent1 = new Intent(this, PinActivity.class);
            intent1.putExtra("type", 4);
            startActivityForResult(intent1, 26);
        }
        else {
            accountsCursor = getContentResolver().query(HomeBuhContract.UsersContract.contentUri, null, null, null, null);
            if (accountsCursor != null) {
                accountIds = new ArrayList<>();
                checkAccountPasswords();
            }
        }
        return true;
    }

    /**
     * Same walk as onPinClick's else branch. onCreate posts it when the screen is opened with the
     * "EnablePin" action.
     */
    private void loadAccountsForPin() {
        {
            accountsCursor = getContentResolver().query(HomeBuhContract.UsersContract.contentUri, null, null, null, null);
            if (accountsCursor != null) {
                accountIds = new ArrayList<>();
                checkAccountPasswords();
            }
        }
    }

    /**
     * newValue's string form is parsed, so "true" turns the flag on. It is applied to this window
     * at once and then through AppUtils.applySecureFlag.
     */
    private boolean onSecureFlagChanged(Preference preference, Object newValue) {
        setSecureFlag(Boolean.valueOf(newValue.toString()));
        AppUtils.applySecureFlag(this);
        criticalChanges = true;
        return true;
    }

    /**
     * The summary index is the position of the new value in the constants array. A value missing
     * from it gives -1 and the lookup throws. Both account URIs are notified so observers reload
     * with the new order.
     */
    private boolean onAccountOrderChanged(ListPreference accountOrder, String[] accountOrderValues, String[] constants, Preference preference, Object newValue) {
        accountOrder.setSummary(accountOrderValues[Arrays.asList(constants).indexOf(newValue.toString())]);

        getContentResolver().notifyChange(HomeBuhContract.AccountsContract.contentUri, null);
        getContentResolver().notifyChange(HomeBuhContract.AccountsDetailsContract.contentUri, null);

        return true;
    }
    private boolean onShortListModeChanged(ListPreference shortListAccountsMode, String[] modeValues, String[] constants, Preference preference, Object newValue) {
        shortListAccountsMode.setSummary(modeValues[Arrays.asList(constants).indexOf(newValue.toString())]);
        getContentResolver().notifyChange(HomeBuhContract.AccountsContract.contentUri, null);
        getContentResolver().notifyChange(HomeBuhContract.AccountsDetailsContract.contentUri, null);

        return true;
    }
    /**
     * The value is parsed to a long before anything changes, so a non-numeric value throws first.
     * The parsed number is then passed to manager.b().n.
     */
    private boolean updatePinTimeoutSummary(String[] pincodeTimeoutValues, String pincodeTimeoutConstants[], e_2 manager, Preference preference, Object newValue) {
        long lTime = Long.parseLong(newValue.toString());
        pinTimeoutPreference.setSummary(pincodeTimeoutValues[Arrays.asList(pincodeTimeoutConstants).indexOf(newValue.toString())]);
        manager.b().n(lTime);
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes resources load in the app's chosen locale rather than
        // the system one.
        super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        // Touches are compared with the decor view's hit rectangle. The event is still dispatched
        // after onBackPressed has set the result and finished.
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            // выходим, только если пользователь коснулся вне диалога - вне поля приложения
            onBackPressed();
        }
        return super.dispatchTouchEvent(ev);
    }
    @SuppressLint("ApplySharedPref")
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        e_2 epm = e_2.c();

        switch (requestCode) {
            case 26:
                // Request 26 returns from PinActivity type 4. After manager.b().d() runs, the
                // title and the timeout entry follow the current state.
                epm.b().d();
                pinPreference.setTitle(!epm.b().h() ? StringIds.enablePin : StringIds.disablePin);
                pinTimeoutPreference.setEnabled(epm.b().h());
                break;
            case 27:
                pinPreference.setTitle(!epm.b().h() ? StringIds.enablePin : StringIds.disablePin);
                pinTimeoutPreference.setEnabled(epm.b().h());
                // When the screen was opened only to enable the PIN and it is now on, the screen
                // closes itself.
                if (getIntent()!=null && getIntent().getAction()!=null && getIntent().getAction().equals("EnablePin") && AppUtils.isPinEnabled())
                    finish();
                break;
            case 18:
                // The stored account is removed before the result is checked, so a cancelled
                // chooser leaves Drive unlinked.
                PreferenceManager.getDefaultSharedPreferences(this).edit().remove("google drive account").commit();
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        googleCredential.setSelectedAccountName(accountName);
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("google drive account", accountName).commit();
                        Drive mService = AppUtils.createDriveService(this);
                        if (mService !=null)
                        {
                            // The Drive call is network I/O, so it runs on a new thread.
                            Thread thread = new Thread(() -> listDriveFiles(mService));
                            thread.start();
                        }
                    }
                }
                updateDriveTitle();
                break;
            case 19:
                // Request 19 is the consent screen. If consent is refused, the account chooser
                // opens again.
                if (resultCode == Activity.RESULT_OK)
                    updateDriveTitle();
                else
                    startActivityForResult(googleCredential.newChooseAccountIntent(), 18);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Reports whether a change the caller must react to was made before closing.
        setResult(Activity.RESULT_OK,
                new Intent().putExtra("criticalChanges", criticalChanges));

        finish();
    }

    @SuppressLint({"NewApi", "ApplySharedPref"})
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set the activity theme before onCreate is called.
        setTheme(((HBApp) getApplication()).getThemeStyleFor(BaseActivity.isTablet));

        super.onCreate(savedInstanceState);
        ((HBApp) getApplicationContext()).reportScreenEvent(getClass().getSimpleName());

        // On tablets the window is sized like a dialog, which dispatchTouchEvent relies on to
        // treat outside touches as back.
        if (BaseActivity.isTablet)
            BaseActivity.resizeDialogWindow(this);
        // permitAll lets disk and network work, such as the SMB check, run on the main thread
        // without StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        googleCredential = GoogleAccountCredential.usingOAuth2(
                this, AppUtils.DRIVE_SCOPES);
        dropboxToken = AppUtils.createDropboxClient(this);

        addPreferencesFromResource(ResourceIds2.preferences);
        setTitle(StringIds.settingsTitle);
        Locale ResCountry = new Locale("ru", "RU");
        // The "longClickQR" entry is kept only when the system locale's display country equals
        // that of the ru-RU locale.
        if (!((HBApp)getApplicationContext()).getSystemLocale().getDisplayCountry().equals(ResCountry.getDisplayCountry()))
        {
        Preference removePref = findPreference("longClickQR");
        PreferenceScreen preferenceScree = (PreferenceScreen) findPreference("listProps");
        preferenceScree.removePreference(removePref);
        }


        final ListPreference showAtStart = (ListPreference) findPreference("showAtStart");

        String[] showAtStartValues = getResources().getStringArray(ArrayRes.showAtStartEntries);
        // The stored value is used directly as an index, so it must be a number within the
        // entries' range.
        showAtStart.setSummary(showAtStartValues[Integer.parseInt(showAtStart.getValue())]);
        showAtStart.setOnPreferenceChangeListener((preference, newValue) -> updateShowAtStartSummary(showAtStart, showAtStartValues, preference, newValue));

        final ListPreference theme = (ListPreference) findPreference("currentTheme2");

        String[] themeValues = getResources().getStringArray(ArrayRes.themeEntries);
        if (!theme.getValue().equals("1") && !theme.getValue().equals("3"))
            theme.setSummary(themeValues[1]);
        else
            theme.setSummary(themeValues[0]);

        // Restoring the flag means a change made before recreation is still reported to the
        // caller.
        if (savedInstanceState != null)
            criticalChanges = savedInstanceState.getBoolean("criticalChanges");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        accessSlt = prefs.getBoolean("access_slt", false);
        final CheckBoxPreference prefAlwaysShowAdd = (CheckBoxPreference) findPreference("alwaysShowAdd");
        final CheckBoxPreference prefAlwaysShowFAB = (CheckBoxPreference) findPreference("alwaysShowFab");
        // The floating-button option is enabled only while "alwaysShowAdd" is checked, and the
        // listener below keeps the two in step.
        prefAlwaysShowFAB.setEnabled(prefAlwaysShowAdd.isChecked());
        prefAlwaysShowFAB.setOnPreferenceChangeListener((preference, newValue) -> {
            return true;
        });
        prefAlwaysShowAdd.setOnPreferenceChangeListener((preference, newValue) -> {
            prefAlwaysShowFAB.setEnabled((Boolean) newValue);
            return true;
        });

        theme.setOnPreferenceChangeListener((preference, newValue) -> onThemeChanged(theme, themeValues, preference, newValue));

        final ListPreference language = (ListPreference) findPreference("currentLanguage");
        final String[] languageValues = getResources().getStringArray(ArrayRes.languageEntries);
        // Mirrors the code-to-index mapping in updateLanguageSummary.
        switch (language.getValue()) {
            case "fr":
                language.setSummary(languageValues[7]);
                break;
            case "de":
                language.setSummary(languageValues[6]);
                break;
            case "pt":
                language.setSummary(languageValues[5]);
                break;
            case "es":
                language.setSummary(languageValues[4]);
                break;
            case "uk":
                language.setSummary(languageValues[3]);
                break;
            case "ru":
                language.setSummary(languageValues[2]);
                break;
            case "en":
                language.setSummary(languageValues[1]);
                break;
            default:
                language.setSummary(languageValues[0]);
                break;
        }

        language.setOnPreferenceChangeListener((preference, newValue) -> updateLanguageSummary(language, languageValues, preference, newValue));

        final EditTextPreference backupPath = (EditTextPreference) findPreference("backupPath");
        backupPath.setSummary(backupPath.getText());
        // The directory is created if missing, and the mkdirs result is not checked. The summary
        // shows the trimmed text, while returning true stores newValue as entered.
        backupPath.setOnPreferenceChangeListener((preference, newValue) -> {
            final String newDir = newValue.toString().trim();
            final File mediaDir = new File(newDir);
            if (!mediaDir.exists())
                //noinspection ResultOfMethodCallIgnored
                mediaDir.mkdirs();
            backupPath.setSummary(newValue.toString().trim());
            return true;
        });

        final EditTextPreference smbPassword = (EditTextPreference) findPreference("smb_password");
        // The summary is a fixed five-asterisk mask, so the password's length is not shown.
        if (smbPassword.getText()!=null && smbPassword.getText().length()>0)
            smbPassword.setSummary("*****");
        else
            smbPassword.setSummary("");
        smbPassword.setOnPreferenceChangeListener((preference, newValue) -> {
            if (newValue!=null && newValue.toString().length()>0)
                smbPassword.setSummary("*****");
            else
                smbPassword.setSummary("");
            return true;
        });

        final EditTextPreference smbLogin = (EditTextPreference) findPreference("smb_login");
        if (smbLogin.getText()!=null && smbLogin.getText().length()>0)
            smbLogin.setSummary(smbLogin.getText());
        else
            smbLogin.setSummary("");
        smbLogin.setOnPreferenceChangeListener((preference, newValue) -> {
            if (newValue!=null && newValue.toString().length()>0)
                smbLogin.setSummary(newValue.toString());
            else
                smbLogin.setSummary("");
            return true;
        });

        final EditTextPreference smbDomain = (EditTextPreference) findPreference("smb_domain");
        if (smbDomain.getText()!=null && smbDomain.getText().length()>0)
            smbDomain.setSummary(smbDomain.getText());
        else
            smbDomain.setSummary(this.getText(StringIds.smbDomainNotSet));
        smbDomain.setOnPreferenceChangeListener((preference, newValue) -> updateDomainSummary(smbDomain, preference, newValue));

        final EditTextPreference smbAddress = (EditTextPreference) findPreference("smb_address");
        if (smbAddress.getText()!=null && smbAddress.getText().length()>0)
            smbAddress.setSummary(smbAddress.getText());
        else
            smbAddress.setSummary(this.getText(StringIds.smbAddressNotSet));
        smbAddress.setOnPreferenceChangeListener((preference, newValue) -> updateAddressSummary(smbAddress, preference, newValue));

        final CheckBoxPreference smbAnonymous = (CheckBoxPreference) findPreference("smb_anonymous");
        // Login and password are disabled while anonymous is checked, as checkSmbConnection
        // ignores them in that case.
        smbLogin.setEnabled(!smbAnonymous.isChecked());
        smbPassword.setEnabled(!smbAnonymous.isChecked());
        smbAnonymous.setOnPreferenceChangeListener((preference, newValue) -> {
            smbLogin.setEnabled(!(Boolean)newValue);
            smbPassword.setEnabled(!(Boolean) newValue);
            return true;
        });
        e_2 manager = e_2.c();

        pinPreference = findPreference("pincode");
        pinPreference.setTitle(!manager.b().h() ? StringIds.enablePin : StringIds.disablePin);
        pinPreference.setOnPreferenceClickListener(preference -> onPinClick(manager, preference));

        // With the "EnablePin" action the account walk starts by itself after 300 ms. Request 27
        // then closes the screen once the PIN is enabled.
        if (getIntent()!=null && getIntent().getAction()!=null && getIntent().getAction().equals("EnablePin"))
            {
            Handler handler = new Handler();
            handler.postDelayed(this::loadAccountsForPin,300);

            }

        smsParsePreference = (CheckBoxPreference) findPreference("enable_sms_parse");
        pinSecurePreference = (CheckBoxPreference) findPreference("enable_pin_secure");

        // The window flag follows the stored checkbox from the start, before any change.
        setSecureFlag(pinSecurePreference.isChecked());
        pinSecurePreference.setOnPreferenceChangeListener((preference, newValue) -> onSecureFlagChanged(preference, newValue));

        final ListPreference accountOrder = (ListPreference) findPreference("account_order");
        final String[] accountOrderValues = getResources().getStringArray(ArrayRes.accountOrderEntries);
        final String[] accountOrderConstants = getResources().getStringArray(ArrayRes.accountOrderValues);
        // The stored value must appear in the constants array, otherwise indexOf gives -1 and the
        // lookup throws. The same rule holds for the two lists below.
        accountOrder.setSummary(accountOrderValues[Arrays.asList(accountOrderConstants).indexOf(accountOrder.getValue())]);
        accountOrder.setOnPreferenceChangeListener((preference, newValue) -> onAccountOrderChanged(accountOrder, accountOrderValues, accountOrderConstants, preference, newValue));

        final ListPreference shortListAccountsMode = (ListPreference) findPreference("shortListAccountsMode");
        final String[] shortListModeValues = getResources().getStringArray(ArrayRes.shortListModeEntries);
        final String[] shortListModeConstants = getResources().getStringArray(ArrayRes.shortListModeValues);
        shortListAccountsMode.setSummary(shortListModeValues[Arrays.asList(shortListModeConstants).indexOf(shortListAccountsMode.getValue())]);
        shortListAccountsMode.setOnPreferenceChangeListener((preference, newValue) -> onShortListModeChanged(shortListAccountsMode, shortListModeValues, shortListModeConstants, preference, newValue));

        pinTimeoutPreference = (ListPreference) findPreference("pincode_timeout");
        pinTimeoutPreference.setEnabled(manager.b().h());
        String[] pincodeTimeoutValues = getResources().getStringArray(ArrayRes.pinTimeoutEntries);

        final String pincodeTimeoutConstants[] = getResources().getStringArray(ArrayRes.pinTimeoutValues);
        pinTimeoutPreference.setSummary(pincodeTimeoutValues[Arrays.asList(pincodeTimeoutConstants).indexOf(pinTimeoutPreference.getValue())]);
        pinTimeoutPreference.setOnPreferenceChangeListener((preference, newValue) -> updatePinTimeoutSummary(pincodeTimeoutValues, pincodeTimeoutConstants, manager, preference, newValue));

        final Preference pref = findPreference("checksmb");
        pref.setOnPreferenceClickListener(Preference -> checkSmbConnection(smbAddress, smbDomain, smbPassword,smbAnonymous, smbLogin,  Preference));

        dropboxPreference = findPreference("linkDropbox");
        dropboxPreference.setOnPreferenceClickListener((preference) -> onDropboxLinkClick(preference));

        drivePreference = findPreference("linkGrive");
        drivePreference.setOnPreferenceClickListener((preference)-> onGoogleDriveLinkClick(preference));

        updateDropboxTitle();
        updateDriveTitle();

        // "launch_dropbox" relinks Dropbox, then closes this screen right after starting
        // authorization.
        Bundle b = getIntent().getExtras();
        if (b != null && b.getBoolean("launch_dropbox")) {
            handleDropboxLink(true);
            finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case 7:
                View vCurrentPassword = LayoutInflater.from(this).inflate(ResourceIds2.passwordDialog, null);
                TextView promptText = vCurrentPassword.findViewById(ResourceIds.passwordPromptText);
                final EditText eb = vCurrentPassword.findViewById(ResourceIds.passwordEdit);
                Button forgotPasswordButton = vCurrentPassword.findViewById(ResourceIds.forgotPasswordButton);
                // "Forgot password" is shown only when both a reminder question and an answer are
                // stored.
                if (reminderQuestion == null || reminderQuestion.length() < 1 || reminderAnswer == null || reminderAnswer.length() < 1) {
                    forgotPasswordButton.setVisibility(View.GONE);
                }
                // Resetting here means closing the dialog without a button leaves null, which
                // counts as a cancel.
                passwordMatch = null;
                promptText.setText(String.format(getText(StringIds.enterPasswordFor).toString(), accountName));

                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(StringIds.passwordTitle).setView(vCurrentPassword)
                        .setPositiveButton(StringIds.ok, (di, which) -> onPasswordEntered(eb, di, which))
                        .setNegativeButton(StringIds.cancel, (di, which) -> onPasswordCancelled(di, which))
                        .create();

                alertDialog.setOnDismissListener(dialogInterface -> onPasswordDialogDismissed(dialogInterface));
                forgotPasswordButton.setOnClickListener(view -> onForgotPasswordClick(alertDialog, view));

                return alertDialog;
            case 8:
                // Returning null means showDialog(8) opens nothing when there is no password or no
                // question.
                if (storedPassword == null || storedPassword.length() < 1 || reminderQuestion == null || reminderQuestion.length() < 1)
                    return null;
                View vPasswordRemind = LayoutInflater.from(this).inflate(ResourceIds2.passwordRemindDialog, null);
                TextView qText = vPasswordRemind.findViewById(ResourceIds.remindQuestionText);
                final EditText aText = vPasswordRemind.findViewById(ResourceIds.remindAnswerEdit);

                qText.setText(reminderQuestion);
                // Closing without either button leaves null, so the dismiss handler reports a
                // wrong answer.
                recoveredPassword = null;
                AlertDialog alertRemind = new AlertDialog.Builder(this)
                        .setTitle(StringIds.passwordRemindTitle).setView(vPasswordRemind)
                        .setPositiveButton(StringIds.ok, (di, which) -> verifyReminderAnswer(aText, di, which))
                        .setNegativeButton(StringIds.cancel, (di, which) -> clearRecoveredPassword(di, which)).create();
                alertRemind.setOnDismissListener(dialogInterface -> showRecoveredPassword(dialogInterface));

                return alertRemind;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics are opted out when "analyticsSend" is false. A missing key counts as allowed.
        GoogleAnalytics.getInstance(this).setAppOptOut(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("analyticsSend", true));
        // Sets the same result as onBackPressed for other ways of leaving the screen.
        setResult(Activity.RESULT_OK,
                new Intent().putExtra("criticalChanges", criticalChanges));
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        super.onPreferenceTreeClick(preferenceScreen, preference);

        // Nested preference screens open in their own dialog, which is resized only on tablets.
        // Returning false leaves default handling alone.
        if (preference != null)
            if (preference instanceof PreferenceScreen)
                if (((PreferenceScreen) preference).getDialog() != null && BaseActivity.isTablet)
                    resizeDialog(((PreferenceScreen) preference).getDialog());

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only handle our own SMS permission request
        if (requestCode == smsPermissionRequestCode) {
            // On a grant, "parsesms" is stored and the checkbox is ticked. A denial is only
            // logged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("Permission", "SMS permission has now been granted. Showing result.");
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("parsesms", true).apply();
                smsPermissionPreference.setChecked(true);
            } else {
                Log.i("Permission", "SMS permission was NOT granted.");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every return, including after the Dropbox authorization screen, and the title
        // then shows the resulting link state.
        AppUtils.initDropboxAuth(this);
        updateDropboxTitle();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Restored in onCreate so the flag survives configuration changes.
        outState.putBoolean("criticalChanges", criticalChanges);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
