/*
 * Tests settings, backups, sync and data clearing end to end under Robolectric. setUp creates a
 * logged-in user, a currency, a "Cash" account and the first expense category. insertExpense
 * writes expenses against those ids, and expenses() reads their amounts back sorted, so most tests
 * compare amount lists before and after a backup, restore, sync or clear. Background work on
 * workers, timers, task threads and the network is awaited with waitFor, which idles the main
 * looper between polls. AppProcess resets WorkManager's statics and drives the process lifecycle,
 * so that leaving the app starts a backup. Cloud tests talk to a local CloudServer through host
 * settings, and the SMB test starts a real smbd.
 */
package com.midabex.homebuh;

import static com.midabex.homebuh.Screens.idle;
import static com.midabex.homebuh.Screens.insertAccount;
import static com.midabex.homebuh.Screens.insertCurrency;
import static com.midabex.homebuh.Screens.lastDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.work.impl.WorkManagerImpl;

import com.midabex.homebuh.HomeBuhContract.AccountsContract;
import com.midabex.homebuh.HomeBuhContract.ExpensesContract;
import com.midabex.homebuh.HomeBuhContract.IncomesContract;
import com.midabex.homebuh.HomeBuhContract.QRCodeContract;
import com.midabex.homebuh.HomeBuhContract.QRCodeTransactionContract;
import com.midabex.homebuh.HomeBuhContract.UsersContract;
import com.midabex.homebuh.filter.ClearDB;
import com.midabex.homebuh.lists.BackupFragment;
import com.midabex.homebuh.ui.activity.BaseNavigationActivity;
import com.midabex.homebuh.ui.activity.PinActivity;
import com.midabex.homebuh.ui.activity.PrefsActivity;
import com.midabex.homebuh.ui.activity.SyncActivity;
import com.midabex.homebuh.util.AppUtils;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import example.standin.CloudServer;
import example.standin.ShadowGoogleApiAvailability;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Settings, backups made on leaving the app and restored from the list, sync through a shared file, clearing data. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * Epoch seconds, as the MyDate column stores them; the clearing tests choose ranges that take
     * MAR_10 and leave the other two.
     */
    private static final long FEB_15 = 1707955200L; // 2024-02-15 UTC
    private static final long MAR_10 = 1710028800L; // 2024-03-10 UTC
    private static final long APR_05 = 1712275200L; // 2024-04-05 UTC

    private HBApp app;
    private ContentResolver cr;
    /**
     * Set by setUp and used by every insertExpense, so each inserted expense points at an existing
     * account, currency and category.
     */
    private long accountId, rouble, category;

    @Before
    public void setUp() {
        app = (HBApp) RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // The drawer with every section (Sync, Backup, Settings), as the setting "showAtStart" gives it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("showAtStart", "1").commit();
        Uri user = insertUser("Ann", null);
        // The app's current user id is the last path segment of the inserted row's URI.
        app.setUserId(user.getLastPathSegment());
        ContentValues login = new ContentValues();
        login.put("TruePass", 1);
        login.put("LastUser", 1);
        cr.update(user, login, null, null);
        rouble = insertCurrency(cr, "R", 1, 1);
        accountId = insertAccount(cr, "Cash");
        // The first expense category the provider returns; the assert fails the test if no expense
        // category exists.
        try (Cursor c = cr.query(HomeBuhContract.CategoryContract.categoryExpensesUri, new String[]{"_id"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            category = c.getLong(0);
        }
    }

    /** The language setting also sets the process's default locale: later tests must not keep it. */
    @After
    public void restoreLocale() {
        Locale.setDefault(Locale.US);
        // Runs after the locale is reset, so that formats built from the default locale follow it
        // again.
        AppUtils.initFormats();
    }

    @Test
    public void backupsMadeOnLeavingKeepTheLimitAreListedAndOneIsRestoredOverLaterChanges() throws Exception {
        // Settings (from the drawer): back up to the local folder, keep at most two backups.
        ActivityController<BaseNavigationActivity> nav = drawer();
        // Settings is reached through its drawer item; open builds the activity the drawer asked
        // for.
        PrefsActivity prefs = (PrefsActivity) open(nav.get(), HomeBuhContract.settingsUri).get();
        StartTest.clickPreference(prefs, "backupMode");
        // Picks the first entry of the backupMode list, which must be stored as the long 0 the
        // next line checks.
        lastDialog().getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals(0L, PreferenceManager.getDefaultSharedPreferences(app).getLong("backupMode", -1)); // as the backup reads it
        StartTest.clickPreference(prefs, "backuplimit");
        ((EditTextPreference) prefs.findPreference("backuplimit")).getEditText().setText("2");
        lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        prefs.onBackPressed();
        File dir = new File(AppUtils.getExternalDataPath(app) + "/Backup");
        // mkdirs returns false when the folder already exists, so this also checks that no earlier
        // backup folder is present.
        assertTrue(dir.mkdirs()); // the backup folder (made by the list's "make now" or an upgrade backup)
        ActivityController<BaseNavigationActivity> home = drawer();
        // Created after the settings are saved; its constructor starts the lifecycle that leave()
        // then drives.
        AppProcess process = new AppProcess(app);
        Set<String> kept = new HashSet<>();
        for (double money : new double[]{1, 2, 3}) {
            insertExpense(money, MAR_10); // a change, then the user leaves the app
            process.leave();
            // A round is done when the dirty flag is cleared, a file name not kept before has
            // appeared, and the count is min(kept + 1, 2). The three rounds therefore expect 1, 2
            // and 2 files, with the limit of two holding the last round at two.
            waitFor(() -> !app.isDbChanged() && !kept.containsAll(Arrays.asList(dir.list())) && dir.list().length == Math.min(kept.size() + 1, 2));
            kept.clear();
            kept.addAll(Arrays.asList(dir.list()));
        }
        assertEquals(2, kept.size());
        // This expense comes after the last backup, so the restored database must not contain it.
        insertExpense(4, MAR_10); // a later change
        // The backup list (drawer "Backup") shows the two kept backups, newest first; restoring the newest
        // brings back the database as it was when it was made.
        ActivityController<Activity> list = open(home.get(), HomeBuhContract.backupListUri);
        ListView view = backupList(list).getListView();
        assertEquals(2, view.getAdapter().getCount());
        // Position 0 is the newest backup; the dialog that follows must be confirmed before the
        // restore runs.
        view.performItemClick(null, 0, 0);
        idle();
        lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(list.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());
        // The restored amounts are those of the newest backup, made after the third expense, so 1,
        // 2 and 3 but not 4.
        assertEquals(Arrays.asList(1.0, 2.0, 3.0), expenses());
    }

    // With one backup to keep, leaving the app deleted the backup just made and kept an old one whose name sorts later.
    @Test
    public void aBackupMadeOnLeavingReplacesAnOlderOneWhoseNameSortsAfterIt() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("backuplimit", "1").commit();
        File dir = new File(AppUtils.getExternalDataPath(app) + "/Backup");
        assertTrue(dir.mkdirs());
        // A one-byte file named as a backup is planted so that only its name and age take part,
        // not its content.
        File old = new File(dir, "311299_120000.enc"); // made on 31 Dec 1999
        Files.write(old.toPath(), new byte[]{1});
        // Its modification time is set far earlier than any new backup's, so ordering by time and
        // ordering by name disagree.
        assertTrue(old.setLastModified(946641600000L));
        AppProcess process = new AppProcess(app);
        insertExpense(1, MAR_10);
        process.leave();
        waitFor(() -> !app.isDbChanged() && dir.list().length == 1);
        // With a limit of one, the single remaining file must be the new backup and the planted
        // one must be deleted.
        assertFalse(old.exists());
    }

    @Test
    public void aLanguageChosenInSettingsAppliesToTheScreensOpenedAfter() throws Exception {
        PrefsActivity prefs = (PrefsActivity) open(drawer().get(), HomeBuhContract.settingsUri).get();
        StartTest.clickPreference(prefs, "currentLanguage");
        lastDialog().getListView().performItemClick(null, 2, 2); // Русский
        idle();
        prefs.onBackPressed();
        // Leaving settings after a language change must report criticalChanges in its result
        // intent.
        assertTrue(shadowOf(prefs).getResultIntent().getBooleanExtra("criticalChanges", false));
        // A navigation activity created afterwards must carry the Russian locale in its
        // configuration.
        assertEquals("ru", drawer().get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void changingThePinAsksAnotherProtectedUsersPasswordAndRefusesAWrongOne() throws Exception {
        // A second user protected by a password, whose password the PIN setting must ask for.
        insertUser("Bob", "secret");
        PrefsActivity prefs = (PrefsActivity) open(drawer().get(), HomeBuhContract.settingsUri).get();
        StartTest.clickPreference(prefs, "pincode");
        AlertDialog ask = lastDialog();
        ((TextView) ask.findViewById(ResourceIds.passwordEdit)).setText("wrong");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A wrong password shows the wrongPassword message, and no PIN screen is started.
        assertEquals(app.getString(StringIds.wrongPassword), shadowOf(lastDialog()).getMessage().toString());
        assertNull(shadowOf(prefs).getNextStartedActivityForResult());
        StartTest.clickPreference(prefs, "pincode");
        ask = lastDialog();
        ((TextView) ask.findViewById(ResourceIds.passwordEdit)).setText("secret");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idleFor moves the looper clock by a second, so delayed posts run and the PIN screen gets
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PinActivity.class.getName(), shadowOf(prefs).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theBackupListMakesABackupNowAndDeletesOne() throws Exception {
        ActivityController<Activity> list = open(drawer().get(), HomeBuhContract.backupListUri);
        assertTrue(shadowOf(list.get()).clickMenuItem(2)); // make one now
        idle();
        ListView view = backupList(list).getListView();
        assertEquals(1, view.getAdapter().getCount());
        // Each adapter item is a Map whose "_id" holds the backup file's path.
        File backup = new File((String) ((Map<?, ?>) view.getAdapter().getItem(0)).get("_id"));
        assertTrue(backup.length() > 0);
        assertTrue(view.showContextMenuForChild(view.getChildAt(0)));
        idle();
        ListView menu = lastDialog().getListView();
        // The delete entry is found by its title rather than by position, so the order of the
        // context menu does not matter.
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getTitle().toString().equals(app.getString(StringIds.delete))) {
                menu.performItemClick(null, i, i);
            }
        }
        idle();
        assertFalse(backup.exists());
        // Deleting must remove the file and refresh the list to empty.
        assertEquals(0, view.getAdapter().getCount());
    }

    @Test
    public void syncWritesTheSyncFileAndRestoresTheAnsweredOkFile() throws Exception {
        insertExpense(1, MAR_10);
        // Sync is premium-only in the store edition: the test itself opens it behind the gate.
        ActivityController<SyncActivity> sync = Robolectric.buildActivity(SyncActivity.class).setup();
        sync.get().findViewById(R.id.d35).performClick(); // local folder
        idle();
        File syncFile = new File(Environment.getExternalStorageDirectory(), "hbuh.sync");
        // Choosing the local folder must write a non-empty hbuh.sync to external storage at once.
        assertTrue(syncFile.length() > 0);
        // The other side answers with its database (here: this one as it was) in hbuh.sync.ok.
        Files.copy(syncFile.toPath(), new File(syncFile.getParentFile(), "hbuh.sync.ok").toPath());
        insertExpense(2, MAR_10);
        sync.get().findViewById(R.id.d33).performClick(); // receive
        idle();
        AlertDialog done = lastDialog();
        assertEquals(app.getString(StringIds.syncRestored), shadowOf(done).getMessage().toString());
        // The neutral button closes the result dialog and finishes the sync screen.
        done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(sync.get().isFinishing());
        assertEquals(Arrays.asList(1.0), expenses());
        // Receiving must remove the sync file, leaving only expense 1 in the database.
        assertFalse(syncFile.exists());
    }

    @Test
    public void resettingTheSyncDeletesBothFiles() throws Exception {
        ActivityController<SyncActivity> sync = Robolectric.buildActivity(SyncActivity.class).setup();
        sync.get().findViewById(R.id.d35).performClick(); // local folder
        idle();
        File syncFile = new File(Environment.getExternalStorageDirectory(), "hbuh.sync");
        File okFile = new File(syncFile.getParentFile(), "hbuh.sync.ok");
        // A one-byte answer file stands for an answer not yet received, so reset must remove it as
        // well as the sync file.
        Files.write(okFile.toPath(), new byte[]{1}); // not yet received
        assertTrue(syncFile.exists());
        sync.get().findViewById(R.id.d21).performClick(); // reset
        idle();
        assertEquals(app.getString(StringIds.syncReset), shadowOf(lastDialog()).getMessage().toString());
        assertFalse(syncFile.exists());
        assertFalse(okFile.exists());
    }

    @Test
    public void syncOverSmbWritesTheSyncFileToTheShareAndRestoresTheAnsweredOkFile() throws Exception {
        // A fresh temporary folder becomes the share, so it starts empty and the final count of
        // files is exact.
        File share = Files.createTempDirectory("smbshare").toFile();
        Process samba = startSamba(share);
        try {
            // smb_address points the app at the guest share "hb" on the loopback address smbd
            // listens on.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("smb_address", "smb://127.0.0.1/hb").commit();
            insertExpense(1, MAR_10);
            ActivityController<SyncActivity> sync = Robolectric.buildActivity(SyncActivity.class).setup();
            sync.get().findViewById(R.id.d36).performClick(); // SMB
            // The upload runs as a background task; the test waits for the app's task list to be
            // empty before reading the share.
            waitFor(() -> app.runningTasks.isEmpty());
            File syncFile = new File(share, "hbuh.sync");
            assertTrue(syncFile.length() > 0);
            Files.copy(syncFile.toPath(), new File(share, "hbuh.sync.ok").toPath());
            receiveRestoresTheAnsweredDatabase(sync);
            // Receiving must take both hbuh.sync and hbuh.sync.ok off the share.
            assertEquals(0, share.list().length); // both files taken off the share
        } finally {
            // Runs even when an assert fails; waiting for exit frees port 445 before another test
            // could start its own smbd.
            samba.destroy();
            samba.waitFor();
        }
    }

    @Test
    public void aBackupMadeOnLeavingInDropboxModeLandsInDropboxBackupFolderAndIsRestoredFromTheList() throws Exception {
        try (CloudServer cloud = new CloudServer(Files.createTempDirectory("cloud").toFile())) {
            signInToDropbox();
            // Sets the backupMode value this test uses for Dropbox, so the backup made on leaving
            // goes to the cloud folder.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("backupMode", 1).commit();
            File remote = new File(cloud.dropbox, "backup");
            // The remote backup folder must exist beforehand; mkdirs returning true also shows it
            // was empty.
            assertTrue(remote.mkdirs()); // the folder on Dropbox (made by an earlier backup from the list)
            AppProcess process = new AppProcess(app);
            insertExpense(1, MAR_10);
            process.leave();
            waitFor(() -> !app.isDbChanged());
            String[] names = remote.list();
            assertEquals(1, names.length);
            // Backup names are six digits, an underscore, six digits and ".enc".
            assertTrue(names[0], names[0].matches("\\d{6}_\\d{6}\\.enc"));
            // The uploaded file must open as a valid zip archive through zip4j.
            assertTrue(new net.lingala.zip4j.ZipFile(new File(remote, names[0])).isValidZipFile());
            theBackupIsListedAndRestoresTheDatabase();
        }
    }

    // A Dropbox backup that could not be downloaded still replaced the database, and every expense was gone.
    @Test
    public void aDropboxBackupThatFailsToDownloadLeavesTheDatabaseAsItWas() throws Exception {
        try (CloudServer cloud = new CloudServer(Files.createTempDirectory("cloud").toFile())) {
            signInToDropbox();
            // Encryption is off for this test, alongside the Dropbox backup mode.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("backupMode", 1).putBoolean("encryptFiles", false).commit();
            File backup = new File(cloud.dropbox, "backup/010324_120000.bak");
            assertTrue(backup.getParentFile().mkdirs());
            // A one-byte file planted under the remote backup folder so that the list shows
            // exactly one entry.
            Files.write(backup.toPath(), new byte[]{1});
            insertExpense(1, MAR_10);
            ActivityController<Activity> list = open(drawer().get(), HomeBuhContract.backupListUri);
            ListView view = backupList(list).getListView();
            // The cloud list is filled asynchronously, so the test waits until its adapter exists
            // and holds the one entry.
            waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() == 1);
            assertTrue(backup.delete()); // gone from Dropbox (deleted on another device) before the tap
            view.performItemClick(null, 0, 0);
            idle();
            lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Waits for either outcome, a finished screen or a toast, so that the assertions below
            // decide which one happened.
            waitFor(() -> list.get().isFinishing() || ShadowToast.getLatestToast() != null);
            assertEquals(Arrays.asList(1.0), expenses());
            // The failed download must leave expense 1 in place and the backup list open.
            assertFalse(list.get().isFinishing());
        }
    }

    /**
     * A later change, then the backup list (drawer "Backup", in the backupMode's place) shows the one backup made
     * on leaving; restoring it brings back the database as it was when it was made.
     */
    private void theBackupIsListedAndRestoresTheDatabase() throws Exception {
        insertExpense(2, MAR_10);
        ActivityController<Activity> list = open(drawer().get(), HomeBuhContract.backupListUri);
        ListView view = backupList(list).getListView();
        // The list loads from the cloud in the background, so the test waits for its single entry
        // before tapping it.
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() == 1);
        view.performItemClick(null, 0, 0);
        idle();
        lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Restoring from the cloud finishes the list screen when done, so finishing marks the end
        // of the restore.
        waitFor(list.get()::isFinishing);
        assertEquals(Arrays.asList(1.0), expenses());
    }

    /**
     * A change made after the sync file went out, then "receive" over a remote channel whose answer
     * (hbuh.sync.ok) is there: the answered database is restored and the later change is gone.
     */
    private void receiveRestoresTheAnsweredDatabase(ActivityController<SyncActivity> sync) {
        insertExpense(2, MAR_10);
        sync.get().findViewById(R.id.d33).performClick(); // receive
        // Waits until the receive task is done and the latest dialog is a shown AlertDialog, the
        // result dialog read below.
        waitFor(() -> app.runningTasks.isEmpty() && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(StringIds.syncRestored), shadowOf(lastDialog()).getMessage().toString());
        // The answered database predates expense 2, so only expense 1 may remain.
        assertEquals(Arrays.asList(1.0), expenses());
    }

    @Test
    public void syncOverDropboxWritesTheSyncFileAndRestoresTheAnsweredOkFile() throws Exception {
        try (CloudServer cloud = new CloudServer(Files.createTempDirectory("cloud").toFile())) {
            signInToDropbox();
            insertExpense(1, MAR_10);
            ActivityController<SyncActivity> sync = Robolectric.buildActivity(SyncActivity.class).setup();
            sync.get().findViewById(R.id.d34).performClick(); // Dropbox
            File syncFile = new File(cloud.dropbox, "hbuh.sync");
            // The upload runs in the background; the test polls until the task list is empty and
            // the remote sync file has content.
            waitFor(() -> app.runningTasks.isEmpty() && syncFile.length() > 0);
            Files.copy(syncFile.toPath(), new File(cloud.dropbox, "hbuh.sync.ok").toPath());
            receiveRestoresTheAnsweredDatabase(sync);
            // Receiving must remove both files from the Dropbox folder.
            assertEquals(0, cloud.dropbox.list().length); // both files taken off Dropbox
        }
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class) // a device with Google Play services
    public void aBackupMadeOnLeavingInDriveModeLandsInTheDriveBackupFolderAndIsRestoredFromTheList() throws Exception {
        try (CloudServer cloud = new CloudServer(Files.createTempDirectory("cloud").toFile())) {
            signInToDrive(app);
            // Sets the backupMode value this test uses for Drive.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("backupMode", 2).commit();
            AppProcess process = new AppProcess(app);
            insertExpense(1, MAR_10);
            process.leave();
            waitFor(() -> !app.isDbChanged());
            String folder = AppUtils.getOrCreateBackupFolder(AppUtils.createDriveService(app)); // Apps/ExampleSoft/backup
            List<String> names = cloud.driveTitles(folder);
            assertEquals(1, names.size());
            assertTrue(names.get(0), names.get(0).matches("\\d{6}_\\d{6}\\.enc"));
            // The bytes are copied to a temporary file because zip4j's ZipFile reads from a File.
            File copy = File.createTempFile("drive", ".enc");
            Files.write(copy.toPath(), cloud.driveFile(folder, names.get(0)));
            assertTrue(new net.lingala.zip4j.ZipFile(copy).isValidZipFile());
            theBackupIsListedAndRestoresTheDatabase();
        }
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class) // a device with Google Play services
    public void syncOverGoogleDriveWritesTheSyncFileAndRestoresTheAnsweredOkFile() throws Exception {
        try (CloudServer cloud = new CloudServer(Files.createTempDirectory("cloud").toFile())) {
            insertExpense(1, MAR_10);
            ActivityController<SyncActivity> sync = Robolectric.buildActivity(SyncActivity.class).setup();
            signInToDrive(sync.get());
            sync.get().findViewById(R.id.d6).performClick(); // Google Drive
            // driveFileLength returns 0 while the file is missing, so the poll continues until the
            // upload has put content there.
            waitFor(() -> app.runningTasks.isEmpty() && driveFileLength(cloud, "hbuh.sync") > 0);
            // The answer is put next to the sync file in the Drive root, with the uploaded
            // database as its content.
            cloud.putDriveFile("root", "hbuh.sync.ok", cloud.driveFile("root", "hbuh.sync"));
            receiveRestoresTheAnsweredDatabase(sync);
            // Removal happens in the background, so the test waits until the root folder holds no
            // titles.
            waitFor(() -> cloud.driveTitles("root").isEmpty()); // both files taken off Drive
        }
    }

    @Test
    public void clearingExpensesOfOneMonthLeavesOtherMonthsAndIncomes() throws Exception {
        insertExpense(1, FEB_15);
        insertExpense(2, MAR_10);
        insertExpense(3, APR_05);
        ContentValues income = new ContentValues();
        income.put("Account", accountId);
        try (Cursor c = cr.query(HomeBuhContract.CategoryContract.categoryIncomesUri, new String[]{"_id"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            income.put("Category", c.getLong(0));
        }
        income.put("Quantity", 1);
        income.put("Money", 5);
        income.put("NumCurrency", rouble);
        income.put("MyDate", MAR_10);
        cr.insert(IncomesContract.contentUri, income);
        ActivityController<Activity> list = open(drawer().get(), HomeBuhContract.backupListUri);
        // The options item with id 4 is checked by its title, so a different item under that id
        // fails the test here.
        MenuItem clearData = shadowOf(list.get()).getOptionsMenu().findItem(4);
        assertEquals(app.getString(StringIds.clearDbTitle), clearData.getTitle().toString());
        assertTrue(shadowOf(list.get()).clickMenuItem(clearData.getItemId()));
        // Clearing data is started for a result; the test builds ClearDB itself with that intent
        // and hands its result back to the list.
        IntentForResult request = shadowOf(list.get()).getNextStartedActivityForResult();
        ClearDB clear = Robolectric.buildActivity(ClearDB.class, request.intent).setup().get();
        // The adapter shown before clearing is kept, so the test can later check that the list was
        // read again.
        ListAdapter shown = backupList(list).getListAdapter();
        ((CheckBox) clear.findViewById(ResourceIds.checkBoxExpenses)).setChecked(true);
        ((CheckBox) clear.findViewById(R.id.dateFromCheckBox)).setChecked(true);
        ((EditText) clear.findViewById(R.id.dateFrom)).setText(AppUtils.formatTimestamp(clear, 1709251200L)); // 1 March
        ((CheckBox) clear.findViewById(R.id.dateToCheckBox)).setChecked(true);
        ((EditText) clear.findViewById(R.id.dateTo)).setText(AppUtils.formatTimestamp(clear, 1711843200L)); // 31 March
        // Clears expenses dated from the first to the last day of March, which takes MAR_10 and
        // leaves FEB_15 and APR_05.
        clear.findViewById(ResourceIds.button1).performClick();
        waitFor(clear::isFinishing);
        // Delivers ClearDB's result to the backup list screen, which is what makes the list read
        // its data again.
        Screens.returnResult(list, request, clear);
        assertNotSame(shown, backupList(list).getListAdapter()); // the list was read again
        assertEquals(Arrays.asList(1.0, 3.0), expenses());
        try (Cursor c = cr.query(IncomesContract.contentUri, null, null, null, null)) {
            // Clearing expenses must not touch the income added in the same month.
            assertEquals(1, c.getCount());
        }
    }

    // Clearing expenses from a date on also dropped the scanned receipts of the earlier expenses it kept.
    @Test
    public void clearingExpensesFromADateKeepsTheReceiptsOfEarlierExpenses() {
        long kept = ContentUris.parseId(insertExpense(1, FEB_15));
        long cleared = ContentUris.parseId(insertExpense(2, APR_05));
        // Each expense gets its own scanned receipt: a QR code row and a transaction row linking
        // that code to the expense.
        for (long expense : new long[]{kept, cleared}) { // each scanned from a receipt
            ContentValues qr = new ContentValues();
            qr.put("QRCode", "t=" + expense);
            ContentValues item = new ContentValues();
            item.put("QRCodeId", ContentUris.parseId(cr.insert(QRCodeContract.contentUri, qr)));
            item.put("ExpensesId", expense);
            item.put("ItemNum", 1);
            cr.insert(QRCodeTransactionContract.contentUri, item);
        }
        ClearDB clear = Robolectric.buildActivity(ClearDB.class).setup().get();
        ((CheckBox) clear.findViewById(ResourceIds.checkBoxExpenses)).setChecked(true);
        ((CheckBox) clear.findViewById(R.id.dateFromCheckBox)).setChecked(true);
        ((EditText) clear.findViewById(R.id.dateFrom)).setText(AppUtils.formatTimestamp(clear, MAR_10));
        // Only a start date is set, so expenses from MAR_10 on are cleared: the APR_05 one goes
        // and the FEB_15 one stays.
        clear.findViewById(ResourceIds.button1).performClick();
        waitFor(clear::isFinishing);
        assertEquals(Arrays.asList(1.0), expenses());
        try (Cursor c = cr.query(QRCodeTransactionContract.contentUri, new String[]{"ExpensesId"}, null, null, null)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            // The one remaining receipt link must be that of the kept expense.
            assertEquals(kept, c.getLong(0));
        }
    }

    @Test
    public void clearingAllUsersStopsAtAWrongPassword() {
        insertUser("Bob", "secret");
        insertExpense(1, MAR_10);
        ClearDB clear = Robolectric.buildActivity(ClearDB.class).setup().get();
        ((CheckBox) clear.findViewById(ResourceIds.checkBoxExpenses)).setChecked(true);
        ((RadioButton) clear.findViewById(R.id.radioButtonAll)).setChecked(true);
        clear.findViewById(ResourceIds.button1).performClick();
        idle();
        AlertDialog ask = lastDialog();
        ((TextView) ask.findViewById(ResourceIds.editPassword)).setText("wrong");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(StringIds.wrongPassword), shadowOf(lastDialog()).getMessage().toString());
        assertFalse(clear.isFinishing());
        // A wrong password shows wrongPassword, keeps ClearDB open, and leaves expense 1 in the
        // database.
        assertEquals(Arrays.asList(1.0), expenses());
    }

    // ---------------------------------------------------------------- helpers

    private Uri insertUser(String name, String password) {
        ContentValues user = new ContentValues();
        user.put("Name", name);
        // PassExists follows whether a password is given, and the Password column is only written
        // when it is.
        user.put("PassExists", password == null ? 0 : 1);
        if (password != null) user.put("Password", password);
        user.put("RemindQuestion", "");
        user.put("RemindAnswer", "");
        return cr.insert(UsersContract.contentUri, user);
    }

    /**
     * Returns the new row's URI, from which callers parse the expense id.
     */
    private Uri insertExpense(double money, long day) {
        ContentValues v = new ContentValues();
        v.put("Account", accountId);
        v.put("Category", category);
        v.put("Money", money);
        v.put("Quantity", 1);
        v.put("NumCurrency", rouble);
        v.put("MyDate", day);
        return cr.insert(ExpensesContract.contentUri, v);
    }

    /** The amounts of the expenses the app's provider holds, smallest first. */
    private java.util.List<Double> expenses() {
        java.util.List<Double> money = new java.util.ArrayList<>();
        // Reads the raw expenses table, keeping rows whose Deleted flag is 0, ordered by Money so
        // the list is smallest first.
        try (Cursor c = cr.query(HomeBuhContract.ExpensesRawContract.contentUri, new String[]{"Money"}, "Deleted = 0", null, "Money")) {
            while (c.moveToNext()) money.add(c.getDouble(0));
        }
        return money;
    }

    /**
     * A new navigation activity on the accounts section each call; setup runs it to resumed, and
     * idle lets posted work finish.
     */
    private static ActivityController<BaseNavigationActivity> drawer() {
        ActivityController<BaseNavigationActivity> nav = Robolectric.buildActivity(BaseNavigationActivity.class,
                new Intent(Intent.ACTION_VIEW, AccountsContract.contentUri)).setup();
        idle();
        return nav;
    }

    /** Taps the drawer item of this section and starts the screen it asks for. */
    private static ActivityController<Activity> open(BaseNavigationActivity nav, Uri section) throws Exception {
        // The position comes from navigationUris, so an item missing from the drawer gives -1
        // here.
        int position = Arrays.asList(nav.navigationUris).indexOf(section);
        nav.navList.performItemClick(null, position, position);
        idle();
        // Robolectric only records the intent an activity starts, so the test builds the started
        // screen itself from that intent.
        Intent intent = shadowOf(nav).getNextStartedActivityForResult().intent;
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        @SuppressWarnings("unchecked")
        ActivityController<Activity> c = (ActivityController<Activity>) Robolectric.buildActivity(cls, intent).setup();
        idle();
        return c;
    }

    /**
     * The app's process as the device runs it: its main process (named as the package), where WorkManager runs
     * workers, and the process lifecycle HBApp observes (ProcessLifecycleOwner's events). Under Robolectric
     * those are process-wide statics that outlive each test's application (the owner would also stop the
     * observers of earlier tests' applications), so the test starts them afresh for its own application.
     */
    private static class AppProcess implements LifecycleOwner {
        private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        AppProcess(HBApp app) throws Exception {
            // The process name is set both in the shadow and in ApplicationInfo, so either way of
            // reading it names the main process.
            ShadowApplication.setProcessName(app.getPackageName());
            app.getApplicationInfo().processName = app.getPackageName();
            // Clears WorkManagerImpl's static instances by reflection, so the next use builds a
            // WorkManager for this test's application.
            for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
                Field f = WorkManagerImpl.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
            // The app observes this registry, and ON_START puts it in the foreground state that
            // leave() then moves out of and back into.
            lifecycle.addObserver(app);
            lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }

        /** The app goes to the background (ON_STOP), then comes back. */
        void leave() {
            lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
    }

    /**
     * Debian's Samba (package samba) serving the folder as the guest share "hb" on 127.0.0.1:445, with its
     * state in a folder of its own; it runs until the test stops it.
     */
    private static Process startSamba(File share) throws Exception {
        File dir = Files.createTempDirectory("samba").toFile();
        // The share folder is opened to all users, since guest access runs as a user other than
        // the test's.
        assertTrue(share.setReadable(true, false) && share.setWritable(true, false) && share.setExecutable(true, false)); // for the guest
        // smbd listens only on loopback port 445, with NetBIOS off and SMB2_10 as the highest
        // protocol; its log goes into the state folder.
        StringBuilder conf = new StringBuilder("[global]\nserver role = standalone server\nmap to guest = Bad User\n"
                + "restrict anonymous = 0\nsmb ports = 445\ninterfaces = lo\nbind interfaces only = yes\n"
                + "disable netbios = yes\nserver max protocol = SMB2_10\nlog file = " + dir + "/log\n");
        // Each state path option gets its own folder inside the temporary one (spaces turned into
        // underscores), so smbd writes nowhere else.
        for (String d : new String[]{"private dir", "lock directory", "state directory", "cache directory",
                "pid directory", "ncalrpc dir"}) {
            File f = new File(dir, d.replace(' ', '_'));
            assertTrue(f.mkdirs());
            conf.append(d).append(" = ").append(f).append('\n');
        }
        conf.append("[hb]\npath = ").append(share).append("\nguest ok = yes\nread only = no\n");
        File file = new File(dir, "smb.conf");
        Files.write(file.toPath(), conf.toString().getBytes());
        Process p = new ProcessBuilder("/usr/sbin/smbd", "--foreground", "-s", file.getPath()) // a process group of its own: smbd stops its group on exit
                .redirectErrorStream(true).redirectOutput(new File(dir, "out")).start();
        // Polls a TCP connection to port 445 every 100 ms for up to 20 s; the loop fails as soon
        // as smbd exits or the time runs out.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try (java.net.Socket socket = new java.net.Socket("127.0.0.1", 445)) {
                return p;
            } catch (java.io.IOException e) {
                assertTrue("smbd did not start", p.isAlive() && System.currentTimeMillis() < end);
                Thread.sleep(100);
            }
        }
    }

    /**
     * Dropbox's sign-in as its end stores it (AppUtils.initDropboxAuth keeps the OAuth token), and the setting that
     * points the Dropbox client at the stand-in's host.
     */
    private void signInToDropbox() {
        AppUtils.saveDropboxToken(app, "token");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dropbox_host", CloudServer.DROPBOX_HOST).commit();
    }

    /**
     * The device's Google account with its Drive token (Play services' token service, stubs GoogleAuthUtil, asks the
     * device's accounts; under Robolectric each context has an AccountManager of its own: the one the Drive code uses),
     * the account picked in the account picker as its result is stored (PrefsActivity, request 18), and the setting
     * that points the Drive client at the stand-in's host.
     */
    private void signInToDrive(android.content.Context context) {
        Account account = new Account("ann@example.com", "com.google");
        AccountManager accounts = AccountManager.get(context);
        assertTrue(accounts.addAccountExplicitly(account, null, null));
        // The token is stored under the credential's scope string, so an auth token lookup for the
        // Drive scopes on this account returns it.
        accounts.setAuthToken(account, GoogleAccountCredential.usingOAuth2(context, AppUtils.DRIVE_SCOPES).getScope(), "token");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("google drive account", account.name)
                .putString("drive_root_url", "https://" + CloudServer.DRIVE_HOST + "/").commit();
    }

    private static int driveFileLength(CloudServer cloud, String title) {
        try {
            byte[] content = cloud.driveFile("root", title);
            // A missing file counts as length 0, so a caller can poll until content appears.
            return content == null ? 0 : content.length;
        } catch (java.io.IOException e) {
            // Wrapped in AssertionError so the helper can be used inside a BooleanSupplier, which
            // cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static BackupFragment backupList(ActivityController<Activity> screen) {
        // The backup list is the fragment placed in the screen's fragmentContainer; the cast fails
        // if another fragment sits there.
        return (BackupFragment) screen.get().getFragmentManager().findFragmentById(ResourceIds.fragmentContainer);
    }

    /** Backups run on timers and workers, tasks on background threads; their results reach the main thread. */
    private static void waitFor(BooleanSupplier done) {
        // 20 s deadline for the whole wait.
        long end = System.currentTimeMillis() + 20000;
        // Idles before the first check, so results already posted to the main thread count at
        // once.
        idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep gives background threads time to post their results, which the
                // next idle then runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
