/*
 * Shows account-to-account transfers as a list with a date header before each new date and a
 * footer row count, and offers add, edit, duplicate, delete and filter actions. onCreateView
 * builds the adapter and footer, then asks the host activity to run the query with the projection;
 * onListUpdated rewrites the count. The editor is launched with result code 1 and the filter with
 * code 2. The adapter keeps pauseTimestamp and selectedIndex between rows to decide whether a row
 * starts a new date.
 */
package com.midabex.homebuh.lists;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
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

import com.midabex.homebuh.filter.TransferFilter;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ui.activity.BaseListActivity;
import com.midabex.homebuh.ui.activity.TransferEditor;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.homebuh.util.DateFormats;

public class TransferListFragment extends TransactionListFragment2 {
	
	/**
	 * Columns are read by index elsewhere (1 AccountIn, 2 AccountOut, 5 MyDate, 6 MyMoney, 7 Note,
	 * 9 and 10 the images), so reordering this array breaks those reads.
	 */
	private static final String[] projection = new String[] { 
		BaseColumns._ID, 
		"AccountIn", "AccountOut",
		"AccountIn_id", "AccountOut_id", 
		"MyDate", "MyMoney", "Note", "NumCurrency", "AccountIn_image", "AccountOut_image"
	};

	@Override
	public String getPreferencesName() {
		// The prefix keeps this list's preferences apart from other lists that share the parent's
		// base name.
		return "AccountTransfer" + super.getPreferencesName();
	}

	@Override
	public void refreshData() {
		// Clears the remembered date so stale grouping from the previous data is not used.
		this.pauseTimestamp = 0L;
		
		// The query only runs again once onCreateView has built the adapter; changeCursor(null)
		// empties the list and closes the old cursor until new results arrive.
		if(this.cursorAdapter != null) {
			this.cursorAdapter.changeCursor(null);
			this.activity.executeQuery(this, projection, null, null);
		}
	}

	@Override
	public void onResultReceived(Intent data, Integer resultType) {
		// Code 1 comes back from TransferEditor; a changed transfer alters balances, so the
		// account URIs are notified too. Other codes, such as 2 from the filter, go to the parent.
		switch(resultType.intValue()) {
		case 1:
			refreshData();
			this.activity.getContentResolver().notifyChange(HomeBuhContract.AccountsContract.contentUri, null);
			this.activity.getContentResolver().notifyChange(HomeBuhContract.AccountsDetailsByDateContract.contentUri, null);
			break;
		default:
			super.onResultReceived(data, resultType);
		}
	}

	/**
	 * Puts the count label, a space and the adapter's row count into the footer, e.g. the label
	 * followed by " 12"; extraView must already exist, so this runs only after onCreateView
	 * inflates it.
	 */
	@Override
	@SuppressLint("SetTextI18n")
	public void onListUpdated() {
		((TextView)this.extraView.findViewById(ResourceIds.countText)).setText(new StringBuilder().append(getText(StringIds.countLabel)).append(" ").append(getListAdapter().getCount()).toString());
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only items in this fragment's randomId group are handled, so menus from other fragments
		// fall through.
		if(item.getGroupId() != randomId)
			return false;

		AdapterView.AdapterContextMenuInfo menuInfo;
		try {
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			Log.e("TransferList", "bad menuInfo", e);
			return false;
		}

		// menuInfo.id is the row's _ID, which gives the single-transfer URI.
		Uri transferUri = ContentUris.withAppendedId(this.dataUri, menuInfo.id);
		// These ids match the items added in onCreateContextMenu: 9 duplicate, 5 edit, 1 delete.
		switch(item.getItemId()) {
		default:
			return false;
		case 1: // '\001'
			confirmDelete(transferUri);
			break;
		case 5: // '\005'
			this.activity.launchActivityWithCallback(TransferEditor.class, 1, null, null, new Intent("android.intent.action.EDIT", transferUri));
			break;
		case 9: // '\t'
			// Duplicating opens the editor on the collection URI and passes the source transfer's
			// URI as an extra.
			this.activity.launchActivityWithCallback(TransferEditor.class, 1, null, null, new Intent("android.intent.action.INSERT_OR_EDIT", this.dataUri).putExtra("dublicateUri", transferUri.toString()));
			break;
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e("TransferList", "bad menuInfo", e);
			return;
		}

		Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
		// A null cursor or id -1 (such as the footer row) gets no menu.
		if(cursor == null || info.id == -1L) {
			return;
		} else {
			// Column 2 (AccountOut) is shown first and column 1 (AccountIn) second.
			String fromAcoount = cursor.getString(2);
			String toAcoount = cursor.getString(1);
			double money = cursor.getDouble(6);
			// The amount uses the first decimals entry for the current currency, giving a title
			// like "from - to (amount)".
			this.itemName = fromAcoount + " - " + toAcoount + " (" + AppUtils.formatNumber(money, AppUtils.getCurrencyDecimals(this.activity, Long.parseLong(this.activity.getCurrentCurrency())).get(0)) + ")";
			menu.setHeaderTitle(this.itemName);
			menu.add(this.randomId, 9, 0, StringIds.duplicate);//duplicate
			menu.add(this.randomId, 5, 0, StringIds.edit); //edit
			menu.add(this.randomId, 1, 0, StringIds.delete); //delete
			return;
		}
	}

	@Override
	@SuppressLint("InlinedApi")
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		// The currency spinner is added only when the host is a BaseListActivity.
		if(activity instanceof BaseListActivity)
			((BaseListActivity)activity).setupCurrencySpinner(menu);
		
		super.onCreateOptionsMenu(menu, inflater);
		
		// The add item is skipped only when both alwaysShowAdd and alwaysShowFab are true;
		// otherwise it appears in the bar or overflow, depending on alwaysShowAdd.
		if(!this.alwaysShowAdd.booleanValue() || !this.alwaysShowFab)
			menu.add(Menu.NONE, 2, Menu.NONE, StringIds.add).setIcon(AppUtils.accountTypeId).setShowAsAction(this.alwaysShowAdd.booleanValue() ? MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT : MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(Menu.NONE, 3, Menu.NONE, StringIds.filter).setIcon(AppUtils.cashTypeId).setShowAsAction(this.alwaysShowAdd.booleanValue() ? MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT : MenuItem.SHOW_AS_ACTION_NEVER);
		Intent intent = new Intent(null, this.dataUri);
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// Group 4 << 16 holds alternative actions for the whole transfer collection.
		menu.addIntentOptions(4 << 16, 0, 0, new ComponentName(this.activity, TransferListFragment.class), null, intent, 0, null);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Add opens the editor with code 1; filter opens with code 2 and receives the current
		// filter bundle, if any, to start from.
		switch(item.getItemId()) {
		case 2:
			this.activity.launchActivityWithCallback(TransferEditor.class, 1, null, null, new Intent("android.intent.action.INSERT", this.dataUri));
			return true;
		case 3:
			this.activity.launchActivityWithCallback(TransferFilter.class, 2, null, null, this.listFilter != null ? new Intent().putExtras(this.listFilter) : null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// With rows present, an edit entry for the selected item is added to group 4 << 16; with
		// none, that whole group is removed, including the collection alternatives added in
		// onCreateOptionsMenu.
		if(getListAdapter() != null && getListAdapter().getCount() > 0) {
			Uri uri = ContentUris.withAppendedId(this.dataUri, getSelectedItemId());
			Intent editIntent = new Intent("android.intent.action.EDIT", uri);
			Intent specifics[] = { editIntent };
			MenuItem items[] = new MenuItem[1];
			Intent intent = new Intent(null, uri);
			intent.addCategory("android.intent.category.ALTERNATIVE");
			menu.addIntentOptions(4 << 16, 0, 0, null, specifics, intent, 0, items);
			// items[0] holds the item made for editIntent, if one was added, so it gets a shortcut
			// and icon.
			if(items[0] != null) {
				items[0].setShortcut('1', 'e');
				items[0].setIcon(AppUtils.incomeTypeId);
			}
		} else {
			menu.removeGroup(4 << 16);
		}
	}

	@Override
	public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		super.onCreateView(inflater, container, bundle);
		// A URI set before this point is kept; otherwise the transfer content URI is used.
		if(this.dataUri == null) {
			this.dataUri = HomeBuhContract.AccountTransferContract.contentUri;
		}
		restoreFilter(bundle);
		addEmptyView(StringIds.emptyTransfers);
		// Starts with no cursor; the four mapped columns are bound through setViewText below.
		this.cursorAdapter = new SimpleCursorAdapter(this.activity, ResourceIds2.transferListItem, null, new String[] { "AccountIn", "AccountOut", "Note", "MyMoney" }, new int[] { 
			ResourceIds.accountInName, 
			ResourceIds.accountOutName, 
			ResourceIds.note, 
			ResourceIds.sumValue }) {

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				TextView tDate = view.findViewById(ResourceIds.dateText);
				// When this row does not directly follow the last bound row (scrolling back or
				// jumping), the previous row's date is read so the header test compares against
				// the true neighbour.
				if(TransferListFragment.this.selectedIndex + 1 != cursor.getPosition() && !cursor.isFirst() && !cursor.isBeforeFirst())
				{
					cursor.moveToPrevious();
					TransferListFragment.this.pauseTimestamp = cursor.getLong(5);
					cursor.moveToNext();
				}
				// Remembers this position so the next row can tell whether it follows on.
				TransferListFragment.this.selectedIndex = cursor.getPosition();
				// the date header is shown only on the first row of each date
				if(!cursor.isFirst() && cursor.getLong(5) == TransferListFragment.this.pauseTimestamp.longValue())
				{
					((View)tDate.getParent()).setVisibility(View.GONE);
				} else
				{
					// A new date shows the header and becomes the date later rows compare against.
					TransferListFragment.this.pauseTimestamp = cursor.getLong(5);
					tDate.setText(AppUtils.formatTimestamp(TransferListFragment.this.activity, Long.valueOf(cursor.getLong(5))));
					TransferListFragment.this.applyThemeBackground((View)tDate.getParent());
					((View)tDate.getParent()).setVisibility(View.VISIBLE);
				}
				super.bindView(view, context, cursor);
			}

			@Override
			public void setViewText(TextView view, String text) {
				Cursor cursor = getCursor();
				if(view.getId() == ResourceIds.accountInName) //acc_in_name
				{
					// A 3dp gap only when an icon exists, rounded to pixels: density 2 gives 6.5,
					// cast to 6.
					view.setCompoundDrawablePadding(cursor.isNull(9) ? 0 : (int)(3F * TransferListFragment.this.activity.density + 0.5F));
					view.setCompoundDrawablesWithIntrinsicBounds(
						cursor.isNull(9) ? null:
						AppUtils.mapMenuId(Integer.valueOf(DateFormats.toOldCode(cursor.getInt(9)))) == null ? null : ResourcesCompat.getDrawable(TransferListFragment.this.getResources(), AppUtils.mapMenuId(Integer.valueOf(DateFormats.toOldCode(cursor.getInt(9)))).intValue(), null)
						, null, null, null);
				} else
				if(view.getId() == ResourceIds.accountOutName)//acc_out_name
				{
					// Same as the incoming account, but using the outgoing image in column 10.
					view.setCompoundDrawablePadding(cursor.isNull(10) ? 0 : (int)(3F * TransferListFragment.this.activity.density + 0.5F));
					view.setCompoundDrawablesWithIntrinsicBounds(
						cursor.isNull(10) ? null : AppUtils.mapMenuId(Integer.valueOf(DateFormats.toOldCode(cursor.getInt(10)))) == null ? null : ResourcesCompat.getDrawable(TransferListFragment.this.getResources(), AppUtils.mapMenuId(Integer.valueOf(DateFormats.toOldCode(cursor.getInt(10)))).intValue(), null)
						, null, null, null);
				} else
				if(view.getId() == ResourceIds.sumValue)//sum_value
				{
					double amount = cursor.getDouble(6);
					// Replaces the raw column text with the amount formatted to the current
					// currency's decimals.
					text = AppUtils.formatNumber(amount, AppUtils.getCurrencyDecimals(TransferListFragment.this.activity, Long.parseLong(TransferListFragment.this.activity.getCurrentCurrency())).get(0));
				} else 
				if(view.getId() == ResourceIds.note)//notes
				{
					// Notes that are null or only whitespace are hidden.
					view.setVisibility(cursor.isNull(7) || text.trim().isEmpty() ? View.GONE : View.VISIBLE);
				}
				super.setViewText(view, text);
			}
		};
		// The footer holds the count text; it is pinned at the bottom or scrolls as a list footer,
		// depending on alwaysShowListFooter.
		this.extraView = View.inflate(this.activity, ResourceIds2.listFooter, null);
		setupPremiumFooter(this.extraView);
		if(this.alwaysShowListFooter) {
			addBottomView(this.extraView);
		} else {
			this.listView.addFooterView(this.extraView);
		}
		setListAdapter(this.cursorAdapter);
		// Shows a count of 0 until the query's results arrive.
		onListUpdated();
		this.activity.executeQuery(this, projection, null, null);
		return this.rootView;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// The footer row has id -1 and is ignored.
		if (id == -1) return;
		Uri transferUri = ContentUris.withAppendedId(this.dataUri, id);
		String action = this.activity.getIntent().getAction();
		// In pick or get-content mode the tapped transfer's URI becomes the activity result
		// instead of opening it.
		if("android.intent.action.PICK".equals(action) || "android.intent.action.GET_CONTENT".equals(action)) {
			this.activity.setResult(Activity.RESULT_OK, new Intent().setData(transferUri));
			return;
		} else {
			// Otherwise the editor opens with code 1, so returning from it reloads the list.
			this.activity.launchActivityWithCallback(TransferEditor.class, 1, null, null, new Intent("android.intent.action.EDIT", transferUri));
			return;
		}
	}
	
}
