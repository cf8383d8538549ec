package com.midabex.homebuh.provider;

import android.content.ContentProvider;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import java.util.HashMap;
import java.util.Objects;

@SuppressWarnings({"NullableProblems", "VariableNotUsedInsideIf"})
public class HomeBuhProvider extends ContentProvider {
	// The root code -1 equals UriMatcher.NO_MATCH, so a URI that matches no registered pattern
	// yields -1 and falls to the default branch of query.
	private static final UriMatcher uriMatcher = new UriMatcher(-1);

	private static HashMap<String, String> accountProjectionMap;
	private static HashMap<String, String> smsJournalColumns;
	private static HashMap<String, String> cardNumbersColumns;
	private static HashMap<String, String> smsMatchColumns;
	private static HashMap<String, String> qrCodeColumns;
	private static HashMap<String, String> activationColumns;
	private static HashMap<String, String> qrMatchColumns;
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
	private DatabaseHelper dbHelper = null;

	// Default projections used when a caller passes none. The names are looked up in the
	// projection map of the matching case, so each name must exist as a key there. columns serves
	// case 12 and countColumns serves case 13.
	private interface BalanceColumns {
        String[] columns = {"_id", "Account", "Image", "Mydate", "Incomes", "Expenses", "Total", "Exchange", "AccountTransfer", "Creditors", "CreditorsBack", "Debtors", "DebtorsBack", "StartBalans", "Other"};
        String[] countColumns = {"Count", "Incomes", "Expenses", "Total", "Exchange", "AccountTransfer", "Creditors", "CreditorsBack", "Debtors", "DebtorsBack", "StartBalans", "Other"};
    }

	// Default projection for the rate list and single-rate cases (17, 18).
	private interface CurrencyRateColumns {
        String[] columns = {"_id", "MyCurrency", "MyCurrency_id", "Rate", "MyDate"};
    }

	// Default projection for the exchange cases (19, 20).
	private interface TransferColumns {
        String[] columns = {"_id", "Account", "Image", "Account_id", "NumCurrencyIn", "NumCurrencyIn_id", "NumCurrencyOut", "NumCurrencyOut_id", "MyDate", "MoneyIn", "MoneyOut", "Note"};
    }

	// Default projection for the per-date exchange grouping (case 66).
	private interface DateColumns {
        String[] columns = {"_id", "MyDate"};
    }

	// Default projection for the transfer list and single-transfer cases (14, 15).
	private interface AccountTransferColumns2 {
        String[] columns = {"_id", "AccountIn", "AccountOut", "AccountIn_id", "AccountOut_id", "MyDate", "MyMoney", "Note", "NumCurrency", "AccountIn_image", "AccountIn_image"};
    }

	// Default projection for the per-date transfer grouping (case 65).
	private interface AccountTransferColumns {
        String[] columns = {"_id", "MyDate"};
    }

	// Default projection for planned income events (cases 61, 62).
	private interface CategoryEntryCurrencyColumns {
        String[] columns = {"_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "Account", "Account_id", "Image", "Money", "MyDate", "Unit", "Unit_id", "Rate", "Quantity", "NumCurrency"};
    }

	// Default projection for planned expense events (cases 59, 60).
	private interface CategoryEntryColumns {
        String[] columns = {"_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "Account", "Account_id", "Image", "Money", "MyDate", "Unit", "Unit_id", "Rate", "Quantity", "NumCurrency"};
    }

	// Default projection for the income cases (23, 24).
	private interface TransactionColumns {
        String[] columns = {"_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "Account", "Account_id", "Image", "Money", "MyDate", "Unit", "Unit_id", "Rate", "Quantity"};
    }

	// Default projection for the expense cases (21, 22) and for case 210. Case 210 sets no
	// projection map, so these names reach SQL unchanged.
	private interface CategoryColumns {
        String[] columns = {"_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "Account", "Account_id", "Image", "Money", "MyDate", "Unit", "Unit_id", "Rate", "Quantity"};
    }

	// Default projection for the per-date income sums (case 64).
	private interface DateSumColumns {
        String[] COLUMNS = new String[] {"_id", "MyDate", "_sum"};
    }

	// Default projection for the per-date expense sums (case 63).
	private interface DateSumAltColumns {
        String[] COLUMNS = new String[] {"_id", "MyDate", "_sum"};
    }

	// Default projection for the planned income cases (55, 56).
	private interface PeriodicColumns {
        String[] columns = {"_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "Account", "Account_id", "Image", "Money", "MyDate", "Unit", "Unit_id", "Period", "Quantity", "Days", "NumCurrency"};
    }

	// Default projection for the planned expense cases (53, 54).
	private interface PeriodicAltColumns {
        String[] columns = {"_id", "Category", "Category_id", "CategoryParent", "CategoryParent_id", "Note", "Account", "Account_id", "Image", "Money", "MyDate", "Unit", "Unit_id", "Period", "Quantity", "Days", "NumCurrency"};
    }

	// Default projection for the per-date planned income sums (case 68).
	private interface DaySumColumns {
        String[] COLUMNS = new String[] {"_id", "MyDate", "_sum"};
    }

	// Default projection for the per-date planned expense sums (case 67).
	private interface DaySumAltColumns {
        String[] COLUMNS = new String[] {"_id", "MyDate", "_sum"};
    }

	// Default projection for the per-date debtor sums (case 70).
	private interface MonthSumColumns {
        String[] COLUMNS = new String[] {"_id", "MyDate", "_sum"};
    }

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Every appendWhere call below adds raw text with no separator. The builder then wraps the
		// combined text in parentheses and ANDs it with the caller's selection. Each fragment must
		// therefore carry its own " AND " joins.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String defaultSortOrder;
		String groupByList;

		// Where the caller passes no projection, each joined URI falls back to its own column list.
		switch (uriMatcher.match(uri)) {
			case 1:
				qb.setTables("Users");
				qb.setProjectionMap(accountProjectionMap);

				// List queries show only rows whose Deleted flag is 0.
				qb.appendWhere("Deleted=0");

				defaultSortOrder = "Name COLLATE NOCASE";
				groupByList = null;
				break;

			case 2:
				qb.setTables("Users");
				qb.setProjectionMap(accountProjectionMap);

				// The second path segment is quoted as an SQL string literal, so its text cannot
				// end the clause early.
				appendWhereEquals(qb, "_id=", uri.getPathSegments().get(1));

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 3:
				projection = projection == null ? AccountColumns.COLUMNS : projection;

				qb.setTables("Accounts JOIN Users ON (Accounts.Name = Users._id) JOIN AccountsDetails ON (Accounts._id=AccountsDetails.Account)");
				qb.setProjectionMap(accountsColumns);

				// If the caller's selection mentions "hidden" in any letter case, the Hidden=0
				// filter is dropped so the caller can decide visibility itself. The user and
				// currency filters always apply.
				qb.appendWhere("Accounts.Deleted=0 AND " +
						(selection != null && selection.toLowerCase().contains("hidden") ? "" : "Hidden=0 AND ") +
						"Accounts.Name=" + getCurrentUserId() + " AND " +
						"AccountsDetails.Currency=" + getCurrentCurrencyId());

				// With the "account_order" preference absent or "1", accounts sort by their
				// user-defined order number. Any other value sorts by name, ignoring case.
				defaultSortOrder = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("account_order", "1").equals("1")
						? "Accounts.NumAccountUser" : "Accounts.Account COLLATE NOCASE";
				groupByList = null;
				break;

			case 4:
				projection = projection == null ? AccountColumns.COLUMNS : projection;

				qb.setTables("Accounts JOIN Users ON (Accounts.Name = Users._id) JOIN AccountsDetails ON (Accounts._id=AccountsDetails.Account)");
				qb.setProjectionMap(accountsColumns);

				appendWhereEquals(qb, "Accounts._id=", uri.getPathSegments().get(1));
				// When the selection already names a currency, nothing is appended. Otherwise the
				// clause starts with " AND " and relies on the id condition just before it. For
				// example, id 7 gives Accounts._id='7' AND AccountsDetails.Currency=<current>.
				qb.appendWhere(selection != null && selection.contains("Currency=") ? "" : " AND AccountsDetails.Currency=" + getCurrentCurrencyId());

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 5:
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
				// Summary variant of case 3. It uses the same joins and filters but a different
				// projection map and default columns, and has no default order.
				projection = projection == null ? AccountColumns.COUNT_COLUMNS : projection;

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

				// Balances per date. It joins AccountsDetailsByDate instead of AccountsDetails and
				// filters on that table's Currency.
				qb.setTables("Accounts JOIN AccountsDetailsByDate ON (Accounts._id=AccountsDetailsByDate.Account)");
				qb.setProjectionMap(accountsDetailsByDateColumns);

				qb.appendWhere("Accounts.Deleted=0 AND " +
						(selection != null && selection.toLowerCase().contains("hidden") ? "" : "Hidden=0 AND ") +
						"Accounts.Name=" + getCurrentUserId() + " AND " +
						"AccountsDetailsByDate.Currency=" + getCurrentCurrencyId());

				// columns[3] is "Mydate", so this becomes "Currency,Mydate
				// desc,Accounts.NumAccountUser, Accounts.Account". Reordering
				// BalanceColumns.columns changes this sort.
				defaultSortOrder = "Currency,"+ BalanceColumns.columns[3] +" desc,Accounts.NumAccountUser, Accounts.Account";
				groupByList = null;
				break;

			case 13:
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

				// Accounts is joined twice, under the aliases A_IN and A_OUT, so both ends of a
				// transfer can be projected. Column names in the map and in the filters must use
				// these aliases.
				qb.setTables("AccountTransfer JOIN Accounts as A_IN ON (AccountTransfer.AccountIn = A_IN._id) JOIN Accounts as A_OUT ON (AccountTransfer.AccountOut = A_OUT._id)");
				qb.setProjectionMap(accountTransferColumns);

				// Only the receiving account's owner is checked against the current user.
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
				qb.setTables("CurrencyList");

				qb.appendWhere("Deleted=0");

				// Sorted by u_id first, then by currency name.
				defaultSortOrder = "u_id, namecurrency";

				groupByList = null;
				break;

			case 17:
				projection = projection == null ? CurrencyRateColumns.columns : projection;

				qb.setTables("Rate JOIN Currency ON (Rate.MyCurrency = Currency._id)");
				qb.setProjectionMap(rateColumns);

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

				// Currency is joined twice, as CUR_IN and CUR_OUT, one for each side of the
				// exchange. No currency filter applies here, because an exchange involves two
				// currencies.
				qb.setTables("Exchange JOIN Accounts ON (Exchange.Account = Accounts._id) JOIN Currency as CUR_IN ON (Exchange.NumCurrencyIn = CUR_IN._id) JOIN Currency as CUR_OUT ON (Exchange.NumCurrencyOut = CUR_OUT._id)");
				qb.setProjectionMap(exchangeColumns);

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

				// The Category self-join and Units are LEFT joins, so an expense with a top-level
				// category or no unit still appears. Accounts and Category are inner joins, so an
				// expense whose account or category row is missing is dropped.
				qb.setTables("Expenses JOIN Accounts ON (Expenses.Account = Accounts._id) JOIN Category ON (Expenses.Category = Category._id) LEFT JOIN Category as C ON (Category.Parent = C._id)\tLEFT JOIN Units ON (Expenses.Unit = Units._id)");
				qb.setProjectionMap(expensesColumns);

				qb.appendWhere("Expenses.Deleted=0" +
						" AND Accounts.Name=" + getCurrentUserId() +
						" AND Expenses.NumCurrency=" + getCurrentCurrencyId());

				// Rows sort newest first, then by account order and name, then by the category
				// path. A child category sorts as "Parent / Child", for example "Food / Bread". A
				// top-level category sorts by its own name, for example "Food".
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

				// Unlike the account cases, Hidden=0 always applies here. The user filter is
				// skipped when the selection contains "Name=". That check is case-sensitive.
				qb.appendWhere("Category.Deleted=0 AND Hidden=0 " +
						(selection != null && selection.contains("Name=") ? "" : " AND Category.Name=" + getCurrentUserId()));

				defaultSortOrder = "Category COLLATE NOCASE";

				groupByList = null;
				break;

			// Single category by id for every category list variant. These cases read the last
			// path segment rather than the second, so the id is found however deep the path is.
			case 26:
			case 28:
			case 30:
			case 32:
			case 34:
			case 36:
			case 38:
				qb.setTables("Category");

				appendWhereEquals(qb, "Category._id=", uri.getLastPathSegment());

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 27:
				qb.setTables("Category");

				// Top-level categories of type 2 only: a NULL Parent counts as 0.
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

				// The trailing " AND " must be followed by one of the two parent conditions below,
				// or the clause is left incomplete.
				qb.appendWhere("CategoryType=2" +
						" AND ");
				// A last segment of "0" means every child category of this type. Any other value
				// selects the children of that parent id. For example, "12" gives Parent='12'.
				if (uri.getLastPathSegment().equals("0")) {
					qb.appendWhere(" ifnull(Parent,0)>0 ");
				} else {
					appendWhereEquals(qb, "Parent=", uri.getLastPathSegment());
				}
				// The leading " AND " joins on to the parent condition above.
				qb.appendWhere(" AND " + "Category.Deleted=0 AND Hidden=0 " +
						(selection != null && selection.contains("Name=") ? "" : " AND Category.Name=" + getCurrentUserId()));

				defaultSortOrder = "Category COLLATE NOCASE";

				groupByList = null;
				break;

			case 33:
				qb.setTables("Category");

				// Same structure as case 31, for type 1.
				qb.appendWhere("CategoryType=1" +
						" AND ");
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

				// Top-level categories of type 3.
				qb.appendWhere("CategoryType=3" +
						" AND ifnull(Parent,0)=0" +
						" AND Category.Deleted=0 AND Hidden=0 " +
						(selection != null && selection.contains("Name=") ? "" : " AND Category.Name=" + getCurrentUserId()));

				defaultSortOrder = "Category COLLATE NOCASE";

				groupByList = null;
				break;

			case 37:
				qb.setTables("Category");

				// Top-level categories of type 4.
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

				// As with categories, a selection containing "Name=" replaces the current-user
				// filter.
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

				qb.setTables("Debtors JOIN Accounts ON (Debtors.Account = Accounts._id) JOIN Category ON (Debtors.Category = Category._id)");
				qb.setProjectionMap(debtorsColumns);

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

				qb.appendWhere("DebtorsBack.Deleted=0 AND" +
						" DebtorsBack.NumCurrency=" + getCurrentCurrencyId());

				// Repayments sort by CiklDebt first, then newest first within each group. No user
				// filter applies, only the deleted flag and the currency.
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

				qb.appendWhere("CreditorsBack.Deleted=0 AND" +
						" CreditorsBack.NumCurrency=" + getCurrentCurrencyId());

				// Same ordering as case 45, keyed by CiklCred.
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

				// The user filter always applies. The currency filter is skipped when the
				// selection already contains "NumCurrency=". Budgets sort by year, then month,
				// both descending, then by category path.
				qb.appendWhere("BudgetExp.Deleted=0 AND BudgetExp.Name=" +  getCurrentUserId() +
						(selection != null && selection.contains("NumCurrency=") ? "" : " AND BudgetExp.NumCurrency=" + getCurrentCurrencyId()));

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

				// Planned items are not filtered by currency here, unlike the per-date sums in
				// cases 67 and 68.
				qb.appendWhere("PlanExpenses.Deleted=0 AND Accounts.Name=" + getCurrentUserId());

				// Planned items sort by date ascending, so the nearest come first. History lists
				// sort newest first.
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

				// The only filter is the current user. No Deleted or currency condition is applied
				// to events.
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

				// Per-date totals: groupByList gives one row per distinct Expenses.MyDate, and the
				// default sort lists the newest dates first.
				qb.setTables("Expenses JOIN Accounts ON (Expenses.Account = Accounts._id) JOIN Category ON (Expenses.Category = Category._id) LEFT JOIN Category as C ON (Category.Parent = C._id)");
				qb.setProjectionMap(expensesSumColumns);

				qb.appendWhere("Expenses.Deleted=0 AND Accounts.Name=" + getCurrentUserId() +
						" AND Expenses.NumCurrency=" + getCurrentCurrencyId());

				defaultSortOrder = "Expenses.MyDate"  +  " desc";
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

				// Per-date grouping of transfers, with the same filters as case 14.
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

				// Per-date grouping of exchanges, with the same filters as case 19.
				qb.setTables("Exchange JOIN Accounts ON (Exchange.Account = Accounts._id) JOIN Currency as CUR_IN ON (Exchange.NumCurrencyIn = CUR_IN._id) JOIN Currency as CUR_OUT ON (Exchange.NumCurrencyOut = CUR_OUT._id)");
				qb.setProjectionMap(exchangeDatesColumns);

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

				// Appending "" leaves "PlanExpenses.MyDate", so the order is ascending.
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

				// Per-date totals for creditors, one row per Creditors.MyDate.
				qb.setTables("Creditors JOIN Accounts ON (Creditors.Account = Accounts._id) JOIN Category ON (Creditors.Category = Category._id)");
				qb.setProjectionMap(creditorsSumColumns);

				qb.appendWhere("Creditors.Deleted=0 AND Accounts.Name=" + getCurrentUserId() +
						" AND Creditors.NumCurrency=" + getCurrentCurrencyId());

				defaultSortOrder = "Creditors.MyDate"  +  " desc";
				groupByList = "Creditors.MyDate";
				break;

			case 70:
				projection = projection == null ? MonthSumColumns.COLUMNS : projection;

				// Per-date totals for debtors, one row per Debtors.MyDate.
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

			case 73:
				// No Deleted filter and no user filter: every card number row is visible.
				qb.setTables("CardNumbers");

				qb.setProjectionMap(cardNumbersColumns);

				defaultSortOrder = "_id desc";

				groupByList = null;
				break;

			case 74:
				// Unlike case 7, no Deleted filter applies, so deleted currencies are included.
				qb.setTables("Currency");

				defaultSortOrder = "NumCurrencyUser";

				groupByList = null;
				break;

			case 75:
				// No projection map is set, so the default names go to SQL as written, and every
				// account row is returned.
				projection = projection == null ? AccountColumns.COLUMNS : projection;
				qb.setTables("Accounts");

				defaultSortOrder = null;
				groupByList = null;
				break;

			case 76:
				// Unlike case 71, no Deleted filter applies.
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
				// Raw AccountsDetails rows with no user, currency or Deleted filter. The caller's
				// selection is the only restriction.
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
				projection = projection == null ? CategoryColumns.columns : projection;
				// Raw Expenses rows with no filter. The default names reach the table unchanged,
				// with no map to translate them.
				qb.setTables("Expenses");

				defaultSortOrder = null;
				groupByList = null;
				break;

			// Unmatched URIs are logged and answered with a null cursor instead of an exception,
			// so callers must check for null.
			default:
				Log.e("HomeBuh", "Unknown URI " + uri);
				return null;
		}

		// A null or empty sortOrder falls back to the case default. A null default leaves the
		// query with no ORDER BY.
		String orderBy = TextUtils.isEmpty(sortOrder) ? defaultSortOrder
				: sortOrder;

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// When a case sets a projection map, requested names are translated through it, and names
		// the map lacks are rejected by the builder. Cases with no map pass names through
		// unchanged. When the projection is still null, every column is selected.
		Cursor c = qb.query(db, projection, selection, selectionArgs, groupByList, null, orderBy);

		Context context = getContext();
		// The provider must be attached to a Context here; otherwise this throws
		// NullPointerException.
		Objects.requireNonNull(context);
		// The cursor watches the exact URI it was queried with, so changes reported on that URI
		// let observers reload.
		c.setNotificationUri(context.getContentResolver(), uri);
		return c;
	}

	// Appends prefix and value as one condition, with value quoted as an SQL string literal. For
	// example, prefix "_id=" and value "5" give _id='5'. The prefix carries no leading " AND ", so
	// this must come first in a clause or follow text that ends with a join.
	private static void appendWhereEquals(SQLiteQueryBuilder qb, String prefix, String value) {
		qb.appendWhere(prefix);
		qb.appendWhereEscapeString(value);
	}

}
