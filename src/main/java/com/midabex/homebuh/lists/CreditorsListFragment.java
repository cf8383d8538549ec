/*
 * Lists the entries of one creditor or debtor. The owner is given by the CiklCred or CiklDebt
 * extra of the host activity's intent, and the data Uri decides between creditors and debtors.
 * onCreateView checks that id and finishes the activity when it is missing or not numeric. It then
 * builds an adapter that formats dates, amounts and account icons, and starts the filtered query,
 * which refreshData repeats. onListUpdated asks the provider for the count and sum of the same
 * rows for the footer. Every editor launch passes the owner id as an extra keyed by the filter
 * column name.
 */
package com.midabex.homebuh.lists;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ui.activity.CreditorsBackEditor;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.homebuh.util.DateFormats;

/**
 * List of the entries of a single creditor or debtor
 */
public class CreditorsListFragment extends TransactionListFragment2 {
	/**
	 * The code relies on this order: index 1 is Note, 2 is Money, 3 is MyDate and 6 is Image.
	 */
	private final static String[] columns = new String[] { "_id",
															"Note",
															"Money",
															"MyDate",
															"Rate",
															"Account_id",
															"Image",
															"Account"};

	/**
	 * Provider columns for the row count (index 0) and the total amount (index 1), read in
	 * onListUpdated.
	 */
	private final static String[] countAndSumColumns = new String[] { "_count", "_sum" };
	/**
	 * True when the data Uri is the creditors Uri. It picks CiklCred or CiklDebt as both the
	 * filter column and the extra key.
	 */
	Boolean isCreditors = true;
	/**
	 * Owner id as text, checked in onCreateView; the list query concatenates it into its where
	 * clause.
	 */
	String creditorId;

	@Override
	public void refreshData()
	{
		// Needs onCreateView to have built the adapter and set creditorId, because neither is
		// checked here. For example, creditor 42 gives the filter CiklCred=42.
		cursorAdapter.changeCursor(null);
		String itemIdColumn = isCreditors ? "CiklCred" : "CiklDebt";
		String where = itemIdColumn + "=" + creditorId;
		activity.executeQuery(this, columns, where, null);
	}
	
	@SuppressLint("SetTextI18n")
	@Override
	public void onListUpdated() {
		// Retrieve total sum and number of items
		String itemIdColumn = isCreditors ? "CiklCred" : "CiklDebt";
		// Here the id is passed as a bound argument rather than concatenated.
		String where = itemIdColumn + "=?";

		// Both stay 0 when the query returns null or no row. The sum is later formatted with the
		// first decimals value of the current currency, whose id must parse as a long.
		double total_sum = 0;
		long total_count = 0;
		Cursor cursor = activity.getContentResolver().query(isCreditors ? HomeBuhContract.CreditorsBackContract.contentUri : HomeBuhContract.DebtorsBackContract.contentUri,
				countAndSumColumns, where, new String[] { creditorId }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					total_sum = cursor.getDouble(1);
					total_count = cursor.getLong(0);
				}
			} finally {
				cursor.close();
			}
		}

		// update a footer view inside the list (to show the total count)
		((TextView) extraView.findViewById(ResourceIds.footerCount)).setText(getText(StringIds.stringTotal).toString() + " "+ total_count);
		// update the total sum
		((TextView) extraView.findViewById(ResourceIds.footerSum)).setText(getText(StringIds.stringTotalSum).toString() + " " + AppUtils.formatAmountWithCurrency(total_sum, activity.currentAccountName,
				AppUtils.getCurrencyDecimals(activity, Long.parseLong(activity.getCurrentCurrency())).get(0)));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// A menu not raised by an adapter view has no row info, so the command is ignored.
		AdapterView.AdapterContextMenuInfo menuInfo;
		try {
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			Log.e("CreditorsList", "bad menuInfo", e);
			return false;
		}

		// Uri of the selected item
		Uri uri = ContentUris.withAppendedId(dataUri, menuInfo.id);

		// Every command acts on the clicked row's Uri built above. Duplicate opens an insert on
		// the list Uri and passes that row as the dublicateUri extra.
		switch (item.getItemId()) {	

		// Duplicate
		case 9:
			// pass an item uri to duplicate as extra param
			activity.launchActivityWithCallback(CreditorsBackEditor.class, 1, null, null, 
					new Intent(Intent.ACTION_INSERT_OR_EDIT, dataUri)
						.putExtra("dublicateUri", uri.toString()).putExtra(isCreditors ? "CiklCred" : "CiklDebt", creditorId));
			return true;

		// Edit
		case 5:
			activity.launchActivityWithCallback(CreditorsBackEditor.class, 1, null, null, new Intent(Intent.ACTION_EDIT, uri).putExtra(
					isCreditors ? "CiklCred" : "CiklDebt", creditorId));
			return true;

		// Delete
		case 1:
			confirmDelete(uri);
			return true;

		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e("CreditorsList", "bad menuInfo", e);
			return;
		}

		// This list has no header, so the position maps straight to the adapter row.
		Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
		if (cursor == null || info.id == -1) {
			// For some reason the requested item isn't available, do nothing
			return;
		}
		// The menu title is the entry date followed by the formatted amount in parentheses.
		String date = AppUtils.formatTimestamp(activity, cursor.getLong(3));
		double val = cursor.getDouble(2);
		String selectName = date + " (" + AppUtils.formatAmountWithCurrency(val, activity.currentAccountName,
				AppUtils.getCurrencyDecimals(activity, Long.parseLong(activity.getCurrentCurrency())).get(0)) + ")";
		itemName = selectName;
		menu.setHeaderTitle(selectName);

		// The ids 9, 5 and 1 match the cases in onContextItemSelected.
		menu.add(0, 9, 0, StringIds.stringDuplicate);
		menu.add(0, 5, 0, StringIds.stringEdit);
		menu.add(0, 1, 0, StringIds.stringDelete);
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The Add entry is left out only when both alwaysShowAdd and alwaysShowFab are set; its id
		// 2 is handled in onOptionsItemSelected.
		if (!alwaysShowAdd || !alwaysShowFab)
			menu.add(Menu.NONE, 2, Menu.NONE, StringIds.stringAdd)
				.setIcon(AppUtils.accountTypeId)
			.setShowAsAction(alwaysShowAdd ? MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT 
					: MenuItem.SHOW_AS_ACTION_NEVER);

		Intent intent = new Intent(null, dataUri);
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// Adds entries for activities that declare CATEGORY_ALTERNATIVE for this list's Uri.
		menu.addIntentOptions(
				Menu.CATEGORY_ALTERNATIVE,
				0,
				0,
				new ComponentName(activity, CreditorsListFragment.class),
				null,
				intent,
				0,
				null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if (dataUri == null) {
			dataUri = HomeBuhContract.CreditorsBackContract.contentUri;
		}

		// Any Uri other than exactly the creditors Uri is treated as the debtors list.
		isCreditors = dataUri.equals(HomeBuhContract.CreditorsBackContract.contentUri);
		setActivityTitle(isCreditors ? StringIds.stringCreditors : StringIds.stringDebtors);

		Intent intent = activity.getIntent();
		// The id comes from the host activity's intent, and its key follows the mode.
		creditorId = intent.getStringExtra(isCreditors ? "CiklCred" : "CiklDebt");
		if (creditorId != null) {
			try {
				// This only checks that the trimmed text parses as a long. The original string is
				// kept and used in the queries.
				Long.parseLong(creditorId.trim());
			} catch (NumberFormatException e) {
				creditorId = null;
			}
		}
		// the list cannot be shown without a numeric creditor/debtor id
		if (creditorId == null) {
			// Finishing returns the root view at once, so none of the list setup below runs.
			activity.finish();
			return rootView;
		}

		((HBApp) activity.getApplication()).getCurrencyId();

		addEmptyView(StringIds.stringEmptyList);

		cursorAdapter = new SimpleCursorAdapter(activity, ResourceIds2.creditorsBackListItem, null,
				new String[] { "Account", "MyDate", "Note", "Money"},
				new int[] { ResourceIds.accountName, ResourceIds.date, ResourceIds.note, ResourceIds.money}) {
					@Override
					public void setViewText(TextView v, String text) {
						// setViewText runs once per mapped column, and getCursor is already
						// positioned on the row being bound.
						Cursor cursor = getCursor();
						
						// account name gets the account image on its left side
						if (v.getId() == ResourceIds.accountName) {
							// The padding is 3 dp rounded to pixels, so density 2.0 gives 3*2+0.5
							// = 6.5, cast to 6 px. There is no padding when the row has no image.
							v.setCompoundDrawablePadding(cursor.isNull(6) ? 0 : (int) (3 * activity.density + 0.5f));
							// The icon is shown only when the image code, converted by toOldCode,
							// maps to a drawable.
							Drawable iconView = (!cursor.isNull(6) 
									&& AppUtils.mapMenuId(DateFormats.toOldCode(cursor.getInt(6))) != null)
								? ResourcesCompat.getDrawable(getResources(), AppUtils.mapMenuId(DateFormats.toOldCode(cursor.getInt(6))), null)
								: null;
							v.setCompoundDrawablesWithIntrinsicBounds(iconView, null, null, null);
						}

						if (v.getId() == ResourceIds.date) {
							  // For date and money, the raw column text is replaced with values
							  // formatted from the cursor.
							  text = AppUtils.formatTimestamp(activity, getCursor().getLong(3));
						} else if (v.getId() == ResourceIds.money) {
							double val = getCursor().getDouble(2);
							text = AppUtils.formatAmountWithCurrency(val, activity.currentAccountName,
									AppUtils.getCurrencyDecimals(activity, Long.parseLong(activity.getCurrentCurrency())).get(0));
						} else if (v.getId() == ResourceIds.note) {
							// A note that is null or blank hides its view, so a note of two spaces
							// collapses the line.
							v.setVisibility(!getCursor().isNull(1) && !text.trim().isEmpty() ? View.VISIBLE : View.GONE);
						}
						super.setViewText(v, text);
					}
		};
		
		extraView = View.inflate(activity, ResourceIds2.listFooter, null);
		setupPremiumFooter(extraView);
		if (alwaysShowListFooter)
			addBottomView(extraView);
		else
			listView.addFooterView(extraView);
		setListAdapter(cursorAdapter);

		// Same filter as in refreshData, so the first load and later reloads show the same rows.
		String itemIdColumn = isCreditors ? "CiklCred" : "CiklDebt";
		String where = itemIdColumn + "=" + creditorId;

		activity.executeQuery(this, columns, where, null);


		return rootView;
	}


	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// launch editor by default or return selected item if the activity was invoked by other one

		Uri uri = ContentUris.withAppendedId(dataUri, id);
		String action = activity.getIntent().getAction(); 

		if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
			// Only the result is set here; the activity is not finished.
			activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
		} else {
			activity.launchActivityWithCallback(CreditorsBackEditor.class, 1, null, null, new Intent(Intent.ACTION_EDIT, uri).putExtra(isCreditors ? "CiklCred" : "CiklDebt", creditorId));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Add
		case 2:
			activity.launchActivityWithCallback(CreditorsBackEditor.class, 1, null, null, new Intent(Intent.ACTION_INSERT, dataUri).putExtra(isCreditors ? "CiklCred" : "CiklDebt", creditorId));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
        boolean haveItems = getListAdapter() != null && getListAdapter().getCount() > 0;
        if (haveItems) {
	        // Alternative actions for the selected row are added only when the list has rows;
	        // otherwise the whole alternative group is removed.
	        Uri uri = ContentUris.withAppendedId(dataUri, getSelectedItemId());
	        Intent[] specifics = new Intent[] {
	                new Intent(Intent.ACTION_EDIT, uri),
	        };
	        MenuItem[] items = new MenuItem[1];
	        Intent intent = new Intent(null, uri);
	        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
	        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, null, specifics, intent, 0, items);
	        // The entry is null when no activity matched the edit intent.
	        if (items[0] != null) {
	            items[0].setShortcut('1', 'e');
	            items[0].setIcon(AppUtils.incomeTypeId);
	        }
        } else {
            menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
        }
		
	}

	@Override
	public void onStop() {
		super.onStop();
		// Each stop sets the activity result to OK with no data, which replaces any result set
		// before.
		activity.setResult(Activity.RESULT_OK, null);
	}
}
