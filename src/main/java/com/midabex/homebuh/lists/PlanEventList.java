/*
 * Builds, shows and commits the events generated from due plan entries for expenses or incomes.
 * The static processDuePlans reads plans dated up to today, rebuilds the event table from them and
 * returns a bundle of per-plan changes keyed "_id" plus the plan id. The fragment reads a bundle
 * of the same shape from the "changes" intent extra and keeps it across recreation through
 * onSaveInstanceState. The ok button's handler copies the events into the real expenses or incomes
 * table and then deletes or reschedules each plan. Rows are listed by a SimpleCursorAdapter that
 * groups them under date headers and flags foreign-currency amounts that lack a rate.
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
import com.midabex.homebuh.ui.activity.BaseActivity;
import com.midabex.homebuh.ui.activity.ExpensesEditor;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.homebuh.util.DateFormats;

import java.sql.Date;
import java.util.Calendar;
import java.util.Set;

public class PlanEventList extends TransactionListFragment2 {
	/**
	 * Column order matters because rows are read by index: 6 Money, 7 MyDate, 13 NumCurrency and
	 * 14 Rate, with the plain category, account and unit ids at 10, 11 and 12.
	 */
	public static final String[] EXPENSE_COLUMNS = {"_id", "Category", "CategoryParent", "Note", "Account", "Image", "Money", "MyDate", "Unit", "Quantity", "Category_id", "Account_id", "Unit_id", "NumCurrency", "Rate"};
	/**
	 * Read by index in processDuePlans: 5 MyDate in seconds, 7 Period, 9 the Days weekday mask and
	 * 10 NumCurrency.
	 */
	public static final String[] PLAN_COLUMNS = {"_id", "Category_id", "Note", "Account_id", "Money", "MyDate", "Unit_id", "Period", "Quantity", "Days", "NumCurrency"};	
	 
	/**
	 * Set in onCreateView from dataUri; it picks the expense or income contracts for every query,
	 * insert and preference name.
	 */
	Boolean isExpenses=true;
	 	
	/**
	 * Index 0 is the row count and index 1 the sum, as read in onListUpdated.
	 */
	private static final String[] SUM_COLUMNS = { "_count","_sum"  };
	
	/**
	 * Keys are "_id" plus a plan id. A value of 0 means delete the plan; any other value is its
	 * new MyDate in seconds. The changes are applied only in onClearFilterClicked.
	 */
	private Bundle pendingChanges=null;

    /**
     * Returns null when a query or delete fails or when the event table ends up empty; otherwise
     * it returns the bundle of plan changes.
     */
    public static Bundle processDuePlans(Activity activity, Uri uri)
    {
    	Calendar calendar = AppUtils.getTodayCalendar();  
 
		boolean isExpense = uri.equals(HomeBuhContract.PlanExpensesEventContract.contentUri);
		Cursor cursor = null;

        try {            
            // Dates are stored as Unix seconds, so the millisecond time is divided by 1000.
            long todayMillis = calendar.getTime().getTime() / 1000;
            if(isExpense) {
                cursor = activity.getContentResolver().query(HomeBuhContract.PlanExpensesContract.contentUri,
                        PlanEventList.PLAN_COLUMNS, "MyDate<=" + todayMillis, null, null);
            } else {
                cursor = activity.getContentResolver().query(HomeBuhContract.PlanIncomesContract.contentUri,
                        PlanEventList.PLAN_COLUMNS, "MyDate<=" + todayMillis, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
			return null;
        }
		
		try {
			// Clears the existing events before regenerating them, so repeated calls rebuild the
			// events instead of stacking them.
			activity.getContentResolver().delete(uri, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor!=null)
				cursor.close();
			return null;
		}
					
		Bundle bundle=new Bundle();
		if (cursor!=null) try
		{			
			while(cursor.moveToNext())
			{					
				// Period codes: 0 means once, 1 daily filtered by weekday, 7 weekly, 30 monthly,
				// 91 quarterly and 365 yearly; any other value adds that many days.
				int period=cursor.getInt(7);
				int days=cursor.getInt(9);
				int day=0;
				
				Date date=new Date(cursor.getLong(5)*1000);
				Calendar mycal = (Calendar)calendar.clone();				 
				 				
				mycal.setTime(date);			
				int dow=mycal.get(Calendar.DAY_OF_WEEK);
				if(period==1)//daily, limited to the weekdays set in Days
				{
					// Maps Calendar's Monday (2) through Saturday (7) to bits 0x01 through 0x20,
					// and Sunday (1) to 0x40, to match the Days mask. For other periods day stays
					// 0, so the mask test below always passes.
					if(dow==2)
						day=0x01;
					else if(dow==3)
						day=0x02;
					else if(dow==4)
						day=0x04;
					else if(dow==5)
						day=0x08;
					else if(dow==6)
						day=0x10;
					else if(dow==7)
						day=0x20;
					else if(dow==1)
						day=0x40;
				}
				do
				{					
					ContentValues cv=new ContentValues();
					cv.put("Account", cursor.getLong(3));
					cv.put("Category", cursor.getLong(1));
					cv.put("Money", cursor.getDouble(4));
					// Each occurrence gets the date being advanced, not the plan's original date.
					cv.put("MyDate", mycal.getTime().getTime() / 1000);
					cv.put("Quantity", cursor.getDouble(8));
					cv.put("NumCurrency", cursor.getLong(10));
					if(cursor.isNull(6))
						cv.putNull("Unit");
					else 
						cv.put("Unit", cursor.getLong(6));
					if(cursor.isNull(2))
						cv.putNull("Note");
					else
						cv.put("Note", cursor.getString(2));	

					// An event is inserted only when the current weekday's bit is set in Days. For
					// example, Days 0x1F (Monday to Friday) skips a Saturday, because 0x20 & 0x1F
					// gives 0.
					if ((day & days)==day)
					activity.getContentResolver().insert(uri,cv );
					
					// A one-off plan yields a single event plus a 0 marker that tells the commit
					// step to delete the plan.
					if(period==0)
					{
						bundle.putLong("_id"+cursor.getString(0), 0);
						break;
					}
					else if(period==1)
					{
						mycal.add(Calendar.DAY_OF_YEAR,1);
						int dow2=mycal.get(Calendar.DAY_OF_WEEK);
						if(dow2==2)
							day=0x01;
						else if(dow2==3)
							day=0x02;
						else if(dow2==4)
							day=0x04;
						else if(dow2==5)
							day=0x08;
						else if(dow2==6)
							day=0x10;
						else if(dow2==7)
							day=0x20;
						else if(dow2==1)
							day=0x40;
						else
							day=0;
					}
					else if(period==7)
						mycal.add(Calendar.WEEK_OF_MONTH, 1);
					else if(period==30)
						mycal.add(Calendar.MONTH,1);
					else if(period==91)
						mycal.add(Calendar.MONTH,3);
					else if(period==365)
						mycal.add(Calendar.YEAR,1);
					else
						mycal.add(Calendar.DAY_OF_YEAR,period);
					// Stores the first date past today as the plan's next MyDate. For example, a
					// weekly plan dated 10 days ago yields events at -10 and -3 days; mycal then
					// reaches +4 days, which is stored, and the loop ends.
					if(mycal.compareTo(calendar)>0)
					bundle.putLong("_id"+cursor.getString(0), mycal.getTime().getTime() / 1000);
				} while(mycal.compareTo(calendar)<=0);
			}
		} finally
		{			
			cursor.close();
		}

		try {
			// Re-reads the event table so that an empty result returns null rather than a bundle,
			// for example when the weekday mask filtered out every daily occurrence.
			cursor=activity.getContentResolver().query(uri, EXPENSE_COLUMNS, null, null, null);
			if(cursor!=null)
			{
				if(cursor.getCount()==0)
				{
					cursor.close();
					return null;
				}

				cursor.close();
			}
			return bundle;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    }
    
    /**
     * Commits in two passes. In the first pass, the first foreign-currency event that has an empty
     * or zero Rate and no rate on its date opens the editor and aborts, so no event is copied and
     * no plan is changed. The second pass copies each event, filling Rate from the event or the
     * rate table, then applies pendingChanges and closes the activity.
     */
    private void onClearFilterClicked(View v)
    {    	
    	Cursor cursor=activity.getContentResolver().query(dataUri, EXPENSE_COLUMNS, null, null, null);
		if (cursor!=null) try
		{
			while(cursor.moveToNext()) if(!cursor.getString(13).equals(((HBApp)activity.getApplication()).getDefaultCurrencyId()) && (cursor.isNull(14) || cursor.getDouble(14)==0))
			{
				Cursor c=activity.getContentResolver().query(HomeBuhContract.RateContract.contentUri, AppUtils.RATE_COLUMNS, "MyCurrency="+cursor.getLong(13)+" AND MyDate="+cursor.getLong(7), null, "MyDate desc, MyCurrency");
				if(c!=null)
				{
					try {
						// A matching rate means this event can be committed; the finally block
						// still closes c before the loop continues.
						if(c.moveToFirst())
							continue;
						Uri uri = ContentUris.withAppendedId(dataUri, cursor.getLong(0));
						
						activity.launchActivityWithCallback(ExpensesEditor.class, 1, null, null, new Intent(Intent.ACTION_EDIT, uri));
					}finally{
						c.close();
					}
					return;
				}
			}
			// Rows are read back through EXPENSE_COLUMNS, so the stored ids come from indexes 10
			// to 13 rather than from the display columns.
			if(cursor.moveToFirst()) do
			{
				ContentValues cv=new ContentValues();
				cv.put("Account", cursor.getLong(11));
				cv.put("Category", cursor.getLong(10));				
				cv.put("NumCurrency", cursor.getLong(13));				
				if(cursor.isNull(12))
					cv.putNull("Unit");
				else 
					cv.put("Unit", cursor.getLong(12));
				if(cursor.isNull(3))
					cv.putNull("Note");
				else
					cv.put("Note", cursor.getString(3));			
				cv.put("MyDate", cursor.getLong(7));
				cv.put("Money", cursor.getDouble(6));
				// Rows in the default currency get no Rate value at all.
				if(!cursor.getString(13).equals(((HBApp)activity.getApplication()).getDefaultCurrencyId()))
					if(cursor.isNull(14) || cursor.getDouble(14)==0)
					{
						Cursor c=activity.getContentResolver().query(HomeBuhContract.RateContract.contentUri, AppUtils.RATE_COLUMNS, "MyCurrency="+cursor.getLong(13)+" AND MyDate="+cursor.getLong(7), null, "MyDate desc, MyCurrency");
						if(c!=null) try {
							if(c.moveToFirst())
								cv.put("Rate", c.getDouble(1));
						}finally{
							c.close();
						}
					}else
						cv.put("Rate", cursor.getDouble(14));
				cv.put("Quantity", cursor.getDouble(9));		
				
				try {				 
					// A failed insert is logged and skipped; the remaining events and the plan
					// updates still go ahead.
					activity.getContentResolver().insert(isExpenses?HomeBuhContract.ExpensesContract.contentUri:HomeBuhContract.IncomesContract.contentUri,cv );					
				} catch (Exception e) {
					e.printStackTrace();
				}			 
			}while(cursor.moveToNext());
		}finally {
			cursor.close();
		}
		
		// key.substring(3) strips the "_id" prefix, leaving the plan row id to append to the plan
		// URI.
		for(String key: pendingChanges.keySet())
			try {
				long l=pendingChanges.getLong(key);
				if(l==0)
					activity.getContentResolver().delete(Uri.withAppendedPath(isExpenses?HomeBuhContract.PlanExpensesContract.contentUri:HomeBuhContract.PlanIncomesContract.contentUri, key.substring(3)), null, null);
				else 
				{
					ContentValues cv=new ContentValues();
					cv.put("MyDate", l);
					activity.getContentResolver().update(Uri.withAppendedPath(isExpenses?HomeBuhContract.PlanExpensesContract.contentUri:HomeBuhContract.PlanIncomesContract.contentUri, key.substring(3)), cv, null, null);
				}
			} catch (Exception e) {				
				e.printStackTrace();
			}
		
		activity.finish();
    }
    
    /**
     * Closes without copying events or changing plans, so the generated events stay in the event
     * table.
     */
    private void onAddClicked(View v)
    {
    	activity.finish();
    }

    @Override
    public void refreshData() 
    {
        // Resetting pauseTimestamp makes bindView start the date headers afresh for the new
        // cursor.
        pauseTimestamp = 0L;
        cursorAdapter.changeCursor(null);
        activity.executeQuery(this, EXPENSE_COLUMNS, null, null);
    }

    @Override
    public void onListUpdated() {    	
		// Counts the rows that match the active filter; the _count value from column 0 is shown in
		// the footer.
		Cursor cursor=activity.getContentResolver().query(isExpenses?HomeBuhContract.PlanExpensesEventContract.contentUri:HomeBuhContract.PlanIncomesEventContract.contentUri, SUM_COLUMNS, filterSql, null, null);
		long Rows=0;
		double Summ=0;		
		if (cursor!=null) try
		{					
			if (cursor.moveToFirst())
			{
				Summ=cursor.getDouble(1);
				Rows=cursor.getLong(0);
			}
		} finally
		{			
			cursor.close();
		}
		TextView t=extraView.findViewById(ResourceIds.footerCount);
    	t.setText(getText(StringIds.recordCount)+" "+Rows);		
    }
    
    @Override
    public String getPreferencesName()
    {
    	// The prefix keeps expense and income list settings under separate names.
    	return (isExpenses?"PlanExpensesEvent":"PlanIncomesEvent")+super.getPreferencesName();
    }
    
    @Override 
    public boolean onContextItemSelected(MenuItem item) {      
      AdapterView.AdapterContextMenuInfo info;
      try {
           info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
      } catch (ClassCastException e) {
           Log.e("PlanEventList", "bad menuInfo", e);
           return false;
      }
      // Ids 1 and 5 match the items added in onCreateContextMenu.
      switch (item.getItemId())
      {           
           case 1: // delete
      		confirmDelete(ContentUris.withAppendedId(dataUri, info.id));
                return true;
           case 5: // edit
        	    Uri uri = ContentUris.withAppendedId(dataUri, info.id);
        	    
        	    activity.launchActivityWithCallback(ExpensesEditor.class, 1, null, null, new Intent(Intent.ACTION_EDIT, uri));
                return true;
      }
      return false;
    }    
    
    @Override 
	public void onCreateContextMenu(ContextMenu menu, View v,
	        ContextMenu.ContextMenuInfo menuInfo) {

	    // Get the info on which item was selected
	    AdapterView.AdapterContextMenuInfo info;

	    try {
	        info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    } catch (ClassCastException e) {
	        Log.e("PlanEventList", "bad menuInfo", e);
	        return;
	    }

	    // Get the cursor, positioned to the corresponding row in the result set
	    Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
	     
	    // Skips rows whose id is -1. The header combines the category name and the formatted
	    // amount; the decimals come from the app's current currency, not from the row's currency.
	    if(cursor!=null && info.id!=-1)
	    {	    	
	    	String cat = cursor.getString(1);
            itemName=cat+" ("+AppUtils.formatAmountWithCurrency(cursor.getDouble(6), getNameShort(cursor.getString(13)), (AppUtils.getCurrencyDecimals(activity,Long.parseLong(activity.getCurrentCurrency())).get(0))) +")";
	    	menu.setHeaderTitle(itemName);
	    	menu.add(0, 1, 0, StringIds.menuitemDelete);
	    	menu.add(0, 5, 0, StringIds.itemEdit);
    	}
	}
    
    @SuppressLint("InlinedApi")
	@Override 
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);

		// Item id 3 is handled in onOptionsItemSelected.
		menu.add(Menu.NONE, 3, Menu.NONE, StringIds.filter)
	    .setIcon(AppUtils.filterIcon)
	    .setShowAsAction(alwaysShowAdd ? MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT : MenuItem.SHOW_AS_ACTION_NEVER);

		// Lets activities registered as alternatives for dataUri add their own menu entries.
		Intent intent = new Intent(null, dataUri);
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(activity, PlanEventList.class), null, intent, 0, null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		        Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);        	
		rootView = inflater.inflate(ResourceIds2.planEventList, container, false);
				
		listView=rootView.findViewById(android.R.id.list);
		listView.setOnCreateContextMenuListener(this);

		// On tablets the container of the ok/cancel buttons is hidden, but their listeners are
		// still attached further down.
		if (BaseActivity.isTablet) {
			View view1 = rootView.findViewById(ResourceIds.buttonOk);
			View view2 = rootView.findViewById(ResourceIds.buttonCancel);

			if (view1 != null && view2 != null) {
				((View) view1.getParent()).setVisibility(View.GONE);
			}
		}
		
		// Without a data URI there is nothing to show, so the activity closes with no animation
		// and setup stops here.
		if (dataUri==null)
		{
			activity.overridePendingTransition(0, 0);
			activity.finish();
			return rootView;
		}
		
		isExpenses=dataUri.equals(HomeBuhContract.PlanExpensesEventContract.contentUri);
		
		// A fresh start takes the changes from the launching intent. After recreation they are
		// rebuilt from the "_id" keys that onSaveInstanceState copied, and any other saved keys
		// are ignored.
		if (savedInstanceState==null)
		{
			clearListPreferences();
			pendingChanges=activity.getIntent().getBundleExtra("changes");
		}else
		{
			pendingChanges=new Bundle();
			Set<String> keys=savedInstanceState.keySet();
			for(String key: keys)
				if(key.startsWith("_id"))
					pendingChanges.putLong(key, savedInstanceState.getLong(key));			
		}
		
		restoreFilter(savedInstanceState);
		
		cursorAdapter = new SimpleCursorAdapter(activity, ResourceIds2.expenseListItem, null, new String[] { "Account", "Category", "Note", "Money", "Quantity" }, new int[] { ResourceIds.account, ResourceIds.category, ResourceIds.note, ResourceIds.money, ResourceIds.quantity })
		{
			@Override
		    public void setViewText(TextView v, String text) 
				{
				Cursor cursor=getCursor();
				if (v.getId()==ResourceIds.account)
				{
					// Pads by 3dp rounded to pixels, so density 2.0 gives (int) 6.5 = 6 px, and
					// only when the row has an Image.
					v.setCompoundDrawablePadding(cursor.isNull(5) ? 0 : (int)(3.0f*(activity.density)+0.5f));
					v.setCompoundDrawablesWithIntrinsicBounds((cursor.isNull(5) || AppUtils.mapMenuId(DateFormats.toOldCode(cursor.getInt(5)))==null) ? null : ResourcesCompat.getDrawable(getResources(), AppUtils.mapMenuId(DateFormats.toOldCode(cursor.getInt(5))), null), null, null, null);
				}
				else
				if (v.getId()==ResourceIds.category)
				{
					// Shows "Parent / Category" when a parent name exists.
					text=cursor.isNull(2) ? text : cursor.getString(2)+" / "+  text ;
				}
				else
				if (v.getId()==ResourceIds.quantity)
				{
					// Reset to visible first because the adapter reuses views for other rows.
					v.setVisibility(View.VISIBLE);
					// Appends the unit name. A quantity of exactly "1" with no unit is hidden.
					if (!cursor.isNull(8))
						text=text+" "+cursor.getString(8);
					else if (text.equals("1"))
						v.setVisibility(View.GONE);
				}					
				else
				if (v.getId()==ResourceIds.money)
				{					
					// The currency label comes from the row's NumCurrency, while the decimals come
					// from the app's current currency.
					text = AppUtils.formatAmountWithCurrency(cursor.getDouble(6),getNameShort(cursor.getString(13)),(AppUtils.getCurrencyDecimals(activity,Long.parseLong(activity.getCurrentCurrency())).get(0)));
					//! very bad and high resource consuming
					if(!cursor.getString(13).equals(((HBApp)activity.getApplication()).getDefaultCurrencyId()) && (cursor.isNull(14) || cursor.getDouble(14)==0))
					{						
						// Rows in a foreign currency with no stored Rate and no rate on their date
						// get an info icon. This is the same condition that makes
						// onClearFilterClicked open the editor instead of committing.
						Cursor c=activity.getContentResolver().query(HomeBuhContract.RateContract.contentUri, AppUtils.RATE_COLUMNS, "MyCurrency="+cursor.getLong(13)+" AND MyDate="+cursor.getLong(7), null, "MyDate desc, MyCurrency");
						if(c!=null) try {
							if(!c.moveToFirst())
								v.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_info_details, 0, 0, 0);
						}finally{
							c.close();
						}
					}					 
				}
				else
				if (v.getId()==ResourceIds.note)
					v.setVisibility(cursor.isNull(3) || text.trim().isEmpty() ? View.GONE : View.VISIBLE);
				
				super.setViewText(v, text);  
			}
			
			// Shows a date header above a row only when its MyDate differs from the previous
			// row's. pauseTimestamp holds the previous row's date and selectedIndex the last bound
			// position. When binding is not sequential, the cursor steps back one row to reread
			// that date, then forward again so super.bindView gets the right row. For example,
			// dates A, A, B show headers on rows 0 and 2 only.
			@Override
			public void bindView(View view, Context context, Cursor cursor) 
			{	
				TextView date = view.findViewById(ResourceIds.dateHeader);

				//selectedIndex - change if dataset changed
				if(selectedIndex+1!=cursor.getPosition() && !(cursor.isFirst() || cursor.isBeforeFirst()))
				{
					cursor.moveToPrevious();
					pauseTimestamp=cursor.getLong(7);
					cursor.moveToNext();
				}
				selectedIndex=cursor.getPosition();
				if(cursor.isFirst() || cursor.getLong(7)!=pauseTimestamp)
				{
					pauseTimestamp=cursor.getLong(7);
					date.setText(AppUtils.formatTimestamp(activity, Long.valueOf(cursor.getLong(7))));
					applyThemeBackground((View)date.getParent());
					((View)date.getParent()).setVisibility(View.VISIBLE);
				} else
					((View)date.getParent()).setVisibility(View.GONE);

				
				super.bindView(view, context, cursor);
			}
		};
		
		// The footer holds the record count set in onListUpdated. Depending on
		// alwaysShowListFooter it is pinned below the list or scrolls as a list footer.
		extraView = View.inflate(activity, ResourceIds2.listFooter, null);        
    	setupPremiumFooter(extraView); 
        if(alwaysShowListFooter)
        	addBottomView(extraView);
        else        
        	listView.addFooterView(extraView);
        
        setListAdapter(cursorAdapter);
        // Fills in the count before the list query has run.
        onListUpdated();
		
		setActivityTitle(isExpenses?StringIds.planExpensesTitle:StringIds.planIncomesTitle);
		
		((View)rootView.findViewById(ResourceIds.buttonOk)).setOnClickListener(v->onClearFilterClicked(v));
		((View) rootView.findViewById(ResourceIds.buttonCancel)).setOnClickListener(v->onAddClicked(v));
        
		activity.executeQuery(this, EXPENSE_COLUMNS, null, null);
		
		return rootView;
	}
	
	 @Override
	    public void onListItemClick(ListView l, View v, int position, long id) {
	        // An id of -1 is not a data row, so clicks on it are ignored.
	        if (id == -1) return;
	        Uri uri = ContentUris.withAppendedId(dataUri, id);
	        String action = activity.getIntent().getAction();

	        if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
	            // The caller is waiting for us to return an item selected by
	            // the user.  The have clicked on one, so return it now.
	            activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
	        } else {
	            // Launch activity to view/edit the currently selected item,
	            activity.launchActivityWithCallback(ExpensesEditor.class, 1, null, null, new Intent(Intent.ACTION_EDIT, uri));
	        }
	    }	
	 

		@Override 
		public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
				case 3: // filter
					// Passes the current filter so the filter screen opens prefilled; request code
					// 2 identifies its result.
					Intent intent=listFilter!=null ?
                        new Intent().setData(dataUri).putExtras(listFilter) :
                        new Intent().setData(dataUri);						
		           activity.launchActivityWithCallback(ExpensesFilter.class, 2, null, null, intent);
					return true;
			}
			return super.onOptionsItemSelected(item);
		}		

		@Override 
		public void onPrepareOptionsMenu(Menu menu) {
			super.onPrepareOptionsMenu(menu);
	
			// Generate any additional actions that can be performed on the
			// overall list.  In a normal install, there are no additional
			// actions found here, but this allows other applications to extend
			// our menu with their own actions.
			if (getListAdapter() != null && getListAdapter().getCount()>0)
			{
				// Offers alternative actions for the selected row, listing an explicit edit intent
				// first; that item, when found, gets the shortcut 1/e and the edit icon. An empty
				// list drops the alternative group instead.
				Intent[] specifics = new Intent[1];

				Uri uri = ContentUris.withAppendedId(dataUri, getSelectedItemId());
				
				specifics[0] = new Intent(Intent.ACTION_EDIT, uri);
				MenuItem[] items = new MenuItem[1];

				Intent intent = new Intent(null, uri);
				
				intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
				menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, null, specifics, intent, 0, items);

				if (items[0] != null) {

					items[0].setShortcut('1', 'e');
					items[0].setIcon(AppUtils.editIcon);
				}
			}
			else menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
		}
		
		@Override
	    public void onSaveInstanceState(Bundle outState) {
			// Writes the pending plan changes under their "_id" keys so that onCreateView can
			// recover them after recreation.
			if(pendingChanges!=null)
			{
				Set<String> keys=pendingChanges.keySet();
				for(String key: keys)
					outState.putLong(key, pendingChanges.getLong(key));
			}
	        super.onSaveInstanceState(outState);
	    }
}
