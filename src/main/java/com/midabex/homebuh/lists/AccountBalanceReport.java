/*
 * Lists the HTML reports saved under a "Reports" folder of the backup path and generates new ones
 * from the app's finance database. Choosing a report in the options menu stores its item id in
 * reportType and opens a filter screen with request code 20. The filter's result reaches
 * onResultReceived, and buildQuery applies it to filterSql, shows a progress dialog and runs
 * writeReport on a new thread. writeReport picks one of four writers; each reads an HTML template
 * from assets, runs raw SQL through the same-process provider and fills the template with
 * String.format, and the file may then go through AppUtils.compressToZip. showReport, posted to
 * the UI thread, refreshes the list and opens the file in ReportView; the writers share
 * listFilter, filterSql, the lazily set context and the activity's progressDialog, which they
 * replace on the UI thread while the worker waits.
 */
package com.midabex.homebuh.lists;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.filter.BydateRepFilter;
import com.midabex.homebuh.filter.ExpIncRepFilter;
import com.midabex.homebuh.filter.RateReportFilter;
import com.midabex.homebuh.filter.RestRepFilter;
import com.midabex.homebuh.provider.HomeBuhProvider;
import com.midabex.homebuh.ui.activity.BaseListActivity;
import com.midabex.homebuh.ui.activity.ReportView;
import com.midabex.homebuh.util.AppUtils;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

// Lists saved report files: opens and deletes them and starts the report filters.
@SuppressLint("SimpleDateFormat")
public class AccountBalanceReport extends TransactionListFragment2 {

    /**
     * Read from the "encryptFiles" preference (default true) in onCreateView; it picks the ".encr"
     * or ".html" extension and decides whether writeReport fills a temporary cache file first
     * instead of the final path.
     */
    private Boolean encryptReports = true;
    /**
     * Backing list of the adapter; each map holds "filename" (display name), "date" (last-modified
     * text), "size" and "_id", the file's absolute path used to open or delete it.
     * refreshReportList clears and refills this same list object, so the adapter must be notified
     * after each refill.
     */
    ArrayList<HashMap<String, Object>> items;
    public SimpleAdapter adapter = null;
    /**
     * Set on every refreshReportList call, even when the folder cannot be created; deleteReports
     * and writeReport read it, so refreshReportList has to run first, which onCreateView does.
     */
    File reportDir = null;
    /**
     * Holds the id of the last options item picked, so it can also be 16 or an id the parent
     * handles; writeReport only writes something for 20 to 23, and getPreferencesName puts this
     * value in front of the parent's name.
     */
    int reportType = 0;
    /**
     * Filled with the application context on the first getReportString call; each writer calls
     * getReportString before it reads assets through this field, which is what keeps it set there.
     */
    Context context = null;

    /**
     * Runs on the UI thread after a report is written. It dismisses the progress dialog first, so
     * the dialog goes away even when no file was produced, and only then checks the file; a
     * finished report refreshes the list so the new file appears, then opens in ReportView.
     */
    private void showReport(File f, String fileName) {
        // The fragment may have been detached while the worker thread was writing; then there is
        // no UI left to update.
        if (!isAdded()) return;
        // Dismissing can throw when the dialog's window is gone; the reference is then cleared so
        // later code does not reuse it.
        try {
            if (((BaseListActivity) activity).progressDialog != null) {
                ((BaseListActivity) activity).progressDialog.dismiss();
            }
        } catch (Exception e) {
            ((BaseListActivity) activity).progressDialog = null;
        }
        // No file exists when reportType had no title, when creating the file failed, or when an
        // IOException removed it; the list is then left unchanged.
        if (!f.exists()) return;
        refreshReportList();
        // The URI is built from the absolute path, and setClass sends the intent to ReportView
        // instead of to any app that handles the action.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + fileName));
        i.setClass(activity, ReportView.class);
        startActivity(i);
    }

    /**
     * Called from the confirm button of the "delete all" dialog. It removes every report file of
     * the current user plus every report file that carries no user tag, and keeps files tagged for
     * other users; files without the two report extensions and names shorter than 18 characters
     * are never touched.
     */
    private void deleteReports(DialogInterface dialog, int id) {
        File[] files = reportDir.listFiles();
        if (files == null) return;
        // Sorts newest first, the same order as refreshReportList; the order does not change which
        // files get deleted.
        Arrays.sort(files, (o1, o2) -> Long.compare(o1.lastModified(), o2.lastModified()) * (-1));
        // writeReport tags names with "~" followed by the user id, so comparing with this string
        // matches only this user's files.
        String userId = "~" + ((HBApp) activity.getApplication()).userId;
        for (File f : files) {
            String name = f.getName();
            // Only the two extensions writeReport produces count as reports.
            if (name.endsWith(".html") || name.endsWith(".encr")) {
                if (name.length() >= 18) {
                    // strip the "_yyMMddHHmmss.ext" suffix
                    name = name.substring(0, name.length() - 18);
                    // Example: "Rates~7_" plus twelve digits plus ".encr" is cut to "Rates~7", n1
                    // is 5, and the remainder "~7" is compared with the user's tag.
                    int n1 = name.indexOf("~");
                    // indexOf gives -1 for a name with no tag and 0 for a name that starts with
                    // the tag; both are treated as untagged and the file is deleted.
                    if (n1 <= 0 || n1 >= name.length()) {
                        f.delete();
                        continue;
                    }
                    if (userId.equals(name.substring(n1))) {
                        f.delete();
                    }
                }
            }
        }
        // Rebuilds the visible list from disk so the deleted files disappear.
        refreshReportList();
    }

    /**
     * Clears the inherited pauseTimestamp and calls onListUpdated, which is empty in this class,
     * so the reset is the only effect here.
     */
    @Override
    public void refreshData() {
        pauseTimestamp = 0L;
        onListUpdated();
    }

    /**
     * Receives results of activities started through launchActivityWithCallback. Only request code
     * 20, which all four report filters are launched with, is handled here; the returned extras
     * become the report filter, and every other code goes to the parent.
     */
    @Override
    public void onResultReceived(Intent i, Integer extra) {
        if (extra != 20) {
            super.onResultReceived(i, extra);
            return;
        }
        // buildQuery stores these extras in listFilter; the writers read keys such as
        // "groupbydate", "rep_cur", "user", "usecred" and "skip done cred" from it.
        buildQuery(i.getExtras());
    }

    /**
     * Projection for the currency table. The writers read several columns by position, so the
     * order is part of the contract: 0 is _id, 1 CurDefault, 3 NameFull, 4 NameShort and 6 mRate;
     * reordering this array changes what every writer reads.
     */
    private static final String[] CURRENCY_COLUMNS = new String[]{
            "_id", "CurDefault", "NameCurrency", "NameFull", "NameShort", "NumCurrencyUser", "mRate", "CurrencyList"
    };

    /**
     * Runs on the worker thread started by buildQuery. It derives the title and file name from
     * reportType, lets the matching writer fill a file, optionally passes it through
     * AppUtils.compressToZip into the final path, and always posts showReport so the progress
     * dialog is dismissed even when nothing was written.
     */
    void writeReport() {

        // Stays empty for any reportType other than 20 to 23; the empty title then skips all
        // writing below.
        String reportName = "";
        switch (reportType) {
            case 20:
                reportName = getReportString(StringIds.rateTableTitle);
                break;
            case 21:
                reportName = getReportString(StringIds.accountDetailReportTitle);
                break;
            case 22:
                reportName = getReportString(StringIds.accountSummaryReportTitle);
                break;
            case 23:
                reportName = getReportString(StringIds.accountReportTitle);
                break;
        }


        // Twelve-digit timestamp; together with "_" and the dot plus four-letter extension it
        // forms the 18-character suffix that refreshReportList and deleteReports cut off.
        SimpleDateFormat dfDate = new SimpleDateFormat("yyMMddHHmmss");
        // Example: title "Rates", user id 7 and encryption on give "Rates~7_" followed by the
        // twelve digits and ".encr".
        String fname = String.format("%s~%s_%s.%s", reportName, ((HBApp) activity.getApplication()).userId, dfDate.format(new Date()), encryptReports ? "encr" : "html");
        // The final path inside reportDir; in the encrypted case it is the target of the
        // compression step, not the file the writer fills.
        String fileName = reportDir.getAbsolutePath() + "/" + fname;

        File f;

        // encrypted reports are first written to a temporary file in the cache directory
        if (encryptReports)
            f = new File(activity.getCacheDir().getAbsolutePath() + "/" + UUID.randomUUID().toString());
        else
            f = new File(fileName);

        // The writer below opens the file in append mode, and createNewFile returns false for an
        // existing file, so an old file at this path would stop the report from being written;
        // deleting it first gives a fresh file.
        if (f.exists()) f.delete();

        // f2 is the final report path in both modes; for plain HTML it names the same file as f.
        File f2 = new File(fileName);

        // An empty title means an unknown reportType, so no file is created and showReport finds
        // nothing.
        if (!reportName.isEmpty()) {
            try {
                // createNewFile returns false when the file already exists; then nothing is
                // written and f2 may not exist.
                if (f.createNewFile()) {
                    // 32 KB buffer; each writer builds the whole page in memory and hands it over
                    // in a single write call.
                    Writer dest = new BufferedWriter(new FileWriter(f, true), 32768);

                    // The same ids as in the title switch select the writer: 23 the by-date
                    // report, 21 the account detail report, 22 the account summary, 20 the rate
                    // table.
                    switch (reportType) {
                        case 23:
                            writeReport(dest);
                            break;
                        case 21:
                            writeAccountDetailReport(dest);
                            break;
                        case 22:
                            writeAccountSummaryReport(dest);
                            break;
                        case 20:
                            writeRateTable(dest);
                            break;
                    }

                    // Each writer already closes the writer it is given; closing a BufferedWriter
                    // a second time has no effect.
                    dest.close();

                    if (encryptReports) {
                        // Removes an older file at the target so the compression step starts from
                        // nothing.
                        if (f2.exists()) f2.delete();

                        // The key passed to compressToZip is a fixed text followed by the current
                        // user id. When the call reports failure, the temporary file is copied to
                        // the target as it is; in both branches the temporary file is deleted
                        // afterwards.
                        if (!AppUtils.compressToZip(f, f2, "REPLACE_WITH_REPORT_KEY" + activity.getCurrentUserId()))
                            try {
                                // A failed copy is only logged; showReport then decides by whether
                                // f2 exists.
                                AppUtils.copyFile(f, f2);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                f.delete();
                            }
                        else {
                            f.delete();
                        }
                    }
                }
            } catch (IOException e) {
                // Any I/O error while writing ends up here; removing f2 means showReport finds no
                // file and opens nothing.
                e.printStackTrace();
                f2.delete();
            }
        }

        // Effectively final copies so the lambda can capture them.
        final File ff = f2;
        final String fn = fileName;
        // showReport touches views and dialogs and starts an activity, so it must run on the UI
        // thread rather than on this worker thread.
        activity.runOnUiThread(() -> showReport(ff, fn));
    }

    // The writers put each table they read before the bare "mydate" of filterSql, so the date
    // terms go without the list table's name. A month period comes as rep_period (a day of the
    // month, UTC, in ms) and holds the report to that month.
    @Override
    public void applyFilter(Bundle filter) {
        super.applyFilter(filter);
        // Example: with "rate" as the first path segment of dataUri, a term "rate.MyDate>=100"
        // becomes "mydate>=100". The replace is case-sensitive, so only that exact spelling is
        // rewritten.
        if (filterSql != null) filterSql = filterSql.replace(dataUri.getPathSegments().get(0) + ".MyDate", "mydate");
        // rep_period_type 1 together with a rep_period value restricts the report to the calendar
        // month holding that instant; other types leave filterSql as the parent built it.
        if (filter != null && filter.getLong("rep_period_type") == 1 && filter.containsKey("rep_period")) {
            // UTC matches the rest of this class, which formats stored dates in UTC.
            Calendar month = Calendar.getInstance(AppUtils.UTC_ZONE);
            month.setTimeInMillis(filter.getLong("rep_period"));
            // Moves to 00:00:00 on the 1st of the same month; milliseconds are not reset, but the
            // division by 1000 below drops them.
            month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
            // Seconds since the epoch, the unit of mydate; the writers multiply it by 1000 to
            // build a Date.
            String period = "mydate>=" + month.getTimeInMillis() / 1000;
            // add rolls December into January of the next year, so the upper bound is the first
            // second of the following month and the range is half-open.
            month.add(Calendar.MONTH, 1);
            period += " and mydate<" + month.getTimeInMillis() / 1000;
            // Joined with any condition the parent already built instead of replacing it.
            filterSql = filterSql == null ? period : filterSql + " and " + period;
        }
    }

    /**
     * Entry point after a filter screen returns. The order matters: listFilter must be set before
     * applyFilter and before writeReport reads it, and the indeterminate dialog is shown on the
     * calling thread before the worker starts, because the worker later dismisses or replaces it.
     */
    void buildQuery(Bundle filter) {
        listFilter = filter;
        applyFilter(filter);
        ((BaseListActivity) activity).progressDialog = ProgressDialog.show(activity, "", getReportString(StringIds.progressMessage));
        // A plain thread runs the SQL and file work off the UI thread; no reference is kept, so
        // nothing joins or cancels it.
        Thread thread = new Thread() {
            @Override
            public void run() {
                writeReport();
            }
        };
        thread.start();
    }

    /**
     * Rebuilds the list from the files in reportDir, newest first, showing only this user's files
     * and untagged ones. If the folder does not exist and cannot be created it logs and returns
     * without touching items, so the previous rows stay on screen.
     */
    public void refreshReportList() {
        // The folder follows the "backupPath" preference, falling back to
        // AppUtils.getExternalDataPath, so changing that preference moves where reports are read
        // and written.
        String p = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("backupPath", AppUtils.getExternalDataPath(activity)) + "/Reports";
        // reportDir is replaced even when the folder cannot be made, so later writes aim at this
        // new path.
        reportDir = new File(p);
        if (!reportDir.exists()) {
            if (!reportDir.mkdirs()) {
                Log.i("HomeBuh", "Can't make directory " + p);
                return;
            }
        }
        // Cleared before listing so stale rows vanish even when listFiles returns null.
        items.clear();
        File[] files = reportDir.listFiles();
        // Descending lastModified puts the newest report first.
        if (files != null)
            Arrays.sort(files, (o1, o2) -> Long.compare(o1.lastModified(), o2.lastModified()) * (-1));
        // The same tag form writeReport puts into file names.
        String userId = "~" + ((HBApp) activity.getApplication()).userId;
        if (files != null) {
            for (File f : files) {
                String fn = f.getName();
                // The same filter as deleteReports: only .html and .encr names at least 18
                // characters long.
                if (fn.endsWith(".html") || fn.endsWith(".encr")) {
                    if (fn.length() >= 18) {
                        HashMap<String, Object> map;
                        // strip the "_yyMMddHHmmss.ext" suffix
                        fn = fn.substring(0, fn.length() - 18);
                        // Tagged names of other users are skipped; for this user's files the tag
                        // is cut off, so "Rates~7" shows as "Rates". Untagged names (n <= 0) are
                        // shown as they are once the suffix is removed.
                        int n = fn.indexOf("~");
                        if (n > 0 && n < fn.length()) {
                            if (!userId.equals(fn.substring(n)))
                                continue;
                            fn = fn.substring(0, n);
                        }
                        map = new HashMap<String, Object>();
                        // Date.toLocaleString formats in the device's locale and default time
                        // zone.
                        map.put("date", new Date(f.lastModified()).toLocaleString());
                        // The absolute path is the key used by the context menu and by list clicks
                        // to open or delete this file.
                        map.put("_id", f.getAbsolutePath());
                        map.put("filename", fn);
                        map.put("size", AppUtils.formatFileSize(f.length()));
                        items.add(map);
                    }
                }
            }
        }
        // Without this call the ListView keeps showing the old rows.
        adapter.notifyDataSetChanged();
    }

	/**
	 * Builds the per-file context menu with the file's display name as header; item id 5 opens the
	 * file and id 1 deletes it, matching the switch in onContextItemSelected.
	 */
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
		// The position comes from the adapter, which is backed by items, so both index the same
		// list.
		image=items.get(info.position);
		if(image==null)
			{
				return;
			}
		menu.setHeaderTitle(image.get("filename").toString());
		// Both items are in no group; with equal order 0 they appear in the order added.
		menu.add(Menu.NONE, 5, 0, StringIds.viewReport);
		menu.add(Menu.NONE, 1, 0, StringIds.deleteReport);
	}	
    
    
	/**
	 * Handles the two context menu items. A cast, index or null problem from a stale menu is
	 * logged and reported as not handled instead of crashing.
	 */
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
			// Built before the switch so the view case can use it; the delete case reads the raw
			// path instead.
			fullPath="file://" + items.get(info.position).get("_id").toString();
			switch(item.getItemId()) {
			case 1:
				String filePath=items.get(info.position).get("_id").toString();
				File file;
				file = new File(filePath);
				// The file is removed without confirmation, then the list is rebuilt from disk.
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

	/**
	 * Adds a submenu whose item ids 20 to 23 become the reportType values read by writeReport,
	 * plus item 16 that asks to delete all reports. It also offers alternative actions for
	 * dataUri, which onPrepareOptionsMenu removes again before the menu is shown.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu,inflater);
		MenuItem menuItem; 
		
		// Submenu id 18 has no case in onOptionsItemSelected, so a tap on it goes to the parent.
		SubMenu otchetSubMenu=menu.addSubMenu(Menu.NONE,18,0,StringIds.reports);
	
		menuItem=otchetSubMenu.getItem();
		// The submenu entry shows in the action bar with its text when there is room.
		menuItem.setIcon(AppUtils.expenseTypeId).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT); 
	
		
		// Id 21 leads to ExpIncRepFilter and then writeAccountDetailReport.
		menuItem= otchetSubMenu.add(Menu.NONE,21,0,StringIds.expenseIncomeReport);
		menuItem.setIcon(AppUtils.expenseTypeId);
			
		// Id 23 leads to BydateRepFilter and then writeReport(Writer).
		menuItem= otchetSubMenu.add(Menu.NONE,23,0,StringIds.byDateReport);
		menuItem.setIcon(AppUtils.expenseTypeId);

		// Id 22 leads to RestRepFilter and then writeAccountSummaryReport.
		menuItem= otchetSubMenu.add(Menu.NONE,22,0,StringIds.balanceReport);
		menuItem.setIcon(AppUtils.expenseTypeId);
    

		// Id 20 leads to RateReportFilter and then writeRateTable.
		menuItem= otchetSubMenu.add(Menu.NONE,20,0,StringIds.rateReport);
		menuItem.setIcon(AppUtils.expenseTypeId);
    
		// Id 16 opens a confirmation dialog that calls deleteReports.
		menuItem= menu.add(Menu.NONE,16,0,StringIds.deleteAllReports);
		menuItem.setIcon(AppUtils.loanTypeId);	
		// Generate any additional actions that can be performed on the
        // overall list; this allows other applications to extend
        // our menu with their own actions.
        Intent intent = new Intent(null, dataUri);
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        // addIntentOptions looks up activities that match the ALTERNATIVE category for dataUri and
        // adds one item per match to that group.
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(activity, AccountBalanceReport.class), null, intent, 0, null);
    }	
	
   
    /**
     * Sets up the list. The order matters: encryptReports and dataUri must be known before any
     * report is written, and items and adapter must exist before refreshReportList, which clears
     * items and notifies the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        alwaysShowAdd = false;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Read on each view creation, so a changed preference applies to the next report written.
        encryptReports=preferences.getBoolean("encryptFiles",true);        
        // Default data URI for the rate table; applyFilter uses its first path segment and the
        // filter intents carry it as data.
        if (dataUri == null) {
            dataUri = HomeBuhContract.RateContract.contentUri;
        }
        items = new ArrayList<HashMap<String, Object>>();
        // SimpleAdapter binds the keys "filename", "date" and "size" of each map to the three
        // views of a row, in that order.
        adapter = new SimpleAdapter(activity, items, ResourceIds2.reportListItem,
                 new String[]{"filename","date","size"},
                 new int[]{ResourceIds.reportFileName, ResourceIds.reportDate,ResourceIds.reportSize});
        // Fills items from disk before the adapter is attached to the list.
        refreshReportList();
        refreshData();
        setActivityTitle(StringIds.reports);    
        // addEmptyView shows the "no reports" text whenever items is empty.
        setListAdapter(adapter);
        addEmptyView(StringIds.noReports);    
        
        return rootView;
    }		
	
    /**
     * A tap either returns the file's URI to the caller or opens the report: when the hosting
     * activity was started with ACTION_PICK or ACTION_GET_CONTENT the URI is set as its result,
     * otherwise ReportView is started with it.
     */
    @Override
    public void onListItemClick(ListView list, View view, int position, long rowId) {
        String action=null;
        HashMap<String, Object> image=items.get(position);
    	if(image==null)
    		{    			
    		return;
    		}    	
    	Uri uri = Uri.parse("file://"+image.get("_id").toString());
        // The action of the intent that started the hosting activity decides between returning and
        // viewing.
        action = activity.getIntent().getAction();        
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
	
	/**
	 * Every item id is stored in reportType before dispatch, so getPreferencesName already yields
	 * the new type's name if the parent calls it during restoreFilter. Report items 20 to 23 reset
	 * the filter and open their filter screen with request code 20, passing the previous
	 * listFilter as extras on an intent carrying dataUri when one exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		reportType=item.getItemId();
		switch(item.getItemId())
		{
    		case 23:
    			restoreFilter(null);
            // The result of this screen comes back through onResultReceived with code 20, which
            // calls buildQuery.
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
				// Deleting all needs confirmation; the positive button runs deleteReports and the
				// negative one only closes the dialog.
				new AlertDialog.Builder(activity)
				.setMessage(StringIds.deleteAllReportsConfirm)
				.setPositiveButton(StringIds.confirm, (dialog, which) -> deleteReports(dialog, which))
				.setNegativeButton(StringIds.cancel, null).show().setOwnerActivity(activity);
				return true;	
			// Ids not handled here, including the submenu header 18 and the alternative actions,
			// go to the parent.
			default: return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Removes the alternative-action group added in onCreateOptionsMenu each time the menu is
	 * prepared.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
        super.onPrepareOptionsMenu(menu);
        // CATEGORY_ALTERNATIVE is the group id that addIntentOptions was given, so this removes
        // exactly those items.
        menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
            }
    /**
     * Empty override: refreshData calls it, and for this list the file scan in refreshReportList
     * is what refreshes the rows.
     */
    @Override
    public void onListUpdated() {    	
    }
    

	/**
	 * Escapes for a JavaScript string literal in either quote style. Backslashes are doubled first
	 * so the backslashes added for quotes are not doubled again; a'b"c\d becomes a\'b\"c\\d.
	 */
	String escapeJs (String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'"); 
	}
	
	/**
	 * For values placed inside single-quoted JavaScript strings in the HTML: angle brackets become
	 * entities, then backslashes and double quotes get a backslash, then single quotes do.
	 * Example: <x>'s becomes &lt;x&gt;\'s.
	 */
	String escapeJsSingleQuote (String s) {
		return escapeHtmlQuotes(s).replace("'", "\\'"); 
	}

	/**
	 * Only angle brackets are replaced; ampersands and quotes pass through unchanged.
	 */
	String escapeHtml (String s) {
		return s.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}

	/**
	 * HTML-escapes angle brackets, then doubles backslashes and escapes double quotes; single
	 * quotes are left for the caller.
	 */
	String escapeHtmlQuotes (String s) {
		return escapeHtml(s).replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Resolves a string resource through the application context and caches that context in the
	 * field, which the writers later use for assets; any call to this method is enough to set it.
	 */
	String getReportString (int id) {
		// The first call needs an attached activity to get the application context from.
		if (context == null)
		    context = activity.getApplicationContext();
		return context.getString(id);
	}

	/**
	 * Example: reportType 21 and a parent name "X" give "21X", so each report type gets its own
	 * name.
	 */
	@Override
	public String getPreferencesName() {
		return reportType + super.getPreferencesName();
	}

/**
 * Writes the rate history table and its chart data. Each currency with CurDefault 0 becomes a pair
 * of columns (rate and change); among the other currencies the last NameShort seen becomes cur1,
 * the suffix after each rate. Rows come newest first, one per date; each printed row shows a
 * date's rates and their change from the next older date, and the oldest date closes the table
 * with an empty change cell. The JavaScript arrays of dates and rates are built oldest first for
 * the chart.
 */
@SuppressLint("SimpleDateFormat")
	void writeRateTable (Writer s) throws IOException {
		BufferedReader br = null;
		StringBuilder stringBuilder = new StringBuilder();
		String line;
		// The title is passed twice to the final String.format.
		String cur = getReportString(StringIds.rateTableTitle); 
		try {
			// If the asset cannot be read, the template stays empty and the formatted output is
			// empty. The context here was set by the getReportString call above.
			br = new BufferedReader(new InputStreamReader(context.getAssets().open("rate_dinamic.htm")));
			// Lines are joined with "\n", so the template keeps its line structure as the format
			// string.
			while ( (line = br.readLine()) != null) {
				stringBuilder.append(line).append("\n");
			}
		} catch (IOException e) {
		} finally {
			try {
				if (br!=null)
					br.close();
			} catch (IOException e) {
			}
		}
		
		// JavaScript literals for the template: DATA_LIST holds dates, CUR_LIST currency names,
		// RATE_LIST one array of rates per currency, CUR_LIST_ARR decimals per currency; ZAGLOVOK
		// collects the HTML table rows, starting with the two header rows.
		StringBuilder DATA_LIST = new StringBuilder();
		StringBuilder CUR_LIST = new StringBuilder();
		StringBuilder RATE_LIST = new StringBuilder();
		StringBuilder CUR_LIST_ARR = new StringBuilder();
		StringBuilder ZAGLOVOK = new StringBuilder();
		
		// Query pieces built per shown currency: the select list, the left joins and the extra
		// group-by columns.
		StringBuilder RATE_LIST_SELECT = new StringBuilder();
		StringBuilder RATE_LIST_JOIN = new StringBuilder();
		StringBuilder RATE_LIST_GROUP_BY = new StringBuilder();

		// cur_str maps a currency id to NameFull, cur_sum_last holds the newer rate seen per
		// currency, ptr_sum_current the rate column index, cur_sum_last_str the comma list of
		// chart values, and listo the shown ids in cursor order.
		Hashtable <String, String> cur_str = new Hashtable <String, String>();
		Hashtable <String, Double> cur_sum_last = new Hashtable <String, Double>(); 
		Hashtable <String, Integer> ptr_sum_current = new Hashtable <String, Integer>(); 
		Hashtable <String, String> cur_sum_last_str = new Hashtable <String, String>(); 
		List<String> listo = new ArrayList<String>();
		String cur1 = "";
		Cursor mCur = activity.getContentResolver().query(HomeBuhContract.CurrencyContract.contentUri, CURRENCY_COLUMNS, null, null, null);
		if (mCur!=null) {
		  try {
    		while (mCur.moveToNext()){
    			// Rows with CurDefault 0 are the shown currencies; any other row only supplies the
    			// suffix in cur1.
    			if (mCur.getInt(1) == 0) {
    				cur_str.put(mCur.getString(0),mCur.getString(3));
    				// Seeded with "" so every shown currency has an entry and the list builder in
    				// the row loop always runs.
    				cur_sum_last_str.put(mCur.getString(0),"");
    				listo.add(mCur.getString(0));
    				cur_sum_last.put(mCur.getString(0),0.0);
    				// For currency id 5 this adds "r5.rate as rate5", with a comma in front from
    				// the second currency on.
    				RATE_LIST_SELECT.append(RATE_LIST_SELECT.toString().equals("")?"":",").append("r").append(mCur.getString(0)).append(".rate as rate").append(mCur.getString(0));
    				// Each shown currency joins the rate table again under alias r<id>, matching
    				// the same date and that currency and leaving out deleted rows, so each result
    				// row holds all currencies' rates for one date side by side.
    				RATE_LIST_JOIN.append(" left join rate as r").append(mCur.getString(0)).append(" on r").append(mCur.getString(0)).append(".mydate=rate.mydate and r").append(mCur.getString(0)).append(".mycurrency=").append(mCur.getString(0)).append(" and r").append(mCur.getString(0)).append(".deleted=0");
    				// The alias columns go into the group-by too, since they are selected without
    				// aggregation.
    				RATE_LIST_GROUP_BY.append(",r").append(mCur.getString(0)).append(".rate ");
    			}
    			else {
    				// A null NameShort gives an empty suffix.
    				cur1 = mCur.isNull(4) ? "" : mCur.getString(4);
    			}
    		}
		  } finally {
    		mCur.close();
		  }
		}
		
		// One row per rate date, newest first. filterSql's bare "mydate" is bound to the base
		// table, and "1=1" keeps the where clause valid with no filter. With currencies 2 and 3
		// the select part reads "select rate.MyDate,r2.rate as rate2,r3.rate as rate3".
		final String rateTableQuery = "select rate.MyDate," + RATE_LIST_SELECT.toString() + " from rate " + RATE_LIST_JOIN.toString() + " where rate.deleted=0 and " + (filterSql!=null?filterSql.replace("mydate","rate.mydate"):"1=1") + " group by rate.mydate " + RATE_LIST_GROUP_BY.toString() + " order by rate.mydate desc";
		
		// Two header rows: the first has the date cell spanning both rows and one name cell per
		// currency spanning two columns; the second has the rate and change titles under each
		// name.
		ZAGLOVOK.append("<tr>\n");
		ZAGLOVOK.append("<td class=\"tt\" rowspan=2>").append(getReportString(StringIds.dateColumn)).append("</td>");
		StringBuilder ZAGLOVOK2 = new StringBuilder("<tr>\n");
		for(String prop : listo) {
			ZAGLOVOK.append("<td class=\"tt\" colspan=2>").append(cur_str.get(prop)).append("</td>\n");
			ZAGLOVOK2.append("<td class=\"tt\">").append(getReportString(StringIds.rateColumn)).append("</td>\n");
			ZAGLOVOK2.append("<td class=\"tt\">").append(getReportString(StringIds.changeColumn)).append("</td>\n");
			// CUR_LIST becomes e.g. 'First', 'Second' for the chart, each name escaped for a
			// JavaScript string.
			if (CUR_LIST.length() == 0)
				CUR_LIST.append("'").append(escapeJs(cur_str.get(prop))).append("'");
			else 
				CUR_LIST.append(", '").append(escapeJs(cur_str.get(prop))).append("'");
		}
		ZAGLOVOK2.append("</tr>\n");
		// The second header row is appended after the first, so the data rows below follow both.
		ZAGLOVOK.append("</tr>\n").append(ZAGLOVOK2);
		
		// The raw SQL needs the provider object itself, so the client's local provider is cast to
		// HomeBuhProvider; getLocalContentProvider only returns it when the provider runs in this
		// process. The client is released at the end of the method.
		ContentProviderClient rateClient = activity.getContentResolver().acquireContentProviderClient(HomeBuhContract.RateContract.contentUri);
		HomeBuhProvider rateProvider = (HomeBuhProvider) rateClient.getLocalContentProvider();
		Cursor rateCursor = rateProvider.rawQuery(rateTableQuery);
		if (rateCursor != null) {
		try {
   		int max_progress;
    	String data_last_date = "";
   		// The row count becomes the maximum of the horizontal progress bar; with no rows the
   		// dialog from buildQuery stays as it is.
   		max_progress = rateCursor.getCount();
   		if (max_progress>0) {
   		  // the progress dialog is created on the UI thread; this thread waits until it is shown
   		  Runnable querying = new Runnable() {
   			  @Override
   			  public void run() {
   	  	          try {
   	  	            if (((BaseListActivity) activity).progressDialog!=null){
   	  	            	((BaseListActivity) activity).progressDialog.dismiss();
   	  	            }
   	 	            ((BaseListActivity) activity).progressDialog = new ProgressDialog(activity);
   	 	            ((BaseListActivity) activity).progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
   	 	            ((BaseListActivity) activity).progressDialog.setMessage(getReportString(StringIds.progressMessage));
   	 	            ((BaseListActivity) activity).progressDialog.setMax(max_progress);
   	 	            ((BaseListActivity) activity).progressDialog.show();
   	  	          } catch (Exception e) {
   	  	            ((BaseListActivity) activity).progressDialog = null;
   	  	          }
   			      // notify must hold the runnable's monitor; the worker holds the same monitor
   			      // until wait releases it, so this notify cannot run before the worker is
   			      // waiting.
   			      synchronized (this) {
   			        notify();
   			      }
   			  }
   		  };
   		  // Posting while holding the lock is what prevents a lost notify: the UI thread's
   		  // synchronized block only gets in once wait() has given the lock up.
   		  synchronized (querying) {
		    activity.runOnUiThread(querying);
		    try {
				// An interrupt only prints a trace; writing then goes on with whatever dialog
				// state exists.
				querying.wait();
			  } catch (InterruptedException e1) {
			    e1.printStackTrace();
			  }
		    }
   		}
    	// Progress is set from this worker thread with the cursor position.
    	while (rateCursor.moveToNext()){
    		if (((BaseListActivity) activity).progressDialog!=null){
    			((BaseListActivity) activity).progressDialog.setProgress(rateCursor.getPosition());
    		}
    		// The first (newest) row only records values; every later row first prints the
    		// previous row's date, so each printed row belongs to the newer date of a pair.
    		if (!rateCursor.isFirst()) {
    			ZAGLOVOK.append("<tr>");
    			ZAGLOVOK.append("<td class=\"tl\">").append(data_last_date).append("</td>"); 
    		}
    		// Dates are shown in the device's short date format in UTC; mydate is in seconds,
    		// hence the factor 1000.
    		DateFormat myDateFormat = android.text.format.DateFormat.getDateFormat(activity);
    		myDateFormat.setTimeZone(AppUtils.UTC_ZONE);
    		data_last_date = myDateFormat.format(new Date(rateCursor.getLong(0)*1000L));
    		// insert(0) prepends, so the dates end up oldest first while the cursor runs newest
    		// first.
    		if (DATA_LIST.length()==0)
    			DATA_LIST = new StringBuilder("'" + escapeJs(data_last_date) + "'"); 
    		else
    			DATA_LIST.insert(0, "'" + escapeJs(data_last_date) + "', ");
    		
    		for(String prop : listo) {
    			// A missing rate comes back as 0 from getDouble, and the code treats 0 as "no
    			// rate".
    			double rate = rateCursor.getDouble(rateCursor.getColumnIndex("rate"+prop));
    			String rate_prop_dinamic_list_str = cur_sum_last_str.get(prop);
    			if (rate_prop_dinamic_list_str!=null) {
    				String rateText = "null";
    				// A zero rate is written as the JavaScript null so the chart shows a gap
    				// instead of a drop to zero.
    				if (rate!=0) {
    					rateText = String.valueOf(AppUtils.roundToCurrencyDecimals(activity, prop, rate, true));
    				}
    				// Prepending here too keeps each currency's values in the same oldest-first
    				// order as DATA_LIST.
    				if (rate_prop_dinamic_list_str.isEmpty())
    					rate_prop_dinamic_list_str = rateText;
    				else
    					rate_prop_dinamic_list_str = rateText + ", " + rate_prop_dinamic_list_str;
    			}
    			cur_sum_last_str.put(prop, rate_prop_dinamic_list_str);
    			// On the newest row only the column index and the rate are stored; nothing is
    			// printed yet.
    			if (rateCursor.isFirst()) {
    				ptr_sum_current.put(prop, rateCursor.getColumnIndex("rate"+prop));
    				cur_sum_last.put(prop, rate);
    			} else {
					double rateOrChange = cur_sum_last.get(prop);
					if (rateOrChange!=0) {
						// Prints the newer rate stored from the previous row, with the suffix;
						// index 1 of the decimals list is used throughout this method, where the
						// other writers use index 0.
						ZAGLOVOK.append("<td class=\"tr\">").append(AppUtils.formatNumber(rateOrChange, AppUtils.getCurrencyDecimals(activity, Long.parseLong(prop)).get(1))+cur1).append("</td>");
					} else
		    			ZAGLOVOK.append("<td class=\"tr\">").append("</td>");
					rate = rateCursor.getDouble(ptr_sum_current.get(prop));
					// The change is the newer rate minus the older one. For example, newer 75.0
					// and older 74.5 give rateOrChange = -0.5, shown as 0.5.
					rateOrChange = rate - rateOrChange;
					// cur_sum_last still holds the newer rate here, so the change cell stays empty
					// when either rate of the pair is missing.
					if (rate!=0 && cur_sum_last.get(prop)!=0)
						ZAGLOVOK.append("<td class=\"tr\">").append(AppUtils.formatNumber((rateOrChange)*(-1), AppUtils.getCurrencyDecimals(activity, Long.parseLong(prop)).get(1))).append("</td>");
	    			else
		    			ZAGLOVOK.append("<td class=\"tr\">").append("</td>");
					// The older rate becomes the newer value for the next, even older row.
					cur_sum_last.put(prop, rate);
    			}
    		}
			if (!rateCursor.isFirst()) ZAGLOVOK.append("</tr>\n");
			// The oldest date has no older partner, so after its pair row it gets a row of its own
			// with its rate and an empty change cell. With a single result row only this row is
			// printed.
			if (rateCursor.isLast()) {
				ZAGLOVOK.append("<tr>");
				DateFormat lastDateFormat = android.text.format.DateFormat.getDateFormat(activity);
				lastDateFormat.setTimeZone(AppUtils.UTC_ZONE);
				ZAGLOVOK.append("<td class=\"tl\">").append(lastDateFormat.format(new Date(rateCursor.getLong(0)*1000L))).append("</td>"); 
				for(String prop : listo) {
	    			// ptr_sum_current was stored on the first row, so this reads the same currency
	    			// column on the current, oldest row.
	    			double rate = rateCursor.getDouble(ptr_sum_current.get(prop));
					if (rate!=0) {
						ZAGLOVOK.append("<td class=\"tr\">").append(AppUtils.formatNumber(rate, AppUtils.getCurrencyDecimals(activity, Long.parseLong(prop)).get(1))+cur1).append("</td>");
					} else 
		    			ZAGLOVOK.append("<td class=\"tr\">").append("</td>");
					ZAGLOVOK.append("<td class=\"tr\">").append("</td>");
	    		}
				ZAGLOVOK.append("</tr>\n");
			}
    	}
		} finally {
    		rateCursor.close();
		}
		}
		
		// CUR_LIST_ARR lists the decimals per shown currency in listo order, matching the order of
		// RATE_LIST and CUR_LIST.
		for(String prop : listo) {
			int decimals2 = AppUtils.getCurrencyDecimals(activity, Long.parseLong(prop)).get(1);
			if (CUR_LIST_ARR.length()==0)
				CUR_LIST_ARR.append(decimals2);
			else
				CUR_LIST_ARR.append(", ").append(decimals2);
			// One JavaScript array per currency, oldest value first, e.g. [74.5, 75.0], [null,
			// 1.1].
			if (RATE_LIST.length()==0) {
				if (cur_sum_last_str.get(prop)!=null) {
					RATE_LIST.append("[").append(cur_sum_last_str.get(prop)).append("]");
				}
			}
			else {
				if (cur_sum_last_str.get(prop)!=null)
					RATE_LIST.append(", ").append("[").append(cur_sum_last_str.get(prop)).append("]");
			}
		}
		// With no rate rows the dates array holds one empty string so the template still gets a
		// valid literal.
		if (DATA_LIST.length()==0)
			DATA_LIST = new StringBuilder("''");
		
		// The whole template is the format string, so its placeholders must match these 11
		// arguments in order, and any literal percent sign in it must be written as %%. The number
		// pattern is passed as an argument, so its own percent sign is not parsed.
		String stringData = new StringBuilder(String.format(
				stringBuilder.toString(),
				cur,
				cur,
				getReportString(StringIds.rateReportLabel),
				getReportString(StringIds.rateReportHint),
				AppUtils.currencyPrefix ? "%_NUMBER" : "NUMBER_%",
				CUR_LIST_ARR.toString(),
				cur1,
				DATA_LIST.toString(),
				CUR_LIST.toString(),
				RATE_LIST.toString(),
				ZAGLOVOK.toString())).toString();

		// The writer is closed here and again by writeReport(); the provider client is released
		// last.
		s.write(stringData);
		cur_sum_last_str.clear();
		s.close();
		rateClient.release();
	}

	/**
	 * Writes the by-date report: a table of expenses and one of incomes per period, then a totals
	 * table of expenses, incomes and their difference. The period is the raw date, the month or
	 * the year, chosen from "groupbydate". With "rep_cur" 0 each currency gets its own column;
	 * otherwise all currencies are converted and summed into one column named after the first
	 * default currency. The income query is derived from the expense query by renaming tables in
	 * its text, and both tables feed chart arrays of labels and values per currency.
	 */
	void writeReport(Writer out) throws IOException {
		{
			// proto receives the text of "group_by_date.htm"; the getReportString call on the next
			// line sets context before the asset read.
			StringBuilder proto = new StringBuilder();
			String title = getReportString(StringIds.report_title), line;
			BufferedReader in = null;
			try {
				in = new BufferedReader(new InputStreamReader(context.getAssets().open("group_by_date.htm")));
				while ((line = in.readLine()) != null) {
					proto.append(line).append("\n");
				}
			} catch (IOException ignore) {
			} finally {
				if (in != null) try {
					in.close();
				} catch (IOException ignore) {
				}
			}

			// Chart data for the template: out_CB_labels and out_CB_data hold per-currency label
			// and value arrays for expenses, the _CR pair the same for incomes; Y_axis, Y_labels
			// and symbols list NameShort, ticker and NameCurrency per currency; dec holds
			// decimals.
			StringBuilder out_CB_labels = new StringBuilder(), out_CB_data = new StringBuilder(), out_CB_labels_CR = new StringBuilder(), out_CB_data_CR = new StringBuilder();
			StringBuilder Y_axis = new StringBuilder(), Y_labels = new StringBuilder(), dec = new StringBuilder();
			StringBuilder symbols = new StringBuilder();
			// listFilter must be set; buildQuery stores it before this runs.
			long groupByDate = listFilter.getLong("groupbydate");
			int type = 1;
			// groupByDate below 1 means no grouping, 1 means by month, and anything higher means by year.
			if (groupByDate < 1) type = -1;  // нет группировки
			else if (groupByDate == 1) type = 0; // группировка по месяцам
			else type = 1; // группировка по годам

			// With no grouping the raw mydate is used, so each distinct timestamp becomes its own
			// row. Month grouping turns a mid-month timestamp into epoch seconds of 00:00 UTC on
			// the 1st. Year truncation applies only when groupByDate is exactly 2.
			String groupby_str = "mydate";
			if (type == 0)
				groupby_str = "CAST(strftime('%s',strftime('%Y-%m-01',mydate,'unixepoch')) as long)";
			else if (groupByDate == 2)
				groupby_str = "CAST(strftime('%s',strftime('%Y-01-01',mydate,'unixepoch')) as long)";
			// body collects the HTML of all three tables.
			StringBuilder body = new StringBuilder();
			// rows is the expense query text; m the outer select list of sums; select_money_sum
			// and join the expense columns and joins, and the _CR and _Debts pairs the same for
			// creditor repayments and debtors.
			StringBuilder rows = new StringBuilder(), select_money_sum = new StringBuilder(), join = new StringBuilder(), select_money_sum_CR = new StringBuilder(), join_CR = new StringBuilder(), select_money_sum_Debts = new StringBuilder(), join_Debts = new StringBuilder(), m = new StringBuilder();
			Hashtable<String, String> prefix_list = new Hashtable<String, String>(); // полные названия всех валют
			Hashtable<String, String> postfix_list = new Hashtable<String, String>();
			Hashtable<String, Double> sum_list = new Hashtable<String, Double>();
			Hashtable<String, Double> sum_list_inc = new Hashtable<String, Double>();
			Hashtable<String, Integer> cur_inds = new Hashtable<String, Integer>();
			Hashtable<String, String> y_labels_str = new Hashtable<String, String>();
			Hashtable<String, String> Y_axis_str = new Hashtable<String, String>();
			// Short date format in UTC, used for daily labels and for the period shown at the top.
			DateFormat df = android.text.format.DateFormat.getDateFormat(activity);
			df.setTimeZone(AppUtils.UTC_ZONE);
			Date d = new Date();
			String labels = "";
			// labels is the fallback chart label for currencies with no rows: today's date, month
			// and year, or year, depending on the grouping.
			if (groupByDate == 0) {
				labels = df.format(d);
			} else if (type == 0) {
				// monthNames is indexed by getMonth(), which runs 0 to 11.
				labels = AppUtils.monthNames[d.getMonth()] + android.text.format.DateFormat.format(" yyyy", d);
			} else {
				labels = "" + android.text.format.DateFormat.format("yyyy", d);
			}
			// Quoted and escaped so it can go into a JavaScript array as it is.
			labels = "\"" + escapeJs(labels) + "\"";

			// Ids of the currencies that get a column, in cursor order; the tables and all chart
			// arrays follow this order.
			List<String> list_id = new ArrayList<String>();
			Cursor cur = activity.getContentResolver().query(HomeBuhContract.CurrencyContract.CONTENT_URI, CURRENCY_COLUMNS, null, null, null);
			if (cur != null) {
				try {
					if (m.toString().equals("")) {
						// rep_cur 0: every currency gets its own column with its amounts summed as
						// stored.
						if (listFilter.getLong("rep_cur") == 0) { // все валюты
							while (cur.moveToNext()) {
								String NameTicker = "";
								// Looks up the currency's ticker in the currency list table by the
								// id in its CurrencyList column; no matching row leaves an empty
								// ticker.
								Cursor cur_cl = activity.getContentResolver().query(HomeBuhContract.CurrencyListContract.CONTENT_URI, null, "currencylist._id = " + cur.getString(cur.getColumnIndex("CurrencyList")), null, null);
								if (cur_cl != null) {
									if (cur_cl.moveToFirst()) {
										NameTicker = cur_cl.getString(cur_cl.getColumnIndex("NameTicker"));
									}
									cur_cl.close();
								}
								// Each of these three builders grows into a comma-separated list
								// of quoted JavaScript strings, one per currency.
								if (Y_axis.length() == 0) {
									Y_axis = new StringBuilder("'" + escapeJs(cur.getString(cur.getColumnIndex("NameShort"))) + "'");
								} else {
									Y_axis.append(", '");
									Y_axis.append(escapeJs(cur.getString(cur.getColumnIndex("NameShort"))));
									Y_axis.append("'");
								}
								if (Y_labels.length() == 0) {
									Y_labels = new StringBuilder("'" + escapeJs(NameTicker) + "'");
								} else {
									Y_labels.append(", '");
									Y_labels.append(escapeJs(NameTicker));
									Y_labels.append("'");
								}
								if (symbols.length() == 0) {
									symbols = new StringBuilder("'" + escapeJs(cur.getString(cur.getColumnIndex("NameCurrency"))) + "'");
								} else {
									symbols.append(", '");
									symbols.append(escapeJs(cur.getString(cur.getColumnIndex("NameCurrency"))));
									symbols.append("'");
								}
								// prefix_list gives the column header (NameFull), postfix_list the
								// text after amounts (NameShort); both totals start at 0.
								prefix_list.put(cur.getString(0), cur.getString(3));
								postfix_list.put(cur.getString(0), cur.getString(4));
								sum_list.put(cur.getString(0), 0.);
								sum_list_inc.put(cur.getString(0), 0.);
								list_id.add(cur.getString(0));
								m.append(m.toString().equals("") ? "" : ",");
								// Outer select per currency, e.g. "sum(money5) as money5".
								m.append("sum(money").append(cur.getString(0)).append(") as money").append(cur.getString(0));
								select_money_sum.append(select_money_sum.toString().equals("") ? "" : ",");
								select_money_sum.append("sum(ex").append(cur.getString(0)).append(".money) as money").append(cur.getString(0));
								// One alias ex<id> per currency, joined on the same expense row
								// and restricted to that currency, so sum(ex<id>.money) adds up
								// only the amounts in that currency.
								join.append(" left join expenses ex").append(cur.getString(0)).append(" on expenses._id=ex").append(cur.getString(0)).append("._id and ").append(" ex").append(cur.getString(0)).append(".numcurrency=").append(cur.getString(0)).append(" and ex").append(cur.getString(0)).append(".deleted=0");
								select_money_sum_CR.append(select_money_sum_CR.toString().equals("") ? "" : ",");
								select_money_sum_CR.append("sum(cr").append(cur.getString(0)).append(".money) as money").append(cur.getString(0));
								join_CR.append(" left join CreditorsBack cr").append(cur.getString(0)).append(" on CreditorsBack._id=cr").append(cur.getString(0)).append("._id and ").append(" cr").append(cur.getString(0)).append(".numcurrency=").append(cur.getString(0)).append(" and cr").append(cur.getString(0)).append(".deleted=0");
								select_money_sum_Debts.append(select_money_sum_Debts.toString().equals("") ? "" : ",");
								select_money_sum_Debts.append("sum(dt").append(cur.getString(0)).append(".money) as money").append(cur.getString(0));
								join_Debts.append(" left join Debtors dt").append(cur.getString(0)).append(" on Debtors._id=dt").append(cur.getString(0)).append("._id and ").append(" dt").append(cur.getString(0)).append(".numcurrency=").append(cur.getString(0)).append(" and dt").append(cur.getString(0)).append(".deleted=0");
							}
						} else { // в валюте по умолчанию
							while (cur.moveToNext()) {
								// In this mode only rows with a non-zero CurDefault get a column;
								// every currency still contributes to the single converted sum
								// below.
								if (cur.getInt(1) != 0) {
									Cursor cur_cl = activity.getContentResolver().query(HomeBuhContract.CurrencyListContract.CONTENT_URI, null, "currencylist._id = " + cur.getString(cur.getColumnIndex("CurrencyList")), null, null);
									String NameTicker = "";
									if (cur_cl != null) {
										if (cur_cl.moveToFirst()) {
											NameTicker = cur_cl.getString(cur_cl.getColumnIndex("NameTicker"));
										}
										cur_cl.close();
									}
									if (Y_axis.length() == 0) {
										Y_axis = new StringBuilder("'" + escapeJs(cur.getString(cur.getColumnIndex("NameShort"))) + "'");
									} else {
										Y_axis.append(", '");
										Y_axis.append(escapeJs(cur.getString(cur.getColumnIndex("NameShort"))));
										Y_axis.append("'");
									}
									if (Y_labels.length() == 0) {
										Y_labels = new StringBuilder("'" + escapeJs(NameTicker) + "'");
									} else {
										Y_labels.append(", '");
										Y_labels.append(escapeJs(NameTicker));
										Y_labels.append("'");
									}
									if (symbols.length() == 0) {
										symbols = new StringBuilder("'" + escapeJs(cur.getString(cur.getColumnIndex("NameCurrency"))) + "'");
									} else {
										symbols.append(", '");
										symbols.append(escapeJs(cur.getString(cur.getColumnIndex("NameCurrency"))));
										symbols.append("'");
									}
									postfix_list.put(cur.getString(0), cur.isNull(4) ? "" : cur.getString(4));
									prefix_list.put(cur.getString(0), cur.getString(3));
									sum_list.put(cur.getString(0), 0.);
									sum_list_inc.put(cur.getString(0), 0.);
									list_id.add(cur.getString(0));
								}
								m.append(m.toString().equals("") ? "" : ",");
								m.append("sum(money").append(cur.getString(0)).append(") as money").append(cur.getString(0));
								// The currency terms are joined with "+" into one expression
								// instead of separate columns.
								select_money_sum.append(select_money_sum.toString().equals("") ? "" : "+");
								select_money_sum.append("sum(ifnull(ex").append(cur.getString(0)).append(".money,0)");
								// Default currencies are summed as stored. Other currencies are
								// multiplied by their rate when mRate is 0 and divided by it
								// otherwise; a missing rate gives 0 for the product and 1 for the
								// divisor. Example: 10 units at rate 3 add 30 when mRate is 0 and
								// about 3.33 when it is not.
								select_money_sum.append(cur.getInt(1) == 0 ? cur.getInt(6) == 0 ? "*ifnull(ex" + cur.getString(0) + ".rate,0)" : "*1.0/ifnull(ex" + cur.getString(0) + ".rate,1)" : "");
								select_money_sum.append(") ");
								join.append(" left join expenses ex").append(cur.getString(0)).append(" on expenses._id=ex").append(cur.getString(0)).append("._id and ").append(" ex").append(cur.getString(0)).append(".numcurrency=").append(cur.getString(0)).append(" and ex").append(cur.getString(0)).append(".deleted=0");
								select_money_sum_CR.append(select_money_sum_CR.toString().equals("") ? "" : "+");
								select_money_sum_CR.append("sum(ifnull(cr").append(cur.getString(0)).append(".money,0)");
								select_money_sum_CR.append(cur.getInt(1) == 0 ? cur.getInt(6) == 0 ? "*ifnull(cr" + cur.getString(0) + ".rate,0)" : "*1.0/ifnull(cr" + cur.getString(0) + ".rate,1)" : "");
								select_money_sum_CR.append(") ");
								join_CR.append(" left join CreditorsBack cr").append(cur.getString(0)).append(" on CreditorsBack._id=cr").append(cur.getString(0)).append("._id and ").append(" cr").append(cur.getString(0)).append(".numcurrency=").append(cur.getString(0)).append(" and cr").append(cur.getString(0)).append(".deleted=0");
								select_money_sum_Debts.append(select_money_sum_Debts.toString().equals("") ? "" : "+");
								select_money_sum_Debts.append("sum(ifnull(dt").append(cur.getString(0)).append(".money,0)");
								select_money_sum_Debts.append(cur.getInt(1) == 0 ? cur.getInt(6) == 0 ? "*ifnull(dt" + cur.getString(0) + ".rate,0)" : "*1.0/ifnull(dt" + cur.getString(0) + ".rate,1)" : "");
								select_money_sum_Debts.append(") ");
								join_Debts.append(" left join Debtors dt").append(cur.getString(0)).append(" on Debtors._id=dt").append(cur.getString(0)).append("._id and ").append(" dt").append(cur.getString(0)).append(".numcurrency=").append(cur.getString(0)).append(" and dt").append(cur.getString(0)).append(".deleted=0");
							}
							// The single sum is named after the first key of sum_list; with one
							// default currency that is its id, the same id list_id holds, so the
							// row loop finds the column "money" plus that id.
							select_money_sum.append(" as money").append(sum_list.keySet().toArray()[0]);
							select_money_sum_CR.append(" as money").append(sum_list.keySet().toArray()[0]);
							select_money_sum_Debts.append(" as money").append(sum_list.keySet().toArray()[0]);
							// Replaces the per-currency outer list built in the loop with the one
							// column the inner selects produce.
							m = new StringBuilder("sum(money" + sum_list.keySet().toArray()[0] + ") as money" + sum_list.keySet().toArray()[0]);
						}
					}
				} finally {
					cur.close();
				}
			}
			// The outer query sums all inner rows per period, so expense, creditor and debtor rows
			// of the same period merge into one row.
			rows.append("select mydate,").append(m).append(" from (");
			// groupby_str has its bare mydate bound to the expenses table and is selected under
			// the name mydate, which the outer query groups on.
			select_money_sum.insert(0, groupby_str.replace("mydate", "expenses.mydate") + " as mydate,");
			// Expenses joined to their account, category, the category's parent and unit, plus the
			// per-currency aliases; deleted rows are left out. A "user" value of 0 keeps only rows
			// whose account name equals the current user id.
			rows.append("select ").append(select_money_sum).append(" from accounts,category left join category as c on category.parent=c._id, expenses left join units on units._id=expenses.unit ").append(join).append(" where accounts.deleted=0 and expenses.deleted=0 and accounts._id=expenses.account and expenses.category=category._id and ").append(filterSql != null ? filterSql.replace("mydate", "expenses.mydate") : "1=1").append(listFilter.getLong("user") == 0 ? " and Accounts.name=" + activity.getCurrentUserId() : "").append(" group by ").append(groupby_str.replace("mydate", "expenses.mydate"));  //обычные расходы
			// With "usecred", creditor repayments and debtor entries are added to expenses by
			// UNION; "skip done cred" drops entries whose DebtStatus is 1.
			if (listFilter.getBoolean("usecred")) {
				select_money_sum_CR.insert(0, groupby_str.replace("mydate", "CreditorsBack.mydate") + " as mydate,");
				rows.append(" UNION ");
				rows.append("select ").append(select_money_sum_CR).append(" from accounts,Category,Creditors,CreditorsBack ").append(join_CR).append(" where accounts.deleted=0 and Creditors.deleted=0 and CreditorsBack.deleted=0 and accounts._id=Creditors.account and CreditorsBack.CiklCred=Creditors._id and Creditors.Category=Category._id and ").append(filterSql != null ? filterSql.replace("mydate", "CreditorsBack.mydate") : "1=1").append(listFilter.getLong("user") == 0 ? " and Accounts.name=" + activity.getCurrentUserId() : "").append(listFilter.getBoolean("skip done cred") ? " and Creditors.DebtStatus<>1" : "").append(" group by ").append(groupby_str.replace("mydate", "CreditorsBack.mydate")); // возврат кредиторки
				select_money_sum_Debts.insert(0, groupby_str.replace("mydate", "Debtors.mydate") + " as mydate,");
				rows.append(" UNION ");
				rows.append("select ").append(select_money_sum_Debts).append(" from accounts,Category,Debtors ").append(join_Debts).append(" where accounts.deleted=0 and Debtors.deleted=0 and accounts._id=Debtors.account and Debtors.Category=Category._id and ").append(filterSql != null ? filterSql.replace("mydate", "Debtors.mydate") : "1=1").append(listFilter.getLong("user") == 0 ? " and Accounts.name=" + activity.getCurrentUserId() : "").append(listFilter.getBoolean("skip done cred") ? " and Debtors.DebtStatus<>1" : "").append(" group by ").append(groupby_str.replace("mydate", "Debtors.mydate")); // дебиторка
			}
			body.append("<div class='title_str'>");
			body.append(getReportString(StringIds.expenses_title));
			body.append("</div>\n");
			body.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" class=\"t\">\n");
			body.append("<tr>\n");
			body.append("<td class=\"tt\">");
			body.append(getReportString(StringIds.date_column));
			body.append("</td>");
			// Closes the inner union; ordering by the first column sorts periods ascending, which
			// the first- and last-row date logic below relies on.
			rows.append(") group by mydate order by 1");
			for (String k : list_id) {
				body.append("<td class=\"tt\">");
				body.append(prefix_list.get(k));
				body.append("</td>\n");
			}
			body.append("</tr>\n");
			// The raw SQL runs through the same-process provider; the client is released at the
			// end.
			ContentProviderClient client = activity.getContentResolver().acquireContentProviderClient(HomeBuhContract.RateContract.CONTENT_URI);
			HomeBuhProvider db = (HomeBuhProvider) client.getLocalContentProvider();
			cur = db.rawQuery(rows.toString());
			long dfirst = 0, dlast = 0;
			if (cur != null) {
				try {
					final int length = cur.getCount();
					// With no rows the dialog from buildQuery stays and no progress bar is shown.
					if (length > 0) {
						Runnable r = new Runnable() {
							public void run() {
								try {
									if (((BaseListActivity) activity).progressDialog != null) ((BaseListActivity) activity).progressDialog.dismiss();
									((BaseListActivity) activity).progressDialog = new ProgressDialog(activity);
									((BaseListActivity) activity).progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									((BaseListActivity) activity).progressDialog.setMessage(getReportString(StringIds.please_wait));
									((BaseListActivity) activity).progressDialog.setMax(length);
									((BaseListActivity) activity).progressDialog.show();
								} catch (Exception ignore) {
									((BaseListActivity) activity).progressDialog = null;
								}
								synchronized (this) {
									notify();
								}
							}
						};
						// Same handshake as in writeRateTable: the worker holds the runnable's
						// monitor while posting, so the UI thread's notify only runs once the
						// worker waits.
						synchronized (r) {
							activity.runOnUiThread(r);
							try {
								r.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					while (cur.moveToNext()) {
						if (((BaseListActivity) activity).progressDialog != null)
							((BaseListActivity) activity).progressDialog.setProgress(cur.getPosition());
						body.append("<tr>");
						// mydate is in seconds; multiplying the long by 1000 gives milliseconds.
						Date date = new Date(cur.getLong(0) * 1000);
						// Rows are in ascending order, so the first and last rows give the
						// earliest and latest period of the expense table.
						if (cur.isFirst()) {
							dfirst = cur.getLong(0);
						}
						if (cur.isLast()) {
							dlast = cur.getLong(0);
						}
						// Period label: full date for groupbydate 0, month name and year for month
						// grouping, the year otherwise.
						String my_label = "";
						if (groupByDate == 0)
							my_label = df.format(date);
						else if (type == 0)
							my_label = AppUtils.monthNames[date.getMonth()] + android.text.format.DateFormat.format(" yyyy", date);
						else
							my_label = "" + android.text.format.DateFormat.format("yyyy", date);
						body.append("<td class=\"tl\">");
						body.append(my_label);
						body.append("</td>");
						// One cell per currency in list_id order, matching the header.
						for (String k : list_id) {//по валютам
							// Column indexes are looked up once on the first row and reused for
							// every later row and for the income table.
							if (cur.isFirst())
								cur_inds.put(k, cur.getColumnIndex("money" + k));
							double cell_value = cur.getDouble(cur_inds.get(k));
							// Zero amounts print as an empty cell with no currency suffix.
							if (cell_value != 0) {
								body.append("<td class=\"tr\">");
								body.append(AppUtils.formatNumber(cell_value, AppUtils.getCurrencyDecimals(activity, Long.parseLong(k)).get(0)));
								body.append(" ");
								body.append(postfix_list.get(k));
								body.append("</td>");
							} else {
								body.append("<td class=\"tr\"></td>");
							}
							String y_label = y_labels_str.get(k);
							// Every currency gets the same period labels, so each chart series has
							// one label per value.
							y_labels_str.put(k, y_label != null && !y_label.isEmpty() ? y_label + ", " + "\"" + escapeJs(my_label) + "\"" : "\"" + escapeJs(my_label) + "\"");
							String y_axis = Y_axis_str.get(k);
							// The chart value and the running total both use the rounded amount,
							// so the footer total is the sum of rounded row values.
							double value_rate = AppUtils.roundToCurrencyDecimals(activity, k, cell_value, false);
							Y_axis_str.put(k, y_axis != null && !y_axis.isEmpty() ? y_axis + ", " + value_rate : String.valueOf(value_rate));
							sum_list.put(k, value_rate + sum_list.get(k));
						}
						body.append("</tr>\n");
					}
					// Footer row: the number of periods in the first cell, then the total per
					// currency.
					body.append("<tr>");
					body.append("<td class=\"tfc\">");
					body.append(cur.getCount());
					body.append("</td>");
					for (String k : list_id) {
						double v = sum_list.get(k);
						if (v != 0) {
							body.append("<td class=\"tfr\">");
							body.append(AppUtils.formatNumber(v, AppUtils.getCurrencyDecimals(activity, Long.parseLong(k)).get(0)));
							body.append(" ");
							body.append(postfix_list.get(k));
							body.append("</td>");
						} else {
							body.append("<td class=\"tfr\"></td>");
						}
					}
					body.append("</tr>\n");
				} finally {
					cur.close();
				}
			}
			// Closes the expense table; the income section follows in the same body.
			body.append("</table>");
			// decimalsAppended counts currencies whose decimals went into dec. It is shared with the income loop
			// below. The expense loop already brings it to list_id.size(), so dec ends with
			// exactly one entry per currency.
			int decimalsAppended = 0;
			// Turns the per-currency strings into one JavaScript array each; a currency with no
			// rows gets the fallback label and a single 0 value.
			for (String k : list_id) {
				String labels_str = y_labels_str.get(k);
				String y_axis_str = Y_axis_str.get(k);
				int decimals = AppUtils.getCurrencyDecimals(activity, Long.parseLong(k)).get(0);
				boolean appendDecimals = true;
				if (decimalsAppended == list_id.size()) {
					appendDecimals = false;
				} else {
					decimalsAppended++;
				}
				if (appendDecimals) {
					if (dec.length() == 0) {
						dec.append(decimals);
					} else {
						dec.append(", ").append(decimals);
					}
				}
				if (labels_str == null) labels_str = labels;
				if (y_axis_str == null) y_axis_str = "0";

				if (out_CB_labels.length() == 0) {
					out_CB_labels = new StringBuilder("[" + labels_str + "]");
				} else {
					out_CB_labels.append(", [").append(labels_str).append("]");
				}
				if (out_CB_data.length() == 0) {
					out_CB_data = new StringBuilder("[" + y_axis_str + "]");
				} else {
					out_CB_data.append(", [").append(y_axis_str).append("]");
				}
			}
			// Cleared so the income table starts fresh label and value lists; the totals and the
			// column index cache stay.
			y_labels_str.clear();
			Y_axis_str.clear();
			// заполним доходы
			body.append("<div class='title_str'>");
			body.append(getReportString(StringIds.incomes_title));
			body.append("</div>\n");
			// для доходов кредиторы и дебиторы меняются местами
			rows = new StringBuilder(rows.toString().replace("expenses", "incomes").replace("CreditorsBack", Pattern.quote("+++++++")).replace("Creditors", Pattern.quote("_______")).replace("Debtors", "Creditors").replace(Pattern.quote("_______"), "Debtors").replace(Pattern.quote("+++++++"), "DebtorsBack").replace("CiklCred", "CiklDebt"));
			body.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" class=\"t\">\n");
			body.append("<tr>\n");
			body.append("<td class=\"tt\">");
			body.append(getReportString(StringIds.date_column));
			body.append("</td>");
			for (String k : list_id) {
				body.append("<td class=\"tt\">");
				body.append(prefix_list.get(k));
				body.append("</td>\n");
			}
			body.append("</tr>\n");
			// An indeterminate dialog covers the time the income query takes before its row count
			// is known.
			Runnable r = new Runnable() {
				public void run() {
					try {
						if (((BaseListActivity) activity).progressDialog != null) ((BaseListActivity) activity).progressDialog.dismiss();
						((BaseListActivity) activity).progressDialog = null;
						((BaseListActivity) activity).progressDialog = ProgressDialog.show(activity, "", getReportString(StringIds.please_wait));
					} catch (Exception ignore) {
						((BaseListActivity) activity).progressDialog = null;
					}
					synchronized (this) {
						notify();
					}
				}
			};
			synchronized (r) {
				activity.runOnUiThread(r);
				try {
					r.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Runs after the dialog is up; cur_rep names the same cursor.
			cur = db.rawQuery(rows.toString());
			Cursor cur_rep = cur;
			if (cur_rep != null) {
				try {
					final int length = cur_rep.getCount();
					if (length > 0) {
						Runnable r_go = new Runnable() {
							public void run() {
								try {
									if (((BaseListActivity) activity).progressDialog != null)
										((BaseListActivity) activity).progressDialog.dismiss();
									((BaseListActivity) activity).progressDialog = null;
									((BaseListActivity) activity).progressDialog = new ProgressDialog(activity);
									((BaseListActivity) activity).progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									((BaseListActivity) activity).progressDialog.setMessage(getReportString(StringIds.please_wait));
									((BaseListActivity) activity).progressDialog.setMax(length);
									((BaseListActivity) activity).progressDialog.show();
								} catch (Exception ignore) {
									((BaseListActivity) activity).progressDialog = null;
								}
								synchronized (this) {
									notify();
								}
							}
						};
						synchronized (r_go) {
							activity.runOnUiThread(r_go);
							try {
								r_go.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					while (cur_rep.moveToNext()) {
						if (((BaseListActivity) activity).progressDialog != null)
							((BaseListActivity) activity).progressDialog.setProgress(cur_rep.getPosition());
						body.append("<tr>");
						Date date = new Date(cur_rep.getLong(0) * 1000);

						// The period shown at the top spans both tables: the first income row
						// lowers dfirst when it is earlier or when there were no expense rows, and
						// the last income row raises dlast.
						if (cur_rep.isFirst() && (dfirst == 0 || cur_rep.getLong(0) < dfirst)) dfirst = cur_rep.getLong(0);
						if (cur_rep.isLast() && cur_rep.getLong(0) > dlast) dlast = cur_rep.getLong(0);
						String my_label = "";
						if (groupByDate == 0)
							my_label = df.format(date);
						else if (type == 0)
							my_label = AppUtils.monthNames[date.getMonth()] + android.text.format.DateFormat.format(" yyyy", date);
						else
							my_label = "" + android.text.format.DateFormat.format("yyyy", date);
						body.append("<td class=\"tl\">");
						body.append(my_label);
						body.append("</td>");
						// Same cell, label, value and total logic as the expense table,
						// accumulating into sum_list_inc.
						for (String k : list_id) {
							if (cur_rep.isFirst())
								cur_inds.put(k, cur_rep.getColumnIndex("money" + k));
							double cell_value = cur_rep.getDouble(cur_inds.get(k));
							if (cell_value != 0) {
								body.append("<td class=\"tr\">");
								body.append(AppUtils.formatNumber(cell_value, AppUtils.getCurrencyDecimals(activity, Long.parseLong(k)).get(0)));
								body.append(" ");
								body.append(postfix_list.get(k));
								body.append("</td>");
							} else {
								body.append("<td class=\"tr\"></td>");
							}
							String y_label = y_labels_str.get(k);
							y_labels_str.put(k, y_label != null && !y_label.isEmpty() ? y_label + ", " + "\"" + escapeJs(my_label) + "\"" : "\"" + escapeJs(my_label) + "\"");
							String y_axis = Y_axis_str.get(k);
							double value_rate = AppUtils.roundToCurrencyDecimals(activity, k, cell_value, false);
							Y_axis_str.put(k, y_axis != null && !y_axis.isEmpty() ? y_axis + ", " + value_rate : String.valueOf(value_rate));
							sum_list_inc.put(k, value_rate + sum_list_inc.get(k));
						}
						body.append("</tr>\n");
					}
					body.append("<tr>");
					body.append("<td class=\"tfc\">");
					body.append(cur_rep.getCount());
					body.append("</td>");
					for (String k : list_id) {
						double v = sum_list_inc.get(k);
						if (v != 0) {
							body.append("<td class=\"tfr\">");
							body.append(AppUtils.formatNumber(v, AppUtils.getCurrencyDecimals(activity, Long.parseLong(k)).get(0)));
							body.append(" ");
							body.append(postfix_list.get(k));
							body.append("</td>");
						} else {
							body.append("<td class=\"tfr\"></td>");
						}
					}
					body.append("</tr>\n");
				} finally {
					cur_rep.close();
				}
			}
			// Both stay empty when neither table had rows.
			String DateFirst = "", DateLast = "";
			if (dfirst != 0) {
				DateFirst = df.format(new Date(dfirst * 1000));
				DateLast = df.format(new Date(dlast * 1000));
			}
			body.append("</table>");

			// выведем итоги
			body.append("<br><br><big><strong>");
			body.append(getReportString(StringIds.totals));
			body.append("</strong></big><br>\n");

			// Totals table: an expenses row, an incomes row and a last row with their difference
			// per currency.
			body.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" class=\"t\">\n");
			body.append("<tr>\n"); // строка с заголовками валют
			body.append("<td class=\"tt\"></td>");
			for (String k : list_id) {
				body.append("<td class=\"tt\">");
				body.append(prefix_list.get(k));
				body.append("</td>");
			}
			body.append("</tr>\n");
			body.append("<tr>\n"); // расходы
			body.append("<td class=\"tl\">");
			body.append(getReportString(StringIds.expenses_label));
			body.append("</td>");
			for (String k : list_id) { //по валютам
				double v = sum_list.get(k);
				if (v != 0) {
					body.append("<td class=\"tr\">");
					body.append(AppUtils.formatNumber(v, AppUtils.getCurrencyDecimals(activity, Long.parseLong(k)).get(0)));
					body.append(" ");
					body.append(postfix_list.get(k));
					body.append("</td>");
				} else {
					body.append("<td class=\"tr\"></td>");
				}
			}
			body.append("</tr>\n");
			body.append("<tr>\n"); // доходы
			body.append("<td class=\"tl\">");
			body.append(getReportString(StringIds.incomes_label));
			body.append("</td>");
			for (String k : list_id) { //по валютам
				double v = sum_list_inc.get(k);
				if (v != 0) {
					body.append("<td class=\"tr\">");
					body.append(AppUtils.formatNumber(v, AppUtils.getCurrencyDecimals(activity, Long.parseLong(k)).get(0)));
					body.append(" ");
					body.append(postfix_list.get(k));
					body.append("</td>");
				} else {
					body.append("<td class=\"tr\"></td>");
				}
			}
			body.append("</tr>\n");
			body.append("<tr>\n"); // итоги
			body.append("<td class=\"tfc\">");
			body.append(getReportString(StringIds.totals));
			body.append("</td>");
			for (String k : list_id) { //по валютам
				// Incomes minus expenses of the rounded totals; e.g. incomes 500 and expenses 320
				// give 180, and a zero result prints an empty cell.
				double v = sum_list_inc.get(k) - sum_list.get(k);
				if (v != 0) {
					body.append("<td class=\"tfr\">");
					body.append(AppUtils.formatNumber(v, AppUtils.getCurrencyDecimals(activity, Long.parseLong(k)).get(0)));
					body.append(" ");
					body.append(postfix_list.get(k));
					body.append("</td>");
				} else {
					body.append("<td class=\"tfr\"></td>");
				}
			}
			body.append("</tr>\n");
			body.append("</table>");
			// Builds the income chart arrays into the _CR builders with the same fallbacks as the
			// expense loop.
			for (String k : list_id) {
				String labels_str = y_labels_str.get(k);
				String y_axis_str = Y_axis_str.get(k);
				int decimals = AppUtils.getCurrencyDecimals(activity, Long.parseLong(k)).get(0);
				boolean appendDecimals = true;
				if (decimalsAppended == list_id.size()) {
					appendDecimals = false;
				} else {
					decimalsAppended++;
				}
				if (appendDecimals) {
					if (dec.length() == 0) {
						dec.append(decimals);
					} else {
						dec.append(", ").append(decimals);
					}
				}
				if (labels_str == null) labels_str = labels;
				if (y_axis_str == null) y_axis_str = "0";

				if (out_CB_labels_CR.length() == 0) {
					out_CB_labels_CR = new StringBuilder("[" + labels_str + "]");
				} else {
					out_CB_labels_CR.append(", [").append(labels_str).append("]");
				}
				if (out_CB_data_CR.length() == 0) {
					out_CB_data_CR = new StringBuilder("[" + y_axis_str + "]");
				} else {
					out_CB_data_CR.append(", [").append(y_axis_str).append("]");
				}
			}

			// The template is the format string; these 17 arguments must match its placeholders in
			// order, and the number pattern's percent sign is passed as an argument, not parsed.
			out.write(new StringBuilder(String.format(proto.toString(), title, title, getReportString(StringIds.report_caption),
					getReportString(StringIds.expenses_title), getReportString(StringIds.incomes_title), DateFirst, DateLast,
					AppUtils.currencyPrefix ? "%_NUMBER" : "NUMBER_%", dec.toString(), Y_labels.toString(), symbols.toString(), Y_axis.toString(), out_CB_labels.toString(), out_CB_data.toString(), out_CB_labels_CR.toString(), out_CB_data_CR.toString(), body.toString())).toString());
			// Closes the writer and then releases the provider client acquired for both queries.
			out.close();
			client.release();
		}
	}

    /**
     * Writes expenses and incomes grouped by account, category and/or subcategory, optionally with
     * quantities and units, followed by a balance table. It builds one expense query with the
     * chosen grouping, optionally joined by UNION with creditor repayments and debtor entries,
     * runs it, then derives the income query by renaming tables in its text. While printing rows
     * it sums amounts per currency and into a two-level map keyed by the chart's first and second
     * grouping columns, from which the JavaScript chart arrays of each half are built.
     */
    void writeAccountDetailReport(Writer writer) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        // format is the report title, passed twice to the final String.format.
        String format = getReportString(StringIds.REPORT_TITLE);

        BufferedReader br = null;
        try {
            br = new BufferedReader(
                    new InputStreamReader(context.getAssets().open("expenses_incomes.htm")));
            String line;

            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) { 
        } finally {
            if (br != null)
                try {
                    br.close();
                } catch (IOException e) { 
                }
        }

        // select and group-by parts of the expenses, creditors and debtors queries
        StringBuilder columns1 = new StringBuilder();
        // columns1 is the expense select list and columns2 its group-by list; columns3 with
        // groupBy3 and columns4 with groupBy4 play the same roles for the creditor-repayment and
        // debtor selects. Every entry ends in a comma, which the money columns follow or which is
        // cut off before "group by".
        StringBuilder columns2 = new StringBuilder();
        StringBuilder columns3 = new StringBuilder();
        StringBuilder columns4 = new StringBuilder();
        String groupBy3 = "";
        String groupBy4 = "";

        // Chart axis names for the first and second grouping key, set once the query has run.
        String columnsName2 = "";
        String columnsName4 = "";
        StringBuilder columnsDecimals = new StringBuilder();

        // With no grouping chosen, category is forced on; this writes into listFilter itself, so
        // the bundle keeps the flag afterwards.
        if(!listFilter.getBoolean("useacc") && !listFilter.getBoolean("usecat") && !listFilter.getBoolean("usesubcat")) listFilter.putBoolean("usecat", true);

        // Counts account, category and subcategory groupings; units do not count. More than one
        // means a two-level chart, one means a single level.
        int groupByCnt=0;

        boolean groupByUseacc = false;
        if(listFilter.getBoolean("useacc")) {
            groupByUseacc = true;
            // The account name is selected and grouped in all three selects.
            columns1.append("Accounts.Account as Account,");
            columns2.append("Accounts.Account,");

            columns3.append("Accounts.Account as Account,");
            groupBy3 += "Accounts.Account,";

            columns4.append("Accounts.Account as Account,");
            groupBy4 += "Accounts.Account,";

            groupByCnt++;
        }

        boolean groupByUsecat = false;
        if(listFilter.getBoolean("usecat")) {
            groupByUsecat = true;
            // Expenses show the top-level category: the category itself when it has no parent,
            // otherwise its parent's name.
            columns1.append("case when ifnull(Category.Parent,0)=0 then Category.Category else C.Category end as Category,");
            // Creditor and debtor rows get a fixed label in the category column and are not
            // grouped by category, so each account has one such row per type.
            columns3.append("'"+getReportString(StringIds.LABEL_CREDITORS_BACK)+"' as Category,");
            columns4.append("'"+getReportString(StringIds.LABEL_DEBTORS)+"' as Category,");
            columns2.append("case when ifnull(Category.Parent,0)=0 then Category.Category else C.Category end,");
            groupByCnt++;
        }

        boolean groupByUseSubcat = false;
        if(listFilter.getBoolean("usesubcat")) {
            groupByUseSubcat = true;
            // Subcategory is empty for top-level categories and the category's own name for child
            // ones.
            columns1.append("case when ifnull(Category.Parent,0)=0 then '' else category.category end as Subcategory,");
            columns2.append("case when ifnull(Category.Parent,0)=0 then '' else category.category end,");
            // Creditors and debtors use their own category name here without an alias; UNION takes
            // column names from the first select, so the column is still read as "Subcategory".
            columns3.append("Category.Category,");
            groupBy3 += "Category.Category,";
            columns4.append("Category.Category,");
            groupBy4 += "Category.Category,";
            groupByCnt++;
        }

        boolean groupByUseUnits = false;
        // Units add a Quantity and a Unit column; they are not a chart key.
        if(listFilter.getBoolean("useunit")) {
            groupByUseUnits = true;
            columns1.append("Sum(expenses.Quantity) as Quantity, Units.Unit as Unit,");
            // Creditor repayments and debtors report a count of entries as the quantity, with a
            // fixed unit label.
            columns3.append("count(CreditorsBack.CiklCred) as Quantity,'"+getReportString(StringIds.LABEL_COUNT_UNIT)+"' as Unit,");
            columns4.append("count(Debtors._id) as Quantity,'"+getReportString(StringIds.LABEL_COUNT_UNIT)+"' as Unit,");
            // Expenses are grouped by unit too, so the same category with different units gives
            // separate rows.
            columns2.append("Units.Unit,");
        }

        // Per-currency money expressions: debtors_query1 for expenses, creditors_query1 for
        // creditor repayments, debtors_back_query1 for debtors; joins, joins2 and joins3 hold the
        // matching aliases.
        StringBuilder debtors_query1 = new StringBuilder();
        StringBuilder creditors_query1 = new StringBuilder();
        StringBuilder debtors_back_query1 = new StringBuilder();
        StringBuilder currency_codes = new StringBuilder();
        StringBuilder currency_short_names = new StringBuilder();
        StringBuilder currency_full_names = new StringBuilder();
        StringBuilder joins = new StringBuilder();
        StringBuilder joins2 = new StringBuilder();
        StringBuilder joins3 = new StringBuilder();
        // ex maps a currency id to NameFull for headers, currencyShortNames to the suffix after
        // amounts; sums1 and sums2 hold expense and income totals, moneyColumns the column index
        // per currency, and sums3 the chart sums by first key, second key and currency.
        Map<String, String> ex;
        Map<String, String> currencyShortNames;
        Map<String, Double> sums1;
        Map<String, Double> sums2;
        Map<String, Integer> moneyColumns;
        Map<String, Map<String, Map<String, Double>>> sums3;
        List<String> currences;

        ex = new Hashtable<String, String>();
        currencyShortNames = new Hashtable<String, String>();
        sums1 = new Hashtable<String, Double>();
        sums2 = new Hashtable<String, Double>();
        moneyColumns = new Hashtable<String, Integer>();
        sums3 = new Hashtable<String, Map<String, Map<String, Double>>>();
        currences = new ArrayList<String>();

        Cursor currList = activity.getContentResolver().query(HomeBuhContract.CurrencyContract.contentUri, CURRENCY_COLUMNS, null, null, null);
        if(currList != null) {
            try {
                // A non-zero "rep_cur" converts every currency by its rate into one summed column.
                if(listFilter.getLong("rep_cur")!=0) {
                    // everything is converted into the report currency; only default currencies get their own column
                    while(currList.moveToNext()) {
                        if(currList.getInt(1) != 0) {
                            String name = "";

                            // Ticker lookup in the currency list table; an empty ticker is kept
                            // when no row matches.
                            Cursor cur = activity.getContentResolver().query(HomeBuhContract.CurrencyListContract.contentUri, null, "currencylist._id = " + currList.getString(currList.getColumnIndex("CurrencyList")), null, null);
                            if(cur != null) {
                                if(cur.moveToFirst()) name = cur.getString(cur.getColumnIndex("NameTicker"));
                                cur.close();
                            }

                            if(currency_short_names.length() == 0) currency_short_names.append("'"+escapeJs(currList.getString(currList.getColumnIndex("NameShort")))+"'");
                            else currency_short_names.append(", '"+escapeJs(currList.getString(currList.getColumnIndex("NameShort")))+"'");
                            if(currency_codes.length() == 0) currency_codes.append("'"+escapeJs(name)+"'");
                            else currency_codes.append(", '"+escapeJs(name)+"'");
                            if(currency_full_names.length() == 0) currency_full_names.append("'"+escapeJs(currList.getString(currList.getColumnIndex("NameCurrency")))+"'");
                            else currency_full_names.append(", '"+escapeJs(currList.getString(currList.getColumnIndex("NameCurrency")))+"'");

                            // currencyShortNames holds the short name, or "" when it is null, and is printed
                            // after amounts. ex holds NameFull and is used for column headers.
                            currencyShortNames.put(currList.getString(0), currList.isNull(4)?"":currList.getString(4));
                            // Only default currencies are shown as columns here; their totals
                            // start at 0.
                            ex.put(currList.getString(0), currList.getString(3));

                            sums1.put(currList.getString(0), 0.d);
                            sums2.put(currList.getString(0), 0.d);

                            currences.add(currList.getString(0));
                        }

                        // Same conversion as the by-date report: default currencies as stored,
                        // others multiplied by the rate when mRate is 0 and divided by it
                        // otherwise.
                        debtors_query1.append((debtors_query1.toString().equals("") ? "" : "+") + "sum(ifnull(ex" + currList.getString(0) + ".money,0)" + (currList.getInt(1) == 0 ? (currList.getInt(6) == 0 ? "*ifnull(ex" + currList.getString(0) + ".rate,0)" : "*1.0/ifnull(ex" + currList.getString(0) + ".rate,1)") : "") + ") ");
                        joins.append(" left join expenses ex" + currList.getString(0) + " on expenses._id=ex" + currList.getString(0) + "._id and " + " ex" + currList.getString(0) + ".numcurrency=" + currList.getString(0) + " and ex" + currList.getString(0) + ".deleted=0");

                        creditors_query1.append((creditors_query1.toString().equals("") ? "" : "+") + "sum(ifnull(cr" + currList.getString(0) + ".money,0)" + (currList.getInt(1) == 0 ? (currList.getInt(6) == 0 ? "*ifnull(cr" + currList.getString(0) + ".rate,0)" : "*1.0/ifnull(cr" + currList.getString(0) + ".rate,1)") : "") + ") ");
                        joins2.append(" left join CreditorsBack cr" + currList.getString(0) + " on CreditorsBack._id=cr" + currList.getString(0) + "._id and " + " cr" + currList.getString(0) + ".numcurrency=" + currList.getString(0) + " and cr" + currList.getString(0) + ".deleted=0");

                        debtors_back_query1.append((debtors_back_query1.toString().equals("") ? "" : "+") + "sum(ifnull(dt" + currList.getString(0) + ".money,0)" + (currList.getInt(1) == 0 ? (currList.getInt(6) == 0 ? "*ifnull(dt" + currList.getString(0) + ".rate,0)" : "*1.0/ifnull(dt" + currList.getString(0) + ".rate,1)") : "") + ") ");
                        joins3.append(" left join Debtors dt" + currList.getString(0) + " on Debtors._id=dt" + currList.getString(0) + "._id and " + " dt" + currList.getString(0) + ".numcurrency=" + currList.getString(0) + " and dt" + currList.getString(0) + ".deleted=0");
                    }

                    // The converted sum is named "money" plus the first key of sums1, which is how
                    // the row loop finds it for the shown currency.
                    debtors_query1.append(" as money" + sums1.keySet().toArray()[0]);
                    creditors_query1.append(" as money" + sums1.keySet().toArray()[0]);
                    debtors_back_query1.append(" as money" + sums1.keySet().toArray()[0]);
                } else {
                    // rep_cur 0: every currency becomes a column with its own plain sum.
                    while(currList.moveToNext()) {
                        String name = "";

                        Cursor cur = activity.getContentResolver().query(HomeBuhContract.CurrencyListContract.contentUri, null, "currencylist._id = " + currList.getString(currList.getColumnIndex("CurrencyList")), null, null);
                        if(cur != null) {
                            if(cur.moveToFirst()) name = cur.getString(cur.getColumnIndex("NameTicker"));
                            cur.close();
                        }

                        if(currency_short_names.length() == 0) currency_short_names.append("'"+escapeJs(currList.getString(currList.getColumnIndex("NameShort")))+"'");
                        else currency_short_names.append(", '"+escapeJs(currList.getString(currList.getColumnIndex("NameShort")))+"'");
                        if(currency_codes.length() == 0) currency_codes.append("'"+escapeJs(name)+"'");
                        else currency_codes.append(", '"+escapeJs(name)+"'");
                        if(currency_full_names.length() == 0) currency_full_names.append("'"+escapeJs(currList.getString(currList.getColumnIndex("NameCurrency")))+"'");
                        else currency_full_names.append(", '"+escapeJs(currList.getString(currList.getColumnIndex("NameCurrency")))+"'");

                        ex.put(currList.getString(0), currList.getString(3));
                        currencyShortNames.put(currList.getString(0), currList.isNull(4)?"":currList.getString(4));
                        sums1.put(currList.getString(0), 0.d);
                        sums2.put(currList.getString(0), 0.d);

                        currences.add(currList.getString(0));

                        // Produces e.g. "sum(ex5.money) as money5", comma-separated.
                        debtors_query1.append((debtors_query1.toString().equals("") ? "" : ",") + "sum(ex" + currList.getString(0) + ".money) as money" + currList.getString(0) );
                        joins.append(" left join expenses ex" + currList.getString(0) + " on expenses._id=ex" + currList.getString(0) + "._id and " + " ex" + currList.getString(0) + ".numcurrency=" + currList.getString(0) + " and ex" + currList.getString(0) + ".deleted=0");

                        creditors_query1.append((creditors_query1.toString().equals("") ? "" : ",") + "sum(cr" + currList.getString(0) + ".money) as money" + currList.getString(0) );
                        joins2.append(" left join CreditorsBack cr" + currList.getString(0) + " on CreditorsBack._id=cr" + currList.getString(0) + "._id and " + " cr" + currList.getString(0) + ".numcurrency=" + currList.getString(0) + " and cr" + currList.getString(0) + ".deleted=0");
                        
                        debtors_back_query1.append((debtors_back_query1.toString().equals("") ? "" : ",") + "sum(dt" + currList.getString(0) + ".money) as money" + currList.getString(0) );
                        joins3.append(" left join Debtors dt" + currList.getString(0) + " on Debtors._id=dt" + currList.getString(0) + "._id and " + " dt" + currList.getString(0) + ".numcurrency=" + currList.getString(0) + " and dt" + currList.getString(0) + ".deleted=0");
                    }
                }
            } finally {
                currList.close();
            }
        }

        // dmin and dmax give each row's first and last date; they feed the period shown at the
        // top, and a null dmin marks an empty aggregate row, which the row loop skips. Since at
        // least one grouping is always on, columns2 is never empty and the expense select is
        // always grouped.
        String query1 = "select " + columns1.toString() + debtors_query1 + ", min(expenses.mydate) as dmin, max(expenses.mydate) as dmax " +
            "from accounts,category " +
            "left join category as c on category.parent=c._id, " +
            "expenses " +
            "left join units on units._id=expenses.unit " +
            joins.toString() +
            " where accounts.deleted=0 and expenses.deleted=0 and accounts._id=expenses.account and expenses.category=category._id and " + (filterSql != null ? filterSql.replace("mydate", "expenses.mydate") : "1=1") + (listFilter.getLong("user") == 0 ? " and Accounts.name="+activity.getCurrentUserId() : "") +
            (columns2.length() > 0 ? (" group by " + columns2.substring(0, columns2.length() - 1)) : "");

        // With "usecred" two more selects are added by UNION, creditor repayments and debtor
        // entries, with the same "user" and "skip done cred" conditions as in the by-date report.
        // When their group-by list is empty each gives a single aggregate row, which has a null
        // dmin when nothing matches.
        if(listFilter.getBoolean("usecred")) {
            query1 += " UNION " +
            "select " + columns3.toString() + creditors_query1 + " , min(CreditorsBack.mydate) as dmin, max(CreditorsBack.mydate) as dmax from " +
            "accounts,Category,Creditors,CreditorsBack " + joins2.toString() + " where accounts.deleted=0 and Creditors.deleted=0 and CreditorsBack.deleted=0 and accounts._id=Creditors.account and CreditorsBack.CiklCred=Creditors._id and " +
            "Creditors.Category=Category._id and " + (filterSql != null ? filterSql.replace("mydate", "CreditorsBack.mydate") : "1=1") + (listFilter.getLong("user") == 0 ? " and Accounts.name="+activity.getCurrentUserId() : "") + (listFilter.getBoolean("skip done cred") ? " and Creditors.DebtStatus<>1" : "") +
            (groupBy3.length() > 0 ? (" group by " + groupBy3.substring(0, groupBy3.length() - 1)) : "")+
            " UNION " +
            "select " + columns4.toString() + debtors_back_query1 + " , min(Debtors.mydate) as dmin, max(Debtors.mydate) as dmax from " +
            "accounts,Category,Debtors " + joins3.toString() + " where accounts.deleted=0 and Debtors.deleted=0 and accounts._id=Debtors.account and " +
            "Debtors.Category=Category._id and " + (filterSql != null ? filterSql.replace("mydate", "Debtors.mydate") : "1=1") + (listFilter.getLong("user") == 0 ? " and Accounts.name="+activity.getCurrentUserId() : "") + (listFilter.getBoolean("skip done cred") ? " and Debtors.DebtStatus<>1" : "") +
            (groupBy4.length() > 0 ? (" group by " + groupBy4.substring(0, groupBy4.length() - 1)) : "");
        }

        // tableOtchet collects the HTML of all three tables.
        StringBuilder tableOtchet = new StringBuilder();

        tableOtchet.append("<div class='title_str'>");
        tableOtchet.append(getReportString(StringIds.TITLE_EXPENSES));
        tableOtchet.append("</div>\n");
        tableOtchet.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" class=\"t\">\n");
        tableOtchet.append("<tr>\n");
        // Counts the grouping columns shown, units counting once, to pick how many leading columns
        // sort the result; account plus category gives "order by 1,2".
        int listFields = 0;
        if (groupByUseacc) {
            tableOtchet.append("<td class=\"tt\">");
            tableOtchet.append(getReportString(StringIds.HEADER_ACCOUNT));
            tableOtchet.append("</td>");
            listFields++;
        }

        if (groupByUsecat) {
            tableOtchet.append("<td class=\"tt\">");
            tableOtchet.append(getReportString(StringIds.HEADER_CATEGORY));
            tableOtchet.append("</td>");
            listFields++;
        }

        if(groupByUseSubcat) {
            tableOtchet.append("<td class=\"tt\">");
            tableOtchet.append(getReportString(StringIds.HEADER_SUBCATEGORY));
            tableOtchet.append("</td>");
            listFields++;
        }

        if(groupByUseUnits) {
            listFields+=1;

            tableOtchet.append("<td class=\"tt\">");
            tableOtchet.append(getReportString(StringIds.HEADER_QUANTITY));
            tableOtchet.append("</td>");

            tableOtchet.append("<td class=\"tt\">");
            tableOtchet.append(getReportString(StringIds.HEADER_UNIT));
            tableOtchet.append("</td>");
        }

        // The ORDER BY is added after the UNION parts, so it sorts the combined result.
        if (listFields >= 3) query1 += " order by 1,2,3";
        else if (listFields == 2) query1 += " order by 1,2";
        else query1 += " order by 1";

        // One header cell per shown currency, in currences order.
        for (String val : currences) {
            tableOtchet.append("<td class=\"tt\">");
            tableOtchet.append(ex.get(val));
            tableOtchet.append("</td>");
        }

        tableOtchet.append("</tr>\n");

        // Raw SQL needs the provider object; the client stays acquired for both queries and is
        // released at the end.
        final ContentProviderClient client = activity.getContentResolver().acquireContentProviderClient(HomeBuhContract.RateContract.contentUri);
        final HomeBuhProvider localProvider = (HomeBuhProvider)client.getLocalContentProvider();
        Cursor det;
        det = localProvider.rawQuery(query1);

        // These defaults are replaced by getColumnIndex once the cursor exists; a column that is
        // not selected gives -1.
        int index1expenses = 0;
        int index2expenses = 1;
        int index3expenses = 2;
        int index4expenses = 3;

        // columns holding the first and second grouping keys of the chart data
        int index1co = 0;
        int index2co = 0;

        // eMin and eMax collect the earliest and latest dates over both tables; eMin stays 0 until
        // a positive date is seen.
        long eMin = 0, eMax = 0;

        if(det != null) {
            try {
                final int cn = det.getCount();
                // Progress dialog handshake as in the other writers, only when there are rows.
                if(cn > 0) {
                    Runnable r = new Runnable() {
                        public void run() {
                            try {
                                if(((BaseListActivity) activity).progressDialog != null) ((BaseListActivity) activity).progressDialog.dismiss();
                                ((BaseListActivity) activity).progressDialog = new ProgressDialog(activity);
                                ((BaseListActivity) activity).progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                ((BaseListActivity) activity).progressDialog.setMessage(getReportString(StringIds.MSG_PROGRESS));
                                ((BaseListActivity) activity).progressDialog.setMax(cn);
                                ((BaseListActivity) activity).progressDialog.show();        
                            } catch (Exception e) {
                                ((BaseListActivity) activity).progressDialog = null;
                            }        
                            synchronized (this) { notify(); }
                        }
                    };
                    synchronized (r) {
                        activity.runOnUiThread(r);
                        try {
                            r.wait();
                        } catch (InterruptedException e) { e.printStackTrace(); }
                    }

                }

                // These names come from the first select's aliases, so they also address the
                // creditor and debtor rows.
                index1expenses = det.getColumnIndex("Account");
                index2expenses = det.getColumnIndex("Category");
                index3expenses = det.getColumnIndex("Subcategory");
                index4expenses = det.getColumnIndex("Quantity");

                // With two or more groupings the chart's first key is the account when chosen,
                // else the category; the second is the category when chosen together with the
                // account, else the subcategory. Account plus subcategory gives account, then
                // subcategory.
                if(groupByCnt>1) {
                    if (groupByUseacc) {
                        columnsName2 = getReportString(StringIds.HEADER_ACCOUNT);
                        index1co = index1expenses;
                        if (groupByUsecat) {
                            columnsName4 = getReportString(StringIds.HEADER_CATEGORY);
                            index2co = index2expenses;
                        } else {
                            columnsName4 = getReportString(StringIds.HEADER_SUBCATEGORY);
                            index2co = index3expenses;
                        }
                    } else {
                        columnsName2 = getReportString(StringIds.HEADER_CATEGORY);
                        columnsName4 = getReportString(StringIds.HEADER_SUBCATEGORY);
                        index1co = index2expenses;
                        index2co = index3expenses;
                    }
                } else if (groupByCnt > 0) {
                    if (groupByUseacc) {
                        index1co = index1expenses;
                        columnsName2 = getReportString(StringIds.HEADER_ACCOUNT);
                    } else if (groupByUsecat) {
                        index1co = index2expenses;
                        columnsName2 = getReportString(StringIds.HEADER_CATEGORY);
                    } else {
                        index1co = index3expenses;
                        columnsName2 = getReportString(StringIds.HEADER_SUBCATEGORY);
                    }
                    // With one grouping both chart keys read the same column, so every first key
                    // has exactly one second key.
                    index2co = index1co;
                    columnsName4 = columnsName2;
                }

                // dmin and dmax are found by name, since their position depends on how many money
                // columns there are.
                int index1min = det.getColumnIndex("dmin");
                int index1max = det.getColumnIndex("dmax");
                while(det.moveToNext()) {
                    // An aggregate row with no matching entries has a null dmin; it is skipped
                    // entirely, while det.getCount() in the footer still includes it.
                    if(det.isNull(index1min)) continue;
                    // Only positive dates update eMin; the first one replaces the initial 0.
                    if(det.getLong(index1min)>0) {
                        if(eMin==0) eMin = det.getLong(index1min);
                        eMin = Math.min(eMin, det.getLong(index1min));
                    }
                    eMax = Math.max(eMax, det.getLong(index1max));

                    if(((BaseListActivity) activity).progressDialog!=null) ((BaseListActivity) activity).progressDialog.setProgress(det.getPosition());

                    tableOtchet.append("<tr>");
                    if (groupByUseacc) {
                        tableOtchet.append("<td class=\"tl\">");
                        tableOtchet.append(escapeHtml(det.getString(index1expenses)));
                        tableOtchet.append("</td>");
                    }

                    if (groupByUsecat) {
                        tableOtchet.append("<td class=\"tl\">");
                        tableOtchet.append(escapeHtml(det.getString(index2expenses)));
                        tableOtchet.append("</td>");
                    }

                    if(groupByUseSubcat) {
                        tableOtchet.append("<td class=\"tl\">");
                        tableOtchet.append(escapeHtml(det.getString(index3expenses)));
                        tableOtchet.append("</td>");
                    }

                    if (groupByUseUnits) {
                        tableOtchet.append("<td class=\"tr\">");
                        tableOtchet.append(escapeHtml(det.getString(index4expenses)));
                        tableOtchet.append("</td>");

                        // Unit directly follows Quantity in the select, so its index is Quantity's
                        // plus one.
                        if(det.isNull(index4expenses+1)) {
                            tableOtchet.append("<td class=\"tl\"></td>");
                        } else {
                            tableOtchet.append("<td class=\"tl\">");
                            tableOtchet.append(escapeHtml(det.getString(index4expenses+1)));
                            tableOtchet.append("</td>");
                        }
                    }


                    // Every currency is written into sumsByCurrency for each key pair on every row. This is
                    // why sumsByCurrency.get(val) below never returns null.
                    for (String val : currences) {
                        // Indexes are cached the first time and reused for the income query, whose
                        // columns have the same names and order.
                        if(!moneyColumns.containsKey(val)) {
                            moneyColumns.put(val, det.getColumnIndex("money" + val));
                        }
                        double tmp = 0;
                        // A bad column index makes getDouble throw IllegalStateException; the cell
                        // then counts as 0.
                        try {
                            tmp = det.getDouble(moneyColumns.get(val));
                        } catch(IllegalStateException e) {
                            tmp = 0;
                        }

                        if (tmp != 0) {
                            tableOtchet.append("<td class=\"tr\">");
                            tableOtchet.append(AppUtils.formatNumber(tmp, AppUtils.getCurrencyDecimals(activity, Long.parseLong(val)).get(0)));
                            tableOtchet.append(" ");
                            tableOtchet.append(currencyShortNames.get(val));
                            tableOtchet.append("</td>");
                        } else {
                            tableOtchet.append("<td class=\"tr\"></td>");
                        }

                        // Expense total per currency for the footer and the balance table.
                        sums1.put(val, sums1.get(val) + tmp);

                        {
                            String tmpString = "", tmpString2 = "";
                            // The chart keys come from the grouping columns; with no grouping both
                            // keys are the section title.
                            if(groupByCnt>0)
                            {
                                tmpString = det.getString(index1co);
                                tmpString2 = det.getString(index2co);

                                if(tmpString==null) tmpString="";
                                if(tmpString2==null) tmpString2="";
                            } else { tmpString = getReportString(StringIds.TITLE_EXPENSES); tmpString2 = getReportString(StringIds.TITLE_EXPENSES); }

                            // sums3 is filled on demand: missing first-key and second-key maps are
                            // created the first time they are needed.
                            Map <String, Map<String, Double>> sumsBySecondKey = sums3.get(tmpString);
                            if(sumsBySecondKey == null) {
                                sumsBySecondKey = new Hashtable<String, Map<String, Double>>();
                                sums3.put(tmpString, sumsBySecondKey);
                            }

                            Map <String, Double> sumsByCurrency = sumsBySecondKey.get(tmpString2);
                            if(sumsByCurrency == null) {
                                sumsByCurrency = new Hashtable<String, Double>();
                                sumsBySecondKey.put(tmpString2, sumsByCurrency);
                            }

                            Double currentSum = sumsByCurrency.get(val);
                            if(currentSum == null) currentSum = 0.;
                            sumsByCurrency.put(val, currentSum + tmp);
                        }


                    }
                    tableOtchet.append("</tr>\n");
                }

                // Footer: the row count goes into the first grouping cell, other grouping cells
                // stay empty, then one total per currency.
                tableOtchet.append("<tr>");
                boolean usedTd = false;
                if (groupByUseacc) {
                    tableOtchet.append("<td class=\"tfc\">");
                    tableOtchet.append(det.getCount());
                    tableOtchet.append("</td>");
                    usedTd = true;
                }

                if (groupByUsecat) {
                    tableOtchet.append("<td class=\"tfc\">");
                    tableOtchet.append(usedTd ? "" : det.getCount());
                    tableOtchet.append("</td>");
                    usedTd = true;
                }

                if(groupByUseSubcat) {
                    tableOtchet.append("<td class=\"tfc\">");
                    tableOtchet.append(usedTd ? "" : det.getCount());
                    tableOtchet.append("</td>");
                    usedTd = true;
                }

                if (groupByUseUnits) {
                    tableOtchet.append("<td class=\"tfc\">");
                    tableOtchet.append(usedTd ? "" : det.getCount());
                    tableOtchet.append("</td>");

                    tableOtchet.append("<td class=\"tfc\"></td>");
                }

                // Totals are the raw sums, not rounded per row, unlike the chart values.
                for (String val : currences) {
                    double tmp = sums1.get(val);
                    if (tmp != 0) {
                        tableOtchet.append("<td class=\"tfr\">");
                        tableOtchet.append(AppUtils.formatNumber(tmp, AppUtils.getCurrencyDecimals(activity, Long.parseLong(val)).get(0)));
                        tableOtchet.append(" ");
                        tableOtchet.append(currencyShortNames.get(val));
                        tableOtchet.append("</td>");
                    } else {
                        tableOtchet.append("<td class=\"tfr\"></td>");
                    }
                }
                tableOtchet.append("</tr>\n");
            } finally {
                det.close();
            }
        }

        tableOtchet.append("</table>");
        // Expense chart data: textbox1_contents lists the first keys, textbox1_contents_key2 one
        // array of second keys per first key, and textbox1_contents_key3 the matching arrays of
        // per-currency sums.
        StringBuilder textbox1_contents = new StringBuilder();
        StringBuilder textbox1_contents_key2 = new StringBuilder();
        StringBuilder textbox1_contents_key3 = new StringBuilder();
        // counts the currencies already written to columnsDecimals, shared by expenses and incomes
        int it = 0;

        {
            // Iterates in Hashtable order, which can differ from the table's sort order; the three
            // arrays stay aligned with each other because they are filled in the same pass.
            for(Object key1: sums3.keySet()) {
                Map <String, Map<String, Double>> sumsBySecondKey = sums3.get(key1);

                // With one grouping level the first keys are written as null, since the chart then
                // has only one level.
                if(groupByCnt > 1) {
                    if(textbox1_contents.length() == 0) textbox1_contents.append("'" + escapeJsSingleQuote((String)key1) + "'");
                    else textbox1_contents.append(", '" +  escapeJsSingleQuote((String)key1) + "'");
                } else {
                    if(textbox1_contents.length() == 0) textbox1_contents.append("null");
                    else textbox1_contents.append(", null");
                }

                StringBuilder textbox1_contents_key2_tmp = new StringBuilder();
                StringBuilder textbox1_contents_key3_tmp = new StringBuilder();

                for(Object key2: sumsBySecondKey.keySet()) {
                    if(textbox1_contents_key2_tmp.length() == 0) textbox1_contents_key2_tmp.append("'" + escapeJsSingleQuote((String)key2) + "'");
                    else textbox1_contents_key2_tmp.append(", '" + escapeJsSingleQuote((String)key2) + "'");

                    Map<String, Double> sumsByCurrency = sumsBySecondKey.get((String)key2);
                    StringBuilder tmpStr = new StringBuilder();

                    // One value per currency for each second key, e.g. [12.5, 0.0] with two
                    // currencies.
                    for (String val : currences) {
                        int decimals = AppUtils.getCurrencyDecimals(activity, Long.parseLong(val)).get(0);
                        if(it != currences.size()) {
                            it++;
                            if(columnsDecimals.length() == 0) columnsDecimals.append(decimals);
                            else columnsDecimals.append(", ").append(decimals);
                        }

                        // Values are rounded to the currency's decimals before they go into the
                        // chart.
                        if(tmpStr.length() == 0) tmpStr.append("" + AppUtils.roundToCurrencyDecimals(activity, val, sumsByCurrency.get(val).doubleValue(), false));
                        else tmpStr.append(", " + AppUtils.roundToCurrencyDecimals(activity, val, sumsByCurrency.get(val).doubleValue(), false));
                    }

                    if(textbox1_contents_key3_tmp.length() == 0) textbox1_contents_key3_tmp.append("[" + tmpStr + "]");
                    else textbox1_contents_key3_tmp.append(", [" + tmpStr + "]");
                }

                {
                    // Both arrays get one entry per first key, so their lengths match
                    // textbox1_contents.
                    if(textbox1_contents_key2.length() == 0) textbox1_contents_key2.append("[" + textbox1_contents_key2_tmp + "]");
                    else textbox1_contents_key2.append(", [" + textbox1_contents_key2_tmp + "]");

                    if(textbox1_contents_key3.length() == 0) textbox1_contents_key3.append("[" + textbox1_contents_key3_tmp + "]");
                    else textbox1_contents_key3.append(", [" + textbox1_contents_key3_tmp + "]");

                } 
            } 
        }

        // Emptied so it can collect the income chart data.
        sums3.clear();

        tableOtchet.append("<div class='title_str'>");
        tableOtchet.append(getReportString(StringIds.TITLE_INCOMES));
        tableOtchet.append("</div>\n");

        tableOtchet.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" class=\"t\">\n");
        tableOtchet.append("<tr>\n");
        if (groupByUseacc) tableOtchet.append("<td class=\"tt\">" + getReportString(StringIds.HEADER_ACCOUNT)+"</td>");
        if (groupByUsecat) tableOtchet.append("<td class=\"tt\">" + getReportString(StringIds.HEADER_CATEGORY)+"</td>");
        if(groupByUseSubcat) tableOtchet.append("<td class=\"tt\">" + getReportString(StringIds.HEADER_SUBCATEGORY)+"</td>");

        if (groupByUseUnits) {
            tableOtchet.append("<td class=\"tt\">");
            tableOtchet.append(getReportString(StringIds.HEADER_QUANTITY));
            tableOtchet.append("</td>");

            tableOtchet.append("<td class=\"tt\">");
            tableOtchet.append(getReportString(StringIds.HEADER_UNIT));
            tableOtchet.append("</td>");
        }

        for (String val : currences) {
            tableOtchet.append("<td class=\"tt\">" + ex.get(val)+"</td>\n");
        }
        tableOtchet.append("</tr>\n");

        // Indeterminate dialog shown while the income query runs, before its row count is known.
        Runnable r = new Runnable() {
            public void run() {
                try {
                    if(((BaseListActivity) activity).progressDialog != null) ((BaseListActivity) activity).progressDialog.dismiss();
                    ((BaseListActivity) activity).progressDialog = null;
                    ((BaseListActivity) activity).progressDialog = ProgressDialog.show(activity, "", getReportString(StringIds.MSG_PROGRESS));
                } catch (Exception e) {
                    ((BaseListActivity) activity).progressDialog = null;
                }
                synchronized (this) { notify(); }
            }
        };
        synchronized(r) {
            activity.runOnUiThread(r);
            try {
                r.wait();
            } catch (InterruptedException e) { e.printStackTrace(); }
        }

        // the incomes query is the expenses query with incomes/debtors and creditors swapped
        det = localProvider.rawQuery(query1.replace("expenses", "incomes").replace("CreditorsBack", Pattern.quote("+++++++")).replace("Creditors", Pattern.quote("_______")).replace("Debtors", "Creditors").replace(Pattern.quote("_______"), "Debtors").replace(Pattern.quote("+++++++"), "DebtorsBack").replace("CiklCred", "CiklDebt").replace(getReportString(StringIds.LABEL_CREDITORS_BACK), getReportString(StringIds.LABEL_DEBTORS_BACK)).replace(getReportString(StringIds.LABEL_DEBTORS), getReportString(StringIds.LABEL_CREDITORS)));

        // table2txt2, table2txt3field and table2txt7 are the income counterparts of the three
        // expense chart builders.
        StringBuilder table2txt2 = new StringBuilder();
        StringBuilder table2txt3field = new StringBuilder();
        StringBuilder table2txt7 = new StringBuilder();

        // The income query uses the same table renaming as the by-date report, and the fixed
        // creditor and debtor labels are swapped for the income-side ones, since the UNION parts
        // now read the opposite tables.
        if(det != null) {
            try {
                final int cn = det.getCount();
                if(cn > 0) {
                    Runnable r1 = new Runnable() {
                        public void run() {
                            try {
                                if(((BaseListActivity) activity).progressDialog != null) ((BaseListActivity) activity).progressDialog.dismiss();
                                ((BaseListActivity) activity).progressDialog = null;
                                ((BaseListActivity) activity).progressDialog = new ProgressDialog(activity);
                                ((BaseListActivity) activity).progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                ((BaseListActivity) activity).progressDialog.setMessage(getReportString(StringIds.MSG_PROGRESS));
                                ((BaseListActivity) activity).progressDialog.setMax(cn);
                                ((BaseListActivity) activity).progressDialog.show();        
                            } catch (Exception e) {
                                ((BaseListActivity) activity).progressDialog = null;
                            }        
                            synchronized (this) { notify(); }
                        }
                    };
                    synchronized (r1) {
                        activity.runOnUiThread(r1);
                        try {
                            r1.wait();
                        } catch (InterruptedException e) { e.printStackTrace(); }
                    }
                }

                // Same row handling as the expense table, writing into sums2 for the totals.
                int index1min = det.getColumnIndex("dmin");
                int index1max = det.getColumnIndex("dmax");

                while(det.moveToNext()) {
                    if(det.isNull(index1min)) continue;
                    if(det.getLong(index1min)>0) {
                        if(eMin==0) eMin = det.getLong(index1min);
                        eMin = Math.min(eMin, det.getLong(index1min));
                    }

                    eMax = Math.max(eMax, det.getLong(index1max));

                    if(((BaseListActivity) activity).progressDialog!=null) ((BaseListActivity) activity).progressDialog.setProgress(det.getPosition());
                    tableOtchet.append("<tr>");
                    if (groupByUseacc) {
                        tableOtchet.append("<td class=\"tl\">");
                        tableOtchet.append(escapeHtml(det.getString(index1expenses)));
                        tableOtchet.append("</td>");
                    }

                    if (groupByUsecat) {
                        tableOtchet.append("<td class=\"tl\">");
                        tableOtchet.append(escapeHtml(det.getString(index2expenses)));
                        tableOtchet.append("</td>");
                    }

                    if(groupByUseSubcat) {
                        tableOtchet.append("<td class=\"tl\">");
                        tableOtchet.append(escapeHtml(det.getString(index3expenses)));
                        tableOtchet.append("</td>");
                    }

                    if (groupByUseUnits) {
                        tableOtchet.append("<td class=\"tr\">");
                        tableOtchet.append(escapeHtml(det.getString(index4expenses)));
                        tableOtchet.append("</td>");

                        if(det.isNull(index4expenses+1)) {
                            tableOtchet.append("<td class=\"tl\"></td>");
                        } else {
                            tableOtchet.append("<td class=\"tl\">");
                            tableOtchet.append(escapeHtml(det.getString(index4expenses+1)));
                            tableOtchet.append("</td>");
                        }
                    }

                    for (String val : currences) {
                        if(!moneyColumns.containsKey(val)) {
                            moneyColumns.put(val, det.getColumnIndex("money" + val));
                        }
                        // Reuses the column indexes cached during the expense table.
                        double tmp = det.getDouble(moneyColumns.get(val));
                        if (tmp != 0) {
                            tableOtchet.append("<td class=\"tr\">");
                            tableOtchet.append(AppUtils.formatNumber(tmp, AppUtils.getCurrencyDecimals(activity, Long.parseLong(val)).get(0)));
                            tableOtchet.append(" ");
                            tableOtchet.append(currencyShortNames.get(val));
                            tableOtchet.append("</td>");
                        } else {
                            tableOtchet.append("<td class=\"tr\"></td>");
                        }
                        // Income total per currency.
                        sums2.put(val, tmp + sums2.get(val));

                        {
                            String tmpString = "", tmpString2 = "";
                            if(groupByCnt>0)
                            {
                                tmpString = det.getString(index1co);
                                tmpString2 = det.getString(index2co);

                                if(tmpString==null) tmpString="";
                                if(tmpString2==null) tmpString2="";
                            } else { tmpString = getReportString(StringIds.TITLE_INCOMES); tmpString2 = getReportString(StringIds.TITLE_INCOMES); }

                            Map <String, Map<String, Double>> sumsBySecondKey = sums3.get(tmpString);
                            if(sumsBySecondKey == null) {
                                sumsBySecondKey = new Hashtable<String, Map<String, Double>>();
                                sums3.put(tmpString, sumsBySecondKey);
                            }

                            Map <String, Double> sumsByCurrency = sumsBySecondKey.get(tmpString2);
                            if(sumsByCurrency == null) {
                                sumsByCurrency = new Hashtable<String, Double>();
                                sumsBySecondKey.put(tmpString2, sumsByCurrency);
                            }

                            Double currentSum = sumsByCurrency.get(val);
                            if(currentSum == null) currentSum = 0.;
                            sumsByCurrency.put(val, currentSum + tmp);
                        }

                    }
                    tableOtchet.append("</tr>\n");
                }

                // Income footer, same layout as the expense footer.
                tableOtchet.append("<tr>");
                boolean usedTd = false;
                if (groupByUseacc) {
                    tableOtchet.append("<td class=\"tfc\">");
                    tableOtchet.append(det.getCount());
                    tableOtchet.append("</td>");
                    usedTd = true;
                }

                if (groupByUsecat) {
                    tableOtchet.append("<td class=\"tfc\">");
                    tableOtchet.append(usedTd ? "" : det.getCount());
                    tableOtchet.append("</td>");
                    usedTd = true;
                }

                if(groupByUseSubcat) {
                    tableOtchet.append("<td class=\"tfc\">");
                    tableOtchet.append(usedTd ? "" : det.getCount());
                    tableOtchet.append("</td>");
                    usedTd = true;
                }

                if (groupByUseUnits) {
                    tableOtchet.append("<td class=\"tfc\">");
                    tableOtchet.append(usedTd ? "" : det.getCount());
                    tableOtchet.append("</td>");

                    tableOtchet.append("<td class=\"tfc\"></td>");
                }

                for (String val : currences) {
                    double tmp = sums2.get(val);
                    if (tmp != 0) {
                        tableOtchet.append("<td class=\"tfr\">");
                        tableOtchet.append(AppUtils.formatNumber(tmp, AppUtils.getCurrencyDecimals(activity, Long.parseLong(val)).get(0)));
                        tableOtchet.append(" ");
                        tableOtchet.append(currencyShortNames.get(val));
                        tableOtchet.append("</td>");
                    } else {
                        tableOtchet.append("<td class=\"tfr\"></td>");
                    }
                }
                tableOtchet.append("</tr>\n");
            } finally {
                det.close();
            }
        }
        tableOtchet.append("</table>");

        tableOtchet.append("<br><br><big><strong>");
        tableOtchet.append(getReportString(StringIds.TITLE_BALANCE));
        tableOtchet.append("</strong></big><br>\n");

        // Balance table: expenses, incomes and their difference per currency.
        tableOtchet.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" class=\"t\">\n");
        tableOtchet.append("<tr>\n");
        tableOtchet.append("<td class=\"tt\"></td>");

        for (String val : currences) {
            tableOtchet.append("<td class=\"tt\">" + ex.get(val) +"</td>");
        }
        tableOtchet.append("</tr>\n");

        tableOtchet.append("<tr>\n");
        tableOtchet.append("<td class=\"tl\">" + getReportString(StringIds.LABEL_EXPENSES) +"</td>");
        for (String val : currences) {
            double tmp = sums1.get(val);
            if (tmp != 0) {
                tableOtchet.append("<td class=\"tr\">");
                tableOtchet.append(AppUtils.formatNumber(tmp, AppUtils.getCurrencyDecimals(activity, Long.parseLong(val)).get(0)));
                tableOtchet.append(" ");
                tableOtchet.append(currencyShortNames.get(val));
                tableOtchet.append("</td>");
            } else {
                tableOtchet.append("<td class=\"tr\"></td>");
            }
        }
        tableOtchet.append("</tr>\n");
        tableOtchet.append("<tr>\n");
        tableOtchet.append("<td class=\"tl\">" + getReportString(StringIds.LABEL_INCOMES) +"</td>");
        for (String val : currences) {
            double tmp = sums2.get(val);
            if (tmp != 0) {
                tableOtchet.append("<td class=\"tr\">");
                tableOtchet.append(AppUtils.formatNumber(tmp, AppUtils.getCurrencyDecimals(activity, Long.parseLong(val)).get(0)));
                tableOtchet.append(" ");
                tableOtchet.append(currencyShortNames.get(val));
                tableOtchet.append("</td>");
            } else {
                tableOtchet.append("<td class=\"tr\"></td>");
            }
        }
        tableOtchet.append("</tr>\n");
        tableOtchet.append("<tr>\n");
        tableOtchet.append("<td class=\"tfc\">" + getReportString(StringIds.TITLE_BALANCE) +"</td>");
        for (String val : currences) {
            // Incomes minus expenses, e.g. 500 and 320 give 180; unlike the other rows, this row
            // prints a value even when it is 0.
            double tmp = sums2.get(val)-sums1.get(val);
            tableOtchet.append("<td class=\"tfr\">");
            tableOtchet.append(AppUtils.formatNumber(tmp, AppUtils.getCurrencyDecimals(activity, Long.parseLong(val)).get(0)));
            tableOtchet.append(" ");
            tableOtchet.append(currencyShortNames.get(val));
            tableOtchet.append("</td>");
        }
        tableOtchet.append("</tr>\n");
        tableOtchet.append("</table>");

        // Builds the income chart arrays from sums3 the same way as for expenses. The counter it
        // carries over is already at the currency count when the expense pass had any keys; when
        // it had none, the decimals are appended here instead.
        for(Object key1: sums3.keySet()) {
            Map <String, Map<String, Double>> sumsBySecondKey = sums3.get(key1);

            if(groupByCnt > 1) {
                if(table2txt2.length() == 0) table2txt2.append("'" +  escapeJsSingleQuote((String)key1) + "'");
                else table2txt2.append(", '" +  escapeJsSingleQuote((String)key1) + "'");
            } else {
                if(table2txt2.length() == 0) table2txt2.append("null");
                else table2txt2.append(", null");
            }

            StringBuilder table2txt4 = new StringBuilder();
            StringBuilder table2txt5 = new StringBuilder();

            for(Object key2: sumsBySecondKey.keySet()) {
                if(table2txt4.length() == 0) table2txt4.append("'" +  escapeJsSingleQuote((String)key2) + "'");
                else table2txt4.append(", '" +  escapeJsSingleQuote((String)key2) + "'");
                Map<String, Double> sumsByCurrency = sumsBySecondKey.get((String)key2);
                StringBuilder tmpStr = new StringBuilder();

                for (String val : currences) {
                    int decimals = AppUtils.getCurrencyDecimals(activity, Long.parseLong(val)).get(0);
                    if(it != currences.size()) {
                        it++;
                        if(columnsDecimals.length() == 0) columnsDecimals.append(decimals);
                        else columnsDecimals.append(", ").append(decimals);
                    }

                    if(tmpStr.length() == 0) tmpStr.append("" + AppUtils.roundToCurrencyDecimals(activity, val, sumsByCurrency.get(val).doubleValue(), false));
                    else tmpStr.append(", " + AppUtils.roundToCurrencyDecimals(activity, val, sumsByCurrency.get(val).doubleValue(), false));
                }

                if(table2txt5.length() == 0) table2txt5.append("[" + tmpStr + "]");
                else table2txt5.append(", [" + tmpStr + "]");
            }

            if(table2txt3field.length() == 0) table2txt3field.append("[" + table2txt4 + "]");
            else table2txt3field.append(", [" + table2txt4 + "]");

            if(table2txt7.length() == 0) table2txt7.append("[" + table2txt5 + "]");
            else table2txt7.append(", [" + table2txt5 + "]");
        }

        // The date range at the top uses the UTC short date format and stays empty when no row had
        // a positive date.
        DateFormat df = android.text.format.DateFormat.getDateFormat(activity);
        df.setTimeZone(AppUtils.UTC_ZONE);

        String eMin2="", eMax2="";

        if(eMin!=0) {
            eMin2 = df.format(new Date(eMin * 1000L));
            eMax2 = df.format(new Date(eMax * 1000L));
        }

        // 23 arguments in template order; the subtitle is escaped for a single-quoted JavaScript
        // string, and the two-level flag is "true" only with more than one grouping.
        writer.write(String.format(sb.toString(), format, format, getReportString(StringIds.TITLE_EXPENSES), getReportString(StringIds.TITLE_INCOMES), columnsName2, columnsName4, getReportString(StringIds.CHART_TITLE), escapeJsSingleQuote(getReportString(StringIds.CHART_SUBTITLE)), groupByCnt > 1 ? "true" : "false", eMin2, eMax2, AppUtils.currencyPrefix.booleanValue()?"%_NUMBER":"NUMBER_%", columnsDecimals.toString(), currency_codes.toString(), currency_full_names.toString(), currency_short_names.toString(), textbox1_contents.toString(), textbox1_contents_key2.toString(), table2txt2.toString(), table2txt3field.toString(), textbox1_contents_key3.toString(), table2txt7.toString(), tableOtchet.toString()));
        writer.close();

        // The client acquired for both queries is released after the file is written.
        client.release();
    }

    /**
     * Writes running balances per account and currency over time. Each result row is the net
     * movement of one account in one period (raw date, month or year by "groupbydate"), and the
     * printed value adds it to that account's running balance. A start date adds one extra row per
     * account holding everything before it, so the balances begin from the opening amount; those
     * rows are only carried forward, not printed. It ignores the filterSql from applyFilter and
     * builds its own from "mydatefrom" and "mydateto", and the footer sums the final balances of
     * all accounts.
     */
    void writeAccountSummaryReport(Writer writer) throws IOException {
        // HTML template; its placeholders are filled by String.format at the end
        StringBuilder html = new StringBuilder();
        // The title is passed twice to the final format; this call also sets context before the
        // asset read.
        String title = getReportString(StringIds.reportTitle);
        BufferedReader reader = null;
        try {
            // An unreadable template leaves html empty, so the file ends up empty.
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("accounts_rest.htm")));
            String line;
            while ((line = reader.readLine()) != null) {
                html.append(line);
                html.append("\n");
            }
        } catch (IOException e) {
            // an unreadable template leaves the report empty
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        // currencyId lists every currency in cursor order; this report has no "rep_cur" mode.
        List<String> currencyId = new ArrayList<String>();
        StringBuilder inCurr = new StringBuilder();
        StringBuilder inCurr2 = new StringBuilder();
        StringBuilder joinClause = new StringBuilder();
        StringBuilder labelSeries = new StringBuilder();
        StringBuilder balanceSeries = new StringBuilder();
        // Period expression as in the by-date report; any "groupbydate" other than 1 or 2 keeps
        // the raw date.
        String queryString = "mydate";
        if (listFilter.getLong("groupbydate") == 1) {
            queryString = "CAST(strftime('%s',strftime('%Y-%m-01',mydate,'unixepoch')) as long)";
        } else if (listFilter.getLong("groupbydate") == 2) {
            queryString = "CAST(strftime('%s',strftime('%Y-01-01',mydate,'unixepoch')) as long)";
        }

        // values holds tickers, nameFullForBalance NameCurrency and nameFullForEx NameShort, each
        // a list of quoted JavaScript strings for the template.
        StringBuilder values = new StringBuilder();
        StringBuilder nameFullForBalance = new StringBuilder();
        StringBuilder nameFullForEx = new StringBuilder();
        // balance gives the column headers (NameFull) and ticker the suffix after amounts
        // (NameShort).
        Hashtable<String, String> balance = new Hashtable<String, String>();
        Hashtable<String, String> ticker = new Hashtable<String, String>();
        // labelsByCurrency and qBalance collect, per currency, the chart's [period, account]
        // labels and the matching balances, in the same order.
        Hashtable<String, String> labelsByCurrency = new Hashtable<String, String>();
        Hashtable<String, String> qBalance = new Hashtable<String, String>();
        String maxdate = "";
        Hashtable<String, Integer> moneyColumns = new Hashtable<String, Integer>();
        String mindate = "";
        // Running balance per account name and currency; rows find theirs by the account name
        // returned in column "aid".
        Hashtable<String, Hashtable<String, Double>> balanceByAccounts = new Hashtable<String, Hashtable<String, Double>>();

        // The raw queries need the provider object, taken from a client that is released at the
        // end.
        HomeBuhProvider hbUnlinked = null;
        ContentProviderClient contentProviderClient = activity.getContentResolver()
                .acquireContentProviderClient(HomeBuhContract.RateContract.contentUri);
        hbUnlinked = (HomeBuhProvider)contentProviderClient.getLocalContentProvider();

        // Every non-deleted account gets an entry; two accounts with the same name share one
        // entry.
        Cursor accounts2=hbUnlinked.rawQuery("select * from Accounts where deleted=0");
        if (accounts2 != null) {
            try {
                while (accounts2.moveToNext()) {
                    // running balance per currency for each account
                    balanceByAccounts.put(accounts2.getString(accounts2.getColumnIndex("Account")), new Hashtable<String, Double>());
                }
            } finally {
                accounts2.close();
            }
        }

        // Reused for each currency's ticker lookup and closed every time.
        Cursor currencyList = null;
        Cursor cursCurrency = activity.getContentResolver().query(HomeBuhContract.CurrencyContract.contentUri, CURRENCY_COLUMNS,
                null, null, null);
        if (cursCurrency != null) {
            try {
                // Every currency is listed, with no CurDefault filter.
                while (cursCurrency.moveToNext()) {
                    String tickerResult = "";
                    currencyList = activity.getContentResolver().query(HomeBuhContract.CurrencyListContract.contentUri, null, "currencylist._id = " + cursCurrency.getString(cursCurrency.getColumnIndex("CurrencyList")), null, null);
                    if (currencyList != null) {
                        if (currencyList.moveToFirst()) {
                            tickerResult = currencyList.getString(currencyList.getColumnIndex("NameTicker"));
                        }
                        currencyList.close();
                    }
                    if (nameFullForEx.length() == 0) {
                        nameFullForEx = new StringBuilder("'" + escapeJs(
                                cursCurrency.getString(cursCurrency.getColumnIndex("NameShort"))) + "'");
                    } else {
                        nameFullForEx.append(", '");
                        nameFullForEx.append(
                                escapeJs(cursCurrency.getString(cursCurrency.getColumnIndex("NameShort"))));
                        nameFullForEx.append("'");
                    }
                    if (values.length() == 0) {
                        values = new StringBuilder("'" + escapeJs(tickerResult) + "'");
                    } else {
                        values.append(", '");
                        values.append(escapeJs(tickerResult));
                        values.append("'");
                    }
                    if (nameFullForBalance.length() == 0) {
                        nameFullForBalance = new StringBuilder("'" + escapeJs(
                                cursCurrency.getString(cursCurrency.getColumnIndex("NameCurrency"))) + "'");
                    } else {
                        nameFullForBalance.append(", '");
                        nameFullForBalance.append(
                                escapeJs(cursCurrency.getString(cursCurrency.getColumnIndex("NameCurrency"))));
                        nameFullForBalance.append("'");
                    }
                    balance.put(cursCurrency.getString(0), cursCurrency.getString(3));
                    ticker.put(cursCurrency.getString(0), cursCurrency.getString(4));
                    // Each account's balance starts at 0.0 in every currency.
                    for(Hashtable<String, Double> h : balanceByAccounts.values())
                        h.put(cursCurrency.getString(0), 0.0);
                    currencyId.add(cursCurrency.getString(0));
                    labelsByCurrency.put(cursCurrency.getString(0), "");
                    qBalance.put(cursCurrency.getString(0), "");
                    // Net movement per currency: Incomes, StartBalans, Exchange, AccountTransfer,
                    // Creditors and DebtorsBack are added; Debtors, CreditorsBack and Expenses are
                    // subtracted; a missing total gives 0. Incomes 100 and Expenses 40 with
                    // nothing else give 60.
                    inCurr2.append(",ifnull(sum(ac");
                    inCurr2.append(cursCurrency.getString(0));
                    inCurr2.append(".Incomes");
                    inCurr2.append("+ac"+cursCurrency.getString(0));
                    inCurr2.append(".StartBalans");
                    inCurr2.append("+ac"+cursCurrency.getString(0));
                    inCurr2.append(".Exchange");
                    inCurr2.append("+ac"+cursCurrency.getString(0));
                    inCurr2.append(".AccountTransfer");
                    inCurr2.append("+ac"+cursCurrency.getString(0));
                    inCurr2.append(".Creditors");
                    inCurr2.append("+ac"+cursCurrency.getString(0));
                    inCurr2.append(".DebtorsBack");
                    inCurr2.append("-ac"+cursCurrency.getString(0));
                    inCurr2.append(".Debtors");
                    inCurr2.append("-ac"+cursCurrency.getString(0));
                    inCurr2.append(".CreditorsBack");
                    inCurr2.append("-ac"+cursCurrency.getString(0));
                    inCurr2.append(".Expenses),0) as money");
                    inCurr2.append(cursCurrency.getString(0));
                    // One alias ac<id> per currency from AccountsDetailsByDate, matched on the
                    // date row's date and account and fixed to that currency.
                    joinClause.append(" left join AccountsDetailsByDate as ac" + cursCurrency.getString(0) +
                            " on AccountsDetailsDates.mydate=ac" + cursCurrency.getString(0) +
                            ".mydate and AccountsDetailsDates.Account=ac" + cursCurrency.getString(0) +
                            ".Account and ac" + cursCurrency.getString(0) + ".Currency=" +
                            cursCurrency.getString(0));
                }
            } finally {
                cursCurrency.close();
            }
        }

        // The filterSql set by applyFilter is discarded; only the dates from listFilter limit this
        // report, and the field keeps the value built here after this method.
        filterSql = null;
        // tillRows counts the opening rows so the footer can leave them out.
        int tillRows = 0;
        String dateTill = "";
        long dateFrom = 0;
        String dateTillFilter = null;

        // A start date limits the period to mydate >= start and sets dateTillFilter, which selects
        // everything before the start for the opening rows.
        if (listFilter.containsKey("mydatefrom")) {
            try {
                // An unreadable date closes the writer and returns, leaving an empty report file.
                dateFrom = AppUtils.parseDateToSeconds(activity, listFilter.getString("mydatefrom"));
            } catch (Exception e) {
                filterSql = null;
                writer.close();
                return;
            }
            if (filterSql != null) {
                filterSql = filterSql + " and mydate>=" + dateFrom;
            } else {
                filterSql = "mydate>=" + dateFrom;
            }
            dateTillFilter = "mydate<" + dateFrom;
            // Round-tripping through a UTC calendar returns the same seconds, so dateTill is
            // dateFrom as text.
            Calendar cyre = Calendar.getInstance(AppUtils.UTC_ZONE);
            cyre.setTime(new Date(dateFrom * 1000));
            dateTill = String.valueOf(cyre.getTime().getTime() / 1000);

        }
        // The end date is inclusive.
        if (listFilter.containsKey("mydateto")) {
            long tempDate = 0;
            try {
                tempDate = AppUtils.parseDateToSeconds(activity, listFilter.getString("mydateto"));
            } catch (Exception e) {
                filterSql = null;
                writer.close();
                return;
            }
            if (filterSql != null) {
                filterSql = filterSql + " and mydate<=" + tempDate;
            } else {
                filterSql = "mydate<=" + tempDate;
            }
            // When the bounds are given in reverse order, no opening-balance rows are added, so
            // every running balance starts from the 0.0 seeded above.
            if (dateFrom > tempDate)
                dateTillFilter = null;
        }
        // A user value of 0 limits both halves of the query to accounts whose name equals
        // activity.getCurrentUserId().
        String SELECT =
                "select " + queryString.replace("mydate", "AccountsDetailsDates.mydate") + " as mydate,accounts.account" +
                        inCurr2 + ",accounts.account as aid from AccountsDetailsDates " +
                        "left join accounts on accounts._id=AccountsDetailsDates.account " + " " +
                        joinClause + " " +
                        "where Accounts.deleted=0 and " + (filterSql != null ? filterSql.replace("mydate",
                        "AccountsDetailsDates.mydate") : "1=1") +
                        (listFilter.getLong("user") == 0 ? " and Accounts.name=" + activity.getCurrentUserId() : "") +
                        " group by " + queryString.replace("mydate", "AccountsDetailsDates.mydate") + ",accounts.account";

        // balances accumulated before the period start, dated the second before it
        if (dateTillFilter != null)
            SELECT = SELECT + " UNION select " + (dateFrom - 1) + " as mydate,accounts.account" +
                    inCurr2 + ",accounts.account as aid from AccountsDetailsDates " +
                    "left join accounts on accounts._id=AccountsDetailsDates.account " + " " +
                    joinClause + " " +
                    "where Accounts.deleted=0 and " + dateTillFilter.replace("mydate",
                    "AccountsDetailsDates.mydate") + (listFilter.getLong("user") == 0 ? " and Accounts.name=" + activity.getCurrentUserId() : "") +
                    " group by accounts.account";

        // The main select has one row per period and account with its net movement; the opening
        // rows are dated below dateFrom, so they sort before every period row. Sorting by date,
        // then account, gives each account's rows in time order, which the running balance needs.
        SELECT = SELECT + " order by 1,2";

        // Header: date, account, then one column per currency.
        StringBuilder tableData = new StringBuilder();
        tableData.append("<tr>\n");
        tableData.append("<td class=\"tt\">");
        tableData.append(getReportString(StringIds.dateColumnTitle));
        tableData.append("</td>");
        tableData.append("<td class=\"tt\">");
        tableData.append(getReportString(StringIds.accountColumnTitle));
        tableData.append("</td>");
        for (String curr : currencyId) {
            tableData.append("<td class=\"tt\">");
            tableData.append(balance.get(curr));
            tableData.append("</td>\n");
        }
        tableData.append("</tr>\n");

        Cursor balanceRows = hbUnlinked.rawQuery(SELECT);
        if (balanceRows != null) {
            try {
                int accountNameColumn = 0;
                // The dialog is only shown when there are rows; accountNameColumn is only read inside the row
                // loop, which does not run otherwise.
                if (balanceRows.getCount() > 0) {
                    // "aid" repeats accounts.account under a fixed name for the lookup into
                    // balanceByAccounts.
                    accountNameColumn = balanceRows.getColumnIndex("aid");
                    final int total = balanceRows.getCount();
                    // show the progress dialog on the UI thread and wait until it is up
                    Runnable updateUI = new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (((BaseListActivity) activity).progressDialog != null)
                                    ((BaseListActivity) activity).progressDialog.dismiss();

                                ((BaseListActivity) activity).progressDialog = new ProgressDialog(activity);
                                ((BaseListActivity) activity).progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                ((BaseListActivity) activity).progressDialog.setMessage(getReportString(StringIds.progressMessage));
                                ((BaseListActivity) activity).progressDialog.setMax(total);
                                ((BaseListActivity) activity).progressDialog.show();
                            } catch (Exception e) {
                                ((BaseListActivity) activity).progressDialog = null;
                            }
                            synchronized (this) {
                                notify();
                            }
                        }
                    };
                    // Same posting handshake as in the other writers.
                    synchronized (updateUI) {
                        activity.runOnUiThread(updateUI);
                        try {
                            updateUI.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                DateFormat df = android.text.format.DateFormat.getDateFormat(activity);
                df.setTimeZone(AppUtils.UTC_ZONE);
                while (balanceRows.moveToNext()) {
                    if (((BaseListActivity) activity).progressDialog != null)
                        ((BaseListActivity) activity).progressDialog.setProgress(balanceRows.getPosition());
                    Date date = new Date(balanceRows.getLong(0) * 1000);
                    // When the first row is an opening row, the period start shown is dateFrom
                    // itself rather than the second before it.
                    if (balanceRows.isFirst())
                        mindate = df.format(balanceRows.getLong(0) == dateFrom - 1 ? new Date(dateFrom * 1000) : date);
                    if (balanceRows.isLast())
                        maxdate = df.format(date);

                    // Row label by "groupbydate": full date for 0, month name and year for 1, the
                    // year for anything else.
                    String accFilterTo = "";
                    if (listFilter.getLong("groupbydate") == 0) {
                        accFilterTo = df.format(date);
                    } else if (listFilter.getLong("groupbydate") == 1) {
                        accFilterTo = AppUtils.monthNames[date.getMonth()] + android.text.format.DateFormat.format(" yyyy", date);
                    } else {
                        accFilterTo = "" + android.text.format.DateFormat.format("yyyy", date);
                    }

                    // rows before the period start only carry their balances forward
                    if (dateTillFilter != null && balanceRows.getLong(0) < Long.parseLong(dateTill)) {
                        // Opening rows are not printed; they are only counted.
                        tillRows++;
                    } else {
                        tableData.append("<tr>");
                        tableData.append("<td class=\"tl\">");
                        tableData.append(accFilterTo);
                        tableData.append("</td>");
                        tableData.append("<td class=\"tl\">");
                        tableData.append(escapeHtml(balanceRows.getString(1)));
                        tableData.append("</td>");
                    }
                    // For each currency: extend the chart labels, add the row's movement to the
                    // running balance, print it for period rows, and store the rounded result
                    // back.
                    for (String curr : currencyId) {
                        if (balanceRows.isFirst()) {
                            moneyColumns.put(curr, balanceRows.getColumnIndex("money" + curr));
                        }
                        String prevVals = labelsByCurrency.get(curr);
                        String newVal;
                        if (prevVals == null) {
                            newVal = prevVals;
                        } else if (prevVals.isEmpty()) {
                            // Each label is a pair of the period text and the account name, the
                            // first escaped for a JavaScript string and the second for a
                            // single-quoted one.
                            newVal = "[\"" + escapeJs(accFilterTo) + "\", \"" + escapeJsSingleQuote(balanceRows.getString(1)) + "\"]";
                        } else {
                            newVal = prevVals + ", [\"" + escapeJs(accFilterTo) + "\", \"" + escapeJsSingleQuote(balanceRows.getString(1)) + "\"]";
                        }
                        labelsByCurrency.put(curr, newVal);
                        // Example: an opening row of 100.0 seeds an account's balance; a next
                        // period with movement -30.0 prints 70.0, and a further +5.0 prints 75.0.
                        double base = balanceRows.getDouble(moneyColumns.get(curr))+balanceByAccounts.get(balanceRows.getString(accountNameColumn)).get(curr);
                        // Opening rows skip printing but still go through the balance update
                        // below.
                        if (dateTillFilter == null || (balanceRows.getLong(0) >= Long.parseLong(dateTill))) {
                            if (base != 0) {
                                tableData.append("<td class=\"tr\">");
                                tableData.append(AppUtils.formatNumber(base,
                                        AppUtils.getCurrencyDecimals(activity,
                                                Long.parseLong(curr)).get(0)));
                                tableData.append(" ");
                                tableData.append(ticker.get(curr));
                                tableData.append("</td>");
                            } else {
                                tableData.append("<td class=\"tr\"></td>");
                            }
                        }
                        // qBalance gets every row's balance, opening rows included, in the same
                        // order as the labels.
                        String prevValue = qBalance.get(curr);
                        double nextValue = AppUtils.roundToCurrencyDecimals(activity, curr, base, false);
                        if (prevValue == null) {
                            newVal = prevValue;
                        } else if (prevValue.isEmpty()) {
                            newVal = String.valueOf(nextValue);
                        } else {
                            newVal = prevValue + ", " + nextValue;
                        }
                        qBalance.put(curr, newVal);
                        // The stored balance is the rounded value, so the next row of the account
                        // builds on the rounded figure.
                        Hashtable<String, Double> sumBalance = balanceByAccounts.get(balanceRows.getString(accountNameColumn));
                        sumBalance.put(curr, nextValue);
                    }
                    // Closes the row only for printed rows, matching where it was opened.
                    if(dateTillFilter==null || (balanceRows.getLong(0) >= Long.parseLong(dateTill))) {
                        tableData.append("</tr>");
                        tableData.append("\n");
                    }
                }

                // Footer: the count of printed rows, an empty account cell, then per currency the
                // sum of every account's final balance.
                tableData.append("<tr>");
                tableData.append("<td class=\"tfc\">");
                // The footer count is the number of rows, less the pre-period rows.
                tableData.append(balanceRows.getCount() - tillRows);
                tableData.append("</td>");
                tableData.append("<td class=\"tfc\"></td>");

                for (String curr : currencyId) {
                    double base = 0.0;
                    // All accounts are summed, including ones with no rows, whose balance stayed
                    // at 0.0.
                    for (Hashtable<String, Double> balances : balanceByAccounts.values()) {
                        double val = balances.get(curr);
                        base = base + val;
                    }
                    if (base != 0) {
                        tableData.append("<td class=\"tfr\">");
                        tableData.append(
                                AppUtils.formatNumber(base,
                                        AppUtils.getCurrencyDecimals(activity,
                                                Long.parseLong(curr)).get(0)));
                        tableData.append(" ");
                        tableData.append(ticker.get(curr));
                        tableData.append("</td>");
                    } else {
                        tableData.append("<td class=\"tfr\"></td>");
                    }

                }
                tableData.append("</tr>\n");
            } finally {
                balanceRows.close();
            }
        }
        // Chart arrays in currencyId order: decimals per currency, then one label array and one
        // balance array each.
        for (String curr : currencyId) {
            int decim = AppUtils.getCurrencyDecimals(activity, Long.parseLong(curr)).get(0);
            if (inCurr.length() == 0) {
                inCurr = new StringBuilder(Integer.toString(decim));
            } else {
                inCurr.append(", ");
                inCurr.append(Integer.toString(decim));
            }
            if (labelSeries.length() == 0) {
                labelSeries = new StringBuilder("[" + labelsByCurrency.get(curr) + "]");
            } else {
                labelSeries.append(", [");
                labelSeries.append(labelsByCurrency.get(curr));
                labelSeries.append("]");
            }
            if (balanceSeries.length() == 0) {
                // qBalance has an entry for every listed currency, so each gets one array, which
                // is empty when there were no rows.
                if (qBalance.get(curr) != null) {
                    balanceSeries = new StringBuilder("[" + qBalance.get(curr) + "]");
                }
            } else {
                if (qBalance.get(curr) != null) {
                    balanceSeries.append(", [");
                    balanceSeries.append(qBalance.get(curr));
                    balanceSeries.append("]");
                }
            }
        }
        // 14 arguments in template order; mindate and maxdate show the covered period and stay
        // empty when there were no rows.
        String test = String.format(html.toString(), title,
                title, getReportString(StringIds.reportSubtitle), getReportString(StringIds.periodLabel), mindate, maxdate,
                AppUtils.currencyPrefix ? "%_NUMBER" : "NUMBER_%",
                inCurr.toString(), values.toString(), nameFullForBalance.toString(), nameFullForEx.toString(),
                labelSeries.toString(), balanceSeries.toString(), tableData.toString());

        // The whole page goes out in one write; the writer is closed here and again by
        // writeReport().
        writer.write(test);
        writer.close();

        // Releases the client acquired at the start of this method.
        contentProviderClient.release();
    }
}
