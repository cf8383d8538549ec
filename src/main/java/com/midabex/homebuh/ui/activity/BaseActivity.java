/*
 * Base activity for the app's screens, providing shared form plumbing. It fills account, category,
 * subcategory, unit and currency pickers from content-provider queries. It runs background list
 * queries for transaction fragments, launches sub-activities and routes their results, and deletes
 * records while keeping account balances consistent. Child activities are launched with random
 * request codes that map to correlation ids in resultCallbacks. That map is saved across
 * recreation, and each result is either handled at once in handleResult or parked as a pending
 * result that applyPendingResult later hands to the current fragment. onCreate picks the theme and
 * dialog mode before calling super.onCreate, then either continues with initAfterLogin or launches
 * the login screen with correlation id 0, which the result handlers treat specially.
 */
package com.midabex.homebuh.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.SimpleCursorAdapter.CursorToStringConverter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.midabex.homebuh.ArrayRes;
import com.midabex.homebuh.ColorIds;
import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.LocaleContextWrapper;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ViewIds;
import com.midabex.homebuh.filter.ExpensesFilter;
import com.midabex.homebuh.filter.TransferFilter;
import com.midabex.homebuh.lists.BackupFragment;
import com.midabex.homebuh.lists.EmptyFragment;
import com.midabex.homebuh.lists.TransactionListFragment2;
import com.midabex.homebuh.parcel.AccountItem;
import com.midabex.homebuh.parcel.TransferRecord;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.homebuh.util.DateFormats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

@SuppressLint({"UseSparseArrays", "DefaultLocale", "unchecked", "NewApi", "InflateParams"})
public class BaseActivity extends d.c.a.a.a.a {

	public Spinner currencySpinner = null;

	// The account picker, filled by populateAccountSpinner with a SimpleCursorAdapter whose row id
	// is the account _id.
	public Spinner accountSpinner = null;
	// When set, this id overrides the account argument in the balance updates, and
	// populateAccountSpinner always includes this account even when it is hidden.
	public String selectedAccountId = null;
	public AutoCompleteTextViewCustom categoryView = null;
	public AutoCompleteTextViewCustom subcategoryView = null;

	public Spinner unitSpinner = null;
	public EditText rateField = null;
	public EditText dateField = null;
	public EditText discountField = null;
	// true makes the category and subcategory pickers query the expense URIs; false makes them
	// query the income URIs.
	public Boolean showAllCategories = true;
	public EditText moneyField = null;

	// This fragment receives pending results, refresh requests and, through its gesture detector,
	// every touch the activity dispatches.
	public TransactionListFragment2 currentFragment = null;
	public Boolean paused = false;

	// Static, so the value is shared by all activities; each onCreate sets it again from a boolean
	// resource.
	public static boolean isTablet;
    // Holds the application's short currency name. It is refreshed in onCreate, in onResume and
    // whenever the currency is switched.
    public String currentAccountName = "";
	@SuppressLint("AppCompatCustomView")
    public static class AutoCompleteTextViewCustom extends AutoCompleteTextView {
		private Context c;
		/**
		 * Optional companion button; its icon shows whether the text names an existing row, and it
		 * is enabled and disabled together with the field.
		 */
		public ImageButton clearButton = null;
		/**
		 * Stays false until the activity's onResume, so focus changes during creation cannot open
		 * the list.
		 */
		public Boolean dropDownEnabled = false;
		/**
		 * Cursor column used as the display text; at -1 no string converter is installed.
		 */
		public int textColumn = -1;
		/**
		 * Column matched by the prefix filter; when it is null, setAdapter installs no filter
		 * provider and the adapter keeps its default filtering.
		 */
		public String keyColumn = null;
		public Uri queryUri = null;
		public String[] projection = null;
		/**
		 * Run on the UI thread after every filter query, in addition to the icon update.
		 */
		public Runnable onFilterDone = null;
		public Long selectedId = Long.MIN_VALUE;
		/**
		 * Posted through runOnUiThread because queryFilter runs on the filter's worker thread and
		 * must not touch views there.
		 */
		public Runnable clearIconUpdater = new Runnable() {
			public void run() {
				updateClearIcon();
			}
		};

		public AutoCompleteTextViewCustom(Context context) {
			super(context);
			init(context);
		}

		public AutoCompleteTextViewCustom(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init(context);
		}

		public AutoCompleteTextViewCustom(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}

		private void init(Context context) {
			c = context;
			// A threshold of one means the first typed character already triggers a filter query.
			setThreshold(1);
			addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					// Any edit drops the current selection. Only an exact single match in
					// queryFilter or an explicit assignment in selectItemById sets it again.
					selectedId = Long.MIN_VALUE;
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});
		}

		// Typed text that matches no list item gets its own icon.
		private void updateClearIcon() {
			if (clearButton == null) {
				return;
			}
			// A non-null tag on the button forces the default icon even for unmatched text.
			if (clearButton.getTag() == null && (selectedId == null || selectedId == Long.MIN_VALUE) && getText().toString().trim().length() > 0) {
				clearButton.setImageResource(ViewIds.iconNewItem);
			} else {
				clearButton.setImageResource(ViewIds.iconDefault);
			}
		}

		private CharSequence textFromCursor(Cursor cursor) {
			return cursor.getString(textColumn);
		}

		/**
		 * Runs on the filter thread. With typed text " Food " the selection becomes keyColumn + "
		 * like ?" with the argument "Food%", so the match is a trimmed prefix match. With empty or
		 * blank text there is no selection, and every row under queryUri is returned.
		 */
		private Cursor queryFilter(CharSequence constraint) {
			String where = null;
			String[] whereArgs = null;
			if (constraint != null && constraint.toString().trim().length() > 0) {
				where = keyColumn + " like ?";
				whereArgs = new String[]{constraint.toString().trim() + "%"};
			}
			Cursor cursor = c.getContentResolver().query(queryUri, projection, where, whereArgs, null);
			// Applies only to an unfiltered query made inside ExpensesFilter whose queryUri lies
			// under the expense or income subcategory path; the double negation reduces to "starts
			// with either path". A synthetic first row with id -1 offers "without subcategory"
			// under the filter's currently selected category.
			if (where == null && c instanceof ExpensesFilter && !(!queryUri.getPath().startsWith(HomeBuhContract.CategoryContract.subCategoryExpensesUri.getPath()) && !queryUri.getPath().startsWith(HomeBuhContract.CategoryContract.subCategoryIncomesUri.getPath()))) {
				MatrixCursor cursorWithOutsideCategory = new MatrixCursor(new String[]{"_id", "Category", "Parent", "Unit"});
				cursorWithOutsideCategory.addRow(new Object[]{-1, c.getText(StringIds.withoutSubcategory).toString(), ((ExpensesFilter) c).categoryView.selectedId, null});
				cursor = new MergeCursor(new Cursor[]{cursorWithOutsideCategory, cursor});
			}
			// With no rows the selection is cleared. With exactly one row whose text equals the
			// trimmed input, that row's column-0 id becomes the selection. With several rows the
			// previous selectedId is left as it is.
			if (cursor == null || cursor.getCount() == 0) {
				selectedId = Long.MIN_VALUE;
			} else if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				if (constraint != null && constraint.toString().trim().equals(cursor.getString(textColumn))) {
					selectedId = cursor.getLong(0);
				}
			}
			((Activity) c).runOnUiThread(clearIconUpdater);
			if (onFilterDone != null) {
				((Activity) c).runOnUiThread(onFilterDone);
			}
			return cursor;
		}

		@Override
		public void dismissDropDown() {
			// Exceptions from the platform dismiss are printed and swallowed, so callers can
			// dismiss at any time.
			try {
				super.dismissDropDown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
			InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Focusing an empty field opens the full list. In fullscreen input mode it only clears
			// the suppression tag instead.
			if (getText().toString().trim().length() == 0 && focused && imm != null) {
				if (imm.isFullscreenMode()) {
					if (getTag() != null) {
						setTag(null);
					}
				} else {
					showDropDown();
				}
			}
		}

		@Override
		public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
			// The converter and the filter provider are attached only for SimpleCursorAdapter, and
			// only from textColumn and keyColumn values set before this call. Callers must
			// therefore configure those columns first.
			if (adapter instanceof SimpleCursorAdapter) {
				if (textColumn >= 0) {
					((SimpleCursorAdapter) adapter).setCursorToStringConverter(new CursorToStringConverter() {
						public CharSequence convertToString(Cursor cursor) {
							return textFromCursor(cursor);
						}
					});
				}
				if (keyColumn != null) {
					((SimpleCursorAdapter) adapter).setFilterQueryProvider(new FilterQueryProvider() {
						public Cursor runQuery(CharSequence constraint) {
							return queryFilter(constraint);
						}
					});
				}
			}
			super.setAdapter(adapter);
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (clearButton != null) {
				clearButton.setEnabled(enabled);
			}
		}

		@Override
		public void showDropDown() {
			if (!dropDownEnabled) {
				return;
			}
			// A non-null tag swallows exactly one showDropDown call. selectItemById sets the tag
			// so that the list does not reopen right after a programmatic choice.
			if (getTag() != null) {
				setTag(null);
				return;
			}
			try {
				super.showDropDown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void refreshDropDown() {
			// Re-filtering with an empty constraint reloads the full list before it is shown, and
			// the field itself is passed as the filter listener.
			if (getText().toString().trim().length() > 0) {
				((SimpleCursorAdapter) getAdapter()).getFilter().filter("", this);
			}
			setTag(null);
			showDropDown();
		}
	}

	// These tables hold the rows that feed account balances, so deleting from them triggers a
	// recalculation of the totals.
	private boolean isTransactionTable(String tableName) {
		return tableName.equals("AccountTransfer") ||
				tableName.equals("Expenses") ||
				tableName.equals("Incomes") ||
				tableName.equals("Debtors") ||
				tableName.equals("DebtorsBack") ||
				tableName.equals("Creditors") ||
				tableName.equals("CreditorsBack") ||
				tableName.equals("Exchange");
	}

	// Target of the confirmation dialog's positive button: it deletes the row, then closes the
	// editor.
	private void deleteAndFinish(final Uri uriRecord, DialogInterface dlg, int which) {
		deleteRecord(uriRecord);
		finish();
	}

	// monthOfYear is 0-based, as Calendar expects. The text is written in the locale's short date
	// format, the same format onCreateDialog and onPrepareDialog parse back.
	private void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, monthOfYear, dayOfMonth);
		dateField.setText(DateFormat.getDateFormat(this).format(cal.getTime()));
	}

	// Loads a fragment's cursor off the main thread. Each task registers itself in the
	// application's runningTasks when constructed and unregisters when it completes. Setting
	// activity to null cancels delivery: the task then skips the query or closes the cursor it
	// got.
	private class QueryTask extends AsyncTask<Void, Void, Cursor> {
		private final Uri uri;
		public BaseActivity activity;
		private final TransactionListFragment2 fragment;
		private final String[] projection;
		private String selection;
		private final String[] selectionArgs;

		QueryTask(TransactionListFragment2 fragment, String[] projection, String select, String[] selectArgs) {
			// Without an explicit URI the fragment's own dataUri is queried.
			this(fragment, projection, select, selectArgs, fragment.dataUri);
		}

		QueryTask(TransactionListFragment2 fragment, String[] projection, String select, String[] selectArgs, Uri dataUri) {
			this.fragment = fragment;
			activity = fragment.activity;
			((HBApp) getApplication()).runningTasks.add(this);
			this.projection = projection;
			this.selection = select;
			this.selectionArgs = selectArgs;
			// The fragment's filter is always applied. With filterSql "A=1" and select "B=2" the
			// selection becomes "A=1 and ( B=2 )". With a null select, filterSql alone is used,
			// and a null filterSql then returns every row.
			if (selection == null) {
				selection = fragment.filterSql;
			} else if (fragment.filterSql != null) {
				selection = fragment.filterSql + " and ( " + selection + " )";
			}
			// Shows the loading text and hides the bottom container until onCursorLoaded receives
			// data.
			TextView emptyView = findEmptyTextView(fragment);
			if (emptyView != null) {
				emptyView.setText(StringIds.loading);
			}
			if (fragment.bottomContainer != null) {
				fragment.bottomContainer.setVisibility(View.GONE);
			}
			uri = dataUri;
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			if (activity == null) {
				return null;
			}
			Cursor cursor = null;
			try {
				// A failing query is logged and yields null, which onPostExecute then ignores.
				cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
			} catch (Exception e) {
				Log.e("HomeBuh", Log.getStackTraceString(e));
			}
			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor result) {
			((HBApp) getApplication()).runningTasks.remove(this);
			if (result == null) {
				return;
			}
			// A task cancelled while running still has its cursor; closing it here keeps it from
			// leaking.
			if (activity != null) {
				fragment.onCursorLoaded(result);
			} else {
				result.close();
			}
		}
	}

	// Reads the row's date, and for transfers also both account ids, before the row is deleted,
	// because the row is gone afterwards. The map has size 0 when the row is missing, 1 for an
	// ordinary table and 3 for AccountTransfer, and recalcRates branches on that size.
	private HashMap<String, String> getRowDates(String authority, String tableName, int recordId) {
		final Uri uritable = Uri.parse("content://" + authority + "/" + tableName);
		HashMap<String, String> map = new HashMap<String, String>();
		if (!tableName.equals("AccountTransfer")) {
			Cursor cr1 = getContentResolver().query(uritable, new String[]{"MyDate"}, tableName + "._id = ?", new String[]{String.valueOf(recordId)}, null);
			if (cr1 != null && cr1.getCount() > 0) {
				cr1.moveToFirst();
				map.put("MyDate", cr1.getString(0));
			}
			if (cr1 != null) {
				cr1.close();
			}
		} else {
			Cursor cr1 = getContentResolver().query(uritable, new String[]{"MyDate", "AccountIn", "AccountOut"}, tableName + "._id = ?", new String[]{String.valueOf(recordId)}, null);
			if (cr1 != null && cr1.getCount() > 0) {
				cr1.moveToFirst();
				map.put("MyDate", cr1.getString(0));
				map.put("AccountIn", cr1.getString(1));
				map.put("AccountOut", cr1.getString(2));
			}
			if (cr1 != null) {
				cr1.close();
			}
		}
		return map;
	}

	// Scans the application-wide task list. A null fragment cancels every query task owned by this
	// activity, otherwise only the tasks for that fragment. The background work itself keeps
	// running; only its result is discarded.
	private void cancelTasksFor(Fragment fragment) {
		for (AsyncTask p : ((HBApp) getApplication()).runningTasks) {
			if (p instanceof BaseActivity.QueryTask) {
				if (fragment != null ? ((QueryTask) p).fragment == fragment : ((QueryTask) p).activity == this) {
					((QueryTask) p).activity = null;
				}
			}
		}
	}

	// Re-reads the AccountsDetails row for the account and the current currency, then writes each
	// of the eight totals back rounded to the currency's decimals. For example, with 2 decimals
	// 12.3456 becomes round(1234.56) / 100 = 12.35. If selectedAccountId is set it replaces acc,
	// and if no row exists nothing is written.
	private void updateAccountTotals(int decimals, String acc) {
		Cursor localCursor = getContentResolver().query(HomeBuhContract.AccountsDetailsContract.contentUri, HomeBuhContract.AccountsDetailsContract.columns, "AccountsDetails.Account = ? AND AccountsDetails.Currency = ?", new String[]{selectedAccountId == null ? acc : selectedAccountId, ((HBApp) getApplication()).getCurrencyId()}, null);
		if (localCursor == null || localCursor.getCount() <= 0) {
			if (localCursor != null) {
				localCursor.close();
			}
			return;
		}
		localCursor.moveToFirst();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("Expenses", Math.round(localCursor.getDouble(localCursor.getColumnIndex("Expenses")) * Math.pow(10, decimals)) / Math.pow(10, decimals));
		localContentValues.put("Incomes", Math.round(localCursor.getDouble(localCursor.getColumnIndex("Incomes")) * Math.pow(10, decimals)) / Math.pow(10, decimals));
		localContentValues.put("Creditors", Math.round(localCursor.getDouble(localCursor.getColumnIndex("Creditors")) * Math.pow(10, decimals)) / Math.pow(10, decimals));
		localContentValues.put("CreditorsBack", Math.round(localCursor.getDouble(localCursor.getColumnIndex("CreditorsBack")) * Math.pow(10, decimals)) / Math.pow(10, decimals));
		localContentValues.put("Debtors", Math.round(localCursor.getDouble(localCursor.getColumnIndex("Debtors")) * Math.pow(10, decimals)) / Math.pow(10, decimals));
		localContentValues.put("DebtorsBack", Math.round(localCursor.getDouble(localCursor.getColumnIndex("DebtorsBack")) * Math.pow(10, decimals)) / Math.pow(10, decimals));
		localContentValues.put("AccountTransfer", Math.round(localCursor.getDouble(localCursor.getColumnIndex("AccountTransfer")) * Math.pow(10, decimals)) / Math.pow(10, decimals));
		localContentValues.put("Exchange", Math.round(localCursor.getDouble(localCursor.getColumnIndex("Exchange")) * Math.pow(10, decimals)) / Math.pow(10, decimals));
		getContentResolver().update(HomeBuhContract.AccountsDetailsContract.contentUri, localContentValues, "AccountsDetails.Account = ? AND AccountsDetails.Currency = ?", new String[]{selectedAccountId == null ? acc : selectedAccountId, ((HBApp) getApplication()).getCurrencyId()});
		localCursor.close();
	}

	// Same rounding as updateAccountTotals, but applied to the per-day row that matches the
	// account, the current currency and myDate.
	private void updateAccountDailyTotals(int decimals, String myDate, String acc) {
		Cursor localCursor = getContentResolver().query(HomeBuhContract.AccountsDetailsByDateContract.contentUri, HomeBuhContract.AccountsDetailsByDateContract.columns,
				"AccountsDetailsByDate.Account = ? AND AccountsDetailsByDate.Currency = ? AND AccountsDetailsByDate.Mydate = ?",
				new String[]{selectedAccountId == null ? acc : selectedAccountId, ((HBApp) getApplication()).getCurrencyId(), myDate}, null);
		if (localCursor == null || localCursor.getCount() <= 0) {
			if (localCursor != null) {
				localCursor.close();
			}
			return;
		}
		localCursor.moveToFirst();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("Expenses", Math.round(localCursor.getDouble(localCursor.getColumnIndex("Expenses")) * Math.pow(10, decimals)) / Math.pow(10, decimals));
		localContentValues.put("Incomes", Math.round(localCursor.getDouble(localCursor.getColumnIndex("Incomes")) * Math.pow(10, decimals)) / Math.pow(10, decimals));
		localContentValues.put("Creditors", Math.round(localCursor.getDouble(localCursor.getColumnIndex("Creditors")) * Math.pow(10, decimals)) / Math.pow(10, decimals));
		localContentValues.put("CreditorsBack", Math.round(localCursor.getDouble(localCursor.getColumnIndex("CreditorsBack")) * Math.pow(10, decimals)) / Math.pow(10, decimals));
		localContentValues.put("Debtors", Math.round(localCursor.getDouble(localCursor.getColumnIndex("Debtors")) * Math.pow(10, decimals)) / Math.pow(10, decimals));
		localContentValues.put("DebtorsBack", Math.round(localCursor.getDouble(localCursor.getColumnIndex("DebtorsBack")) * Math.pow(10, decimals)) / Math.pow(10, decimals));
		localContentValues.put("AccountTransfer", Math.round(localCursor.getDouble(localCursor.getColumnIndex("AccountTransfer")) * Math.pow(10, decimals)) / Math.pow(10, decimals));
		localContentValues.put("Exchange", Math.round(localCursor.getDouble(localCursor.getColumnIndex("Exchange")) * Math.pow(10, decimals)) / Math.pow(10, decimals));
		getContentResolver().update(HomeBuhContract.AccountsDetailsByDateContract.contentUri, localContentValues,
				"AccountsDetailsByDate.Account = ? AND AccountsDetailsByDate.Currency = ? AND AccountsDetailsByDate.Mydate = ?",
				new String[]{selectedAccountId == null ? acc : selectedAccountId, ((HBApp) getApplication()).getCurrencyId(), myDate});
		localCursor.close();
	}

	// The rounding precision comes from the current currency's CurrencyDecimals. A one-entry map
	// comes from an ordinary row and is recalculated only when selectedAccountId is set, which
	// then supplies the account. A three-entry map comes from a transfer and is recalculated for
	// both the incoming and the outgoing account. An empty map does nothing.
	private void recalcRates(HashMap<String, String> mapdates) {
		Cursor cc = getContentResolver().query(HomeBuhContract.CurrencyContract.contentUri, new String[]{"CurrencyDecimals"}, "_id = ?", new String[]{((HBApp) getApplication()).getCurrencyId()}, null);
		if (cc == null || cc.getCount() <= 0) {
			if (cc != null) {
				cc.close();
			}
			return;
		}
		cc.moveToFirst();
		int decimals = cc.getInt(0);
		if (mapdates.size() == 1) {
			if (selectedAccountId != null) {
				recalcBalances(decimals, mapdates.get("MyDate"), null);
			}
		} else if (mapdates.size() > 1) {
			recalcBalances(decimals, mapdates.get("MyDate"), mapdates.get("AccountIn"));
			recalcBalances(decimals, mapdates.get("MyDate"), mapdates.get("AccountOut"));
		}
		cc.close();
	}

	// For example "food" becomes "Food". Null or empty input is returned unchanged, and only the
	// first character is upper-cased, using the default locale.
	public static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return s;
		}
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	/**
	 * Returns true if this device is within the given build range.
	 *
	 * @param verLower The lower build (inclusive)
	 * @param verUpper The upper build (inclusive)
	 * @return true if this device is within the given build range.
	 */
	public static boolean isSdkBetween(int verLower, int verUpper) {
		int buildVersion = Build.VERSION.SDK_INT;
		return buildVersion >= verLower && buildVersion <= verUpper;
	}

	// The order matters: the totals are rewritten first, then per-day rows that are zero in every
	// column are removed, and only then can dates with no remaining per-day row be found and
	// removed.
	private void recalcBalances(int decimals, String mydate, String acc) {
		updateAccountTotals(decimals, acc);
		updateAccountDailyTotals(decimals, mydate, acc);
		deleteEmptyDetails();
		deleteOrphanDates();
	}

	// The last two URI segments give the table and the row, so ".../Incomes/42" yields tableId 1
	// and recordId 42; any table other than Incomes or AccountTransfer maps to 0. Matching SMS
	// journal entries are marked as added and unlinked by setting their transaction id to -1. A
	// non-numeric last segment makes parseInt throw.
	private void markSmsAsAdded(Uri uri) {
		final String[] segments = String.valueOf(uri).split("/");
		final int recordId = Integer.parseInt(segments[segments.length - 1]);
		final String tableName = segments[segments.length - 2];
		int tableId = 0;
		if (tableName.equals("Incomes")) {
			tableId = 1;
		} else if (tableName.equals("AccountTransfer")) {
			tableId = 2;
		}
		ContentValues values = new ContentValues();
		values.put("SmsAddedToDb", 1);
		values.put("SmsIdTransaction", -1);
		getContentResolver().update(HomeBuhContract.SMSJournalContract.contentUri, values, "SmsTypeVariant = ? AND SmsIdTransaction = ?", new String[]{String.valueOf(tableId), String.valueOf(recordId)});
	}

	// Applies to all accounts, not just the one being edited: every per-day row whose totals and
	// start balance are all zero is deleted.
	private void deleteEmptyDetails() {
		getContentResolver().delete(HomeBuhContract.AccountsDetailsByDateContract.contentUri,
				"Expenses = 0 AND Incomes = 0 AND Creditors = 0 AND CreditorsBack = 0 AND Debtors = 0 AND DebtorsBack = 0 AND AccountTransfer = 0 AND Exchange = 0 AND StartBalans = 0", null);
	}

	// Removes date entries for which no per-day detail row with the same account and date remains.
	private void deleteOrphanDates() {
		getContentResolver().delete(HomeBuhContract.AccountsDetailsDatesContract.contentUri,
				"NOT EXISTS (SELECT AccountsDetailsByDate._id FROM AccountsDetailsByDate WHERE AccountsDetailsByDate.Account = AccountsDetailsDates.Account AND AccountsDetailsByDate.Mydate = AccountsDetailsDates.MyDate)", null);
	}

	// The steps depend on each other. The SMS match rule is removed while the journal is still
	// linked to the record, because markSmsAsAdded at the end clears that link. The row's dates
	// are captured before the delete, because the row is gone afterwards. Balances are
	// recalculated only for the transaction tables.
	public void deleteRecord(Uri uri) {
		final String[] segments = String.valueOf(uri).split("/");
		final int recordId = Integer.parseInt(segments[segments.length - 1]);
		final String tableName = segments[segments.length - 2];
		int tableId = 0;
		if (tableName.equals("Incomes")) {
			tableId = 1;
		} else if (tableName.equals("AccountTransfer")) {
			tableId = 2;
		}
		boolean hasDates = isTransactionTable(tableName);
		deleteSmsRule(recordId, tableId);
		// The notification id is the record id.
		cancelNotification(recordId);
		final HashMap<String, String> mapdates = new HashMap<String, String>();
		if (hasDates) {
			mapdates.putAll(getRowDates(uri.getAuthority(), tableName, recordId));
		}
		getContentResolver().delete(uri, null, null);
		if (hasDates) {
			recalcRates(mapdates);
		}
		markSmsAsAdded(uri);
	}

	private void cancelNotification(int recordId) {
		AppUtils.cancelNotification(this, recordId);
	}

	// Only the first linked journal entry is used. Its description, together with the table id and
	// the current user, selects the match rules to delete.
	private void deleteSmsRule(int recordId, int tableId) {
		Cursor cr = getContentResolver().query(HomeBuhContract.SMSJournalContract.contentUri, new String[]{"AccountId", "SmsTypeVariant", "SmsDescription", "SmsIdTransaction", "SmsAccountName"},
				"SmsIdTransaction = ? AND SmsTypeVariant = ?", new String[]{String.valueOf(recordId), String.valueOf(tableId)}, null);
		if (cr == null) {
			return;
		}
		if (cr.getCount() != 0) {
			cr.moveToNext();
			final String smsDescription = cr.getString(cr.getColumnIndexOrThrow("SmsDescription"));
			getContentResolver().delete(HomeBuhContract.SMSMatchContract.contentUri,
					"Description = ? AND MatchTypeVariant = ? AND UserAccountId = ?",
					new String[]{smsDescription, String.valueOf(tableId), getCurrentUserId()});
		}
		cr.close();
	}

	// Static, so the list is shared across activities; initAfterLogin refills it whenever a user
	// id is known.
	static List<TransferRecord> cachedUserAccounts;

	// Rebuilds the id-and-name account list used by getAccountId. It runs in onCreate and again in
	// every onResume, so edits made on other screens appear here. A missing or empty cursor leaves
	// the list empty.
	protected void reloadAccounts() {
		accounts.clear();
		Cursor cursor = getContentResolver().query(HomeBuhContract.AccountsContract.contentUri, HomeBuhContract.AccountsContract.idColumns, null, null, null);
		if (cursor != null && (cursor.getCount() != 0)) {
			cursor.moveToFirst();
			Log.d("debug","cursor = " + DatabaseUtils.dumpCursorToString(cursor));
			while (true) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String acc = cursor.getString(cursor.getColumnIndex("Account"));
				accounts.add(new AccountItem(id, acc));
				if (!cursor.moveToNext()) {
					break;
				}
			}
			cursor.close();
			Log.d("debug", "аккаунты обновлены!");
		} else {
			Log.d("lebag", "Cursor ACCOUNTS NULL");
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	//Возвращает ID строки по значению столбца CurrencyList
	public int getCurrencyId(String column) {
		// 0 is returned when no row matches, so 0 also means "not found".
		int result = 0;
		Cursor cr = getContentResolver().query(HomeBuhContract.CurrencyRawContract.contentUri, new String[]{"CurrencyList",
				"_id"}, "CurrencyList = ? ", new String[]{column}, null);
		if (cr != null && cr.getCount() > 0) {
			cr.moveToNext();
			result = cr.getInt(cr.getColumnIndexOrThrow("_id"));
		}
		if (cr != null)
			cr.close();
		return result;
	}

	public final String getCurrentCurrency() {
		return ((HBApp) getApplication()).getCurrencyId();
	}

	// Not getUserId(): Context has its own int getUserId().
	public final String getCurrentUserId() {
		return ((HBApp) getApplication()).userId;
	}

	// Returns the application's default currency id.
	public final String getUserLogin() {
		return ((HBApp) getApplication()).getDefaultCurrencyId();
	}

	public TextView findEmptyTextView(TransactionListFragment2 fragment) {
		// The standard empty-view id is tried first, then the layout's own emptyText view; null is
		// returned if neither exists.
		View v = fragment.rootView.findViewById(android.R.id.empty);
		if(!(v instanceof TextView)) {
			v = fragment.rootView.findViewById(ResourceIds.emptyText);
		}
		return (TextView) v;
	}

	/**
	 * Пытается извлечь значение выбранного элемента
	 * @param sp
	 * @return возвращает BaseColumn._ID или {@link Long#MIN_VALUE}, если элемент не выбран или его вариант выбора некорректен
	 */
	public Long getSelectedId(Spinner sp) {
		Object selectedItem = sp.getSelectedItem();
		if(!(selectedItem instanceof HashMap)) {
			return Long.MIN_VALUE;
		}
		// The cast needs "_id" to hold a Long, as populateUnitSpinner stores it; that adapter's
		// "no unit" entry itself yields Long.MIN_VALUE.
		return (Long)((HashMap<String,Object>)selectedItem).get("_id");
	}

	// loadAccounts already selects by the current user id, and this loop checks the UserId value
	// again. With a null user id nothing matches and the result is empty.
	public List<TransferRecord> getUserAccounts() {
		List<TransferRecord> result = new ArrayList<>();
		for(TransferRecord t : loadAccounts()) {
			if(t.getNote().equals(getCurrentUserId()))
				result.add(t);
		}
		return result;
	}

	// True only for one device manufacturer on SDK 21 to 22 when neither of the two Holo themes is
	// active; the date dialog then switches to a Holo light dialog theme.
	public boolean isSamsungLegacy() {
		boolean legacy = false;
		final int st = ((HBApp)getApplication()).getThemeStyle();
		if(st != android.R.style.Theme_Holo_Light && st != android.R.style.Theme_Holo
				&& Build.MANUFACTURER.equalsIgnoreCase("samsung") && isSdkBetween(21, 22))
			legacy = true;
		return legacy;
	}

	// Correlation id 0 is reserved for the login screen: handleResult and handleCancelResult treat
	// it specially.
	public void launchActivity(Class<?> nextActivity, Integer correlationId) {
		launchActivityWithCallback(nextActivity, correlationId, null, null, null);
	}

	public void launchActivityWithCallback(Class<?> nextActivity, Integer correlationId, String action, Uri data,
										   Intent intent) {
		// A caller-supplied intent keeps its own target unless nextActivity is given.
		if (intent != null) {
			if (nextActivity != null) {
				intent.setClass(this, nextActivity);
			}
		} else {
			intent = new Intent(this, nextActivity);
		}
		if (action != null) {
			intent.setAction(action);
		}
		if (data != null) {
			intent.setData(data);
		}
		// The request code is random and made positive, so -5 becomes 5. It is stored against the
		// correlation id before the launch so that onActivityResult can map it back.
		Integer callbackId = new Random().nextInt();
		if(callbackId < 0) {
			callbackId *= -1;
		}
		resultCallbacks.put(callbackId, correlationId);
		startActivityForResult(intent, callbackId);
	}

	public void launchActivityWithFlag(Class<?> nextActivity, Integer correlationId, String action, Uri data,
									   Intent intent, boolean finishOnOK) {
		// If set, a child result with code 66 makes this activity go back as well; see
		// onActivityResult.
		finishAfterResult = finishOnOK;
		launchActivityWithCallback(nextActivity, correlationId, action, data, intent);
	}

	// Fills the rate only when the field is empty, unparsable or zero. It takes the latest rate of
	// the selected currency dated on or before the entered date. With rates on the 10th and 20th
	// and a date of the 15th, the rate from the 10th is used and shown in red, because its date
	// differs. An exact date match uses the money field's colours. A missing currency selection or
	// an unparsable date leaves the field untouched.
	public void updateRateField() {
		if(rateField == null) {
			return;
		}
		double enteredRate = 0;
		try {
			enteredRate = AppUtils.parseMoney(rateField.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(enteredRate != 0) {
			return;
		}
		long currId = currencySpinner.getSelectedItemId();
		// Long.MIN_VALUE is the spinner's invalid row id, meaning nothing is selected.
		if(currId == Long.MIN_VALUE) {
			return;
		}
		long newDate;
		try {
			newDate = AppUtils.parseDateToSeconds(this, dateField.getText().toString());
		} catch (Exception e) {
			return;
		}
		Cursor rateCursor = getContentResolver().query(HomeBuhContract.RateContract.contentUri, AppUtils.RATE_COLUMNS,
				"MyCurrency=" + currId + " AND MyDate<=" + newDate,
				null, "MyDate desc, MyCurrency");
		if (rateCursor != null) {
			try {
				if (rateCursor.moveToFirst()) {
					rateField.setText(AppUtils.formatNumber(rateCursor.getDouble(1), AppUtils.getCurrencyDecimals(this, currId).get(1)));
					if (rateCursor.getLong(2) != newDate) {
						rateField.setTextColor(Color.RED);
					} else {
						rateField.setTextColor(moneyField.getTextColors());
					}
				}
			} finally {
				rateCursor.close();
			}
		}
	}

	// Runs after a successful login check, either from onCreate or when the login screen returns.
	// It caches the user's card accounts and reports the screen's class name.
	public void initAfterLogin(Bundle savedInstanceState) {
		if (getCurrentUserId() != null) {
			cachedUserAccounts = loadAccounts();
		}
		((HBApp) getApplicationContext()).reportScreenEvent(((Object) this).getClass().getSimpleName());
	}

	public EmptyFragment syncState;
	// A child result parked until applyPendingResult delivers it to the current fragment.
	private Intent pendingIntent = null;
	private Integer pendingResultCode = 0;
	private Integer pendingRequestCode = 0;
	// Set only by openSpinner. It lets onItemSelected ignore the selection events the spinner
	// fires during setup or programmatic selection.
	private Boolean spinnerClicked = false;

	// Each parked result is delivered at most once, because pendingIntent is cleared afterwards;
	// with no current fragment the result is dropped.
	public void applyPendingResult() {
		if (pendingIntent != null) {
			if (syncState != null) {
				if (pendingResultCode == RESULT_OK) {
					throw null;
				}
				if (pendingResultCode == RESULT_CANCELED) {
					throw null;
				}
			}
			if (currentFragment != null) {
				// Requests 18 and 19 go to a backup fragment with their raw result code. Other
				// results go to onResultReceived when OK and to onResultOther when cancelled.
				if (currentFragment instanceof BackupFragment && (pendingRequestCode == 18 || pendingRequestCode == 19)) {
					((BackupFragment) currentFragment).onGoogleAccountResult(pendingRequestCode, pendingResultCode, pendingIntent);
					pendingIntent = null;
					return;
				} else if (pendingResultCode == RESULT_OK) {
					currentFragment.onResultReceived(pendingIntent, pendingRequestCode);
				} else if (pendingResultCode == RESULT_CANCELED) {
					currentFragment.onResultOther(pendingIntent, pendingRequestCode);
				}
			}
			pendingIntent = null;
		}
	}

	public void refreshFragment() {
		if (currentFragment != null) {
			currentFragment.refreshData();
		}
	}

	Boolean dismissOnOutsideTouch = false;
	public ActionBar actionBar;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase));
	}

	public void handleCancelResult(Intent data, Integer correlationId) {
		// A cancelled child with a real correlation id is parked with result code RESULT_OK, so
		// applyPendingResult still passes it to onResultReceived. A cancelled login (id 0)
		// finishes this screen.
		if (correlationId != 0) {
			pendingIntent = data;
			pendingResultCode = RESULT_OK;
			pendingRequestCode = correlationId;
		} else {
			finish();
		}
	}

	public void handleResult(Intent data, Integer correlationId) {
		// Correlation 0 means the login screen returned: with data the post-login setup runs using
		// the state saved in onCreate, and without data the activity is recreated.
		if (correlationId == 0) {
			if (data != null) {
				initAfterLogin(savedState);
			} else {
				recreate();
			}
			return;
		}
		// For ids 4 to 7 the child created a row and returns its URI as the intent action. The
		// matching picker is reloaded, then the row with the URI's last path segment as its id is
		// selected.
		switch (correlationId) {
			case 17:
				recreate();
				break;
			case 3:
				if(moneyField == null) {
					return;
				}
				// Id 3 returns the entered amount as text in the action, with the precision in the
				// extra "valueDecimals".
				String text = data.getAction();
				int mDec = data.getExtras().getInt("valueDecimals");
				double enteredMoney;
				try {
					Number number = AppUtils.MONEY_FORMAT.parse(text);
					enteredMoney = number.doubleValue();
					// Negative, infinite and NaN amounts are rejected without changing the field.
					if (enteredMoney < 0 || enteredMoney== Double.POSITIVE_INFINITY || enteredMoney == Double.NEGATIVE_INFINITY
							|| Double.isNaN(enteredMoney)) {
						throw new IllegalArgumentException("Zero money");
					}
				} catch (Exception e) {
					return;
				}
				// Near-zero amounts collapse to zero, so 0.00004 is formatted as 0.
				if(Math.abs(enteredMoney) < 0.0001) {
					enteredMoney = 0;
				}
				moneyField.setText(AppUtils.formatNumber(enteredMoney, mDec));
				break;
			case 6:
				populateAccountSpinner();
				selectSpinnerById(accountSpinner, Long.parseLong(Uri.parse(data.getAction()).getLastPathSegment()));
				break;
			case 7:
				populateUnitSpinner();
				selectSpinnerById(unitSpinner, Long.parseLong(Uri.parse(data.getAction()).getLastPathSegment()));
				break;
			case 4:
				populateCategorySpinner();
				selectItemById(categoryView, Long.parseLong(Uri.parse(data.getAction()).getLastPathSegment()));
				break;
			case 5:
				// A new subcategory may bring its parent's URI; the parent is reselected first, so
				// that the subcategory list is rebuilt for that parent.
				if(data.getStringExtra("parent") != null) {
					populateCategorySpinner();
					selectItemById(categoryView, Long.parseLong(Uri.parse(data.getStringExtra("parent")).getLastPathSegment()));
				}
				populateSubcategorySpinner();
				selectItemById(subcategoryView, Long.parseLong(Uri.parse(data.getAction()).getLastPathSegment()));
				break;
			default:
				// Any other correlation id is parked for the current fragment.
				pendingIntent = data;
				pendingRequestCode = correlationId;
				pendingResultCode = RESULT_OK;
		}
	}

	public void selectItemById(AutoCompleteTextViewCustom sp, Long id) {
		if(sp != null) {
			// Clearing the text fires the TextWatcher, which resets selectedId. That is why
			// selectedId is assigned after the final setText below, and why it stays at
			// Long.MIN_VALUE when no row matches.
			sp.setText("");
		}
		if (id == Long.MIN_VALUE) {
			return;
		}
		// Linear scan of the adapter. Cursor rows compare column 0 and show textColumn, while map
		// rows compare "_id" and show keyColumn.
		for (int i = 0; i < sp.getAdapter().getCount(); i++) {
			if (sp.getAdapter().getItem(i) instanceof Cursor) {
				Cursor c = (Cursor) sp.getAdapter().getItem(i);
				if (c.getLong(0) == id) {
					sp.setText(c.getString(sp.textColumn));
					sp.selectedId = id;
					break;
				}
			} else if (sp.getAdapter().getItem(i) instanceof HashMap) {
				HashMap<String,Object> c = (HashMap<String,Object>) sp.getAdapter().getItem(i);
				if (((Object)c.get("_id")).equals(id)) {
					sp.setText(c.get(sp.keyColumn).toString());
					sp.selectedId = id;
					break;
				}
			}

		}
		// The tag makes the next showDropDown a no-op, so the list does not reopen over the value
		// just chosen.
		if (sp.isFocused()) {
			sp.dismissDropDown();
			sp.setTag("");
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean detectedByGesture = false;
		// The fragment's gesture detector sees every event before normal dispatch, and the event
		// counts as consumed if either of them takes it.
		if (currentFragment != null && currentFragment.gestureDetector != null) {
			detectedByGesture = currentFragment.gestureDetector.onTouchEvent(event);
		}
		// For dialog-style screens, a touch outside the decor view's hit rectangle acts like Back.
		if (dismissOnOutsideTouch) {
			Rect r = new Rect();
			this.getWindow().getDecorView().getHitRect(r);
			if (!r.contains((int) event.getX(), (int) event.getY())) {
				onBackPressed();
			}
		}
		return super.dispatchTouchEvent(event) || detectedByGesture;
	}

	public void switchCurrency(String id) {
		// Nothing changes when the id is already the current currency.
		if (!getCurrentCurrency().equals(id)) {
			((HBApp) getApplication()).setCurrency(id, null);
			currentAccountName = ((HBApp) getApplication()).getCurrencyShort();
		}
	}

	// Leaves the selection unchanged when the id is the sentinel or absent. For map rows equals()
	// compares boxed values, so the stored "_id" must be a Long for a match.
	public void selectSpinnerById(Spinner sp, Long id) {
		if (id == Long.MIN_VALUE || sp == null) {
			return;
		}
		for (int i = 0; i < sp.getCount(); i++) {
			if (sp.getItemAtPosition(i) instanceof Cursor) {
				if (((Cursor) sp.getItemAtPosition(i)).getLong(0) == id) {
					sp.setSelection(i);
					break;
				}
			} else if (sp.getItemAtPosition(i) instanceof HashMap) {
				if ((((HashMap<String,Object>) sp.getItemAtPosition(i)).get("_id")).equals(id)) {
					sp.setSelection(i);
					break;
				}
			}
		}
	}

    // Currency adapter kept across menu rebuilds. It is set to null when the currency table
    // changes, so that the next menu build queries it again.
    private SimpleCursorAdapter actionBarAdapter = null;

	// Adds the currency picker as action item 10. With one currency or none, no item is added; a
	// single currency that differs from the current one becomes current. The cursor observer
	// reacts to changes in the currency table by dropping the adapter and invalidating the menu,
	// which rebuilds the picker from a fresh query.
	public void setupCurrencySpinner(Menu menu) {
		if(actionBarAdapter == null) {
			Cursor cc = getContentResolver().query(HomeBuhContract.CurrencyContract.contentUri, new String[]{"_id", "NameCurrency",
				"NameFull", "NameShort"}, null, null, null);
			if (cc == null) {
				return;
			} else if (cc.getCount() <= 1) {
				if (cc.getCount() == 1 && cc.moveToFirst() && !cc.getString(0).equals(((HBApp)getApplication()).getCurrencyId())) {
					((HBApp)getApplication()).setCurrency(cc.getString(0), cc.getString(3));
					currentAccountName = cc.getString(3);
				}
				cc.close();
				// The adapter is always null inside this branch, so the check does nothing here.
				if(actionBarAdapter != null) {
					actionBarAdapter.changeCursor(null);
					actionBarAdapter = null;
				}
				return;
			}
			cc.moveToFirst();
			cc.registerContentObserver(new ContentObserver(new Handler()) {
				@Override
				public void onChange(boolean selfChange) {

					currentAccountName = ((HBApp)getApplication()).getCurrencyShort();
					refreshFragment();
					if(actionBarAdapter != null) {
						actionBarAdapter.changeCursor(null);
						actionBarAdapter = null;
					}

						invalidateOptionsMenu();

				}

				@Override
				public boolean deliverSelfNotifications() {
					// true makes the observer also fire for changes made through this app's own
					// resolver.
					return true;
				}
			});
			cc.setNotificationUri(getContentResolver(), HomeBuhContract.CurrencyContract.contentUri);
			actionBarAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, cc, new String[]{"NameFull"},
					new int[]{android.R.id.text1});
			actionBarAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		MenuItem menuItem = menu.add(0, 10, 0, StringIds.currency);
		menuItem.setActionView(ResourceIds2.currencyActionView);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		View menuAction = menuItem.getActionView();
		final TextView title = menuAction.findViewById(ResourceIds.currencyTitle);
		final Spinner spinner = menuAction.findViewById(ResourceIds.currencySpinner);
		title.setOnClickListener(view -> openSpinner(spinner, view));
		spinner.setAdapter(actionBarAdapter);
		selectSpinnerById(spinner, Long.parseLong(getCurrentCurrency()));
		// If the current currency id was not found, the spinner stays on its first row, and that
		// row's currency becomes current.
		Cursor cc = (Cursor) spinner.getSelectedItem();
		if(cc != null) {
			if (!cc.getString(0).equals(((HBApp)getApplication()).getCurrencyId())) {
				((HBApp)getApplication()).setCurrency(cc.getString(0), cc.getString(3));
				currentAccountName = cc.getString(3);
			}
			title.setText(cc.getString(2));
		}
		title.setVisibility(View.VISIBLE);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only a choice that follows a tap on the title, through openSpinner, switches the
				// currency.
				if (spinnerClicked) {
					Log.d("debug", "Click!");
					spinnerClicked = false;
					Cursor cc = (Cursor) spinner.getSelectedItem();
					if(cc != null) {
						Log.d("debug", "cc != null");
						((HBApp)getApplication()).setCurrency(cc.getString(0), cc.getString(3));
						title.setText(cc.getString(2));
						currentAccountName = cc.getString(3);
						refreshFragment();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	// Raises the flag before opening the list, so that the next selection event counts as a user
	// choice.
	private void openSpinner(Spinner spinner, View view) {
		spinnerClicked = true;
		spinner.performClick();
	}

	public void executeQuery(TransactionListFragment2 fragment, String[] projection, String selection, String[] selectionArgs) {
		// Earlier tasks for the same fragment are cancelled first, so only the newest result
		// reaches it.
		cancelTasksFor(fragment);
		if (isFinishing()) {
			return;
		}
		new QueryTask(fragment, projection, selection, selectionArgs).execute();
	}

	public void executeQueryWithUri(TransactionListFragment2 fragment, String[] projection, String selection, String[] selectionArgs, Uri dUri) {
		cancelTasksFor(fragment);
		if (isFinishing()) {
			return;
		}
        new QueryTask(fragment, projection, selection, selectionArgs, dUri).execute();
	}

	private boolean finishAfterResult = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == 66 && finishAfterResult) {
			finishAfterResult = false;
			onBackPressed();
			return;
		} else if(requestCode == 18 || requestCode == 19) {
			pendingIntent = data;
			pendingResultCode = resultCode;
			pendingRequestCode = requestCode;
			return;
		}
		try {
			Integer resultCode2 = resultCallbacks.get(requestCode);
			switch (resultCode) {
				case RESULT_OK:
					handleResult(data, resultCode2);
					resultCallbacks.remove(requestCode);
					break;
				case RESULT_CANCELED:
					handleCancelResult(data, resultCode2);
					resultCallbacks.remove(requestCode);
					break;
				default:
					Log.e("HomeBuh", "Couldn't find callback handler for correlationId");
			}
		} catch (Exception ex) {
			Log.e("HomeBuh", "Problem processing result from sub-activity", ex);
		}
	}

	// Maps request codes to correlation ids. It is saved under "resultcallback" so that results
	// arriving after a recreation still map.
	protected HashMap<Integer, Integer> resultCallbacks = new HashMap<>();
	// Kept so that initAfterLogin can use the original state when the login screen returns later.
	Bundle savedState = null;
	// Read from the "showAtStart" preference with "0" as the default. On HomeBuhActivity the value
	// "0" is one of the conditions that picks the first theme variant.
	public String startPage = "1";
	// Converts dp to pixels; for example, 3 dp at density 2 gives 6 px after the +0.5 rounding.
	public float density;
    public List<AccountItem> accounts = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be chosen before super.onCreate creates any views, so the dialog-mode
		// decision comes first.
		startPage = PreferenceManager.getDefaultSharedPreferences(this).getString("showAtStart", "0");
		reloadAccounts();
		isTablet = getApplication().getResources().getBoolean(ColorIds.isTablet);
		if (!(this instanceof GPlusActivity)) {
			final boolean actionLongBar = getApplication().getResources().getBoolean(ColorIds.longActionBar);
			// These screens, plus any intent whose data is a plan-event or backup-list URI, run as
			// dialogs that close on outside touches and are sized as windows on tablets.
			dismissOnOutsideTouch = this instanceof AboutHomebuhActivity || this instanceof CurrencyEditor || this instanceof RateEditor || this instanceof CategoryEditor
					|| this instanceof BudgetCopy || this instanceof ExpensesFilter || this instanceof TransferFilter
					|| this instanceof AccountFilter || this instanceof CreditorsBackEditor || this instanceof AccountEditor
					|| this instanceof ExchangeEditor || this instanceof TransferEditor;
			if (!dismissOnOutsideTouch) {
				Uri data = getIntent().getData();
				if (data != null && (data.equals(HomeBuhContract.PlanExpensesEventContract.contentUri) || data.equals(HomeBuhContract.PlanIncomesEventContract.contentUri) || data.equals(HomeBuhContract.backupListUri))) {
					dismissOnOutsideTouch = true;
				}
			}
            // The second argument is true only when the action bar is not long, the activity is a
            // BaseNavigationActivity, and it is not HomeBuhActivity with start page "0".
            setTheme(((HBApp) getApplication()).resolveTheme(dismissOnOutsideTouch && isTablet,
                    actionLongBar || !(this instanceof BaseNavigationActivity) || (this instanceof HomeBuhActivity && startPage.equals("0"))
                            ? false
                            : true));
		}
		AppUtils.applySecureFlag(this);
		super.onCreate(savedInstanceState);
		setTitle(StringIds.appName);
		if (isFinishing()) {
			return;
		}
		if (dismissOnOutsideTouch && isTablet) {
			resizeDialogWindow(this);
		}
		currentAccountName = ((HBApp)getApplication()).getCurrencyShort();
		savedState = savedInstanceState;
		if (savedInstanceState != null) {
			// Restores the request-code map so that a result delivered after recreation still
			// finds its correlation id.
			HashMap<Integer, Integer> t = (HashMap<Integer, Integer>) savedInstanceState.getSerializable("resultcallback");
			if (t != null) {
				resultCallbacks = t;
			}
		}
		if (AppUtils.monthNames == null) {
			AppUtils.monthNames = getResources().getStringArray(ArrayRes.monthNames);
		}
		density = getResources().getDisplayMetrics().density;
		// Without a logged-in user the login screen opens with correlation 0, and its result later
		// decides between initAfterLogin and recreate.
		if (((HBApp) getApplication()).initCurrentUser()) {
			initAfterLogin(savedInstanceState);
		} else {
			launchActivity(LoginActivity.class, 0);
		}
		// On tablets the on-screen left and right button bar is hidden; onCreateOptionsMenu shows
		// the same actions as menu items that forward clicks to these hidden buttons.
		if (isTablet && !(this instanceof ReportView)) {
			View left = findViewById(ResourceIds.leftButton);
			View right = findViewById(ResourceIds.rightButton);
			if (left != null && right != null) {
				View parent = (View) left.getParent();
				parent.setVisibility(View.GONE);
			}
		}
		if (!(this instanceof ReportView)) {
			actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
			}
		}
	}

	// In portrait the window becomes a square 92% of the width wide, so 1080x1920 gives 993x993.
	// In landscape the height is 90% and the width is 70%, but never less than the height, so
	// 1920x1080 gives 1344x972. The activity must have an action bar, or requireNonNull throws.
	public static void resizeDialogWindow(Activity activity) {
		Rect r = new Rect();
		Window window = activity.getWindow();
		View decorView = window.getDecorView();
		decorView.getWindowVisibleDisplayFrame(r);
		int height = r.height();
		int width = r.width();
		if (width < height) {
			width *= 0.92f;
			height = width;
		} else {
			height = (int) (height * 0.9f);
			width *= 0.7f;
			if (width < height) {
				width = height;
			}
		}
        Objects.requireNonNull(activity.getActionBar()).setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        window.setLayout(width, height);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 1 is the date picker; without a date field it cannot be built, and null is
		// returned.
		if (id == 1) {
			if (dateField == null) {
				return null;
			}
			Calendar cal = Calendar.getInstance();
			try {
				java.text.DateFormat df = DateFormat.getDateFormat(this);
				// Unparsable text leaves the calendar at today's date.
				cal.setTime(df.parse(dateField.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			Context dc;
			if (isSamsungLegacy()) {
				dc = new androidx.appcompat.view.ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
			} else {
				dc = this;
			}
			return new DatePickerDialog(dc, (view, year, monthOfYear, dayOfMonth) -> onDateSet(view, year, monthOfYear, dayOfMonth), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
		} else {
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Managed dialogs are reused, so each showing re-reads the field so the picker opens on
		// its current date.
		if (id == 1) {
			Calendar cal = Calendar.getInstance();
			try {
				java.text.DateFormat df = DateFormat.getDateFormat(this);
				cal.setTime(df.parse(dateField.getText().toString()));
				((DatePickerDialog) dialog).updateDate(
						cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH),
						cal.get(Calendar.DATE));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Replacing each picker's cursor with null closes the old one. A picker whose adapter is
		// not a SimpleCursorAdapter throws here, and the catch stops the remaining cleanup.
		try {
			if (currencySpinner != null) {
				SimpleCursorAdapter al = (SimpleCursorAdapter) currencySpinner.getAdapter();
				if (al != null) {
					al.changeCursor(null);
				}
			}
			if (accountSpinner != null) {
				SimpleCursorAdapter al = (SimpleCursorAdapter) accountSpinner.getAdapter();
				if (al != null) {
					al.changeCursor(null);
				}
			}
			if (categoryView != null) {
				SimpleCursorAdapter al = (SimpleCursorAdapter) categoryView.getAdapter();
				if (al != null) {
					al.changeCursor(null);
				}
			}
			if (subcategoryView != null) {
				SimpleCursorAdapter al = (SimpleCursorAdapter) subcategoryView.getAdapter();
				if (al != null) {
					al.changeCursor(null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Pending queries of this activity are cancelled, so their cursors are closed instead of
		// being delivered to a destroyed screen.
		cancelTasksFor(null);
		if(actionBarAdapter != null) {
			actionBarAdapter.changeCursor(null);
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		paused = true;
		super.onPause();
		((HBApp) getApplication()).startWidgetTimer();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids 111, 112 and 114 are the tablet menu items, which click the hidden layout buttons;
		// onCreateOptionsMenu adds them only when those buttons exist.
		switch (item.getItemId()) {
			case 114:
				findViewById(ResourceIds.extraButton).callOnClick();
				break;
			case 111:
				findViewById(ResourceIds.leftButton).callOnClick();
				break;
			case 112:
				findViewById(ResourceIds.rightButton).callOnClick();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		paused = false;
		super.onResume();
        // Accounts are reloaded on every return so that accounts edited on other screens show up.
        reloadAccounts();
		currentAccountName = ((HBApp)getApplication()).getCurrencyShort();
		((HBApp) getApplication()).stopWidgetTimer();
		if (categoryView != null) {
			// Drop-downs are first enabled here, after creation and state restore are done.
			categoryView.dropDownEnabled = true;
		}
		if (subcategoryView != null) {
			subcategoryView.dropDownEnabled = true;
		}
		// Rebuilding the menu re-creates the currency picker with the up-to-date selection.
		invalidateOptionsMenu();
		if(actionBarAdapter != null) {
			actionBarAdapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The extra action is added only while its layout button is visible.
		if (isTablet) {
			View left = findViewById(ResourceIds.leftButton);
			View right = findViewById(ResourceIds.rightButton);
			if (left != null && right != null) {
				menu.add(0, 111, 0, StringIds.leftAction).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				menu.add(0, 112, 0, StringIds.rightAction).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				View done = findViewById(ResourceIds.extraButton);
				if (done != null && done.getVisibility() == View.VISIBLE) {
					menu.add(0, 114, 0, StringIds.extraAction).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				}
			}
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (outState == null) {
			return;
		}
		// An unresolved category or subcategory, with selectedId at Long.MIN_VALUE, also saves its
		// typed text, so a new name the user typed survives recreation.
		outState.putSerializable("resultcallback", resultCallbacks);
		if (accountSpinner != null) {
			outState.putLong("account", accountSpinner.getSelectedItemId());
		}
		if (categoryView != null) {
			outState.putLong("category", categoryView.selectedId);
			if (categoryView.selectedId == Long.MIN_VALUE) {
				outState.putString("category_text", categoryView.getText().toString());
			}
		}
		if (subcategoryView != null) {
			outState.putLong("subcategory", subcategoryView.selectedId);
			if (subcategoryView.selectedId == Long.MIN_VALUE) {
				outState.putString("subcategory_text", subcategoryView.getText().toString());
			}
		}
		if (unitSpinner != null) {
			outState.putLong("unit", getSelectedId(unitSpinner));
		}
		if (rateField != null) {
			outState.putString("rate", rateField.getText().toString());
		}
		if (dateField != null) {
			outState.putString("mydate", dateField.getText().toString());
		}
		if (discountField != null) {
			outState.putString("discount", discountField.getText().toString());
		}
		if (currencySpinner != null) {
			outState.putLong("numcurrency", currencySpinner.getSelectedItemId());
		}
		if (moneyField != null) {
			outState.putString("mymoney", moneyField.getText().toString());
		}

	}


	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		try {
			// Exceptions from the platform restore are printed and swallowed.
			super.onRestoreInstanceState(inState);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// With the warning turned off, the row is deleted through deleteRecord without asking.
	public void confirmDelete(final Uri uriRecord) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The warning is on by default. Either way the screen closes after a deletion, while the
		// No button only dismisses the dialog.
		if (sp.getBoolean("deletewarning", true)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
					.setMessage(StringIds.deleteConfirm)
					.setPositiveButton(StringIds.yes, (dialog1, which) -> deleteAndFinish(uriRecord, dialog1, which))
					.setNegativeButton(StringIds.no, (dialog12, which) -> {
                    })
					.show().setOwnerActivity(this);
		} else {
			if (uriRecord != null) {
				deleteRecord(uriRecord);
			}
			finish();
		}
	}

	// Scrolls the parents until the view's focused area is on screen.
	public void scrollToView(View v) {
		final Rect rect = new Rect();
		v.getFocusedRect(rect);
		v.requestRectangleOnScreen(rect);
	}

	// The old cursor is released before requerying. With selectedAccountId set, hidden accounts
	// are left out except the selected one; with it unset, hidden accounts are listed too.
	public void populateAccountSpinner() {
		if (accountSpinner != null) {
			SimpleCursorAdapter al = (SimpleCursorAdapter) accountSpinner.getAdapter();
			if (al != null) {
				al.changeCursor(null);
			}
			if (isFinishing()) {
				return;
			}
			Cursor accountCursor = getContentResolver().query(HomeBuhContract.AccountsContract.contentUri, AppUtils.ACCOUNT_COLUMNS, selectedAccountId != null ? "Accounts.Hidden=0 OR Accounts._id=" + selectedAccountId : null, null, null);
			al = new SimpleCursorAdapter(
					this,
					android.R.layout.simple_spinner_item,
					accountCursor,
					new String[]{"Account"},
					new int[]{android.R.id.text1}
			) {

				@Override
				public void bindView(View view, Context context, Cursor cursor) {
					TextView tv = ((TextView) view);
					tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
					// column 2 holds the account icon code
					tv.setCompoundDrawablePadding(cursor.isNull(2) ? 0 : (int) (density * 3 + 0.5f));
					tv.setCompoundDrawablesWithIntrinsicBounds(cursor.isNull(2) ? null : (AppUtils.mapMenuId(DateFormats.toOldCode(cursor.getInt(2))) == null ? null : ResourcesCompat.getDrawable(getResources(), AppUtils.mapMenuId(DateFormats.toOldCode(cursor.getInt(2))), null)), null, null, null);
					super.bindView(view, context, cursor);
				}
			};
			al.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			accountSpinner.setAdapter(al);
		}
	}

	// Reads the current user's card-number rows into TransferRecord objects holding id, account
	// id, user id, card number and deleted flag. The result is empty when there are no rows.
	public List<TransferRecord> loadAccounts() {
		List<TransferRecord> tItems = new ArrayList<>();
		Cursor cursor = getContentResolver().query(HomeBuhContract.CardNumbersContract.contentUri, HomeBuhContract.CardNumbersContract.columns, "UserId = ? " , new String[]{getCurrentUserId()}, null);
		if (cursor != null && (cursor.getCount() > 0)) {
			cursor.moveToFirst();
			while (true) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String accountId = cursor.getString(cursor.getColumnIndex("AccountId"));
				String note = cursor.getString(cursor.getColumnIndex("UserId"));
				String cardNumber = cursor.getString(cursor.getColumnIndex("CardNumber"));
				int deleted = cursor.getInt(cursor.getColumnIndex("Deleted"));
				tItems.add(new TransferRecord(id, accountId, note, cardNumber, deleted));
				if (!cursor.moveToNext())
					break;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return tItems;
	}

	// The old cursor is released first. The adapter gets no string converter or filter from
	// setAdapter unless textColumn and keyColumn were set before this call.
	public void populateCategorySpinner() {
		if (categoryView != null) {
            SimpleCursorAdapter categoryAdapter = (SimpleCursorAdapter) categoryView.getAdapter();
            if (categoryAdapter != null) {
                categoryAdapter.changeCursor(null);
            }
            if (isFinishing()) {
                return;
            }
            Cursor cor = getContentResolver().query(showAllCategories ? HomeBuhContract.CategoryContract.categoryExpensesUri : HomeBuhContract.CategoryContract.categoryIncomesUri, AppUtils.CATEGORY_COLUMNS, null, null, null);
            categoryAdapter = new SimpleCursorAdapter(this, ResourceIds2.dropDownItem, cor, new String[]{"Category"},
                    new int[]{android.R.id.text1});
            categoryView.setAdapter(categoryAdapter);
            categoryAdapter.notifyDataSetChanged();
        }
	}

	public void populateSubcategorySpinner() {
		if (subcategoryView != null) {
            SimpleCursorAdapter subCategoryAdapter = (SimpleCursorAdapter) subcategoryView.getAdapter();
            if (subCategoryAdapter != null) {
                subCategoryAdapter.changeCursor(null);
            }
            if (isFinishing()) {
                return;
            }
            // The selected category id is appended as the last path segment, so id 12 gives
            // ".../12"; with no category selected the segment is "-9223372036854775808".
            subcategoryView.queryUri = Uri.withAppendedPath(showAllCategories ? HomeBuhContract.CategoryContract.subCategoryExpensesUri : HomeBuhContract.CategoryContract.subCategoryIncomesUri, Long.toString(categoryView.selectedId));
            Cursor cor;
            // ExpensesFilter gets the synthetic "without subcategory" row with id -1 first, so its
            // list is never empty.
            if (this instanceof ExpensesFilter) {
                Cursor cursorWithFilter = getContentResolver().query(subcategoryView.queryUri, AppUtils.CATEGORY_COLUMNS, null, null, null);
                MatrixCursor cursorWithOutsideCategory = new MatrixCursor(new String[]{"_id", "Category", "Parent", "Unit"});
                cursorWithOutsideCategory.addRow(new Object[]{-1, getText(StringIds.withoutSubcategory).toString(), categoryView.selectedId, null});
                cor = new MergeCursor(new Cursor[]{cursorWithOutsideCategory, cursorWithFilter});
            } else {
                cor = getContentResolver().query(subcategoryView.queryUri, AppUtils.CATEGORY_COLUMNS, null, null, null);
            }
            subCategoryAdapter = new SimpleCursorAdapter(this, ResourceIds2.dropDownItem, cor, new String[]{"Category"},
                    new int[]{android.R.id.text1});
            subcategoryView.setAdapter(subCategoryAdapter);
            subCategoryAdapter.notifyDataSetChanged();
            subcategoryView.setEnabled(true);
            if (subcategoryView.clearButton != null) {
                subcategoryView.clearButton.setEnabled(true);
            }
            // An empty list enables the field only when a category is chosen and the clear button
            // has no tag; this line needs a clear button, as requireNonNull throws otherwise.
            if ((cor == null || cor.getCount() < 1)) {
                subcategoryView.setEnabled(categoryView.selectedId != Long.MIN_VALUE && Objects.requireNonNull(subcategoryView.clearButton).getTag() == null);
                if (subcategoryView.clearButton != null) {
                    subcategoryView.clearButton.setEnabled(subcategoryView.isEnabled());
                }
            }
        }
	}

	public void populateUnitSpinner() {
		if (unitSpinner == null) {
			return;
		}
		if (isFinishing()) {
			return;
		}
		Cursor unitCursor = getContentResolver().query(HomeBuhContract.UnitsContract.contentUri, AppUtils.UNIT_COLUMNS, null, null, null);
		ArrayList<Map<String, Object>> unitsList = new ArrayList<>();
		// The first entry stands for "no unit" and uses Long.MIN_VALUE as its id, the same
		// sentinel that getSelectedId returns when nothing is selected.
		Map<String, Object> item = new HashMap<>();
		item.put("Unit", getText(StringIds.noUnit));
		item.put("_id", Long.MIN_VALUE);
		unitsList.add(item);
		if (unitCursor != null) {
			try {
				// Column 0 gives the id, kept as a Long so that selectSpinnerById's equals check
				// can match it, and column 1 gives the name.
				while (unitCursor.moveToNext()) {
					Map<String, Object> unit = new HashMap<>();
					unit.put("Unit", unitCursor.getString(1));
					unit.put("_id", unitCursor.getLong(0));
					unitsList.add(unit);
				}
			} finally {
				unitCursor.close();
			}
		}
		SimpleAdapter unitsAdapter;
		unitsAdapter = new SimpleAdapter(this, unitsList, android.R.layout.simple_spinner_item, new String[]{"Unit"},
				new int[]{android.R.id.text1});
		unitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The binder writes the text form of each value straight into the TextView and reports the
		// view as handled.
		unitsAdapter.setViewBinder((view, data, textRepresentation) -> {
            ((TextView) view).setText(textRepresentation);
            return true;
        });
		unitSpinner.setAdapter(unitsAdapter);
	}

	// Searches the cached list from reloadAccounts by name. With duplicate names the last match
	// wins, and 0 is returned when there is no match.
	public int getAccountId(String account) {
		int id = 0;
		for (AccountItem item : accounts) {
			if (item.getName().equals(account)) {
				id = item.getId();
			}
		}
		return id;
	}

}
