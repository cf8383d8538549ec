/*
 * Shows either the creditors or the debtors list, chosen by the content URI the fragment carries,
 * with date group headers, a computed balance on each row and a footer of totals. Queries go
 * through the host activity's executeQuery with the fixed projection. Once data arrives,
 * onListUpdated rebuilds the footer from the loaded cursor using the same balance rules as row
 * binding: rows whose column 10 equals 1 go to LoanScheduleFragment.computeOverdue, and all other
 * rows add simple interest and subtract Total. Edits, inserts and duplicates go through
 * CreditorsEditor with request code 1, whose result triggers a refresh and may open the repayments
 * list.
 */
package com.midabex.homebuh.lists;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.filter.CreditorsFilter;
import com.midabex.homebuh.provider.HomeBuhProvider;
import com.midabex.homebuh.ui.activity.CreditorsEditor;
import com.midabex.homebuh.ui.activity.PremiumActivity;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.homebuh.util.DateFormats;

import java.sql.Date;
import java.util.Calendar;
import java.util.Objects;

public class CreditorsList extends TransactionListFragment2 {
	/**
	 * Set again in onCreateView: true only when dataUri is the creditors URI, otherwise the
	 * fragment works on debtors. It picks the extras keys, titles, menu labels and preference
	 * names.
	 */
	Boolean creditors = Boolean.TRUE;
	
	/**
	 * The code reads values by index (0 _id through 13 DebtTypeAnn), so inserting or reordering a
	 * column here shifts every getX(n) call below.
	 */
	private static final String[] projection = new String[] {
    	"_id",
		"Category",
    	"Note",
		"Account",
		"Image",
    	"Money",
    	"MyDate",
    	"PercentPeriod",
    	"PercentPeriodStr",
    	"DebtPercent",
    	"PercentStr",
    	"DebtStatus",
    	"Total",
		"DebtTypeAnn",
	};

	@Override public void refreshData() {
		// Zeroing the last seen date makes the first bound row start a fresh date header after the
		// reload.
		pauseTimestamp = 0L;
		// Dropping the old cursor first leaves the list empty until executeQuery delivers the new
		// one.
		cursorAdapter.changeCursor(null);
		activity.executeQuery(this, projection, null, null);
	}
	
	@Override public void onResultReceived(Intent intent, Integer requestCode) {
		// Request code 1 is used for every CreditorsEditor launch in this class.
		if (requestCode == 1) {
			refreshData();
			String cikl = intent.getStringExtra(creditors ? "CiklCred" : "CiklDebt");
			// When the editor returned a "CiklCred" or "CiklDebt" value, the matching repayments
			// list is opened for it, the same way as context item 8.
			if (cikl != null) {
		        TransactionListFragment2 x = new CreditorsListFragment();
		        x.dataUri = creditors ? HomeBuhContract.CreditorsBackContract.contentUri : HomeBuhContract.DebtorsBackContract.contentUri;
		        // The value travels on the host activity's intent, not on fragment arguments, and
		        // the back stack entry is named after the repayments URI.
		        activity.getIntent().putExtra(creditors ? "CiklCred" : "CiklDebt", cikl);
		        getFragmentManager()
		            .beginTransaction()
		            .replace(ResourceIds.fragmentContainer, x)
		            .addToBackStack(x.dataUri.toString())
		            .commit();
			}
		} else super.onResultReceived(intent, requestCode);
	}
	
	@Override public void onListUpdated() {
		// Only the provider object is kept: the client is released at once, and the object is then
		// passed to computeOverdue for each schedule-based row.
		ContentProviderClient cpc = activity.getContentResolver().acquireContentProviderClient(HomeBuhContract.RateContract.contentUri);
		HomeBuhProvider contentProvider = (HomeBuhProvider)cpc.getLocalContentProvider();
		cpc.release();
		
		ListAdapter x = getListAdapter();
		Cursor c = null;
		if (x instanceof SimpleCursorAdapter) c = ((SimpleCursorAdapter)x).getCursor();
		// Before the first query finishes there is no cursor, so the footer keeps its previous
		// text.
		if (c == null) return;
		c.moveToFirst();
		double maxOverdue = 0;
		double summ = 0;
		double totalSumm = 0;
		long count = 0;
		
		// For each row, summ adds Money, totalSumm adds Total, and maxOverdue adds the row's
		// outstanding amount, computed the same way as the adapter's balanceText branch.
		for (int i = 0; i < c.getCount(); i++) {
			double val = c.getDouble(5);
			summ += val;
			if (c.getInt(10) == 1) {
				Calendar start = Calendar.getInstance(AppUtils.UTC_ZONE);
				start.clear();
				// MyDate is in seconds. The schedule starts on the first day of the following
				// month, in UTC: a loan dated 15 March starts on 1 April.
				start.setTime(new Date(c.getLong(6)*1000));
				start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), 1);
				start.add(Calendar.MONTH, 1);

				double percentSum = c.getDouble(7);
				// Column 8 equal to 1 turns the rate into a yearly one, so 1.5 becomes 18.
				if (c.getInt(8) == 1) percentSum *= 12; 
				Calendar startEndMonth = start;
				maxOverdue += LoanScheduleFragment.computeOverdue(c.getString(0), contentProvider, creditors, c.getDouble(5), percentSum, c.getDouble(9), startEndMonth.getTime(), c.getInt(13) == 1);
			} else {
				// Simple case: principal plus DebtPercent percent (only for positive Money), minus
				// what is already paid (Total). Money 1000, rate 10 and Total 300 give 1000 + 100
				// - 300 = 800.
				if (c.getDouble(5) > 0) val += c.getDouble(5)*c.getDouble(9)/100;
				maxOverdue += val - c.getDouble(12);
			}
			totalSumm += c.getDouble(12);
			count++;
			c.moveToNext();
		}
		((TextView)extraView.findViewById(ResourceIds.footerCount)).setText(getText(StringIds.countLabel)+" "+count);
		int currencyDecimals = AppUtils.getCurrencyDecimals(activity, Long.parseLong(activity.getCurrentCurrency())).get(0);
		((TextView)extraView.findViewById(ResourceIds.footerTotal)).setText(getText(StringIds.totalLabel) + " " +
				AppUtils.formatAmountWithCurrency(summ, activity.currentAccountName, currencyDecimals) + " ("+
				AppUtils.formatNumber(totalSumm, currencyDecimals) + " / " +
				AppUtils.formatNumber(maxOverdue, currencyDecimals) + ")");
	}
	
	@Override public String getPreferencesName() {
		// The prefix keeps creditors and debtors settings apart, although both lists share this
		// class.
		return (creditors ? "Creditors" : "Debtors") + super.getPreferencesName();
	}	
	
	@Override public boolean onContextItemSelected(MenuItem menuItem) {
		AdapterView.AdapterContextMenuInfo menuInfo;
		try {
			menuInfo = (AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo();
			
		} catch (ClassCastException e) {
			Log.e("CreditorsList", "bad menuInfo", e);
			return false;
		}

		// Every action targets the long-pressed row: its id appended to the list URI.
		Uri uri = ContentUris.withAppendedId(dataUri, menuInfo.id);
		switch (menuItem.getItemId()) {
		// Menu.FIRST is 1, the id given to the delete item in onCreateContextMenu.
		case Menu.FIRST: {
			confirmDelete(uri);
			return true;
		}
		case 5: {
			activity.launchActivityWithCallback(CreditorsEditor.class, 1, null, null, new Intent(Intent.ACTION_EDIT, uri));
			return true;
		}
		// Opens the repayments list for this row. It uses the back-contract URI chosen by
		// creditors, stores the row id under "CiklCred" or "CiklDebt" on the activity intent, and
		// adds a back stack entry so Back returns here.
		case 8: {
	        TransactionListFragment2 x = new CreditorsListFragment();
	        x.dataUri = creditors ? HomeBuhContract.CreditorsBackContract.contentUri : HomeBuhContract.DebtorsBackContract.contentUri;
	        activity.getIntent().putExtra(creditors ? "CiklCred" : "CiklDebt", Long.toString(menuInfo.id));
	        getFragmentManager()
	            .beginTransaction()
	            .replace(ResourceIds.fragmentContainer, x)
	            .addToBackStack(x.dataUri.toString())
	            .commit();
			return true;
		}
		// Duplicate: the editor gets an insert-or-edit intent on the list URI plus the source
		// row's URI in "dublicateUri".
		case 9: {
			activity.launchActivityWithCallback(CreditorsEditor.class, 1, null, null,
				new Intent(Intent.ACTION_INSERT_OR_EDIT, dataUri)
						.putExtra("dublicateUri", uri.toString())
			);
			return true;
		}
		}
		return false;
	}	
	
	
	@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e("CreditorsList", "bad menuInfo", e);
			return;
		}

		// The adapter item is its cursor, moved to that row.
		Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
		if (cursor == null) {
			// For some reason the requested item isn't available, do nothing
			return;
		}
		// Setup the menu header
		if (info.id == -1) return;
		// The header shows Category and the formatted Money; the text is also kept in the
		// inherited itemName field.
		String name = cursor.getString(1);
		double money = cursor.getDouble(5);
		int currencyDecimals = AppUtils.getCurrencyDecimals(activity, Long.parseLong(activity.getCurrentCurrency())).get(0);
		itemName = name+ " ("+AppUtils.formatAmountWithCurrency(money, activity.currentAccountName, currencyDecimals)+")";
		menu.setHeaderTitle(itemName);

		// These item ids (8, 9, 5, 1) must match the cases in onContextItemSelected.
		menu.add(0, 8, 0, creditors ? StringIds.creditorRepayments : StringIds.debtorRepayments);
		menu.add(0, 9, 0, StringIds.menuDuplicate);
		menu.add(0, 5, 0, StringIds.menuEdit);
		menu.add(0, 1, 0, StringIds.menuDelete);
	 }	
	
	@SuppressLint("InlinedApi") @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		activity.setupCurrencySpinner(menu);
		// The add item is left out only when both alwaysShowAdd and alwaysShowFab are set. Both
		// actions go to the action bar only with alwaysShowAdd.
		if (!alwaysShowAdd || !alwaysShowFab) menu.add(Menu.NONE, 2, Menu.NONE, StringIds.menuAdd).setIcon(AppUtils.accountTypeId).
				setShowAsAction(alwaysShowAdd ? MenuItem.SHOW_AS_ACTION_ALWAYS |  MenuItem.SHOW_AS_ACTION_WITH_TEXT : MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(Menu.NONE, 3, Menu.NONE, StringIds.menuFilter).setIcon(AppUtils.cashTypeId).
				setShowAsAction(alwaysShowAdd ? MenuItem.SHOW_AS_ACTION_ALWAYS |  MenuItem.SHOW_AS_ACTION_WITH_TEXT : MenuItem.SHOW_AS_ACTION_NEVER);
		
		// Generate any additional actions that can be performed on the
		// overall list; this allows other applications to extend
		// our menu with their own actions.
		Intent intent = new Intent(null, dataUri);
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(activity, CreditorsList.class), null, intent, 0, null);		
	}	
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);		
		// Without a URI from the caller the fragment defaults to creditors. creditors must be
		// derived here, before restoreFilter, the menus and the title use it.
		if (dataUri == null) dataUri = HomeBuhContract.CreditorsContract.contentUri;
		((HBApp)activity.getApplication()).getCurrencyId();
		creditors = dataUri.equals(HomeBuhContract.CreditorsContract.contentUri);
		restoreFilter(savedInstanceState);
		
		addEmptyView(StringIds.emptyList);
		
		// "Total" is bound twice so that balanceText also passes through setViewText, where its
		// text is replaced by the computed outstanding amount.
		cursorAdapter = new SimpleCursorAdapter(activity, ResourceIds2.creditorsListItem, null,
			new String[] {"Account", "Category", "Note", "Money", "Total", "Total", "PercentStr"},
			new int[] {ResourceIds.accountText, ResourceIds.categoryText, ResourceIds.noteText, ResourceIds.moneyText, ResourceIds.totalText, ResourceIds.balanceText, ResourceIds.percentText}
			) {
			@Override public void bindView(View view, Context context, Cursor cursor) {
				TextView tv = view.findViewById(ResourceIds.dateHeader);
				// pauseTimestamp holds the date of the last bound row. When rows are not bound in
				// order (scrolling up, jumps), the previous row's date is read by stepping the
				// cursor back and forth, so the header test still compares with the row above.
				if (selectedIndex+1 != cursor.getPosition() && !cursor.isFirst() && !cursor.isBeforeFirst()) {
					cursor.moveToPrevious();
					pauseTimestamp = cursor.getLong(6);
					cursor.moveToNext();
				}
				selectedIndex = cursor.getPosition();
				// A header appears on the first row and wherever the date changes: dates D1, D1,
				// D2 give headers on rows 0 and 2.
				if (cursor.isFirst() || cursor.getLong(6) != pauseTimestamp) {
					pauseTimestamp = cursor.getLong(6);
					tv.setText(AppUtils.formatTimestamp(activity, cursor.getLong(6)));
					applyThemeBackground((View)tv.getParent());
					((View)tv.getParent()).setVisibility(View.VISIBLE);
				}
				else ((View)tv.getParent()).setVisibility(View.GONE);
				// The cursor is back on this row, so the column binding reads the right values.
				super.bindView(view, context, cursor);
			}

			@Override public void setViewText(TextView tv, String text) {
				Cursor cursor = getCursor();
				if (tv.getId() == ResourceIds.accountText) {
					// About 3 dp of padding, rounded, only when an image is set.
					tv.setCompoundDrawablePadding(!cursor.isNull(4) ? (int)(3*activity.density + 0.5f) : 0);
					tv.setCompoundDrawablesWithIntrinsicBounds(!cursor.isNull(4) && AppUtils.mapMenuId(DateFormats.toOldCode(cursor.getInt(4))) != null ? ResourcesCompat.getDrawable(getResources(), AppUtils.mapMenuId(DateFormats.toOldCode(cursor.getInt(4))), null) : null, null, null, null);
				} else if (tv.getId() == ResourceIds.percentText) {
					tv.setVisibility(View.VISIBLE);
					// The percent label is hidden when DebtPercent is null or zero. Otherwise it
					// shows the rate with two decimals, plus the annuity label when column 10 is
					// 1, or the debt status text when DebtStatus is nonzero.
					if (cursor.isNull(9) || cursor.getDouble(9) == 0) {
						tv.setVisibility(View.GONE);
					} else {
						if (cursor.isNull(11) || cursor.getInt(11) == 0)
							text = AppUtils.formatNumber(cursor.getDouble(9), 2)+"% "+(cursor.getInt(10) == 1 ? (getText(StringIds.annuityLabel)+" "): "");
						else
							text = getString(StringIds.debtStatusLabel);
					}
				} else if (tv.getId() == ResourceIds.balanceText) {
					int currencyDecimals = AppUtils.getCurrencyDecimals(activity, Long.parseLong(activity.getCurrentCurrency())).get(0);
					double money = cursor.getDouble(5);
					// The same two balance rules as onListUpdated, applied per row.
					if (cursor.isNull(10) || cursor.getInt(10) != 1) {
						if (cursor.getDouble(5) > 0) money += cursor.getDouble(5)*cursor.getDouble(9)/100;
						money = money - cursor.getDouble(12);
						text = AppUtils.formatAmountWithCurrency(money, activity.currentAccountName, currencyDecimals);
					} else {
						// The provider is looked up again on each bind of a schedule-based row.
						ContentProviderClient cpc = activity.getContentResolver().acquireContentProviderClient(HomeBuhContract.RateContract.contentUri);
						Objects.requireNonNull(cpc);
						HomeBuhProvider contentProvider = (HomeBuhProvider)cpc.getLocalContentProvider();
						cpc.release();
						
						Calendar start = Calendar.getInstance(AppUtils.UTC_ZONE);
						start.clear();
						start.setTime(new Date(cursor.getLong(6)*1000));
						start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), 1);
						start.add(Calendar.MONTH, 1);

						double percentSum = cursor.getDouble(7);
						if (cursor.getInt(8) == 1) percentSum *= 12; 
						Calendar startEndMonth = start;
						
						double overdue = LoanScheduleFragment.computeOverdue(cursor.getString(0), contentProvider, creditors, cursor.getDouble(5), percentSum, cursor.getDouble(9), startEndMonth.getTime(), cursor.getInt(13) == 1);
						text = AppUtils.formatAmountWithCurrency(overdue, activity.currentAccountName, currencyDecimals);
					}
				} else if (tv.getId() == ResourceIds.totalText) {
					double money = cursor.getDouble(12);
					text = AppUtils.formatAmountWithCurrency(money, activity.currentAccountName, AppUtils.getCurrencyDecimals(activity, Long.parseLong(activity.getCurrentCurrency())).get(0));
				} else if (tv.getId() == ResourceIds.moneyText) {
					double money = cursor.getDouble(5);
					text = AppUtils.formatAmountWithCurrency(money, activity.currentAccountName, AppUtils.getCurrencyDecimals(activity, Long.parseLong(activity.getCurrentCurrency())).get(0));
				} else if (tv.getId() == ResourceIds.noteText) {
					// A null or blank note collapses its view, so the row has no empty line.
					if (cursor.isNull(2) || text.trim().isEmpty()) tv.setVisibility(View.GONE); else tv.setVisibility(View.VISIBLE);
				}
				super.setViewText(tv, text);
			}
		};
		
		// Depending on alwaysShowListFooter, the footer is pinned under the list or scrolls as a
		// list footer.
		extraView = View.inflate(activity, ResourceIds2.listFooter, null);
		setupPremiumFooter(extraView);
		if (alwaysShowListFooter) addBottomView(extraView); else {
			listView.addFooterView(extraView);
		}

		setListAdapter(cursorAdapter);
		// This runs before any cursor exists, so it returns early; the footer fills once the query
		// delivers data.
		onListUpdated();
		setActivityTitle(creditors ? StringIds.creditorsTitle : StringIds.debtorsTitle);
		activity.executeQuery(this, projection, null, null);
		return rootView;
	}	
	
	@Override public void onListItemClick(ListView l, View v, int position, long id) {
		Uri uri = ContentUris.withAppendedId(dataUri, id);
		String action = activity.getIntent().getAction();
		// In pick mode the row URI is set as the activity result instead of opening the editor.
		if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
			activity.setResult(Activity.RESULT_OK, (new Intent()).setData(uri));
		} else {
			activity.launchActivityWithCallback(CreditorsEditor.class, 1, null, null, new Intent(Intent.ACTION_EDIT, uri));
		}
	}	
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2: {
			// While the premium banner is visible, adding opens the premium screen on slide 2
			// instead of the editor.
			if (premiumBanner != null && premiumBanner.getVisibility() != View.GONE) {
				Intent intent = new Intent(activity, PremiumActivity.class);
				intent.putExtra("premiumSlide", 2);
				startActivity(intent);
				return true;
			}
			activity.launchActivityWithCallback(CreditorsEditor.class, 1, null, null, new Intent(Intent.ACTION_INSERT, dataUri));
		    return true;
		}
		case 3: {
			// The filter screen uses request code 2 and gets the current filter bundle, if any, so
			// it starts from the active filter.
			activity.launchActivityWithCallback(CreditorsFilter.class, 2, null, null, listFilter != null ? (new Intent()).setData(dataUri).putExtras(listFilter) : (new Intent()).setData(dataUri));
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}	
	
	@Override public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		boolean haveItems = getListAdapter() != null && getListAdapter().getCount() > 0;
		if (haveItems) {
			// Alternative actions are offered for the selected item; the first match gets a
			// keyboard shortcut and an icon.
			Uri uri = ContentUris.withAppendedId(dataUri, getSelectedItemId());
			Intent[] specifics = new Intent[1];
			specifics[0] = new Intent(Intent.ACTION_EDIT, uri);
			MenuItem[] items = new MenuItem[1];
			Intent intent = new Intent(null, uri);
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, null, specifics, intent, 0, items);
			if (items[0] != null) {
				items[0].setShortcut('1', 'e');
				items[0].setIcon(AppUtils.incomeTypeId);
			}
		} else {
			// With no rows, the alternative group is removed.
			menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
		}
	}
}
