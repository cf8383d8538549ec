package com.midabex.homebuh.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.R;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class HomeBuhProvider extends ContentProvider {

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static HashMap<String, String> projectionMap;
    private static HashMap<String, String> categoriesProjectionMap;
    private static HashMap<String, String> accountProjectionMap;
    private static HashMap<String, String> currencyProjectionMap;
    private static HashMap<String, String> accountsDetailsColumns;
    private static HashMap<String, String> accountsColumns;
    private static HashMap<String, String> cardNumbersColumns;

    private DatabaseHelper dbHelper = null;

    private interface AccountTransferColumns
    {
        String[] columns = {"_id", "Account", "Image", "Account_id", "NumCurrencyIn", "NumCurrencyIn_id", "NumCurrencyOut",
                "NumCurrencyOut_id", "MyDate", "MoneyIn", "MoneyOut", "Note"};
    }

    private interface DateColumns {
        String[] columns = {"_id", "MyDate"};
    }

    private interface IdDateColumns {
        String[] columns = {"_id", "MyDate"};
    }

    private interface TransactionColumns
    {
        String[] columns = {"_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "Account",
                "Account_id", "Image", "Money", "MyDate", "Unit", "Unit_id", "Rate", "Quantity"};
    }

    private interface DateSumColumns
    {
        String[] columns = {"_id", "MyDate", "_sum"};
    }

    private interface DebtColumns
    {
        String[] columns = {"_id", "Category", "Category_id", "DateClose", "DateRemind", "Note", "Account", "Account_id",
                "Image", "Money", "MyDate", "DebtPercent", "DebtStatus", "Rate", "PercentPeriod", "PercentPeriodStr",
                "DebtTypeAnn", "PercentStr", "Reminder", "Total"};
    }

    private int deleteRows(SQLiteDatabase db, String table, String selection, String[] selectionArgs)
    {
        // Always a physical delete, whatever the sync-agent setting.
        return db.delete(table, selection, selectionArgs);
    }

    // With sync agents present, rows are marked as deleted instead of being removed.
    private int softDelete(SQLiteDatabase db, String table, String selection, String[] selectionArgs)
    {
        int delCount = 0;

        if (!hasSyncAgents())
            delCount = db.delete(table, selection, selectionArgs);
        else
        {
            // With sync agents, rows are marked rather than removed. If every matching row already
            // has a nonzero Deleted, that count is returned and nothing is written. If any match
            // still has Deleted = 0, all matches are marked.
            markDeleted:
            {
                Cursor c = db.query(table,
                        new String[] { "Deleted" },
                        selection, selectionArgs,
                        null, null, null);
                if (c != null)
                {
                    if (c.getCount() > 0)
                    {
                        while (c.moveToNext())
                        {
                            if (c.getInt(0) == 0)
                            {
                                // A single live row cancels the already-deleted count, so the
                                // whole selection is re-marked below.
                                delCount = 0;
                                break;
                            }
                            delCount++;
                        }
                        c.close();
                        if (delCount > 0) break markDeleted;
                    }
                }

                // Each soft delete gets a marker one above the table's current maximum. For
                // example, if the max Deleted is 4, the rows get 5. The value stays 1 if the
                // cursor is null or has no row.
                long newID = 1;
                Cursor c2 = rawQuery("select max(deleted)+1 from " + table);
                if (c2 != null)
                {
                    if (c2.moveToFirst()) newID = c2.getLong(0);
                    c2.close();
                }

                try
                {
                    ContentValues cv = new ContentValues();
                    cv.put("Deleted", newID);
                    cv.put("LastChange", System.currentTimeMillis() / 1000);
                    // The update reuses the caller's selection, so rows that were already deleted
                    // but match it also receive the new marker and timestamp. LastChange is in
                    // epoch seconds.
                    delCount = db.update(table, cv, selection, selectionArgs);
                }
                catch (Exception ex)
                {
                    // On failure the error is only logged, and delCount keeps its earlier value of
                    // zero.
                    Log.e("HomeBuh", ex.getMessage());
                }
            }
        }
        return delCount;
    }

    private String getCurrentCurrencyId()
    {
        // Returns null when no currency has been stored.
        return PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString("currentCurrencyID", null);
    }

    private String getCurrentUserId()
    {
        // Returns null when no user has been stored.
        return PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString("currentUserID", null);
    }

    public static String readRawResource(
            final int res,
            final Context context) {

        final InputStream inputStream = context.getResources().openRawResource(res);
        String strResult;

        try {
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);
            // Bytes are decoded with the platform default charset.
            strResult = new String(b);
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure terminates the process, so the assignment below never takes effect.
            System.exit(0);
            strResult = "...";
        };
        return strResult;
    }

    private Boolean hasSyncAgents()
    {
        // Defaults to false, so without the preference soft delete falls back to a real delete.
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("haveSyncAgents", false);
    }

    private Uri insertOrUnhide(SQLiteDatabase db, Uri uri, ContentValues values, String table, Uri contentUri, String[] hash)
    {
        Uri resUri = null;
        long rowId = 0;
        try {
            Log.d("insert", "table = " + table);
            Log.d("insert", "values = " + values);

            rowId = db.insert(table, null, values);
        } catch (Exception ex) {
            Log.e("HomeBuh", "Insert error: " + ex.getMessage());
        };

        // Android's insert returns -1 rather than throwing on a constraint failure, so any
        // non-positive id is treated as failure.
        if (rowId > 0) {
            resUri = ContentUris.withAppendedId(contentUri, rowId);
            Objects.requireNonNull(getContext()).getContentResolver().notifyChange(resUri, null);
        } else {
            // Insert failed: look for a hidden row with the same key columns and show it again.
            if ((hash != null) && (uriMatcher.match(uri) == 3)) {
                List<String> vals = new ArrayList<>();
                String msk = "";
                for (String s : hash) {
                    if (msk != "") msk = msk + " AND ";
                    if (values.containsKey(s) && (values.get(s) != null)) {
                        msk = msk + s + "=?";
                        vals.add(values.getAsString(s));
                    } else {
                        msk = msk + s + " is null";
                    };
                };
                msk = msk + " AND hidden=1 AND deleted=0";

                Cursor c = db.query(table, new String[] {"_id"}, msk,
                        vals.isEmpty() ? null: vals.toArray(new String[vals.size()]), null, null, null);

                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            // This also adds Hidden = 0 to the caller's ContentValues object. Only
                            // the first matching row is unhidden and returned.
                            values.put("Hidden", 0);
                            try {
                                db.update(table, values, "_id=" + c.getString(0),null);
                                resUri = ContentUris.withAppendedId(contentUri, c.getLong(0));
                                Objects.requireNonNull(getContext()).getContentResolver().notifyChange(resUri, null);
                            } catch (Exception ex) {
                                Log.e("HomeBuh", "Update error: " + ex.getMessage());
                                resUri = null;
                            }
                        }
                    } finally {
                        c.close();
                    };
                };
            };
        };
        return resUri;
    };

    @SuppressLint("ApplySharedPref")
    private void markDbChanged()
    {
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit().putBoolean("dbIsChanged", true)
                .commit();
    }

    public void connect(Context context)
    {
        // Repeated calls keep the existing helper. The context is used only the first time.
        if (dbHelper == null)
            dbHelper = new DatabaseHelper(context);
    }

    public void disconnect()
    {
        if (dbHelper != null)
        {
            Log.i("HomeBuh", "DisconnectFromDB! ");
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.getPath();
                try {
                    // Checkpointing and then leaving WAL mode folds the write-ahead log into the
                    // main file, so the file holds all committed data by itself. Each step's
                    // failure is ignored so the close still happens.
                    db.execSQL("PRAGMA wal_checkpoint;");
                } catch (Exception ex) {
                    ex.printStackTrace();
                };

                try {
                    db.execSQL("PRAGMA journal_mode=DELETE;");
                } catch (Exception ex) {
                    ex.printStackTrace();
                };

                db.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            };
            dbHelper.close();
            // Clearing the helper lets a later connect() open a fresh one.
            dbHelper = null;
            SQLiteDatabase.releaseMemory();
        }
    }

    public void copyDebtsForCurrency(Long fromCurrencyId, Long toCurrencyId)
    {
        if (dbHelper != null)
        {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                // The script gets the target currency id as %1 and the source id as %2, in that
                // order.
                String sql =
                        String.format(readRawResource(R.raw.copy_debts_for_currency, dbHelper.context), toCurrencyId, fromCurrencyId);
                dbHelper.executeScript(db, sql);

                Cursor c = rawQuery(
                        "select * from Creditors where Deleted = 0 and NumCurrency = " + fromCurrencyId);
                if (c == null) return;
                while (c.moveToNext())
                {
                    Long fromId = c.getLong(c.getColumnIndex("_id"));
                    ContentValues vals = new ContentValues();
                    vals.put("Account", c.getLong(c.getColumnIndex("Account")));
                    vals.put("Category", c.getLong(c.getColumnIndex("Category")));
                    vals.put("DateClose", c.getLong(c.getColumnIndex("DateClose")));
                    vals.put("DateRemind", c.getLong(c.getColumnIndex("DateRemind")));
                    vals.put("DebtPercent", c.getDouble(c.getColumnIndex("DebtPercent")));
                    vals.put("DebtStatus", c.getInt(c.getColumnIndex("DebtStatus")));
                    vals.put("DebtTypeAnn", c.getInt(c.getColumnIndex("DebtTypeAnn")));
                    // Money is read raw and divided by 10000 before going through insert(). For
                    // example, 1250000 becomes 125.0. The Back-table copy below does the same in
                    // SQL.
                    vals.put("Money", c.getDouble(c.getColumnIndex("Money")) / 10000);
                    vals.put("MyDate", c.getLong(c.getColumnIndex("MyDate")));
                    vals.put("Note", c.getString(c.getColumnIndex("Note")));
                    vals.put("PercentPeriod", c.getDouble(c.getColumnIndex("PercentPeriod")));
                    vals.put("PercentPeriodStr", c.getInt(c.getColumnIndex("PercentPeriodStr")));
                    vals.put("PercentStr", c.getInt(c.getColumnIndex("PercentStr")));
                    vals.put("Rate", c.getDouble(c.getColumnIndex("Rate")));
                    vals.put("Reminder", c.getInt(c.getColumnIndex("Reminder")));
                    vals.put("NumCurrency", toCurrencyId);
                    Uri toId = insert(HomeBuhContract.CreditorsContract.contentUri, vals);
                    // Stops at the first failed insert. Copies made before it stay in the
                    // database.
                    if (toId == null) return;
                    // Copies the source creditor's history rows to the new creditor. %1 is the
                    // target currency, %2 the source currency, %3 the new row id taken from the
                    // returned URI, and %4 the source row id.
                    sql = String.format(
                            "insert into CreditorsBack (CiklCred, Money, MyDate, Note, Rate, account, NumCurrency)\n" +
                                    "  select %3$d, Money / 10000.0, MyDate, Note, Rate, account, %1$d from CreditorsBack\n" +
                                    "  where Deleted = 0 and NumCurrency = %2$d and CiklCred = %4$d;"
                            , toCurrencyId, fromCurrencyId, Long.parseLong(Objects.requireNonNull(toId.getLastPathSegment())), fromId);
                    dbHelper.executeScript(db, sql);
                };
                c.close();

                c = rawQuery(
                        "select * from Debtors where Deleted = 0 and NumCurrency = " + fromCurrencyId);
                if (c == null) return;
                while (c.moveToNext())
                {
                    Long fromId = c.getLong(c.getColumnIndex("_id"));
                    ContentValues vals = new ContentValues();
                    vals.put("Account", c.getLong(c.getColumnIndex("Account")));
                    vals.put("Category", c.getLong(c.getColumnIndex("Category")));
                    vals.put("DateClose", c.getLong(c.getColumnIndex("DateClose")));
                    vals.put("DateRemind", c.getLong(c.getColumnIndex("DateRemind")));
                    vals.put("DebtPercent", c.getDouble(c.getColumnIndex("DebtPercent")));
                    vals.put("DebtStatus", c.getInt(c.getColumnIndex("DebtStatus")));
                    vals.put("DebtTypeAnn", c.getInt(c.getColumnIndex("DebtTypeAnn")));
                    vals.put("Money", c.getDouble(c.getColumnIndex("Money")) / 10000);
                    vals.put("MyDate", c.getLong(c.getColumnIndex("MyDate")));
                    vals.put("Note", c.getString(c.getColumnIndex("Note")));
                    vals.put("PercentPeriod", c.getDouble(c.getColumnIndex("PercentPeriod")));
                    vals.put("PercentPeriodStr", c.getInt(c.getColumnIndex("PercentPeriodStr")));
                    vals.put("PercentStr", c.getInt(c.getColumnIndex("PercentStr")));
                    vals.put("Rate", c.getDouble(c.getColumnIndex("Rate")));
                    vals.put("Reminder", c.getInt(c.getColumnIndex("Reminder")));
                    vals.put("NumCurrency", toCurrencyId);
                    Uri toId = insert(HomeBuhContract.DebtorsContract.contentUri, vals);
                    if (toId == null) return;
                    sql = String.format("insert into DebtorsBack (CiklDebt, Money, MyDate, Note, Rate, account, NumCurrency)\n" +
                            "  select %3$d, Money / 10000.0, MyDate, Note, Rate, account, %1$d from DebtorsBack\n" +
                            "  where Deleted = 0 and NumCurrency = %2$d and CiklDebt = %4$d;;"
                            , toCurrencyId, fromCurrencyId, Long.parseLong(Objects.requireNonNull(toId.getLastPathSegment())), fromId);
                    dbHelper.executeScript(db, sql);
                };
                c.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        };
    };

    public String getDatabasePath()
    {
        // Returns null when not connected or when opening the database fails. The database is
        // closed after its path is read.
        String result = null;
        if (dbHelper != null) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                result = db.getPath();

                Log.i("HomeBuh", "Database path is " + result);

                try {
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    ex.printStackTrace();
                };
                db.close();
                SQLiteDatabase.releaseMemory();
            } catch (Exception ex) {
                ex.printStackTrace();
                result = null;
            };
        };
        return result;
    };

}
