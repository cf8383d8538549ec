package com.midabex.homebuh;

import android.net.Uri;
import android.util.Log;

/**
 * Content URIs and projection arrays for the app's provider. Every URI is built from AUTHORITY, so
 * none may be built before the static block sets it.
 */
public final class HomeBuhContract { // описание БД

    public static String AUTHORITY = "";

    static {
        // The selector string picks the provider authority. It must equal the authority the
        // provider is registered under, or queries on these URIs resolve to no provider. With
        // "lite" the result is com.midabex.provider.HomeBuhLite.
        String activity = "lite".toLowerCase();
        if(activity.equals("homebuh")){
            AUTHORITY = "com.midabex.homebuh.provider.HomeBuh";
        }
        if(activity.equals("lite")){
            AUTHORITY = "com.midabex.provider.HomeBuhLite";
        }
        if(activity.equals("keepsoft")){
            AUTHORITY = "com.midabex.provider.HomeBuhKeepsoft";
        }
        if(activity.equals("jalnotro")){
            AUTHORITY = "com.midabex.provider.HomeBuhJalnoTro";
        }
        // Logged once, when the class is first initialized.
        Log.i("HomeBuh", "AUTHORITY=" + AUTHORITY);
    }

    /**
     * These fields must stay below the static block. Static initializers run in text order, so if
     * moved above it they would be built with an empty authority.
     */
    public static final Uri reportListUri = Uri.parse("content://" + AUTHORITY + "/" + "ReportList"); // путь к таблице отчетов

    /**
     * Top-level paths that have no contract class of their own.
     */
    public static final Uri backupListUri = Uri.parse("content://" + AUTHORITY + "/" + "BackupList"); // путь к таблице списка бэкапов базы
    public static final Uri payTableListUri = Uri.parse("content://" + AUTHORITY + "/" + "PayTableList");
    /**
     * Settings here and Settings_android in SettingsAndroidContract are separate paths.
     */
    public static final Uri settingsUri = Uri.parse("content://" + AUTHORITY + "/" + "Settings");
    public static final Uri smsUri = Uri.parse("content://" + AUTHORITY + "/" + "SMS");
    public static final Uri receiptListUri = Uri.parse("content://" + AUTHORITY + "/" + "ReceiptList");

    /**
     * Nested contracts read HomeBuhContract.AUTHORITY, which initializes the outer class first, so
     * their URIs always see the chosen authority. BaseColumns adds the _ID and _COUNT names.
     */
    public static final class AccountsContract implements android.provider.BaseColumns {
        // это то, что будет извлекаться из базы данных.
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "Accounts");
        public static final Uri CONTENT_URI = contentUri, uri = contentUri;

        /**
         * Changing the order changes cursor column indices for any caller that reads by position.
         */
        public static final String[] columns = { //используется если не хотим извлекать все столбцы из таблицы данных
                "Name",            // изначальное название счета
                "Account",        // измененное название счета
        };
        /**
         * Includes _id, which Android's CursorAdapter requires in any cursor it binds.
         */
        public static final String[] idColumns = { //используется если не хотим извлекать все столбцы из таблицы данных
                "Account",            // измененное название счета
                "_id",        // ID
        };

        /**
         * Same first two names as idColumns, followed by the visibility, deletion and image
         * columns.
         */
        public static final String[] hiddenColumns = { //используется если не хотим извлекать все столбцы из таблицы данных
                "Account",            // измененное название счета
                "_id",        // ID
                "Hidden",               // показывать счет или нет
                "Deleted",
                "Image"
        };

    }
    /**
     * The trailing '!' makes this a different path from Accounts, so the provider has to match it
     * as its own URI.
     */
    public static final class AccountsRawContract implements android.provider.BaseColumns {
        // это то, что будет извлекаться из базы данных.
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "Accounts!");
    }
    public static final class AccountsDetailsContract implements android.provider.BaseColumns {
        // это то, что будет извлекаться из базы данных.
        public static final Uri contentUri =
         Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "AccountsDetails");

        /**
         * Same eight names, in the same order, as AccountsDetailsByDateContract.columns.
         */
        public static final String[] columns = { //используется если не хотим извлекать все столбцы из таблицы данных
                "Expenses",
                "Incomes",
                "Creditors",
                "CreditorsBack",
                "Debtors",
                "DebtorsBack",
                "AccountTransfer",
                "Exchange",
        };
    }
    public static final class AccountsDetailsSumContract implements android.provider.BaseColumns {
        // это то, что будет извлекаться из базы данных.
        public static final Uri contentUri =
                Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "AccountsDetailsSum");

        /**
         * Always null, so any caller that reads it gets no column name.
         */
        public static final String summaryColumn = null;
    }
    public static final class AccountsDetailsByDateContract implements android.provider.BaseColumns {
        // это то, что будет извлекаться из базы данных.
        public static final Uri contentUri =
         Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "AccountsDetailsByDate");

        public static final String[] columns = { //используется если не хотим извлекать все столбцы из таблицы данных
                "Expenses",
                "Incomes",
                "Creditors",
                "CreditorsBack",
                "Debtors",
                "DebtorsBack",
                "AccountTransfer",
                "Exchange",
        };
    }
    /**
     * The path is AccountsDetailsByDateSum, which differs from the class name.
     */
    public static final class AccountsDetailsBySumContract implements android.provider.BaseColumns {
        // это то, что будет извлекаться из базы данных.
        public static final Uri contentUri =
                Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "AccountsDetailsByDateSum");

        /**
         * Always null, like AccountsDetailsSumContract.summaryColumn.
         */
        public static final String summaryColumn = null;
    }
    public static final class AccountsDetailsDatesContract implements android.provider.BaseColumns {
        // это то, что будет извлекаться из базы данных.
        public static final Uri contentUri =
                Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "AccountsDetailsDates");

        /**
         * The account name and date pairs for the dates query.
         */
        public static final String[] columns = { //используется если не хотим извлекать все столбцы из таблицы данных
                "Account",
                "MyDate"
        };
    }
    /**
     * URI only, with no projection defined.
     */
    public static final class SyncContract implements android.provider.BaseColumns {
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "Sync");


    }
    public static final class CurrencyContract implements android.provider.BaseColumns {
        // это то, что будет извлекаться из базы данных.
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "Currency");
        public static final Uri CONTENT_URI = contentUri;

        /**
         * Java allows the trailing comma and it adds no element, so the array has one entry.
         */
        public static final String[] columns = { //используется если не хотим извлекать все столбцы из таблицы данных
                "CurrencyList",

        };
    }
    /**
     * A separate path from Currency because of the trailing '!'.
     */
    public static final class CurrencyRawContract implements android.provider.BaseColumns {
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "Currency!");
    }
    public static final class CurrencyListContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "CurrencyList");
        public static final Uri CONTENT_URI = contentUri;
        /**
         * With a null projection, a ContentResolver query returns all columns. The same holds for
         * every null columns field below.
         */
        public static final String[] columns = null;
    }


    /**
     * A separate path from Expenses because of the trailing '!'.
     */
    public static final class ExpensesRawContract implements android.provider.BaseColumns {
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "Expenses!");
    }


    public static final class AccountTransferGroupContract implements android.provider.BaseColumns {
        // это то, что будет извлекаться из базы данных.
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "AccountTransferGroup");

        public static final String[] columns = null;
    }
    public static final class AccountTransferContract implements android.provider.BaseColumns {
        // это то, что будет извлекаться из базы данных.
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "AccountTransfer");

        public static final String[] columns = null;
    }
    public static final class ExchangeContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "Exchange");
        public static final String[] columns = null;
    }
    public static final class ExchangeGroupContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "ExchangeGroup");
        public static final String[] columns = null;
    }

    public static final class CategoryContract implements android.provider.BaseColumns {
        // это то, что будет извлекаться из базы данных.
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "Category");
        /**
         * Six narrower category paths, one per kind, all under the same authority.
         */
        public static final Uri categoryExpensesUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "CategoryExpenses");
        public static final Uri categoryIncomesUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "CategoryIncomes");
        public static final Uri subCategoryExpensesUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "SubCategoryExpenses");
        public static final Uri subCategoryIncomesUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "SubCategoryIncomes");
        public static final Uri categoryDebtorsUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "CategoryDebtors");
        public static final Uri categoryCreditorsUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "CategoryCreditors");
        public static final Uri CONTENT_URI = contentUri, CONTENT_EXPENSES = categoryExpensesUri, CONTENT_INCOMES = categoryIncomesUri;
        /** Insert paths for a subcategory: the parent id is appended, e.g. .../SubCategoryExpenses/42. */
        public static final Uri CATEGORY_EXPENSES_CONTENT_URI = subCategoryExpensesUri, CATEGORY_INCOMES_CONTENT_URI = subCategoryIncomesUri;

        public static final String[] columns = { //используется если не хотим извлекать все столбцы из таблицы данных
                "Name",            // название записи
                "Parent",
                "CategoryType",
                "Category"
        };

        /**
         * The same four names as columns with _id appended, so indices 0–3 match columns.
         */
        public static final String[] columnsWithId = { //используется если не хотим извлекать все столбцы из таблицы данных
                "Name",
                "Parent",
                "CategoryType",
                "Category",
                "_id"
        };
    }

    public static final class BudgetIncContract implements android.provider.BaseColumns {
        // это то, что будет извлекаться из базы данных.
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "BudgetInc");
        /**
         * A separate BudgetIncCopy path alongside the main BudgetInc path.
         */
        public static final Uri copyUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "BudgetIncCopy");

        /**
         * Year and month are stored as separate columns. The list is identical to
         * BudgetExpContract.columns.
         */
        public static final String[] columns = { //используется если не хотим извлекать все столбцы из таблицы данных
                "Name",
                "Category",
                "NumCurrency",
                "MyYear",
                "MyMonth"
        };
    }
    public static final class BudgetExpContract implements android.provider.BaseColumns {
        // это то, что будет извлекаться из базы данных.
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "BudgetExp");
        /**
         * A separate BudgetExpCopy path alongside the main BudgetExp path.
         */
        public static final Uri copyUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "BudgetExpCopy");

        public static final String[] columns = { //используется если не хотим извлекать все столбцы из таблицы данных
                "Name",
                "Category",
                "NumCurrency",
                "MyYear",
                "MyMonth"
        };
    }

    public static final class ExpensesContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "Expenses");
        public static final String[] columns = null;

        /**
         * Unlike columns, which is null, this names eleven columns explicitly, with _id first.
         */
        public static final String[] fullColumns = { //используется если не хотим извлекать все столбцы из таблицы данных
                "_id",            // идентификатор строки в таблице Expenses
                "Account_id",
                "MyDate",                // дата расхода

                "Category_id",
                "Quantity",              // сколько единиц товара куплено
                "Unit",                  // название единицы товара
                "Note",

                "NumCurrency", // код валюты
                "Money",  // сумма платежа
                "Rate", // курс валюты

                "LastChange",
        };
    }

    public static final class IncomesContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "Incomes");
        public static final String[] columns = null;
    }
    /**
     * The group, plan and event paths below define no projection, so each of their queries returns
     * all columns.
     */
    public static final class ExpensesGroupContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "ExpensesGroup");
        public static final String[] columns = null;
    }
    public static final class IncomesGroupContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "IncomesGroup");
        public static final String[] columns = null;
    }
    public static final class PlanExpensesGroupContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "PlanExpensesGroup");
        public static final String[] columns = null;
    }
    public static final class PlanIncomesGroupContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "PlanIncomesGroup");
        public static final String[] columns = null;
    }

    public static final class PlanExpensesContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "PlanExpenses");
        public static final String[] columns = null;
    }
    public static final class PlanIncomesContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "PlanIncomes");
        public static final String[] columns = null;
    }
    public static final class PlanExpensesEventContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "PlanExpensesEvent");
        public static final String[] columns = null;
    }
    public static final class PlanIncomesEventContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "PlanIncomesEvent");
        public static final String[] columns = null;
    }
    /**
     * Debtors and creditors each have three paths: the base, Back and Group.
     */
    public static final class DebtorsContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "Debtors");
        public static final Uri CONTENT_URI = contentUri;
        public static final String[] columns = null;
    }
    public static final class DebtorsBackContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "DebtorsBack");
        public static final Uri CONTENT_URI = contentUri;
        public static final String[] columns = null;
    }
    public static final class DebtorsGroupContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "DebtorsGroup");
        public static final Uri CONTENT_URI = contentUri;
        public static final String[] columns = null;
    }
    public static final class CreditorsContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "Creditors");
        public static final Uri CONTENT_URI = contentUri;
        public static final String[] columns = null;
    }
    public static final class CreditorsBackContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "CreditorsBack");
        public static final Uri CONTENT_URI = contentUri;
        public static final String[] columns = null;
    }
    public static final class CreditorsGroupContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "CreditorsGroup");
        public static final Uri CONTENT_URI = contentUri;
        public static final String[] columns = null;
    }
    public static final class RateContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "Rate");
        public static final Uri CONTENT_URI = contentUri;
        /**
         * Rows here are read by currency and date.
         */
        public static final String[] columns = { //используется если не хотим извлекать все столбцы из таблицы данных
                "MyCurrency",
                "MyDate",
        };
    }
    public static final class StartBalansContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "StartBalans");
        /**
         * The account column here is named AccountSB, not Account.
         */
        public static final String[] columns = { //используется если не хотим извлекать все столбцы из таблицы данных
                "AccountSB",
                "NumCurrency",

        };

    }
    public static final class UnitsContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "Units");
        public static final Uri CONTENT_URI = contentUri;
        public static final String[] columns = { //используется если не хотим извлекать все столбцы из таблицы данных
                "Name",
                "Unit",

        };
    }
    public static final class SMSJournalContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "SMSJournal");
        public static final Uri CONTENT_URI = contentUri;
        /**
         * Eighteen names. SmsDeleted and Deleted are two distinct columns.
         */
        public static final String[] columns = { //используется если не хотим извлекать все столбцы из таблицы данных
                "_id",
                "AccountId",
                "SmsText",
                "SmsDate",
                "SmsBank",
                "SmsStatus",
                "SmsDeleted",
                "SmsTypeVariant",
                "SmsSumValue",
                "SmsCurrency",
                "SmsAccountName",
                "SmsAddedToDb",
                "SmsDescription",
                "SmsIdTransaction",
                "SmsAccountNameIn",
                "SmsAccountNameOut",
                "IsShowSms",
                "Deleted"
        };
    }
    /**
     * A separate path from SMSJournal because of the trailing '!'.
     */
    public static final class SMSJournalRawContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "SMSJournal!");

    }
    public static final class CardNumbersContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "CardNumbers");
        /**
         * Links card numbers to an account and a user, with a Deleted column.
         */
        public static final String[] columns = { //используется если не хотим извлекать все столбцы из таблицы данных
                "_id",
                "AccountId",
                "UserId",
                "CardNumber",
                "Deleted"
        };
    }
    public static final class SMSMatchContract implements android.provider.BaseColumns {

        // путь к таблице данных
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "SMSMatch");
        /**
         * Ends with MatchTypeVariant and DateSave after the Deleted column.
         */
        public static final String[] columns = { //используется если не хотим извлекать все столбцы из таблицы данных
                "_id",
                "UserAccountId",
                "Account",
                "Category",
                "SubCategory",
                "Description",
                "Deleted",
                "MatchTypeVariant",
                "DateSave"
        };
    }

    public static final class QRMatchContract implements android.provider.BaseColumns {

        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "QRMatch");
        /**
         * Three entries. The trailing comma adds none.
         */
        public static final String[] columns = { //используется если не хотим извлекать все столбцы из таблицы данных
                "_id",
                "SubCategory",
                "Description",

        };
    }

    public static final class QRCodeTransactionContract implements android.provider.BaseColumns {

        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "QRCodeTransaction");
        public static final Uri CONTENT_URI = contentUri;
        /**
         * Joins a QR code row to an expense row through QRCodeId and ExpensesId, with ItemNum
         * alongside.
         */
        public static final String[] columns = { //используется если не хотим извлекать все столбцы из таблицы данных
                "_id",
                "QRCodeId",
                "ExpensesId",
                "ItemNum",

        };
    }

    public static final class QRCodeContract implements android.provider.BaseColumns {

        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "QRCode");
        /**
         * Three entries. The trailing comma adds none.
         */
        public static final String[] columns = { //используется если не хотим извлекать все столбцы из таблицы данных
                "_id",
                "QRCode",
                "QrJson",

        };
    }

    public static final class ActivationContract implements android.provider.BaseColumns {
        // это то, что будет извлекаться из базы данных.
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "Activation");

        /**
         * Column names are lowercase here, unlike the other contracts.
         */
        public static final String[] columns = {
                "_id",
                "code",
                "email",
                "key",
        };
    }

    /**
     * The path uses an underscore. Rows are name-value pairs keyed by SettingName.
     */
    public static final class SettingsAndroidContract implements android.provider.BaseColumns {
        // это то, что будет извлекаться из базы данных.
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "Settings_android");

        public static final String[] columns = {
                "SettingName",            // название параметра
                "SettingValue",
        };
    }

    public static final class UsersContract implements android.provider.BaseColumns {
        // это то, что будет извлекаться из базы данных.
        public static final Uri contentUri = Uri.parse("content://" + HomeBuhContract.AUTHORITY + "/" + "Users");

        /**
         * A single column, Name.
         */
        public static final String[] columns = {
                "Name",
        };
    }

}
