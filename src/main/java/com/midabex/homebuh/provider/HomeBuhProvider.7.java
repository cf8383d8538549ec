package com.midabex.homebuh.provider;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.c0;
import com.dropbox.core.v2.files.o0;
import com.dropbox.core.v2.files.y;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.SqlScripts;
import com.midabex.homebuh.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Each columns array fixes both a list of names and their order. Reordering one changes the index
 * each name sits at.
 */
public class HomeBuhProvider extends ContentProvider {

    private interface BalanceColumns {
        public static final String[] columns = new String[]{"_id", "Account", "Image", "Mydate", "Incomes", "Expenses", "Total", "Exchange", "AccountTransfer", "Creditors", "CreditorsBack", "Debtors", "DebtorsBack", "StartBalans", "Other"};

        /**
         * Has no _id, Account, Image or date column. It starts with "Count", followed by the same
         * amount columns as columns.
         */
        public static final String[] countColumns = new String[]{"Count","Incomes", "Expenses", "Total", "Exchange", "AccountTransfer", "Creditors", "CreditorsBack", "Debtors", "DebtorsBack", "StartBalans", "Other"};

    }

    private interface CurrencyRateColumns {
        public static final String[] columns = new String[]{"_id", "MyCurrency", "MyCurrency_id",
                "Rate", "MyDate"};
    }

    private interface TransferColumns {
        public static final String[] columns = new String[]{"_id", "Account", "Image",
                "Account_id", "NumCurrencyIn", "NumCurrencyIn_id", "NumCurrencyOut", "NumCurrencyOut_id", "MyDate", "MoneyIn","MoneyOut", "Note"};
    }

    private interface DateColumns {
        public static final String[] columns = new String[]{"_id", "MyDate"};
    }

    private interface AccountTransferColumns2 {
        public static final String[] columns = new String[]{"_id", "AccountIn", "AccountOut",
                "AccountIn_id", "AccountOut_id", "MyDate", "MyMoney", "Note", "NumCurrency",
                "AccountIn_image", "AccountIn_image"};
    }

    private interface AccountTransferColumns {
        public static final String[] columns = new String[]{"_id", "MyDate"};
    }

    private interface CategoryEntryColumns {
        public static final String[] columns = new String[]{"_id", "Category", "Category_id",
                "CategoryParent", "CategoryParent_id", "Note", "Account", "Account_id", "Image",
                "Money", "MyDate", "Unit", "Unit_id", "Rate", "Quantity", "NumCurrency"};
    }

    private interface CategoryEntryCurrencyColumns {
        public static final String[] columns = new String[]{"_id", "Category", "Category_id",
                "CategoryParent", "CategoryParent_id", "Note", "Account", "Account_id", "Image",
                "Money", "MyDate", "Unit", "Unit_id", "Rate", "Quantity", "NumCurrency"};
    }

    private interface TransactionColumns {
        public static final String[] columns = new String[]{"_id", "Category", "Category_id",
                "CategoryParent", "CategoryParent_id", "Note", "Account", "Account_id", "Image",
                "Money", "MyDate", "Unit", "Unit_id", "Rate", "Quantity"};
    }

    private interface CategoryColumns {
        public static final String[] columns = new String[]{"_id", "Category", "Category_id",
                "CategoryParent", "CategoryParent_id", "Note", "Account", "Account_id", "Image",
                "Money", "MyDate", "Unit", "Unit_id", "Rate", "Quantity"};
    }

    private interface DateSumColumns {
        public static final String[] columns = new String[]{"_id", "MyDate", "_sum"};
    }

    private interface CardNumberSumColumns {
        public static final String[] columns = new String[]{"_id", "MyDate", "_sum"};
    }


    private interface PeriodicColumns {
        public static final String[] columns = new String[]{"_id", "Category", "Category_id",
                "CategoryParent", "CategoryParent_id", "Note", "Account", "Account_id", "Image",
                "Money", "MyDate", "Unit", "Unit_id", "Period", "Quantity", "Days", "NumCurrency"};
    }


    private interface PeriodicAltColumns {
        public static final String[] columns = new String[]{"_id", "Category", "Category_id",
                "CategoryParent", "CategoryParent_id", "Note", "Account", "Account_id", "Image",
                "Money", "MyDate", "Unit", "Unit_id", "Period", "Quantity", "Days", "NumCurrency"};
    }

    private interface DaySumColumns {
        public static final String[] columns = new String[]{"_id", "MyDate", "_sum"};
    }

    private interface DaySumAltColumns {
        public static final String[] columns = new String[]{"_id", "MyDate", "_sum"};
    }

    private interface DebtColumns {
        public static final String[] columns = new String[]{"_id", "Category", "Category_id",
                "DateClose", "DateRemind",
                "Note", "Account", "Account_id", "Image",
                "Money", "MyDate", "DebtPercent", "DebtStatus",
                "Rate", "PercentPeriod", "PercentPeriodStr",
                "DebtTypeAnn", "PercentStr", "Reminder", "Total"};
    }

    private static HashMap<String, String> cardNumbersColumns;
    private static HashMap<String, String> activationColumns;
    private static HashMap<String, String> accountsColumns;
    private static HashMap<String, String> accountsDetailsColumns;
    private static HashMap<String, String> planExpensesSumColumns;

    private static HashMap<String, String> planIncomesSumColumns;
    private static HashMap<String, String> expensesSumColumns;
    private static HashMap<String, String> incomesSumColumns;
    private static HashMap<String, String> creditorsColumns;
    private static HashMap<String, String> debtorsColumns;
    private static HashMap<String, String> creditorsBackColumns;
    private static HashMap<String, String> debtorsBackColumns;
    private static HashMap<String, String> budgetExpColumns;

    private static HashMap<String, String> budgetIncColumns;
    private static HashMap<String, String> accountProjectionMap;
    private static HashMap<String, String> categoriesProjectionMap;
    private static HashMap<String, String> planProjectionMap;
    private static HashMap<String, String> planExpensesColumns;
    private static HashMap<String, String> planIncomesColumns;
    private static HashMap<String, String> planExpensesEventColumns;
    private static HashMap<String, String> planIncomesEventColumns;
    private static HashMap<String, String> projectionMap;
    private static HashMap<String, String> currencyProjectionMap;
    private static HashMap<String, String> projectionMap24;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        Context context;

        DatabaseHelper(Context ctx) {
            // The version 39 must match setDatabaseVersion in onCreate. Android calls onCreate for
            // a new file and onUpgrade when the stored user_version is lower. The default
            // onDowngrade throws if the stored version is higher.
            super(ctx, "homebuh.db", null, 39);
            context=ctx;

            // Write-ahead logging stays off so every committed change lives in the single database
            // file that backupDatabase copies on its own. With WAL on, recent commits could sit in
            // a separate -wal file that the copy would miss.
            setWriteAheadLoggingEnabled(false);
        }
        @Override
        public SQLiteDatabase getWritableDatabase() {
            SQLiteDatabase db=super.getWritableDatabase();
            // recursive_triggers is a per-connection setting that SQLite does not store, so it is
            // set each time a writable handle is fetched. onCreate and onUpgrade run inside
            // super.getWritableDatabase(), before this line, so their scripts run with it still
            // off.
            db.execSQL("PRAGMA recursive_triggers = 1");
            return db;
        }

        /**
         * Statements are split on ";;", not ";", so a single statement with inner semicolons, such
         * as a trigger body, stays whole. onCreate and onUpgrade already hold SQLiteOpenHelper's
         * transaction, so this one is nested. A statement that throws leaves it unmarked, and the
         * whole outer upgrade rolls back.
         */
        void executeScript(SQLiteDatabase db,String partialSql){
            db.beginTransaction();
            try{
                String[] lines=partialSql.split(";;");
                for(String s: lines){
                    s=s.trim();
                    // lines starting with '-' are SQL comments
                    if (s.charAt(0)=='-') continue;
                    if (s.length()>0){
                        db.execSQL(s);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * String.replace swaps every occurrence of "nameid" in the template, including inside
         * longer words. The same template can therefore be run once per id, as with "1" and "2"
         * below.
         */
        void executeNamedScript(SQLiteDatabase db, String nameid){
            String namedTemplateSql=readRawResource(SqlScripts.namedTemplate,context);
            namedTemplateSql=namedTemplateSql.replace("nameid",nameid);
            executeScript(db, namedTemplateSql);
        }

        /**
         * Builds the current schema directly from the five create scripts, in this order, with no
         * upgrade steps. Because of the outer transaction, a failure in any script leaves no
         * tables behind.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            String partialSql=readRawResource(SqlScripts.createTablesA, context);
            executeScript(db,partialSql);
            partialSql=readRawResource(SqlScripts.createTablesB, context);
            executeScript(db,partialSql);
            partialSql=readRawResource(SqlScripts.createTablesC, context);
            executeScript(db,partialSql);
            partialSql=readRawResource(SqlScripts.createTablesD, context);
            executeScript(db,partialSql);
            partialSql=readRawResource(SqlScripts.createTablesE, context);
            executeScript(db,partialSql);
            // Must equal the version passed to the constructor. The Settings_android table must
            // already exist from the create scripts, or the query in setDatabaseVersion throws.
            setDatabaseVersion(db, 39);
        }

        /**
         * Keeps a copy of the schema version in the Settings_android row named "baseversion", next
         * to SQLite's own user_version. The row is inserted when missing and updated otherwise, so
         * repeated calls never add a second row.
         */
        private void setDatabaseVersion(SQLiteDatabase arg_db, int version){
            final String sql = "SELECT SettingName, SettingValue FROM Settings_android WHERE SettingName=?";
            Cursor cursor = arg_db.rawQuery(sql, new String[]{"baseversion"});
            ContentValues cv=new ContentValues();
            final String where="SettingName=?";
            cv.put("SettingValue", version);
            if (cursor == null || cursor.getCount() == 0) {
                cv.put("SettingName", "baseversion");
                arg_db.insert("Settings_android", null, cv);
            } else {
                arg_db.update("Settings_android", cv, where, new String[]{"baseversion"});
                cursor.close();
            }
        }

        /**
         * The blocks fall through on purpose. Each one runs when oldVersion is at or below its
         * step, so a database at version 20 runs every block from "<= 21" up to "<= 38", in
         * ascending order. upgradeToN runs when oldVersion == N, so it takes version N to the next
         * one. Keep the blocks ascending, and when raising the version to 40 add an "oldVersion <=
         * 39" block here.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("HomeBuh", "Upgrading database from version " + oldVersion +
                    " to " + newVersion);
            String partialSql;
            if (oldVersion<=2) {
                partialSql = readRawResource(SqlScripts.upgradeTo2, context);
                executeScript(db, partialSql);
            }
            if (oldVersion <= 3) {
                executeNamedScript(db, "1");
                executeNamedScript(db, "2");
            }
            if (oldVersion <= 4) {
                partialSql = readRawResource(SqlScripts.upgradeTo4, context);
                executeScript(db, partialSql);
            }
            if (oldVersion <= 8) {
                partialSql = readRawResource(SqlScripts.upgradeTo8, context);
                executeScript(db, partialSql);
            }
            if (oldVersion <= 9) {
                partialSql = readRawResource(SqlScripts.upgradeTo9, context);
                executeScript(db, partialSql);
            }
            if (oldVersion <= 10) {
                partialSql = readRawResource(SqlScripts.upgradeTo10, context);
                executeScript(db, partialSql);
            }
            if (oldVersion <= 12) {
                partialSql = readRawResource(SqlScripts.upgradeTo12, context);
                executeScript(db, partialSql);
            }
            if (oldVersion <= 13) {
                partialSql = readRawResource(SqlScripts.upgradeTo13, context);
                executeScript(db, partialSql);
            }
            if (oldVersion <= 14) {
                partialSql = readRawResource(SqlScripts.upgradeTo14, context);
                executeScript(db, partialSql);
            }
            if (oldVersion <= 15) {
                partialSql = readRawResource(SqlScripts.upgradeTo15, context);
                executeScript(db, partialSql);
            }
            if (oldVersion <= 16) {
                partialSql = readRawResource(SqlScripts.upgradeTo16, context);
                executeScript(db, partialSql);
            }
            if (oldVersion <= 17) {
                partialSql = readRawResource(SqlScripts.upgradeTo17, context);
                executeScript(db, partialSql);
            }
            if (oldVersion <= 18) {
                partialSql = readRawResource(SqlScripts.upgradeTo18, context);
                executeScript(db, partialSql);
            }
            if (oldVersion <= 19) {
                partialSql = readRawResource(SqlScripts.upgradeTo19, context);
                executeScript(db, partialSql);
            }
            if (oldVersion <= 21) {
                partialSql = readRawResource(SqlScripts.upgradeTo21, context);

                executeScript(db, partialSql);
            }
            if (oldVersion <=22){
                partialSql = readRawResource(SqlScripts.upgradeTo22, context);

                executeScript(db, partialSql);
            }


            if (oldVersion <=23){

                partialSql = readRawResource(SqlScripts.upgradeTo23, context);

                executeScript(db, partialSql);

                partialSql = readRawResource(SqlScripts.upgradeTo23Extra, context);

                executeScript(db, partialSql);

            }

            if (oldVersion <=24) {

                partialSql = readRawResource(SqlScripts.upgradeTo24, context);

                executeScript(db, partialSql);

                partialSql = readRawResource(SqlScripts.upgradeTo24Extra, context);

                executeScript(db, partialSql);

            }

            if (oldVersion <=25) {

                partialSql = readRawResource(SqlScripts.upgradeTo25, context);

                executeScript(db, partialSql);


            }

            if (oldVersion <=26) {

                partialSql = readRawResource(SqlScripts.upgradeTo26, context);

                executeScript(db, partialSql);


            }
            if (oldVersion <=27) {

                partialSql = readRawResource(SqlScripts.upgradeTo27, context);

                executeScript(db, partialSql);


            }
            if (oldVersion <=28) {

                partialSql = readRawResource(SqlScripts.upgradeTo28, context);

                executeScript(db, partialSql);


            }
            if (oldVersion <=29) {

                partialSql = readRawResource(SqlScripts.upgradeTo29, context);

                executeScript(db, partialSql);


            }
            if (oldVersion <=30) {
                // Runs inside the open upgrade transaction, after the blocks for older versions
                // have executed. In local mode it is skipped when any file in the backup folder
                // already has "fix_" in its name. The Dropbox and Drive modes have no such check.
                backupDatabase(db.getPath(), "fix_");
                partialSql = readRawResource(SqlScripts.upgradeTo30, context);

                executeScript(db, partialSql);
                partialSql = readRawResource(SqlScripts.upgradeTo30Extra, context);
                executeScript(db, partialSql);

                // QRCodeTransaction is created only when sqlite_master has no table by that name,
                // so this step does not fail on databases that already have it.
                Cursor cur = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='QRCodeTransaction'", null);
                if (cur.moveToFirst()) {
                    int count = cur.getInt(0);
                    if (count==0) {
                        String qrcodeTableSql = readRawResource(SqlScripts.qrCodeTable, context);
                        executeScript(db, qrcodeTableSql);
                    }
                } else cur.close();

            }
            if (oldVersion <=31) {

                partialSql = readRawResource(SqlScripts.upgradeTo31, context);

                executeScript(db, partialSql);


            }
            if (oldVersion <=32) {

                partialSql = readRawResource(SqlScripts.upgradeTo32, context);

                executeScript(db, partialSql);


            }
            if (oldVersion <=33) {

                partialSql = readRawResource(SqlScripts.upgradeTo33, context);

                executeScript(db, partialSql);


            }
            if (oldVersion <=34) {

                partialSql = readRawResource(SqlScripts.upgradeTo34, context);

                executeScript(db, partialSql);


            }
            if (oldVersion <=35) {

                partialSql = readRawResource(SqlScripts.upgradeTo35, context);

                executeScript(db, partialSql);


            }
            if (oldVersion <=36) {

                partialSql = readRawResource(SqlScripts.upgradeTo36, context);

                executeScript(db, partialSql);


            }
            if (oldVersion <=37) {

                partialSql = readRawResource(SqlScripts.upgradeTo37, context);

                executeScript(db, partialSql);


            }

            if (oldVersion <=38) {

                partialSql = readRawResource(SqlScripts.upgradeTo38, context);

                executeScript(db, partialSql);


            }

            // Stamps the final version once, after all steps. Android sets user_version itself
            // when this method returns without throwing.
            setDatabaseVersion(db,newVersion);
        }

        private File getBackupDirectory(){
            SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            String backupPath=prefs.getString("backupPath",
                    AppUtils.getExternalDataPath(context)) + "/Backup";
            return new File(backupPath);
        }

        /**
         * Matches by substring, not prefix, so "old_fix_x.bak" also counts for the prefix "fix_".
         */
        private boolean containsBackup(File path, String backupPrefix){
            boolean found=false;
            File[] list = path.listFiles();
            for (File f : list) {
                if (f.getName().contains(backupPrefix)){
                    found=true;
                    break;
                }
            }
            return found;
        }

        /**
         * backupMode 0 copies the file locally and synchronously. Modes 1 and 2 copy it to a
         * temporary file in the cache and upload that copy on a background task, so the upload
         * reads a fixed snapshot rather than the live file. Any other mode value does nothing.
         * File names are prefix + ddMMyy_HHmmss + ".bak".
         */
        private void backupDatabase(String dbPath,String backupPrefix){
            // make a backup
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy_HHmmss");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The preference must be stored as a long. SharedPreferences.getLong throws
            // ClassCastException if it was saved as another type.
            long backupMode = prefs.getLong("backupMode", 0);
            // 0 - local, 1 - dropbox, 2 - drive
            if (backupMode == 0) {
                File currentDir = getBackupDirectory();

                // check that directory exists
                if (!currentDir.exists()) {
                    boolean made = currentDir.mkdirs();
                    if (!made)
                        return;
                }
                File[] dirs = currentDir.listFiles();
                // listFiles returns null when the path is not a readable directory. In that case
                // no backup is made.
                if (dirs == null) return;

                if (containsBackup(currentDir,backupPrefix)) return;

                if (dbPath == null || !currentDir.canWrite()) {
                    return;
                }
                File backupFile = new File(currentDir.getAbsolutePath() + "/" + backupPrefix +
                        sdf.format(new Date()) +
                        ".bak");
                try {
                    AppUtils.copyFile(new File(dbPath), backupFile);

                    HBApp app = ((HBApp) context.getApplicationContext());
                    // Cleared only after the copy succeeds. An IOException from copyFile skips
                    // this line and the pruning below.
                    app.setDbIsChanged(false);

                    // purge old backup files
                    ArrayList<HashMap<String, Object>> dirList = AppUtils.listBackupFiles(getBackupDirectory());

                    // The limit is stored as a string. An unparsable value leaves bck_limit at 0,
                    // and 0 or less disables pruning. Pruning counts every entry listBackupFiles
                    // returns, whatever its prefix.
                    final String backuplimit = PreferenceManager.getDefaultSharedPreferences(context).
                            getString("backuplimit", "20");
                    int bck_limit = 0;
                    try {
                        bck_limit = Integer.parseInt(backuplimit);
                    } catch (NumberFormatException e) {
                    }
                    if (bck_limit > 0) {
                        // Removes entries from the end of the list until bck_limit remain. For
                        // example, 23 entries with a limit of 20 delete the last 3. Each entry is
                        // dropped from the list even if delete() fails, so the loop always ends.
                        while (dirList.size() > bck_limit) {
                            HashMap<String, Object> file = dirList.get(dirList.size() - 1);
                            String filename = file.get("_id").toString();
                            File ff = new File(filename);
                            ff.delete();
                            dirList.remove(file);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (backupMode == 1) {
                com.dropbox.core.o.a dbxClient = AppUtils.createDropboxClient(context);
                if (dbxClient != null) {
                    // A random UUID name keeps concurrent uploads from sharing a temporary file.
                    // The upload task deletes the file when it finishes.
                    String rand_str = UUID.randomUUID().toString();
                    File dir = context.getCacheDir();
                    String tempdb_path = dir.getAbsolutePath() + "/" + rand_str;
                    File tmp_db_file = new File(tempdb_path);
                    try {
                        AppUtils.copyFile(new File(dbPath), tmp_db_file);
                        // Dropbox gets a full path under "/backup/". Drive gets only the title,
                        // and its folder is resolved in the task.
                        String bakfilename = "/backup/" + backupPrefix + sdf.format(new Date()) + ".bak";
                        DropboxUploadTask task = new DropboxUploadTask(context, dbxClient, bakfilename, tmp_db_file);
                        task.execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (backupMode == 2) {
                Drive service = AppUtils.createDriveService(context);
                if (service != null) {
                    String rand_str = UUID.randomUUID().toString();
                    File dir = context.getCacheDir();
                    String tempdb_path = dir.getAbsolutePath() + "/" + rand_str;
                    File tmp_db_file = new File(tempdb_path);
                    try {
                        AppUtils.copyFile(new File(dbPath), tmp_db_file);
                        String bakfilename = backupPrefix + sdf.format(new Date()) + ".bak";
                        DriveUploadTask task = new DriveUploadTask(context, bakfilename, tmp_db_file);
                        task.execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private static class DriveUploadTask extends AsyncTask<Void, Long, Boolean> {

            private String errorMessage;
            HBApp app;
            public Context appContext;
            private String fileTitle;
            private Drive driveService;
            private Drive.Files.Insert insertRequest;
            private long fileSize;
            private int backupLimit = 20;
            private File backupFile;


            public DriveUploadTask(Context context, String title, File file) {
                this.appContext = context;
                app = (HBApp) context.getApplicationContext();

                try {
                    final String backuplimit = PreferenceManager.getDefaultSharedPreferences(context).
                            getString("backuplimit", "20");
                    // Any parse failure sets the limit to 0, which turns pruning off for this
                    // upload.
                    backupLimit = Integer.parseInt(backuplimit);
                } catch (Exception e) {
                    backupLimit = 0;
                }

                fileSize = file.length();
                driveService = AppUtils.createDriveService(context.getApplicationContext());
                fileTitle = title;
                backupFile = file;
            }


            /**
             * Report upload progress.
             *
             * @param uploader Media uploader.
             */
            private void reportUploadProgress(MediaHttpUploader uploader) throws IOException {
                if (uploader != null) {
                    // getProgress is a fraction from 0 to 1, scaled to percent. The cast
                    // truncates, so 0.425 becomes 42 and 0.999 becomes 99.
                    publishProgress((long) (uploader.getProgress() * 100));
                }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                if (driveService == null) {
                    return false;
                }
                try {

                    FileContent mediaContent = new FileContent("application/octet-stream", backupFile);
                    com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
                    body.setTitle(fileTitle);

                    String backupFolderId = AppUtils.getOrCreateBackupFolder(driveService);
                    body.setParents(Collections.singletonList(new ParentReference().setId(backupFolderId)));
                    body.setMimeType("application/octet-stream");

                    // Insert a file
                    insertRequest = driveService.files().insert(body, mediaContent);

                    MediaHttpUploader uploader = insertRequest.getMediaHttpUploader();
                    uploader.setProgressListener(progress -> reportUploadProgress(progress));

                    com.google.api.services.drive.model.File parentfile =
                            insertRequest.execute();

                    // A null result returns false before pruning, so nothing is deleted for a
                    // failed insert.
                    if (parentfile == null) {
                        return Boolean.FALSE;
                    }

                    if (backupLimit > 0) {
                        // Counts both MIME types in the backup folder, whatever their titles, so
                        // older zip backups are pruned together with .bak files.
                        final String q = "'" + backupFolderId + "' in parents and (mimeType='application/octet-stream' or mimeType='application/x-zip')";
                        List<com.google.api.services.drive.model.File> files = new ArrayList<com.google.api.services.drive.model.File>();
                        Drive.Files.List request = driveService.files().list()
                                .setQ(q);

                        // Keeps fetching pages until no next-page token is returned. An error on
                        // one page ends paging, and pruning then works on the pages already
                        // fetched.
                        do {
                            try {
                                FileList fileList = request.execute();

                                files.addAll(fileList.getItems());
                                request.setPageToken(fileList.getNextPageToken());
                            } catch (IOException error) {
                                System.out.println("An error occurred: " + error);
                                request.setPageToken(null);
                            }
                        } while (request.getPageToken() != null &&
                                request.getPageToken().length() > 0);
                        // newest first
                        Collections.sort(files, (f1, f2) -> {
                            Date d1 = new Date(f1.getModifiedDate().getValue());
                            Date d2 = new Date(f2.getModifiedDate().getValue());
                            return d1.compareTo(d2) * -1;
                        });
                        while (files.size() > backupLimit) {
                            com.google.api.services.drive.model.File file = files.get(files.size() - 1);
                            try {
                                driveService.files().delete(file.getId()).execute();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Removed from the list even when the delete fails, so the loop always
                            // ends.
                            files.remove(file);
                        }
                    }


                    return true;

                } catch (UserRecoverableAuthIOException e) {
                    errorMessage = "Authorization error.";
                    e.printStackTrace();
                } catch (IOException e) {
                    errorMessage = "Network error.  Try again.";
                    e.printStackTrace();
                }
                return false;
            }

            /**
             * Runs on the UI thread whatever the result. The flag is cleared and the temporary
             * copy deleted even when the upload failed.
             */
            @Override
            protected void onPostExecute(Boolean result) {

                app.setDbIsChanged(false);
                backupFile.delete();
            }

        }

        private static class DropboxUploadTask extends AsyncTask<Void, Long, Boolean> {

            private final Context context;
            private final com.dropbox.core.o.a dropboxClient;
            private final String remotePath;
            private final File backupFile;
            HBApp app;
            private int backupLimit = 20;

            public DropboxUploadTask(Context context, com.dropbox.core.o.a dropboxClient, String remotePath, File backupFile) {
                this.context = context;
                app = (HBApp) context.getApplicationContext();

                try {
                    final String backuplimit = PreferenceManager.getDefaultSharedPreferences(context).
                            getString("backuplimit", "20");
                    backupLimit = Integer.parseInt(backuplimit);
                } catch (Exception e) {
                    backupLimit = 0;
                }

                this.dropboxClient = dropboxClient;

                this.remotePath = remotePath;
                this.backupFile = backupFile;
            }


            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // "/backup" must be a folder, not a file
                    c0 file_entry=dropboxClient.a().h("/backup");
                    // Ends with false before the local file is opened, so no upload happens in
                    // this case.
                    if (file_entry instanceof com.dropbox.core.v2.files.o) return Boolean.FALSE;

                    FileInputStream in =  new FileInputStream(backupFile);

                    // Upload the file
                    com.dropbox.core.v2.files.o metadata =(com.dropbox.core.v2.files.o) dropboxClient.a().l(remotePath).
                            d(o0.b).
                            b(in);

                        if (metadata != null) {
                            // Pruning runs only after an upload that returned metadata. A
                            // DbxException while pruning is caught here, so the result stays true.
                            if (backupLimit > 0) {
                                try {
                                    y result = dropboxClient.a().j("/backup");
                                    ArrayList<com.dropbox.core.v2.files.o> list = new ArrayList<>();

                                    if (result.a() != null)
                                        for (c0 f : result.a()) {
                                            if (f instanceof com.dropbox.core.v2.files.o) list.add((com.dropbox.core.v2.files.o)f);
                                        }
                                    Collections.sort(list, (f1, f2) -> f1.f().compareTo(f2.f()) * -1);
                                    // Each pass removes one entry from the list, so the loop ends
                                    // once backupLimit entries remain.
                                    while (list.size() > backupLimit) {
                                        com.dropbox.core.v2.files.o file = list.get(list.size() - 1);
                                        dropboxClient.a().d(file.a());
                                        list.remove(file);
                                    }
                                } catch (DbxException e) {
                                    e.printStackTrace();
                                }
                            }
                            return true;
                        } else {
                            return false;
                        }

                } catch (DbxException | IOException e) {
                }

                return false;
            }

            /**
             * Like the Drive task, this clears the flag and deletes the temporary copy whether or
             * not the upload succeeded.
             */
            @Override
            protected void onPostExecute(Boolean result) {
                app.setDbIsChanged(false);
                backupFile.delete();
            }
        }
    }


}
