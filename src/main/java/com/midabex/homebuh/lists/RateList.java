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

import com.midabex.homebuh.HomeBuhContract.RateContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ui.activity.RateEditor;
import com.midabex.homebuh.util.AppUtils;

public class RateList extends TransactionListFragment2 {
	
	private static final String[] PROJECTION = new String[] {
		"_id",
		"MyCurrency",
		"MyCurrency_id",
		"Rate",
		"MyDate"
	};
	
	@Override
	public void refreshData() {
		if (cursorAdapter != null) {
			// The date tracking is reset so that comparisons do not carry over from the cursor
			// being replaced.
			pauseTimestamp = 0L;
	        // The list is cleared until the new query delivers a cursor.
	        cursorAdapter.changeCursor(null);
	        activity.executeQuery(this, PROJECTION, null, null);
		}
    }
	
	@Override
	public void onListUpdated() {
		TextView txtLbl_Total = extraView.findViewById(ResourceIds.txtLbl_Total);
		txtLbl_Total.setText(getText(StringIds.totalLabel).toString() + " " + getListAdapter().getCount());
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only items added with randomId in onCreateContextMenu are handled. Context item
		// selections can reach other fragments' menus, and returning false lets them pass on.
		if (item.getGroupId() != randomId) {
			return false;
		}

		AdapterView.AdapterContextMenuInfo menuInfo;
		try {
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			Log.e("RateList", "bad menuInfo", e);
			return false;
		}

		Uri uri = ContentUris.withAppendedId(dataUri, menuInfo.id);
		switch (item.getItemId()) {
		// Item ids 1 and 5 must match the ids given to menu.add in onCreateContextMenu.
		case 1:
			confirmDelete(uri);
			break;
		case 5:
			activity.launchActivityWithCallback(RateEditor.class, 1,
					null, null, new Intent(Intent.ACTION_EDIT, uri));
			break;
		default:
			return false;
		}
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e("RateList", "bad menuInfo", e);
			return;
		}

		Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
		// Rows with id -1, such as the list footer, have no rate record and get no menu.
		if (cursor == null || info.id == -1) {
			return;
		}

		// The menu header combines the row's date (column 4) and currency name (column 1).
		itemName = AppUtils.formatTimestamp(activity, cursor.getLong(4)) + " " + cursor.getString(1);
		menu.setHeaderTitle(itemName);
		menu.add(randomId, 5, 0, StringIds.menuEdit);
		menu.add(randomId, 1, 0, StringIds.menuDelete);
	}
	
	@SuppressLint("InlinedApi")
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		super.onCreateOptionsMenu(menu, inflater);
		
		// The add item is left out only when both alwaysShowAdd and alwaysShowFab are set.
		if (!alwaysShowAdd || !alwaysShowFab) {
			menu.add(0, 2, 0, StringIds.menuInsert)
				.setIcon(AppUtils.accountTypeId)
					.setShowAsAction(alwaysShowAdd ? MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);
		}

		// Generate any additional actions that can be performed on the
		// overall list; this allows other applications to extend
		// our menu with their own actions.
		Intent intent = new Intent(null, dataUri);
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(
				Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(activity, RateList.class),
				null, intent, 0, null);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		if (dataUri == null) {
			dataUri = RateContract.contentUri;
		}

		addEmptyView(StringIds.emptyList);

        cursorAdapter = new SimpleCursorAdapter(activity, ResourceIds2.rateListItem, null, new String[] { "MyCurrency", "Rate" }, new int[] { ResourceIds.left, ResourceIds.amount
        }) {

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				
				TextView labelView = view.findViewById(ResourceIds.label);

				// Binding is not always sequential: after a scroll back or a jump, pauseTimestamp still
				// holds the date of some other row. Reading the previous row's date (column 4,
				// MyDate) restores the rule that a row shows a date header only when its date
				// differs from the row above. The cursor is moved back so the parent bindView
				// reads the current row.
				if (selectedIndex + 1 != cursor.getPosition() && !cursor.isFirst() && !cursor.isBeforeFirst()) {
					cursor.moveToPrevious();
					pauseTimestamp = cursor.getLong(4);
					cursor.moveToNext();
				}

				selectedIndex = cursor.getPosition();
				// The first row always gets a header. For dates A, A, B, headers appear on rows 0
				// and 2, and row 1 hides its header.
				if (cursor.isFirst() || cursor.getLong(4) != pauseTimestamp) {
					pauseTimestamp = cursor.getLong(4);

					String rowDate = AppUtils.formatTimestamp(activity, cursor.getLong(4));
					labelView.setText(rowDate);
					applyThemeBackground((View) labelView.getParent());
					((View) labelView.getParent()).setVisibility(View.VISIBLE);
				} else {
					((View) labelView.getParent()).setVisibility(View.GONE);
				}

				super.bindView(view, context, cursor);
			}

            @Override
            public void setViewText(TextView view, String text) {
            	int columnId = view.getId();
        		if (columnId == ResourceIds.amount) {
        			Cursor cursor = getCursor();
        			// The Rate column is formatted with the decimals of the row's own currency
        			// (column 2, MyCurrency_id), not the app's current currency.
        			text = AppUtils.formatNumber(cursor.getDouble(3), (int) AppUtils.getCurrencyDecimals(activity, cursor.getLong(2)).get(1));
        		}
        		super.setViewText(view, text);
            }
        };

        // The footer must exist before onListUpdated reads txtLbl_Total from it. It is either
        // fixed below the list or scrolls as the list's last row.
        extraView = View.inflate(activity, ResourceIds2.listFooter, null);
        setupPremiumFooter(extraView);
        if (alwaysShowListFooter) {
			addBottomView(extraView);
		} else {
			listView.addFooterView(extraView);
		}

        setListAdapter(cursorAdapter);

		onListUpdated();
		
        activity.executeQuery(this, PROJECTION, null, null);
		return rootView;
    }
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (id == -1) return;
		Uri uri = ContentUris.withAppendedId(dataUri, id);

		String action = activity.getIntent().getAction();
		if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
			// The caller is waiting for us to return the item selected by
			// the user, so return it now.
			activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
		} else {
			// Launch activity to view/edit the currently selected item
			activity.launchActivityWithCallback(RateEditor.class, 1,
					null, null, new Intent(Intent.ACTION_EDIT, uri));
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			activity.launchActivityWithCallback(RateEditor.class, 1,
					null, null, new Intent(Intent.ACTION_INSERT, dataUri));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		
		super.onPrepareOptionsMenu(menu);
		
		// Edit and extension actions are offered only while the list has rows. Otherwise the
		// alternative group is removed.
		boolean haveItems = getListAdapter() != null && getListAdapter().getCount() > 0;

		// If there are any items in the list, then we need to generate the
		// actions that can be performed on the current selection.  This will
		// be a combination of our own specific actions along with any
		// extensions that can be found.
		if (haveItems) {

			// This is the selected item.
			Uri uri = ContentUris.withAppendedId(dataUri, getSelectedItemId());

			// Build menu...  always starts with the EDIT action...
			Intent[] specifics = new Intent[1];
			specifics[0] = new Intent(Intent.ACTION_EDIT, uri);
			MenuItem[] items = new MenuItem[1];

			// ... is followed by whatever other actions are available...
			Intent intent = new Intent(null, uri);
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, null, specifics, intent, 0, items);

			// Give a shortcut to the edit action.
			if (items[0] != null) {
				items[0].setShortcut('1', 'e');
				items[0].setIcon(AppUtils.incomeTypeId);
			}
		} else {
			menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
		}
	}
	
}
