package com.midabex.homebuh.provider;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;
import com.midabex.homebuh.AccountTransferContract;
import com.midabex.homebuh.AccountsContract;
import com.midabex.homebuh.AccountsDetailsByDateContract;
import com.midabex.homebuh.ActivationContract;
import com.midabex.homebuh.BudgetExpContract;
import com.midabex.homebuh.BudgetIncContract;
import com.midabex.homebuh.CardNumbersContract;
import com.midabex.homebuh.CategoryContract;
import com.midabex.homebuh.CreditorsBackContract;
import com.midabex.homebuh.CreditorsContract;
import com.midabex.homebuh.CurrencyContract;
import com.midabex.homebuh.DebtorsBackContract;
import com.midabex.homebuh.DebtorsContract;
import com.midabex.homebuh.ExchangeContract;
import com.midabex.homebuh.ExpensesContract;
import com.midabex.homebuh.IncomesContract;
import com.midabex.homebuh.PlanExpensesContract;
import com.midabex.homebuh.PlanExpensesEventContract;
import com.midabex.homebuh.PlanIncomesContract;
import com.midabex.homebuh.PlanIncomesEventContract;
import com.midabex.homebuh.QRCodeContract;
import com.midabex.homebuh.QRCodeTransactionContract;
import com.midabex.homebuh.QRMatchContract;
import com.midabex.homebuh.RateContract;
import com.midabex.homebuh.SMSJournalContract;
import com.midabex.homebuh.SMSMatchContract;
import com.midabex.homebuh.SettingsAndroidContract;
import com.midabex.homebuh.StartBalansContract;
import com.midabex.homebuh.SyncContract;
import com.midabex.homebuh.UnitsContract;
import com.midabex.homebuh.UsersContract;
import java.util.HashMap;
import java.util.Objects;

@SuppressWarnings("Duplicates")
public class HomeBuhProvider extends ContentProvider {

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Match codes only need to be unique and differ from UriMatcher.NO_MATCH (-1). The gaps and
     * ordering carry no meaning, and insert's guard and switch both dispatch on these values.
     */
    private static final int USERS_TABLE_URI = 1;
    private static final int ACCOUNTS_TABLE_URI = 3;
    private static final int SYNC_TABLE_URI = 5;
    private static final int CURRENCY_TABLE_URI = 7;
    private static final int STARTBALANS_TABLE_URI = 9;
    private static final int ACCOUNTTRANSFER_TABLE_URI = 14;
    private static final int RATE_TABLE_URI = 17;
    private static final int EXCHANGE_TABLE_URI = 19;
    private static final int EXPENSES_TABLE_URI = 21;
    private static final int INCOMES_TABLE_URI = 23;
    private static final int CATEGORY_TABLE_URI = 25;
    private static final int CATEGORY_EXPENSES_TABLE_URI = 27;
    private static final int CATEGORY_INCOMES_TABLE_URI = 29;
    private static final int CATEGORY_EXPENSES_PARENT_TABLE_URI = 31;
    private static final int CATEGORY_INCOMES_PARENT_TABLE_URI = 33;
    private static final int CATEGORY_DEBTORS_PARENT_TABLE_URI = 35;
    private static final int CATEGORY_CREDITORS_PARENT_TABLE_URI = 37;
    private static final int UNITS_TABLE_URI = 39;
    private static final int DEBTORS_TABLE_URI = 41;
    private static final int CREDITORS_TABLE_URI = 43;
    private static final int DEBTORSBACK_TABLE_URI = 45;
    private static final int CREDITORSBACK_TABLE_URI = 47;
    private static final int BUDGETEXP_TABLE_URI = 49;
    private static final int BUDGETINC_TABLE_URI = 51;
    private static final int PLANEXP_TABLE_URI = 53;
    private static final int PLANINC_TABLE_URI = 55;
    private static final int PLANEXP_EVENT_TABLE_URI = 59;
    private static final int PLANINC_EVENT_TABLE_URI = 61;
    private static final int SMSJOURNAL_TABLE_URI = 71;
    private static final int SMSMATCH_TABLE_URI = 72;
    private static final int QRCODE_TABLE_URI = 77;
    private static final int QRMATCH_TABLE_URI = 78;
    private static final int CARDNUMBERS_TABLE_URI = 73;
    private static final int ACTIVATION_TABLE_URI = 79;
    private static final int QRCODETRANSACTION_TABLE_URI = 80;
    private static final int SETTINGS_ANDROID_TABLE_URI = 83;

    private static HashMap<String, String> accountProjectionMap;
    private static HashMap<String, String> categoriesProjectionMap;
    private static HashMap<String, String> projectionMap;
    private static HashMap<String, String> planProjectionMap;
    private static HashMap<String, String> currencyProjectionMap;
    private static HashMap<String, String> accountsColumns;
    private static HashMap<String, String> accountsDetailsColumns;
    private DatabaseHelper dbHelper = null;

    /**
     * Inserts one row for the matched URI and returns the new row's URI, or whatever
     * insertOrUnhide returns (Sync returns null on failure). Defaults are written into a copy, so
     * the caller's ContentValues stay untouched. A null values argument is treated as an empty
     * set.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Settings_android is not accepted here, so its case below is never reached
        if ((uriMatcher.match(uri) != USERS_TABLE_URI) &&
                (uriMatcher.match(uri) != ACCOUNTS_TABLE_URI) &&
                (uriMatcher.match(uri) != ACCOUNTTRANSFER_TABLE_URI) &&
                (uriMatcher.match(uri) != CURRENCY_TABLE_URI) &&
                (uriMatcher.match(uri) != BUDGETINC_TABLE_URI) &&
                (uriMatcher.match(uri) != BUDGETEXP_TABLE_URI) &&
                (uriMatcher.match(uri) != PLANINC_TABLE_URI) &&
                (uriMatcher.match(uri) != PLANEXP_TABLE_URI) &&
                (uriMatcher.match(uri) != PLANINC_EVENT_TABLE_URI) &&
                (uriMatcher.match(uri) != PLANEXP_EVENT_TABLE_URI) &&
                (uriMatcher.match(uri) != STARTBALANS_TABLE_URI) &&
                (uriMatcher.match(uri) != CATEGORY_TABLE_URI) &&
                (uriMatcher.match(uri) != CATEGORY_CREDITORS_PARENT_TABLE_URI) &&
                (uriMatcher.match(uri) != CATEGORY_INCOMES_PARENT_TABLE_URI) &&
                (uriMatcher.match(uri) != CATEGORY_EXPENSES_PARENT_TABLE_URI) &&
                (uriMatcher.match(uri) != CATEGORY_DEBTORS_PARENT_TABLE_URI) &&
                (uriMatcher.match(uri) != CATEGORY_EXPENSES_TABLE_URI) &&
                (uriMatcher.match(uri) != CATEGORY_INCOMES_TABLE_URI) &&
                (uriMatcher.match(uri) != EXPENSES_TABLE_URI) &&
                (uriMatcher.match(uri) != INCOMES_TABLE_URI) &&
                (uriMatcher.match(uri) != RATE_TABLE_URI) &&
                (uriMatcher.match(uri) != EXCHANGE_TABLE_URI) &&
                (uriMatcher.match(uri) != DEBTORS_TABLE_URI) &&
                (uriMatcher.match(uri) != DEBTORSBACK_TABLE_URI) &&
                (uriMatcher.match(uri) != CREDITORS_TABLE_URI) &&
                (uriMatcher.match(uri) != CREDITORSBACK_TABLE_URI) &&
                (uriMatcher.match(uri) != UNITS_TABLE_URI) &&
                (uriMatcher.match(uri) != SYNC_TABLE_URI) &&
                (uriMatcher.match(uri) != QRCODETRANSACTION_TABLE_URI) &&
                (uriMatcher.match(uri) != QRCODE_TABLE_URI) &&
                (uriMatcher.match(uri) != CARDNUMBERS_TABLE_URI) &&
                (uriMatcher.match(uri) != SMSMATCH_TABLE_URI) &&
                (uriMatcher.match(uri) != QRMATCH_TABLE_URI) &&
                (uriMatcher.match(uri) != SMSJOURNAL_TABLE_URI) &&
                (uriMatcher.match(uri) != ACTIVATION_TABLE_URI)) {
            // A rejected URI throws before markDbChanged, so it never flags the database as
            // changed.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // This runs before any write, so the change flag is set even when the insert that follows
        // fails or returns null.
        markDbChanged();

        // The copy is the one later cases add Name, NumCurrency, CategoryType and Parent to.
        ContentValues values1 = (values != null) ? new ContentValues(values) : new ContentValues();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId;
        Uri rowUri;

        switch (uriMatcher.match(uri)) {
            case USERS_TABLE_URI:
                rowUri = insertOrUnhide(db, uri, values1,
                        "Users", UsersContract.contentUri, UsersContract.columns);
                // The script is named by the last path segment of the returned URI. It runs only
                // when a row came back, in the same database handle.
                if (rowUri!=null)
                    dbHelper.executeNamedScript(db, rowUri.getLastPathSegment());
                return rowUri;
            case ACCOUNTS_TABLE_URI:

                // Name is filled with the current user id only when the caller gave none. An
                // explicit value, including an explicit null, is kept.
                if (!values1.containsKey("Name")) {
                    values1.put("Name", getCurrentUserId());
                }

                rowUri = insertOrUnhide(db, uri, values1,
                        "Accounts", AccountsContract.contentUri, AccountsContract.columns);
                // Per-date account details depend on accounts, so their observers are notified.
                // This happens even when rowUri is null.
                Objects.requireNonNull(getContext()).getContentResolver().notifyChange(AccountsDetailsByDateContract.contentUri, null);

                return rowUri;
            case SYNC_TABLE_URI:
                // Sync bypasses insertOrUnhide. Any exception is logged and folded into rowId 0,
                // so failure surfaces as a null return, not a throw.
                try {
                    rowId = db.insert("Sync", null, values1);
                } catch (Exception e){
                    Log.e("HomeBuh", "Insert error: " + e.getMessage());
                    rowId=0;
                }
                // SQLiteDatabase.insert returns -1 on failure, and the exception path sets 0. The
                // "> 0" test rejects both.
                if (rowId > 0) {
                    rowUri = ContentUris.withAppendedId(SyncContract.contentUri, rowId);
                    // The notification goes to the new row's own URI, not the table URI.
                    Objects.requireNonNull(getContext()).getContentResolver().notifyChange(rowUri, null);
                    return rowUri;
                }
                return null;
            case ACCOUNTTRANSFER_TABLE_URI:

                // Currency defaults to the current one only when the key is absent.
                if (!values1.containsKey("NumCurrency")) {
                    values1.put("NumCurrency", getCurrentCurrencyId());
                }

                rowUri = insertOrUnhide(db, uri, values1,
                        "AccountTransfer", AccountTransferContract.contentUri, AccountTransferContract.columns);
                // A transfer changes two account balances, so both the account list and per-date
                // details are notified, whatever the insert result.
                Objects.requireNonNull(getContext()).getContentResolver().notifyChange(AccountsContract.contentUri, null);
                // The context was already checked non-null on the line above.
                getContext().getContentResolver().notifyChange(AccountsDetailsByDateContract.contentUri, null);

                return rowUri;
            case STARTBALANS_TABLE_URI:
                rowUri = insertOrUnhide(db, uri, values1,
                        "StartBalans", StartBalansContract.contentUri, StartBalansContract.columns);
                // A start balance feeds per-date account details, so those observers are told even
                // if nothing was inserted.
                Objects.requireNonNull(getContext()).getContentResolver().notifyChange(AccountsDetailsByDateContract.contentUri, null);
                return rowUri;
            case CURRENCY_TABLE_URI:
                return insertOrUnhide(db, uri, values1,
                        "Currency", CurrencyContract.contentUri, CurrencyContract.columns);
            case RATE_TABLE_URI:
                return insertOrUnhide(db, uri, values1,
                        "Rate", RateContract.contentUri, RateContract.columns);
            case EXCHANGE_TABLE_URI:
                return insertOrUnhide(db, uri, values1,
                        "Exchange", ExchangeContract.contentUri, ExchangeContract.columns);
            // Expenses, incomes, debts and plans all default NumCurrency the same way, and add no
            // Name default.
            case EXPENSES_TABLE_URI:

                if (!values1.containsKey("NumCurrency")) {
                    values1.put("NumCurrency", getCurrentCurrencyId());
                }
                return insertOrUnhide(db, uri, values1,
                        "Expenses", ExpensesContract.contentUri, ExpensesContract.columns);
            case INCOMES_TABLE_URI:

                if (!values1.containsKey("NumCurrency")) {
                    values1.put("NumCurrency", getCurrentCurrencyId());
                }
                return insertOrUnhide(db, uri, values1,
                        "Incomes", IncomesContract.contentUri, IncomesContract.columns);
            case CATEGORY_TABLE_URI:

                if (!values1.containsKey("Name")) {
                    values1.put("Name", getCurrentUserId());
                }

                return insertOrUnhide(db, uri, values1,
                        "Category", CategoryContract.contentUri, CategoryContract.columns);
            // The four category routes below write to the same Category table. They differ only in
            // the forced CategoryType (2 here, 1 incomes, 3 debtors, 4 creditors) and the URI used
            // to build the result.
            case CATEGORY_EXPENSES_TABLE_URI:

                if (!values1.containsKey("Name")) {
                    values1.put("Name", getCurrentUserId());
                }
                // This overwrites any CategoryType the caller sent, so the URI alone decides the
                // type.
                values1.put("CategoryType", 2);

                return insertOrUnhide(db, uri, values1,
                        "Category", CategoryContract.categoryExpensesUri, CategoryContract.columns);
            case CATEGORY_INCOMES_TABLE_URI:

                if (!values1.containsKey("Name")) {
                    values1.put("Name", getCurrentUserId());
                }
                values1.put("CategoryType", 1);

                return insertOrUnhide(db, uri, values1,
                        "Category", CategoryContract.categoryIncomesUri, CategoryContract.columns);
            case CATEGORY_EXPENSES_PARENT_TABLE_URI:

                if (!values1.containsKey("Name")) {
                    values1.put("Name", getCurrentUserId());
                }
                // Parent comes from the URI's last segment and overrides any Parent in values. For
                // example, a URI ending in "/12" stores Parent "12" as a string.
                values1.put("Parent", uri.getLastPathSegment());
                values1.put("CategoryType", 2);

                return insertOrUnhide(db, uri, values1,
                        "Category", CategoryContract.categoryExpensesUri, CategoryContract.columns);
            case CATEGORY_INCOMES_PARENT_TABLE_URI:

                if (!values1.containsKey("Name")) {
                    values1.put("Name", getCurrentUserId());
                }
                values1.put("Parent", uri.getLastPathSegment());
                values1.put("CategoryType", 1);

                return insertOrUnhide(db, uri, values1,
                        "Category", CategoryContract.categoryIncomesUri, CategoryContract.columns);
            case CATEGORY_DEBTORS_PARENT_TABLE_URI:

                if (!values1.containsKey("Name")) {
                    values1.put("Name", getCurrentUserId());
                }
                // Debtor and creditor categories always get a null Parent, whatever the URI or
                // values hold.
                values1.put("CategoryType", 3);
                values1.putNull("Parent");

                return insertOrUnhide(db, uri, values1,
                        "Category", CategoryContract.categoryDebtorsUri, CategoryContract.columns);
            case CATEGORY_CREDITORS_PARENT_TABLE_URI:

                if (!values1.containsKey("Name")) {
                    values1.put("Name", getCurrentUserId());
                }
                values1.putNull("Parent");
                values1.put("CategoryType", 4);

                return insertOrUnhide(db, uri, values1,
                        "Category", CategoryContract.categoryCreditorsUri, CategoryContract.columns);
            case UNITS_TABLE_URI:

                if (!values1.containsKey("Name")) {
                    values1.put("Name", getCurrentUserId());
                }

                return insertOrUnhide(db, uri, values1,
                        "Units", UnitsContract.contentUri, UnitsContract.columns);
            case DEBTORS_TABLE_URI:

                if (!values1.containsKey("NumCurrency")) {
                    values1.put("NumCurrency", getCurrentCurrencyId());
                }
                return insertOrUnhide(db, uri, values1,
                        "Debtors", DebtorsContract.contentUri, DebtorsContract.columns);
            case CREDITORS_TABLE_URI:

                if (!values1.containsKey("NumCurrency")) {
                    values1.put("NumCurrency", getCurrentCurrencyId());
                }
                return insertOrUnhide(db, uri, values1,
                        "Creditors", CreditorsContract.contentUri, CreditorsContract.columns);
            case DEBTORSBACK_TABLE_URI:

                if (!values1.containsKey("NumCurrency")) {
                    values1.put("NumCurrency", getCurrentCurrencyId());
                }
                return insertOrUnhide(db, uri, values1,
                        "DebtorsBack", DebtorsBackContract.contentUri, DebtorsBackContract.columns);
            case CREDITORSBACK_TABLE_URI:

                if (!values1.containsKey("NumCurrency")) {
                    values1.put("NumCurrency", getCurrentCurrencyId());
                }
                return insertOrUnhide(db, uri, values1,
                        "CreditorsBack", CreditorsBackContract.contentUri, CreditorsBackContract.columns);

            // Budgets are the only rows that default both Name and NumCurrency.
            case BUDGETEXP_TABLE_URI:

                if (!values1.containsKey("Name")) {
                    values1.put("Name", getCurrentUserId());
                }
                if (!values1.containsKey("NumCurrency")) {
                    values1.put("NumCurrency", getCurrentCurrencyId());
                }
                return insertOrUnhide(db, uri, values1,
                        "BudgetExp", BudgetExpContract.contentUri, BudgetExpContract.columns);

            case BUDGETINC_TABLE_URI:

                if (!values1.containsKey("Name")) {
                    values1.put("Name", getCurrentUserId());
                }
                if (!values1.containsKey("NumCurrency")) {
                    values1.put("NumCurrency", getCurrentCurrencyId());
                }
                return insertOrUnhide(db, uri, values1,
                        "BudgetInc", BudgetIncContract.contentUri, BudgetIncContract.columns);

            case PLANEXP_TABLE_URI:
                if (!values1.containsKey("NumCurrency")) {
                    values1.put("NumCurrency", getCurrentCurrencyId());
                }
                return insertOrUnhide(db, uri, values1,
                        "PlanExpenses", PlanExpensesContract.contentUri, PlanExpensesContract.columns);

            case PLANINC_TABLE_URI:
                if (!values1.containsKey("NumCurrency")) {
                    values1.put("NumCurrency", getCurrentCurrencyId());
                }
                return insertOrUnhide(db, uri, values1,
                        "PlanIncomes", PlanIncomesContract.contentUri, PlanIncomesContract.columns);

            case PLANEXP_EVENT_TABLE_URI:
                if (!values1.containsKey("NumCurrency")) {
                    values1.put("NumCurrency", getCurrentCurrencyId());
                }
                return insertOrUnhide(db, uri, values1,
                        "PlanExpensesEvent", PlanExpensesEventContract.contentUri, PlanExpensesEventContract.columns);

            case PLANINC_EVENT_TABLE_URI:
                if (!values1.containsKey("NumCurrency")) {
                    values1.put("NumCurrency", getCurrentCurrencyId());
                }
                return insertOrUnhide(db, uri, values1,
                        "PlanIncomesEvent", PlanIncomesEventContract.contentUri, PlanIncomesEventContract.columns);

            case SMSJOURNAL_TABLE_URI:
                return insertOrUnhide(db, uri, values1,
                        "SMSJournal", SMSJournalContract.contentUri, SMSJournalContract.columns);
            case QRMATCH_TABLE_URI:
                return insertOrUnhide(db, uri, values1,
                        "QRMatch", QRMatchContract.contentUri, QRMatchContract.columns);
            case QRCODETRANSACTION_TABLE_URI:
                return insertOrUnhide(db, uri, values1,
                        "QRCodeTransaction", QRCodeTransactionContract.contentUri, QRCodeTransactionContract.columns);
            case QRCODE_TABLE_URI:
                return insertOrUnhide(db, uri, values1,
                        "QRCode", QRCodeContract.contentUri, QRCodeContract.columns);
            case SMSMATCH_TABLE_URI:
                return insertOrUnhide(db, uri, values1,
                        "SMSMatch", SMSMatchContract.contentUri, SMSMatchContract.columns);
            case CARDNUMBERS_TABLE_URI:
                return insertOrUnhide(db, uri, values1,
                        "CardNumbers", CardNumbersContract.contentUri, CardNumbersContract.columns);
            case ACTIVATION_TABLE_URI:
                return insertOrUnhide(db, uri, values1,
                        "Activation", ActivationContract.contentUri, ActivationContract.columns);
            case SETTINGS_ANDROID_TABLE_URI:
                return insertOrUnhide(db, uri, values1,
                        "Settings_android", SettingsAndroidContract.contentUri, SettingsAndroidContract.columns);
            default:
                throw new SQLException("Failed to insert row into " + uri);
        }
    }

    /**
     * SQLite's VACUUM rebuilds the whole file. It cannot run inside an open transaction, and it
     * needs the writable handle.
     */
    public void vacuumDatabase(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("vacuum");
    }
    /**
     * This does nothing before onCreate has created a helper.
     */
    public void reopenDatabase(){
        if (dbHelper!=null) {
            // The context is read before disconnect, so the new helper is built with the same
            // context as the old one.
            Context context = dbHelper.context;
            disconnect();
            dbHelper = new DatabaseHelper(context);
        }
    }
    /**
     * The query has no bind arguments, so it must be complete SQL. On any error the stack trace is
     * printed and null is returned, so callers must check for null.
     */
    public Cursor rawQuery(String query){
        Cursor result = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            result = db.rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only the helper object is created here; the database itself opens on first
     * getReadableDatabase/getWritableDatabase. An existing helper is kept, and the method always
     * reports success.
     */
    @Override
    public boolean onCreate() {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(getContext());
        }
        return true;
    }

    /**
     * Fields in these interfaces are implicitly public static final, but the arrays stay mutable,
     * so writing into an element changes it for every user.
     */
    private static interface TransferColumns {
        String[] columns = new String[]{"_id", "Account", "Image", "Account_id", "NumCurrencyIn", "NumCurrencyIn_id",
                "NumCurrencyOut",
                "NumCurrencyOut_id", "MyDate", "MoneyIn",
                "MoneyOut",
                "Note"};
    }

    private static interface DateColumns {
        String[] columns = new String[]{"_id", "MyDate"};
    }

    private static interface AccountTransferColumns2 {
        String[] columns = new String[]{"_id", "AccountIn",
                "AccountOut", "AccountIn_id",
                "AccountOut_id", "MyDate",
                "MyMoney", "Note", "NumCurrency",
                "AccountIn_image", "AccountIn_image"};
    }

    private static interface AccountTransferColumns {
        String[] columns = new String[]{"_id", "MyDate"};
    }

    private static interface CategoryEntryColumns {
        String[] columns = new String[]{"_id", "Category", "Category_id",
                "CategoryParent", "CategoryParent_id",
                "Note", "Account", "Account_id", "Image",
                "Money", "MyDate", "Unit",
                "Unit_id", "Rate", "Quantity", "NumCurrency"};
    }

    /**
     * This holds the same list, in the same order, as CategoryEntryColumns.
     */
    private static interface CategoryEntryCurrencyColumns {
        String[] columns = new String[]{"_id", "Category", "Category_id",
                "CategoryParent", "CategoryParent_id",
                "Note", "Account", "Account_id",
                "Image", "Money", "MyDate",
                "Unit", "Unit_id",
                "Rate", "Quantity", "NumCurrency"};
    }

    /**
     * This is CategoryEntryColumns without NumCurrency. CategoryColumns below has the identical
     * list.
     */
    private static interface TransactionColumns {
        String[] columns = new String[]{"_id", "Category",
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
                "Quantity"};
    }

    private static interface CategoryColumns {
        String[] columns = new String[]{"_id", "Category", "Category_id",
                "CategoryParent", "CategoryParent_id", "Note", "Account",
                "Account_id", "Image", "Money",
                "MyDate", "Unit", "Unit_id", "Rate", "Quantity"};
    }

    /**
     * DateSumColumns, CardNumberSumColumns and DaySumColumns share one layout: _id, MyDate, _sum.
     */
    private static interface DateSumColumns {
        String[] columns = new String[]{"_id", "MyDate", "_sum"};
    }

    private static interface CardNumberSumColumns {
        String[] columns = new String[]{"_id", "MyDate", "_sum"};
    }

    private static interface DaySumColumns {
        String[] columns = new String[]{"_id", "MyDate", "_sum"};
    }

    private static interface BudgetPlanColumns{
        String[] COLUMNS = new String[]{"_id", "Category", "Category_id",
                "CategoryParent", "CategoryParent_id",
                "Note", "MoneyPlan",
                "Executed", "Remain", "Actual",
                "MyYear", "MyMonth",
        "NumCurrency"};
    }
    private static interface DebtColumns {
        String[] columns = new String[]{"_id", "Category", "Category_id",
                "DateClose", "DateRemind", "Note",
                "Account",
                "Account_id", "Image", "Money",
                "MyDate", "DebtPercent", "DebtStatus",
                "Rate", "PercentPeriod", "PercentPeriodStr",
                "DebtTypeAnn", "PercentStr", "Reminder",
                "Total"};
    }
    /**
     * This has the same columns as DebtColumns, exposed under the name COLUMNS.
     */
    private static interface DebtAltColumns {
        String[] COLUMNS = new String[]{"_id", "Category", "Category_id",
                "DateClose", "DateRemind", "Note",
                "Account",
                "Account_id", "Image", "Money",
                "MyDate", "DebtPercent", "DebtStatus",
                "Rate", "PercentPeriod", "PercentPeriodStr",
                "DebtTypeAnn", "PercentStr", "Reminder",
                "Total"};
    }
    private static interface AccountColumns {
        String[] COLUMNS = new String[]{"_id", "Name", "Name_id",
                "Note", "Account", "Image",
                "StartBalans", "Incomes", "Expenses",
                "Total", "Exchange", "AccountTransfer",
                "Creditors", "CreditorsBack", "Debtors",
                "DebtorsBack", "Other"};

        /**
         * These are the totals from COLUMNS, StartBalans through Other, in the same order. Count
         * stands in place of the identifying columns _id, Name, Name_id, Note, Account and Image.
         */
        String[] SUM_COLUMNS = new String[]{"Count",
                "StartBalans", "Incomes", "Expenses",
                "Total", "Exchange", "AccountTransfer",
                "Creditors", "CreditorsBack", "Debtors",
                "DebtorsBack", "Other"};
    }
}
