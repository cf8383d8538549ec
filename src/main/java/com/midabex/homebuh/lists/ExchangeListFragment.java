/*
 * Lists currency exchanges from a cursor and groups the rows under date headers. The cursor comes
 * from the activity's executeQuery using PROJECTION. A SimpleCursorAdapter shows the account, both
 * amounts with their currencies, and the note. Its bindView compares each row's date with the
 * previous row's, using the shared fields selectedIndex and pauseTimestamp, to decide whether to
 * show a header. A click either returns the row URI to a picking caller or opens ExchangeEditor.
 * The options and context menus add, duplicate, edit and delete through the same editor or
 * confirmDelete. refreshData resets the header state and runs the query again.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ui.activity.ExchangeEditor;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.homebuh.util.DateFormats;

public class ExchangeListFragment extends TransactionListFragment2 {
	/**
	 * The code reads columns by index: 6 is the date, 7 and 8 are the in and out amounts, 4 and 5
	 * are the currency ids used for decimals, 2 and 3 are the currency names, 9 is the note and 10
	 * is the image code. Reordering this array breaks all of those reads.
	 */
	private static final String[] PROJECTION = new String[] {
		"_id", // 0
		"Account", // 1
		"NumCurrencyIn", // 2
		"NumCurrencyOut", // 3
		"NumCurrencyIn_id", // 4
		"NumCurrencyOut_id", // 5
		"MyDate", // 6
		"MoneyIn", //7
		"MoneyOut", //8
		"Note", // 9
		"Image", // 10
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
    	// Falls back to the exchange contract URI when no dataUri was set before the view was
    	// built. Item URIs and the add intent are built from it.
    	if (dataUri == null) {
        	dataUri = HomeBuhContract.ExchangeContract.contentUri;
         }
    	

    	addEmptyView(StringIds.noExchanges);

    	
    	// Starts with no cursor; the query started at the end of onCreateView supplies one later.
    	cursorAdapter = new SimpleCursorAdapter(activity,
        		ResourceIds2.exchangeListItem, null, 
        		new String[] {
	       			"Account",  
	       			"MoneyIn", 
	       			"MoneyOut",
	       			"Note"   },
	       		new int[] { ResourceIds.accountName, ResourceIds.moneyIn, ResourceIds.moneyOut, ResourceIds.note}) 
			{
	    	
	        	@Override
	        	public void bindView (View view, Context context, Cursor cursor) {
	        		
	        		
	        		// The header's parent view is shown or hidden as a whole, so the date row
	        		// takes no space when hidden.
	        		TextView header = view.findViewById(ResourceIds.dateHeader);
	        		
	        		// When rows are bound in order, pauseTimestamp already holds the previous
	        		// row's date. After a jump, such as scrolling back, the previous row's date is
	        		// read directly and the cursor is moved back again before anything else reads
	        		// it. For example, with dates A,A,B,B, binding row 3 right after row 0 first
	        		// reads row 2's date B.
	        		if (selectedIndex + 1 == cursor.getPosition() || 
	        			cursor.isFirst() || cursor.isBeforeFirst())
	        	      	;
	        		else {
	        			cursor.moveToPrevious();
	        			pauseTimestamp = cursor.getLong(6);
	        			cursor.moveToNext();
	        			
	        		}
	        		// Records this row as the last one bound, for the order check on the next
	        		// call.
	        		selectedIndex = cursor.getPosition();
	        		
	        		// The first row always gets a header. A later row hides it when its date
	        		// equals the previous row's: with dates A,A,B, row 1 hides the header and row
	        		// 2 shows B.
	        		if (!cursor.isFirst() && cursor.getLong(6) == pauseTimestamp){
	        			((View) header.getParent()).setVisibility(View.GONE);
	        			
	        		}
	        	    else
        	        {
	        			pauseTimestamp = cursor.getLong(6);
	        			header.setText(AppUtils.formatTimestamp(activity, cursor.getLong(6)));

	        	        applyThemeBackground((View) header.getParent());
	        	        ((View) header.getParent()).setVisibility(View.VISIBLE);
 
	        	    }
	        		
	        		// The cursor is back on this row here, so the superclass binds the mapped
	        		// columns of the same row.
	        		super.bindView(view, context, cursor);
	        	}
	        		
		        @Override
		        public void setViewText(TextView v, String text) {
		        	if (v.getId() == ResourceIds.accountName){
		        		// Adds 3 dp of padding, rounded to pixels, only when an image code exists:
		        		// a density of 1.5 gives (int)(4.5+0.5)=5 px. The icon appears only when
		        		// mapMenuId returns a resource for that code.
		        		int d3 = !getCursor().isNull(10) ? (int) (3 * activity.density + 0.5f) : 0;
		        		v.setCompoundDrawablePadding(d3); 
		        		v.setCompoundDrawablesWithIntrinsicBounds(
			        		!getCursor().isNull(10) && 
			        		AppUtils.mapMenuId(DateFormats.toOldCode(getCursor().getInt(10))) != null
		        			?   		 
			        		ResourcesCompat.getDrawable(getResources(), 
			        				AppUtils.mapMenuId(DateFormats.toOldCode(getCursor().getInt(10))), null)
			        		:
			        		null, null, null, null) ;
		        	}
		        	else if (v.getId() == ResourceIds.moneyIn){
		        		// The incoming amount uses the decimals of the currency in column 4, taken
		        		// from the first element of getCurrencyDecimals, followed by the currency
		        		// name from column 2.
		        		text = AppUtils.formatNumber(
		        			getCursor().getDouble(7), 
		        			AppUtils.getCurrencyDecimals(activity, getCursor().getLong(4)).get(0))
		        			+ " " + getCursor().getString(2);
		        	}
		        	else if (v.getId() == ResourceIds.moneyOut){
		        		// The outgoing amount is built the same way from columns 8, 5 and 3.
		        		text = AppUtils.formatNumber(
			        			getCursor().getDouble(8),
			        			AppUtils.getCurrencyDecimals(activity, getCursor().getLong(5)).get(0))
			        			+ " " + getCursor().getString(3);
		        	}
		        	else if (v.getId() == ResourceIds.note){
		        		// The note line is hidden when the column is null or holds only
		        		// whitespace.
		        		v.setVisibility(
		        				(getCursor().isNull(9) || text.trim().isEmpty()) ? View.GONE : View.VISIBLE);
		        	}
		        	super.setViewText(v, text);
		        }	    	
	    };
	    
	    
        // The footer must exist before onListUpdated, which writes the record count into it.
        // alwaysShowListFooter decides whether it is pinned below the list or added as a list
        // footer.
        extraView = View.inflate(activity, ResourceIds2.listFooter, null);
        setupPremiumFooter(extraView);
        
        if (alwaysShowListFooter) addBottomView(extraView);
        else listView.addFooterView(extraView);

	    setListAdapter(cursorAdapter);
	    onListUpdated();
	    // Runs after the adapter is set, so the query result has an adapter to fill.
	    activity.executeQuery(this, PROJECTION, null, null);
   		
	    return rootView;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Id -1 marks rows with no record, such as the footer, so they are ignored.
		if (id == -1) return;
		Uri uri = ContentUris.withAppendedId(dataUri, id);
		String action = activity.getIntent().getAction();
		
		    // When the activity was opened to pick an item, the row's URI becomes its result;
		    // otherwise the row opens in ExchangeEditor for editing.
		    if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) 
			{
			    activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
			}
		    else activity.launchActivityWithCallback(ExchangeEditor.class, 1, null, null, new Intent(Intent.ACTION_EDIT, uri));
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// With rows present, alternative actions are added for the selected item, with an edit
		// action whose shortcut is '1' or 'e'. With no rows, the alternative group is removed.
		boolean haveItems = getListAdapter() != null && getListAdapter().getCount() > 0;

	    if (haveItems)
	    {
	        Uri uri = ContentUris.withAppendedId(dataUri, getSelectedItemId());

	        Intent[] specificIntents = new Intent[1];
	        specificIntents[0] = new Intent(Intent.ACTION_EDIT, uri);
	        MenuItem[] outSpecificItems = new MenuItem[1];

	        Intent intent = new Intent(null, uri);
	        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
	        menu.addIntentOptions(
	                Menu.CATEGORY_ALTERNATIVE, 0, 0,
	                null, specificIntents, intent, 0, outSpecificItems);
	        if (outSpecificItems[0] != null) {
	            outSpecificItems[0].setShortcut('1', 'e');
	            outSpecificItems[0].setIcon(AppUtils.incomeTypeId);
	        }
	    }
	    else menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);

		// The add item is left out only when both the always-show-add and floating button settings
		// are on. Its id 2 is handled in onOptionsItemSelected.
		if (!(alwaysShowAdd && alwaysShowFab))
			menu.add(0, 2, 0, StringIds.addExchange)
		    	.setIcon(AppUtils.accountTypeId)
		    	.setShowAsAction(alwaysShowAdd ?
		    	                 MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT : MenuItem.SHOW_AS_ACTION_NEVER); 

	    Intent intent = new Intent(null, dataUri);
	    intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
	    menu.addIntentOptions(
	            Menu.CATEGORY_ALTERNATIVE, 0, 0,
	            new ComponentName(activity, ExchangeListFragment.class), null, intent, 0, null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		    case 2:
		    	activity.launchActivityWithCallback(ExchangeEditor.class, 1, null, null, new Intent(Intent.ACTION_INSERT, dataUri));
		   	    return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
		    info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
		    Log.e("ExchangeList", "bad menuInfo", e);
		    return;
		}

		Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
		
		if (cursor == null || info.id == -1) {
			// For some reason the requested item isn't available, do nothing
		    return;
		}

		// The title reads as the account, then the out amount and currency, a dash, and the in
		// amount and currency. It is also stored in itemName.
		menu.setHeaderTitle(itemName = cursor.getString(1) + " (" + 
				AppUtils.formatNumber(cursor.getDouble(8), 
				AppUtils.getCurrencyDecimals(activity, cursor.getLong(5)).get(0))
				+ cursor.getString(3) + "-" + 
				AppUtils.formatNumber(cursor.getDouble(7), 
				AppUtils.getCurrencyDecimals(activity, cursor.getLong(4)).get(0))
				+ cursor.getString(2) +")");
		// Using the randomId group lets onContextItemSelected ignore menu items from other
		// fragments. Ids 9, 5 and 1 are duplicate, edit and delete.
		menu.add(randomId, 9, 0, StringIds.duplicate);
		menu.add(randomId, 5, 0, StringIds.edit);
		menu.add(randomId, 1, 0, StringIds.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getGroupId() != randomId) return false;

		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
		    Log.e("ExchangeList", "bad menuInfo", e);
		    return false;
		}

		Uri uri = ContentUris.withAppendedId(dataUri, info.id);

		switch (item.getItemId()) {
			case 9:
		        activity.launchActivityWithCallback(ExchangeEditor.class, 1, null, null, 
		        	new Intent(Intent.ACTION_INSERT_OR_EDIT, this.dataUri).putExtra(
		                "dublicateUri", uri.toString()));
		        return true;
	        case 5:
		        activity.launchActivityWithCallback(ExchangeEditor.class, 1, null, null, new Intent(Intent.ACTION_EDIT, uri));
	        	return true;
	       	case 1:
	       		confirmDelete(uri);
	        	return true;
	    }
		return false;
	}
	
	@Override
	public void onListUpdated() {
		((TextView)extraView.findViewById(ResourceIds.footerCount)).setText(this.getText(StringIds.recordCount).toString() 
			  					+ " " + this.getListAdapter().getCount());
	}

	@Override
	public void refreshData() {
		// The date tracking is reset and the old cursor dropped before the new query runs. The
		// list stays empty until the result arrives.
		pauseTimestamp = 0l;
		cursorAdapter.changeCursor(null);
	    activity.executeQuery(this, PROJECTION, null, null);
	}

}
