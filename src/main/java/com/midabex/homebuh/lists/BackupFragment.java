/*
 * Lists, creates, restores and deletes database backups in the place chosen by the backupMode
 * preference, which each action reads again. refreshData fills the shared files list, whose rows
 * carry filename, date, _id (a path or a remote id) and, for remote rows, the service's file
 * object. Click and context handlers read that list by position. connect must succeed before any
 * remote work, as it sets the dropbox or drive field that runRemote's background thread uses, and
 * runRemote's done steps run on the UI thread. A restore swaps the database file, reopens it,
 * compares the users and finishes the activity with RESULT_OK.
 */
package com.midabex.homebuh.lists;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.IOUtils;
import com.google.api.services.drive.Drive;
import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.filter.ClearDB;
import com.midabex.homebuh.provider.HomeBuhProvider;
import com.midabex.homebuh.ui.activity.PrefsActivity;
import com.midabex.homebuh.ui.activity.SyncActivity;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.newhomebuh.worker.BackupDataWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The backups of the setting backupMode (0 the local <backupPath>/Backup, 1 Dropbox /backup/, 2 the
 * Drive backup folder): make one now, restore one over the database, delete one. Encrypted
 * backups (.enc) are zips with the backup password, plain ones (.bak) copies. Dropbox and Drive
 * are reached off the main thread; a remote backup is downloaded to the cache, then restored.
 */
public class BackupFragment extends TransactionListFragment2 {

    /**
     * createBackup packs and restore unpacks .enc files with this same value.
     */
    private static final String BACKUP_KEY = "BACKUP_PASSWORD_PLACEHOLDER";

    /**
     * Rows behind the list adapter. showFiles replaces the whole list, and the click and
     * context-menu handlers index it by position, so it must match what is on screen.
     */
    private ArrayList<HashMap<String, Object>> files = new ArrayList<>();
    /**
     * Set by connect in mode 1 and read by remote work started after it.
     */
    private DbxClientV2 dropbox;
    /**
     * Set by connect in mode 2 and read by remote work started after it.
     */
    private Drive drive;

    /** Network work of the Dropbox or Drive backups. */
    private interface RemoteWork {
        /**
         * May throw any exception; runRemote catches it, so a failure still reaches the done step.
         */
        void run() throws Exception;
    }

    /** The users of a database: their ids with their names, to tell whether a restore changed them. */
    public static Bundle readUsers(HomeBuhProvider provider) {
        Bundle users = new Bundle();
        // Each row becomes one entry keyed by the user id as text, e.g. id 3 named Home gives "3"
        // -> "Home".
        Cursor c = provider.rawQuery("select _id, Name from Users");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    users.putString(c.getString(0), c.getString(1));
                }
            } finally {
                c.close();
            }
        }
        return users;
    }

    /** True when the database now holds other users than before (the PIN then no longer fits). */
    public static boolean usersChanged(Bundle oldUsers, Context context, HomeBuhProvider provider) {
        Bundle newUsers = readUsers(provider);
        // Differing counts settle it at once: a null old set, or two users before and three now,
        // counts as changed.
        if (oldUsers == null || oldUsers.size() != newUsers.size()) {
            return true;
        }
        // With equal sizes, every old id must still be present under the same name; a renamed or
        // replaced user counts as a change.
        for (String id : oldUsers.keySet()) {
            String name = newUsers.getString(id);
            if (name == null || !name.equals(oldUsers.getString(id))) {
                return true;
            }
        }
        return false;
    }

    /** The Google account picker (18) or Drive authorisation (19) answered. */
    public void onGoogleAccountResult(int requestCode, int resultCode, Intent data) {
        // Only an OK answer from the picker that carries an account name stores it as the Drive
        // account.
        if (requestCode == 18 && resultCode == Activity.RESULT_OK && data != null) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (accountName != null) {
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putString("google drive account", accountName).apply();
            }
        }
        if (resultCode == Activity.RESULT_OK) refreshData(); // a cancel would ask again
    }

    private long getBackupMode() {
        // Stored as a long and 0 when unset, so the local folder is the default.
        return PreferenceManager.getDefaultSharedPreferences(activity).getLong("backupMode", 0);
    }

    /**
     * The Dropbox client (mode 1) or Drive service (mode 2); without a Dropbox link or Google
     * account false, having asked for it as SyncActivity does.
     */
    private boolean connect(long mode) {
        // The assignment inside the test keeps the client in the field for later work. A null
        // client means there is no Dropbox link, and the prompt's button opens the settings screen
        // with request 12.
        if (mode == 1 && (dropbox = AppUtils.createDropboxClient(activity)) == null) {
            SyncActivity.askDropboxLink(activity, (d, w) -> activity.launchActivityWithCallback(PrefsActivity.class, 12, null, null, null));
            return false;
        }
        // Built from the application context; a null service leads to the account picker.
        if (mode == 2 && (drive = AppUtils.createDriveService(activity.getApplicationContext())) == null) {
            SyncActivity.chooseGoogleAccount(activity);
            return false;
        }
        // Mode 0, or a remote mode whose client was built, goes on.
        return true;
    }

    /** Runs the work off the main thread, then done on it; Drive's authorisation is asked (19). */
    private void runRemote(RemoteWork work, Runnable done) {
        // A new thread for each call, so several may run at once and share the dropbox and drive
        // fields.
        new Thread(() -> {
            try {
                work.run();
            } catch (UserRecoverableAuthIOException e) {
                // Drive needs the user to grant access; request 19 marks that answer.
                activity.startActivityForResult(e.getIntent(), 19);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after success or a caught failure, e.g. showFiles then gets an empty or partial
            // list when listing failed.
            activity.runOnUiThread(done);
        }).start();
    }

    /** A row of a Dropbox or Drive backup, as AppUtils.listBackupFiles makes one of a local file. */
    private static HashMap<String, Object> remoteItem(String id, String name, Date date, Object file) {
        HashMap<String, Object> item = new HashMap<>();
        // The keys match the adapter's from-array in showFiles; the file entry marks the row as
        // remote for confirmRestore.
        item.put("date", date.toLocaleString());
        item.put("_id", id);
        item.put("filename", name);
        item.put("file", file);
        return item;
    }

    private File getBackupDir() {
        // Uses the app's external data path when backupPath is unset, e.g. a path of /x gives
        // /x/Backup.
        return new File(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("backupPath", AppUtils.getExternalDataPath(activity)) + "/Backup");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setActivityTitle(StringIds.navBackup);
        addEmptyView(StringIds.emptyList);
        // Loaded as the view is made; in the remote modes the rows arrive later, on the UI thread.
        refreshData();
        return rootView;
    }

    @Override
    public void refreshData() {
        long mode = getBackupMode();
        if (mode == 0) {
            // Local files are listed at once on the main thread.
            showFiles(AppUtils.listBackupFiles(getBackupDir()));
        } else if (connect(mode)) {
            // Filled by the background thread and handed to showFiles only after the work ends.
            ArrayList<HashMap<String, Object>> list = new ArrayList<>();
            runRemote(() -> {
                if (mode == 1) {
                    for (FileMetadata f : BackupDataWorker.listDropboxBackups(dropbox)) {
                        list.add(remoteItem(f.getPathLower(), f.getName(), f.getServerModified(), f));
                    }
                } else {
                    // Drive rows take the file id as _id and the modified time, in milliseconds,
                    // as the date.
                    for (com.google.api.services.drive.model.File f : BackupDataWorker.listDriveBackups(drive,
                            AppUtils.getOrCreateBackupFolder(drive))) {
                        list.add(remoteItem(f.getId(), f.getTitle(), new Date(f.getModifiedDate().getValue()), f));
                    }
                }
            }, () -> showFiles(list));
        } else {
            // A missing link or account shows an empty list while the prompt from connect is up.
            showFiles(new ArrayList<>());
        }
    }

    private void showFiles(ArrayList<HashMap<String, Object>> list) {
        files = list;
        setListAdapter(new SimpleAdapter(activity, files, android.R.layout.simple_list_item_2,
                new String[]{"filename", "date"}, new int[]{android.R.id.text1, android.R.id.text2}));
        onListUpdated();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // onOptionsItemSelected switches on ids 2 and 4; the backup item always shows in the
        // action bar.
        menu.add(0, 2, 0, StringIds.navBackup).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 4, 0, StringIds.clearDbTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 2) {
            createBackup();
            return true;
        } else if (item.getItemId() == 4) {
            // Started from the fragment with request 4, so its result comes back to
            // onActivityResult here.
            startActivityForResult(new Intent(activity, ClearDB.class), 4);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Clear data (4) returned: its result comes to this fragment, which reads the list again. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reloads the list, whatever its request or result code.
        refreshData();
    }

    /** Copies (or packs, with "encryptFiles") the database into the backup folder (via the cache for Dropbox and Drive). */
    private void createBackup() {
        long mode = getBackupMode();
        // A remote mode without a client stops here, and connect has already shown its prompt.
        if (mode != 0 && !connect(mode)) return;
        // Remote backups are first written to the cache and uploaded from there.
        File dir = mode == 0 ? getBackupDir() : activity.getCacheDir();
        dir.mkdirs();
        HomeBuhProvider provider = new HomeBuhProvider();
        // Connected only to learn the database file's path, and released before the copy.
        provider.connect(activity.getApplicationContext());
        String dbPath = provider.getDatabasePath();
        provider.disconnect();
        boolean encrypt = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("encryptFiles", true);
        // Named by the current time as day, month, two-digit year, then hours, minutes and
        // seconds, ending in .enc or .bak by encryptFiles, which defaults to true.
        File target = new File(dir, new SimpleDateFormat("ddMMyy_HHmmss", Locale.getDefault()).format(new Date())
                + (encrypt ? ".enc" : ".bak"));
        boolean done;
        try {
            // A null path or any exception counts as a failed backup.
            done = dbPath != null && (encrypt ? AppUtils.compressToZip(new File(dbPath), target, BACKUP_KEY)
                    : AppUtils.copyFile(new File(dbPath), target));
        } catch (Exception e) {
            done = false;
        }
        // A remote backup is reported later, on the UI thread, and counts as made when the cache
        // file is gone.
        if (done && mode != 0) {
            // The upload deletes the cache copy once it is up.
            runRemote(() -> {
                if (mode == 1) {
                    BackupDataWorker.uploadToDropbox(activity, dropbox, "/backup/" + target.getName(), target, 0);
                } else {
                    BackupDataWorker.uploadToGoogleDrive(activity, drive, target.getName(), target, 0);
                }
            }, () -> backupMade(!target.exists()));
            // Returning here keeps backupMade from running twice.
            return;
        }
        backupMade(done);
    }

    private void backupMade(boolean done) {
        // A backup that was made clears the flag set by setDbIsChanged. Either way, the list is
        // reloaded.
        if (done) {
            ((HBApp) activity.getApplication()).setDbIsChanged(false);
        } else {
            Toast.makeText(activity, StringIds.backupFailed, Toast.LENGTH_LONG).show();
        }
        refreshData();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        confirmRestore(position);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The name is kept in itemName for the header. Both items go in the randomId group so that
        // onContextItemSelected can tell them from other menus.
        menu.setHeaderTitle(itemName = (String) files.get(info.position).get("filename"));
        menu.add(randomId, 3, 0, StringIds.restore);
        menu.add(randomId, 1, 0, StringIds.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items of other groups belong to other handlers, so returning false lets them through.
        if (item.getGroupId() != randomId) return false;
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        if (item.getItemId() == 3) {
            confirmRestore(position);
        } else if (item.getItemId() == 1) {
            // _id is a file path in mode 0, a Dropbox path in mode 1 and a Drive file id in mode
            // 2.
            String id = (String) files.get(position).get("_id");
            long mode = getBackupMode();
            if (mode == 0) {
                // Deleted on the main thread; if the delete fails, the reload still lists the
                // file.
                new File(id).delete();
                refreshData();
            } else {
                runRemote(() -> {
                    // Uses the client from the last connect, which refreshData ran to fill this
                    // list.
                    if (mode == 1) dropbox.files().delete(id);
                    else drive.files().delete(id).execute();
                }, this::refreshData);
            }
        }
        return true;
    }

    private void confirmRestore(int position) {
        // For remote rows _id is not a local path, so this File is used only for local rows.
        final File backup = new File((String) files.get(position).get("_id"));
        final HashMap<String, Object> remote = files.get(position);
        new AlertDialog.Builder(activity)
                .setMessage(StringIds.restoreConfirm)
                .setPositiveButton(StringIds.yes, (d, w) -> {
                    // Rows with a file object came from Dropbox or Drive and are downloaded first.
                    if (remote.get("file") == null) restore(backup);
                    else restoreRemote(remote);
                })
                .setNegativeButton(StringIds.no, null)
                .show().setOwnerActivity(activity);
    }

    /** Downloads the Dropbox or Drive backup to the cache, then restores it as a local one. */
    private void restoreRemote(HashMap<String, Object> remote) {
        // The copy keeps the backup's name, so its .enc or .bak ending still decides how restore
        // reads it.
        File copy = new File(activity.getCacheDir(), (String) remote.get("filename"));
        runRemote(() -> {
            try (FileOutputStream out = new FileOutputStream(copy)) {
                if (getBackupMode() == 1) {
                    dropbox.files().download((String) remote.get("_id")).download(out);
                } else {
                    IOUtils.copy(SyncActivity.openDownloadStream(drive, (com.google.api.services.drive.model.File) remote.get("file")), out);
                }
            } catch (Exception e) {
                // A partial download is removed and the error rethrown, so the done step finds no
                // copy and reports the failure.
                copy.delete();
                throw e;
            }
        }, () -> {
            if (copy.exists()) restore(copy);
            else Toast.makeText(activity, StringIds.restoreFailed, Toast.LENGTH_LONG).show();
            // The cache copy is deleted after the restore, or after the failure message.
            copy.delete();
        });
    }

    /**
     * Replaces the database with the backup, then starts over at the login, as the users may
     * differ; the PIN is reset when they did.
     */
    private void restore(File backup) {
        HomeBuhProvider provider = new HomeBuhProvider();
        provider.connect(activity.getApplicationContext());
        // The users are read while the old database is still open, for the comparison after the
        // swap.
        Bundle oldUsers = readUsers(provider);
        String dbPath = provider.getDatabasePath();
        provider.disconnect();
        if (dbPath == null) return;
        File db = new File(dbPath);
        // The backup is unpacked next to the database first, so a bad backup leaves the current
        // database in place.
        File tmp = new File(db.getParent(), "restore.tmp");
        // Any old restore.tmp is removed before the unpack.
        tmp.delete();
        boolean ok;
        try {
            ok = backup.getName().endsWith(".enc") ? AppUtils.extractEncryptedZip(backup, tmp, BACKUP_KEY)
                    : AppUtils.copyFile(backup, tmp);
        } catch (Exception e) {
            ok = false;
        }
        // Because the tests short-circuit, the database is deleted only after a good unpack, and
        // the file is renamed only after that delete succeeds.
        if (!ok || !db.delete() || !tmp.renameTo(db)) {
            Toast.makeText(activity, StringIds.restoreFailed, Toast.LENGTH_LONG).show();
            return;
        }
        // Reopened so that later providers read the restored file.
        HomeBuhProvider.reopenDatabase(activity);
        provider = new HomeBuhProvider();
        provider.connect(activity.getApplicationContext());
        if (usersChanged(oldUsers, activity, provider)) {
            d.c.a.a.a.n.e_2.c().b().d();
            // When the users changed, the pinEnableAsk flag is removed too.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("pinEnableAsk").apply();
        }
        provider.disconnect();
        HBApp app = (HBApp) activity.getApplication();
        // The user preferences are cleared and the changed flag reset, as the data now matches a
        // backup.
        app.clearUserPrefs();
        app.setDbIsChanged(false);
        app.premiumFlagAny = true;
        // The caller gets RESULT_OK as the activity finishes.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
