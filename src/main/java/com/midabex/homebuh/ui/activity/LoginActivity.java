/*
 * Login screen that lists the stored users in a spinner, checks the selected user's password (or
 * skips the check in PIN mode) and returns that user's _id to the caller with RESULT_OK. onCreate
 * builds the screen only when a "login" action was requested or initCurrentUser fails. Otherwise
 * it finishes at once, and it also finishes at once when premiumSubscription is set. When no users
 * exist, it starts a backup restore or the Wizzard1 setup instead, first asking for storage
 * permission or all-files access depending on the Android version. Request code 200 routes that
 * answer back through the result callbacks. A reminder dialog with id 8 asks the user's question
 * and, on a correct answer, shows the stored password as a hint. Most cursor reads depend on the
 * column order of loginColumns.
 */
package com.midabex.homebuh.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract.CurrencyContract;
import com.midabex.homebuh.HomeBuhContract.UsersContract;
import com.midabex.homebuh.LayoutIds;
import com.midabex.homebuh.LocaleContextWrapper;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.lists.BackupFragment;
import com.midabex.homebuh.provider.HomeBuhProvider;
import com.midabex.homebuh.util.AppUtils;

import d.c.a.a.a.n.e_2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import kotlin.io.FilesKt;

/**
 * The login screen.
 */
@SuppressLint({"InflateParams", "NewApi"})
public class LoginActivity extends d.c.a.a.a.a implements ActivityCompat.OnRequestPermissionsResultCallback {
    // Column order is fixed because every cursor read here goes by position: 0 Name, 1 _id, 2
    // PassExists, 3 RemindAnswer, 4 RemindQuestion, 5 Password, 6 TruePass, 7 LastUser. The
    // selection listener rejects any cursor whose column count differs from this array's length.
    String[] loginColumns = {
            "Name",
            "_id",
            "PassExists",
            "RemindAnswer",
            "RemindQuestion",
            "Password",
            "TruePass",
            "LastUser"};
    // Set in onPause so the next onResume requeries the user list and refreshes the controls; it
    // starts false so the first resume after onCreate does not query a second time.
    Boolean pendingReload = false;
    private String selectedUserId = null;
    private Spinner userSpinner = null;
    // Read by the reminder dialog's dismiss handler: when true, the dialog is rebuilt and shown
    // again instead of reporting the hint.
    private Boolean showPasswordPrompt = false;
    // Filled by onHintConfirmed only when the typed answer matches, and reset to null each time
    // the reminder dialog is built, so a value from an earlier attempt is never shown.
    private String passwordHint = null;
    private Button loginButton = null;

    private void onPromptCancelled(DialogInterface dialog, int which) {
        showPasswordPrompt = false;
    }

    private void onPromptDismissed(DialogInterface dialog) {
        try {
            // Removing dialog 8 drops the cached instance, so the next showDialog(8) goes through
            // onCreateDialog again and reads the currently selected user's question.
            removeDialog(8);
            if (showPasswordPrompt) {
                showDialog(8);
            } else {
                // The positive button handler runs before this dismiss listener, so a correct
                // answer has already stored passwordHint here; Cancel or a wrong answer leaves it
                // null and the no-hint message appears instead.
                if (passwordHint != null)
                    new AlertDialog.Builder(this).setMessage(getText(StringIds.stringIdHintLabel).toString() + " " + passwordHint)
                            .setNeutralButton(StringIds.stringIdOk, null)
                            .show().setOwnerActivity(this);
                else
                    new AlertDialog.Builder(this).setMessage(getText(StringIds.stringIdNoHintMessage).toString())
                            .setNeutralButton(StringIds.stringIdOk, null)
                            .show().setOwnerActivity(this);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Replaces the live database with the listed backup file named hbk7_backupupdate.bak, resets
    // app state and returns RESULT_OK. If no backup files are listed, or the copy, delete or
    // rename fails, Wizzard1 is opened instead.
    private void restoreBackup() {
        File directory = getBackupDirectory();
        ArrayList<HashMap<String, Object>> backupFiles = AppUtils.listBackupFiles(directory);
        if (backupFiles.size() > 0) {
            String backupPath = "";
            // If several entries match, the last one wins; each entry's _id holds the file path
            // used below.
            for (HashMap<String, Object> data : backupFiles) {
                if (Objects.equals(data.get("filename"), "hbk7_backupupdate.bak"))
                    backupPath = Objects.requireNonNull(data.get("_id")).toString();
            }
            File backupFile = new File(backupPath);

            String backupDbPath;
            HomeBuhProvider provider = new HomeBuhProvider();
            provider.connect(getApplicationContext());
            // Current users are read before the file is replaced so they can be compared with the
            // restored ones afterwards.
            Bundle currentUsers = BackupFragment.readUsers(provider);
            backupDbPath = provider.getDatabasePath();
            // The provider is disconnected before the swap so the old database is not held open
            // while it is deleted.
            provider.disconnect();

            boolean restored = false;
            if (backupDbPath != null) {
                File backupDbFile = new File(backupDbPath);
                // The backup is first copied into a temp file beside the database, so the original
                // is deleted only once a full copy exists, and the rename stays within one
                // directory.
                File backupDbTmpFile = new File(backupDbFile.getParent() + "/temp");
                try {
                    AppUtils.copyFile(backupFile, backupDbTmpFile);
                    if (backupDbFile.delete() && backupDbTmpFile.renameTo(backupDbFile)) {
                        Log.i("HomeBuh", "restored from " + backupPath + " to " + backupDbPath);
                        restored = true;
                        // Reopening makes later queries see the restored file; a fresh provider is
                        // then connected for the checks below.
                        HomeBuhProvider.reopenDatabase(this);
                        provider = new HomeBuhProvider();
                        provider.connect(getApplicationContext());
                        try {
                            // When the restored user set differs from the one read earlier, the
                            // stored pinEnableAsk preference is also removed.
                            if (BackupFragment.usersChanged(currentUsers, this, provider)) {
                                e_2.c().b().d();
                                PreferenceManager.getDefaultSharedPreferences(this).edit()
                                        .remove("pinEnableAsk").apply();
                            }
                            // Clears every row of the sync table in the restored database; the
                            // cursor is closed at once because no result is needed.
                            Cursor cursor = provider.rawQuery("delete from sync");
                            if (cursor != null)
                                cursor.close();
                            provider.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((HBApp) getApplication()).clearUserPrefs();
                        ((HBApp) getApplication()).setDbIsChanged(false);
                        ((HBApp) getApplication()).premiumFlagAny = true;
                        ((HBApp) getApplication()).userLocked = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (!restored) {
                launchActivity(Wizzard1.class);
                return;
            }

            // The backup directory is deleted only after a successful restore; a failed attempt
            // returns above and leaves it in place.
            FilesKt.deleteRecursively(directory);

            // Before Android 11 the Backup and Reports folders are also copied from the rewritten
            // source path into the configured backup path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                copyBackupFiles("/Backup");
                copyBackupFiles("/Reports");
            }

            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putBoolean("restoreDBFromLite", true)
                    .apply();

            setResult(RESULT_OK, null);
            finish();
        } else
            launchActivity(Wizzard1.class);
    }

    // Starts the given activity without finishing this one and sets premiumForeverFlag. When no
    // users exist, onCreate reads that flag to choose the login-button click over the restore and
    // wizard paths.
    private void launchActivity(Class<? extends Activity> cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);

        ((HBApp) getApplication()).premiumForeverFlag = true;
    }

    // Queries the currency table, not the users: true when at least one row has DELETED = 0. A
    // null cursor gives false.
    private boolean hasActiveUsers() {
        Cursor cursor = getContentResolver().query(CurrencyContract.contentUri, CurrencyContract.columns,
                "DELETED = 0", null, null);
        boolean ret = false;
        if (cursor != null) {
            cursor.moveToFirst();
            ret = cursor.getCount() > 0;
            cursor.close();
        }
        return ret;
    }

    // Copies each file from the source folder into backupPath plus subdir, creating the target if
    // needed. The source is the same path with one segment replaced by string substitution, so
    // both end in the same subfolder name.
    private void copyBackupFiles(String subdir) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String backupPath = sharedPrefs.getString("backupPath", AppUtils.getExternalDataPath(this));
        backupPath = backupPath + subdir;

        String sourcePath = backupPath.replace("keepsoft/", "lite/");
        File sourceDir = new File(sourcePath);
        if (sourceDir.exists()) {
            File targetDir = new File(backupPath);
            if (targetDir.exists() || targetDir.mkdirs()) {
                try {
                    File[] files = sourceDir.listFiles();
                    Objects.requireNonNull(files);
                    // Sorts newest first: for lastModified 200 and 100, Long.compare gives 1,
                    // which is negated to -1, so the 200 file is copied first.
                    Arrays.sort(files, (file, okFile) -> (Long.compare(file.lastModified(), okFile.lastModified()) * -1));
                    for (File file : files) {
                        File targetFile = new File(targetDir + "/" + file.getName());
                        AppUtils.copyFile(file, targetFile);
                    }
                } catch (NullPointerException | IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // On Android 11 and later the directory lies under the public Documents folder. Earlier
    // versions derive it from the backupPath preference, with the same segment replacement used by
    // copyBackupFiles.
    private File getBackupDirectory() {
        String backupPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            backupPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS) + "/HBK7_BackupSys";
        } else {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            backupPath = sharedPrefs.getString("backupPath", AppUtils.getExternalDataPath(this)) + "/HBK7_BackupSys";
            backupPath = backupPath.replace("keepsoft/", "lite/");
        }
        return new File(backupPath);
    }

    private boolean backupDirectoryExists() {
        return getBackupDirectory().exists();
    }

    // Checks the stored backupPath with a different segment replacement than getBackupDirectory;
    // onCreate uses it on Android 11+ to decide whether to ask for all-files access.
    private boolean legacyBackupExists() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String backupPath = sharedPrefs.getString("backupPath", "");
        backupPath = backupPath.replace("keepsoft/files", "lite");

        File path = new File(backupPath);
        return path.exists();
    }

    private void onHintClicked(View t) {
        Boolean showAlert = true;
        Cursor cursor = ((Cursor) userSpinner.getSelectedItem());
        if (cursor != null) {
            // Column 4 is RemindQuestion: only a non-empty question opens the reminder dialog,
            // otherwise an alert says no hint is set.
            if (!cursor.isNull(4) && cursor.getString(4).length() > 0) {
                showDialog(8);
                showAlert = false;
            }
        }
        if (showAlert)
            new AlertDialog.Builder(this).setMessage(StringIds.stringIdNoHintSet)
                    .setNeutralButton(StringIds.stringIdOk, null)
                    .show().setOwnerActivity(this);
    }

    private void onUsersClicked(View t) {
        startActivity(new Intent(this, UsersList.class));
    }

    // Opens UserEditor in insert mode, passing this activity's intent data as the target URI.
    private void onAddUserClicked(DialogInterface t, int i) {
        Intent intent = new Intent(Intent.ACTION_INSERT, getIntent().getData());
        intent.setClass(this, UserEditor.class);
        startActivity(intent);
    }

    // Validates the selected user. On success it stores the user id in the app, updates the user's
    // row when needed and returns the _id to the caller.
    private void onLoginClicked(Boolean isPinEnable, EditText passwordEditor, CheckBox rememberLoginCheck, View t) {
        // With no non-deleted currency row the wizard is started, but the login checks below still
        // run.
        if (!hasActiveUsers())
            launchActivity(Wizzard3.class);

        try {
            Cursor userCursor = ((Cursor) userSpinner.getSelectedItem());
            if (userCursor != null) {
                // Access is granted in PIN mode, or when column 5 (Password) is null, empty or
                // equal to the typed text; anything else shows the wrong-password alert.
                if (isPinEnable ||
                        userCursor.isNull(5) ||
                        userCursor.getString(5).length() <= 0 ||
                        userCursor.getString(5).equals(passwordEditor.getText().toString())) {
                    ((HBApp) getApplication()).setUserId(selectedUserId);
                    ((HBApp) getApplication()).getCurrencyId();

                    ContentValues values = new ContentValues();
                    // TruePass becomes 1 when remember is checked, or when the list holds a single
                    // user whose PassExists is 0. For example, one user without a password and the
                    // box unchecked still stores 1. In PIN mode TruePass is not written.
                    if (!isPinEnable)
                        values.put("TruePass", rememberLoginCheck.isChecked() ||
                                userCursor.getCount() == 1 && userCursor.getInt(2) == 0 ? 1 : 0);
                    values.put("LastUser", 1);
                    // The row is updated only if it is not yet marked LastUser, or if its stored
                    // TruePass differs from the value computed the same way, so an unchanged row
                    // causes no write.
                    if (userCursor.getInt(7) != 1 ||
                            userCursor.getInt(6) != (rememberLoginCheck.isChecked() ||
                                    userCursor.getCount() == 1 && userCursor.getInt(2) == 0 ? 1 : 0))
                        getContentResolver().update(Uri.withAppendedPath(UsersContract.contentUri, selectedUserId), values, null, null);

                    Bundle data = new Bundle();
                    data.putString("_ID", userCursor.getString(1));
                    // The result carries the user's _id under the key _ID, and its action is set
                    // to the string form of the launching intent.
                    setResult(Activity.RESULT_OK,
                            new Intent()
                                    .setAction(getIntent().toString())
                                    .putExtras(data)
                    );

                    finish();
                } else {
                    new AlertDialog.Builder(this).setMessage(StringIds.stringIdWrongPassword)
                            .setNeutralButton(StringIds.stringIdOk, null)
                            .show().setOwnerActivity(this);
                }
            } else if (userSpinner.getCount() < 1) { // no users yet, asking to create one
                new AlertDialog.Builder(this).setMessage(StringIds.stringIdNoUsers)
                        .setNeutralButton(StringIds.stringIdOk, (t1, i) -> onAddUserClicked(t1, i))
                        .show().setOwnerActivity(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens the system screen for this package's all-files access. Request code 200 sends the
    // return to onActivityResult, the same code the permission request uses.
    private void requestAllFilesAccess(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        Uri uri = Uri.parse(String.format("package:%s", getApplicationContext().getPackageName()));
        intent.setData(uri);
        startActivityForResult(intent, 200);
    }

    private void onHintConfirmed(EditText hintEditor, DialogInterface t1, int i) {
        Cursor cursor = ((Cursor) userSpinner.getSelectedItem());
        // Column 3 is RemindAnswer: only an exact match sets the hint to column 5, the stored
        // password.
        if (cursor != null && hintEditor.getText().toString().equals(cursor.getString(3))) {
            passwordHint = cursor.getString(5);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the all-files access screen, the restore runs only when access was
        // granted, the backup directory exists and the trial mode equals 7; every other outcome
        // opens Wizzard1.
        if (requestCode == 200)
            if (Environment.isExternalStorageManager()) {
                if (backupDirectoryExists() && AppUtils.getTrialMode(this) == 7)
                    restoreBackup();
                else
                    launchActivity(Wizzard1.class);
            } else
                launchActivity(Wizzard1.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read once and captured by the listeners below, so a change to the PIN setting takes
        // effect only on the next onCreate.
        Boolean isPinEnable = AppUtils.isPinEnabled();

        // The theme is applied before super.onCreate so the views created afterwards use it.
        setTheme(((HBApp) getApplication()).getThemeStyleFor(BaseActivity.isTablet));
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        ((HBApp) getApplicationContext()).reportScreenEvent(this.getClass().getSimpleName());
        if (BaseActivity.isTablet)
            BaseActivity.resizeDialogWindow(this);

        // With premiumSubscription set the screen closes at once without setting a result.
        if (((HBApp) getApplication()).premiumSubscription) {
            finish();
            return;
        }
        // Parsed as (action equals "login") or (initCurrentUser fails); otherwise the final else
        // branch only loads the currency and closes.
        if (getIntent().getAction() != null && getIntent().getAction().equals("login") || !((HBApp) getApplication()).initCurrentUser()) {
            setContentView(LayoutIds.layoutLogin);
            setTitle(StringIds.stringIdLogin);

            EditText passwordEditor = findViewById(ResourceIds.editPassword);
            passwordEditor.setSelectAllOnFocus(true);
            TextView hintLabel = findViewById(ResourceIds.textPassword);
            CheckBox rememberLoginCheck = findViewById(ResourceIds.checkRememberLogin);
            Button hintButton = findViewById(ResourceIds.buttonHint);

            // The password field and hint button start disabled; the selection listener enables
            // them for users whose PassExists is 1.
            passwordEditor.clearFocus();
            passwordEditor.setEnabled(false);
            hintButton.setEnabled(false);

            // In PIN mode every password-related control is hidden.
            passwordEditor.setVisibility(isPinEnable ? View.GONE : View.VISIBLE);
            hintLabel.setVisibility(isPinEnable ? View.GONE : View.VISIBLE);
            hintButton.setVisibility(isPinEnable ? View.GONE : View.VISIBLE);
            rememberLoginCheck.setVisibility(isPinEnable ? View.GONE : View.VISIBLE);

            userSpinner = findViewById(ResourceIds.spinnerUsers);

            // The adapter owns this cursor: changeCursor in onResume and onDestroy closes it.
            Cursor cursor = getContentResolver().query(UsersContract.contentUri, loginColumns, null, null, null);
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, cursor,
                    new String[]{"Name"}, new int[]{android.R.id.text1});
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            userSpinner.setAdapter(adapter);

            AdapterView.OnItemSelectedListener itemSelected = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Cursor cursor = ((Cursor) userSpinner.getSelectedItem());
                        // Also called directly from onResume with null arguments; that works
                        // because only the spinner's own selection is read.
                        if (cursor == null ||
                                cursor.getColumnCount() != loginColumns.length)
                            return;

                        selectedUserId = cursor.getString(1);
                        passwordEditor.setText("");
                        // A user with a password (column 2 is 1) gets an empty, focused editor and
                        // an unchecked, disabled remember box. A user without one gets the box set
                        // from column 6 (TruePass) and the keyboard hidden.
                        passwordEditor.setEnabled(cursor.getInt(2) == 1);
                        hintLabel.setEnabled(passwordEditor.isEnabled());
                        passwordEditor.setFocusable(passwordEditor.isEnabled());
                        passwordEditor.setFocusableInTouchMode(passwordEditor.isEnabled());
                        rememberLoginCheck.setChecked(cursor.getInt(6) == 1);
                        if (passwordEditor.isEnabled())
                            rememberLoginCheck.setChecked(false);
                        rememberLoginCheck.setEnabled(!passwordEditor.isEnabled());

                        if (passwordEditor.isEnabled())
                            passwordEditor.requestFocus();
                        else {
                            passwordEditor.clearFocus();
                            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(passwordEditor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        hintButton.setEnabled(passwordEditor.isEnabled());
                        rememberLoginCheck.setVisibility(isPinEnable || passwordEditor.isEnabled() ? View.GONE : View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    selectedUserId = null;
                    passwordEditor.setEnabled(false);
                    hintLabel.setEnabled(false);
                    passwordEditor.setFocusable(false);
                    hintButton.setEnabled(false);
                }
            };

            userSpinner.setOnItemSelectedListener(itemSelected);

            // Preselects the user marked LastUser=1 by matching its _id against column 1 of each
            // spinner row; with no match, the spinner keeps its default first item.
            Cursor cursorLast = getContentResolver().query(UsersContract.contentUri, new String[]{
                            "_id", "TruePass"},
                    "LastUser=1", null, null);
            if (cursorLast != null) {
                try {
                    if (cursorLast.moveToFirst())
                        for (int i = 0; i < userSpinner.getCount(); i++) {
                            Cursor userCurs = ((Cursor) userSpinner.getItemAtPosition(i));
                            if (userCurs.getLong(1) == cursorLast.getLong(0)) {
                                userSpinner.setSelection(i);
                                break;
                            }
                        }
                } finally {
                    cursorLast.close();
                }
            }

            // The click listener is empty; the box's state is only read when Login is pressed.
            rememberLoginCheck.setOnClickListener((View v) -> {
            });
            hintButton.setOnClickListener(t -> onHintClicked(t));
            findViewById(ResourceIds.buttonUsers).setOnClickListener(t -> onUsersClicked(t));
            loginButton = findViewById(ResourceIds.buttonLogin);
            loginButton.setOnClickListener(t -> onLoginClicked(isPinEnable, passwordEditor, rememberLoginCheck, t));

            // With no users stored, a set premiumForeverFlag triggers the login button
            // programmatically; otherwise the restore or the wizard starts, depending on the API
            // level.
            if (cursor.getCount() == 0) {
                if (!((HBApp) getApplication()).premiumForeverFlag) {
                    // From Lollipop up to Android 10 the storage permission is requested with code
                    // 200 before restoring, and the answer arrives in onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        if (backupDirectoryExists() && AppUtils.getTrialMode(this) == 7)
                            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                                    PackageManager.PERMISSION_GRANTED)
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                            else
                                restoreBackup();
                        else
                            launchActivity(Wizzard1.class);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // On Android 11+ all-files access is needed first: without it a dialog
                        // leads to the settings screen, and with it the restore runs if the backup
                        // directory exists.
                        if (legacyBackupExists() && AppUtils.getTrialMode(this) == 7) {
                            if (!Environment.isExternalStorageManager())
                                new AlertDialog.Builder(this)
                                        .setMessage(StringIds.stringIdAllFilesAccess)
                                        .setNeutralButton(StringIds.stringIdOk, (t, i) -> requestAllFilesAccess(t, i))
                                        .create().show();
                            else if (backupDirectoryExists())
                                restoreBackup();
                            else
                                launchActivity(Wizzard1.class);
                        } else
                            launchActivity(Wizzard1.class);
                    }
                } else
                    loginButton.callOnClick();
            }
        } else {
            ((HBApp) getApplication()).getCurrencyId();
            finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Id 8 is the password reminder dialog. It is built fresh for each show because
        // onPromptDismissed removes it, and it shows column 4 of the selected user.
        if (id == 8) {
            View dialog = LayoutInflater.from(this).inflate(LayoutIds.layoutRemindDialog, null);
            TextView remindQuestion = dialog.findViewById(ResourceIds.textRemindQuestion);
            EditText hintEditor = dialog.findViewById(ResourceIds.resourceIdHintInput);

            Cursor cursor = ((Cursor) userSpinner.getSelectedItem());
            if (cursor != null)
                remindQuestion.setText(cursor.getString(4));
            // Resets the prompt state so the dismiss handler only sees results set by this
            // dialog's own buttons.
            showPasswordPrompt = false;
            passwordHint = null;
            AlertDialog dial =
                    new AlertDialog.Builder(this).setTitle(StringIds.stringIdEnterPassword)
                            .setView(dialog)
                            .setPositiveButton(
                                    StringIds.stringIdOk, (t, i) -> onHintConfirmed(hintEditor, t, i))
                            .setNegativeButton(
                                    StringIds.stringIdCancel, (t, i) -> onPromptCancelled(t, i)
                            )
                            .create();
            dial.setOnDismissListener((DialogInterface t) -> onPromptDismissed(t));
            return dial;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        // changeCursor(null) closes the adapter's current cursor; userSpinner is null when
        // onCreate finished without building the login layout.
        if (userSpinner != null) {
            SimpleCursorAdapter adapter = (SimpleCursorAdapter) userSpinner.getAdapter();
            if (adapter != null) {
                adapter.changeCursor(null);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        pendingReload = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grantResults[0] of -1 equals PackageManager.PERMISSION_DENIED and leads to the wizard;
        // a grant starts the restore.
        if (requestCode == 200)
            // an interrupted request delivers empty results
            if (grantResults.length == 0 || grantResults[0] == -1)
                launchActivity(Wizzard1.class);
            else
                restoreBackup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requeries the users after a pause, because UsersList or UserEditor may have changed
        // them. It then refreshes the controls by calling the selection listener directly.
        if (pendingReload) {
            Cursor cursor = getContentResolver().query(UsersContract.contentUri, loginColumns, null, null, null);
            ((SimpleCursorAdapter) userSpinner.getAdapter()).changeCursor(cursor);
            Objects.requireNonNull(userSpinner.getOnItemSelectedListener()).onItemSelected(null, null, 0, 0);
            pendingReload = false;
        }
    }
}
