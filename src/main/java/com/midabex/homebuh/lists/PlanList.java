/*
 * Shows planned expenses or planned incomes as an expandable list grouped by plan date, with a
 * footer giving the count and sum for the current currency. The data URI decides which of the two
 * is shown. Groups come from a group query; each group's children are fetched by date and
 * currency. The adapter's bind methods set tags that its setViewText override then reads.
 * Activating a plan from the context menu inserts a plan event, works out the plan's next date and
 * opens the expenses editor with request code 13; its result either copies the event into expenses
 * or incomes and advances or removes the plan, or just deletes the event.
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
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.filter.ExpensesFilter;
import com.midabex.homebuh.ui.activity.BaseActivity;
import com.midabex.homebuh.ui.activity.ExpensesEditor;
import com.midabex.homebuh.ui.activity.PlanEditor;
import com.midabex.homebuh.ui.activity.PremiumActivity;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.homebuh.util.DateFormats;

import java.util.Calendar;
import java.util.Date;

public class PlanList extends ExpandableCursorFragment {
	/**
	 * Column order matters because bindChildView and the context menu read these by index: 1
	 * category, 2 parent category, 3 note, 5 image, 6 money, 8 unit, 9 quantity, 10 period.
	 */
	private static final String[] childProjection = new String[]{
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
			"Days",
			};
	
	/**
	 * Read by index in onListUpdated: 0 is the row count, 1 the money sum.
	 */
	private static final String[] summaryProjection = new String[] {
		"_count",
		"_sum"
	};
	/**
	 * Index 1 (date) is used both to print the group header and to fetch that group's children;
	 * index 2 is the group total.
	 */
	private static final String[] groupProjection = new String[] {
		"_id",
		"MyDate",
		"_sum"
		};
	
	/**
	 * Set in onCreateView from dataUri; it picks the plan table, the group and event URIs, and the
	 * target table when an event is confirmed.
	 */
	Boolean isExpenses = true;
	private String[] periodLabels = null;
	private String periodFormat = null;
	/**
	 * Activation state shared between onContextItemSelected and the request 13 result handlers:
	 * the activated plan's period and its next date in seconds, 0 when none was computed.
	 */
	int period;
	long nextDate;
	/**
	 * URIs of the plan being activated and of the temporary event row made for it; both survive
	 * recreation through onSaveInstanceState.
	 */
	Uri activeUri;
	Uri activeEventUri; 
	
	
	/**
	 * The adapter is cleared first so stale groups are not shown while the group query runs; this
	 * query is limited only by currency.
	 */
	@Override
	public void refreshData() {
		// Set empty group
		treeAdapter.changeCursor(null);
		// Fetch list groups
		activity.executeQueryWithUri(this, groupProjection, 
				(isExpenses ? "PlanExpenses" : "PlanIncomes")+"."+"NumCurrency"+"="+activity.getCurrentCurrency(), null, isExpenses ? HomeBuhContract.PlanExpensesGroupContract.contentUri : HomeBuhContract.PlanIncomesGroupContract.contentUri);
	}
	
	@Override
	public void onResultOther(Intent data, Integer requestCode) {
		switch(requestCode)
		{
			// Request 13 is the expenses editor opened on a plan event; for results routed here
			// only the temporary event is deleted, so the plan keeps its date.
			case 13:
				if (activeEventUri != null) activity.getContentResolver().delete(activeEventUri, null, null);
				break;
			default:
				super.onResultOther(data, requestCode);
		}
	}
	
	@Override
	public void onResultReceived(Intent data, Integer requestCode) {
		switch(requestCode)
		{
			case 13:
				// Both URIs are needed: without the event there is nothing to copy, and without
				// the plan there is nothing to advance or remove.
				if (activeEventUri != null && activeUri != null) {
					// Remove a one-time plan, or move the plan to its next date
					if (nextDate == 0 && period == 0)
						activity.getContentResolver().delete(activeUri, null, null);
					else if (nextDate > 0) {
						// A repeating plan moves to the date computed at activation, e.g. a
						// monthly plan dated on the 5th moves to the 5th of the next month.
						ContentValues planValues = new ContentValues();
						planValues.put("MyDate", nextDate);
						activity.getContentResolver().update(activeUri, planValues, null, null);
					}
					
					// Copy the confirmed event into the expenses or incomes
					Cursor eventItem = activity.getContentResolver().query(activeEventUri, PlanEventList.EXPENSE_COLUMNS, null, null, null);
					if (eventItem != null)
						try {
							if (eventItem.moveToFirst()) {
								ContentValues values = new ContentValues();
								// Indexes follow PlanEventList.EXPENSE_COLUMNS: 11 account, 10
								// category, 13 currency, 12 unit, 3 note, 7 date, 6 money, 14
								// rate, 9 quantity.
								values.put("Account", eventItem.getLong(11));
								values.put("Category", eventItem.getLong(10));
								values.put("NumCurrency", eventItem.getLong(13));
								if(eventItem.isNull(12))
									values.putNull("Unit");
								else
									values.put("Unit", eventItem.getLong(12));
								if(eventItem.isNull(3))
									values.putNull("Note");
								else
									values.put("Note", eventItem.getString(3));
								values.put("MyDate", eventItem.getLong(7));
								values.put("Money", eventItem.getDouble(6));
								values.put("Rate", eventItem.getDouble(14));
								values.put("Quantity", eventItem.getDouble(9));
								// An insert failure is only logged; the event is still deleted
								// afterwards.
								try {
									activity.getContentResolver().insert(
											isExpenses ? HomeBuhContract.ExpensesContract.contentUri : HomeBuhContract.IncomesContract.contentUri, values);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						} finally {
							eventItem.close();
						}
					// Runs whether or not the copy succeeded, so the temporary event is removed
					// after the editor round trip either way.
					activity.getContentResolver().delete(activeEventUri, null, null);
				}
				break;
			default:
				super.onResultReceived(data, requestCode);
		}
	}
	
	@Override
	public void onListUpdated() {
		// Set summary data
		Cursor summaryCursor = null;
		// These stay 0 when the query returns no row, so the footer then shows a count and sum of
		// zero.
		double money = 0;
		long count =0;
		try{
			
			String currencyWhere = (isExpenses ? "PlanExpenses" : "PlanIncomes")+"."+"NumCurrency"+"="+activity.getCurrentCurrency();
			String itemSelection;
			
			// A filter of one character or less is ignored; otherwise the filter and the currency
			// condition are joined with and.
			if (filterSql!= null && filterSql.length()>1)
				itemSelection = (filterSql)+" and ( "+currencyWhere + " )";
				else
					itemSelection = currencyWhere;
			
			summaryCursor = activity.getContentResolver().query(
							isExpenses ? HomeBuhContract.PlanExpensesContract.contentUri : HomeBuhContract.PlanIncomesContract.contentUri,
							summaryProjection, itemSelection, null, null);
			if(summaryCursor != null && summaryCursor.moveToFirst()) {
				money = summaryCursor.getDouble(1);
				count= summaryCursor.getLong(0);
			}
		}finally{
			if(summaryCursor != null) {
				summaryCursor.close();
			}
		}

		((TextView) extraView.findViewById(ResourceIds.footer_count)).setText(getText(StringIds.footer_count_label).toString() + " " + count);
		((TextView) extraView.findViewById(ResourceIds.footer_sum)).setText(getText(StringIds.footer_sum_label).toString() + " " + AppUtils.formatAmountWithCurrency(money, activity.currentAccountName, AppUtils.getCurrencyDecimals(activity, Long.parseLong(activity.getCurrentCurrency())).get(0)));
	}

	@Override
	public String getPreferencesName() {
		// The prefix keeps the stored preferences of the expenses list and the incomes list apart.
		return (isExpenses ? "PlanExpensesGroup" : "PlanIncomesGroup") + super.getPreferencesName();
	}
	
	
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
    		int childPosition, long id) {
        Uri uri = ContentUris.withAppendedId(dataUri, id);
        String action = activity.getIntent().getAction();
        // For pick or get-content callers the tapped plan's URI is returned as the result;
        // otherwise the plan editor opens with request code 1.
        if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
            // The caller is waiting for us to return an item selected by
            // the user.  The have clicked on one, so return it now.
            activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
        } else {
            // Launch activity to view/edit the currently selected item
        	Intent editIntent = new Intent(Intent.ACTION_EDIT, uri);
        	activity.launchActivityWithCallback(PlanEditor.class, 1, null, null, editIntent);
        }
        return true;
    }
    
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info;
		try {
			info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			Log.e("PlanList", "bad menuInfo", e);
			return false;
		}


		// info.id is the child row id, so the URI points to a single plan.
		Uri uri = ContentUris.withAppendedId(dataUri, info.id);

		switch (item.getItemId()) {
		case 1:
			confirmDelete(uri);
			return true;
		case 1001:
			// Create an event from the plan and compute the plan's next date
			activeUri = uri;
			// Today's date is used both as the event date and as the calendar that the plan's
			// calendars are cloned from.
			Calendar todayCalendar = AppUtils.getTodayCalendar();

			// Load the plan item
			Cursor planItem = activity.getContentResolver().query(uri, PlanEventList.PLAN_COLUMNS, null, null, null);
			if (planItem != null)
				try {
					if(planItem.moveToFirst()) {
						// Set values from successful search
						period  = planItem.getInt(7);
						nextDate = 0;
						
						int dayWeek = planItem.getInt(9);

						// Dates are stored in seconds, hence the multiply by 1000 here and the
						// divide by 1000 wherever a date is written.
						Date itemDate = (new Date(planItem.getLong(5)*1000));
						Calendar itemCalendar = (Calendar) todayCalendar.clone();
						itemCalendar.setTime(itemDate);
						int itemDayWeek = itemCalendar.get(Calendar.DAY_OF_WEEK);

						ContentValues values = new ContentValues();
						values.put("Account", planItem.getLong(3));
						values.put("Category", planItem.getLong(1));
						values.put("Money", planItem.getDouble(4));
						// The event is dated today, not on the plan's scheduled date.
						values.put("MyDate", todayCalendar.getTime().getTime()/1000);
						values.put("Quantity", planItem.getDouble(8));
						values.put("NumCurrency", planItem.getLong(10));
						if(planItem.isNull(6))
							values.putNull("Unit");
						else
							values.put("Unit", planItem.getLong(6));
						if(planItem.isNull(2))
							values.putNull("Note");
						else
							values.put("Note", planItem.getString(2));
						
						// When insert returns null, no next date is computed and no editor opens.
						activeEventUri = activity.getContentResolver().insert(
								isExpenses ? HomeBuhContract.PlanExpensesEventContract.contentUri : HomeBuhContract.PlanIncomesEventContract.contentUri, values);
						if(activeEventUri != null)
						{
							// scheduledCalendar starts equal to the plan date, so the condition
							// below holds whenever period is positive and the loop advances at
							// least one step.
							Calendar scheduledCalendar = (Calendar) itemCalendar.clone();
							if(itemCalendar.getTime().getTime() / 1000 <= scheduledCalendar.getTime().getTime() / 1000 && period > 0)
							do {
								// Daily plans step one day at a time, and dayWeek is a bitmask
								// running from Monday 1 to Sunday 64. A day outside the mask
								// pushes the scheduled date one day past it, which keeps the loop
								// going. E.g. Friday with mask 31 (Monday to Friday): Saturday
								// pushes the scheduled date to Sunday, Sunday pushes it to Monday,
								// and Monday is in the mask, so nextDate becomes Monday.
								if (period == 1){
									itemCalendar.add(Calendar.DAY_OF_YEAR, 1);
									
									int itemDayWeekAlt;
									switch (itemCalendar.get(Calendar.DAY_OF_WEEK))
									{
										case Calendar.MONDAY: itemDayWeekAlt = 1;	break;
										case Calendar.TUESDAY: itemDayWeekAlt = 2;	break;
										case Calendar.WEDNESDAY: itemDayWeekAlt = 4;	break;
										case Calendar.THURSDAY: itemDayWeekAlt = 8;	break;
										case Calendar.FRIDAY: itemDayWeekAlt = 16;	break;
										case Calendar.SATURDAY: itemDayWeekAlt = 32;	break;
										case Calendar.SUNDAY: itemDayWeekAlt = 64;	break;
										default: itemDayWeekAlt = 0;
									}
									
									if((itemDayWeekAlt & dayWeek) != itemDayWeekAlt){
										// Set scheduled date to next day
										scheduledCalendar = (Calendar) itemCalendar.clone();
										scheduledCalendar.add(Calendar.DAY_OF_YEAR, 1);
									}
								}
								else if (period == 7)
									itemCalendar.add(Calendar.WEEK_OF_MONTH, 1);
								else if (period == 30)
									itemCalendar.add(Calendar.MONTH, 1);
								else if (period == 91)
									itemCalendar.add(Calendar.MONTH, 3);
								else if (period == 365)
									itemCalendar.add(Calendar.YEAR, 1);
								else
									itemCalendar.add(Calendar.DAY_OF_YEAR, period);
								
								// For non-daily periods the first step already passes the
								// unchanged scheduled date, so one step gives the next date. E.g.
								// period 10 adds ten days, and a monthly plan on 31 January lands
								// on the last day of February through Calendar.add.
								if (itemCalendar.compareTo(scheduledCalendar) >= 0 ){
									nextDate = itemCalendar.getTime().getTime() / 1000;
								}
							} while (itemCalendar.compareTo(scheduledCalendar) < 0);
						
							Intent recordIntent = new Intent(Intent.ACTION_EDIT, activeEventUri);
							// Request code 13 routes the editor's result back to onResultReceived
							// or onResultOther.
							activity.launchActivityWithCallback(ExpensesEditor.class, 13, null, null, recordIntent);
						}

					}
				} finally {
					planItem.close();
				}

			return true;
		case 5:
			Intent planIntent = new Intent(Intent.ACTION_EDIT, uri);
			activity.launchActivityWithCallback(PlanEditor.class, 1, null, null, planIntent);
			return true;
		}

		return false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		ExpandableListView.ExpandableListContextMenuInfo info;
		try {
			info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
 		} catch (ClassCastException e) {
 			Log.e("PlanList", "bad menuInfo", e);
 			return;
 		}
		
		// Only child rows are plans; group headers get no context menu.
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		if (type != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			return;
		}
		
		int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
		
		// Check if the item exist, and cancel the dialog if it doesn't
	    Cursor cursor = (Cursor) getAdapter().getChild(groupPos, childPos);
	    
		if(cursor == null) {
			return;
		}
		if (info.id == -1)
			return;
		
		// Setup the menu header
		menu.setHeaderTitle(itemName = cursor.getString(1) + " ("+AppUtils.formatAmountWithCurrency(cursor.getDouble(6), activity.currentAccountName, AppUtils.getCurrencyDecimals(activity, Long.parseLong(activity.getCurrentCurrency())).get(0))+")");
		
		// Add menu items
		menu.add(0, 1001, 0, StringIds.menu_activate_plan);
		// Item ids 1001 (activate, added above), 5 and 1 are the cases handled in
		// onContextItemSelected.
		menu.add(0, 5, 0, StringIds.menu_edit);
		menu.add(0, 1, 0, StringIds.menu_delete);
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		activity.setupCurrencySpinner(menu);
		
		
		// The add item is left out only when both alwaysShowAdd and alwaysShowFab are set; ids 2
		// and 3 are handled in onOptionsItemSelected.
		if(!alwaysShowAdd || !alwaysShowFab)
		{
			menu.add(0, 2, 0, StringIds.menu_add).setIcon(AppUtils.accountTypeId).setShowAsAction(alwaysShowAdd ? MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT : MenuItem.SHOW_AS_ACTION_NEVER);
		}
		menu.add(0, 3, 0, StringIds.menu_filter).setIcon(AppUtils.cashTypeId).setShowAsAction(alwaysShowAdd ? MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT : MenuItem.SHOW_AS_ACTION_NEVER);

		// Generate any additional actions that can be performed on the
		// overall list.  In a normal install, there are no additional
		// actions found here, but this allows other applications to extend
		// our menu with their own actions.
		Intent intent = new Intent(null, dataUri);
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(activity, PlanList.class), null, intent, 0, null);
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
		
    	// Restores the activation state written by onSaveInstanceState, so a request 13 result
    	// that arrives after recreation still finds the plan and event URIs.
    	if (savedInstanceState != null) {
    		period = savedInstanceState.getInt("activate_period");
    		nextDate = savedInstanceState.getLong("activate_next_date");
    		String yUri = savedInstanceState.getString("activate_uri");
    		if(yUri!= null) activeUri = Uri.parse(yUri);
    		yUri = savedInstanceState.getString("activate_event_uri");
    		if(yUri!= null) activeEventUri = Uri.parse(yUri);
    	}
		
		// Indexed by bindChildView: 0 is once, 1 to 5 are the fixed periods, and 6 is the prefix
		// for any other number of days.
		periodLabels = new String[] {
				(String) getText(StringIds.period_once),
				(String) getText(StringIds.period_daily),
				(String) getText(StringIds.period_weekly),
				(String) getText(StringIds.period_monthly),
				(String) getText(StringIds.period_quarterly),
				(String) getText(StringIds.period_yearly),
				(String) getText(StringIds.period_every)};
		
		periodFormat = (String) getText(StringIds.period_days_format);
			
			// Without a data URI the list falls back to planned expenses.
			if (dataUri == null) {
				dataUri = HomeBuhContract.PlanExpensesContract.contentUri;
			}
			
			((HBApp)activity.getApplication()).getCurrencyId();
			isExpenses = dataUri.equals(HomeBuhContract.PlanExpensesContract.contentUri);
			
		restoreFilter(savedInstanceState);
		
		// Set title
		setActivityTitle(StringIds.plan_title);
    	
        // Used to map plan entries from the database to views
        treeAdapter = new SimpleCursorTreeAdapter(activity, null,
                ResourceIds2.plan_group_item, new String[] {
						"MyDate",
						"_sum"
				}, new int[] {
                        ResourceIds.group_date,
                        ResourceIds.group_sum
                }, ResourceIds2.plan_child_item, new String[] {
						"Account",
						"Category",
						"Note",
						"Money",
						"Quantity",
						"Period"
				}, new int[] {
                        ResourceIds.child_account,
						ResourceIds.child_category,
						ResourceIds.child_note,
						ResourceIds.child_money,
                        ResourceIds.child_quantity,
						ResourceIds.child_period
                }) {
			
			// Tags are set before super.bindChildView because the super call passes column text to
			// setViewText, which reads these tags.
			@Override
            public void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild)
            {
				
				TextView header_1 = view.findViewById(ResourceIds.child_account);
				// The image column tags the account view for its icon, and the parent category
				// tags the category view.
				header_1.setTag(cursor.isNull(5) ? null : cursor.getInt(5));
				
				TextView header_2 = view.findViewById(ResourceIds.child_category);
				header_2.setTag(cursor.isNull(2) ? null : cursor.getString(2));
					
				TextView subinfo_1 = view.findViewById(ResourceIds.child_quantity);
				// With the wide layout, quantity and unit are bracketed, e.g. "( 2 kg )";
				// otherwise they show as "2 kg".
				if (view.findViewById(ResourceIds.wide_layout) != null)
					subinfo_1.setTag("( "+cursor.getString(9) + (cursor.isNull(8) ? "" : " "+cursor.getString(8))+" )");
				else
					subinfo_1.setTag(cursor.getString(9) + (cursor.isNull(8) ? "" : " "+cursor.getString(8)));
						
				TextView subinfo_2 = view.findViewById(ResourceIds.child_note);
				// The note is hidden when it is null or only whitespace.
				subinfo_2.setVisibility((!cursor.isNull(3) && !cursor.getString(3).trim().isEmpty())? View.VISIBLE : View.GONE);
				
				TextView amount = view.findViewById(ResourceIds.child_money);
				amount.setText(AppUtils.formatAmountWithCurrency(cursor.getDouble(6), activity.currentAccountName, AppUtils.getCurrencyDecimals(activity, Long.parseLong(activity.getCurrentCurrency())).get(0)));
							
				TextView scheduled = view.findViewById(ResourceIds.child_period);
				// Any other value, e.g. period 10, shows the "every" label followed by
				// periodFormat applied to 10.
				switch(cursor.getInt(10)){
					case 1:
						scheduled.setText(periodLabels[1]);	break;
					case 7:
						scheduled.setText(periodLabels[2]);	break;
					case 30:
						scheduled.setText(periodLabels[3]);	break;
					case 91:
						scheduled.setText(periodLabels[4]);	break;
					case 365:
						scheduled.setText(periodLabels[5]);	break;
					case 0:
						scheduled.setText(periodLabels[0]);	break;
					default:
						scheduled.setText(periodLabels[6]+" "+String.format(periodFormat, cursor.getInt(10)));
				}
						
                super.bindChildView(view, context, cursor, isLastChild);
            }
			
            @Override
            protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded)
            {
				TextView date_text = view.findViewById(ResourceIds.group_date);
				date_text.setText(AppUtils.formatTimestamp(activity, Long.valueOf(cursor.getLong(1))));
				
				TextView summary_text = view.findViewById(ResourceIds.group_sum);
				summary_text.setText(AppUtils.formatAmountWithCurrency(cursor.getDouble(2), activity.currentAccountName, AppUtils.getCurrencyDecimals(activity, Long.parseLong(activity.getCurrentCurrency())).get(0)));
				
				View p = (View) date_text.getParent();
				applyThemeBackground(p);
				super.bindGroupView(view, context, cursor, isExpanded);
            }
            
            @Override
            protected Cursor getChildrenCursor(Cursor groupCursor) {
                
            	// Given the group, we return a cursor for all the children within that group
                return queryCursor(childProjection, "MyDate="+groupCursor.getLong(1)+" and "+
            		(isExpenses ? "PlanExpenses" : "PlanIncomes")+"."+"NumCurrency"+"="+activity.getCurrentCurrency(), null);
                
            }
            
            @Override
   		    public void setViewText(TextView v, String text) {
               	// These views are filled in the bind methods; skipping them here stops super from
               	// overwriting them with raw column text.
               	if(v.getId() == ResourceIds.group_date || v.getId() == ResourceIds.child_money || v.getId() == ResourceIds.group_sum || v.getId() == ResourceIds.child_period){
               		// Text of these views is set in the bind methods
               	}
               	else {
               		if(v.getId() == ResourceIds.child_account){
               			// Set icon at text view before the text
               			v.setCompoundDrawablePadding((int) (v.getTag() == null ? 0 : (3 * activity.density) + 0.5f));
               			v.setCompoundDrawablesWithIntrinsicBounds(v.getTag() == null || AppUtils.mapMenuId(DateFormats.toOldCode((int)v.getTag())) == null ? null : ResourcesCompat.getDrawable(getResources(), AppUtils.mapMenuId(DateFormats.toOldCode((int)v.getTag())), null), null, null, null);
               		}
               		else if(v.getId() == ResourceIds.child_category){
               			// E.g. parent "Food" and category "Bread" show as "Food / Bread".
               			if(v.getTag() != null) 
               				text = v.getTag()+" / "+text;
                	}
               		else if(v.getId() == ResourceIds.child_quantity){
               			v.setVisibility(View.VISIBLE);
               			if(v.getTag() != null) text = (String) v.getTag();
               			// A bare quantity of 1 with no unit is hidden, in both the narrow form and
               			// the bracketed wide form.
               			if(text.equals("1") || text.equals("( 1 )")) v.setVisibility(View.GONE);
                	}
               		super.setViewText(v, text);
               	}
            	
            }
        };
        
		// Add summary footer
		setupPremiumFooter(extraView = View.inflate(activity, ResourceIds2.list_footer, null));

		// The footer goes either outside the list or into it as a list footer, depending on
		// alwaysShowListFooter.
		if(alwaysShowListFooter) {
			addBottomView(extraView);
		}
		else {
			listView.addFooterView(extraView);
		}
		
        // Bind to our new adapter
		setAdapter(treeAdapter);
		
        // Fetch lists
		onListUpdated();
        setEmptyText(getText(isExpenses ? StringIds.plan_expenses_message : StringIds.plan_incomes_message));
		// Initial group query, the same one refreshData runs but without the cursor reset.
		activity.executeQueryWithUri(this, groupProjection, 
				(isExpenses ? "PlanExpenses" : "PlanIncomes")+"."+"NumCurrency"+"="+activity.getCurrentCurrency(), null, isExpenses ? HomeBuhContract.PlanExpensesGroupContract.contentUri : HomeBuhContract.PlanIncomesGroupContract.contentUri);
        
		return rootView;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case 3: {
			// Launch activity to filter the list.
			Intent filterIntent;
			// The current filter extras are passed so the filter screen opens with them; its
			// result returns under request code 2.
			if (listFilter != null)
				filterIntent = new Intent().setData(dataUri).putExtras(listFilter);
			else
				filterIntent = new Intent().setData(dataUri);
			activity.launchActivityWithCallback(ExpensesFilter.class, 2, null, null, filterIntent);
			return true;
		}
		case 2: {
			// Add a new plan item, or offer premium while the banner is shown
			LinearLayout premium = premiumBanner;
			// While the premium banner is visible, adding opens PremiumActivity instead of the
			// plan editor.
			if(premium == null  || premium.getVisibility() == View.GONE){
				Intent createIntent = new Intent(Intent.ACTION_INSERT, dataUri);
				activity.launchActivityWithCallback(PlanEditor.class, 1, null, null, createIntent);
			}
			else {
				Intent premiumIntent = new Intent(activity, PremiumActivity.class);
				startActivity(premiumIntent);
			}
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// Generate any additional actions that can be performed on the
		// overall list.  In a normal install, there are no additional
		// actions found here, but this allows other applications to extend
		// our menu with their own actions.
		boolean opened = getAdapter() != null && getAdapter().getGroupCount() > 0 && ExpandableListView.getPackedPositionType(getSelectedPosition()) == ExpandableListView.PACKED_POSITION_TYPE_CHILD;
		// With a child row selected, alternative actions for its URI are added, and the edit entry
		// gets a shortcut and an icon; otherwise any such entries are removed.
		if(opened) {
			Intent[] specifics = new Intent[1];
			Uri uri2 = ContentUris.withAppendedId(dataUri, getSelectedItemId());
			specifics[0] = new Intent(Intent.ACTION_EDIT, uri2);
			MenuItem[] items = new MenuItem[1];
			Intent intent = new Intent(null, uri2);
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
					null, specifics, intent, 0, items);
			if (items[0] != null) {
				items[0].setShortcut('1', 'e');
				items[0].setIcon(AppUtils.incomeTypeId);
			}
		} else {
			menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
		}
	}
	
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// These keys must match the ones read in onCreateView; the URIs are stored as strings and
		// only when set.
		savedInstanceState.putInt("activate_period", period);
		savedInstanceState.putLong("activate_next_date", nextDate);
		if(activeUri != null){
			savedInstanceState.putString("activate_uri", activeUri.toString());
		}
		if(activeEventUri != null){
			savedInstanceState.putString("activate_event_uri", activeEventUri.toString());
		}
		super.onSaveInstanceState(savedInstanceState);
	}
	
	
}
