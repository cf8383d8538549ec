/*
 * Lists currencies from the currency content URI, with a row count footer, edit and delete in the
 * context menu, and an add action. The adapter shows the user number and name as loaded, appends
 * the short name to the full name, and turns the default flag into a label shown only on the
 * default currency. Each load reports the row count to a BaseNavigationActivity host. Edits and
 * inserts go through CurrencyEditor with request code 1.
 */
package com.midabex.homebuh.lists;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ui.activity.BaseNavigationActivity;
import com.midabex.homebuh.ui.activity.CurrencyEditor;
import com.midabex.homebuh.ui.activity.PremiumActivity;
import com.midabex.homebuh.util.AppUtils;

public class CurrencyList2 extends TransactionListFragment2 {
	/**
	 * Indexes matter: setViewText reads CurDefault at 1 and NameShort at 4.
	 */
	private static final String[] projection = new String[] {
		"_id",
		"CurDefault",
		"NameCurrency",
		"NameFull",
		"NameShort",
		"NumCurrencyUser",
	};

	@Override public void refreshData() {
		// A call before onCreateView has built the adapter does nothing.
		if (cursorAdapter != null) {
			cursorAdapter.changeCursor(null);
			activity.executeQuery(this, projection, null, null);
		};
	}
	
	/**
	 * Uses the adapter's row count, which is 0 before the first load.
	 */
	@Override public void onListUpdated() {
		((TextView)extraView.findViewById(ResourceIds.footerCount)).setText(getText(StringIds.countLabel)+" "+getListAdapter().getCount());
	}
	
	@Override public void onCursorLoaded(Cursor cursor) {
		super.onCursorLoaded(cursor);
		// The base class handles the cursor first, so the count sent to the activity is current.
		if (cursorAdapter != null && activity instanceof BaseNavigationActivity) ((BaseNavigationActivity)activity).requestSelection(cursorAdapter.getCount());
	}
	
	@Override public boolean onContextItemSelected(MenuItem menuItem) {
		// Context item callbacks reach every fragment on screen. Items are added under the
		// randomId group, so only this fragment's own items are handled.
		if (menuItem.getGroupId() != randomId) return false;
		AdapterView.AdapterContextMenuInfo menuInfo;
		try { menuInfo = (AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo(); } catch (ClassCastException e) {
			Log.e("CurrencyList", "bad menuInfo", e);
			return false;
		}
		Uri uri = ContentUris.withAppendedId(dataUri, menuInfo.id);
		switch (menuItem.getItemId()) {
		case 1: {
			confirmDelete(uri);
			return true;
		}
		case 5: {
			activity.launchActivityWithCallback(CurrencyEditor.class, 1, null, null, new Intent(Intent.ACTION_EDIT, uri));
		    return true;
		}
		}
		return false;
	}
	
	@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try { info = (AdapterView.AdapterContextMenuInfo) menuInfo; } catch (ClassCastException e) {
			Log.e("CurrencyList", "bad menuInfo", e);
			return;
		}
		// Guards against a context menu opened before the adapter is set.
		if (getListAdapter() == null) return;
		Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
		if (cursor == null) return;
		// The footer row reports id -1 and gets no menu.
		if (info.id == -1) return;
		menu.setHeaderTitle(cursor.getString(2));
		menu.add(randomId, 5, 0, StringIds.menuEdit);
		// Delete is offered only when more than one currency exists, so the last one can't be
		// removed from here.
		if (cursor.getCount() > 1) menu.add(randomId, 1, 0, StringIds.menuDelete);
	 }

	@SuppressLint("InlinedApi")
	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The add item is left out only when both alwaysShowAdd and alwaysShowFab are set.
		if (!alwaysShowAdd || !alwaysShowFab) menu.add(Menu.NONE, 2, Menu.NONE, StringIds.menuAdd).setIcon(AppUtils.accountTypeId).
				setShowAsAction(alwaysShowAdd ? MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT : MenuItem.SHOW_AS_ACTION_NEVER);
		Intent intent = new Intent(null, dataUri);
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// Lets other apps' activities that handle this URI in CATEGORY_ALTERNATIVE add their
		// entries.
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(activity, CurrencyList2.class), null, intent, 0, null);
	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Defaults to the currency list URI when the caller gave none.
		if (dataUri == null) dataUri = HomeBuhContract.CurrencyContract.contentUri;
		addEmptyView(StringIds.emptyList);
		cursorAdapter = new SimpleCursorAdapter(activity, ResourceIds2.currencyListItem, null,
			new String[] {"NumCurrencyUser", "NameCurrency", "NameFull", "CurDefault"},
			new int[] {ResourceIds.numberText, ResourceIds.currencyNameText, ResourceIds.fullNameText, ResourceIds.noteText}
			) {
			@Override public void setViewText(TextView tv, String text) {
				// Number and name are shown as loaded. The full name gets the short name appended,
				// e.g. "Euro" and "EUR" show as "Euro / EUR".
				if (tv.getId() == ResourceIds.numberText || tv.getId() == ResourceIds.currencyNameText) ;
				else if (tv.getId() == ResourceIds.fullNameText) text += " / "+getCursor().getString(4); 
				else if (tv.getId() == ResourceIds.noteText) { 
					// CurDefault 0 hides the note, and 1 replaces its text with the
					// default-currency label, so only the default row shows it.
					tv.setVisibility(getCursor().getLong(1) == 0 ? View.GONE : View.VISIBLE);
					if (getCursor().getLong(1) == 1) text = getText(StringIds.defaultCurrency).toString();
				};
				super.setViewText(tv, text);
			}
		};
		
		extraView = View.inflate(activity, ResourceIds2.listFooter, null);
		setupPremiumFooter(extraView);
		// Depending on alwaysShowListFooter, the footer is pinned under the list or scrolls as a
		// list footer.
		if (alwaysShowListFooter) addBottomView(extraView); else {
			listView.addFooterView(extraView);
		}
		setListAdapter(cursorAdapter);
		// No cursor exists yet, so the count shows 0 until the query delivers.
		onListUpdated();
		activity.executeQuery(this, projection, null, null);
		return rootView;
	}
	
	@Override public void onListItemClick(ListView l, View v, int position, long id) {
		// Taps on the footer row (id -1) are ignored.
		if (id == -1) return;
		Uri uri = ContentUris.withAppendedId(dataUri, id);
		String action = activity.getIntent().getAction();
		// In pick mode the row URI is returned as the activity result instead of opening the
		// editor.
		if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) activity.setResult(Activity.RESULT_OK, (new Intent()).setData(uri));
		else activity.launchActivityWithCallback(CurrencyEditor.class, 1, null, null, new Intent(Intent.ACTION_EDIT, uri));
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2: {
			// While the premium banner is visible, adding opens the premium screen instead of the
			// editor.
			if (premiumBanner != null && premiumBanner.getVisibility() != View.GONE) {
				startActivity(new Intent(activity, PremiumActivity.class));
				return true;
			}
			// From 8 currencies on, a warning dialog asks first, and only OK opens the editor;
			// below 8 the editor opens directly.
			if (getListAdapter().getCount() >= 8) {
				new AlertDialog.Builder(activity)
					.setMessage(StringIds.manyCurrenciesWarning)
					.setPositiveButton(StringIds.dialogOk, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
						activity.launchActivityWithCallback(CurrencyEditor.class, 1, null, null, new Intent(Intent.ACTION_INSERT, dataUri));
					}}).setNegativeButton(StringIds.dialogCancel, null).show().setOwnerActivity(activity);
			} else activity.launchActivityWithCallback(CurrencyEditor.class, 1, null, null, new Intent(Intent.ACTION_INSERT, dataUri));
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
			// shortcut and an icon, and with no rows the group is removed.
			Uri uri = ContentUris.withAppendedId(dataUri, getSelectedItemId());
			Intent[] specifics = new Intent[1]; specifics[0] = new Intent(Intent.ACTION_EDIT, uri);
			MenuItem[] items = new MenuItem[1];
			Intent intent = new Intent(null, uri); intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, null, specifics, intent, 0, items);
			if (items[0] != null) { items[0].setShortcut('1', 'e'); items[0].setIcon(AppUtils.incomeTypeId); }
		} else menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
	}
}
