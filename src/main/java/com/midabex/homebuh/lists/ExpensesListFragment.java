package com.midabex.homebuh.lists;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.LayoutIds;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.filter.ExpensesFilter;
import com.midabex.homebuh.provider.HomeBuhProvider;
import com.midabex.homebuh.ui.activity.ExpensesEditor;
import com.midabex.homebuh.ui.activity.PremiumActivity;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.homebuh.util.DateFormats;
import com.midabex.newhomebuh.presentation.qrcode.qreader.QReaderActivity;

import java.util.Locale;
import java.util.Objects;

/**
 *	<pre>
 *	Фрагмент списка расходов (или доходов), сгруппированных по дате
 *
 *	onCreateContextMenu() - работа с контекстным меню
 *	refreshData() - treeAdapter.changeCursor(null) очищает список перед повторным запросом
 *	onChildClick() - открытие карточки расходов при клике на строку
 *	setViewText() - форматирование вывода полей в списке
 *  </pre>
 */
public class ExpensesListFragment extends ExpandableCursorFragment
		{

	/**
	 * Данные, которые будут отображаться в списке расходов
	 */
	private static final String[] ITEM_PROJECTION = new String[] { "_id", // 0
			"Category", // 1
			"CategoryParent", // 2
			"Note", // 3
			"Account", // 4
			"Image", // 5
			"Money", // 6
			"Unit", // 7
			"Quantity" // 8
	};

	private static final String[] SUM_PROJECTION = new String[] { "_count", "_sum" };
	private static final String[] DAY_PROJECTION = new String[] { "_id", "MyDate", "_sum" };

	Boolean isExpenses = true;

	@Override
	public void refreshData()
	{
		treeAdapter.changeCursor(null);
		activity.executeQueryWithUri(this, DAY_PROJECTION, null, null, isExpenses ? HomeBuhContract.ExpensesGroupContract.contentUri
				: HomeBuhContract.IncomesGroupContract.contentUri);
	}

	/**
	 *	Получение суммарных данных при изменении условий выборки 
	 */
	@SuppressLint("SetTextI18n")
	@Override
	public void onListUpdated(){

		// The column order follows SUM_PROJECTION: 0 is _count and 1 is _sum. A null or empty
		// cursor leaves both at zero.
		Cursor mEntry = activity.getContentResolver().query(isExpenses ? HomeBuhContract.ExpensesContract.contentUri : HomeBuhContract.IncomesContract
				.contentUri, SUM_PROJECTION, filterSql, null, null);

		double mSum = 0d;
		long mCount = 0l;
		if (mEntry != null){
			try{
				if (mEntry.moveToFirst()){
					mSum = mEntry.getDouble(1);
					mCount = mEntry.getLong(0);
				}
			}
			finally{
				mEntry.close();
			}
		}
		TextView textView = extraView.findViewById(ResourceIds.count_field);
		textView.setText(getText(StringIds.countLabel).toString() + " " + mCount);

		TextView totals = extraView.findViewById(ResourceIds.totals_field);
		totals.setText(getText(StringIds.sumLabel).toString() + " " + AppUtils.formatAmountWithCurrency(mSum, activity.currentAccountName, currentCurrencyDecimals()));
	}

	@Override
	public String getPreferencesName(){
		// The prefix keeps expense and income list settings apart, for example "Expenses" followed
		// by the base name.
		return (isExpenses ? "Expenses" : "Incomes") + super.getPreferencesName();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id){
		// The child id comes from the _id column (column 0 of ITEM_PROJECTION).
		Uri uri = ContentUris.withAppendedId(dataUri, id);

		String action = activity.getIntent().getAction();
		// In pick mode the chosen entry's URI is returned as the result instead of opening the
		// editor.
		if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)){
			// The caller is waiting for us to return the selected entry.
			activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));

		}else{
			// Launch activity to view/edit the currently selected item
			activity.launchActivityWithCallback(ExpensesEditor.class, 1, null, null, new Intent(Intent.ACTION_EDIT, uri));
		}
		return true;
	}

	/**
	 * This method is called when an item in the context menu is selected.
	 * 
	 * @param item
	 *            The context menu entry item that was selected.
	 * @return false if the entry is not handled, true otherwise.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item){

		ExpandableListContextMenuInfo menuInfo;
		try{
			menuInfo = (ExpandableListContextMenuInfo) item.getMenuInfo();
		}catch(ClassCastException e){
			Log.e("ExpensesList", "bad menuInfo", e);
			return false;
		}

		// The listview passes the record _ID as the listview id, so we
		// can use this id to create a unique Uri for the expense in question.
		Uri uri = ContentUris.withAppendedId(dataUri, menuInfo.id);

		// These ids must match the ones added in onCreateContextMenu(): 9 duplicate, 5 edit, 1
		// delete.
		switch(item.getItemId()){
		case 5:
			activity.launchActivityWithCallback(ExpensesEditor.class, 1, null, null, new Intent(Intent.ACTION_EDIT, uri));
			return true;

		case 1:
			confirmDelete(uri);
			return true;

		case 9:

			// Duplicating opens the editor on the collection URI and passes the source entry's URI
			// under the extra key as written.
			activity.launchActivityWithCallback(ExpensesEditor.class, 1, null, null, new Intent(Intent.ACTION_INSERT_OR_EDIT, dataUri)
					.putExtra("dublicateUri", uri.toString()));
			return true;
		}
		return false;
	}

	/**
	 *	Создает контекстное меню при тапе на строку
		Пункты меню вынесены в string.xml
	 *
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo){
		ExpandableListContextMenuInfo info;
		try{
			info = (ExpandableListContextMenuInfo) menuInfo;
		}catch(ClassCastException e){
			Log.e("ExpensesList", "bad menuInfo", e);
			return;
		}

		int type = ExpandableListView.getPackedPositionType(info.packedPosition);

		// Only single entries get a menu. Date group rows get none.
		if (type != ExpandableListView.PACKED_POSITION_TYPE_CHILD){
			return;
		}

		// Get the group position and the child position from the packed position
		int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
		// Get the cursor associated with that child
		Cursor child = (Cursor) getAdapter().getChild(groupPos, childPos);

		// A row without a valid id gets no menu.
		if (child == null || info.id == -1){
			return;
		}
		// A child has been selected
		itemName = child.getString(1) + " (" + AppUtils.formatAmountWithCurrency(child.getDouble(6), activity.currentAccountName, currentCurrencyDecimals()) + ")";
		menu.setHeaderTitle(itemName);

		menu.add(Menu.NONE, 9, 0, StringIds.duplicateTitle);
		menu.add(Menu.NONE, 5, 0, StringIds.editTitle);
		menu.add(Menu.NONE, 1, 0, StringIds.deleteTitle);

	}

	@SuppressLint("InlinedApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater){

		super.onCreateOptionsMenu(menu, inflater);

		activity.setupCurrencySpinner(menu);

		// Add and QR items appear in the options menu unless both the always-show-add and FAB
		// settings are on.
		if (!(alwaysShowAdd && alwaysShowFab)){

			// The QR item is offered only when the system locale's country name equals that of
			// ru_RU.
			if (((HBApp) getActivity().getApplicationContext()).getSystemLocale().getDisplayCountry()
					.equals(new Locale("ru", "RU").getDisplayCountry())){
				menu.add(Menu.NONE, 1501, 0, StringIds.qrScanTitle)
						.setIcon(AppUtils.paymentTypeId)
						.setShowAsAction(alwaysShowAdd ? MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT : MenuItem.SHOW_AS_ACTION_NEVER);
			}
			
			menu.add(Menu.NONE, 2, 0, StringIds.addTitle)
					.setIcon(AppUtils.accountTypeId)
					.setShowAsAction(alwaysShowAdd ? MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT : MenuItem.SHOW_AS_ACTION_NEVER);
		}

		menu.add(Menu.NONE, 3, 0, StringIds.filterTitle)
				.setIcon(AppUtils.cashTypeId)
				.setShowAsAction(
						alwaysShowAdd ? MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT : MenuItem.SHOW_AS_ACTION_NEVER);

		// This adds items from other activities that declare CATEGORY_ALTERNATIVE actions for this
		// data URI.
		Intent intent = new Intent(null, dataUri);
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(
				Menu.CATEGORY_ALTERNATIVE, // Group
				0, // Item id
				0, // Order
				new ComponentName(activity, ExpensesListFragment.class), // caller
				null, // specifics
				intent, // configuring
				0, // flags
				null // list of MenuItems that correspond to the ones that come
						// from the alternative list (not required)
		);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		super.onCreateView(inflater, container, savedInstanceState);

		// When no URI is given, the list shows expenses. isExpenses is derived from dataUri, so it
		// must be computed after this default.
		if (dataUri == null){
			dataUri = HomeBuhContract.ExpensesContract.contentUri;
		}

		((HBApp) activity.getApplication()).getCurrencyId();
		isExpenses = dataUri.equals(HomeBuhContract.ExpensesContract.contentUri);
		restoreFilter(savedInstanceState);

		addEmptyView(StringIds.emptyListMessage);

		// The adapter starts with no cursor. Groups bind MyDate and _sum, and children bind five
		// item columns. The day cursor arrives through executeQueryWithUri.
		treeAdapter = new SimpleCursorTreeAdapter(activity, null, LayoutIds.expenses_item, new String[] {
				"MyDate", "_sum" }, new int[] {
				ResourceIds.grouped_date_field, ResourceIds.grouped_sum_field }, LayoutIds.expenses_list_item_edgetap, new String[] {
				"Account", "Category", "Note",
				"Money", "Quantity" }, new int[] { ResourceIds.account_field,
				ResourceIds.category_field, ResourceIds.note_field, ResourceIds.sum_field, ResourceIds.quantity_field }

		) {
			
			@Override
			public void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild){
				final TextView accountField = ((TextView) view.findViewById(ResourceIds.account_field));
				// Tags carry raw cursor values into setViewText(): account gets Image (column 5)
				// as an int or null, and category gets CategoryParent (column 2) or null.
				accountField.setTag(cursor.isNull(5) ? null : cursor.getInt(5));
				final TextView categoryField = ((TextView) view.findViewById(ResourceIds.category_field));
				categoryField.setTag(cursor.isNull(2) ? null : cursor.getString(2));
				final TextView quantityField = ((TextView) view.findViewById(ResourceIds.quantity_field));
				final boolean packed = view.findViewById(ResourceIds.source_field_name) != null;
				// Quantity plus unit, wrapped in brackets only when the layout has a
				// source_field_name view. For example, Quantity "2" and Unit "kg" gives "2 kg", or
				// "( 2 kg )" in that layout.
				quantityField.setTag((packed ? "( " : "") + cursor.getString(8)
						+ (!cursor.isNull(7) ? " " + cursor.getString(7) : "") + (packed ? " )" : ""));

				view.findViewById(ResourceIds.note_field).
					setVisibility((cursor.isNull(3) || cursor.getString(3).trim().isEmpty()) ? View.GONE : View.VISIBLE);
				((TextView) view.findViewById(ResourceIds.sum_field)).setText(AppUtils.formatAmountWithCurrency(cursor.getDouble(6),
						activity.currentAccountName, currentCurrencyDecimals()));

				// The tags set above must be in place before this call, because the base binding
				// calls setViewText(), which reads them to build the account icon, the "Parent /
				// Category" text and the quantity text.
				super.bindChildView(view, context, cursor, isLastChild);
			}

			@Override
			protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded){
				((TextView) view.findViewById(ResourceIds.grouped_date_field)).setText(AppUtils.formatTimestamp(activity, cursor.getLong(1)));
				((TextView) view.findViewById(ResourceIds.grouped_sum_field)).setText(AppUtils.formatAmountWithCurrency(cursor.getDouble(2),
						activity.currentAccountName, currentCurrencyDecimals()));

				applyThemeBackground((View) ((TextView) view.findViewById(ResourceIds.grouped_date_field)).getParent());
				super.bindGroupView(view, context, cursor, isExpanded);
			}

			@Override
			protected Cursor getChildrenCursor(Cursor groupCursor){
				// A group's children are the rows whose MyDate equals the group's MyDate, taken
				// from column 1 of DAY_PROJECTION.
				return queryCursor(ITEM_PROJECTION, "MyDate=" + groupCursor.getLong(1), null);
			}

			@Override
			public void setViewText(TextView v, String text){
				// Returning early keeps the formatted amounts and dates from being overwritten
				// with the raw column text.
				if (v.getId() == ResourceIds.grouped_date_field || v.getId() == ResourceIds.sum_field || v.getId() == ResourceIds.grouped_sum_field){
					// these fields are already filled in bindChildView() / bindGroupView()
					return;

				}else if (v.getId() == ResourceIds.account_field){
					// Three density-independent pixels, rounded. At density 2.0 this is (int)(6 +
					// 0.5) = 6 px; without a tag the padding is 0.
					v.setCompoundDrawablePadding(v.getTag() != null ? (int) (activity.density * 3 + 0.5f) : 0);
					v.setCompoundDrawablesWithIntrinsicBounds(
							v.getTag() != null && AppUtils
									.mapMenuId(Integer.valueOf(DateFormats.toOldCode((Integer) v.getTag()))) != null ? ResourcesCompat
									.getDrawable(
											getResources(),
											AppUtils.mapMenuId(Integer.valueOf(DateFormats.toOldCode((Integer) v.getTag()))), null) : null,
							null, null, null);
				}else if (v.getId() == ResourceIds.category_field){
					if (v.getTag() != null){
						// Shown as "Parent / Category" only when a parent exists.
						text = v.getTag() + " / " + text;
					}
				}else if (v.getId() == ResourceIds.quantity_field){
					// Visibility is reset first because row views are reused and may still be
					// hidden from an earlier row.
					v.setVisibility(View.VISIBLE);
					if (v.getTag() != null){
						text = (String) v.getTag();
					}
					// A bare quantity of one is hidden, but "1 kg" stays visible.
					if (text.equals("1") || text.equals("( 1 )")){
						v.setVisibility(View.GONE);
					}
				}

				super.setViewText(v, text);
			}
		};

		extraView = View.inflate(activity, LayoutIds.sums_footer, null);
		setupPremiumFooter(extraView);
		// The totals footer is either pinned below the list or scrolls as the last list row.
		if (alwaysShowListFooter) addBottomView(extraView);
		else listView.addFooterView(extraView);
		setAdapter(treeAdapter);
		activity.executeQueryWithUri(this, DAY_PROJECTION, null, null, isExpenses ? HomeBuhContract.ExpensesGroupContract.contentUri
				: HomeBuhContract.IncomesGroupContract.contentUri);

		setActivityTitle(isExpenses ? StringIds.expensesTitle : StringIds.incomesTitle);

		return rootView;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		Intent intent;
		switch(item.getItemId()){

		case 2:
			// in trial (2) and limited (5) modes the number of entries is capped
			if (AppUtils.getTrialMode(activity) == 2 || AppUtils.getTrialMode(activity) == 5){
				if (!AppUtils.checkLicenseWithDialog(false, activity)){
					// The count goes through rawQuery on the provider object, so the provider must
					// be local to this process. Otherwise getLocalContentProvider() returns null
					// and requireNonNull throws. The client is released on both return paths.
					ContentProviderClient client = activity.getContentResolver().
							acquireContentProviderClient(HomeBuhContract.RateContract.contentUri);
					Objects.requireNonNull(client);
					HomeBuhProvider provider = (HomeBuhProvider) client.getLocalContentProvider();
					Objects.requireNonNull(provider);
					Cursor cur = provider.
							rawQuery("select count(*) from ".concat(isExpenses ? "Expenses"
										: "Incomes").
										concat(" where deleted=0"));

					if (cur != null){
						if (cur.moveToFirst()){
							// Once the table holds 300 or more rows with deleted=0, the dialog is
							// shown and the editor is not opened.
							if (cur.getInt(0) >= 300){
								new AlertDialog.Builder(activity)
										.setCancelable(false)
										.setMessage(getText(StringIds.limitMessage))
										.setNeutralButton(StringIds.okLabel, null).show();
								cur.close();
								client.release();
								return true;
							}
						}
						cur.close();
					}
					client.release();
				}
			}
			activity.launchActivityWithCallback(ExpensesEditor.class, 1, null, null, new Intent(Intent.ACTION_INSERT, dataUri));
			return true;

		case 3:
			// Current filter settings are passed so the filter screen opens with them.
			intent = listFilter != null ? new Intent().setData(dataUri)
					.putExtras(listFilter)
					: new Intent().setData(dataUri);
			activity.launchActivityWithCallback(ExpensesFilter.class, 2, null, null, intent);
			return true;

		case 1501:

			HBApp hbApp = (HBApp)getActivity().getApplicationContext();
			// The QR scanner is for premium users. Everyone else is sent to the premium screen.
			if (hbApp.isPremium() || hbApp.isPremiumForever()) {
				startActivity(new Intent(getActivity(), QReaderActivity.class));
			}
			else {
				startActivity(new Intent(getActivity(), PremiumActivity.class));
			}

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * This function is called before the options menu is shown. It appends the alternative menu associated with the list item on which
	 * the cursor is placed.
	 * 
	 * @param menu
	 *            invoked menu
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu){
		super.onPrepareOptionsMenu(menu);
		// Alternative actions are built only when a child row is selected. Otherwise the group is
		// removed so no stale actions stay in the menu.
		boolean haveItems = (getAdapter() != null) && (getAdapter().getGroupCount() > 0);

		// If there are any entries in the list and a child is selected,
		// then we need to generate the actions that
		// can be performed on the current selection. This will be a combination
		// of our own specific actions along with any extensions that can be
		// found.
		if (haveItems && ExpandableListView.getPackedPositionType(getSelectedPosition()) == ExpandableListView.PACKED_POSITION_TYPE_CHILD){
			// This is the selected item.
			Uri uri = ContentUris.withAppendedId(dataUri, getSelectedId());

			// Build menu... always starts with the EDIT action...
			Intent[] specifics = new Intent[1];
			specifics[0] = new Intent(Intent.ACTION_EDIT, uri);
			MenuItem[] items = new MenuItem[1];

			// ... is followed by whatever other actions are available...
			Intent intent = new Intent(null, uri);
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, null, specifics, intent, 0, items);

			// Give a shortcut to the edit action.
			if (items[0] != null){
				// The shortcut key is '1' on numeric keypads and 'e' on alphabetic ones.
				items[0].setShortcut('1', 'e');
				items[0].setIcon(AppUtils.incomeTypeId);
			}
		}else{
			menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The FAB menu is set up only for the expenses list.
		if (isExpenses) {
			setupFabMenu(rootView);
		}
	}
}
