/*
 * Lists exchange records in an expandable list grouped by date. The group cursor comes from an
 * asynchronous query on the exchange-group URI using dateProjection. For each expanded group, the
 * adapter queries the exchange rows whose MyDate equals the group's date, using
 * exchangeProjection, whose column positions the binding and menu code read by index. A child
 * click either hands the row's URI back to a PICK or GET_CONTENT caller or opens ExchangeEditor.
 * The long-press menu offers duplicate, edit and delete. A footer shows how many rows match
 * filterSql. dataUri, activity, randomId, treeAdapter and extraView are fields shared with
 * ExpandableCursorFragment.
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

import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ui.activity.ExchangeEditor;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.homebuh.util.DateFormats;

public class ExchangeList extends ExpandableCursorFragment {
	/**
	 * Column order is fixed: bindChildView and onCreateContextMenu read columns by these indices,
	 * so reordering breaks the bindings.
	 */
	private static final String[] exchangeProjection = { "_id", // 0
			"Account", // 1
			"NumCurrencyIn", // 2
			"NumCurrencyOut", // 3
			"NumCurrencyIn_id", // 4
			"NumCurrencyOut_id", // 5
			"MyDate", // 6
			"MoneyIn", // 7
			"MoneyOut", // 8
			"Note", // 9
			"Image", // 10
	};
	/**
	 * Group rows carry the date at index 1, which bindGroupView and getChildrenCursor read.
	 */
	private static final String[] dateProjection = {"_id", "MyDate"};
	/**
	 * The count query yields one row whose first column is read as a long in onListUpdated.
	 */
	private static final String[] countProjection = {"_count"};

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		// id is the child row's _id, appended to the exchange URI.
		Uri targetUri = ContentUris.withAppendedId(dataUri, id);

		final String action = activity.getIntent().getAction();
		if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
			// The caller is waiting for us to return an exchange selected by
			// the user. They have clicked on one, so return it now.
			activity.setResult(Activity.RESULT_OK, new Intent().setData(targetUri));
		} else {
			// Launch activity to view/edit the currently selected item
			activity.launchActivityWithCallback(ExchangeEditor.class, 1,
					null, null, new Intent(Intent.ACTION_EDIT, targetUri));
		}
		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only handle items from our own menu group
		if (item.getGroupId() != randomId) {
			return false;
		}

		ExpandableListView.ExpandableListContextMenuInfo info;
		try {
			info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			Log.e("ExchangeList", "bad menuInfo", e);
			return false;
		}

		// Determine which exchange was selected for this position
		Uri myUri = ContentUris.withAppendedId(dataUri, info.id);

		int id = item.getItemId();
		// The ids 1, 5 and 9 match the items added in onCreateContextMenu: delete, edit and
		// duplicate.
		if (id == 1) {
			confirmDelete(myUri);
			return true;
		} else if (id == 5) {
			activity.launchActivityWithCallback(ExchangeEditor.class, 1,
					null, null, new Intent(Intent.ACTION_EDIT, myUri));
			return true;
		} else if (id == 9) {
			// Duplicating opens the editor to insert into the collection URI, passing the source
			// row's URI string in the "dublicateUri" extra.
			activity.launchActivityWithCallback(
					ExchangeEditor.class,
					1,
					null,
					null,
					new Intent(Intent.ACTION_INSERT_OR_EDIT, dataUri)
							.putExtra("dublicateUri", myUri.toString()));
			return true;
		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		ExpandableListView.ExpandableListContextMenuInfo info;
		try {
			info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e("ExchangeList", "bad menuInfo", e);
			return;
		}

		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		// Only child rows get a menu; long-pressing a date group adds no items.
		if (type != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			return;
		}

		// Get the cursor
		int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
		// The adapter returns the child cursor already positioned on the pressed row.
		Cursor cursor = (Cursor) getAdapter().getChild(groupPos, childPos);
		if (cursor == null) {
			return;
		}
		if (info.id == -1) {
			return; // header or footer
		}

		// The header has the form Account (MoneyOut + NumCurrencyOut - MoneyIn + NumCurrencyIn).
		// Each amount is formatted with the first decimals value for its currency id from columns
		// 5 and 4, and the text is kept in itemName.
		itemName = cursor.getString(1) + " ("
				+ AppUtils.formatNumber(cursor.getDouble(8),
						AppUtils.getCurrencyDecimals(activity, (cursor.getLong(5))).get(0))
				+ cursor.getString(3) + "-"
				+ AppUtils.formatNumber(cursor.getDouble(7),
						AppUtils.getCurrencyDecimals(activity, (cursor.getLong(4))).get(0))
				+ cursor.getString(2) + ")";
		// Add menu items
		menu.setHeaderTitle(itemName);
		menu.add(randomId, 9, 0, StringIds.duplicateLabel);
		menu.add(randomId, 5, 0, StringIds.editLabel);
		menu.add(randomId, 1, 0, StringIds.deleteLabel);
	}

	@Override
	@SuppressLint("InlinedApi")
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Add item for creating a new exchange
		if (!alwaysShowAdd || (!alwaysShowFab)) {
			menu
					.add(0, 2, 0, StringIds.addLabel)
					.setIcon(AppUtils.accountTypeId)
					.setShowAsAction(
							alwaysShowAdd.booleanValue()
									? MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT
									: 0);
		}

		// Lets other activities that declare an alternative action for the exchange URI add their
		// own menu entries.
		Intent intent = new Intent(null, dataUri);
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(activity,
				ExchangeList.class), null, intent, 0, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Default to the exchange URI
		if (dataUri == null) {
			dataUri = HomeBuhContract.ExchangeContract.contentUri;
		}

		addEmptyView(StringIds.emptyMessage);

		// The group cursor starts as null and is supplied when the query started at the end of
		// onCreateView completes. Group rows map MyDate to the date view; child rows map Account,
		// MoneyIn, MoneyOut and Note.
		treeAdapter = new SimpleCursorTreeAdapter(activity, null, ResourceIds2.exchangeGroupRow,
				new String[] { "MyDate" }, new int[] { ResourceIds.textdate }, ResourceIds2.exchangeChildRow,
				new String[] { "Account", "MoneyIn", "MoneyOut", "Note" }, new int[] { ResourceIds.aname,
						ResourceIds.sumin, ResourceIds.sumout, ResourceIds.notesIndicator }) {
			@Override
			public void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
				TextView acctitem = view.findViewById(ResourceIds.aname);
				// The Image column (index 10) is stored as the tag, or null. setViewText reads it
				// during super.bindChildView, so it must be set before that call.
				acctitem.setTag(cursor.isNull(10) ? null : cursor.getInt(10));

				TextView note = view.findViewById(ResourceIds.notesIndicator);
				// The note indicator is visible only when Note is non-null and not blank.
				note.setVisibility(!cursor.isNull(9) && !cursor.getString(9).trim().isEmpty()
						? View.VISIBLE
						: View.GONE);

				((TextView) view.findViewById(ResourceIds.sumin)).setText(AppUtils.formatAmountWithCurrency(
						cursor.getDouble(7), cursor.getString(2), (Integer) AppUtils
								.getCurrencyDecimals(activity, (cursor.getLong(4))).get(0)));
				((TextView) view.findViewById(ResourceIds.sumout)).setText(AppUtils
						.formatAmountWithCurrency(cursor.getDouble(8), cursor.getString(3),
								AppUtils.getCurrencyDecimals(activity,
										(cursor.getLong(5))).get(0)));

				// super runs last; it calls setViewText for each mapped column, which skips the
				// views already filled above.
				super.bindChildView(view, context, cursor, isLastChild);
			}

			@Override
			protected void bindGroupView(View view, Context context, Cursor cursor,
					boolean isExpanded) {
				TextView item = view.findViewById(ResourceIds.textdate);
				item.setText(AppUtils.formatTimestamp(activity, cursor.getLong(1)));
				// Applies the theme background to the date view's parent row.
				applyThemeBackground((View) item.getParent());
				super.bindGroupView(view, context, cursor, isExpanded);
			}

			@Override
			protected Cursor getChildrenCursor(Cursor groupCursor) {
				// Children match the group's timestamp exactly, inserted into the selection as a
				// plain number, with no selection arguments.
				return queryCursor(exchangeProjection,
						"MyDate=" + groupCursor.getLong(1), null);
			}

			@Override
			public void setViewText(TextView v, String text) {
				int id = v.getId();
				// Date and sums are already set in the bind methods
				if (id != ResourceIds.textdate && id != ResourceIds.sumin && id != ResourceIds.sumout) {
					if (id == ResourceIds.aname) {
						// 3 dp is converted to pixels with rounding; for density 2.0, 3*2+0.5 =
						// 6.5 gives 6.
						v.setCompoundDrawablePadding(v.getTag() != null ? (int) (3 * activity.density + 0.5f) : 0);
						// A left icon is set only when a tag exists and mapMenuId maps it to a
						// drawable. Otherwise all compound drawables are cleared, so a reused row
						// does not keep a previous icon.
						v.setCompoundDrawablesWithIntrinsicBounds(v.getTag() != null && AppUtils
								.mapMenuId(DateFormats.toOldCode((int) v.getTag())) != null ? ResourcesCompat
								.getDrawable(getResources(), AppUtils.mapMenuId(DateFormats.toOldCode((int) v
										.getTag())), null) : null, null, null, null);
					}
					super.setViewText(v, text);
				}
			}
		};

		extraView = View.inflate(activity, ResourceIds2.listFooter, null);
		setupPremiumFooter(extraView);
		// The footer is either fixed below the list or scrolls as the list's last row, depending
		// on alwaysShowListFooter.
		if (alwaysShowListFooter) {
			addBottomView(extraView);
		} else {
			listView.addFooterView(extraView);
		}
		setAdapter(treeAdapter);
		// This runs after extraView is inflated, since onListUpdated writes into it.
		onListUpdated();
		// Starts loading the date groups; the adapter fills in when the result arrives.
		activity.executeQueryWithUri(this, dateProjection, null, null,
				HomeBuhContract.ExchangeGroupContract.contentUri);
		return rootView;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onListUpdated() {
		// The count stays 0 when the query returns null or no rows, and the cursor is closed in
		// finally either way.
		long sum = 0;
		Cursor cursor = activity.getContentResolver().query(HomeBuhContract.ExchangeContract.contentUri,
				countProjection, filterSql, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					sum = cursor.getLong(0);
				}
			} finally {
				cursor.close();
			}
		}
		((TextView) extraView.findViewById(ResourceIds.footerText)).setText(getText(StringIds.countLabel)
				+ " " + sum);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == 2) {
			activity.launchActivityWithCallback(ExchangeEditor.class, 1, null,
					null, new Intent(Intent.ACTION_INSERT, dataUri));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Check if an exchange is selected
		boolean haveChild = getAdapter() != null ? getAdapter().getGroupCount() > 0 : false;
		haveChild = haveChild
				&& (ExpandableListView.getPackedPositionType(getSelectedPosition()) == ExpandableListView.PACKED_POSITION_TYPE_CHILD);

		if (haveChild) {
			Uri myUri = ContentUris.withAppendedId(dataUri, getSelectedItemId());
			Intent[] specifics = new Intent[] { new Intent(Intent.ACTION_EDIT, myUri) };

			MenuItem[] items = new MenuItem[1];
			Intent intent = new Intent(null, myUri);
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			// items receives the menu item created for the ACTION_EDIT specific, if any, so it can
			// get a shortcut and icon.
			menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, null, specifics, intent, 0,
					items);

			if (items[0] != null) {
				items[0].setShortcut('1', 'e');
				items[0].setIcon(AppUtils.incomeTypeId);
			}
		} else {
			// With no child selected, the alternative entries are removed.
			menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
		}
	}

	@Override
	public void refreshData() {
		// Reset group cursor
		treeAdapter.changeCursor(null);
		// Query the exchange groups
		activity.executeQueryWithUri(this, dateProjection, null, null,
				HomeBuhContract.ExchangeGroupContract.contentUri);
	}

	@Override
	public String getPreferencesName() {
		// The prefix keeps this list's preferences apart from those of other
		// ExpandableCursorFragment lists.
		return "ExchangeGroup" + super.getPreferencesName();
	}
}
