package com.midabex.homebuh.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import com.midabex.homebuh.AccountsContract;
import com.midabex.homebuh.AccountsDetailsByDateContract;
import com.midabex.homebuh.CreditorsBackContract;
import com.midabex.homebuh.CreditorsContract;
import com.midabex.homebuh.DebtorsBackContract;
import com.midabex.homebuh.DebtorsContract;
import com.midabex.homebuh.ExchangeContract;
import java.util.HashMap;

/**
 * This class is an implementation of the ContentProvider
 * specific to SQLite.
 */

public class HomeBuhProvider extends ContentProvider {


    /**
     * A URI that matches no registered pattern returns NO_MATCH (-1), which falls to the default
     * branch in update.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static HashMap<String, String> projectionMap;
    private DatabaseHelper dbHelper = null;

    /**
     * Builds the argument array for a "_id=? AND (where)" selection. The id must come first
     * because its placeholder is the first one in the text. For id "7" and args {"a","b"} the
     * result is {"7","a","b"}. Null or empty args give just {"7"}. The caller's array is left
     * unchanged.
     */
    private static String[] withIdArg(String id, String[] args) {
        if (args == null || args.length == 0)
            return new String[]{id};
        String[] all = new String[args.length + 1];
        all[0] = id;
        System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }

    /**
     * Column names of a transaction row. As an interface field the array is implicitly public
     * static final, so the reference is fixed but its elements can still be reassigned.
     */
    private interface TransactionColumns {
        String[] columns = {
                "_id",
                "Category",
                "Category_id",
                "CategoryParent",
                "CategoryParent_id",
                "Note",
                "Account",
                "Account_id",
                "Image",
                "Money",
                "MyDate",
                "Unit",
                "Unit_id",
                "Rate",
                "Quantity"
        };
    }

    /*
     * Implements the standard ContentProvider method for updating
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        // Holds the number of rows changed. It stays 0 when values is null, for the budget copy
        // URIs (57, 58) and when anything throws before db.update returns.
        int count=0;
        // A null values returns before the database is opened or marked changed, so nothing is
        // stamped or notified.
        if(values==null)
            return 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // This runs before the URI is matched, so the database is marked changed even when the URI
        // is unknown or the update later fails.
        markDbChanged();
        String finalWhere = "";
        String id="";
        // The stamp is in seconds, not milliseconds: 12,345,678 ms becomes 12,345. Integer
        // division truncates, so updates within the same second get the same stamp.
        Long mtime_sync=System.currentTimeMillis()/1000;
        // A copy, so LastChange can be added without altering the caller's ContentValues. The
        // budget copy cases read the original values instead.
        ContentValues new_values=new ContentValues(values);
        try {
            // Each table has a whole-table code that passes where/args through unchanged, plus a
            // single-row code that takes the id from the URI and narrows the selection. Most
            // tables get LastChange stamped. Sync, AccountsDetailsByDate, the plan event tables
            // and the tables from case 71 on are written without it.
            switch (uriMatcher.match(uri)) {
                case 2:
                    // The row id is the second path segment. For a path "x/5" it is "5".
                    id = uri.getPathSegments().get(1);
                    new_values.put("LastChange", mtime_sync);
                    // Creates a selection based on the id
                    // Adds the selection argument to the existing selection
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    // With id "5" and where "a=1 OR b=2" the selection becomes "_id=? AND (a=1 OR
                    // b=2)" with args starting {"5", ...}. The parentheses keep the caller's OR
                    // from widening the match beyond row 5.
                    count = db.update(
                            "Users",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)
                    );
                    break;
                case 1:
                    new_values.put("LastChange", mtime_sync);
                    count = db.update(
                            "Users",
                            new_values,
                            where,
                            args
                    );
                    break;
                // All seven codes update the whole Category table with the caller's selection. The
                // even codes below are their single-row forms.
                case 25:
                case 27:
                case 29:
                case 31:
                case 33:
                case 35:
                case 37:
                    new_values.put("LastChange", mtime_sync);
                    count = db.update(
                            "Category",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 26:
                case 28:
                case 30:
                case 32:
                case 34:
                case 36:
                case 38:
                    // Unlike the other single-row cases, the id here is the last path segment
                    // rather than segment 1, so these URIs may carry more than two segments.
                    id = uri.getLastPathSegment();
                    // Creates a selection based on the id
                    // Adds the selection argument to the existing selection
                    new_values.put("LastChange", mtime_sync);
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    // "_id=? AND (selectionClause)"
                    count = db.update(  // performs the update and returns the number of affected rows
                            "Category",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)      // id, then the given arguments
                    );
                    break;
                case 3:
                    new_values.put("LastChange", mtime_sync);
                    count = db.update(
                            "Accounts",
                            new_values,
                            where,
                            args
                    );
                    // Account changes also affect the per-date account details, so observers of
                    // that URI are told as well. This is on top of the notification for the URI
                    // itself after the switch.
                    getContext().getContentResolver().notifyChange(AccountsDetailsByDateContract.contentUri,null);
                    break;
                case 4:
                    id = uri.getPathSegments().get(1);
                    new_values.put("LastChange", mtime_sync);
                    // Creates a selection based on the id
                    // Adds the selection argument to the existing selection
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    // "_id=? AND (selectionClause)"
                    count = db.update(  // performs the update and returns the number of affected rows
                            "Accounts",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)      // id, then the given arguments
                    );
                    getContext().getContentResolver().notifyChange(AccountsDetailsByDateContract.contentUri,null);
                    break;
                // Sync rows are updated without a LastChange stamp, whether by selection or by id.
                case 5:
                    count = db.update(
                            "Sync",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 6:
                    id = uri.getPathSegments().get(1);
                    // Creates a selection based on the id
                    // Adds the selection argument to the existing selection
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    // "_id=? AND (selectionClause)"
                    count = db.update(  // performs the update and returns the number of affected rows
                            "Sync",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)      // id, then the given arguments
                    );
                    break;
                case 7:
                    new_values.put("LastChange", mtime_sync);
                    count = db.update(
                            "Currency",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 8:
                    id = uri.getPathSegments().get(1);
                    new_values.put("LastChange", mtime_sync);
                    // Creates a selection based on the id
                    // Adds the selection argument to the existing selection
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    // "_id=? AND (selectionClause)"
                    count = db.update(  // performs the update and returns the number of affected rows
                            "Currency",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)      // id, then the given arguments
                    );
                    break;
                case 9:
                    new_values.put("LastChange", mtime_sync);
                    count = db.update(
                            "StartBalans",
                            new_values,
                            where,
                            args
                    );
                    // Start balances feed the per-date account details, so that URI is notified
                    // too.
                    getContext().getContentResolver().notifyChange(AccountsDetailsByDateContract.contentUri,null);
                    break;
                case 10:
                    id = uri.getPathSegments().get(1);
                    new_values.put("LastChange", mtime_sync);
                    // Creates a selection based on the id
                    // Adds the selection argument to the existing selection
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    // "_id=? AND (selectionClause)"
                    count = db.update(  // performs the update and returns the number of affected rows
                            "StartBalans",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)      // id, then the given arguments
                    );
                    getContext().getContentResolver().notifyChange(AccountsDetailsByDateContract.contentUri,null);
                    break;
                // Written without a LastChange stamp and without any extra notification.
                case 12:
                    count = db.update(
                            "AccountsDetailsByDate",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 17:
                    new_values.put("LastChange", mtime_sync);
                    count = db.update(
                            "Rate",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 18:
                    id = uri.getPathSegments().get(1);
                    new_values.put("LastChange", mtime_sync);
                    // Creates a selection based on the id
                    // Adds the selection argument to the existing selection
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    // "_id=? AND (selectionClause)"
                    count = db.update(  // performs the update and returns the number of affected rows
                            "Rate",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)      // id, then the given arguments
                    );
                    break;
                case 19:
                    new_values.put("LastChange", mtime_sync);
                    count = db.update(
                            "Exchange",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 20:
                    id = uri.getPathSegments().get(1);
                    new_values.put("LastChange", mtime_sync);
                    // Creates a selection based on the id
                    // Adds the selection argument to the existing selection
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    // "_id=? AND (selectionClause)"
                    count = db.update(  // performs the update and returns the number of affected rows
                            "Exchange",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)      // id, then the given arguments
                    );
                    // Only this single-row Exchange update notifies ExchangeContract.contentUri.
                    // The whole-table case 19 gets only the generic notification.
                    getContext().getContentResolver().notifyChange(ExchangeContract.contentUri,null);
                    break;
                case 21:
                    new_values.put("LastChange", mtime_sync);
                    count = db.update(
                            "Expenses",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 22:
                    id = uri.getPathSegments().get(1);
                    // Creates a selection based on the id
                    new_values.put("LastChange", mtime_sync);
                    // Adds the selection argument to the existing selection
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    // "_id=? AND (selectionClause)"
                    count = db.update(  // performs the update and returns the number of affected rows
                            "Expenses",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)      // id, then the given arguments
                    );
                    break;
                case 23:
                    new_values.put("LastChange", mtime_sync);
                    count = db.update(
                            "Incomes",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 24:
                    id = uri.getPathSegments().get(1);
                    // Creates a selection based on the id
                    new_values.put("LastChange", mtime_sync);
                    // Adds the selection argument to the existing selection
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    // "_id=? AND (selectionClause)"
                    count = db.update(  // performs the update and returns the number of affected rows
                            "Incomes",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)      // id, then the given arguments
                    );
                    break;
                case 39:
                    new_values.put("LastChange", mtime_sync);
                    count = db.update(
                            "Units",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 40:
                    id = uri.getPathSegments().get(1);
                    new_values.put("LastChange", mtime_sync);
                    // Creates a selection based on the id
                    // Adds the selection argument to the existing selection
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    // "_id=? AND (selectionClause)"
                    count = db.update(  // performs the update and returns the number of affected rows
                            "Units",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)      // id, then the given arguments
                    );
                    break;
                case 14:
                    new_values.put("LastChange", mtime_sync);
                    count = db.update(
                            "AccountTransfer",
                            new_values,
                            where,
                            args
                    );
                    // A transfer touches account balances, so both the accounts list and the
                    // per-date details are notified, in addition to the transfer URI.
                    getContext().getContentResolver().notifyChange(AccountsContract.contentUri,null);
                    getContext().getContentResolver().notifyChange(AccountsDetailsByDateContract.contentUri,null);
                    break;
                case 15:
                    id = uri.getPathSegments().get(1);
                    new_values.put("LastChange", mtime_sync);
                    // Creates a selection based on the id
                    // Adds the selection argument to the existing selection
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    // "_id=? AND (selectionClause)"
                    count = db.update(  // performs the update and returns the number of affected rows
                            "AccountTransfer",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)      // id, then the given arguments
                    );
                    getContext().getContentResolver().notifyChange(AccountsContract.contentUri,null);
                    getContext().getContentResolver().notifyChange(AccountsDetailsByDateContract.contentUri,null);
                    break;
                case 41:
                    new_values.put("LastChange", mtime_sync);
                    count = db.update(
                            "Debtors",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 42:
                    id = uri.getPathSegments().get(1);
                    new_values.put("LastChange", mtime_sync);
                    // Creates a selection based on the id
                    // Adds the selection argument to the existing selection
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    // "_id=? AND (selectionClause)"
                    count = db.update(  // performs the update and returns the number of affected rows
                            "Debtors",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)      // id, then the given arguments
                    );
                    break;
                case 43:
                    new_values.put("LastChange", mtime_sync);
                    count = db.update(
                            "Creditors",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 44:
                    id = uri.getPathSegments().get(1);
                    new_values.put("LastChange", mtime_sync);
                    // Creates a selection based on the id
                    // Adds the selection argument to the existing selection
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    // "_id=? AND (selectionClause)"
                    count = db.update(  // performs the update and returns the number of affected rows
                            "Creditors",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)      // id, then the given arguments
                    );
                    break;
                case 45:
                    new_values.put("LastChange", mtime_sync);
                    count = db.update(
                            "DebtorsBack",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 46:
                    id = uri.getPathSegments().get(1);
                    new_values.put("LastChange", mtime_sync);
                    // Creates a selection based on the id
                    // Adds the selection argument to the existing selection
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    // "_id=? AND (selectionClause)"
                    count = db.update(  // performs the update and returns the number of affected rows
                            "DebtorsBack",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)      // id, then the given arguments
                    );
                    // Only the single-row form sends these extra notifications. A change here also
                    // notifies the Debtors URI, since observers of debtors depend on it.
                    getContext().getContentResolver().notifyChange(DebtorsBackContract.contentUri,null);
                    getContext().getContentResolver().notifyChange(DebtorsContract.contentUri,null);
                    break;
                case 47:
                    new_values.put("LastChange", mtime_sync);
                    count = db.update(
                            "CreditorsBack",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 48:
                    id = uri.getPathSegments().get(1);
                    new_values.put("LastChange", mtime_sync);
                    // Creates a selection based on the id
                    // Adds the selection argument to the existing selection
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    // "_id=? AND (selectionClause)"
                    count = db.update(  // performs the update and returns the number of affected rows
                            "CreditorsBack",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)      // id, then the given arguments
                    );
                    // Only the single-row form sends these extra notifications. A change here also
                    // notifies the Creditors URI.
                    getContext().getContentResolver().notifyChange(CreditorsBackContract.contentUri,null);
                    getContext().getContentResolver().notifyChange(CreditorsContract.contentUri,null);
                    break;
                case 49:
                    new_values.put("LastChange", mtime_sync);
                    count = db.update(
                            "BudgetExp",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 50:
                    id = uri.getPathSegments().get(1);
                    new_values.put("LastChange", mtime_sync);
                    // Creates a selection based on the id
                    // Adds the selection argument to the existing selection
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    // "_id=? AND (selectionClause)"
                    count = db.update(  // performs the update and returns the number of affected rows
                            "BudgetExp",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)      // id, then the given arguments
                    );
                    break;
                case 51:
                    new_values.put("LastChange", mtime_sync);
                    count = db.update(
                            "BudgetInc",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 52:
                    id = uri.getPathSegments().get(1);
                    new_values.put("LastChange", mtime_sync);
                    // Creates a selection based on the id
                    // Adds the selection argument to the existing selection
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    // "_id=? AND (selectionClause)"
                    count = db.update(  // performs the update and returns the number of affected rows
                            "BudgetInc",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)      // id, then the given arguments
                    );
                    break;
                case 53:
                    new_values.put("LastChange", mtime_sync);
                    count = db.update(
                            "PlanExpenses",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 54:
                    id = uri.getPathSegments().get(1);
                    new_values.put("LastChange", mtime_sync);
                    // Creates a selection based on the id
                    // Adds the selection argument to the existing selection
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    // "_id=? AND (selectionClause)"
                    count = db.update(  // performs the update and returns the number of affected rows
                            "PlanExpenses",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)      // id, then the given arguments
                    );
                    break;
                case 55:
                    new_values.put("LastChange", mtime_sync);
                    count = db.update(
                            "PlanIncomes",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 56:
                    id = uri.getPathSegments().get(1);
                    new_values.put("LastChange", mtime_sync);
                    // Creates a selection based on the id
                    // Adds the selection argument to the existing selection
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    // "_id=? AND (selectionClause)"
                    count = db.update(  // performs the update and returns the number of affected rows
                            "PlanIncomes",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)      // id, then the given arguments
                    );
                    break;
                // The plan event tables are written without a LastChange stamp.
                case 59:
                    count = db.update(
                            "PlanExpensesEvent",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 60:
                    id = uri.getPathSegments().get(1);
                    // Creates a selection based on the id
                    // Adds the selection argument to the existing selection
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    // "_id=? AND (selectionClause)"
                    count = db.update(  // performs the update and returns the number of affected rows
                            "PlanExpensesEvent",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)      // id, then the given arguments
                    );
                    break;
                case 61:
                    count = db.update(
                            "PlanIncomesEvent",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 62:
                    id = uri.getPathSegments().get(1);
                    // Creates a selection based on the id
                    // Adds the selection argument to the existing selection
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    // "_id=? AND (selectionClause)"
                    count = db.update(  // performs the update and returns the number of affected rows
                            "PlanIncomesEvent",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)      // id, then the given arguments
                    );
                    break;
                // The tables from here on have only a whole-table form. They are updated with the
                // caller's selection and no LastChange stamp.
                case 71:
                    count = db.update(
                            "SMSJournal",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 72:
                    count = db.update(
                            "SMSMatch",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 73:
                    count = db.update(
                            "CardNumbers",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 82:
                    count = db.update(
                            "AccountsDetails",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 83:
                    count = db.update(
                            "Settings_android",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 77:
                    count = db.update(
                            "QRCode",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 78:
                    count = db.update(
                            "QRMatch",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 80:
                    count = db.update(
                            "QRCodeTransaction",
                            new_values,
                            where,
                            args
                    );
                    break;
                case 79:
                    count = db.update(
                            "Activation",
                            new_values,
                            where,
                            args
                    );
                    break;
                // values must carry yearfrom/monthfrom (source) and yearto/monthto (target). The
                // bound array follows the placeholders: the two "?" in the select list take the
                // target and the last two take the source. With source month 3 and target month 4,
                // the user's month-3 rows are inserted again with mymonth 4. Only rows with
                // deleted=0 and name equal to getCurrentUserId() are copied. INSERT OR IGNORE
                // skips any row that would break a table constraint instead of aborting the
                // statement. No LastChange is set, and count stays 0 because execSQL reports no
                // row count.
                case 58:
                    // Copies the current user's income budget from one month to another
                    db.execSQL("INSERT OR IGNORE INTO BudgetInc (name,myyear,mymonth,category,moneyplan,note,numcurrency) select name," +
                            "?,?" +
                            ",category,moneyplan,note,numcurrency from BudgetInc as b WHERE b.name=" + getCurrentUserId() +
                            " and b.myyear=? and b.mymonth=? and b.deleted=0",
                            new Object[]{values.get("yearto"), values.get("monthto"),
                                    values.get("yearfrom"), values.get("monthfrom")});

                    break;
                // Same copy as case 58, applied to BudgetExp. The same key names and placeholder
                // order apply.
                case 57:
                    // Copies the current user's expense budget from one month to another
                    db.execSQL("INSERT OR IGNORE INTO BudgetExp (name,myyear,mymonth,category,moneyplan,note,numcurrency) select name," +
                            "?,?" +
                            ",category,moneyplan,note,numcurrency from BudgetExp as b WHERE b.name=" + getCurrentUserId() +
                            " and b.myyear=? and b.mymonth=? and b.deleted=0",
                            new Object[]{values.get("yearto"), values.get("monthto"),
                                    values.get("yearfrom"), values.get("monthfrom")});

                    break;
                default:
                    // This exception is caught below, so a caller with an unknown URI gets 0 and a
                    // log entry, not the exception.
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }

            // Reached only when the switch finishes without throwing. Any table-specific
            // notifications above have already been sent by then.
            getContext().getContentResolver().notifyChange(uri, null);

        } catch (Exception e) {
            // Every failure is logged and swallowed. The return value keeps whatever count was set
            // before the failure, normally 0.
            Log.e("HomeBuh", "Update error: " + e.getMessage());
        }
        return count;
    }

}
