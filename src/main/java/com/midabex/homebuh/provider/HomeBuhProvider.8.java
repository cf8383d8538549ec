package com.midabex.homebuh.provider;

import android.content.ContentProvider;
import java.util.HashMap;

/**
 * Each nested interface lists the column names for one kind of result row, in order.
 */
public class HomeBuhProvider extends ContentProvider{
    private static HashMap<String, String> accountProjectionMap;

    /**
     * Interface fields are implicitly public static final, but only the array reference is final.
     * Code in this class can still overwrite the elements.
     */
    private static interface AccountColumns {
        /**
         * "_id" comes first because Android cursor adapters need a column with exactly that name.
         */
        String [] COLUMNS = new String[] {
                "_id", "Name", "Name_id", "Note", "Account", "Image", "StartBalans",
                "Incomes", "Expenses", "Total", "Exchange", "AccountTransfer", "Creditors",
                "CreditorsBack", "Debtors", "DebtorsBack", "Other"};

        /**
         * The totals row swaps the first six per-account columns for "Count" and keeps the
         * remaining totals in the same order as COLUMNS: 17 names become 12. It has no "_id", so
         * it cannot back a cursor adapter on its own.
         */
        String [] SUM_COLUMNS = new String[] {
                "Count", "StartBalans", "Incomes", "Expenses", "Total", "Exchange",
                "AccountTransfer", "Creditors", "CreditorsBack", "Debtors", "DebtorsBack",
                "Other"};
    }

    /**
     * Several sum interfaces declare the same three columns. Each holds its own array, so editing
     * one leaves the others unchanged.
     */
    private static interface MonthSumAltColumns {
        String [] columns = new String[] {
                "_id", "MyDate", "_sum"};
    }

    private static interface MonthSumColumns {
        String [] columns = new String[] {
                "_id", "MyDate", "_sum"};
    }

    private static interface DebtAltColumns {
        String [] COLUMNS = new String[] {
                "_id", "Category", "Category_id", "DateClose", "DateRemind", "Note",
                "Account", "Account_id", "Image", "Money", "MyDate", "DebtPercent", "DebtStatus",
                "Rate", "PercentPeriod", "PercentPeriodStr", "DebtTypeAnn", "PercentStr", "Reminder",
                "Total"};
    }

    private static interface DebtColumns {
        String [] columns = new String[] {
                "_id", "Category", "Category_id", "DateClose", "DateRemind", "Note",
                "Account", "Account_id", "Image", "Money", "MyDate",
                "DebtPercent", "DebtStatus", "Rate", "PercentPeriod", "PercentPeriodStr",
                "DebtTypeAnn", "PercentStr", "Reminder", "Total"};
    }

    private static interface PlanAltColumns {
        String [] columns = new String[] {
                "_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "MoneyPlan", "Executed",
                "Remain", "Actual", "MyYear", "MyMonth", "NumCurrency"};
    }

    /**
     * Same names and order as PlanAltColumns, kept in a separate array.
     */
    private static interface BudgetPlanColumns {
        String [] COLUMNS = new String[] {
                "_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "MoneyPlan", "Executed",
                "Remain", "Actual", "MyYear", "MyMonth", "NumCurrency"};
    }


    private static interface MonthSumColumns2 {
        String [] columns = new String[] {
                "_id", "MyDate", "_sum"};
    }

    private static interface DaySumAltColumns {
        String [] columns = new String[] {
                "_id", "MyDate", "_sum"};
    }

    private static interface PeriodicAltColumns {
        String [] columns = new String[] {
                "_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "Account",
                "Account_id", "Image", "Money", "MyDate", "Unit", "Unit_id", "Period",
                "Quantity", "Days", "NumCurrency"};
    }

    private static interface PeriodicColumns {
        String [] columns = new String[] {
                "_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "Account",
                "Account_id", "Image", "Money", "MyDate", "Unit", "Unit_id", "Period",
                "Quantity", "Days", "NumCurrency"};
    }

    private static interface CardNumberSumColumns {
        String [] columns = new String[] {
                "_id", "MyDate", "_sum"};
    }

    private static interface DateSumColumns {
        String [] columns = new String[] {
                "_id", "MyDate", "_sum"};
    }

    private static interface CategoryColumns {
        String [] columns = new String[] {
                "_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "Account",
                "Account_id", "Image", "Money", "MyDate", "Unit", "Unit_id", "Rate",
                "Quantity"};
    }

    private static interface TransactionColumns {
        String [] columns = new String[] {
                "_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "Account",
                "Account_id", "Image", "Money", "MyDate", "Unit", "Unit_id", "Rate",
                "Quantity"};
    }


    private static interface CategoryEntryCurrencyColumns {
        String [] columns = new String[] {
                "_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "Account",
                "Account_id", "Image", "Money", "MyDate", "Unit", "Unit_id", "Rate",
                "Quantity", "NumCurrency"};
    }

    private static interface CategoryEntryColumns {
        String [] columns = new String[] {
                "_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "Account",
                "Account_id", "Image", "Money", "MyDate", "Unit", "Unit_id", "Rate",
                "Quantity", "NumCurrency"};
    }

    /**
     * Holds only the id and date. AccountTransferColumns2 below carries the full transfer fields.
     */
    private static interface AccountTransferColumns {
        String [] columns = new String[] {
                "_id","MyDate"};
    }


    private static interface AccountTransferColumns2 {
        String [] columns = new String[] {
                "_id","AccountIn","AccountOut","AccountIn_id","AccountOut_id","MyDate","MyMoney",
                "Note", "NumCurrency", "AccountIn_image", "AccountIn_image"};
    }

    private static interface DateColumns {
        String [] columns = new String[] {
                "_id","MyDate"};
    }

    private static interface TransferColumns {
        String [] columns = new String[] {
                "_id", "Account", "Image","Account_id", "NumCurrencyIn", "NumCurrencyIn_id","NumCurrencyOut",
                "NumCurrencyOut_id","MyDate","MoneyIn","MoneyOut", "Note"};
    }

    private static interface CurrencyRateColumns {
        String [] columns = new String[] {
                "_id", "MyCurrency", "MyCurrency_id","Rate","MyDate"};
    }

    private static interface BalanceColumns {
        String [] columns = new String[] {
                "_id", "Account", "Image", "Mydate", "Incomes",
                "Expenses", "Total", "Exchange", "AccountTransfer", "Creditors", "CreditorsBack",
                "Debtors", "DebtorsBack", "StartBalans", "Other"};

        /**
         * Follows the SUM_COLUMNS pattern. "Count" replaces "_id", "Account", "Image" and
         * "Mydate", and the totals keep the order of columns, so 15 names become 12. A total added
         * to one list needs the same position in the other.
         */
        String [] countColumns = new String[] {
                "Count", "Incomes", "Expenses", "Total", "Exchange", "AccountTransfer", "Creditors", "CreditorsBack",
                "Debtors", "DebtorsBack", "StartBalans", "Other"};
    }
}
