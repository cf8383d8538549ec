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

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.filter.ClearDB;
import com.midabex.homebuh.provider.HomeBuhProvider;
import com.midabex.homebuh.util.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The local backups (<backupPath>/Backup): make one now, restore one over the database, delete
 * one. Encrypted backups (.enc) are zips with the backup password, plain ones (.bak) copies.
 */
public class BackupFragment extends TransactionListFragment2 {

    private static final String BACKUP_KEY = "BACKUP_PASSWORD_PLACEHOLDER";

    private ArrayList<HashMap<String, Object>> files = new ArrayList<>();

    /** The users of a database: their ids with their names, to tell whether a restore changed them. */
    public static Bundle readUsers(HomeBuhProvider provider) {
        Bundle users = new Bundle();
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
        if (oldUsers == null || oldUsers.size() != newUsers.size()) {
            return true;
        }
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
        if (requestCode == 18 && resultCode == Activity.RESULT_OK && data != null) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (accountName != null) {
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putString("google drive account", accountName).apply();
            }
        }
        refreshData();
    }

    private File getBackupDir() {
        return new File(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("backupPath", AppUtils.getExternalDataPath(activity)) + "/Backup");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setActivityTitle(StringIds.navBackup);
        addEmptyView(StringIds.emptyList);
        refreshData();
        return rootView;
    }

    @Override
    public void refreshData() {
        files = AppUtils.listBackupFiles(getBackupDir());
        setListAdapter(new SimpleAdapter(activity, files, android.R.layout.simple_list_item_2,
                new String[]{"filename", "date"}, new int[]{android.R.id.text1, android.R.id.text2}));
        onListUpdated();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(0, 2, 0, StringIds.navBackup).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 4, 0, StringIds.clearDbTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 2) {
            createBackup();
            return true;
        } else if (item.getItemId() == 4) {
            startActivityForResult(new Intent(activity, ClearDB.class), 4);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Clear data (4) returned: its result comes to this fragment, which reads the list again. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        refreshData();
    }

    /** Copies (or packs, with "encryptFiles") the database into the backup folder. */
    private void createBackup() {
        File dir = getBackupDir();
        dir.mkdirs();
        HomeBuhProvider provider = new HomeBuhProvider();
        provider.connect(activity.getApplicationContext());
        String dbPath = provider.getDatabasePath();
        provider.disconnect();
        boolean encrypt = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("encryptFiles", true);
        File target = new File(dir, new SimpleDateFormat("ddMMyy_HHmmss", Locale.getDefault()).format(new Date())
                + (encrypt ? ".enc" : ".bak"));
        boolean done;
        try {
            done = dbPath != null && (encrypt ? AppUtils.compressToZip(new File(dbPath), target, BACKUP_KEY)
                    : AppUtils.copyFile(new File(dbPath), target));
        } catch (Exception e) {
            done = false;
        }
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
        menu.setHeaderTitle(itemName = (String) files.get(info.position).get("filename"));
        menu.add(randomId, 3, 0, StringIds.restore);
        menu.add(randomId, 1, 0, StringIds.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() != randomId) return false;
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        if (item.getItemId() == 3) {
            confirmRestore(position);
        } else if (item.getItemId() == 1) {
            new File((String) files.get(position).get("_id")).delete();
            refreshData();
        }
        return true;
    }

    private void confirmRestore(int position) {
        final File backup = new File((String) files.get(position).get("_id"));
        new AlertDialog.Builder(activity)
                .setMessage(StringIds.restoreConfirm)
                .setPositiveButton(StringIds.yes, (d, w) -> restore(backup))
                .setNegativeButton(StringIds.no, null)
                .show().setOwnerActivity(activity);
    }

    /**
     * Replaces the database with the backup, then starts over at the login, as the users may
     * differ; the PIN is reset when they did.
     */
    private void restore(File backup) {
        HomeBuhProvider provider = new HomeBuhProvider();
        provider.connect(activity.getApplicationContext());
        Bundle oldUsers = readUsers(provider);
        String dbPath = provider.getDatabasePath();
        provider.disconnect();
        if (dbPath == null) return;
        File db = new File(dbPath);
        File tmp = new File(db.getParent(), "restore.tmp");
        tmp.delete();
        boolean ok;
        try {
            ok = backup.getName().endsWith(".enc") ? AppUtils.extractEncryptedZip(backup, tmp, BACKUP_KEY)
                    : AppUtils.copyFile(backup, tmp);
        } catch (Exception e) {
            ok = false;
        }
        if (!ok || !db.delete() || !tmp.renameTo(db)) {
            Toast.makeText(activity, StringIds.restoreFailed, Toast.LENGTH_LONG).show();
            return;
        }
        HomeBuhProvider.reopenDatabase(activity);
        provider = new HomeBuhProvider();
        provider.connect(activity.getApplicationContext());
        if (usersChanged(oldUsers, activity, provider)) {
            d.c.a.a.a.n.e_2.c().b().d();
            PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("pinEnableAsk").apply();
        }
        provider.disconnect();
        HBApp app = (HBApp) activity.getApplication();
        app.clearUserPrefs();
        app.setDbIsChanged(false);
        app.premiumFlagAny = true;
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
