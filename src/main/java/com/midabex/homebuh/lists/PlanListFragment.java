/*
 * Shows planned expenses or planned incomes for the current currency, with a footer that shows the
 * count and sum of the listed rows. Which list it shows depends on whether dataUri is the
 * plan-expenses URI. Rows are created or edited in PlanEditor, filtered through ExpensesFilter and
 * removed through confirmDelete. Activating a plan takes two steps. The context menu inserts a
 * scheduled event copied from the plan and opens it in ExpensesEditor with request 13. The result
 * handlers then either turn that event into a real expense or income and move or remove the plan,
 * or throw the event away. period, nextDate, activeUri and activeEventUri carry the state between
 * those steps and are saved when the fragment is recreated.
 */
package com.midabex.homebuh.lists;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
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

import androidx.core.content.res.ResourcesCompat;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.filter.ExpensesFilter;
import com.midabex.homebuh.ui.activity.ExpensesEditor;
import com.midabex.homebuh.ui.activity.PlanEditor;
import com.midabex.homebuh.ui.activity.PremiumActivity;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.homebuh.util.DateFormats;

import java.util.Calendar;
import java.util.Date;

public class PlanListFragment extends TransactionListFragment2
{
	/**
	 * Repeat length of the plan being activated. 0 means once, 1 means daily with a weekday mask,
	 * 7, 30, 91 and 365 are calendar steps, and any other value counts that many days.
	 */
	int period;
	/**
	 * Epoch seconds of the next occurrence computed during activation; it stays 0 when the plan
	 * does not repeat.
	 */
	long nextDate;
	/**
	 * URIs of the plan being activated and of its temporary scheduled event; both must last until
	 * the editor result arrives.
	 */
	Uri activeUri, activeEventUri;
	/**
	 * True for planned expenses and false for planned incomes; it picks the table names, content
	 * URIs and titles used everywhere below.
	 */
	Boolean expenses = true;
	/**
	 * bindView, setViewText and onCreateContextMenu read these columns by index, e.g. 6 Money, 7
	 * MyDate, 10 Period, so reordering them breaks those reads.
	 */
	private static final String[] projection = {
		"_id",
		"Category",
		"CategoryParent",
		"Note",
		"Account",
		"Image",
		"Money",
		"MyDate",
		"Unit",
		"Quantity",
		"Period",
		"Days"};
	/**
	 * onListUpdated reads index 0 as the row count and index 1 as the money total.
	 */
	private static final String[] sumProjection = {
		"_count", "_sum"};
	/**
	 * Filled in onCreateView from string resources; indexes 0 to 6 match the period cases in
	 * setViewText.
	 */
	private String[] periodLabels = null;
	private String periodFormat = null;

	@Override
	public void refreshData()
	{
		// Resetting pauseTimestamp makes bindView draw a date header on the first row of the new cursor.
		pauseTimestamp = 0L;
		cursorAdapter.changeCursor(null);
		// The selection keeps only rows whose NumCurrency is the current currency, e.g.
		// "PlanExpenses.NumCurrency=3".
		activity.executeQuery(this, projection,
			new StringBuilder(expenses ? "PlanExpenses" : "PlanIncomes").append(".").append("NumCurrency").append("=").append(activity.getCurrentCurrency()).toString(), null);
	}

	@Override
	public String getPreferencesName() {
		// The table-name prefix keeps the stored list preferences of the expense and income plan
		// lists apart.
		return new StringBuilder(expenses ? "PlanExpenses" : "PlanIncomes").append(super.getPreferencesName()).toString();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info;
		try
		{
			// Context menus from other kinds of views carry a different menuInfo, so a failed cast
			// just declines the item.
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		}
		catch (ClassCastException e)
		{
			Log.e("PlanList", "bad menuInfo", e);

			return false;
		}
		// The item ids are the ones added in onCreateContextMenu: 5 edit, 1 delete, 1001 activate.
		Uri mUri = ContentUris.withAppendedId(dataUri, info.id);
		switch (item.getItemId())
		{
		case 5:
			this.activity.launchActivityWithCallback(PlanEditor.class, 1, null, null, new Intent(Intent.ACTION_EDIT, mUri));
			return true;
		case 1:
			confirmDelete(mUri);
			return true;
		case 1001:
			activeUri = mUri;
			// The event is dated today, while the repetition below starts from the plan's own
			// date.
			Calendar expenseDate = AppUtils.getTodayCalendar();
			// Plan columns are read by position from PlanEventList.PLAN_COLUMNS, so the indexes
			// below must follow that array's order.
			Cursor planEvent = activity.getContentResolver().query(mUri, PlanEventList.PLAN_COLUMNS, null, null, null);
			if (planEvent != null)
			{
				try
				{
					if (planEvent.moveToFirst())
					{
						// nextDate is reset here so that a plan without repetition leaves it at 0,
						// which onResultReceived reads as "delete the plan".
						period = planEvent.getInt(7);
						nextDate = 0;
						int DoW = planEvent.getInt(9);
						// Stored dates are epoch seconds; multiplying by 1000 gives the
						// milliseconds that Date expects.
						Date expDate = new Date(planEvent.getLong(5) * 1000);
						Calendar dDate = (Calendar) expenseDate.clone();
						dDate.setTime(expDate);
						dDate.get(Calendar.DAY_OF_WEEK);
						int itsDayID = 0;
						//- Create initial record
						ContentValues values = new ContentValues();
						values.put("Account", planEvent.getLong(3));
						values.put("Category", planEvent.getLong(1));
						values.put("Money", planEvent.getDouble(4));
						values.put("MyDate", expenseDate.getTime().getTime() / 1000);
						values.put("Quantity", planEvent.getDouble(8));
						values.put("NumCurrency", planEvent.getLong(10));
						if (planEvent.isNull(6))
						{
							values.putNull("Unit");
						}
						else
						{
							values.put("Unit", planEvent.getLong(6));
						}
						if (planEvent.isNull(2))
						{
							values.putNull("Note");
						}
						else
						{
							values.put("Note", planEvent.getString(2));
						}
						//- Insert scheduled event
						activeEventUri = activity.getContentResolver().insert(expenses ? HomeBuhContract.PlanExpensesEventContract.contentUri : HomeBuhContract.PlanIncomesEventContract.contentUri, values);
						if (activeEventUri != null)
						{
							//- Check for repetitions
							Calendar nDate = (Calendar) dDate.clone();
							if (dDate.getTime().getTime() / 1000 <= nDate.getTime().getTime() / 1000)
							{
								if (period > 0)
								{
									// Moves dDate forward one period at a time until it reaches
									// nDate. Example: a Friday plan date with a mask of 31 (Monday
									// to Friday). Saturday's bit 32 and Sunday's bit 64 are not in
									// the mask, so nDate is pushed on to Monday. Monday's bit 1 is
									// in the mask, so the loop stops with nextDate on Monday.
									do
									{
										if (period == 1)
										{
											dDate.add(Calendar.DAY_OF_YEAR, 1);
											itsDayID = dDate.get(Calendar.DAY_OF_WEEK);
											// Bit of the weekday in the plan's day mask
											int nextDayId;
											if (itsDayID == Calendar.MONDAY)
											{
												nextDayId = 1;
											}
											else if (itsDayID == Calendar.TUESDAY)
											{
												nextDayId = 2;
											}
											else if (itsDayID == Calendar.WEDNESDAY)
											{
												nextDayId = 4;
											}
											else if (itsDayID == Calendar.THURSDAY)
											{
												nextDayId = 8;
											}
											else if (itsDayID == Calendar.FRIDAY)
											{
												nextDayId = 16;
											}
											else if (itsDayID == Calendar.SATURDAY)
											{
												nextDayId = 32;
											}
											else if (itsDayID == Calendar.SUNDAY)
											{
												nextDayId = 64;
											}
											else
											{
												nextDayId = 0;
											}
											// A day counts only when its bit is set in the plan's
											// Days mask; otherwise the target moves one day past
											// it and the loop runs again.
											if ((nextDayId & DoW) != nextDayId)
											{
												// Shift
												nDate = (Calendar) dDate.clone();
												nDate.add(Calendar.DAY_OF_YEAR, 1);
											}
										}
										else if (period == 7)
										{
											// One week later, e.g. a Tuesday plan moves to the
											// next Tuesday.
											dDate.add(Calendar.WEEK_OF_MONTH, 1);
										}
										else if (period == 30)
										{
											// Calendar clamps to the end of a shorter month, e.g.
											// January 31 becomes the last day of February.
											dDate.add(Calendar.MONTH, 1);
										}
										else if (period == 91)
										{
											dDate.add(Calendar.MONTH, 3);
										}
										else if (period == 365)
										{
											dDate.add(Calendar.YEAR, 1);
										}
										else
										{
											// Custom periods count plain days, e.g. period 14
											// moves the date two weeks ahead.
											dDate.add(Calendar.DAY_OF_YEAR, period);
										}
										// Next date reached
										if (dDate.compareTo(nDate) >= 0)
										{
											// Stored as epoch seconds, the unit that the MyDate
											// column uses.
											nextDate = (dDate.getTime().getTime() / 1000);
										}
									}
									while (dDate.compareTo(nDate) < 0);
								}
							}
							// Request 13 sends the editor's outcome to onResultReceived or
							// onResultOther below.
							this.activity.launchActivityWithCallback(ExpensesEditor.class, 13, null, null, new Intent(Intent.ACTION_EDIT, activeEventUri));
						}
					}
				}
					finally
				{
					if (planEvent != null) {
						planEvent.close();
					}
				}
			}

			return true;
		}
		return false;
	}

	@Override
	public void onResultOther(Intent data, Integer requestCode)
	{
		// If the activation editor is cancelled or fails, the temporary event is dropped and the
		// plan stays unchanged.
		if (requestCode == 13)
		{
			// Remove scheduled event
			if (activeEventUri != null)
			{
				activity.getContentResolver().delete(activeEventUri, null, null);
			}
		}
		else
		{
			super.onResultOther(data, requestCode);
		}
	}

	@Override
	public void onResultReceived(Intent data, Integer requestCode)
	{
		// On success the plan is rescheduled or deleted, the edited event is copied into the real
		// table, and the event is removed.
		if (requestCode == 13)
		{
			if (activeEventUri != null && activeUri != null)
			{
				// A one-off plan, with period 0, is used up by its activation.
				if (nextDate == 0 && period == 0)
				{
					// Delete source plan - not repeatable
					activity.getContentResolver().delete(activeUri, null, null);
				}
				else if (nextDate > 0)
				{
					// A repeating plan moves forward to the occurrence computed at activation.
					ContentValues nextPlanValues = new ContentValues();
					nextPlanValues.put("MyDate", nextDate);
					activity.getContentResolver().update(activeUri, nextPlanValues, null, null);
				}
				// The event is read back after editing, so any values the user changed are used.
				// Its columns are read by position from PlanEventList.EXPENSE_COLUMNS, and the
				// indexes below follow that array.
				Cursor expense = activity.getContentResolver().query(activeEventUri, PlanEventList.EXPENSE_COLUMNS, null, null, null);
				if (expense != null)
				{
					try
					{
						if (expense.moveToFirst())
						{
							ContentValues values = new ContentValues();
							values.put("Account", expense.getLong(11));
							values.put("Category", expense.getLong(10));
							values.put("NumCurrency", expense.getLong(13));
							if (expense.isNull(12))
							{
								values.putNull("Unit");
							}
							else
							{
								values.put("Unit", expense.getLong(12));
							}
							if (expense.isNull(3))
							{
								values.putNull("Note");
							}
							else
							{
								values.put("Note", expense.getString(3));
							}
							values.put("MyDate", expense.getLong(7));
							values.put("Money", expense.getDouble(6));
							values.put("Rate", expense.getDouble(14));
							values.put("Quantity", expense.getDouble(9));
							try
							{
								// A failed insert is only logged; the event is still deleted below
								// and the plan stays moved or deleted.
								activity.getContentResolver().insert(expenses ? HomeBuhContract.ExpensesContract.contentUri : HomeBuhContract.IncomesContract.contentUri, values);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
						finally
					{
						expense.close();
					}
				}
				// Remove scheduled event
				activity.getContentResolver().delete(activeEventUri, null, null);
			}
		}
		else
		{
			super.onResultReceived(data, requestCode);
		}
	}

	@Override
	public void onListUpdated()
	{
		Cursor sum = null;
		double sumTotal = 0;
		long amountTotal = 0;
		try
		{
			String select = new StringBuilder(expenses ? "PlanExpenses" : "PlanIncomes").append(".").append("NumCurrency").append("=").append(activity.getCurrentCurrency()).toString();
			// A stored filter is ANDed with the currency condition, e.g. "Money>10 and (
			// PlanExpenses.NumCurrency=3 )"; a filter of length 0 or 1 is ignored.
			if (filterSql != null && filterSql.length() > 1)
			{
				select = filterSql.concat(" and ( ").concat(select).concat(" )");
			}
			sum = activity.getContentResolver().query(expenses ? HomeBuhContract.PlanExpensesContract.contentUri : HomeBuhContract.PlanIncomesContract.contentUri, sumProjection, select, null, null);
			if (sum != null)
			{
				// If no row comes back, the footer shows a count of 0 and a sum of 0.
				if (sum.moveToFirst())
				{
					sumTotal = sum.getDouble(1);
					amountTotal = sum.getLong(0);
				}
			}
		}
			finally
		{
			if (sum != null) {
				sum.close();
			}
		}
		((TextView) extraView.findViewById(ResourceIds.txtCount)).setText(new StringBuilder(getText(StringIds.label_count).toString()).append(" " + amountTotal).toString());
		((TextView) extraView.findViewById(ResourceIds.txtSum)).setText(new StringBuilder(getText(StringIds.label_sum).toString()).append(" " +AppUtils.formatAmountWithCurrency(sumTotal, activity.currentAccountName, AppUtils.getCurrencyDecimals(activity, Long.parseLong(activity.getCurrentCurrency())).get(0))).toString());
	}

	@Override
	@SuppressLint("InlinedApi")
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		activity.setupCurrencySpinner(menu);

		// The add item is added unless alwaysShowAdd and alwaysShowFab are both set.
		if (!alwaysShowAdd || !alwaysShowFab)
		menu.add(0, 2, 0, StringIds.menu_add).setIcon(AppUtils.accountTypeId)
		     .setShowAsAction(alwaysShowAdd ? MenuItem.SHOW_AS_ACTION_ALWAYS |
		MenuItem.SHOW_AS_ACTION_WITH_TEXT : MenuItem.SHOW_AS_ACTION_NEVER);

		menu.add(0, 3, 0, StringIds.menu_filter).setIcon(AppUtils.cashTypeId)
		    .setShowAsAction(alwaysShowAdd ? MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT : MenuItem.SHOW_AS_ACTION_NEVER);
		// Activities that offer CATEGORY_ALTERNATIVE actions for the plan data can add items to
		// this menu.
		Intent intent = new Intent(null, dataUri);
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, // Add the alternative
		                      0, // Group
		                      0, // Id
		                      new ComponentName(activity, PlanListFragment.class), // This component as the caller
		                      null, // No Specifics
		                      intent, // Get the activity to create this option for
		                      0, // No flags
		                      null // Return any menu items created in this call
		                      );
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// The edit alternative targets the selected row, so it is offered only when the list has
		// rows; otherwise the alternative group is removed.
		if (getListAdapter() != null && getListAdapter().getCount() > 0)
		{
			Uri uri = ContentUris.withAppendedId(dataUri, getSelectedItemId());
			Intent[] specifics = {new Intent(Intent.ACTION_EDIT, uri)};
			MenuItem[] items = new MenuItem[1];
			Intent intent = new Intent(null, uri);
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, null, specifics, intent, 0, items);
			if (items[0] != null)
			{
				items[0].setShortcut('1', 'e');
				items[0].setIcon(AppUtils.editIcon);
			}
		}
		else
		{
			menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item)
	{
		switch (item.getItemId())
		{
		case 2:
			// While the premium banner is visible, the add item opens PremiumActivity instead of
			// PlanEditor.
			if (premiumBanner == null || premiumBanner.getVisibility() == View.GONE) {
			this.activity.launchActivityWithCallback(PlanEditor.class, 1, null, null, new Intent(Intent.ACTION_INSERT, dataUri));
			return true; } else {
			startActivity(new android.content.Intent(activity,
			PremiumActivity.class));return true;}
		case 3:
			Integer requestCode = 2;
			Intent intent = null;
			// The current filter goes along as extras so that ExpensesFilter opens with it; the
			// result with request code 2 is handled by the superclass.
			if (listFilter != null)
				intent = new Intent().setData(dataUri).putExtras(listFilter);
			else
				intent = new Intent().setData(dataUri);
			this.activity.launchActivityWithCallback(ExpensesFilter.class, requestCode, null, null, intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// Restores the activation state so that a result arriving after recreation still finds the
		// plan and event URIs.
		if (savedInstanceState != null)
		{
			period = savedInstanceState.getInt("activate_period");
			nextDate = savedInstanceState.getLong("activate_next_date");
			if (savedInstanceState.getString("activate_uri") != null)
			{
				activeUri = Uri.parse(savedInstanceState.getString("activate_uri"));
			}
			if (savedInstanceState.getString("activate_event_uri") != null)
			{
				activeEventUri = Uri.parse(savedInstanceState.getString("activate_event_uri"));
			}
		}
		periodLabels = new String[]{(String) getText(StringIds.label_day),
		                            (String) getText(StringIds.label_days),
		                            (String) getText(StringIds.label_week),
		                            (String) getText(StringIds.label_months),
		                            (String) getText(StringIds.label_3month),
		                            (String) getText(StringIds.label_year),
		                            (String) getText(StringIds.label_custom_period),
		};
		periodFormat = (String) getText(StringIds.label_custom_period2);
		//- Default to plan expenses
        if (dataUri == null)
        {
            dataUri = HomeBuhContract.PlanExpensesContract.contentUri;
        }
		HBApp app = (HBApp) activity.getApplication();
		app.getCurrencyId();
		// expenses is derived from dataUri, so any URI other than the plan-expenses one is treated
		// as the income list.
		expenses = dataUri.equals(HomeBuhContract.PlanExpensesContract.contentUri);
		restoreFilter(savedInstanceState);
		addEmptyView(StringIds.label_no_plans);
		// The columns map in order to the views below; setViewText then rewrites several of them.
		cursorAdapter = new SimpleCursorAdapter(activity,
				ResourceIds2.plan_list_item,
				null,
				new String[] {
				"Account",
				"Category",
				"Note",
				"Money",
				"Quantity",
				"Period"}, new int[] {
				ResourceIds.txtAccountName,
				ResourceIds.txtMenu,
				ResourceIds.txtNote,
				ResourceIds.txtMoney,
				ResourceIds.txtQuantity,
				ResourceIds.txtPeriod}) {
					@Override
					public void bindView(View view, Context context, Cursor cursor)
					{
						TextView date = view.findViewById(ResourceIds.txtDate20);
						// Rows are not always bound in order while scrolling. When this row does
						// not follow the last bound one, pauseTimestamp is re-read from the previous
						// row, and the cursor is moved back.
						if ((selectedIndex + 1 != cursor.getPosition() && !cursor.isFirst()) && !cursor.isBeforeFirst())
						{
							cursor.moveToPrevious();
							pauseTimestamp = cursor.getLong(7);
							cursor.moveToNext();
						}
						selectedIndex = cursor.getPosition();
						// A row with the same MyDate as the row before hides its date header, so
						// each date is shown once above its group.
						if (!cursor.isFirst() && cursor.getLong(7) == pauseTimestamp)
						{
							((View) date.getParent()).setVisibility(View.GONE);
						}
						else
						{
							pauseTimestamp = cursor.getLong(7);
							date.setText(AppUtils.formatTimestamp(activity, cursor.getLong(7)));
							applyThemeBackground((View) date.getParent());
							((View) date.getParent()).setVisibility(View.VISIBLE);
						}
						super.bindView(view, context, cursor);
					}

				@Override
				public void setViewText(TextView v, String text) {
					Cursor c = getCursor();
					if (v.getId() == ResourceIds.txtAccountName) {
						// When an Image id exists, the account text gets 3dp of padding rounded to
						// pixels, e.g. density 2 gives (int) 6.5 = 6 pixels.
						v.setCompoundDrawablePadding(!c.isNull(5) ? (int) (activity.density * 3 + .5f) : 0);
						v.setCompoundDrawablesWithIntrinsicBounds(
								(!c.isNull(5) && AppUtils.mapMenuId(DateFormats.toOldCode(c.getInt(5))) != null)?
							ResourcesCompat.getDrawable(getResources(),
								AppUtils.mapMenuId(DateFormats.toOldCode(c.getInt(5))), null) : null, null, null, null);
					} else if (v.getId() == ResourceIds.txtMenu) {
						// When a parent category exists, it is shown first, as "Parent /
						// Category".
						if (!c.isNull(2)) {
							text = c.getString(2) + " / " + text;
						}
					} else if (v.getId() == ResourceIds.txtQuantity) {
						v.setVisibility(View.VISIBLE);
						// The unit is appended to the quantity; without a unit, a quantity of "1"
						// is hidden.
						if (!c.isNull(8)) {
							text += " " + c.getString(8);
						} else if (text.equals("1")) {
							v.setVisibility(View.GONE);
						}
					} else if (v.getId() == ResourceIds.txtMoney) {
						// The adapter's text is replaced by the Money column formatted with the
						// current currency's decimals.
						text = AppUtils.formatAmountWithCurrency(c.getDouble(6), activity.currentAccountName, AppUtils.getCurrencyDecimals(activity, Long.parseLong(activity.getCurrentCurrency())).get(0));
					} else if (v.getId() == ResourceIds.txtNote) {
						// A note is hidden when it is null or blank.
						v.setVisibility((c.isNull(3) || text.trim().isEmpty()) ? View.GONE
							: View.VISIBLE);
					} else if (v.getId() == ResourceIds.txtPeriod) {
						// Known period values map to fixed labels. Any other value, e.g. 14, shows
						// the custom label followed by periodFormat filled in with 14.
						switch (c.getInt(10)) {
							case 0:
								text = periodLabels[0];
								break;
							case 1:
								text = periodLabels[1];
								break;
							case 7:
								text = periodLabels[2];
								break;
							case 30:
								text = periodLabels[3];
								break;
							case 91:
								text = periodLabels[4];
								break;
							case 365:
								text = periodLabels[5];
								break;
							default:
								text = periodLabels[6] + " " + String.format(periodFormat, c.getInt(10));
								break;
						}
					}
					super.setViewText(v, text);
				}
				};

		//- Add SUM row
		extraView = View.inflate(activity, ResourceIds2.list_footer_sum, null);
		// The footer is pinned below the list when alwaysShowListFooter is set; otherwise it
		// scrolls with the list as its footer.
		setupPremiumFooter(extraView);
		if (alwaysShowListFooter)
		addBottomView(extraView); else
		listView.addFooterView(extraView);
		setListAdapter(cursorAdapter);
		// Fills the footer totals before the query result arrives.
		onListUpdated();
		setActivityTitle(expenses ? StringIds.title_plan_expenses : StringIds.title_plan_incomes);
		activity.executeQuery(this, projection,
			new StringBuilder(expenses ? "PlanExpenses" : "PlanIncomes").append(".").append("NumCurrency").append("=").append(activity.getCurrentCurrency()).toString(), null);
		return rootView;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// -1 is the id the list gives the footer row, so taps on the footer do nothing.
		if (id == -1) return;
		Uri mUri = ContentUris.withAppendedId(dataUri, id);
		Intent intent = activity.getIntent();
		String action = intent.getAction();
		// In pick mode the tapped plan's URI is returned as the result instead of opening the
		// editor.
		if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
			// The caller is waiting for the selected item URI.
			activity.setResult(Activity.RESULT_OK, new Intent().setData(mUri));
		} else {
			this.activity.launchActivityWithCallback(PlanEditor.class, 1, null, null, new Intent(Intent.ACTION_EDIT, mUri));
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e("PlanList", "bad menuInfo", e);
			return;
		}
		Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
		// Skips the footer row and positions that have no cursor.
		if (cursor == null || info.id == -1) {
			return;
		}
		// The header reads the Category column with the formatted Money amount in parentheses.
		itemName = cursor.getString(1) + " (" + AppUtils.formatAmountWithCurrency(cursor.getDouble(6), activity.currentAccountName, AppUtils.getCurrencyDecimals(activity, Long.parseLong(activity.getCurrentCurrency())).get(0)) + ")";
		menu.setHeaderTitle(itemName);
		menu.add(0, 1001, 0, StringIds.menu_activate);
		menu.add(0, 5, 0, StringIds.menu_edit);
		menu.add(0, 1, 0, StringIds.menu_delete);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys match those read back in onCreateView; the URIs are stored only when they are
		// set.
		outState.putInt("activate_period", period);
		outState.putLong("activate_next_date", nextDate);
		if (activeUri != null) {
			outState.putString("activate_uri", activeUri.toString());
		}
		if (activeEventUri != null) {
			outState.putString("activate_event_uri", activeEventUri.toString());
		}
		super.onSaveInstanceState(outState);
	}
}
