/*
 * Shows account-to-account transfers as an expandable list: the group cursor holds one row per
 * date from the transfer-group URI, and each expanded group runs its own query for the transfers
 * with that exact date. Clicks and menus open the transfer editor with request code 1 or the
 * filter screen with code 25, and onResultReceived handles each code when the result comes back.
 * The footer count is queried straight from the content resolver using the shared filterSql field,
 * so onCreateView must inflate extraView before onListUpdated first runs.
 */
package com.midabex.homebuh.lists;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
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
import android.widget.ExpandableListView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract.AccountTransferContract;
import com.midabex.homebuh.HomeBuhContract.AccountTransferGroupContract;
import com.midabex.homebuh.HomeBuhContract.AccountsContract;
import com.midabex.homebuh.HomeBuhContract.AccountsDetailsByDateContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.filter.TransferFilter;
import com.midabex.homebuh.ui.activity.BaseListActivity;
import com.midabex.homebuh.ui.activity.TransferEditor;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.homebuh.util.DateFormats;

public class TransferList extends ExpandableCursorFragment {

	/**
	 * Code 1 follows any editor launch from this fragment; notifying the account URIs makes
	 * observers of account totals re-query after a transfer changed. Code 25 is the filter screen;
	 * its extras become the stored filter and the list is reloaded, so that screen is expected to
	 * return a non-null Intent.
	 */
	@Override
	public void onResultReceived(Intent data, Integer requestCode) {
		super.onResultReceived(data, requestCode);
		switch (requestCode) {
			case 1: {
				activity.getContentResolver()
					.notifyChange(AccountsContract.contentUri, null);
				activity.getContentResolver()
					.notifyChange(AccountsDetailsByDateContract.contentUri, null);
				break;
			}
			case 25: {
				listFilter = data.getExtras();
				applyFilter(listFilter);
				refreshData();
				break;
			}
		}
	}
	
	/**
	 * Read as a single row whose column 0 holds the row count in onListUpdated.
	 */
	private static final String[] COUNT_PROJECTION = new String[] { BaseColumns._COUNT };

	/**
	 * Column 1, MyDate, is read by index in bindGroupView and getChildrenCursor.
	 */
	private static final String[] GROUP_PROJECTION = new String[] {
		"_id", "MyDate" };

	/**
	 * Positions are read by index elsewhere (1 AccountIn, 2 AccountOut, 6 MyMoney, 7 Note, 9 and
	 * 10 images), so reordering this array breaks binding and the context menu title.
	 */
	private static final String[] ACCOUNT_PROJECTION = new String[] {
		"_id", "AccountIn", "AccountOut", "AccountIn_id",
		"AccountOut_id", "MyDate",
		"MyMoney", "Note", "NumCurrency", "AccountIn_image", "AccountOut_image" };
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		ExpandableListView.ExpandableListContextMenuInfo info;
		try {
			info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e("TransferList", "bad menuInfo", e);
			return;
		}

		// Group rows are date headers with no single transfer behind them, so only child rows get
		// edit, duplicate and delete.
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		
		// Only create a context menu for child items
		if (type != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			return;
		}

		int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);

		Cursor cursor = (Cursor) getAdapter().getChild(groupPos, childPos);
		if (cursor == null || info.id == -1) {
			return;
		}

		// The title reads "AccountOut - AccountIn (amount)", with decimals taken from element 0 of
		// the decimals for the currently selected currency id.
		itemName = cursor.getString(2) + " - " + cursor.getString(1) + " ("
				+ AppUtils.formatNumber(cursor.getDouble(6), (int) AppUtils.getCurrencyDecimals(activity, Long.parseLong(activity.getCurrentCurrency())).get(0)) + ")";
		menu.setHeaderTitle(itemName);
		// Item ids 9, 5 and 1 are the ones onContextItemSelected matches; the randomId group marks
		// them as this fragment's own.
		menu.add(randomId, 9, 0, StringIds.menuDuplicate);
		menu.add(randomId, 5, 0, StringIds.menuEdit);
		menu.add(randomId, 1, 0, StringIds.menuDelete);
	}
	
	/**
	 * Returning true consumes the click; edits use request code 1 so onResultReceived refreshes
	 * the account URIs afterwards.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Uri uri = ContentUris.withAppendedId(dataUri, id);

		String action = activity.getIntent().getAction();
		if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
			// The caller is waiting for us to return the item selected by
			// the user, so return it now.
			activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
		} else {
			// Launch activity to view/edit the currently selected item
			activity.launchActivityWithCallback(TransferEditor.class, 1,
					null, null, new Intent(Intent.ACTION_EDIT, uri));
		}
		return true;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context menu callbacks can reach other fragments of the activity; returning false leaves
		// items from another group to them.
		if (item.getGroupId() != randomId) {
			return false;
		}

		ExpandableListView.ExpandableListContextMenuInfo menuInfo;
		try {
			menuInfo = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			Log.e("TransferList", "bad menuInfo", e);
			return false;
		}

		Uri uri = ContentUris.withAppendedId(dataUri, menuInfo.id);
		switch (item.getItemId()) {
		case 1:
			confirmDelete(uri);
			break;
		case 5:
			activity.launchActivityWithCallback(TransferEditor.class, 1,
					null, null, new Intent(Intent.ACTION_EDIT, uri));
			break;
		// Duplicating opens the editor in insert-or-edit mode on the base URI and passes the
		// source row's URI as a string extra.
		case 9:
			activity.launchActivityWithCallback(TransferEditor.class, 1,
					null, null, new Intent(Intent.ACTION_INSERT_OR_EDIT, dataUri).putExtra("dublicateUri", uri.toString()));
			break;
		default:
			return false;
		}
		return true;
	}
	
	@SuppressLint("InlinedApi")
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		// The currency spinner is only set up when the host is a BaseListActivity.
		if (activity instanceof BaseListActivity) {
	    	activity.setupCurrencySpinner(menu);
		}
    	
		super.onCreateOptionsMenu(menu, inflater);

		// The insert item is skipped only when both alwaysShowAdd and alwaysShowFab are set; with
		// alwaysShowAdd false it goes to the overflow menu.
		if (!alwaysShowAdd || !alwaysShowFab) {
			menu.add(0, 2, 0, StringIds.menuInsert)
				.setIcon(AppUtils.accountTypeId)
					.setShowAsAction(alwaysShowAdd ? MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);
		}

		// The filter item is always added, and its placement follows the same alwaysShowAdd flag
		// as the insert item.
		menu.add(0, 3, 0, StringIds.menuFilter)
			.setIcon(AppUtils.cashTypeId)
				.setShowAsAction(alwaysShowAdd ? MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);
		
		// Generate any additional actions that can be performed on the
		// overall list; this allows other applications to extend
		// our menu with their own actions.
		Intent intent = new Intent(null, dataUri);
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(
				Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(activity, TransferList.class),
				null, intent, 0, null);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// A URI set before the view is created is kept; the transfer URI is only the default.
		if (dataUri == null) {
			dataUri = AccountTransferContract.contentUri;
		}
		
		((HBApp) activity.getApplication()).getCurrencyId();
		
		restoreFilter(savedInstanceState);
		
		addEmptyView(StringIds.emptyList);

        // The adapter starts with no group cursor; groups bind MyDate to the label, and children
        // bind four columns to the from, to, note and amount views.
        treeAdapter = new SimpleCursorTreeAdapter(activity, null, ResourceIds2.dateGroupItem, new String[] { "MyDate" }, new int[] { ResourceIds.label }, ResourceIds2.transferListItem,
        		new String[] { "AccountIn", "AccountOut", "Note", "MyMoney" }, new int[] {
                	ResourceIds.from, ResourceIds.to, ResourceIds.note, ResourceIds.amount }) {

        	@Override
        	public void bindChildView(View view, Context context, Cursor cursor,
        			boolean isLastChild) {
        		
        		TextView fromView = view.findViewById(ResourceIds.from);
        		// Tags must be set before super.bindChildView, because that call runs setViewText,
        		// which reads them to choose the account icon.
        		fromView.setTag(cursor.isNull(9) ? null : cursor.getInt(9));
        		TextView toView = view.findViewById(ResourceIds.to);
        		toView.setTag(cursor.isNull(10) ? null : cursor.getInt(10));
        		
        		TextView noteView = view.findViewById(ResourceIds.note);
				// A note that is null or only whitespace hides its view instead of showing an
				// empty line.
				noteView.setVisibility(!cursor.isNull(7) && !cursor.getString(7).trim().isEmpty() ? View.VISIBLE : View.GONE);

				TextView amountView = view.findViewById(ResourceIds.amount);
    			// The amount is formatted here with the current account name and currency
    			// decimals; setViewText skips the amount view so the raw MyMoney text does not
    			// replace it.
    			amountView.setText(AppUtils.formatAmountWithCurrency(cursor.getDouble(6), activity.currentAccountName, (int)AppUtils.getCurrencyDecimals(activity, Long.parseLong(activity.getCurrentCurrency())).get(0)));

        		super.bindChildView(view, context, cursor, isLastChild);
        	}
        	
			@Override
            protected void bindGroupView(View view, Context context, Cursor cursor,
            		boolean isExpanded) {
            	
            	TextView labelView = view.findViewById(ResourceIds.label);

                // The raw timestamp becomes a formatted date here; setViewText returns early for
                // the label so this text stays.
                String rowDate = AppUtils.formatTimestamp(activity, cursor.getLong(1));
                labelView.setText(rowDate);
                applyThemeBackground((View) labelView.getParent());
                
                super.bindGroupView(view, context, cursor, isExpanded);
            }
            
            @Override
			protected Cursor getChildrenCursor(Cursor groupCursor) {
            	// Children match on exact equality, so a group whose MyDate is 86400000 gets the
            	// selection "MyDate=86400000".
            	return queryCursor(ACCOUNT_PROJECTION, "MyDate=" + groupCursor.getLong(1), null);
			}

            @Override
            public void setViewText(TextView view, String text) {
            	
            	int columnId = view.getId();
        		if (columnId == ResourceIds.label || columnId == ResourceIds.amount) {
        			// Already formatted in bindGroupView / bindChildView
        			return;
        		} else if (columnId == ResourceIds.from || columnId == ResourceIds.to) {
        			// Padding is 3 dp in pixels rounded to nearest, e.g. density 2.0 gives 6.5,
        			// truncated to 6; with no tag it is 0.
        			view.setCompoundDrawablePadding(view.getTag() == null ? 0 : (int) (activity.density * 3 + 0.5f));
        			
        			// A drawable is used only when a tag exists and mapMenuId returns an id;
        			// otherwise null clears any icon left on a reused row view.
        			Drawable imgg = (view.getTag() != null && AppUtils.mapMenuId(Integer.valueOf(DateFormats.toOldCode(((Integer)view.getTag()).intValue()))) != null)
        				? ResourcesCompat.getDrawable(getResources(), AppUtils.mapMenuId(Integer.valueOf(DateFormats.toOldCode(((Integer)view.getTag()).intValue()))).intValue(), null)
        				: null;
        				
        			view.setCompoundDrawablesWithIntrinsicBounds(imgg, null, null, null);
        		}
            	super.setViewText(view, text);
            }
        };
		
        // onListUpdated writes into this footer, so it has to exist before the call below.
        extraView = View.inflate(activity, ResourceIds2.listFooter, null);
        setupPremiumFooter(extraView);
        if (alwaysShowListFooter) {
			addBottomView(extraView);
		} else {
			listView.addFooterView(extraView);
		}

        setAdapter(treeAdapter);

		// The count comes from its own query, not the adapter, so it can be shown before the group
		// query finishes.
		onListUpdated();

        activity.executeQueryWithUri(this, GROUP_PROJECTION, null, null, AccountTransferGroupContract.contentUri);
		return rootView;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			activity.launchActivityWithCallback(TransferEditor.class, 1,
					null, null, new Intent(Intent.ACTION_INSERT, dataUri));
			return true;
		case 3:
            // The current filter is handed back to the filter screen so it opens with those
            // values; with no filter no Intent is passed.
            activity.launchActivityWithCallback(TransferFilter.class, 25, null, null, (listFilter != null) ? new Intent().putExtras(listFilter) : null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		
		super.onPrepareOptionsMenu(menu);
		
		// An item is only treated as selected when the selection is a child; a selected date
		// header counts as no selection.
		boolean haveItems = getAdapter() != null && getAdapter().getGroupCount() > 0;

		// If a child item is selected, then we need to generate the actions
		// that can be performed on the current selection.  This will be a
		// combination of our own specific actions along with any extensions
		// that can be found.
		if (haveItems) {
			long pos = getSelectedPosition();
			haveItems = ExpandableListView.getPackedPositionType(pos) == ExpandableListView.PACKED_POSITION_TYPE_CHILD;
		}
		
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
			// With no child selected, alternative actions added earlier are removed so they cannot
			// target a missing item.
			menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
		}
	}
	
	@Override
	public void refreshData() {
		// The adapter exists only after onCreateView, so a refresh before then does nothing.
		if (treeAdapter != null) {
			treeAdapter.changeCursor(null);
			activity.executeQueryWithUri(this, GROUP_PROJECTION, null, null, AccountTransferGroupContract.contentUri);
		}
	}
	
	@Override
	public void onListUpdated() {
		// The query runs synchronously with filterSql as the selection; a null selection counts
		// every transfer.
		Cursor cursor = activity.getContentResolver().query(AccountTransferContract.contentUri, COUNT_PROJECTION, filterSql, null, null);

		long count = 0L;
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					count = cursor.getLong(0);
				}
			} finally {
				cursor.close();
			}
		}
		
		TextView txtLbl_Total = extraView.findViewById(ResourceIds.txtLbl_Total);
		txtLbl_Total.setText(getText(StringIds.totalLabel).toString() + " " + count);
	}
	
	@Override
	public String getPreferencesName() {
		// The super name is wrapped with a prefix and a "v2" suffix, e.g. "X" becomes
		// "AccountTransferGroupXv2".
		return "AccountTransferGroup" + super.getPreferencesName() + "v2";
	}
	
}
