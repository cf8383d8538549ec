package com.midabex.homebuh.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.AccountTransferContract;
import com.midabex.homebuh.AccountsContract;
import com.midabex.homebuh.AccountsDetailsByDateContract;
import com.midabex.homebuh.ExchangeContract;
import com.midabex.homebuh.RateContract;
import java.util.Date;
import java.util.HashMap;

/**
 * Content provider for the bookkeeping tables. Each URI maps through uriMatcher to an integer
 * code, and every method switches on that code, so a code must mean the same table in delete and
 * getType. Most deletes go through softDelete; Sync and the plan event tables are removed with
 * db.delete directly.
 */
public class HomeBuhProvider extends ContentProvider {

    /**
     * With NO_MATCH as the root code, an unregistered URI matches as -1 and falls to the default
     * branch, which throws.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static HashMap<String, String> projectionMap;
    private static HashMap<String, String> planProjectionMap;
    private static HashMap<String, String> accountsColumns;
    private DatabaseHelper dbHelper = null;

    private interface TransactionQuery {
        String[] PROJECTION = {"_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "Account",
                "Account_id", "Image", "Money", "MyDate", "Unit", "Unit_id", "Rate", "Quantity"};
    }

    /**
     * commit is used on purpose because it writes synchronously. The cleared currency keys are
     * stored before delete returns and before any observer is notified.
     */
    @Override
    @SuppressLint("ApplySharedPref")
    public int delete(Uri uri, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        String id;
        String path;

        // This runs before the switch, so any code other than 59 and 61 marks the data changed,
        // including a code that then throws as unknown. Single event rows (60, 62) are not
        // excluded.
        int uriCode = uriMatcher.match(uri);
        // deleting plan events does not mark the data as changed
        if (uriCode != 59 &&
                uriCode != 61) {
            markDbChanged();
        }

        switch (uriCode) {

            case 1:
                count = softDelete(db, "Users", selection, selectionArgs);
                break;

            case 2:
                // The id from segment 1 is bound as an argument and never concatenated into the
                // SQL text.
                id = uri.getPathSegments().get(1);
                // "_id=?" comes first because prependArg puts the id at index 0. The caller's
                // selection is wrapped in parentheses so an OR inside it cannot widen the match
                // past this id. For example, "a=? OR b=?" with ["x","y"] becomes "_id=? AND (a=?
                // OR b=?)" with [id,"x","y"].
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = softDelete(db, "Users", selection, prependArg(id, selectionArgs));
                break;

            case 3:
                count = softDelete(db, "Accounts", selection, selectionArgs);
                // Account rows feed the per-date details and transfer views, so observers of those
                // URIs are told as well.
                getContext().getContentResolver().notifyChange(AccountsDetailsByDateContract.contentUri, null);
                getContext().getContentResolver().notifyChange(AccountTransferContract.contentUri, null);
                break;

            case 4:
                id = uri.getPathSegments().get(1);
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = softDelete(db, "Accounts", selection, prependArg(id, selectionArgs));
                getContext().getContentResolver().notifyChange(AccountsDetailsByDateContract.contentUri, null);
                getContext().getContentResolver().notifyChange(AccountTransferContract.contentUri, null);
                break;

            case 5:
                // Sync rows are removed with db.delete, not softDelete.
                count = db.delete("Sync", selection, selectionArgs);
                break;

            case 6:
                id = uri.getPathSegments().get(1);
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = db.delete("Sync", selection, prependArg(id, selectionArgs));
                break;

            case 7:
                count = softDelete(db, "Currency", selection, selectionArgs);
                // Currency rows feed the exchange and rate views.
                getContext().getContentResolver().notifyChange(ExchangeContract.contentUri, null);
                getContext().getContentResolver().notifyChange(RateContract.contentUri, null);
                // Any currency may match the caller's selection, so the stored current currency is
                // cleared every time, even if the current one was not deleted.
                PreferenceManager.getDefaultSharedPreferences(getContext())
                        .edit()
                        .remove("currentCurrencyID")
                        .remove("currentCurrencyShort")
                        .commit();
                // The in-memory copy is reset only when the application object is HBApp.
                if (getContext().getApplicationContext() instanceof HBApp) {
                    ((HBApp) getContext().getApplicationContext()).setCurrency(null, null);
                }
                break;

            case 8:
                id = uri.getPathSegments().get(1);
                // This is a plain string comparison, so the path id must match the stored id text
                // exactly; "07" does not match "7". It uses only the path id, so the keys are
                // cleared before the delete and whatever the delete's count.
                if (id.equals(getCurrentCurrencyId())) {
                    PreferenceManager.getDefaultSharedPreferences(getContext())
                            .edit()
                            .remove("currentCurrencyID")
                            .remove("currentCurrencyShort")
                            .commit();
                    if (getContext().getApplicationContext() instanceof HBApp) {
                        ((HBApp) getContext().getApplicationContext()).setCurrency(null, null);
                    }
                }
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = softDelete(db, "Currency", selection, prependArg(id, selectionArgs));
                getContext().getContentResolver().notifyChange(ExchangeContract.contentUri, null);
                getContext().getContentResolver().notifyChange(RateContract.contentUri, null);
                break;

            case 9:
                count = softDelete(db, "StartBalans", selection, selectionArgs);
                // A start balance changes the per-date account details.
                getContext().getContentResolver().notifyChange(AccountsDetailsByDateContract.contentUri, null);
                break;

            case 10:
                id = uri.getPathSegments().get(1);
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = softDelete(db, "StartBalans", selection, prependArg(id, selectionArgs));
                getContext().getContentResolver().notifyChange(AccountsDetailsByDateContract.contentUri, null);
                break;
            case 12:
                count = deleteRows(db, "AccountsDetailsByDate", selection, selectionArgs);
                break;

            case 14:
                count = softDelete(db, "AccountTransfer", selection, selectionArgs);
                // A transfer changes account balances and the per-date details.
                getContext().getContentResolver().notifyChange(AccountsContract.contentUri, null);
                getContext().getContentResolver().notifyChange(AccountsDetailsByDateContract.contentUri, null);
                break;

            case 15:
                id = uri.getPathSegments().get(1);
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = softDelete(db, "AccountTransfer", selection, prependArg(id, selectionArgs));
                getContext().getContentResolver().notifyChange(AccountsContract.contentUri, null);
                getContext().getContentResolver().notifyChange(AccountsDetailsByDateContract.contentUri, null);
                break;

            case 17:
                count = softDelete(db, "Rate", selection, selectionArgs);
                break;

            case 18:
                id = uri.getPathSegments().get(1);
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = softDelete(db, "Rate", selection, prependArg(id, selectionArgs));
                break;

            case 19:
                count = softDelete(db, "Exchange", selection, selectionArgs);
                break;

            case 20:
                id = uri.getPathSegments().get(1);
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = softDelete(db, "Exchange", selection, prependArg(id, selectionArgs));
                break;

            case 21:
                count = softDelete(db, "Expenses", selection, selectionArgs);
                break;

            case 22:
                id = uri.getPathSegments().get(1);
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = softDelete(db, "Expenses", selection, prependArg(id, selectionArgs));
                break;

            case 23:
                count = softDelete(db, "Incomes", selection, selectionArgs);
                break;

            case 24:
                id = uri.getPathSegments().get(1);
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = softDelete(db, "Incomes", selection, prependArg(id, selectionArgs));
                break;

            // All category variants, including the expense, income, sub, debtor and creditor ones,
            // share the one Category table. List codes use this branch and item codes use the next
            // one.
            case 27:
            case 29:
            case 31:
            case 33:
            case 35:
            case 37:
            case 25:
                count = softDelete(db, "Category", selection, selectionArgs);
                break;

            case 28:
            case 26:
            case 30:
            case 32:
            case 34:
            case 36:
            case 38:
                // Unlike the other item branches, the id is read from the last path segment.
                path = uri.getLastPathSegment();
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = softDelete(db, "Category", selection, prependArg(path, selectionArgs));
                break;

            case 39:
                count = softDelete(db, "Units", selection, selectionArgs);
                break;

            case 40:
                id = uri.getPathSegments().get(1);
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = softDelete(db, "Units", selection, prependArg(id, selectionArgs));
                break;

            case 41:
                count = softDelete(db, "Debtors", selection, selectionArgs);
                break;

            case 42:
                id = uri.getPathSegments().get(1);
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = softDelete(db, "Debtors", selection, prependArg(id, selectionArgs));
                break;

            case 43:
                count = softDelete(db, "Creditors", selection, selectionArgs);
                break;

            case 44:
                id = uri.getPathSegments().get(1);
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = softDelete(db, "Creditors", selection, prependArg(id, selectionArgs));
                break;

            case 45:
                count = softDelete(db, "DebtorsBack", selection, selectionArgs);
                break;

            case 46:
                id = uri.getPathSegments().get(1);
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = softDelete(db, "DebtorsBack", selection, prependArg(id, selectionArgs));
                break;

            case 47:
                count = softDelete(db, "CreditorsBack", selection, selectionArgs);
                break;

            case 48:
                id = uri.getPathSegments().get(1);
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = softDelete(db, "CreditorsBack", selection, prependArg(id, selectionArgs));
                break;

            case 49:
                count = softDelete(db, "BudgetExp", selection, selectionArgs);
                break;

            case 50:
                id = uri.getPathSegments().get(1);
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = softDelete(db, "BudgetExp", selection, prependArg(id, selectionArgs));
                break;

            case 51:
                count = softDelete(db, "BudgetInc", selection, selectionArgs);
                break;

            case 52:
                id = uri.getPathSegments().get(1);
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = softDelete(db, "BudgetInc", selection, prependArg(id, selectionArgs));
                break;

            case 53:
                count = softDelete(db, "PlanExpenses", selection, selectionArgs);
                break;

            case 54:
                id = uri.getPathSegments().get(1);
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = softDelete(db, "PlanExpenses", selection, prependArg(id, selectionArgs));
                break;

            case 55:
                count = softDelete(db, "PlanIncomes", selection, selectionArgs);
                break;

            case 56:
                id = uri.getPathSegments().get(1);
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = softDelete(db, "PlanIncomes", selection, prependArg(id, selectionArgs));
                break;

            case 59:
                // Plan event rows are removed with db.delete, not softDelete.
                count = db.delete("PlanExpensesEvent", selection, selectionArgs);
                break;

            case 60:
                id = uri.getPathSegments().get(1);
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = db.delete("PlanExpensesEvent", selection, prependArg(id, selectionArgs));
                break;

            case 61:
                count = db.delete("PlanIncomesEvent", selection, selectionArgs);
                break;

            case 62:
                id = uri.getPathSegments().get(1);
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = db.delete("PlanIncomesEvent", selection, prependArg(id, selectionArgs));
                break;
            case 81:
                count = deleteRows(db, "AccountsDetailsDates", selection, selectionArgs);
                break;
            case 71:
                count = deleteRows(db, "SMSJournal", selection, selectionArgs);
                break;

            case 73:
                count = softDelete(db, "CardNumbers", selection, selectionArgs);
                break;

            case 72:
                count = deleteRows(db, "SMSMatch", selection, selectionArgs);
                break;

            case 77:
                count = deleteRows(db, "QRCode", selection, selectionArgs);
                break;

            case 80:
                count = deleteRows(db, "QRCodeTransaction", selection, selectionArgs);
                break;

            case 78:
                count = softDelete(db, "QRMatch", selection, selectionArgs);
                break;
            case 83:
                count = deleteRows(db, "Settings_android", selection, selectionArgs);
                break;

            // Codes that getType knows but that have no branch here also end up here, such as
            // sums, group views, currency list (16) and details (82).
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers of the URI itself are notified after every handled branch, even when count is
        // 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Trims Sync history. Future timestamps are first clamped to now. Then every record except the
     * newest that is older than 60 days is removed. Exceptions are printed and swallowed, so
     * callers never see a failure.
     */
    public void deleteOldSyncRecords() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // strftime('%s','now') gives the current Unix time in seconds as text. The cast makes
            // the comparison numeric. Clamping means a record stamped ahead of the clock can never
            // sit permanently as the newest or produce a negative age.
            db.execSQL("update Sync set LastSync=strftime('%s','now') where LastSync>cast(strftime('%s','now') as integer)");
            Cursor c = db.rawQuery("select _id,lastsync from sync order by lastsync desc", null);
            Long d;
            // Milliseconds are divided by 1000 to match the seconds stored in LastSync.
            Long endTime = new Date().getTime() / 1000;
            if (c != null) {
                try {

                    // the newest record is skipped, so it is always kept
                    c.moveToFirst();
                    // On an empty cursor moveToFirst and moveToNext both return false, so nothing
                    // is deleted.
                    while (c.moveToNext()) {
                        d = c.getLong(1);
                        // 60*60*24*60 = 5,184,000 seconds, which is 60 days. A record synced 61
                        // days ago is 5,270,400 seconds old and is removed.
                        if (endTime - d > 60 * 60 * 24 * 60) {
                            // The delete is by _id, so each row goes on its own.
                            db.execSQL("delete from sync where _id=?", new Object[]{c.getString(0)});
                        }
                    }

                } finally {
                    c.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the args with arg placed first, matching a "_id=?" placeholder at the start of the
     * selection. Null or empty args give a one-element array. ("5", ["x"]) gives ["5","x"].
     */
    private static String[] prependArg(String arg, String[] args) {
        if (args == null || args.length == 0) {
            return new String[]{arg};
        }
        String[] result = new String[args.length + 1];
        result[0] = arg;
        System.arraycopy(args, 0, result, 1, args.length);
        return result;
    }

    /**
     * Codes for a whole table or view return a vnd.android.cursor.dir type, and single-row codes
     * return vnd.android.cursor.item. Only the codes listed return a type; any other code throws,
     * even one that delete accepts.
     */
    @Override
    public String getType(
            Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.keepsoft.user";

            case 2:
                return "vnd.android.cursor.item/vnd.keepsoft.user";

            case 3:
                return "vnd.android.cursor.dir/vnd.keepsoft.account";

            case 4:
                return "vnd.android.cursor.item/vnd.keepsoft.account";

            case 5:
                return "vnd.android.cursor.dir/vnd.keepsoft.sync";

            case 6:
                return "vnd.android.cursor.item/vnd.keepsoft.sync";

            case 7:
                return "vnd.android.cursor.dir/vnd.keepsoft.currency";

            case 8:
                return "vnd.android.cursor.item/vnd.keepsoft.currency";

            case 16:
                return "vnd.android.cursor.dir/vnd.keepsoft.currencylist";

            case 9:
                return "vnd.android.cursor.dir/vnd.keepsoft.startbalans";

            case 10:
                return "vnd.android.cursor.item/vnd.keepsoft.startbalans";

            case 11:
                return "vnd.android.cursor.dir/vnd.keepsoft.accountsdetailssum";

            case 14:
                return "vnd.android.cursor.dir/vnd.keepsoft.accounttransfer";

            case 15:
                return "vnd.android.cursor.item/vnd.keepsoft.accounttransfer";

            case 12:
                return "vnd.android.cursor.dir/vnd.keepsoft.accountsdetailsbydate";

            case 17:
                return "vnd.android.cursor.dir/vnd.keepsoft.rate";

            case 18:
                return "vnd.android.cursor.item/vnd.keepsoft.rate";

            case 19:
                return "vnd.android.cursor.dir/vnd.keepsoft.exchange";

            case 20:
                return "vnd.android.cursor.item/vnd.keepsoft.exchange";

            case 21:
                return "vnd.android.cursor.dir/vnd.keepsoft.expenses";

            case 22:
                return "vnd.android.cursor.item/vnd.keepsoft.expenses";

            case 23:
                return "vnd.android.cursor.dir/vnd.keepsoft.incomes";

            case 24:
                return "vnd.android.cursor.item/vnd.keepsoft.incomes";

            case 25:
                return "vnd.android.cursor.dir/vnd.keepsoft.category";

            case 26:
                return "vnd.android.cursor.item/vnd.keepsoft.category";

            case 27:
                return "vnd.android.cursor.dir/vnd.keepsoft.categoryexpenses";

            case 28:
                return "vnd.android.cursor.item/vnd.keepsoft.categoryexpenses";

            case 29:
                return "vnd.android.cursor.dir/vnd.keepsoft.categoryincomes";

            case 30:
                return "vnd.android.cursor.item/vnd.keepsoft.categoryincomes";

            case 31:
                return "vnd.android.cursor.dir/vnd.keepsoft.subcategoryexpenses";

            case 32:
                return "vnd.android.cursor.item/vnd.keepsoft.subcategoryexpenses";

            case 33:
                return "vnd.android.cursor.dir/vnd.keepsoft.subcategoryincomes";

            case 34:
                return "vnd.android.cursor.item/vnd.keepsoft.subcategoryincomes";

            case 35:
                return "vnd.android.cursor.dir/vnd.keepsoft.categorydebtors";

            case 36:
                return "vnd.android.cursor.item/vnd.keepsoft.categorydebtors";

            case 37:
                return "vnd.android.cursor.dir/vnd.keepsoft.categorycreditors";

            case 38:
                return "vnd.android.cursor.item/vnd.keepsoft.categorycreditors";

            case 39:
                return "vnd.android.cursor.dir/vnd.keepsoft.units";

            case 40:
                return "vnd.android.cursor.item/vnd.keepsoft.units";

            case 41:
                return "vnd.android.cursor.dir/vnd.keepsoft.debtors";

            case 42:
                return "vnd.android.cursor.item/vnd.keepsoft.debtors";

            case 43:
                return "vnd.android.cursor.dir/vnd.keepsoft.creditors";

            case 44:
                return "vnd.android.cursor.item/vnd.keepsoft.creditors";

            case 45:
                return "vnd.android.cursor.dir/vnd.keepsoft.debtorsback";

            case 46:
                return "vnd.android.cursor.item/vnd.keepsoft.debtorsback";

            case 47:
                return "vnd.android.cursor.dir/vnd.keepsoft.creditorsback";

            case 48:
                return "vnd.android.cursor.item/vnd.keepsoft.creditorsback";

            case 49:
                return "vnd.android.cursor.dir/vnd.keepsoft.budgetexp";

            case 50:
                return "vnd.android.cursor.item/vnd.keepsoft.budgetexp";

            case 51:
                return "vnd.android.cursor.dir/vnd.keepsoft.budgetinc";

            case 52:
                return "vnd.android.cursor.item/vnd.keepsoft.budgetinc";

            case 53:
                return "vnd.android.cursor.dir/vnd.keepsoft.planexpenses";

            case 54:
                return "vnd.android.cursor.item/vnd.keepsoft.planexpenses";

            case 55:
                return "vnd.android.cursor.dir/vnd.keepsoft.planincomes";

            case 56:
                return "vnd.android.cursor.item/vnd.keepsoft.planincomes";

            case 59:
                return "vnd.android.cursor.dir/vnd.keepsoft.planexpensesevent";

            case 60:
                return "vnd.android.cursor.item/vnd.keepsoft.planexpensesevent";

            case 61:
                return "vnd.android.cursor.dir/vnd.keepsoft.planincomesevent";

            case 62:
                return "vnd.android.cursor.item/vnd.keepsoft.planincomesevent";

            case 63:
                return "vnd.android.cursor.dir/vnd.keepsoft.expensesgroup";

            case 64:
                return "vnd.android.cursor.dir/vnd.keepsoft.incomesgroup";

            case 65:
                return "vnd.android.cursor.dir/vnd.keepsoft.accounttransfergroup";

            case 66:
                return "vnd.android.cursor.dir/vnd.keepsoft.exchangegroup";

            case 67:
                return "vnd.android.cursor.dir/vnd.keepsoft.planexpensesgroup";

            case 68:
                return "vnd.android.cursor.dir/vnd.keepsoft.planincomesgroup";

            case 69:
                return "vnd.android.cursor.dir/vnd.keepsoft.creditorsgroup";

            case 70:
                return "vnd.android.cursor.dir/vnd.keepsoft.debtorsgroup";
            case 13:
                return "vnd.android.cursor.dir/vnd.keepsoft.accountsdetailsbydatesum";
            case 82:
                return "vnd.android.cursor.dir/vnd.keepsoft.accountsdetails";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

}
