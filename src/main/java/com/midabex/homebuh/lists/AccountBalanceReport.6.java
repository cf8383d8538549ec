package com.midabex.homebuh.lists;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.filter.BydateRepFilter;
import com.midabex.homebuh.filter.ExpIncRepFilter;
import com.midabex.homebuh.filter.RateReportFilter;
import com.midabex.homebuh.filter.RestRepFilter;
import com.midabex.homebuh.ui.activity.ReportView;
import com.midabex.homebuh.util.AppUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

// Lists saved report files: opens and deletes them and starts the report filters.
@SuppressLint("SimpleDateFormat")
public class AccountBalanceReport extends TransactionListFragment2 {
	/** Projection of the currency table columns. */
	private static final String[] CURRENCY_COLUMNS = new String[]{
		"_id", // 0
		"CurDefault", //1
		"NameCurrency", // 2;
		"NameFull", // 3;
		"NameShort", // 4
		"NumCurrencyUser", // 5;
		"mRate",//6;
		"CurrencyList" //7;
	};
        
	public SimpleAdapter adapter=null;		
	int extraCount=0;	
	Context context=null;
   
	ArrayList<HashMap<String, Object>> items;
    private Boolean enabled=true;



	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		HashMap<String, Object> image; 
		AdapterView.AdapterContextMenuInfo info;
		try {
		    info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
		    Log.e("ReportList", "bad menuInfo", e);
		    return;
		}		
		// A position outside the list throws here rather than returning null, so the null check
		// below only covers null entries.
		image=items.get(info.position);
		if(image==null)
			{
				return;
			}
		menu.setHeaderTitle(image.get("filename").toString());
		// These item ids (5 view, 1 delete) must match the cases in onContextItemSelected.
		menu.add(Menu.NONE, 5, 0, StringIds.viewReport);
		menu.add(Menu.NONE, 1, 0, StringIds.deleteReport);
	}	
    
    
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			String fullPath;
			HashMap<String, Object> image=items.get(info.position);
			if(image==null)
				{
					return true;
				}
			fullPath="file://" + items.get(info.position).get("_id").toString();
			switch(item.getItemId()) {
			case 1:
				String filePath=items.get(info.position).get("_id").toString();
				File file;
				file = new File(filePath);
				// The result of delete is ignored; the list is rebuilt afterwards either way, so
				// it shows what is actually on disk.
				file.delete();
				refreshReportList();
				return true;
				
			case 5:
				Uri uri = Uri.parse(fullPath);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setClass(activity, ReportView.class);
				startActivity(intent);	        
				return true;
			}
			return false;
		} catch (ClassCastException | IndexOutOfBoundsException | NullPointerException e) {
		    Log.e("ReportList", "bad menuInfo", e);
		    return false;
		}
	}	

	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu,inflater);
		MenuItem menuItem; 
		
		// Ids 18, 20 to 23 and 16 must match the cases in onOptionsItemSelected.
		SubMenu otchetSubMenu=menu.addSubMenu(Menu.NONE,18,0,StringIds.reports);
	
		menuItem=otchetSubMenu.getItem();
		menuItem.setIcon(AppUtils.expenseTypeId).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT); 
	
		
		menuItem= otchetSubMenu.add(Menu.NONE,21,0,StringIds.expenseIncomeReport);
		menuItem.setIcon(AppUtils.expenseTypeId);
			
		menuItem= otchetSubMenu.add(Menu.NONE,23,0,StringIds.byDateReport);
		menuItem.setIcon(AppUtils.expenseTypeId);

		menuItem= otchetSubMenu.add(Menu.NONE,22,0,StringIds.balanceReport);
		menuItem.setIcon(AppUtils.expenseTypeId);
    

		menuItem= otchetSubMenu.add(Menu.NONE,20,0,StringIds.rateReport);
		menuItem.setIcon(AppUtils.expenseTypeId);
    
		menuItem= menu.add(Menu.NONE,16,0,StringIds.deleteAllReports);
		menuItem.setIcon(AppUtils.loanTypeId);	
		// Generate any additional actions that can be performed on the
        // overall list; this allows other applications to extend
        // our menu with their own actions.
        Intent intent = new Intent(null, dataUri);
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        // The alternative actions go into group Menu.CATEGORY_ALTERNATIVE, which
        // onPrepareOptionsMenu removes each time the menu is prepared.
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(activity, AccountBalanceReport.class), null, intent, 0, null);
    }	
	
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        alwaysShowAdd = false;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The "encryptFiles" setting defaults to true when it has never been saved.
        enabled=preferences.getBoolean("encryptFiles",true);        
        // Without a caller-supplied URI the rate table URI is used; it feeds the
        // alternative-action intent and the filter intents.
        if (dataUri == null) {
            dataUri = HomeBuhContract.RateContract.contentUri;
        }
        // The adapter binds to this same list object, so it must be created before the adapter.
        items = new ArrayList<HashMap<String, Object>>();
        // Only "filename", "date" and "size" are bound to views; "_id" stays in the map for
        // opening and deleting.
        adapter = new SimpleAdapter(activity, items, ResourceIds2.reportListItem,
                 new String[]{"filename","date","size"},
                 new int[]{ResourceIds.reportFileName, ResourceIds.reportDate,ResourceIds.reportSize});
        refreshReportList();
        refreshData();
        setActivityTitle(StringIds.reports);    
        setListAdapter(adapter);
        addEmptyView(StringIds.noReports);    
        
        return rootView;
    }		
	
    @Override
    public void onListItemClick(ListView list, View view, int position, long rowId) {
        String action=null;
        HashMap<String, Object> image=items.get(position);
    	if(image==null)
    		{    			
    		return;
    		}    	
    	Uri uri = Uri.parse("file://"+image.get("_id").toString());
        action = activity.getIntent().getAction();        
        // A picker caller gets the file URI back as the result instead of a viewer.
        if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
            // The caller is waiting for a report selected by the user,
            // so return the clicked one.
            activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
        }
        else{
    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    		intent.setClass(activity, ReportView.class);
    		startActivity(intent);	
        }
    }	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Records the last chosen item id, even for ids passed on to the superclass.
		extraCount=item.getItemId();
		switch(item.getItemId())
		{
    		case 23:
    			// The filter is reset first; with no stored filter no extras intent is passed.
    			restoreFilter(null);
            // All four report filters use request code 20.
            activity.launchActivityWithCallback(BydateRepFilter.class, 20,null, null, (listFilter==null?null: new Intent().setData(dataUri).putExtras(listFilter)));
			break;
    		case 22:
    			restoreFilter(null);
            activity.launchActivityWithCallback(RestRepFilter.class, 20,null, null, (listFilter==null?null: new Intent().setData(dataUri).putExtras(listFilter)));
			break;    			
    		case 21:    		
    			restoreFilter(null);
            activity.launchActivityWithCallback(ExpIncRepFilter.class, 20,null, null, (listFilter==null?null: new Intent().setData(dataUri).putExtras(listFilter)));
			break;
    		case 20:    		
    			restoreFilter(null);
            activity.launchActivityWithCallback(RateReportFilter.class, 20,null, null, (listFilter==null?null: new Intent().setData(dataUri).putExtras(listFilter)));
			break;		
    	    case 16:
				new AlertDialog.Builder(activity)
				.setMessage(StringIds.deleteAllReportsConfirm)
				.setPositiveButton(StringIds.confirm, (dialog, which) -> deleteReports(dialog, which))
				.setNegativeButton(StringIds.cancel, null).show().setOwnerActivity(activity);
				return true;	
			default: return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
        super.onPrepareOptionsMenu(menu);
        menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
            }
    @Override
    public void onListUpdated() {    	
    }
    
}
