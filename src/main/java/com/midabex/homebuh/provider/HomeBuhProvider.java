package com.midabex.homebuh.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.HomeBuhContract.AccountTransferContract;
import com.midabex.homebuh.HomeBuhContract.AccountsContract;
import com.midabex.homebuh.HomeBuhContract.AccountsDetailsByDateContract;
import com.midabex.homebuh.HomeBuhContract.ActivationContract;
import com.midabex.homebuh.HomeBuhContract.BudgetExpContract;
import com.midabex.homebuh.HomeBuhContract.BudgetIncContract;
import com.midabex.homebuh.HomeBuhContract.CardNumbersContract;
import com.midabex.homebuh.HomeBuhContract.CategoryContract;
import com.midabex.homebuh.HomeBuhContract.CreditorsBackContract;
import com.midabex.homebuh.HomeBuhContract.CreditorsContract;
import com.midabex.homebuh.HomeBuhContract.CurrencyContract;
import com.midabex.homebuh.HomeBuhContract.DebtorsBackContract;
import com.midabex.homebuh.HomeBuhContract.DebtorsContract;
import com.midabex.homebuh.HomeBuhContract.ExchangeContract;
import com.midabex.homebuh.HomeBuhContract.ExpensesContract;
import com.midabex.homebuh.HomeBuhContract.IncomesContract;
import com.midabex.homebuh.HomeBuhContract.PlanExpensesContract;
import com.midabex.homebuh.HomeBuhContract.PlanExpensesEventContract;
import com.midabex.homebuh.HomeBuhContract.PlanIncomesContract;
import com.midabex.homebuh.HomeBuhContract.PlanIncomesEventContract;
import com.midabex.homebuh.HomeBuhContract.QRCodeContract;
import com.midabex.homebuh.HomeBuhContract.QRCodeTransactionContract;
import com.midabex.homebuh.HomeBuhContract.QRMatchContract;
import com.midabex.homebuh.HomeBuhContract.RateContract;
import com.midabex.homebuh.HomeBuhContract.SMSJournalContract;
import com.midabex.homebuh.HomeBuhContract.SMSMatchContract;
import com.midabex.homebuh.HomeBuhContract.SettingsAndroidContract;
import com.midabex.homebuh.HomeBuhContract.StartBalansContract;
import com.midabex.homebuh.HomeBuhContract.SyncContract;
import com.midabex.homebuh.HomeBuhContract.UnitsContract;
import com.midabex.homebuh.HomeBuhContract.UsersContract;
import com.midabex.homebuh.R;
import com.midabex.homebuh.SqlScripts;
import com.midabex.homebuh.util.AppUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * This class is an implementation of the ContentProvider
 * specific to SQLite.
/**
 * Each columns array fixes both a list of names and their order. Reordering one changes the index
 * each name sits at.
 */
@SuppressWarnings({"Duplicates", "NullableProblems", "VariableNotUsedInsideIf"})
public class HomeBuhProvider extends ContentProvider {
    // Maps each registered URI pattern to the numeric code that every switch in this class reads.
    // It is constructed with -1, which is UriMatcher's no-match value, so the bare authority and
    // any unregistered path also match as -1. Those URIs fall to the default branch: delete,
    // getType and insert throw, query logs and returns null, and update logs and returns 0.
    private static final UriMatcher uriMatcher = new UriMatcher(-1);

    // Named aliases for codes that the static block registers as bare numbers. Only insert
    // switches on these names. query, update, delete and getType compare against the literal
    // numbers, so if a value here changes without the matching addURI call, only insert starts
    // rejecting that URI and the other methods carry on as before.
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
    // The event codes 59 and 61 are the collection forms; their item forms 60 and 62 have no name
    // here, because insert accepts only collections.
    private static final int PLANEXP_EVENT_TABLE_URI = 59;
    private static final int PLANINC_EVENT_TABLE_URI = 61;
    private static final int SMSJOURNAL_TABLE_URI = 71;
    private static final int SMSMATCH_TABLE_URI = 72;
    private static final int QRCODE_TABLE_URI = 77;
    private static final int QRMATCH_TABLE_URI = 78;
    private static final int CARDNUMBERS_TABLE_URI = 73;
    // Activation (79), QRCodeTransaction (80) and Settings_android (83) are insertable collections
    // with no item form registered, so query, update and delete reach them only through a
    // selection.
    private static final int ACTIVATION_TABLE_URI = 79;
    private static final int QRCODETRANSACTION_TABLE_URI = 80;
    private static final int SETTINGS_ANDROID_TABLE_URI = 83;

    // Projection maps: requested column name -> SQL expression
    private static HashMap<String, String> usersColumns;
    private static HashMap<String, String> smsJournalColumns;
    private static HashMap<String, String> cardNumbersColumns;
    private static HashMap<String, String> smsMatchColumns;
    private static HashMap<String, String> qrCodeColumns;
    private static HashMap<String, String> activationColumns;
    private static HashMap<String, String> qrMatchColumns;
    // The account maps share column names but differ in their expressions. The plain maps compute
    // per-row balances, and the Sum variants wrap each amount in sum() and add count(*), so with
    // no GROUP BY the cursor holds one row for the whole filtered set.
    private static HashMap<String, String> accountsColumns;
    private static HashMap<String, String> accountsDetailsSumColumns;
    private static HashMap<String, String> accountsDetailsColumns;
    private static HashMap<String, String> accountsDetailsByDateColumns;
    private static HashMap<String, String> accountsDetailsByDateSumColumns;
    private static HashMap<String, String> accountTransferColumns;
    private static HashMap<String, String> exchangeColumns;
    private static HashMap<String, String> rateColumns;
    private static HashMap<String, String> exchangeDatesColumns;
    private static HashMap<String, String> accountTransferDatesColumns;
    // The *SumColumns maps feed the group URIs 63 to 70. Each one returns the date as _id, the
    // date itself and the summed Money of that date, and query groups by the same date column so
    // each cursor row is one day.
    private static HashMap<String, String> planExpensesSumColumns;
    private static HashMap<String, String> planIncomesSumColumns;
    private static HashMap<String, String> creditorsSumColumns;
    private static HashMap<String, String> debtorsSumColumns;
    private static HashMap<String, String> expensesSumColumns;
    private static HashMap<String, String> incomesSumColumns;
    private static HashMap<String, String> expensesColumns;
    private static HashMap<String, String> incomesColumns;
    private static HashMap<String, String> creditorsColumns;
    private static HashMap<String, String> debtorsColumns;
    private static HashMap<String, String> creditorsBackColumns;
    private static HashMap<String, String> debtorsBackColumns;
    private static HashMap<String, String> budgetExpColumns;
    private static HashMap<String, String> budgetIncColumns;
    private static HashMap<String, String> planExpensesColumns;
    private static HashMap<String, String> planIncomesColumns;
    private static HashMap<String, String> planExpensesEventColumns;
    private static HashMap<String, String> planIncomesEventColumns;
    private static HashMap<String, String> qrCodeTransactionColumns;
    private static HashMap<String, String> settingsColumns;
    // The one helper that every method uses. onCreate or connect creates it, disconnect closes it
    // and sets it to null, and reopenDatabase replaces it. Most query and write methods use it
    // without a null check, so after a disconnect they need connect, onCreate or reopenDatabase to
    // have run first.
    private DatabaseHelper dbHelper = null;

	// columns is the default projection for the AccountsDetailsByDate rows (code 12), and
	// countColumns is the default for their totals (code 13). Every name must be a key of the map
	// that query sets for that code. query also reads columns[3] to build the default sort, so
	// that slot has to stay the date column.
	private interface BalanceColumns {
        String[] columns = {"_id", "Account", "Image", "Mydate", "Incomes", "Expenses", "Total", "Exchange", "AccountTransfer", "Creditors", "CreditorsBack", "Debtors", "DebtorsBack", "StartBalans", "Other"};
        String[] countColumns = {"Count", "Incomes", "Expenses", "Total", "Exchange", "AccountTransfer", "Creditors", "CreditorsBack", "Debtors", "DebtorsBack", "StartBalans", "Other"};
    }

	// Default projection for the Rate URIs (17, 18). MyCurrency resolves to the joined currency
	// name and MyCurrency_id to the raw foreign key, both through rateColumns.
	private interface CurrencyRateColumns {
        String[] columns = {"_id", "MyCurrency", "MyCurrency_id", "Rate", "MyDate"};
    }

	// Default projection for Exchange rows (19, 20). The NumCurrencyIn and NumCurrencyOut names
	// resolve through exchangeColumns to the short names of the two Currency aliases, and the _id
	// variants resolve to their row ids.
	private interface TransferColumns {
        String[] columns = {"_id", "Account", "Image", "Account_id", "NumCurrencyIn", "NumCurrencyIn_id", "NumCurrencyOut", "NumCurrencyOut_id", "MyDate", "MoneyIn", "MoneyOut", "Note"};
    }

	// Default projection for ExchangeGroup (66). Through exchangeDatesColumns, the _id slot holds
	// the exchange date, so each grouped row has an _id equal to its date.
	private interface DateColumns {
        String[] columns = {"_id", "MyDate"};
    }

	// Default projection for the AccountTransfer rows (14, 15). The In and Out names come from the
	// A_IN and A_OUT aliases of Accounts, which give the account names and images of the two sides
	// of a transfer.
	private interface AccountTransferColumns2 {
        String[] columns = {"_id", "AccountIn", "AccountOut", "AccountIn_id", "AccountOut_id", "MyDate", "MyMoney", "Note", "NumCurrency", "AccountIn_image", "AccountOut_image"};
    }

	// Default projection for AccountTransferGroup (65). It returns the transfer date twice, once
	// as _id, and one row per date.
	private interface AccountTransferColumns {
        String[] columns = {"_id", "MyDate"};
    }

	// Default projection for the PlanIncomesEvent URIs (61, 62). It holds the same names in the
	// same order as CategoryEntryColumns, and each query case picks one of the two interfaces by
	// name.
	private interface CategoryEntryCurrencyColumns {
        String[] columns = {"_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "Account", "Account_id", "Image", "Money", "MyDate", "Unit", "Unit_id", "Rate", "Quantity", "NumCurrency"};
    }

	// Default projection for the PlanExpensesEvent URIs (59, 60). Its names resolve through
	// planExpensesEventColumns to the joined account, category, parent category and unit.
	private interface CategoryEntryColumns {
        String[] columns = {"_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "Account", "Account_id", "Image", "Money", "MyDate", "Unit", "Unit_id", "Rate", "Quantity", "NumCurrency"};
    }

	// Default projection for Incomes rows (23, 24). Unlike the event projections above, it leaves
	// out NumCurrency, because the list is already filtered to the current currency.
	private interface TransactionColumns {
        String[] columns = {"_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "Account", "Account_id", "Image", "Money", "MyDate", "Unit", "Unit_id", "Rate", "Quantity"};
    }

	// Default projection for Expenses rows (21, 22) and for the unjoined Expenses! URI (210). Its
	// names and order are the same as TransactionColumns.
	private interface CategoryColumns {
        String[] columns = {"_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "Account", "Account_id", "Image", "Money", "MyDate", "Unit", "Unit_id", "Rate", "Quantity"};
    }

	// Default projection for IncomesGroup (64): the date as _id, the date, and that date's summed
	// Money under _sum.
	private interface DateSumColumns {
        String[] COLUMNS = new String[] {"_id", "MyDate", "_sum"};
    }

	// Default projection for ExpensesGroup (63). Its content is identical to DateSumColumns, but
	// it is bound to a different URI code.
	private interface DateSumAltColumns {
        String[] COLUMNS = new String[] {"_id", "MyDate", "_sum"};
    }

	// Default projection for PlanIncomes (55, 56). Period and Days replace Rate, and NumCurrency
	// is included because plan lists are not filtered by currency.
	private interface PeriodicColumns {
        String[] columns = {"_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "Account", "Account_id", "Image", "Money", "MyDate", "Unit", "Unit_id", "Period", "Quantity", "Days", "NumCurrency"};
    }

	// Default projection for PlanExpenses (53, 54). Its names and order are the same as
	// PeriodicColumns.
	private interface PeriodicAltColumns {
        String[] columns = {"_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "Account", "Account_id", "Image", "Money", "MyDate", "Unit", "Unit_id", "Period", "Quantity", "Days", "NumCurrency"};
    }

	// Default projection for PlanIncomesGroup (68): the date as _id, the date, and that date's
	// planned total.
	private interface DaySumColumns {
        String[] COLUMNS = new String[] {"_id", "MyDate", "_sum"};
    }

	// Default projection for PlanExpensesGroup (67).
	private interface DaySumAltColumns {
        String[] COLUMNS = new String[] {"_id", "MyDate", "_sum"};
    }

	// Default projection for DebtorsGroup (70): one row per debt date with the summed Money under
	// _sum.
	private interface MonthSumColumns {
        String[] COLUMNS = new String[] {"_id", "MyDate", "_sum"};
    }


    // COLUMNS is the default projection for the Accounts list and item URIs (3, 4) and for the
    // unjoined Accounts! URI (75). SUM_COLUMNS is the default for AccountsDetailsSum (11), whose
    // map turns each amount into a sum over every account that passes the filters, plus a Count.
    private static interface AccountColumns {
        String [] COLUMNS = new String[] {
                "_id", "Name", "Name_id", "Note", "Account", "Image", "StartBalans",
                "Incomes", "Expenses", "Total", "Exchange", "AccountTransfer", "Creditors",
                "CreditorsBack", "Debtors", "DebtorsBack", "Other"};

        String [] SUM_COLUMNS = new String[] {
                "Count", "StartBalans", "Incomes", "Expenses", "Total", "Exchange",
                "AccountTransfer", "Creditors", "CreditorsBack", "Debtors", "DebtorsBack",
                "Other"};
    }

    // Default projection for CreditorsGroup (69).
    private static interface MonthSumAltColumns {
        String [] columns = new String[] {
                "_id", "MyDate", "_sum"};
    }

    // Default projection for the Creditors URIs (43, 44). Every name is a key of creditorsColumns,
    // including the joined account name, image and category.
    private static interface DebtAltColumns {
        String [] COLUMNS = new String[] {
                "_id", "Category", "Category_id", "DateClose", "DateRemind", "Note",
                "Account", "Account_id", "Image", "Money", "MyDate", "DebtPercent", "DebtStatus",
                "Rate", "PercentPeriod", "PercentPeriodStr", "DebtTypeAnn", "PercentStr", "Reminder",
                "Total"};
    }

    // Default projection for the Debtors URIs (41, 42). Its names are the same as DebtAltColumns,
    // resolved through debtorsColumns.
    private static interface DebtColumns {
        String [] columns = new String[] {
                "_id", "Category", "Category_id", "DateClose", "DateRemind", "Note",
                "Account", "Account_id", "Image", "Money", "MyDate",
                "DebtPercent", "DebtStatus", "Rate", "PercentPeriod", "PercentPeriodStr",
                "DebtTypeAnn", "PercentStr", "Reminder", "Total"};
    }

    // Default projection for the BudgetExp URIs (49, 50). Executed and Remain are expressions
    // computed from MoneyPlan and Actual in budgetExpColumns, not stored columns.
    private static interface PlanAltColumns {
        String [] columns = new String[] {
                "_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "MoneyPlan", "Executed",
                "Remain", "Actual", "MyYear", "MyMonth", "NumCurrency"};
    }

    // Default projection for the BudgetInc URIs (51, 52). Its names and order are the same as
    // PlanAltColumns.
    private static interface BudgetPlanColumns {
        String [] COLUMNS = new String[] {
                "_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "MoneyPlan", "Executed",
                "Remain", "Actual", "MyYear", "MyMonth", "NumCurrency"};
    }

    static {
        // A '#' segment matches one numeric path segment, so Users/abc matches no code. In most
        // pairs, a collection URI takes an odd code and its item form takes the next even code,
        // and the switches below rely on these exact numbers.
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Users", 1);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Users/#", 2);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Accounts", 3);
        // The '!' forms (Accounts!, SMSJournal!, Currency!, Expenses!) are served only by query.
        // There they read the underlying table with fewer joins and filters, and no other method
        // accepts them.
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Accounts!", 75);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "SMSJournal!", 76);
        // AccountsDetails (82) and AccountsDetailsDates (81) are addressed by their own names. 81
        // is handled only by delete, which removes rows outright.
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "AccountsDetails", 82);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "AccountsDetailsSum", 11);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "AccountsDetailsByDate", 12);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "AccountsDetailsDates", 81);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "AccountsDetailsByDateSum", 13);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Accounts/#", 4);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Sync", 5);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Sync/#", 6);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Currency", 7);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Currency!", 74);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "CurrencyList", 16);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Currency/#", 8);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "StartBalans", 9);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "StartBalans/#", 10);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "AccountTransfer", 14);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "AccountTransfer/#", 15);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Exchange", 19);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Exchange/#", 20);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Rate", 17);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Rate/#", 18);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "PlanExpenses", 53);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "PlanExpenses/#", 54);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "PlanIncomes", 55);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "PlanIncomes/#", 56);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "PlanExpensesEvent", 59);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "PlanExpensesEvent/#", 60);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "PlanIncomesEvent", 61);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "PlanIncomesEvent/#", 62);
        // Codes 57 and 58 name no table. update treats them as commands that copy one month's
        // budget into another month, and no other method accepts them.
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "BudgetExpCopy", 57);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "BudgetIncCopy", 58);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "BudgetExp", 49);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "BudgetExp/#", 50);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "BudgetInc", 51);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "BudgetInc/#", 52);
        // The group URIs (63 to 70) return one summed or distinct row per date and are read-only.
        // Only query and getType handle them.
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "ExchangeGroup", 66);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "AccountTransferGroup", 65);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "PlanExpensesGroup", 67);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "PlanIncomesGroup", 68);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "ExpensesGroup", 63);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "IncomesGroup", 64);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "CreditorsGroup", 69);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "DebtorsGroup", 70);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Expenses", 21);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Expenses!", 210);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Expenses/#", 22);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Incomes", 23);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Incomes/#", 24);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Creditors", 43);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Creditors/#", 44);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Debtors", 41);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Debtors/#", 42);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "CreditorsBack", 47);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "CreditorsBack/#", 48);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "DebtorsBack", 45);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "DebtorsBack/#", 46);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Units", 39);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Units/#", 40);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Category", 25);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Category/#", 26);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "CategoryCreditors", 37);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "CategoryCreditors/#", 38);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "CategoryDebtors", 35);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "CategoryDebtors/#", 36);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "CategoryExpenses", 27);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "CategoryExpenses/#", 28);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "CategoryIncomes", 29);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "CategoryIncomes/#", 30);
        // In a subcategory collection URI the last segment is the parent category id, and 0 there
        // means any parent. In the item form the last segment is the subcategory's own id, which
        // is why delete, update and query read getLastPathSegment for these codes.
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "SubCategoryExpenses/#", 31);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "SubCategoryExpenses/#/#", 32);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "SubCategoryIncomes/#", 33);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "SubCategoryIncomes/#/#", 34);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "SMSJournal", 71);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "SMSMatch", 72);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "CardNumbers", 73);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "QRCode", 77);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "QRMatch", 78);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Activation", 79);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "QRCodeTransaction", 80);
        uriMatcher.addURI(HomeBuhContract.AUTHORITY, "Settings_android", 83);
        // The entries map each name to itself. SQLiteQueryBuilder still looks every requested
        // column up in this map, so a Users column that is not listed here cannot be selected
        // through the Users URIs.
        usersColumns = new HashMap<>();
        usersColumns.put("_id", "_id");
        usersColumns.put("Name", "Name");
        usersColumns.put("Password", "Password");
        usersColumns.put("PassExists", "PassExists");
        usersColumns.put("TruePass", "TruePass");
        usersColumns.put("RemindAnswer", "RemindAnswer");
        usersColumns.put("RemindQuestion", "RemindQuestion");
        usersColumns.put("Report", "Report");
        usersColumns.put("LastUser", "LastUser");
        // SMS journal columns for codes 71 and 76. The Deleted key lets callers read the marker,
        // which the 71 list filters to 0 and the 76 list does not.
        smsJournalColumns = new HashMap<>();
        smsJournalColumns.put("_id", "_id");
        smsJournalColumns.put("AccountId", "AccountId");
        smsJournalColumns.put("SmsText", "SmsText");
        smsJournalColumns.put("SmsBank", "SmsBank");
        smsJournalColumns.put("SmsStatus", "SmsStatus");
        smsJournalColumns.put("SmsDate", "SmsDate");
        smsJournalColumns.put("SmsDeleted", "SmsDeleted");
        smsJournalColumns.put("SmsTypeVariant", "SmsTypeVariant");
        smsJournalColumns.put("SmsSumValue", "SmsSumValue");
        smsJournalColumns.put("SmsCurrency", "SmsCurrency");
        smsJournalColumns.put("SmsAccountName", "SmsAccountName");
        smsJournalColumns.put("SmsAccountNameIn", "SmsAccountNameIn");
        smsJournalColumns.put("SmsAccountNameOut", "SmsAccountNameOut");
        smsJournalColumns.put("SmsAddedToDb", "SmsAddedToDb");
        smsJournalColumns.put("SmsDescription", "SmsDescription");
        smsJournalColumns.put("SmsIdTransaction", "SmsIdTransaction");
        smsJournalColumns.put("IsShowSms", "IsShowSms");
        smsJournalColumns.put("Deleted", "Deleted");
        // Card number columns for code 73. Deleted can be requested, but query adds no filter on
        // it for this table.
        cardNumbersColumns = new HashMap<>();
        cardNumbersColumns.put("_id", "_id");
        cardNumbersColumns.put("AccountId", "AccountId");
        cardNumbersColumns.put("UserId", "UserId");
        cardNumbersColumns.put("CardNumber", "CardNumber");
        cardNumbersColumns.put("Deleted", "Deleted");
        smsMatchColumns = new HashMap<>();
        smsMatchColumns.put("_id", "_id");
        smsMatchColumns.put("UserAccountId", "UserAccountId");
        smsMatchColumns.put("Account", "Account");
        smsMatchColumns.put("CardNumberId", "CardNumberId");
        smsMatchColumns.put("Category", "Category");
        smsMatchColumns.put("SubCategory", "SubCategory");
        smsMatchColumns.put("Description", "Description");
        smsMatchColumns.put("Deleted", "Deleted");
        smsMatchColumns.put("MatchTypeVariant", "MatchTypeVariant");
        smsMatchColumns.put("DateSave", "DateSave");
        // QRCode, Activation and QRMatch each have a small identity map that limits which columns
        // their plain-table queries return.
        qrCodeColumns = new HashMap<>();
        qrCodeColumns.put("_id", "_id");
        qrCodeColumns.put("QRCode", "QRCode");
        qrCodeColumns.put("QrJson", "QrJson");
        activationColumns = new HashMap<>();
        activationColumns.put("_id", "_id");
        activationColumns.put("code", "code");
        activationColumns.put("email", "email");
        activationColumns.put("key", "key");
        qrMatchColumns = new HashMap<>();
        qrMatchColumns.put("_id", "_id");
        qrMatchColumns.put("SubCategory", "SubCategory");
        qrMatchColumns.put("Description", "Description");
        // Names are qualified with Accounts. or Users. because query joins Accounts, Users and
        // AccountsDetails. An unqualified _id, Account or Name would be ambiguous in SQLite across
        // those tables.
        accountsColumns = new HashMap<>();
        accountsColumns.put("_id", "Accounts._id");
        // Name returns the owning user's display name from Users. Name_id returns the raw user id
        // stored in Accounts.Name, so a caller can show one and filter by the other.
        accountsColumns.put("Name", "Users.Name");
        accountsColumns.put("Name_id", "Accounts.Name as Name_id");
        accountsColumns.put("Account", "Accounts.Account");
        accountsColumns.put("Note", "Note");
        accountsColumns.put("NumAccountUser", "NumAccountUser");
        accountsColumns.put("Image", "Image");
        accountsColumns.put("Hidden", "Hidden");
        accountsColumns.put("CardNumber", "CardNumber");
        accountsColumns.put("StartBalans", "StartBalans");
        accountsColumns.put("Incomes", "Incomes");
        accountsColumns.put("Expenses", "Expenses");
        accountsColumns.put("Exchange", "Exchange");
        accountsColumns.put("AccountTransfer", "AccountTransfer");
        accountsColumns.put("Creditors", "Creditors");
        accountsColumns.put("CreditorsBack", "CreditorsBack");
        accountsColumns.put("Debtors", "Debtors");
        accountsColumns.put("DebtorsBack", "DebtorsBack");
        // Total adds the amounts that increase a balance and subtracts those that decrease it.
        // With StartBalans 100, Incomes 50, Expenses 30 and all other columns 0, Total is
        // 100+50-30 = 120. AccountTransfer and Exchange are added as stored, not subtracted.
        accountsColumns.put("Total",
                "StartBalans+Incomes+Creditors+DebtorsBack+AccountTransfer+Exchange-Debtors-CreditorsBack-Expenses as Total");
        // Other is Total without Incomes and Expenses. In the same example, StartBalans 100 with
        // everything else 0 gives Other = 100.
        accountsColumns.put("Other", "StartBalans+Creditors+DebtorsBack+AccountTransfer+Exchange-Debtors-CreditorsBack as Other");
        // Aggregate map for code 11. Every expression is wrapped in sum() or count(*), and query
        // passes no GROUP BY, so the cursor holds one row for all accounts that pass the user,
        // currency and hidden filters.
        accountsDetailsSumColumns = new HashMap<>();
        accountsDetailsSumColumns.put("Count", "count(*) as Count");
        accountsDetailsSumColumns.put("StartBalans", "sum(StartBalans) as StartBalans");
        accountsDetailsSumColumns.put("AccountTransfer", "sum(AccountTransfer) as AccountTransfer");
        accountsDetailsSumColumns.put("Exchange", "sum(Exchange) as Exchange");
        accountsDetailsSumColumns.put("Creditors", "sum(Creditors) as Creditors");
        accountsDetailsSumColumns.put("CreditorsBack", "sum(CreditorsBack) as CreditorsBack");
        accountsDetailsSumColumns.put("Debtors", "sum(Debtors) as Debtors");
        accountsDetailsSumColumns.put("DebtorsBack", "sum(DebtorsBack) as DebtorsBack");
        accountsDetailsSumColumns.put("Incomes", "sum(Incomes) as Incomes");
        accountsDetailsSumColumns.put("Expenses", "sum(Expenses) as Expenses");
        // Summing the per-row formula gives the same figure as adding the Totals of the rows that
        // code 3 would list under the same filters. For example, two accounts with Totals 120 and
        // 80 give 200.
        accountsDetailsSumColumns.put("Total",
                "sum(StartBalans+Incomes+Creditors+DebtorsBack+Exchange+AccountTransfer-Debtors-CreditorsBack-Expenses) as Total");
        accountsDetailsSumColumns.put("Other",
                "sum(StartBalans+Creditors+DebtorsBack+Exchange+AccountTransfer-Debtors-CreditorsBack) as Other");
        // Map for code 82, which reads AccountsDetails directly. It uses the same balance formulas
        // as accountsColumns but has no user or NumAccountUser columns.
        accountsDetailsColumns = new HashMap<>();
        accountsDetailsColumns.put("_id", "Accounts._id");
        accountsDetailsColumns.put("Account", "Accounts.Account");
        accountsDetailsColumns.put("Image", "Image");
        accountsDetailsColumns.put("Incomes", "Incomes");
        accountsDetailsColumns.put("Expenses", "Expenses");
        accountsDetailsColumns.put("StartBalans", "StartBalans");
        accountsDetailsColumns.put("Exchange", "Exchange");
        accountsDetailsColumns.put("AccountTransfer", "AccountTransfer");
        accountsDetailsColumns.put("Creditors", "Creditors");
        accountsDetailsColumns.put("CreditorsBack", "CreditorsBack");
        accountsDetailsColumns.put("Debtors", "Debtors");
        accountsDetailsColumns.put("DebtorsBack", "DebtorsBack");
        accountsDetailsColumns.put("Total",
                "Incomes+StartBalans+Creditors+DebtorsBack+Exchange+AccountTransfer-Expenses-Debtors-CreditorsBack as Total");
        accountsDetailsColumns.put("Other", "StartBalans+Creditors+DebtorsBack+Exchange+AccountTransfer-Debtors-CreditorsBack as Other");
        // Map for code 12. It adds Mydate, so each row describes one account as of one date, with
        // the same Total and Other formulas as the account list.
        accountsDetailsByDateColumns = new HashMap<>();
        accountsDetailsByDateColumns.put("_id", "Accounts._id");
        accountsDetailsByDateColumns.put("Account", "Accounts.Account");
        accountsDetailsByDateColumns.put("Image", "Image");
        accountsDetailsByDateColumns.put("Mydate", "Mydate");
        accountsDetailsByDateColumns.put("Incomes", "Incomes");
        accountsDetailsByDateColumns.put("Expenses", "Expenses");
        accountsDetailsByDateColumns.put("StartBalans", "StartBalans");
        accountsDetailsByDateColumns.put("Exchange", "Exchange");
        accountsDetailsByDateColumns.put("AccountTransfer", "AccountTransfer");
        accountsDetailsByDateColumns.put("Creditors", "Creditors");
        accountsDetailsByDateColumns.put("CreditorsBack", "CreditorsBack");
        accountsDetailsByDateColumns.put("Debtors", "Debtors");
        accountsDetailsByDateColumns.put("DebtorsBack", "DebtorsBack");
        accountsDetailsByDateColumns.put("Total",
                "Incomes+StartBalans+Creditors+DebtorsBack+Exchange+AccountTransfer-Expenses-Debtors-CreditorsBack as Total");
        accountsDetailsByDateColumns.put("Other", "StartBalans+Creditors+DebtorsBack+Exchange+AccountTransfer-Debtors-CreditorsBack as Other");
        // Aggregate form of the by-date map for code 13. With no GROUP BY, the totals and Count
        // describe every dated row that passes the filters in a single row.
        accountsDetailsByDateSumColumns = new HashMap<>();
        accountsDetailsByDateSumColumns.put("Count", "count(*) as Count");
        accountsDetailsByDateSumColumns.put("StartBalans", "sum(StartBalans) as StartBalans");
        accountsDetailsByDateSumColumns.put("Exchange", "sum(Exchange) as Exchange");
        accountsDetailsByDateSumColumns.put("Creditors", "sum(Creditors) as Creditors");
        accountsDetailsByDateSumColumns.put("CreditorsBack", "sum(CreditorsBack) as CreditorsBack");
        accountsDetailsByDateSumColumns.put("Debtors", "sum(Debtors) as Debtors");
        accountsDetailsByDateSumColumns.put("DebtorsBack", "sum(DebtorsBack) as DebtorsBack");
        accountsDetailsByDateSumColumns.put("AccountTransfer", "sum(AccountTransfer) as AccountTransfer");
        accountsDetailsByDateSumColumns.put("Incomes", "sum(Incomes) as Incomes");
        accountsDetailsByDateSumColumns.put("Expenses", "sum(Expenses) as Expenses");
        accountsDetailsByDateSumColumns.put("Total",
                "sum(StartBalans+Incomes+Creditors+DebtorsBack+Exchange+AccountTransfer-Expenses-Debtors-CreditorsBack) as Total");
        accountsDetailsByDateSumColumns.put("Other",
                "sum(StartBalans+Creditors+DebtorsBack+Exchange+AccountTransfer-Debtors-CreditorsBack) as Other");
        // A_IN and A_OUT are the two aliases of Accounts that query joins for the receiving and
        // sending sides. The transfer's own _id, note and raw account ids come from
        // AccountTransfer, while the names and images come from the aliases.
        accountTransferColumns = new HashMap<>();
        // _count is an aggregate. Requested with no per-row columns and no GROUP BY, it yields one
        // row that counts the filtered transfers.
        accountTransferColumns.put("_count", "count(*) as _count");
        accountTransferColumns.put("_id", "AccountTransfer._id");
        accountTransferColumns.put("AccountIn", "A_IN.Account as AccountIn");
        accountTransferColumns.put("AccountOut", "A_OUT.Account as AccountOut");
        accountTransferColumns.put("AccountIn_image", "A_IN.Image as AccountIn_image");
        accountTransferColumns.put("AccountOut_image", "A_OUT.Image as AccountOut_image");
        accountTransferColumns.put("AccountIn_id", "AccountTransfer.AccountIn as AccountIn_id");
        accountTransferColumns.put("AccountOut_id", "AccountTransfer.AccountOut as AccountOut_id");
        accountTransferColumns.put("MyDate", "MyDate");
        accountTransferColumns.put("Note", "AccountTransfer.Note");
        accountTransferColumns.put("NumCurrency", "NumCurrency");
        accountTransferColumns.put("MyMoney", "MyMoney");
        // CUR_IN and CUR_OUT are two aliases of Currency for the two sides of an exchange. Both
        // currency ids are read from the alias rows, and the account is joined once through
        // Exchange.Account.
        exchangeColumns = new HashMap<>();
        exchangeColumns.put("_count", "count(*) as _count");
        exchangeColumns.put("_id", "Exchange._id");
        exchangeColumns.put("NumCurrencyIn", "CUR_IN.NameShort as NumCurrencyIn");
        exchangeColumns.put("NumCurrencyOut", "CUR_OUT.NameShort as NumCurrencyOut");
        exchangeColumns.put("NumCurrencyIn_id", "CUR_IN._id as NumCurrencyIn_id");
        exchangeColumns.put("NumCurrencyOut_id", "CUR_OUT._id as NumCurrencyOut_id");
        exchangeColumns.put("Image", "Accounts.Image");
        exchangeColumns.put("Account", "Accounts.Account as Account");
        exchangeColumns.put("Account_id", "Exchange.Account as Account_id");
        exchangeColumns.put("MyDate", "MyDate");
        exchangeColumns.put("Note", "Exchange.Note");
        exchangeColumns.put("MoneyIn", "MoneyIn");
        exchangeColumns.put("MoneyOut", "MoneyOut");
        // Rate rows join Currency on Rate.MyCurrency. MyCurrency_id is the stored foreign key, and
        // MyCurrency is the currency's NameCurrency.
        rateColumns = new HashMap<>();
        rateColumns.put("_id", "Rate._id");
        rateColumns.put("MyCurrency_id", "Rate.MyCurrency as MyCurrency_id");
        rateColumns.put("MyCurrency", "Currency.NameCurrency as MyCurrency");
        rateColumns.put("MyDate", "MyDate");
        rateColumns.put("Rate", "Rate");
        // The date maps put the date into _id so that each grouped row carries the _id column that
        // Android cursor adapters require, with one distinct id per date.
        exchangeDatesColumns = new HashMap<>();
        exchangeDatesColumns.put("_id", "Exchange.MyDate as _id");
        exchangeDatesColumns.put("MyDate", "Exchange.MyDate");
        accountTransferDatesColumns = new HashMap<>();
        accountTransferDatesColumns.put("_id", "AccountTransfer.MyDate as _id");
        accountTransferDatesColumns.put("MyDate", "AccountTransfer.MyDate");
        // Per-date sums for the plan groups (67, 68). query groups by the same MyDate column, so
        // for two planned expenses of 40 and 60 on one date, _sum is 100 on that date's row.
        planExpensesSumColumns = new HashMap<>();
        planExpensesSumColumns.put("_id", "PlanExpenses.MyDate as _id");
        planExpensesSumColumns.put("MyDate", "PlanExpenses.MyDate");
        planExpensesSumColumns.put("_sum", "sum(PlanExpenses.Money) as _sum");
        planIncomesSumColumns = new HashMap<>();
        planIncomesSumColumns.put("_id", "PlanIncomes.MyDate as _id");
        planIncomesSumColumns.put("MyDate", "PlanIncomes.MyDate");
        planIncomesSumColumns.put("_sum", "sum(PlanIncomes.Money) as _sum");
        // Per-date sums of debts for the group URIs 69 and 70, keyed and grouped by the debt's
        // MyDate.
        creditorsSumColumns = new HashMap<>();
        creditorsSumColumns.put("_id", "Creditors.MyDate as _id");
        creditorsSumColumns.put("MyDate", "Creditors.MyDate");
        creditorsSumColumns.put("_sum", "sum(Creditors.Money) as _sum");
        debtorsSumColumns = new HashMap<>();
        debtorsSumColumns.put("_id", "Debtors.MyDate as _id");
        debtorsSumColumns.put("MyDate", "Debtors.MyDate");
        debtorsSumColumns.put("_sum", "sum(Debtors.Money) as _sum");
        expensesSumColumns = new HashMap<>();
        expensesSumColumns.put("_id", "Expenses.MyDate as _id");
        expensesSumColumns.put("MyDate", "Expenses.MyDate");
        expensesSumColumns.put("_sum", "sum(Expenses.Money) as _sum");
        incomesSumColumns = new HashMap<>();
        incomesSumColumns.put("_id", "Incomes.MyDate as _id");
        incomesSumColumns.put("MyDate", "Incomes.MyDate");
        incomesSumColumns.put("_sum", "sum(Incomes.Money) as _sum");
        // C is the LEFT JOINed parent category. CategoryParent and CategoryParent_id are therefore
        // null for an expense booked on a top-level category, and hold the parent's name and id
        // for a subcategory.
        expensesColumns = new HashMap<>();
        expensesColumns.put("_id", "Expenses._id");
        expensesColumns.put("Category", "Category.Category as Category");
        expensesColumns.put("Category_id", "Expenses.Category as Category_id");
        expensesColumns.put("CategoryParent", "C.Category as CategoryParent");
        expensesColumns.put("CategoryParent_id", "C._id as CategoryParent_id");
        expensesColumns.put("Rate", "Rate");
        expensesColumns.put("NumCurrency", "NumCurrency");
        expensesColumns.put("Money", "Money");
        expensesColumns.put("Note", "Expenses.Note");
        expensesColumns.put("MyDate", "MyDate");
        expensesColumns.put("Quantity", "Quantity");
        // LastChange is exposed only for expenses among these maps. It holds the seconds stamp
        // that update writes.
        expensesColumns.put("LastChange", "Expenses.LastChange");
        expensesColumns.put("Account", "Accounts.Account as Account");
        expensesColumns.put("Account_id", "Expenses.Account as Account_id");
        expensesColumns.put("Image", "Accounts.Image as Image");
        expensesColumns.put("Unit", "Units.Unit as Unit");
        expensesColumns.put("Unit_id", "Expenses.Unit as Unit_id");
        // _count and _sum are aggregates over the matched expenses. Requested alone, they give the
        // number of expenses and their total in one row, because the Expenses list passes no GROUP
        // BY.
        expensesColumns.put("_count", "count(*) as _count");
        expensesColumns.put("_sum", "sum(Expenses.Money) as _sum");
        // Income map with the same aliases and aggregates as the expense map, but with no
        // LastChange entry.
        incomesColumns = new HashMap<>();
        incomesColumns.put("_id", "Incomes._id");
        incomesColumns.put("Category", "Category.Category as Category");
        incomesColumns.put("Category_id", "Incomes.Category as Category_id");
        incomesColumns.put("CategoryParent", "C.Category as CategoryParent");
        incomesColumns.put("CategoryParent_id", "C._id as CategoryParent_id");
        incomesColumns.put("Rate", "Rate");
        incomesColumns.put("NumCurrency", "NumCurrency");
        incomesColumns.put("Money", "Money");
        incomesColumns.put("Note", "Incomes.Note");
        incomesColumns.put("MyDate", "MyDate");
        incomesColumns.put("Quantity", "Quantity");
        incomesColumns.put("Account", "Accounts.Account as Account");
        incomesColumns.put("Account_id", "Incomes.Account as Account_id");
        incomesColumns.put("Image", "Accounts.Image as Image");
        incomesColumns.put("Unit", "Units.Unit as Unit");
        incomesColumns.put("Unit_id", "Incomes.Unit as Unit_id");
        incomesColumns.put("_count", "count(*) as _count");
        incomesColumns.put("_sum", "sum(Incomes.Money) as _sum");
        // Debt maps expose _sum_returned, the summed Total column, beside _sum of Money, so one
        // aggregate row gives both figures for the filtered debts.
        creditorsColumns = new HashMap<>();
        creditorsColumns.put("_id", "Creditors._id");
        creditorsColumns.put("_sum", "sum(Creditors.Money) as _sum");
        creditorsColumns.put("_sum_returned", "sum(Creditors.Total) as _sum_returned");
        creditorsColumns.put("Account", "Accounts.Account as Account");
        creditorsColumns.put("Account_id", "Creditors.Account as Account_id");
        creditorsColumns.put("Image", "Accounts.Image as Image");
        creditorsColumns.put("Category", "Category.Category as Category");
        creditorsColumns.put("Category_id", "Creditors.Category as Category_id");
        creditorsColumns.put("_count", "count(*) as _count");
        creditorsColumns.put("DateClose", "DateClose");
        creditorsColumns.put("DateRemind", "DateRemind");
        creditorsColumns.put("MyDate", "MyDate");
        creditorsColumns.put("Money", "Money");
        creditorsColumns.put("Total", "Total");
        creditorsColumns.put("DebtPercent", "DebtPercent");
        creditorsColumns.put("DebtStatus", "DebtStatus");
        creditorsColumns.put("DebtTypeAnn", "DebtTypeAnn");
        creditorsColumns.put("Note", "Creditors.Note");
        creditorsColumns.put("NumCurrency", "NumCurrency");
        creditorsColumns.put("PercentPeriod", "PercentPeriod");
        creditorsColumns.put("PercentPeriodStr", "PercentPeriodStr");
        creditorsColumns.put("PercentStr", "PercentStr");
        creditorsColumns.put("Rate", "Rate");
        creditorsColumns.put("Reminder", "Reminder");
        // Debtor map built like the creditor map, with the same keys, so both debt lists accept
        // the same projections.
        debtorsColumns = new HashMap<>();
        debtorsColumns.put("_id", "Debtors._id");
        debtorsColumns.put("_sum", "sum(Debtors.Money) as _sum");
        debtorsColumns.put("_sum_returned", "sum(Debtors.Total) as _sum_returned");
        debtorsColumns.put("Account", "Accounts.Account as Account");
        debtorsColumns.put("Account_id", "Debtors.Account as Account_id");
        debtorsColumns.put("Image", "Accounts.Image as Image");
        debtorsColumns.put("Category", "Category.Category as Category");
        debtorsColumns.put("Category_id", "Debtors.Category as Category_id");
        debtorsColumns.put("_count", "count(*) as _count");
        debtorsColumns.put("DateClose", "DateClose");
        debtorsColumns.put("DateRemind", "DateRemind");
        debtorsColumns.put("MyDate", "MyDate");
        debtorsColumns.put("Money", "Money");
        debtorsColumns.put("Total", "Total");
        debtorsColumns.put("DebtPercent", "DebtPercent");
        debtorsColumns.put("DebtStatus", "DebtStatus");
        debtorsColumns.put("DebtTypeAnn", "DebtTypeAnn");
        debtorsColumns.put("Note", "Debtors.Note");
        debtorsColumns.put("NumCurrency", "NumCurrency");
        debtorsColumns.put("PercentPeriod", "PercentPeriod");
        debtorsColumns.put("PercentPeriodStr", "PercentPeriodStr");
        debtorsColumns.put("PercentStr", "PercentStr");
        debtorsColumns.put("Rate", "Rate");
        debtorsColumns.put("Reminder", "Reminder");
        // Creditor repayment map. Account, Account_id and Image come from the joined Accounts row,
        // and _sum totals the repaid Money.
        creditorsBackColumns = new HashMap<>();
        creditorsBackColumns.put("_id", "CreditorsBack._id");
        creditorsBackColumns.put("_sum", "sum(CreditorsBack.Money) as _sum");
        creditorsBackColumns.put("_count", "count(*) as _count");
        creditorsBackColumns.put("Rate", "Rate");
        creditorsBackColumns.put("MyDate", "MyDate");
        creditorsBackColumns.put("Money", "Money");
        creditorsBackColumns.put("Note", "CreditorsBack.Note");
        creditorsBackColumns.put("NumCurrency", "NumCurrency");
        creditorsBackColumns.put("Image", "Accounts.Image as Image");
        creditorsBackColumns.put("Account", "Accounts.Account as Account");
        creditorsBackColumns.put("Account_id", "CreditorsBack.Account as Account_id");
        debtorsBackColumns = new HashMap<>();
        debtorsBackColumns.put("_id", "DebtorsBack._id");
        debtorsBackColumns.put("_sum", "sum(DebtorsBack.Money) as _sum");
        debtorsBackColumns.put("_count", "count(*) as _count");
        debtorsBackColumns.put("Rate", "Rate");
        debtorsBackColumns.put("MyDate", "MyDate");
        debtorsBackColumns.put("Money", "Money");
        debtorsBackColumns.put("Note", "DebtorsBack.Note");
        debtorsBackColumns.put("Account", "Account");
        debtorsBackColumns.put("NumCurrency", "NumCurrency");
        debtorsBackColumns.put("Image", "Accounts.Image as Image");
        // Account is put a second time. HashMap keeps the later value, so Account resolves to
        // Accounts.Account as Account, as in the other maps.
        debtorsBackColumns.put("Account", "Accounts.Account as Account");
        debtorsBackColumns.put("Account_id", "DebtorsBack.Account as Account_id");
        budgetExpColumns = new HashMap<>();
        budgetExpColumns.put("_id", "BudgetExp._id");
        budgetExpColumns.put("Category", "Category.Category as Category");
        budgetExpColumns.put("Category_id", "BudgetExp.Category as Category_id");
        budgetExpColumns.put("CategoryParent", "C.Category as CategoryParent");
        budgetExpColumns.put("CategoryParent_id", "C._id as CategoryParent_id");
        budgetExpColumns.put("MyMonth", "MyMonth");
        budgetExpColumns.put("NumCurrency", "NumCurrency");
        budgetExpColumns.put("MoneyPlan", "MoneyPlan");
        budgetExpColumns.put("Note", "BudgetExp.Note");
        budgetExpColumns.put("MyYear", "MyYear");
        budgetExpColumns.put("Actual", "Actual");
        // Executed is the percentage of the plan that has been reached. Actual 50 against
        // MoneyPlan 200 gives 50*100.0/200 = 25.0, and the 100.0 literal forces real rather than
        // integer division. A MoneyPlan of 0 yields NULL, which is how SQLite evaluates division
        // by zero.
        budgetExpColumns.put("Executed", "BudgetExp.Actual*100.0/BudgetExp.MoneyPlan as Executed");
        // Remain is plan minus actual: 200 - 50 = 150. It turns negative once Actual passes
        // MoneyPlan.
        budgetExpColumns.put("Remain", "BudgetExp.MoneyPlan-BudgetExp.Actual as Remain");
        budgetExpColumns.put("_count", "count(*) as _count");
        // _sum totals the planned amounts, and SumActual totals what was actually reached.
        // Together they give the plan and actual for a whole filtered period in one aggregate row.
        budgetExpColumns.put("_sum", "sum(BudgetExp.MoneyPlan) as _sum");
        budgetExpColumns.put("SumActual", "sum(BudgetExp.Actual) as SumActual");
        budgetIncColumns = new HashMap<>();
        budgetIncColumns.put("_id", "BudgetInc._id");
        budgetIncColumns.put("Category", "Category.Category as Category");
        budgetIncColumns.put("Category_id", "BudgetInc.Category as Category_id");
        budgetIncColumns.put("CategoryParent", "C.Category as CategoryParent");
        budgetIncColumns.put("CategoryParent_id", "C._id as CategoryParent_id");
        budgetIncColumns.put("MyMonth", "MyMonth");
        budgetIncColumns.put("NumCurrency", "NumCurrency");
        budgetIncColumns.put("MoneyPlan", "MoneyPlan");
        budgetIncColumns.put("Note", "BudgetInc.Note");
        budgetIncColumns.put("MyYear", "MyYear");
        budgetIncColumns.put("Actual", "Actual");
        // Income budget version of the Executed formula, with the same percentage and the same
        // NULL result for a plan of 0.
        budgetIncColumns.put("Executed", "BudgetInc.Actual*100.0/BudgetInc.MoneyPlan as Executed");
        budgetIncColumns.put("Remain", "BudgetInc.MoneyPlan-BudgetInc.Actual as Remain");
        budgetIncColumns.put("_count", "count(*) as _count");
        budgetIncColumns.put("_sum", "sum(BudgetInc.MoneyPlan) as _sum");
        budgetIncColumns.put("SumActual", "sum(BudgetInc.Actual) as SumActual");
        // Planned expense map. It carries Days and Period and has no Rate entry, matching the
        // PeriodicAltColumns projection.
        planExpensesColumns = new HashMap<>();
        planExpensesColumns.put("_id", "PlanExpenses._id");
        planExpensesColumns.put("Category", "Category.Category as Category");
        planExpensesColumns.put("Category_id", "PlanExpenses.Category as Category_id");
        planExpensesColumns.put("CategoryParent", "C.Category as CategoryParent");
        planExpensesColumns.put("CategoryParent_id", "C._id as CategoryParent_id");
        planExpensesColumns.put("Days", "Days");
        planExpensesColumns.put("Period", "Period");
        planExpensesColumns.put("NumCurrency", "NumCurrency");
        planExpensesColumns.put("Money", "Money");
        planExpensesColumns.put("Note", "PlanExpenses.Note");
        planExpensesColumns.put("MyDate", "MyDate");
        planExpensesColumns.put("Quantity", "Quantity");
        planExpensesColumns.put("Account", "Accounts.Account as Account");
        planExpensesColumns.put("Account_id", "PlanExpenses.Account as Account_id");
        planExpensesColumns.put("Image", "Accounts.Image as Image");
        planExpensesColumns.put("Unit", "Units.Unit as Unit");
        planExpensesColumns.put("Unit_id", "PlanExpenses.Unit as Unit_id");
        planExpensesColumns.put("_count", "count(*) as _count");
        planExpensesColumns.put("_sum", "sum(PlanExpenses.Money) as _sum");
        planIncomesColumns = new HashMap<>();
        planIncomesColumns.put("_id", "PlanIncomes._id");
        planIncomesColumns.put("Category", "Category.Category as Category");
        planIncomesColumns.put("Category_id", "PlanIncomes.Category as Category_id");
        planIncomesColumns.put("CategoryParent", "C.Category as CategoryParent");
        planIncomesColumns.put("CategoryParent_id", "C._id as CategoryParent_id");
        planIncomesColumns.put("Days", "Days");
        planIncomesColumns.put("Period", "Period");
        planIncomesColumns.put("NumCurrency", "NumCurrency");
        planIncomesColumns.put("Money", "Money");
        planIncomesColumns.put("Note", "PlanIncomes.Note");
        planIncomesColumns.put("MyDate", "MyDate");
        planIncomesColumns.put("Quantity", "Quantity");
        planIncomesColumns.put("Account", "Accounts.Account as Account");
        planIncomesColumns.put("Account_id", "PlanIncomes.Account as Account_id");
        planIncomesColumns.put("Image", "Accounts.Image as Image");
        planIncomesColumns.put("Unit", "Units.Unit as Unit");
        planIncomesColumns.put("Unit_id", "PlanIncomes.Unit as Unit_id");
        planIncomesColumns.put("_count", "count(*) as _count");
        planIncomesColumns.put("_sum", "sum(PlanIncomes.Money) as _sum");
        // Plan event map. Like the expense map it has Rate and no Period or Days, and its names
        // match the CategoryEntry projections.
        planExpensesEventColumns = new HashMap<>();
        planExpensesEventColumns.put("_id", "PlanExpensesEvent._id");
        planExpensesEventColumns.put("Category", "Category.Category as Category");
        planExpensesEventColumns.put("Category_id", "PlanExpensesEvent.Category as Category_id");
        planExpensesEventColumns.put("CategoryParent", "C.Category as CategoryParent");
        planExpensesEventColumns.put("CategoryParent_id", "C._id as CategoryParent_id");
        planExpensesEventColumns.put("Rate", "Rate");
        planExpensesEventColumns.put("NumCurrency", "NumCurrency");
        planExpensesEventColumns.put("Money", "Money");
        planExpensesEventColumns.put("Note", "PlanExpensesEvent.Note");
        planExpensesEventColumns.put("MyDate", "MyDate");
        planExpensesEventColumns.put("Quantity", "Quantity");
        planExpensesEventColumns.put("Account", "Accounts.Account as Account");
        planExpensesEventColumns.put("Account_id", "PlanExpensesEvent.Account as Account_id");
        planExpensesEventColumns.put("Image", "Accounts.Image as Image");
        planExpensesEventColumns.put("Unit", "Units.Unit as Unit");
        planExpensesEventColumns.put("Unit_id", "PlanExpensesEvent.Unit as Unit_id");
        planExpensesEventColumns.put("_count", "count(*) as _count");
        planExpensesEventColumns.put("_sum", "sum(PlanExpensesEvent.Money) as _sum");
        planIncomesEventColumns = new HashMap<>();
        planIncomesEventColumns.put("_id", "PlanIncomesEvent._id");
        planIncomesEventColumns.put("Category", "Category.Category as Category");
        planIncomesEventColumns.put("Category_id", "PlanIncomesEvent.Category as Category_id");
        planIncomesEventColumns.put("CategoryParent", "C.Category as CategoryParent");
        planIncomesEventColumns.put("CategoryParent_id", "C._id as CategoryParent_id");
        planIncomesEventColumns.put("Rate", "Rate");
        planIncomesEventColumns.put("NumCurrency", "NumCurrency");
        planIncomesEventColumns.put("Money", "Money");
        planIncomesEventColumns.put("Note", "PlanIncomesEvent.Note");
        planIncomesEventColumns.put("MyDate", "MyDate");
        planIncomesEventColumns.put("Quantity", "Quantity");
        planIncomesEventColumns.put("Account", "Accounts.Account as Account");
        planIncomesEventColumns.put("Account_id", "PlanIncomesEvent.Account as Account_id");
        planIncomesEventColumns.put("Image", "Accounts.Image as Image");
        planIncomesEventColumns.put("Unit", "Units.Unit as Unit");
        planIncomesEventColumns.put("Unit_id", "PlanIncomesEvent.Unit as Unit_id");
        planIncomesEventColumns.put("_count", "count(*) as _count");
        planIncomesEventColumns.put("_sum", "sum(PlanIncomesEvent.Money) as _sum");
        // Identity map for QR code transaction links. It exposes the QR code id, the expense id
        // and the item number.
        qrCodeTransactionColumns = new HashMap<>();
        qrCodeTransactionColumns.put("_id", "_id");
        qrCodeTransactionColumns.put("QRCodeId", "QRCodeId");
        qrCodeTransactionColumns.put("ExpensesId", "ExpensesId");
        qrCodeTransactionColumns.put("ItemNum", "ItemNum");
        // The settings map has no _id, so these rows are read as name and value pairs, such as the
        // baseversion row that DatabaseHelper writes.
        settingsColumns = new HashMap<>();
        settingsColumns.put("SettingName", "SettingName");
        settingsColumns.put("SettingValue", "SettingValue");
    }

    // Always removes the matching rows, whatever haveSyncAgents holds. delete uses it for
    // SMSJournal, SMSMatch, QRCode, QRCodeTransaction, Settings_android and the two
    // AccountsDetails tables.
    private int deleteRows(SQLiteDatabase db, String table, String selection, String[] selectionArgs)
    {
        return db.delete(table, selection, selectionArgs);
    }

    // With sync agents present, rows are marked as deleted instead of being removed.
    private int softDelete(SQLiteDatabase db, String table, String selection, String[] selectionArgs)
    {
        // The returned count is the number of rows removed, the number newly marked, or the number
        // found already marked. It is 0 when nothing matched or when the marking update threw.
        int delCount = 0;

        // haveSyncAgents is false by default, so until true is stored under that key every soft
        // delete is an ordinary delete.
        if (!hasSyncAgents())
            delCount = db.delete(table, selection, selectionArgs);
        else
        {
            // This labelled block lets the case where every row is already marked skip the marker
            // computation and the update below.
            markDeleted:
            {
                // Reads only the Deleted column of the matched rows, to learn whether any of them
                // is still live, that is, has Deleted equal to 0.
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
                            // One live row is enough to mark the whole selection, so the count is
                            // reset and the scan stops. For example, matched markers 3 then 0
                            // count 1, then drop back to 0, and the update below runs.
                            if (c.getInt(0) == 0)
                            {
                                delCount = 0;
                                break;
                            }
                            delCount++;
                        }
                        c.close();
                        // Every matched row already had a non-zero marker, so their count is
                        // returned without writing. Repeating a delete therefore leaves existing
                        // markers unchanged: rows marked 3 and 5 return 2 untouched.
                        if (delCount > 0) break markDeleted;
                    }
                    else c.close();
                }

                // The marker for this batch is one more than the table's highest Deleted value.
                // With markers 0, 3 and 4 present, the new marker is 5, so every delete batch gets
                // its own number.
                long newID = 1;
                // This goes through the provider's rawQuery, which opens the readable database and
                // returns null on an SQL error. In that case newID stays at 1.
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
                    // LastChange is in seconds since the epoch, the same unit that update uses for
                    // its stamps.
                    cv.put("LastChange", System.currentTimeMillis() / 1000);
                    // Every row that the selection matches gets the new marker, including any that
                    // already carried one in a mixed selection. With a null selection on a
                    // collection URI, that is every row of the table.
                    delCount = db.update(table, cv, selection, selectionArgs);
                }
                catch (Exception ex)
                {
                    // A failure is only logged, and delCount keeps its value from the scan. That
                    // value is always 0 when this update is reached.
                    Log.e("HomeBuh", ex.getMessage());
                }
            }
        }
        return delCount;
    }

    // Returns the current currency id as stored text, or null when it is unset. Callers paste the
    // value into WHERE text, where null becomes the literal null; a comparison with NULL matches
    // no rows, so such lists come back empty.
    private String getCurrentCurrencyId()
    {
        return PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString("currentCurrencyID", null);
    }

    // Returns the current user id as text, or null. Like the currency id it is concatenated into
    // filters, and insert also uses it as the default Name value.
    private String getCurrentUserId()
    {
        return PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString("currentUserID", null);
    }

    // Reads a whole raw resource: it sizes the buffer by available(), reads once, and decodes the
    // bytes with the platform default charset. Both the schema scripts and copyDebtsForCurrency
    // obtain their SQL text here.
    public static String readRawResource(
            final int res,
            final Context context) {

        final InputStream inputStream = context.getResources().openRawResource(res);
        String strResult;

        try {
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);
            strResult = new String(b);
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException ends the process, so the placeholder assignment after this call is
            // never returned to a caller.
            System.exit(0);
            strResult = "...";
        } finally {
            // The stream is closed on every path, and a failure to close it is only printed.
            try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
        };
        return strResult;
    }

    // Reads the haveSyncAgents preference, which defaults to false when the key is absent, and is
    // re-read on each soft delete.
    private Boolean hasSyncAgents()
    {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("haveSyncAgents", false);
    }

    // Inserts values and, on success, returns contentUri with the new row id appended. db.insert
    // reports a failure as -1 and the catch leaves rowId at 0, so both cases fail the rowId > 0
    // test.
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

        // On success only the new row's URI is notified. Callers notify any derived URIs
        // themselves, as insert does for the account balance lists.
        if (rowId > 0) {
            resUri = ContentUris.withAppendedId(contentUri, rowId);
            Objects.requireNonNull(getContext()).getContentResolver().notifyChange(resUri, null);
        } else {
            // Insert failed: look for a hidden row with the same key columns and show it again.
            if ((hash != null) && (uriMatcher.match(uri) == 3)) {
                // Only the Accounts collection URI (code 3) reaches this recovery. For every other
                // URI, a failed insert returns null.
                List<String> vals = new ArrayList<>();
                String selection = "";
                // Builds one condition per key column, in the order of hash. For example, values
                // Account=Cash with Name absent give "Account=? AND Name is null" and the
                // arguments [Cash].
                for (String s : hash) {
                    if (selection != "") selection = selection + " AND ";
                    if (values.containsKey(s) && (values.get(s) != null)) {
                        selection = selection + s + "=?";
                        vals.add(values.getAsString(s));
                    } else {
                        selection = selection + s + " is null";
                    };
                };
                // Only a row that is hidden and not deleted can come back. A soft-deleted
                // duplicate stays deleted, and the insert then returns null.
                selection = selection + " AND hidden=1 AND deleted=0";

                // Null is passed as the argument list when every key was null, because the
                // selection then has no placeholders to fill.
                Cursor c = db.query(table, new String[] {"_id"}, selection,
                        vals.isEmpty() ? null: vals.toArray(new String[vals.size()]), null, null, null);

                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            // Un-hides the match and overwrites its columns with the new values.
                            // values is the copy made in insert, so the caller's own ContentValues
                            // object never gets the Hidden entry.
                            values.put("Hidden", 0);
                            try {
                                // The id pasted into the selection is the one just read from the
                                // table's _id column.
                                db.update(table, values, "_id=" + c.getString(0),null);
                                // The returned URI carries the revived row's existing id, so the
                                // result has the same form as the result of a fresh insert.
                                resUri = ContentUris.withAppendedId(contentUri, c.getLong(0));
                                Objects.requireNonNull(getContext()).getContentResolver().notifyChange(resUri, null);
                            } catch (Exception ex) {
                                Log.e("HomeBuh", "Update error: " + ex.getMessage());
                                // Null tells the caller that the recovery failed as well. The
                                // update error is logged above.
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

    // Sets dbIsChanged with commit, so the flag is written before the method returns. insert,
    // update and delete all call it before they write, so the flag is set even when the write that
    // follows fails or matches nothing.
    @SuppressLint("ApplySharedPref")
    private void markDbChanged()
    {
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit().putBoolean("dbIsChanged", true)
                .commit();
    }

    // Creates the helper only when none exists. The database file itself is opened on the first
    // getReadableDatabase or getWritableDatabase call.
    public void connect(Context context)
    {
        if (dbHelper == null)
            dbHelper = new DatabaseHelper(context);
    }

    // Flushes and closes the database, then drops the helper. Until connect or reopenDatabase runs
    // again, dbHelper is null, and most methods here then fail on their first database access.
    public void disconnect()
    {
        if (dbHelper != null)
        {
            Log.i("HomeBuh", "DisconnectFromDB! ");
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.getPath();
                try {
                    // Copies any pages left in the write-ahead log back into the main database
                    // file before it is closed.
                    db.execSQL("PRAGMA wal_checkpoint;");
                } catch (Exception ex) {
                    ex.printStackTrace();
                };

                try {
                    // Switches the journal back to rollback mode, so the database state sits in
                    // the single main file with no separate log file beside it.
                    db.execSQL("PRAGMA journal_mode=DELETE;");
                } catch (Exception ex) {
                    ex.printStackTrace();
                };

                db.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            };
            // The helper is closed and cleared, so reopenDatabase and connect will build a fresh
            // one.
            dbHelper.close();
            dbHelper = null;
            // Asks SQLite to release the memory it no longer needs now that the connection is
            // gone.
            SQLiteDatabase.releaseMemory();
        }
    }

    // Duplicates the live debts of one currency into another. A raw SQL script runs first with
    // both ids; then every non-deleted Creditors and Debtors row is re-inserted under toCurrencyId
    // through this provider's insert, and its repayments are copied to the new parent id. A null
    // cursor or a failed insert returns at once and keeps what was already copied. Exceptions are
    // printed and swallowed, so the caller gets no error.
    public void copyDebtsForCurrency(Long fromCurrencyId, Long toCurrencyId)
    {
        if (dbHelper != null)
        {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor c = null;
            try {
                // The script text is a format string: toCurrencyId fills its first argument and
                // fromCurrencyId its second.
                String sql =
                        String.format(readRawResource(R.raw.copy_debts_for_currency, dbHelper.context), toCurrencyId, fromCurrencyId);
                // executeScript splits the text on ';;' and runs all its statements in one
                // transaction.
                dbHelper.executeScript(db, sql);

                // The currency id is appended as a number, so only the source currency's
                // non-deleted creditors are read.
                c = rawQuery(
                        "select * from Creditors where Deleted = 0 and NumCurrency = " + fromCurrencyId);
                if (c == null) return;
                while (c.moveToNext())
                {
                    // The source id is kept so that the repayment copy below can find the rows
                    // that point at this creditor.
                    Long fromId = c.getLong(c.getColumnIndex("_id"));
                    ContentValues vals = new ContentValues();
                    vals.put("Account", c.getLong(c.getColumnIndex("Account")));
                    vals.put("Category", c.getLong(c.getColumnIndex("Category")));
                    vals.put("DateClose", c.getLong(c.getColumnIndex("DateClose")));
                    vals.put("DateRemind", c.getLong(c.getColumnIndex("DateRemind")));
                    vals.put("DebtPercent", c.getDouble(c.getColumnIndex("DebtPercent")));
                    vals.put("DebtStatus", c.getInt(c.getColumnIndex("DebtStatus")));
                    vals.put("DebtTypeAnn", c.getInt(c.getColumnIndex("DebtTypeAnn")));
                    // Money is divided by 10000 in the copy: a stored 250000 is inserted as 25.0.
                    // The repayment copy below applies the same factor.
                    vals.put("Money", c.getDouble(c.getColumnIndex("Money")) / 10000);
                    vals.put("MyDate", c.getLong(c.getColumnIndex("MyDate")));
                    vals.put("Note", c.getString(c.getColumnIndex("Note")));
                    vals.put("PercentPeriod", c.getDouble(c.getColumnIndex("PercentPeriod")));
                    vals.put("PercentPeriodStr", c.getInt(c.getColumnIndex("PercentPeriodStr")));
                    vals.put("PercentStr", c.getInt(c.getColumnIndex("PercentStr")));
                    vals.put("Rate", c.getDouble(c.getColumnIndex("Rate")));
                    vals.put("Reminder", c.getInt(c.getColumnIndex("Reminder")));
                    vals.put("NumCurrency", toCurrencyId);
                    // The row goes through insert, so markDbChanged, the Creditors insert path and
                    // its change notification all apply. A null result ends the whole copy.
                    Uri toId = insert(HomeBuhContract.CreditorsContract.contentUri, vals);
                    if (toId == null) return;
                    // Format arguments: 1 is the target currency, 2 the source currency, 3 the new
                    // creditor id taken from the returned URI, and 4 the old creditor id. Copying
                    // from currency 2 to 5, with creditor 7 becoming 31, reads CreditorsBack rows
                    // of currency 2 with CiklCred 7 and inserts them with CiklCred 31 and
                    // NumCurrency 5.
                    sql = String.format(
                            "insert into CreditorsBack (CiklCred, Money, MyDate, Note, Rate, account, NumCurrency)\n" +
                                    "  select %3$d, Money / 10000.0, MyDate, Note, Rate, account, %1$d from CreditorsBack\n" +
                                    "  where Deleted = 0 and NumCurrency = %2$d and CiklCred = %4$d;"
                            , toCurrencyId, fromCurrencyId, Long.parseLong(Objects.requireNonNull(toId.getLastPathSegment())), fromId);
                    // The statement contains no ';;', so executeScript runs it as a single piece
                    // inside its own transaction.
                    dbHelper.executeScript(db, sql);
                };
                // The creditor cursor is closed here because c is reassigned to the debtor query
                // next. The finally block closes whichever cursor c holds last.
                c.close();

                c = rawQuery(
                        "select * from Debtors where Deleted = 0 and NumCurrency = " + fromCurrencyId);
                if (c == null) return;
                while (c.moveToNext())
                {
                    // The debtor pass repeats the creditor pass field for field, with the same
                    // Money factor and the same target currency.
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
                    // As with creditors, a null URI from insert ends the copy and leaves the rows
                    // already copied in place.
                    Uri toId = insert(HomeBuhContract.DebtorsContract.contentUri, vals);
                    if (toId == null) return;
                    // Same copy for DebtorsBack, keyed by CiklDebt. The trailing ';;' splits off
                    // an empty piece, which executeScript skips.
                    sql = String.format("insert into DebtorsBack (CiklDebt, Money, MyDate, Note, Rate, account, NumCurrency)\n" +
                            "  select %3$d, Money / 10000.0, MyDate, Note, Rate, account, %1$d from DebtorsBack\n" +
                            "  where Deleted = 0 and NumCurrency = %2$d and CiklDebt = %4$d;;"
                            , toCurrencyId, fromCurrencyId, Long.parseLong(Objects.requireNonNull(toId.getLastPathSegment())), fromId);
                    dbHelper.executeScript(db, sql);
                };
                c.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The finally block closes whichever cursor is open when a return or an exception
                // leaves the try block.
                if (c != null) c.close();
            }
        };
    };

    // Returns the file path of the database, or null when there is no helper or opening fails. The
    // connection is closed again before the method returns.
    public String getDatabasePath()
    {
        String result = null;
        if (dbHelper != null) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                result = db.getPath();

                // The path is logged at info level on each call.
                Log.i("HomeBuh", "Database path is " + result);

                try {
                    // Any exception from this call is printed and ignored, so it does not change
                    // the path already read.
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    ex.printStackTrace();
                };
                // Closing here means the next database call reopens the file through the helper.
                db.close();
                SQLiteDatabase.releaseMemory();
            } catch (Exception ex) {
                ex.printStackTrace();
                result = null;
            };
        };
        return result;
    };


    // Sends a delete, by URI code, to softDelete, a plain delete or deleteRows. It then notifies
    // the given URI and, for some tables, the derived account or currency URIs built from them. It
    // returns the number of affected or marked rows and throws IllegalArgumentException for
    // unknown codes.
    @Override
    @SuppressLint("ApplySharedPref")
    public int delete(Uri uri, String selection,
                      String[] selectionArgs) {
        // The database is opened before the code is checked, so an unknown URI still opens it
        // before the exception is thrown.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        String id;
        String path;

        int uriCode = uriMatcher.match(uri);
        // deleting plan events does not mark the data as changed
        if (uriCode != 59 &&
                uriCode != 61) {
            markDbChanged();
        }

        switch (uriCode) {

            // On a collection URI the caller's selection is used as is, and a null selection
            // affects every row of the table.
            case 1:
                count = softDelete(db, "Users", selection, selectionArgs);
                break;

            case 2:
                // Item forms read path segment 1 as the id and put it first in the arguments,
                // before the caller's own. For example, Users/7 with selection "Report=?" and
                // ["1"] becomes "_id=? AND (Report=?)" with ["7","1"].
                id = uri.getPathSegments().get(1);
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                count = softDelete(db, "Users", selection, prependArg(id, selectionArgs));
                break;

            case 3:
                count = softDelete(db, "Accounts", selection, selectionArgs);
                // The balance and transfer lists are built from joins on Accounts, so their
                // observers are told to reload.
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
                // Sync rows are always removed outright, because this code bypasses softDelete.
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
                getContext().getContentResolver().notifyChange(ExchangeContract.contentUri, null);
                getContext().getContentResolver().notifyChange(RateContract.contentUri, null);
                // Deleting through the Currency collection URI clears the stored current currency
                // whatever the selection matched. The currency held by the application object is
                // also reset when that object is an HBApp.
                PreferenceManager.getDefaultSharedPreferences(getContext())
                        .edit()
                        .remove("currentCurrencyID")
                        .remove("currentCurrencyShort")
                        .commit();
                if (getContext().getApplicationContext() instanceof HBApp) {
                    ((HBApp) getContext().getApplicationContext()).setCurrency(null, null);
                }
                break;

            case 8:
                id = uri.getPathSegments().get(1);
                // Only the deletion of the current currency clears the stored choice. The id is
                // compared as text, so "5" matches "5" but not "05".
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
                // Start balances feed the balance-by-date rows, so that list is notified as well.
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
                // Derived account tables are removed outright, even when sync agents are present.
                count = deleteRows(db, "AccountsDetailsByDate", selection, selectionArgs);
                break;

            case 14:
                count = softDelete(db, "AccountTransfer", selection, selectionArgs);
                // Transfers change account balances, so both the account list and the by-date
                // balances are notified.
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

            // Every category collection form deletes from the one Category table. No CategoryType
            // filter is added, so the caller's selection alone decides which rows are marked.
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
                // The last segment is the category's own id. For SubCategoryExpenses/4/9 it is 9,
                // the child, not the parent 4.
                path = uri.getLastPathSegment();
                selection = "_id=?"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : "");
                // prependArg puts the id first, matching the leading "_id=?" of the rebuilt
                // selection.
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
                // Plan events are always removed outright, never marked. The collection codes 59
                // and 61 also skip markDbChanged, while the item forms 60 and 62 still set the
                // flag.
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
                // Dated details rows are removed outright; no other method handles this code.
                count = deleteRows(db, "AccountsDetailsDates", selection, selectionArgs);
                break;
            case 71:
                count = deleteRows(db, "SMSJournal", selection, selectionArgs);
                break;

            case 73:
                // Card numbers and QR matches follow the soft delete rule, whereas the other SMS
                // and QR tables lose their rows outright.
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

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Every handled code notifies the URI it was called with, after any table-specific
        // notifications above.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    // Trims the Sync table to recent history. It first clamps future stamps to now, then removes
    // records more than 60 days old, except the newest record. Errors are printed and swallowed.
    public void deleteOldSyncRecords() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // Clamps LastSync values in the future to the current time, so a record stamped ahead
            // of the clock is aged from now instead.
            db.execSQL("update Sync set LastSync=strftime('%s','now') where LastSync>cast(strftime('%s','now') as integer)");
            Cursor c = db.rawQuery("select _id,lastsync from sync order by lastsync desc", null);
            Long d;
            // The current time in seconds, the same unit as the stored LastSync values.
            Long endTime = new Date().getTime() / 1000;
            if (c != null) {
                try {

                    // the newest record is skipped, so it is always kept
                    c.moveToFirst();
                    while (c.moveToNext()) {
                        d = c.getLong(1);
                        // Older than 60 days means 60*60*24*60 = 5,184,000 seconds. A record last
                        // synced 6,000,000 seconds ago is deleted, and one synced 5,000,000
                        // seconds ago is kept.
                        if (endTime - d > 60 * 60 * 24 * 60) {
                            // The id is passed as a bound argument rather than pasted into the SQL
                            // text.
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

    // Returns a new array with arg first and the caller's arguments after it, to match a selection
    // that starts with "_id=?". For example, ("7", ["a","b"]) gives ["7","a","b"], and a null or
    // empty array gives ["7"].
    private static String[] prependArg(String arg, String[] args) {
        if (args == null || args.length == 0) {
            return new String[]{arg};
        }
        String[] result = new String[args.length + 1];
        result[0] = arg;
        System.arraycopy(args, 0, result, 1, args.length);
        return result;
    }

    // Returns a dir MIME type for collection and group codes and an item type for single-row
    // codes. Codes with no case here, among them the SMS, QR, card, activation, settings,
    // budget-copy and '!' URIs, throw IllegalArgumentException, even where query or delete serve
    // them.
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


    // Inserts one row into the table that the URI names. It adds user or currency defaults and a
    // fixed CategoryType where the URI implies one, and returns the row URI, or null when the
    // insert and any recovery fail.
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Whitelist of the collection codes that can take an insert. Item, group, '!' and
        // derived-table URIs are rejected here, before the database is opened or marked as
        // changed.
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
                (uriMatcher.match(uri) != ACTIVATION_TABLE_URI) &&
                (uriMatcher.match(uri) != SETTINGS_ANDROID_TABLE_URI)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The flag is set before the write, so it stays set even when the insert below fails.
        markDbChanged();

        // Works on a copy, so the defaults and the Hidden flag added below never reach the
        // caller's ContentValues. Null values become an empty set.
        ContentValues values1 = (values != null) ? new ContentValues(values) : new ContentValues();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId;
        Uri rowUri;

        switch (uriMatcher.match(uri)) {
            case USERS_TABLE_URI:
                rowUri = insertOrUnhide(db, uri, values1,
                        "Users", UsersContract.contentUri, UsersContract.columns);
                // Runs only when a row was created. It fills the template script with the new
                // user's id, so each new user starts with the rows that the script defines.
                if (rowUri!=null)
                    dbHelper.executeNamedScript(db, rowUri.getLastPathSegment());
                return rowUri;
            case ACCOUNTS_TABLE_URI:

                if (!values1.containsKey("Name")) {
                    // Accounts default to the current user's id. When no user is stored, this
                    // writes NULL into Name.
                    values1.put("Name", getCurrentUserId());
                }

                rowUri = insertOrUnhide(db, uri, values1,
                        "Accounts", AccountsContract.contentUri, AccountsContract.columns);
                // The balance-by-date list is notified even when the insert returned null.
                Objects.requireNonNull(getContext()).getContentResolver().notifyChange(AccountsDetailsByDateContract.contentUri, null);

                return rowUri;
            case SYNC_TABLE_URI:
                // Sync rows bypass insertOrUnhide: a failure is logged and null is returned, with
                // no recovery attempt.
                try {
                    rowId = db.insert("Sync", null, values1);
                } catch (Exception e){
                    Log.e("HomeBuh", "Insert error: " + e.getMessage());
                    rowId=0;
                }
                if (rowId > 0) {
                    rowUri = ContentUris.withAppendedId(SyncContract.contentUri, rowId);
                    Objects.requireNonNull(getContext()).getContentResolver().notifyChange(rowUri, null);
                    return rowUri;
                }
                return null;
            case ACCOUNTTRANSFER_TABLE_URI:

                if (!values1.containsKey("NumCurrency")) {
                    // Transfers default to the current currency. The id is put as the string read
                    // from preferences, or as NULL when none is stored.
                    values1.put("NumCurrency", getCurrentCurrencyId());
                }

                rowUri = insertOrUnhide(db, uri, values1,
                        "AccountTransfer", AccountTransferContract.contentUri, AccountTransferContract.columns);
                Objects.requireNonNull(getContext()).getContentResolver().notifyChange(AccountsContract.contentUri, null);
                getContext().getContentResolver().notifyChange(AccountsDetailsByDateContract.contentUri, null);

                return rowUri;
            case STARTBALANS_TABLE_URI:
                rowUri = insertOrUnhide(db, uri, values1,
                        "StartBalans", StartBalansContract.contentUri, StartBalansContract.columns);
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

                // The plain Category collection (25) keeps whatever CategoryType and Parent the
                // caller passed. The typed URIs below set those values themselves.
                if (!values1.containsKey("Name")) {
                    values1.put("Name", getCurrentUserId());
                }

                return insertOrUnhide(db, uri, values1,
                        "Category", CategoryContract.contentUri, CategoryContract.columns);
            case CATEGORY_EXPENSES_TABLE_URI:

                if (!values1.containsKey("Name")) {
                    values1.put("Name", getCurrentUserId());
                }
                // Type 2 marks an expense category. query code 27 filters on the same number, so a
                // category inserted here appears in that list.
                values1.put("CategoryType", 2);

                return insertOrUnhide(db, uri, values1,
                        "Category", CategoryContract.categoryExpensesUri, CategoryContract.columns);
            case CATEGORY_INCOMES_TABLE_URI:

                if (!values1.containsKey("Name")) {
                    values1.put("Name", getCurrentUserId());
                }
                // Type 1 marks an income category, which query code 29 lists.
                values1.put("CategoryType", 1);

                return insertOrUnhide(db, uri, values1,
                        "Category", CategoryContract.categoryIncomesUri, CategoryContract.columns);
            case CATEGORY_EXPENSES_PARENT_TABLE_URI:

                if (!values1.containsKey("Name")) {
                    values1.put("Name", getCurrentUserId());
                }
                // The parent comes from the URI: SubCategoryExpenses/12 stores Parent "12" and
                // CategoryType 2, overriding any Parent the caller passed.
                values1.put("Parent", uri.getLastPathSegment());
                values1.put("CategoryType", 2);

                return insertOrUnhide(db, uri, values1,
                        "Category", CategoryContract.categoryExpensesUri, CategoryContract.columns);
            case CATEGORY_INCOMES_PARENT_TABLE_URI:

                if (!values1.containsKey("Name")) {
                    values1.put("Name", getCurrentUserId());
                }
                // Income subcategory: the parent is taken from the URI and the type is forced to
                // 1.
                values1.put("Parent", uri.getLastPathSegment());
                values1.put("CategoryType", 1);

                return insertOrUnhide(db, uri, values1,
                        "Category", CategoryContract.categoryIncomesUri, CategoryContract.columns);
            case CATEGORY_DEBTORS_PARENT_TABLE_URI:

                if (!values1.containsKey("Name")) {
                    values1.put("Name", getCurrentUserId());
                }
                // Type 3 with Parent forced to NULL. query code 35 lists only rows where
                // ifnull(Parent,0)=0, so debtor categories stay one level deep.
                values1.put("CategoryType", 3);
                values1.putNull("Parent");

                return insertOrUnhide(db, uri, values1,
                        "Category", CategoryContract.categoryDebtorsUri, CategoryContract.columns);
            case CATEGORY_CREDITORS_PARENT_TABLE_URI:

                if (!values1.containsKey("Name")) {
                    values1.put("Name", getCurrentUserId());
                }
                values1.putNull("Parent");
                // Type 4 with no parent, matching the creditor category filter in query code 37.
                values1.put("CategoryType", 4);

                return insertOrUnhide(db, uri, values1,
                        "Category", CategoryContract.categoryCreditorsUri, CategoryContract.columns);
            case UNITS_TABLE_URI:

                if (!values1.containsKey("Name")) {
                    // Units are per user, like categories, so a missing Name defaults to the
                    // current user.
                    values1.put("Name", getCurrentUserId());
                }

                return insertOrUnhide(db, uri, values1,
                        "Units", UnitsContract.contentUri, UnitsContract.columns);
            case DEBTORS_TABLE_URI:

                // Each debt and repayment table defaults to the current currency.
                // copyDebtsForCurrency passes NumCurrency explicitly, so this default does not
                // apply to its copies.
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

            case BUDGETEXP_TABLE_URI:

                // Budgets need both defaults, because query filters them by user and by currency.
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
                // Plan rows get a currency default even though their list query filters by user
                // only; the currency filter applies in the group URIs.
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

            // The remaining tables take the values as given, with no user or currency defaults.
            // They still go through insertOrUnhide, whose recovery runs only for the Accounts URI.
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

    // Rebuilds the database file to reclaim free space. SQLite refuses VACUUM inside an open
    // transaction, and any error propagates to the caller.
    public void vacuumDatabase(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("vacuum");
    }
    // Closes the current connection and builds a new helper on the same context, so the next call
    // opens whatever file is now at homebuh.db. It does nothing when already disconnected.
    public void reopenDatabase(){
        if (dbHelper!=null) {
            Context context = dbHelper.context;
            disconnect();
            dbHelper = new DatabaseHelper(context);
        }
    }

    /** After a restore replaced the database file, the app's own provider opens the new file. */
    public static void reopenDatabase(Context context) {
        // getLocalContentProvider is non-null only when the provider object lives in this process.
        // Try-with-resources releases the client; a null client skips both the check and the
        // close.
        try (ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(HomeBuhContract.AUTHORITY)) {
            if (client != null && client.getLocalContentProvider() instanceof HomeBuhProvider) {
                ((HomeBuhProvider) client.getLocalContentProvider()).reopenDatabase();
            }
        }
    }
    // Runs SQL with no bound arguments on the readable database. Errors are printed and give null,
    // so callers must check for null and close the cursor.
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

    // Only builds the helper. SQLiteOpenHelper opens or creates the file on first use, so schema
    // creation and upgrades happen at the first database call, not here.
    @Override
    public boolean onCreate() {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(getContext());
        }
        return true;
    }


	// Configures an SQLiteQueryBuilder per URI code with the tables or join, projection map, fixed
	// WHERE text, default sort and optional GROUP BY. The builder ANDs the caller's selection onto
	// the fixed WHERE, and a non-empty sortOrder replaces the default. Unknown codes are logged
	// and return null rather than throw.
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String defaultSortOrder;
		String groupByList;

		// Where the caller passes no projection, each joined URI falls back to its own column list.
		switch (uriMatcher.match(uri)) {
			case 1:
				qb.setTables("Users");
				qb.setProjectionMap(usersColumns);

				// Lists hide soft-deleted rows. The item lookup in case 2 adds no such filter, so
				// a deleted user can still be read by its URI.
				qb.appendWhere("Deleted=0");

				defaultSortOrder = "Name COLLATE NOCASE";
				groupByList = null;
				break;

			case 2:
				qb.setTables("Users");
				qb.setProjectionMap(usersColumns);

				appendWhereEquals(qb, "_id=", uri.getPathSegments().get(1));

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 3:
				projection = projection == null ? AccountColumns.COLUMNS : projection;

				// The balance columns come from the AccountsDetails rows whose Currency equals the
				// current currency, joined on the account id.
				qb.setTables("Accounts JOIN Users ON (Accounts.Name = Users._id) JOIN AccountsDetails ON (Accounts._id=AccountsDetails.Account)");
				qb.setProjectionMap(accountsColumns);

				// Hidden accounts are dropped unless the caller's selection mentions hidden in any
				// letter case. That lets a caller state its own Hidden condition, or leave it out
				// to see every account.
				qb.appendWhere("Accounts.Deleted=0 AND " +
						(selection != null && selection.toLowerCase().contains("hidden") ? "" : "Hidden=0 AND ") +
						"Accounts.Name=" + getCurrentUserId() + " AND " +
						"AccountsDetails.Currency=" + getCurrentCurrencyId());

				// account_order "1", which is also the default, sorts by the user's own account
				// numbering. Any other value sorts by name, ignoring case.
				defaultSortOrder = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("account_order", "1").equals("1")
						? "Accounts.NumAccountUser" : "Accounts.Account COLLATE NOCASE";
				groupByList = null;
				break;

			case 4:
				projection = projection == null ? AccountColumns.COLUMNS : projection;

				qb.setTables("Accounts JOIN Users ON (Accounts.Name = Users._id) JOIN AccountsDetails ON (Accounts._id=AccountsDetails.Account)");
				qb.setProjectionMap(accountsColumns);

				// Looks an account up by id. A selection that contains "Currency=" supplies its
				// own currency filter; otherwise the current currency is added.
				appendWhereEquals(qb, "Accounts._id=", uri.getPathSegments().get(1));
				qb.appendWhere(selection != null && selection.contains("Currency=") ? "" : " AND AccountsDetails.Currency=" + getCurrentCurrencyId());

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 5:
				// Sync has no projection map, so caller columns pass through unchanged, and its
				// rows are not filtered by user or by Deleted.
				qb.setTables("Sync");

				defaultSortOrder = "ClientID";

				groupByList = null;
				break;

			case 6:
				qb.setTables("Sync");

				appendWhereEquals(qb, "_id=", uri.getPathSegments().get(1));

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 7:
				// Currency lists hide deleted currencies and keep the user's own order.
				qb.setTables("Currency");

				qb.appendWhere("Deleted=0");

				defaultSortOrder = "NumCurrencyUser";

				groupByList = null;
				break;

			case 8:
				qb.setTables("Currency");

				appendWhereEquals(qb, "_id=", uri.getPathSegments().get(1));

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 9:
				// Start balances are not filtered by user or currency, only by Deleted, and are
				// sorted by account and then currency.
				qb.setTables("StartBalans");

				qb.appendWhere("Deleted=0");

				defaultSortOrder = "AccountSB, NumCurrency";

				groupByList = null;
				break;

			case 10:
				qb.setTables("StartBalans");

				appendWhereEquals(qb, "_id=", uri.getPathSegments().get(1));

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 11:
				// With SUM_COLUMNS as the default, the result is one row totalling every account
				// that passes the same filters as the account list.
				projection = projection == null ? AccountColumns.SUM_COLUMNS : projection;

				qb.setTables("Accounts JOIN Users ON (Accounts.Name = Users._id) JOIN AccountsDetails ON (Accounts._id=AccountsDetails.Account)");
				qb.setProjectionMap(accountsDetailsSumColumns);

				qb.appendWhere("Accounts.Deleted=0 AND " +
						(selection != null && selection.toLowerCase().contains("hidden") ? "" : "Hidden=0 AND ") +
						"Accounts.Name=" + getCurrentUserId() + " AND " +
						"AccountsDetails.Currency=" + getCurrentCurrencyId());

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 12:
				projection = projection == null ? BalanceColumns.columns : projection;

				qb.setTables("Accounts JOIN AccountsDetailsByDate ON (Accounts._id=AccountsDetailsByDate.Account)");
				qb.setProjectionMap(accountsDetailsByDateColumns);

				qb.appendWhere("Accounts.Deleted=0 AND " +
						(selection != null && selection.toLowerCase().contains("hidden") ? "" : "Hidden=0 AND ") +
						"Accounts.Name=" + getCurrentUserId() + " AND " +
						"AccountsDetailsByDate.Currency=" + getCurrentCurrencyId());

				// columns[3] is "Mydate", so the default order is currency, newest date first,
				// then the account's own numbering and name.
				defaultSortOrder = "Currency,"+ BalanceColumns.columns[3] +" desc,Accounts.NumAccountUser, Accounts.Account";
				groupByList = null;
				break;

			case 13:
				// The default is the aggregate projection, so this code returns one totals row for
				// the dated balances.
				projection = projection == null ? BalanceColumns.countColumns : projection;

				qb.setTables("Accounts JOIN AccountsDetailsByDate ON (Accounts._id=AccountsDetailsByDate.Account)");
				qb.setProjectionMap(accountsDetailsByDateSumColumns);

				qb.appendWhere("Accounts.Deleted=0 AND " +
						(selection != null && selection.toLowerCase().contains("hidden") ? "" : "Hidden=0 AND ") +
						"Accounts.Name=" + getCurrentUserId() + " AND " +
						"AccountsDetailsByDate.Currency=" + getCurrentCurrencyId());

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 14:
				projection = projection == null ? AccountTransferColumns2.columns : projection;

				qb.setTables("AccountTransfer JOIN Accounts as A_IN ON (AccountTransfer.AccountIn = A_IN._id) JOIN Accounts as A_OUT ON (AccountTransfer.AccountOut = A_OUT._id)");
				qb.setProjectionMap(accountTransferColumns);

				// Transfers are scoped by the receiving account's owner and by the current
				// currency, and listed newest first.
				qb.appendWhere("AccountTransfer.Deleted=0 AND" +
						" A_IN.Name=" + getCurrentUserId() +
						" AND AccountTransfer.NumCurrency=" + getCurrentCurrencyId());

				defaultSortOrder = "MyDate"  +  " desc";
				groupByList = null;
				break;

			case 15:
				projection = projection == null ? AccountTransferColumns2.columns : projection;

				qb.setTables("AccountTransfer JOIN Accounts as A_IN ON (AccountTransfer.AccountIn = A_IN._id) JOIN Accounts as A_OUT ON (AccountTransfer.AccountOut = A_OUT._id)");
				qb.setProjectionMap(accountTransferColumns);

				appendWhereEquals(qb, "AccountTransfer._id=", uri.getPathSegments().get(1));

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 16:
				// CurrencyList has no projection map, so caller columns go to it unchanged, and
				// only rows with Deleted=0 are kept.
				qb.setTables("CurrencyList");

				qb.appendWhere("Deleted=0");

				defaultSortOrder = "u_id, namecurrency";

				groupByList = null;
				break;

			case 17:
				projection = projection == null ? CurrencyRateColumns.columns : projection;

				qb.setTables("Rate JOIN Currency ON (Rate.MyCurrency = Currency._id)");
				qb.setProjectionMap(rateColumns);

				// Rates are not scoped by user or currency: every live rate is listed, newest date
				// first, and then by currency.
				qb.appendWhere("Rate.Deleted=0");

				defaultSortOrder = "MyDate desc, MyCurrency";
				groupByList = null;
				break;

			case 18:
				projection = projection == null ? CurrencyRateColumns.columns : projection;

				qb.setTables("Rate JOIN Currency ON (Rate.MyCurrency = Currency._id)");
				qb.setProjectionMap(rateColumns);

				appendWhereEquals(qb, "Rate._id=", uri.getPathSegments().get(1));

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 19:
				projection = projection == null ? TransferColumns.columns : projection;

				qb.setTables("Exchange JOIN Accounts ON (Exchange.Account = Accounts._id) JOIN Currency as CUR_IN ON (Exchange.NumCurrencyIn = CUR_IN._id) JOIN Currency as CUR_OUT ON (Exchange.NumCurrencyOut = CUR_OUT._id)");
				qb.setProjectionMap(exchangeColumns);

				// Exchanges are filtered by the account's user but not by the current currency;
				// each row names both of its currencies.
				qb.appendWhere("Exchange.Deleted=0 AND " +
						"Accounts.Name=" + getCurrentUserId());

				defaultSortOrder = "MyDate" +  " desc";
				groupByList = null;
				break;

			case 20:
				projection = projection == null ? TransferColumns.columns : projection;

				qb.setTables("Exchange JOIN Accounts ON (Exchange.Account = Accounts._id) JOIN Currency as CUR_IN ON (Exchange.NumCurrencyIn = CUR_IN._id) JOIN Currency as CUR_OUT ON (Exchange.NumCurrencyOut = CUR_OUT._id)");
				qb.setProjectionMap(exchangeColumns);

				appendWhereEquals(qb, "Exchange._id=", uri.getPathSegments().get(1));

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 21:
				projection = projection == null ? CategoryColumns.columns : projection;

				// Category is inner-joined, so an expense whose category row is missing is not
				// listed. The parent category and the unit are LEFT JOINed and may be null.
				qb.setTables("Expenses JOIN Accounts ON (Expenses.Account = Accounts._id) JOIN Category ON (Expenses.Category = Category._id) LEFT JOIN Category as C ON (Category.Parent = C._id)\tLEFT JOIN Units ON (Expenses.Unit = Units._id)");
				qb.setProjectionMap(expensesColumns);

				qb.appendWhere("Expenses.Deleted=0" +
						" AND Accounts.Name=" + getCurrentUserId() +
						" AND Expenses.NumCurrency=" + getCurrentCurrencyId());

				// Default order: newest date, then account, then the category shown as "Parent /
				// Child", or the category alone when it has no parent.
				defaultSortOrder = "MyDate desc,Accounts.NumAccountUser, Accounts.Account COLLATE NOCASE,case when C.Category is null then Category.Category else C.Category || ' / ' || Category.Category end COLLATE NOCASE";
				groupByList = null;
				break;

			case 22:
				projection = projection == null ? CategoryColumns.columns : projection;

				qb.setTables("Expenses JOIN Accounts ON (Expenses.Account = Accounts._id) JOIN Category ON (Expenses.Category = Category._id) LEFT JOIN Category as C ON (Category.Parent = C._id)\tLEFT JOIN Units ON (Expenses.Unit = Units._id)");
				qb.setProjectionMap(expensesColumns);

				appendWhereEquals(qb, "Expenses._id=", uri.getPathSegments().get(1));

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 23:
				projection = projection == null ? TransactionColumns.columns : projection;

				qb.setTables("Incomes JOIN Accounts ON (Incomes.Account = Accounts._id) JOIN Category ON (Incomes.Category = Category._id) LEFT JOIN Category as C ON (Category.Parent = C._id)\tLEFT JOIN Units ON (Incomes.Unit = Units._id)");
				qb.setProjectionMap(incomesColumns);

				qb.appendWhere("Incomes.Deleted=0" +
						" AND Accounts.Name=" + getCurrentUserId() +
						" AND Incomes.NumCurrency=" + getCurrentCurrencyId());

				defaultSortOrder = "MyDate desc,Accounts.NumAccountUser, Accounts.Account COLLATE NOCASE,case when C.Category is null then Category.Category else C.Category || ' / ' || Category.Category end COLLATE NOCASE";
				groupByList = null;
				break;

			case 24:
				projection = projection == null ? TransactionColumns.columns : projection;

				qb.setTables("Incomes JOIN Accounts ON (Incomes.Account = Accounts._id) JOIN Category ON (Incomes.Category = Category._id) LEFT JOIN Category as C ON (Category.Parent = C._id)\tLEFT JOIN Units ON (Incomes.Unit = Units._id)");
				qb.setProjectionMap(incomesColumns);

				appendWhereEquals(qb, "Incomes._id=", uri.getPathSegments().get(1));

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 25:
				qb.setTables("Category");

				// A selection that contains "Name=" replaces the current-user filter, so a caller
				// can list another user's categories. Hidden categories stay excluded either way.
				qb.appendWhere("Category.Deleted=0 AND Hidden=0 " +
						(selection != null && selection.contains("Name=") ? "" : " AND Category.Name=" + getCurrentUserId()));

				defaultSortOrder = "Category COLLATE NOCASE";

				groupByList = null;
				break;

			case 26:
			case 28:
			case 30:
			case 32:
			case 34:
			case 36:
			case 38:
				qb.setTables("Category");

				// Every category item form looks Category._id up from the last segment, with no
				// type, Deleted or Hidden filter.
				appendWhereEquals(qb, "Category._id=", uri.getLastPathSegment());

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 27:
				qb.setTables("Category");

				// Top-level expense categories: type 2 and no parent, where a NULL Parent counts
				// as 0.
				qb.appendWhere("CategoryType=2" +
						" AND ifnull(Parent,0)=0" +
						" AND Category.Deleted=0" +
						" AND Hidden=0 " +
						(selection != null && selection.contains("Name=") ? "" : " AND Category.Name=" + getCurrentUserId()));

				defaultSortOrder = "Category COLLATE NOCASE";

				groupByList = null;
				break;

			case 29:
				qb.setTables("Category");

				qb.appendWhere("CategoryType=1" +
						" AND ifnull(Parent,0)=0" +
						" AND Category.Deleted=0" +
						" AND Hidden=0 " +
						(selection != null && selection.contains("Name=") ? "" : " AND Category.Name=" + getCurrentUserId()));

				defaultSortOrder = "Category COLLATE NOCASE";

				groupByList = null;
				break;

			case 31:
				qb.setTables("Category");

				qb.appendWhere("CategoryType=2" +
						" AND ");
				// Segment "0" lists every expense subcategory; any other value lists the children
				// of that parent, escaped as a string literal. The " AND " before and after keeps
				// the pieces joined, because appendWhere adds raw text.
				if (uri.getLastPathSegment().equals("0")) {
					qb.appendWhere(" ifnull(Parent,0)>0 ");
				} else {
					appendWhereEquals(qb, "Parent=", uri.getLastPathSegment());
				}
				qb.appendWhere(" AND " + "Category.Deleted=0 AND Hidden=0 " +
						(selection != null && selection.contains("Name=") ? "" : " AND Category.Name=" + getCurrentUserId()));

				defaultSortOrder = "Category COLLATE NOCASE";

				groupByList = null;
				break;

			case 33:
				qb.setTables("Category");

				qb.appendWhere("CategoryType=1" +
						" AND ");
				// Income version of the same rule: "0" means any child of an income category,
				// otherwise the parent given.
				if (uri.getLastPathSegment().equals("0")) {
					qb.appendWhere(" ifnull(Parent,0)>0 ");
				} else {
					appendWhereEquals(qb, "Parent=", uri.getLastPathSegment());
				}
				qb.appendWhere(" AND " + "Category.Deleted=0 AND Hidden=0 " +
						(selection != null && selection.contains("Name=") ? "" : " AND Category.Name=" + getCurrentUserId()));

				defaultSortOrder = "Category COLLATE NOCASE";

				groupByList = null;
				break;

			case 35:
				qb.setTables("Category");

				// Debtor categories: type 3 and top level only, with the same user override
				// through "Name=".
				qb.appendWhere("CategoryType=3" +
						" AND ifnull(Parent,0)=0" +
						" AND Category.Deleted=0 AND Hidden=0 " +
						(selection != null && selection.contains("Name=") ? "" : " AND Category.Name=" + getCurrentUserId()));

				defaultSortOrder = "Category COLLATE NOCASE";

				groupByList = null;
				break;

			case 37:
				qb.setTables("Category");

				qb.appendWhere("CategoryType=4" +
						" AND ifnull(Parent,0)=0" +
						" AND Category.Deleted=0" +
						" AND Hidden=0 "+
						(selection != null && selection.contains("Name=") ? "" : " AND Category.Name=" + getCurrentUserId()));

				defaultSortOrder = "Category COLLATE NOCASE";

				groupByList = null;
				break;

			case 39:
				qb.setTables("Units");

				// Units are per user and live rows only, with the same "Name=" override as
				// categories.
				qb.appendWhere("Units.Deleted=0 " +
						(selection != null && selection.contains("Name=") ? "" : " AND Units.Name=" + getCurrentUserId()));

				defaultSortOrder = "Unit COLLATE NOCASE";

				groupByList = null;
				break;

			case 40:
				qb.setTables("Units");

				appendWhereEquals(qb, "Units._id=", uri.getPathSegments().get(1));

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 41:
				projection = projection == null ? DebtColumns.columns : projection;

				// Debts join their account and category. Rows whose account or category is missing
				// drop out of the list.
				qb.setTables("Debtors JOIN Accounts ON (Debtors.Account = Accounts._id) JOIN Category ON (Debtors.Category = Category._id)");
				qb.setProjectionMap(debtorsColumns);

				// Debts are scoped by the account's user and by the current currency.
				qb.appendWhere("Debtors.Deleted=0 AND" +
						" Accounts.Name=" + getCurrentUserId() +
						" AND Debtors.NumCurrency=" + getCurrentCurrencyId());

				defaultSortOrder = "MyDate" +  " desc,Accounts.Account COLLATE NOCASE, Category.Category COLLATE NOCASE";
				groupByList = null;
				break;

			case 42:
				projection = projection == null ? DebtColumns.columns : projection;

				qb.setTables("Debtors JOIN Accounts ON (Debtors.Account = Accounts._id) JOIN Category ON (Debtors.Category = Category._id)");
				qb.setProjectionMap(debtorsColumns);

				appendWhereEquals(qb, "Debtors._id=", uri.getPathSegments().get(1));

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 43:
				projection = projection == null ? DebtAltColumns.COLUMNS : projection;

				qb.setTables("Creditors JOIN Accounts ON (Creditors.Account = Accounts._id) JOIN Category ON (Creditors.Category = Category._id)");
				qb.setProjectionMap(creditorsColumns);

				qb.appendWhere("Creditors.Deleted=0 AND" +
						" Accounts.Name=" + getCurrentUserId() +
						" AND Creditors.NumCurrency=" + getCurrentCurrencyId());

				defaultSortOrder = "MyDate" +  " desc,Accounts.Account COLLATE NOCASE, Category.Category COLLATE NOCASE";
				groupByList = null;
				break;

			case 44:
				projection = projection == null ? DebtAltColumns.COLUMNS : projection;

				qb.setTables("Creditors JOIN Accounts ON (Creditors.Account = Accounts._id) JOIN Category ON (Creditors.Category = Category._id)");
				qb.setProjectionMap(creditorsColumns);

				appendWhereEquals(qb, "Creditors._id=", uri.getPathSegments().get(1));

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 45:
				qb.setTables("DebtorsBack JOIN Accounts ON (DebtorsBack.Account = Accounts._id)");
				qb.setProjectionMap(debtorsBackColumns);

				// Repayments are filtered by currency but not by user, and sorted by their parent
				// debt (CiklDebt) and then newest date first.
				qb.appendWhere("DebtorsBack.Deleted=0 AND" +
						" DebtorsBack.NumCurrency=" + getCurrentCurrencyId());

				defaultSortOrder = "CiklDebt" +  ", MyDate desc";
				groupByList = null;
				break;

			case 46:
				qb.setTables("DebtorsBack JOIN Accounts ON (DebtorsBack.Account = Accounts._id)");
				qb.setProjectionMap(debtorsBackColumns);

				appendWhereEquals(qb, "DebtorsBack._id=", uri.getPathSegments().get(1));

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 47:
				qb.setTables("CreditorsBack JOIN Accounts ON (CreditorsBack.Account = Accounts._id)");
				qb.setProjectionMap(creditorsBackColumns);

				// Creditor repayments are filtered and sorted like debtor repayments, grouped in
				// the sort by CiklCred.
				qb.appendWhere("CreditorsBack.Deleted=0 AND" +
						" CreditorsBack.NumCurrency=" + getCurrentCurrencyId());

				defaultSortOrder = "CiklCred"  +  ", MyDate desc";
				groupByList = null;
				break;

			case 48:
				qb.setTables("CreditorsBack JOIN Accounts ON (CreditorsBack.Account = Accounts._id)");
				qb.setProjectionMap(creditorsBackColumns);

				appendWhereEquals(qb, "CreditorsBack._id=", uri.getPathSegments().get(1));

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 49:
				projection = projection == null ? PlanAltColumns.columns : projection;

				qb.setTables("BudgetExp JOIN Category ON (BudgetExp.Category = Category._id) LEFT JOIN Category as C ON (Category.Parent = C._id)");
				qb.setProjectionMap(budgetExpColumns);

				// A selection that contains "NumCurrency=" replaces the current-currency filter,
				// for example to read the budget of another currency.
				qb.appendWhere("BudgetExp.Deleted=0 AND BudgetExp.Name=" +  getCurrentUserId() +
						(selection != null && selection.contains("NumCurrency=") ? "" : " AND BudgetExp.NumCurrency=" + getCurrentCurrencyId()));

				// Budgets sort by newest year and month, then by the "Parent / Child" category
				// text.
				defaultSortOrder = "MyYear" +  " desc, MyMonth" +  " desc, case when C.Category is null then Category.Category else C.Category || ' / ' || Category.Category end COLLATE NOCASE";
				groupByList = null;
				break;

			case 50:
				projection = projection == null ? PlanAltColumns.columns : projection;

				qb.setTables("BudgetExp JOIN Category ON (BudgetExp.Category = Category._id) LEFT JOIN Category as C ON (Category.Parent = C._id)");
				qb.setProjectionMap(budgetExpColumns);

				appendWhereEquals(qb, "BudgetExp._id=", uri.getPathSegments().get(1));

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 51:
				projection = projection == null ? BudgetPlanColumns.COLUMNS : projection;

				qb.setTables("BudgetInc JOIN Category ON (BudgetInc.Category = Category._id) LEFT JOIN Category as C ON (Category.Parent = C._id)");
				qb.setProjectionMap(budgetIncColumns);

				qb.appendWhere("BudgetInc.Deleted=0 AND BudgetInc.Name=" + getCurrentUserId() +
						(selection != null && selection.contains("NumCurrency=") ? "" : " AND BudgetInc.NumCurrency=" + getCurrentCurrencyId()));

				defaultSortOrder = "MyYear" +  " desc, MyMonth" +  " desc, case when C.Category is null then Category.Category else C.Category || ' / ' || Category.Category end COLLATE NOCASE";
				groupByList = null;
				break;

			case 52:
				projection = projection == null ? BudgetPlanColumns.COLUMNS : projection;

				qb.setTables("BudgetInc JOIN Category ON (BudgetInc.Category = Category._id) LEFT JOIN Category as C ON (Category.Parent = C._id)");
				qb.setProjectionMap(budgetIncColumns);

				appendWhereEquals(qb, "BudgetInc._id=", uri.getPathSegments().get(1));

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 53:
				projection = projection == null ? PeriodicAltColumns.columns :  projection;

				qb.setTables("PlanExpenses JOIN Accounts ON (PlanExpenses.Account = Accounts._id) JOIN Category ON (PlanExpenses.Category = Category._id) LEFT JOIN Category as C ON (Category.Parent = C._id)\tLEFT JOIN Units ON (PlanExpenses.Unit = Units._id)");
				qb.setProjectionMap(planExpensesColumns);

				// Plan lists are filtered by user only; the currency filter applies only to the
				// group URIs 67 and 68.
				qb.appendWhere("PlanExpenses.Deleted=0 AND Accounts.Name=" + getCurrentUserId());

				defaultSortOrder = "MyDate,Accounts.Account COLLATE NOCASE,case when C.Category is null then Category.Category else C.Category || ' / ' || Category.Category end COLLATE NOCASE";
				groupByList = null;
				break;

			case 54:
				projection = projection == null ? PeriodicAltColumns.columns :  projection;

				qb.setTables("PlanExpenses JOIN Accounts ON (PlanExpenses.Account = Accounts._id) JOIN Category ON (PlanExpenses.Category = Category._id) LEFT JOIN Category as C ON (Category.Parent = C._id)\tLEFT JOIN Units ON (PlanExpenses.Unit = Units._id)");
				qb.setProjectionMap(planExpensesColumns);

				appendWhereEquals(qb, "PlanExpenses._id=", uri.getPathSegments().get(1));

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 55:
				projection = projection == null ? PeriodicColumns.columns : projection;

				qb.setTables("PlanIncomes JOIN Accounts ON (PlanIncomes.Account = Accounts._id) JOIN Category ON (PlanIncomes.Category = Category._id) LEFT JOIN Category as C ON (Category.Parent = C._id)\tLEFT JOIN Units ON (PlanIncomes.Unit = Units._id)");
				qb.setProjectionMap(planIncomesColumns);

				qb.appendWhere("PlanIncomes.Deleted=0 AND Accounts.Name=" + getCurrentUserId());

				defaultSortOrder = "MyDate,Accounts.Account COLLATE NOCASE,case when C.Category is null then Category.Category else C.Category || ' / ' || Category.Category end COLLATE NOCASE";
				groupByList = null;
				break;

			case 56:
				projection = projection == null ? PeriodicColumns.columns : projection;

				qb.setTables("PlanIncomes JOIN Accounts ON (PlanIncomes.Account = Accounts._id) JOIN Category ON (PlanIncomes.Category = Category._id) LEFT JOIN Category as C ON (Category.Parent = C._id)\tLEFT JOIN Units ON (PlanIncomes.Unit = Units._id)");
				qb.setProjectionMap(planIncomesColumns);

				appendWhereEquals(qb, "PlanIncomes._id=", uri.getPathSegments().get(1));

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 59:
				projection = projection == null ? CategoryEntryColumns.columns : projection;

				qb.setTables("PlanExpensesEvent JOIN Accounts ON (PlanExpensesEvent.Account = Accounts._id) JOIN Category ON (PlanExpensesEvent.Category = Category._id) LEFT JOIN Category as C ON (Category.Parent = C._id)\tLEFT JOIN Units ON (PlanExpensesEvent.Unit = Units._id)");
				qb.setProjectionMap(planExpensesEventColumns);

				// Plan events have no Deleted filter, because delete always removes them outright.
				qb.appendWhere("Accounts.Name=" + getCurrentUserId());

				defaultSortOrder = "MyDate,Accounts.Account COLLATE NOCASE,case when C.Category is null then Category.Category else C.Category || ' / ' || Category.Category end COLLATE NOCASE";

				groupByList = null;
				break;

			case 60:
				projection = projection == null ? CategoryEntryColumns.columns : projection;

				qb.setTables("PlanExpensesEvent JOIN Accounts ON (PlanExpensesEvent.Account = Accounts._id) JOIN Category ON (PlanExpensesEvent.Category = Category._id) LEFT JOIN Category as C ON (Category.Parent = C._id)\tLEFT JOIN Units ON (PlanExpensesEvent.Unit = Units._id)");
				qb.setProjectionMap(planExpensesEventColumns);

				appendWhereEquals(qb, "PlanExpensesEvent._id=", uri.getPathSegments().get(1));

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 61:
				projection = projection == null ? CategoryEntryCurrencyColumns.columns : projection;

				qb.setTables("PlanIncomesEvent JOIN Accounts ON (PlanIncomesEvent.Account = Accounts._id) JOIN Category ON (PlanIncomesEvent.Category = Category._id) LEFT JOIN Category as C ON (Category.Parent = C._id)\tLEFT JOIN Units ON (PlanIncomesEvent.Unit = Units._id)");
				qb.setProjectionMap(planIncomesEventColumns);

				qb.appendWhere("Accounts.Name=" + getCurrentUserId());

				defaultSortOrder = "MyDate,Accounts.Account COLLATE NOCASE,case when C.Category is null then Category.Category else C.Category || ' / ' || Category.Category end COLLATE NOCASE";

				groupByList = null;
				break;

			case 62:
				projection = projection == null ? CategoryEntryCurrencyColumns.columns : projection;

				qb.setTables("PlanIncomesEvent JOIN Accounts ON (PlanIncomesEvent.Account = Accounts._id) JOIN Category ON (PlanIncomesEvent.Category = Category._id) LEFT JOIN Category as C ON (Category.Parent = C._id)\tLEFT JOIN Units ON (PlanIncomesEvent.Unit = Units._id)");
				qb.setProjectionMap(planIncomesEventColumns);

				appendWhereEquals(qb, "PlanIncomesEvent._id=", uri.getPathSegments().get(1));

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 63:
				projection = projection == null ? DateSumAltColumns.COLUMNS : projection;

				// One row per expense date with that date's total, newest first, and the date also
				// serves as _id.
				qb.setTables("Expenses JOIN Accounts ON (Expenses.Account = Accounts._id) JOIN Category ON (Expenses.Category = Category._id) LEFT JOIN Category as C ON (Category.Parent = C._id)");
				qb.setProjectionMap(expensesSumColumns);

				qb.appendWhere("Expenses.Deleted=0 AND Accounts.Name=" + getCurrentUserId() +
						" AND Expenses.NumCurrency=" + getCurrentCurrencyId());

				defaultSortOrder = "Expenses.MyDate"  +  " desc";
				// Grouping by the date column turns the _sum expression into a per-day total. For
				// example, expenses of 10 and 15 on one day give a single row with _sum 25.
				groupByList = "Expenses.MyDate";
				break;

			case 64:
				projection = projection == null ? DateSumColumns.COLUMNS : projection;

				qb.setTables("Incomes JOIN Accounts ON (Incomes.Account = Accounts._id) JOIN Category ON (Incomes.Category = Category._id) LEFT JOIN Category as C ON (Category.Parent = C._id)");
				qb.setProjectionMap(incomesSumColumns);

				qb.appendWhere("Incomes.Deleted=0 AND Accounts.Name=" + getCurrentUserId() +
						" AND Incomes.NumCurrency=" + getCurrentCurrencyId());

				defaultSortOrder = "Incomes.MyDate"  +  " desc";
				groupByList = "Incomes.MyDate";
				break;

			case 65:
				projection = projection == null ? AccountTransferColumns.columns : projection;

				// Transfer dates use the same filters as the transfer list, grouped so that each
				// date appears once.
				qb.setTables("AccountTransfer JOIN Accounts as A_IN ON (AccountTransfer.AccountIn = A_IN._id) JOIN Accounts as A_OUT ON (AccountTransfer.AccountOut = A_OUT._id)");
				qb.setProjectionMap(accountTransferDatesColumns);

				qb.appendWhere("AccountTransfer.Deleted=0 AND" +
						" A_IN.Name=" + getCurrentUserId() +
						" AND AccountTransfer.NumCurrency=" + getCurrentCurrencyId());

				defaultSortOrder = "AccountTransfer.MyDate"  +  " desc";
				groupByList = "AccountTransfer.MyDate";
				break;

			case 66:
				projection = projection == null ? DateColumns.columns : projection;

				qb.setTables("Exchange JOIN Accounts ON (Exchange.Account = Accounts._id) JOIN Currency as CUR_IN ON (Exchange.NumCurrencyIn = CUR_IN._id) JOIN Currency as CUR_OUT ON (Exchange.NumCurrencyOut = CUR_OUT._id)");
				qb.setProjectionMap(exchangeDatesColumns);

				// Exchange dates are filtered by user only, like the exchange list.
				qb.appendWhere("Exchange.Deleted=0 AND" +
						" Accounts.Name=" + getCurrentUserId());

				defaultSortOrder = "Exchange.MyDate"  +  " desc";
				groupByList = "Exchange.MyDate";
				break;

			case 67:
				projection = projection == null ? DaySumAltColumns.COLUMNS : projection;

				qb.setTables("PlanExpenses JOIN Accounts ON (PlanExpenses.Account = Accounts._id) JOIN Category ON (PlanExpenses.Category = Category._id) LEFT JOIN Category as C ON (Category.Parent = C._id)");
				qb.setProjectionMap(planExpensesSumColumns);

				qb.appendWhere("PlanExpenses.Deleted=0 AND Accounts.Name=" + getCurrentUserId() +
						" AND PlanExpenses.NumCurrency=" + getCurrentCurrencyId());

				// Plan groups sort by date ascending, unlike the other group URIs, which put the
				// newest date first.
				defaultSortOrder = "PlanExpenses.MyDate"  +  "";
				groupByList = "PlanExpenses.MyDate";
				break;

			case 68:
				projection = projection == null ? DaySumColumns.COLUMNS : projection;

				qb.setTables("PlanIncomes JOIN Accounts ON (PlanIncomes.Account = Accounts._id) JOIN Category ON (PlanIncomes.Category = Category._id) LEFT JOIN Category as C ON (Category.Parent = C._id)");
				qb.setProjectionMap(planIncomesSumColumns);

				qb.appendWhere("PlanIncomes.Deleted=0 AND Accounts.Name=" + getCurrentUserId() +
						" AND PlanIncomes.NumCurrency=" + getCurrentCurrencyId());

				defaultSortOrder = "PlanIncomes.MyDate";

				groupByList = "PlanIncomes.MyDate";
				break;

			case 69:
				projection = projection == null ? MonthSumAltColumns.columns : projection;

				qb.setTables("Creditors JOIN Accounts ON (Creditors.Account = Accounts._id) JOIN Category ON (Creditors.Category = Category._id)");
				qb.setProjectionMap(creditorsSumColumns);

				// Debt groups apply the same user and currency filters as the debt lists, with one
				// row per debt date.
				qb.appendWhere("Creditors.Deleted=0 AND Accounts.Name=" + getCurrentUserId() +
						" AND Creditors.NumCurrency=" + getCurrentCurrencyId());

				defaultSortOrder = "Creditors.MyDate"  +  " desc";
				groupByList = "Creditors.MyDate";
				break;

			case 70:
				projection = projection == null ? MonthSumColumns.COLUMNS : projection;

				qb.setTables("Debtors JOIN Accounts ON (Debtors.Account = Accounts._id) JOIN Category ON (Debtors.Category = Category._id)");
				qb.setProjectionMap(debtorsSumColumns);

				qb.appendWhere("Debtors.Deleted=0 AND Accounts.Name=" + getCurrentUserId() +
						" AND Debtors.NumCurrency=" + getCurrentCurrencyId());

				defaultSortOrder = "Debtors.MyDate"  +  " desc";
				groupByList = "Debtors.MyDate";
				break;

			case 71:
				qb.setTables("SMSJournal");
				qb.setProjectionMap(smsJournalColumns);

				// The SMS journal list hides rows marked Deleted and puts the newest entry first.
				qb.appendWhere("Deleted=0");

				defaultSortOrder = "_id desc";

				groupByList = null;
				break;

			case 72:
				qb.setTables("SMSMatch");
				qb.setProjectionMap(smsMatchColumns);

				qb.appendWhere("SMSMatch.Deleted=0");

				defaultSortOrder = "_id desc";

				groupByList = null;
				break;

			// Card number lists include soft-deleted rows, because no Deleted filter is added
			// here.
			case 73:
				qb.setTables("CardNumbers");

				qb.setProjectionMap(cardNumbersColumns);

				defaultSortOrder = "_id desc";

				groupByList = null;
				break;

			case 74:
				// Currency! lists every currency, deleted ones included, and uses no projection
				// map.
				qb.setTables("Currency");

				defaultSortOrder = "NumCurrencyUser";

				groupByList = null;
				break;

			case 75:
				// Reads the Accounts table with no joins, no filters and no projection map.
				projection = projection == null ? AccountColumns.COLUMNS : projection;
				qb.setTables("Accounts");

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 76:
				// SMSJournal! is the SMS journal list without the Deleted=0 filter.
				qb.setTables("SMSJournal");
				qb.setProjectionMap(smsJournalColumns);

				defaultSortOrder = "_id desc";

				groupByList = null;
				break;

			case 77:
				qb.setTables("QRCode");
				qb.setProjectionMap(qrCodeColumns);

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 78:
				qb.setTables("QRMatch");
				qb.setProjectionMap(qrMatchColumns);

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 79:
				qb.setTables("Activation");
				qb.setProjectionMap(activationColumns);

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 80:
				qb.setTables("QRCodeTransaction");
				qb.setProjectionMap(qrCodeTransactionColumns);

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 82:
				// Reads AccountsDetails directly through the details map, with no user or currency
				// filter added.
				qb.setTables("AccountsDetails");
				qb.setProjectionMap(accountsDetailsColumns);

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 83:
				qb.setTables("Settings_android");
				qb.setProjectionMap(settingsColumns);

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 210:
				// Reads the Expenses table with no joins, filters or projection map.
				projection = projection == null ? CategoryColumns.columns : projection;
				qb.setTables("Expenses");

				defaultSortOrder = null;
				groupByList = null;
				break;

			default:
				Log.e("HomeBuh", "Unknown URI " + uri);
				// Unlike the other entry points, an unknown URI here returns null instead of
				// throwing.
				return null;
		}

		// A null or empty sortOrder falls back to the default of the chosen case.
		String orderBy = TextUtils.isEmpty(sortOrder) ? defaultSortOrder
				: sortOrder;

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The builder combines the fixed WHERE with the caller's selection. groupByList is
		// non-null only for the group URIs 63 to 70.
		Cursor c = qb.query(db, projection, selection, selectionArgs, groupByList, null, orderBy);

		Context context = getContext();
		Objects.requireNonNull(context);
		// Observers of this cursor are told whenever notifyChange runs for this URI, which insert,
		// update and delete do.
		c.setNotificationUri(context.getContentResolver(), uri);
		return c;
	}

	// Appends the prefix and then the value as an escaped SQL string literal. For example,
	// ("_id=", "7") adds _id='7', and a quote inside the value is doubled rather than ending the
	// literal.
	private static void appendWhereEquals(SQLiteQueryBuilder qb, String prefix, String value) {
		qb.appendWhere(prefix);
		qb.appendWhereEscapeString(value);
	}


    // Gives the same result as prependArg; update uses this one to put the URI's id ahead of the
    // caller's arguments.
    private static String[] withIdArg(String id, String[] args) {
        if (args == null || args.length == 0)
            return new String[]{id};
        String[] all = new String[args.length + 1];
        all[0] = id;
        System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }

    /*
     * Implements the standard ContentProvider method for updating
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        // Rows updated. It stays 0 for the budget copy codes and keeps whatever value it had when
        // an exception is caught.
        int count=0;
        // Null values update nothing and return 0 before the database is opened or marked as
        // changed.
        if(values==null)
            return 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The changed flag is set even when the update later matches no row or fails.
        markDbChanged();
        String finalWhere = "";
        String id="";
        // One timestamp in seconds, shared by every row that this call updates.
        Long mtime_sync=System.currentTimeMillis()/1000;
        // A copy, so LastChange is not added to the caller's ContentValues. The budget copy cases
        // still read the caller's original values.
        ContentValues new_values=new ContentValues(values);
        try {
            switch (uriMatcher.match(uri)) {
                case 2:
                    id = uri.getPathSegments().get(1);
                    new_values.put("LastChange", mtime_sync);
                    // Creates a selection based on the id
                    // Adds the selection argument to the existing selection
                    finalWhere = "_id" + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                    count = db.update(
                            "Users",
                            new_values,
                            finalWhere,
                            withIdArg(id, args)
                    );
                    // The user who becomes the last user is the only one.
                    if ("1".equals(values.getAsString("LastUser")))
                        db.execSQL("UPDATE Users SET LastUser=0 WHERE _id<>?", new Object[]{id});
                    break;
                case 1:
                    // Collection updates pass the caller's selection as is; with a null selection,
                    // every row of the table is updated.
                    new_values.put("LastChange", mtime_sync);
                    count = db.update(
                            "Users",
                            new_values,
                            where,
                            args
                    );
                    break;
                // Every Category URI form updates the one table with only the caller's selection.
                // The type and parent filters that query adds are not applied here.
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
                    // Account changes alter the balance-by-date rows, so that list is notified as
                    // well as the URI itself.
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
                case 5:
                    // Sync, AccountsDetailsByDate, the plan events and the SMS, QR, card,
                    // activation, settings and details tables are updated without a LastChange
                    // stamp.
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
                    // Start balance changes feed the dated balances, so that list is told to
                    // reload.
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
                    // This item form also notifies the Exchange collection URI, besides the item
                    // URI notified at the end.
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
                    // Transfers move money between accounts, so both account lists are notified.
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
                    // A change to one debtor repayment also notifies the repayment list and the
                    // debt list.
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
                    // The same pair of notifications is sent for creditor repayments and
                    // creditors.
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
                // values must carry yearto, monthto, yearfrom and monthfrom; they fill the
                // placeholders in that order, target month first and then source month. INSERT OR
                // IGNORE skips any row that a constraint rejects and still copies the rest, and
                // count stays 0.
                case 58:
                    // Copies the current user's income budget from one month to another
                    db.execSQL("INSERT OR IGNORE INTO BudgetInc (name,myyear,mymonth,category,moneyplan,note,numcurrency) select name," +
                            "?,?" +
                            ",category,moneyplan,note,numcurrency from BudgetInc as b WHERE b.name=" + getCurrentUserId() +
                            " and b.myyear=? and b.mymonth=? and b.deleted=0",
                            new Object[]{values.get("yearto"), values.get("monthto"),
                                    values.get("yearfrom"), values.get("monthfrom")});

                    break;
                // The expense version of the budget copy takes the same four keys and returns 0 as
                // well.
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
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }

            // Notification happens only when no exception was thrown.
            getContext().getContentResolver().notifyChange(uri, null);

        } catch (Exception e) {
            // Any failure, including the unknown-URI exception from the default branch, is logged,
            // and the current count is returned instead of an exception.
            Log.e("HomeBuh", "Update error: " + e.getMessage());
        }
        return count;
    }


    // Opens homebuh.db at schema version 39. It builds the schema from raw SQL scripts on first
    // creation and applies the upgrade scripts in order on older files. It also keeps the context
    // used to read those scripts and the backup preferences.
    private static class DatabaseHelper extends SQLiteOpenHelper {
        Context context;

        DatabaseHelper(Context ctx) {
            // Raising 39 makes SQLiteOpenHelper call onUpgrade with the stored number. onCreate
            // and setDatabaseVersion write the same number into Settings_android.
            super(ctx, "homebuh.db", null, 39);
            context=ctx;

            // Write-ahead logging stays off, so the database stays in one file; disconnect also
            // sets journal_mode=DELETE.
            setWriteAheadLoggingEnabled(false);
        }
        @Override
        public SQLiteDatabase getWritableDatabase() {
            SQLiteDatabase db=super.getWritableDatabase();
            // recursive_triggers is a per-connection setting, so it is set again every time a
            // writable database is handed out.
            db.execSQL("PRAGMA recursive_triggers = 1");
            return db;
        }

        /**
         * Runs a multi-statement script as one transaction. Any failing statement throws before
         * setTransactionSuccessful, so endTransaction rolls back every statement of that script.
         */
        void executeScript(SQLiteDatabase db,String partialSql){
            db.beginTransaction();
            try{
                // Statements are separated by ';;', so a single ';', as inside a trigger body,
                // stays within its piece.
                String[] lines=partialSql.split(";;");
                // For example, "A;;-- note;;B" runs A and B. A piece that starts with a comment
                // line is skipped whole, even when SQL follows on later lines of the same piece.
                for(String s: lines){
                    s=s.trim();
                    // lines starting with '-' are SQL comments
                    if (s.isEmpty() || s.charAt(0)=='-') continue;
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
         * Replaces every occurrence of nameid in the template with the given id, such as "5", and
         * runs the result. insert passes a new user's id, and onUpgrade passes the ids 1 and 2.
         */
        void executeNamedScript(SQLiteDatabase db, String nameid){
            String namedTemplateSql=readRawResource(SqlScripts.namedTemplate,context);
            namedTemplateSql=namedTemplateSql.replace("nameid",nameid);
            executeScript(db, namedTemplateSql);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // The five creation scripts run in this fixed order, each through executeScript.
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
            // Records version 39 in Settings_android, so that table must exist once the scripts
            // have run.
            setDatabaseVersion(db, 39);
        }

        /**
         * Upserts the baseversion row: inserts it when no row with that name exists, and otherwise
         * updates its value.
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
                if (cursor != null) cursor.close();
            } else {
                arg_db.update("Settings_android", cv, where, new String[]{"baseversion"});
                cursor.close();
            }
        }

        /**
         * Each block runs when oldVersion is at or below its threshold, so an upgrade runs every
         * later step in ascending order. From version 29 it runs upgradeTo29, then the version 30
         * steps, then each block up to 38.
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
                // This step runs the user template for user ids 1 and 2.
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

                // Version 23 and 24 steps each run a second script after the main one, each in its
                // own executeScript transaction.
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
                // Before the version 30 scripts, the file is copied with the prefix fix_, so that
                // a copy of the database as it was before this step is saved.
                backupDatabase(db.getPath(), "fix_");
                partialSql = readRawResource(SqlScripts.upgradeTo30, context);

                executeScript(db, partialSql);
                partialSql = readRawResource(SqlScripts.upgradeTo30Extra, context);
                executeScript(db, partialSql);

                // Creates QRCodeTransaction only when sqlite_master lists no table of that name,
                // so the step also runs on databases that already have it.
                Cursor cur = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='QRCodeTransaction'", null);
                if (cur.moveToFirst()) {
                    int count = cur.getInt(0);
                    if (count==0) {
                        String qrcodeTableSql = readRawResource(SqlScripts.qrCodeTable, context);
                        executeScript(db, qrcodeTableSql);
                    }
                }
                cur.close();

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

            // Stores newVersion in Settings_android after every step has run.
            setDatabaseVersion(db,newVersion);
        }

        /**
         * Returns the folder named Backup under the backupPath preference, or under
         * AppUtils.getExternalDataPath when no path is stored.
         */
        private File getBackupDirectory(){
            SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            String backupPath=prefs.getString("backupPath",
                    AppUtils.getExternalDataPath(context)) + "/Backup";
            return new File(backupPath);
        }

        /**
         * True when any file name contains the prefix anywhere. The caller checks listFiles for
         * null before calling this.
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
         * Saves a copy of the database before a risky upgrade step. In local mode it writes into
         * the backup folder and prunes the folder to the limit; in Dropbox or Drive mode it copies
         * to the cache and starts a background upload. Errors are printed, not thrown, so the
         * upgrade continues either way.
         */
        private void backupDatabase(String dbPath,String backupPrefix){
            // make a backup
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy_HHmmss");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // backupMode is read as a long. A value other than 0, 1 or 2 matches no branch, and no
            // backup is made.
            long backupMode = prefs.getLong("backupMode", 0);
            // 0 - local, 1 - dropbox, 2 - drive
            if (backupMode == 0) {
                File currentDir = getBackupDirectory();

                // check that directory exists
                if (!currentDir.exists()) {
                    // When the folder cannot be created, the backup is skipped without an error.
                    boolean made = currentDir.mkdirs();
                    if (!made)
                        return;
                }
                File[] dirs = currentDir.listFiles();
                if (dirs == null) return;

                // Only one copy per prefix is kept in the folder: an existing file whose name
                // contains the prefix stops the local backup.
                if (containsBackup(currentDir,backupPrefix)) return;

                if (dbPath == null || !currentDir.canWrite()) {
                    return;
                }
                // The file name is the prefix, then the ddMMyy_HHmmss stamp, then .bak, all inside
                // the backup folder.
                File backupFile = new File(currentDir.getAbsolutePath() + "/" + backupPrefix +
                        sdf.format(new Date()) +
                        ".bak");
                try {
                    AppUtils.copyFile(new File(dbPath), backupFile);

                    HBApp app = ((HBApp) context.getApplicationContext());
                    // The new copy clears the application object's changed flag.
                    app.setDbIsChanged(false);

                    // purge old backup files
                    ArrayList<HashMap<String, Object>> dirList = AppUtils.listBackupFiles(getBackupDirectory());

                    // backuplimit defaults to "20". A value of 0 or one that cannot be parsed
                    // keeps every file.
                    final String backuplimit = PreferenceManager.getDefaultSharedPreferences(context).
                            getString("backuplimit", "20");
                    int bck_limit = 0;
                    try {
                        bck_limit = Integer.parseInt(backuplimit);
                    } catch (NumberFormatException e) {
                    }
                    if (bck_limit > 0) {
                        // Deletes entries from the end of the list that AppUtils.listBackupFiles
                        // returns until at most bck_limit remain. Which files go therefore depends
                        // on that list's order.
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
                DbxClientV2 dbxClient = AppUtils.createDropboxClient(context);
                if (dbxClient != null) {
                    // The database is first copied under a random name in the cache folder. The
                    // upload runs later on another thread, so it reads this fixed snapshot while
                    // onUpgrade keeps changing the live file.
                    String rand_str = UUID.randomUUID().toString();
                    File dir = context.getCacheDir();
                    String tempdb_path = dir.getAbsolutePath() + "/" + rand_str;
                    File tmp_db_file = new File(tempdb_path);
                    try {
                        AppUtils.copyFile(new File(dbPath), tmp_db_file);
                        // The remote path is /backup/ followed by the prefix, the timestamp and
                        // .bak.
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
                        // The Drive title has no folder part; the task places the file in the
                        // backup folder itself.
                        String bakfilename = backupPrefix + sdf.format(new Date()) + ".bak";
                        DriveUploadTask task = new DriveUploadTask(context, bakfilename, tmp_db_file);
                        task.execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Uploads one file to the Drive backup folder on a background thread and prunes that
         * folder to the backup limit. When it finishes it deletes the local temporary copy and, on
         * success, clears the changed flag.
         */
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
                    // A backuplimit value that cannot be parsed sets the limit to 0, which turns
                    // pruning off.
                    backupLimit = Integer.parseInt(backuplimit);
                } catch (Exception e) {
                    backupLimit = 0;
                }

                fileSize = file.length();
                // The task builds its own Drive service from the application context.
                // doInBackground returns false when that service is null.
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
                    // Progress is published as a whole percent: an uploader progress of 0.42
                    // becomes 42.
                    publishProgress((long) (uploader.getProgress() * 100));
                }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                if (driveService == null) {
                    return false;
                }
                try {

                    // The temporary file is sent as raw bytes under the octet-stream type, the
                    // same type that the pruning query below looks for.
                    FileContent mediaContent = new FileContent("application/octet-stream", backupFile);
                    com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
                    body.setTitle(fileTitle);

                    // Finds or creates the backup folder and returns its id, which becomes the new
                    // file's only parent.
                    String backupFolderId = AppUtils.getOrCreateBackupFolder(driveService);
                    body.setParents(Collections.singletonList(new ParentReference().setId(backupFolderId)));
                    body.setMimeType("application/octet-stream");

                    // Insert a file
                    insertRequest = driveService.files().insert(body, mediaContent);

                    MediaHttpUploader uploader = insertRequest.getMediaHttpUploader();
                    uploader.setProgressListener(progress -> reportUploadProgress(progress));

                    // A blocking call that runs on the task's background thread. A null result
                    // counts as failure.
                    com.google.api.services.drive.model.File parentfile =
                            insertRequest.execute();

                    if (parentfile == null) {
                        return Boolean.FALSE;
                    }

                    if (backupLimit > 0) {
                        // Plain octet-stream files and zip files in the folder both count toward
                        // the limit.
                        final String q = "'" + backupFolderId + "' in parents and (mimeType='application/octet-stream' or mimeType='application/x-zip')";
                        List<com.google.api.services.drive.model.File> files = new ArrayList<com.google.api.services.drive.model.File>();
                        Drive.Files.List request = driveService.files().list()
                                .setQ(q);

                        do {
                            try {
                                FileList fileList = request.execute();

                                files.addAll(fileList.getItems());
                                // Each page's next token drives the loop, which ends when a page
                                // has no token.
                                request.setPageToken(fileList.getNextPageToken());
                            } catch (IOException error) {
                                System.out.println("An error occurred: " + error);
                                // A failed page ends the paging, and pruning then works on the
                                // files fetched so far.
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
                        // Removes the oldest files by modified date until at most backupLimit
                        // remain. For example, 23 files with a limit of 20 lose the 3 oldest.
                        while (files.size() > backupLimit) {
                            com.google.api.services.drive.model.File file = files.get(files.size() - 1);
                            try {
                                driveService.files().delete(file.getId()).execute();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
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
             * Runs on the UI thread whatever the result. The flag is cleared only after a
             * successful upload; the temporary copy is deleted in any case.
             */
            @Override
            protected void onPostExecute(Boolean result) {

                if (Boolean.TRUE.equals(result)) app.setDbIsChanged(false);
                backupFile.delete();
            }

        }

        /**
         * Uploads one file to the Dropbox /backup folder on a background thread and prunes that
         * folder to the backup limit. Afterwards it deletes the local temporary copy and, on
         * success, clears the changed flag.
         */
        private static class DropboxUploadTask extends AsyncTask<Void, Long, Boolean> {

            private final Context context;
            private final DbxClientV2 dropboxClient;
            private final String remotePath;
            private final File backupFile;
            HBApp app;
            private int backupLimit = 20;

            public DropboxUploadTask(Context context, DbxClientV2 dropboxClient, String remotePath, File backupFile) {
                this.context = context;
                app = (HBApp) context.getApplicationContext();

                try {
                    final String backuplimit = PreferenceManager.getDefaultSharedPreferences(context).
                            getString("backuplimit", "20");
                    // As in the Drive task, a value that cannot be parsed gives 0, which turns
                    // pruning off.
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
                    Metadata file_entry = null;
                    try {
                        // Other lookup errors are rethrown here and end in the outer catch, which
                        // returns false.
                        file_entry=dropboxClient.files().getMetadata("/backup");
                    } catch (GetMetadataErrorException e) {
                        // A missing folder is created by the upload below
                        if (!e.errorValue.isPath() || !e.errorValue.getPathValue().isNotFound()) throw e;
                    }
                    // A file, rather than a folder, at /backup stops the upload before any bytes
                    // are sent.
                    if (file_entry instanceof FileMetadata) return Boolean.FALSE;

                    FileMetadata metadata;
                    try (FileInputStream in =  new FileInputStream(backupFile)) {
                        // Upload the file
                        metadata = dropboxClient.files().uploadBuilder(remotePath).
                                withMode(WriteMode.OVERWRITE).
                                uploadAndFinish(in);
                    }

                        if (metadata != null) {
                            if (backupLimit > 0) {
                                try {
                                    // Only the entries in this one listFolder result are counted
                                    // and pruned.
                                    ListFolderResult result = dropboxClient.files().listFolder("/backup");
                                    ArrayList<FileMetadata> list = new ArrayList<>();

                                    if (result.getEntries() != null)
                                        for (Metadata f : result.getEntries()) {
                                            if (f instanceof FileMetadata) list.add((FileMetadata)f);
                                        }
                                    // Sorted newest first by server modification time, so the loop
                                    // below removes the oldest files.
                                    Collections.sort(list, (f1, f2) -> f1.getServerModified().compareTo(f2.getServerModified()) * -1);
                                    while (list.size() > backupLimit) {
                                        FileMetadata file = list.get(list.size() - 1);
                                        // Each file is removed by its lower-case path, until at
                                        // most backupLimit files remain.
                                        dropboxClient.files().delete(file.getPathLower());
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
                    // Lookup, upload and file errors end here, and the task reports false.
                    Log.e("HomeBuh", "Dropbox upload error: " + e.getMessage());
                }

                return false;
            }

            /**
             * Like the Drive task, this clears the flag only after a successful upload and deletes
             * the temporary copy in any case.
             */
            @Override
            protected void onPostExecute(Boolean result) {
                if (Boolean.TRUE.equals(result)) app.setDbIsChanged(false);
                backupFile.delete();
            }
        }
    }


}
