/*
 * Shows one month of budget entries, expenses or income depending on the content URI the fragment
 * is given, with per-row planned and actual amounts and a footer of totals. selectedDate is the
 * shared state. The month picker dialog, the header and empty-view buttons and the swipe handlers
 * all change it and then call updateHeader, which rewrites listFilter with the period and type,
 * applies it and reloads the list through the hosting activity. Row counts and totals are read
 * from the provider with the year and month taken from selectedDate in UTC. The edit, add and copy
 * screens report back under request code 1, and that result can move the list to another month.
 */
package com.midabex.homebuh.lists;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.midabex.homebuh.ColorIds2;
import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.MonthDateSlider;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.filter.BudgetFilter;
import com.midabex.homebuh.provider.HomeBuhProvider;
import com.midabex.homebuh.ui.activity.BaseActivity;
import com.midabex.homebuh.ui.activity.BudgetCopy;
import com.midabex.homebuh.ui.activity.BudgetEditor;
import com.midabex.homebuh.ui.activity.PremiumActivity;
import com.midabex.homebuh.util.AppUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Budget list built on TransactionListFragment2. The list gets one header row (the period button)
 * and a totals view, so adapter positions run one ahead of cursor rows, and header or footer rows
 * report id -1.
 */
public class BudgetListFragment extends TransactionListFragment2 {

    /**
     * Period button in the list header. It opens the month picker and shows the month of
     * selectedDate.
     */
    private Button headerButton; 
    /**
     * Period button inside the empty view. It stays null until addEmptyView runs, which is why
     * updateHeader checks it.
     */
    private Button emptyButton;

    /**
     * A date inside the month being shown; the month and year are read from it in UTC. It is
     * public so BudgetPeriodDialog can read it from its target fragment.
     */
    public Date selectedDate = null;
    /**
     * True for the expense budget and false for income. onCreateView sets it from dataUri, and it
     * picks the tables, titles and row colours.
     */
    Boolean isExpenses=true;

    /**
     * Month picker that reads the current month and the callback from its target fragment. It must
     * be shown with setTargetFragment on a BudgetListFragment.
     */
    public static class BudgetPeriodDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) 
        {
            Date currDate = null;
            DateSlider.OnDateSetListener dl = null;

            // The target fragment is the only link back to the list. With no target there is
            // nothing to start from, so no dialog is built.
            final Fragment parent = getTargetFragment();
            if (parent == null) 
            {
                return null;
            }

            if (parent instanceof BudgetListFragment) 
            {
                BudgetListFragment listFragment = (BudgetListFragment)parent;
                currDate = listFragment.selectedDate;
                dl = listFragment.dateListener;
            }

            // If either value is missing, for example with a target of another type or no date
            // yet, the result is also null.
            if (currDate==null || dl==null) {return null;}

            Calendar calendar = Calendar.getInstance();

            calendar.setTime(currDate);
            // Day 15 keeps the picker's starting date in the middle of the month, matching how
            // picked months are stored.
            calendar.set(Calendar.DAY_OF_MONTH, 15);

            // Retaining the fragment lets the picker survive a configuration change; onDestroyView
            // pairs with this.
            setRetainInstance(true);

            return new MonthDateSlider(getActivity(), dl, calendar);
        }

        @Override
        public void onDestroyView() {
            // For a retained instance the dismiss message is cleared before the view is torn down,
            // so a configuration change doesn't send the dismiss that would close the dialog.
            if (getDialog() != null && getRetainInstance()) 
            {
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }
    }

    /**
     * Opens the month picker from the empty view's button. The pick comes back through
     * dateListener, not through the target request code.
     */
    private void showPeriodDialogFromEmpty(View v) {
        FragmentTransaction ft = this.getFragmentManager()
                .beginTransaction();
        final DialogFragment difrag = new BudgetPeriodDialog();
        difrag.setTargetFragment(this, 1);
        difrag.show(ft, "dialog");
    }

    /**
     * Handed to the picker through the target fragment; each pick lands in onPeriodPicked.
     */
    private final DateSlider.OnDateSetListener dateListener = this::onPeriodPicked;

    /**
     * Stores the picked month and reloads the list for it. updateHeader(true) both relabels the
     * buttons and requeries.
     */
    private void onPeriodPicked(DateSlider view, 
            Calendar selectedTime) {
        // The stored date marks mid-month, so the month read in UTC matches the picked one.
        selectedTime.set(Calendar.DAY_OF_MONTH, 15);
        selectedDate = selectedTime.getTime(); 
        updateHeader(true);
    }

    /**
     * Header button handler. It shows the same month picker as the empty view, not an add screen.
     */
    private void onAddClicked(View v) {
        FragmentTransaction ft = this.getFragmentManager()
                .beginTransaction();
        final DialogFragment difrag = new BudgetPeriodDialog();
        difrag.setTargetFragment(this, 1);
        difrag.show(ft, "dialog");
    }

    /**
     * Moves one month back. Day 15 is set before stepping so the result stays mid-month, and
     * reading it in UTC can't shift the month: 15 March 00:00 at UTC+3 is 14 March 21:00 UTC,
     * still March.
     */
    @Override
    public Boolean onSwipeRight() {
        Calendar c0 = Calendar.getInstance();
        c0.setTime(selectedDate);
        c0.set(Calendar.DAY_OF_MONTH, 15);
        c0.add(Calendar.MONTH, -1); 
        selectedDate = c0.getTime();
        updateHeader(true);
        return true;
    }

    /**
     * Moves one month forward with the same mid-month rule as onSwipeRight. Returning true reports
     * the swipe as handled.
     */
    @Override
    public Boolean onSwipeLeft() {
        Calendar c0 = Calendar.getInstance();
        c0.setTime(selectedDate);
        c0.set(Calendar.DAY_OF_MONTH, 15);
        c0.add(Calendar.MONTH, +1); 
        selectedDate = c0.getTime();
        updateHeader(true);
        return true;
    }

    /**
     * Counts the rows of the current table that are not deleted and belong to this user, currency
     * and month, through a raw query on the provider object.
     */
    @Override
    public int countFilteredRows() {
        ContentProviderClient client = activity.getContentResolver().acquireContentProviderClient(HomeBuhContract.RateContract.contentUri);
        // getLocalContentProvider gives the provider object only when the provider runs in this
        // process, and the cast takes it to be a HomeBuhProvider.
        HomeBuhProvider provider = (HomeBuhProvider)client.getLocalContentProvider();
        // The table name is the last path segment of dataUri, lowercased.
        String baseTable=dataUri.getLastPathSegment().toLowerCase();
        Calendar localCalendar=Calendar.getInstance(AppUtils.UTC_ZONE);
        localCalendar.setTime(selectedDate);
        int myyear = localCalendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so March gives 2 and becomes mymonth 3.
        int mymonth = localCalendar.get(Calendar.MONTH)+1;
        Cursor cc = provider.rawQuery("select count(*) from "+baseTable+
                " where name = "+((HBApp) activity.getApplication()).userId+  
                " and deleted=0"+
                " and numcurrency="+((HBApp) activity.getApplication()).getCurrencyId()+ 
                " and myyear="+myyear+
                " and mymonth="+mymonth
                );
        // Stays 0 when the cursor is null or has no row.
        int res=0;
        if (cc != null) {
            if  (cc.moveToFirst()) {
                res=cc.getInt(0);
            }
            cc.close();
        }
        // Released after the cursor is closed, so the client isn't held between calls.
        client.release();
        return res;
    }

    @Override
    public void refreshData() {
        pauseTimestamp=0L;
        cursorAdapter.changeCursor(null);
        activity.executeQuery(this, PROJECTION, null, null);
    }

    @Override
    public void onResultReceived(Intent data, Integer requestCode) {
        // Request code 1 covers the editor and the copy screen. Other codes, such as 2 from the
        // filter screen, go to the superclass.
        switch (requestCode) {
        case 1:
            if (data.hasExtra("mydate")) {
                // A returned mydate moves the list to that month, and a missing long falls back to
                // the current selectedDate. updateHeader(true) also refreshes, so refreshData
                // isn't needed in this branch.
                selectedDate=new Date(data.getLongExtra("mydate", selectedDate.getTime()));
                updateHeader(true);
            } else {
                refreshData();
            }
            return;
        default:
            super.onResultReceived(data, requestCode);
            break;
        }
    }

    /**
     * Column order matters because the adapter and the context menu read by index: 1 Category, 2
     * CategoryParent, 3 Note, 4 Executed, 5 Actual, 6 MoneyPlan.
     */
    private static final String[] PROJECTION = new String[] {
        "_id", "Category", "CategoryParent", "Note", "Executed", "Actual", "MoneyPlan", "MyYear", "MyMonth", "Remain"
    };

    /**
     * Read by index in onListUpdated: 0 is the count, 1 the planned sum and 2 the actual sum.
     */
    private static final String[] SUM_PROJECTION = new String[] {
        "_count", "_sum", "SumActual"
    };

    /**
     * Fills the totals view with the row count and the planned and actual sums for the current
     * filter, formatted with the currency's decimals.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onListUpdated() {
        long count = 0;
        double amount = 0,actual=0;
        // Matches isExpenses. The outer table name is needed because the subquery refers back to
        // it.
        String srcTable = isExpenses?"BudgetExp":"BudgetInc";
        // Rows of categories that have no budget entry of their own for the same month
        String myFilter = filterSql+" and not exists (select _id from "+srcTable+" as b where"+
                " b.name="+srcTable+".name and"+
                " b.deleted=0 and"+
                " b.numcurrency="+srcTable+".numcurrency and"+
                " b.myyear="+srcTable+".myyear and"+
                " b.mymonth="+srcTable+".mymonth and"+
                " b.category=c._id)";
        Cursor c = activity.getContentResolver().query((isExpenses)?HomeBuhContract.BudgetExpContract.contentUri:HomeBuhContract.BudgetIncContract.contentUri, SUM_PROJECTION, myFilter, null, null);
        try {
            if (c != null) {
                if  (c.moveToFirst()) {
                    actual = c.getDouble(2);//actual
                    amount = c.getDouble(1);//planned
                    count = c.getLong(0);//count
                } 
            }
        }
        finally {
            if (c!=null) c.close();
        }
        // Falls back to 2 decimals when no currency is selected.
        int decimals=2;
        if (activity.getCurrentCurrency()!=null) {
            decimals=AppUtils.getCurrencyDecimals(activity,Long.parseLong(activity.getCurrentCurrency())).get(0);
        }

        String positionText = getText(StringIds.positionsLabel).toString()+" "+count;
        ((TextView) extraView.findViewById(ResourceIds.positionCountText)).setText(positionText);
        // The total shows the planned sum with its currency, then the actual sum in brackets.
        positionText = getText(StringIds.totalLabel).toString()+" "+
        AppUtils.formatAmountWithCurrency(amount, activity.currentAccountName, decimals)+
        " ("+AppUtils.formatNumber(actual, decimals)+")";
        ((TextView) extraView.findViewById(ResourceIds.positionSumText)).setText(positionText);
    }

    /**
     * Builds the empty view by hand: a vertical layout with its own period header above a centred
     * message, so the month can still be changed when it has no rows.
     */
    @Override
    public void addEmptyView(int msgResId) {
        LinearLayout parentLayout = new LinearLayout(activity);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        p.weight = 1.0f;
        parentLayout.setLayoutParams(p);

        TextView newEmptyView =new TextView(activity);
        newEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        newEmptyView.setText(msgResId);

        // Starts hidden; after setEmptyView the ListView shows or hides it according to whether
        // the adapter has rows.
        parentLayout.setVisibility(View.GONE);
        parentLayout.setGravity(Gravity.CENTER);
        // android.R.id.empty is the platform's standard id for a list's empty view.
        parentLayout.setId(android.R.id.empty);

        newEmptyView.setId(ResourceIds.emptyText);
        newEmptyView.setGravity(Gravity.CENTER);

        setTextAppearanceCompat(activity, newEmptyView,android.R.style.TextAppearance_Medium);
        View ad=View.inflate(activity, ResourceIds2.periodHeader, null);
        emptyButton = ad.findViewById(ResourceIds.periodButton);
        emptyButton.setOnClickListener(btnListener -> showPeriodDialogFromEmpty(btnListener));
        parentLayout.addView(ad);
        parentLayout.addView(newEmptyView); 
        ((ViewGroup) (listView.getParent())).addView(parentLayout, ((ViewGroup) listView.getParent()).indexOfChild(listView));
        listView.setEmptyView(parentLayout );     
    }



    @Override
    public void onCursorLoaded(Cursor data) {
        // Runs the superclass handling first, then picks the empty-list text by alwaysShowAdd. If
        // the activity finds no empty text view, this step is skipped.
        super.onCursorLoaded(data);
        TextView emptyTextView = activity.findEmptyTextView(this);
        if (emptyTextView != null) {
            if (alwaysShowAdd) {
                emptyTextView.setText(StringIds.emptyBudgetAddHint);
            } else {
                emptyTextView.setText(StringIds.emptyBudget);
            }
        }
    }

    /**
     * Labels both period buttons with the month name and year of selectedDate in UTC. With requery
     * true it replaces listFilter with the period in milliseconds and the type, applies it and
     * reloads. onCreateView passes false because it runs the first query itself.
     */
    @SuppressLint("SetTextI18n")
    public void updateHeader(Boolean requery) {
        Calendar localCalendar=Calendar.getInstance(AppUtils.UTC_ZONE);
        localCalendar.setTime(selectedDate);
        int myyear = localCalendar.get(Calendar.YEAR);
        // monthNames is indexed by the zero-based month, 0 to 11.
        headerButton.setText(AppUtils.monthNames[localCalendar.get(Calendar.MONTH)]+" "+myyear);
        if (emptyButton!=null) {
            emptyButton.setText(AppUtils.monthNames[localCalendar.get(Calendar.MONTH)]+" "+myyear);
        }
        if (requery) {
            listFilter = new Bundle();
            listFilter.putLong("period", selectedDate.getTime());                	          
            listFilter.putBoolean("isExpenses", isExpenses);
            applyFilter(listFilter);
            refreshData();
        }
    }

    @Override
    public String getPreferencesName() {
        // Prefixing the table name keeps the expense and income lists from sharing stored
        // preferences.
        return (isExpenses?"BudgetExp":"BudgetInc")+super.getPreferencesName();
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo;
        try {
            menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e("BudgetList", "bad menuInfo", e);
            return false;
        }

        // The row id comes from the menu info, so the URI targets the pressed entry. Item ids 5
        // and 1 below are the ones onCreateContextMenu adds.
        Uri uri = ContentUris.withAppendedId(dataUri, menuInfo.id);

        switch (item.getItemId()) {
        case 5:
            Intent intent = new Intent(Intent.ACTION_EDIT, uri);
            // Request code 1 sends the editor's result to onResultReceived.
            activity.launchActivityWithCallback(BudgetEditor.class, 1, null, null, intent);
            return true;
        case 1:
            confirmDelete(uri);
            return true;
        }
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, 
            ContextMenu.ContextMenuInfo menuInfo) {        
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e("BudgetList", "bad menuInfo", e);
            return;
        }
        // The list header takes position 0, so cursor rows sit one position lower in the adapter.
        Cursor cursor = (Cursor) getListAdapter().getItem(info.position - 1);

        if (cursor == null) {
            // For some reason the requested item isn't available, do nothing
            return;
        }
        // Header and footer rows report id -1 and get no menu.
        if (info.id!=-1) {
            String catName=cursor.getString(1);
            double moneyPlan=cursor.getDouble(6);// MoneyPlan

            // The title is the category with its planned amount, and the same text is kept in
            // itemName.
            menu.setHeaderTitle(this.itemName=catName+" ("+
                    AppUtils.formatAmountWithCurrency(moneyPlan, 
                            activity.currentAccountName, 
                            (AppUtils.getCurrencyDecimals(activity, Long.parseLong(activity.getCurrentCurrency())).get(0))
                            )+
                    ")");            
            menu.add(0, 5, 0, StringIds.menuEdit);
            menu.add(0, 1, 0, StringIds.menuDelete);
        }    	
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu,menuInflater);
        activity.setupCurrencySpinner(menu);
        // Add is left out only when both alwaysShowAdd and alwaysShowFab are set. With
        // alwaysShowAdd the items go into the action bar; otherwise they go into the overflow.
        if (!(alwaysShowAdd && alwaysShowFab)) {
            menu.add(Menu.NONE, 2, Menu.NONE, StringIds.menuAdd)
            .setIcon(AppUtils.accountTypeId)
            .setShowAsAction(alwaysShowAdd?MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT:MenuItem.SHOW_AS_ACTION_NEVER);
        }

        menu.add(Menu.NONE, 3, Menu.NONE, StringIds.menuFilter)
        .setIcon(AppUtils.cashTypeId)
        .setShowAsAction(alwaysShowAdd?MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT:MenuItem.SHOW_AS_ACTION_NEVER);

        menu.add(Menu.NONE, 6, Menu.NONE, StringIds.menuCopyBudget)
        .setIcon(AppUtils.cardTypeId)
        .setShowAsAction(alwaysShowAdd?MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT:MenuItem.SHOW_AS_ACTION_NEVER);

        // Adds any activities that declare alternative actions for this table's URI.
        Intent intent = new Intent(null, dataUri);
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(activity, BudgetListFragment.class), null, intent, 0, null);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Order matters here. The type and filter are settled before the header is labelled, the
        // empty view is built before updateHeader so its button gets a label too, and the first
        // query runs last.
        super.onCreateView(inflater, container, savedInstanceState);

        // Without a URI the fragment shows the expense budget.
        if (dataUri == null) {
            dataUri = HomeBuhContract.BudgetExpContract.contentUri;
        }
        ((HBApp)  activity.getApplication()).getCurrencyId();
        this.isExpenses=dataUri.equals(HomeBuhContract.BudgetExpContract.contentUri);
        restoreFilter(savedInstanceState);
        View ad=View.inflate(activity, ResourceIds2.periodHeader, null);
        headerButton = ad.findViewById(ResourceIds.periodButton);
        headerButton.setEnabled(true);
        headerButton.setOnClickListener(btnListener -> onAddClicked(btnListener));
        // Kick off the filter
        if (savedInstanceState == null) {
            selectedDate=AppUtils.getCurrentDate();
            listFilter= new Bundle();
            listFilter.putLong("period", selectedDate.getTime());                	          
            listFilter.putBoolean("isExpenses", isExpenses);
            applyFilter(listFilter);
        } else {
            // On restore the month comes back from the period saved in listFilter, which
            // restoreFilter must have restored.
            selectedDate=new Date(listFilter.getLong("period"));
        }

        addEmptyView(StringIds.emptyBudget);

        // False because the query runs at the end of onCreateView, so only the labels are set
        // here.
        updateHeader(false);

        // Maps Category, Note, MoneyPlan and Actual to row views. setViewText then rewrites each
        // text from the cursor by column index.
        cursorAdapter = new SimpleCursorAdapter(activity,
                ResourceIds2.budgetListItem,
                null,
                new String[] { "Category", "Note", "MoneyPlan", "Actual"
                },
                new int[] {ResourceIds.category, ResourceIds.note, ResourceIds.moneyPlan, ResourceIds.actual
                }) {

            // Original text colour of the actual-amount view, captured on first use. Rows that
            // fall in neither coloured case get it back, since recycled rows would otherwise keep
            // an earlier colour.
            ColorStateList color=null;

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // Hides the container of the row detail view in every row before the default
                // binding.
                View v = view.findViewById(ResourceIds.rowDetail);
                ((View)(v.getParent())).setVisibility(View.GONE);
                super.bindView(view, context, cursor);
            }	

            @Override
            public void setViewText(TextView v, String text) {
                if (v.getId()==ResourceIds.category) {
                    if (!getCursor().isNull(2)) {
                        // A category with a parent shows as "Parent / Category".
                        text=getCursor().getString(2)+" / "+text;
                    }
                } else if (v.getId()==ResourceIds.actual) {
                    int decimals=AppUtils.getCurrencyDecimals(activity,Long.parseLong(activity.getCurrentCurrency())).get(0);
                    // The actual amount with its currency, then Executed as a percentage in
                    // brackets.
                    text=AppUtils.formatAmountWithCurrency(getCursor().getDouble(5), activity.currentAccountName, decimals)+
                            " ("+
                            AppUtils.formatNumber(getCursor().getDouble(4), decimals)+"%)";
                    if (color==null) color=v.getTextColors();
                    // Warning colour covers an actual amount with no plan, income under 100
                    // percent and expenses over 100 percent. For example, an expense row with
                    // Executed 125 gets the warning, and an income row with Executed 100 turns
                    // green.
                    if ((getCursor().getDouble(6)==0 && getCursor().getDouble(5)!=0) || 
                            (!isExpenses && getCursor().getDouble(4)<100) || 
                            (isExpenses && getCursor().getDouble(4)>100) ) { 
                        v.setTextColor(v.getContext().getResources().getColor(ColorIds2.budgetWarning));    		
                    } else if ((!isExpenses && getCursor().getDouble(4)>=100) || (isExpenses && getCursor().getDouble(4)<=100)) {
                        v.setTextColor(Color.argb(255, 102, 153, 0));
                    } else {
                        v.setTextColor(color);
                    }
                } else if (v.getId()==ResourceIds.moneyPlan) {
                    int decimals=AppUtils.getCurrencyDecimals(activity,Long.parseLong(activity.getCurrentCurrency())).get(0);
                    text=AppUtils.formatAmountWithCurrency(getCursor().getDouble(6), activity.currentAccountName, decimals);    		   	
                } else if (v.getId()==ResourceIds.note) {
                    // The note view is hidden when the note is null or blank, so rows don't keep
                    // empty space.
                    if (getCursor().isNull(3) || text.trim().isEmpty()) {
                        v.setVisibility(View.GONE); 
                    } else {
                        v.setVisibility(View.VISIBLE);
                    }
                }
                super.setViewText(v, text);
            }  
        };
        // The totals view goes either to a fixed bottom area or to the list footer, depending on
        // alwaysShowListFooter.
        extraView = View.inflate(activity, ResourceIds2.listTotals, null); 
        setupPremiumFooter(extraView);
        if (alwaysShowListFooter) {
            addBottomView(extraView);
        } else {
            listView.addFooterView(extraView);
        }
        // Adding the header shifts adapter positions by one, hence info.position - 1 in
        // onCreateContextMenu.
        listView.addHeaderView(ad);
        setListAdapter(cursorAdapter);

        // Fills the totals before the list data arrives.
        onListUpdated();
        setActivityTitle(this.isExpenses?StringIds.budgetExpensesTitle:StringIds.budgetIncomeTitle); 
        activity.executeQuery(this, PROJECTION, null, null);
        return rootView;
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Id -1 means a header or footer was clicked. When the activity was started to pick an
        // entry, the entry's URI becomes the result; otherwise the editor opens under request code
        // 1.
        if (id == -1) return;
        Uri uri = ContentUris.withAppendedId(dataUri, id);
        Intent intent = activity.getIntent();
        String action = intent.getAction();

        if (Intent.ACTION_PICK.equals(action)
                || Intent.ACTION_GET_CONTENT.equals(action)) {
            activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
        } else {
            activity.launchActivityWithCallback(BudgetEditor.class, 1, null, null, new Intent(Intent.ACTION_EDIT,uri));
        } 
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent editIntent;
        switch (item.getItemId()) {
        case 2:
            // While the premium banner shows, add opens the premium screen at slide 3 instead of
            // the editor.
            if (premiumBanner!= null && premiumBanner.getVisibility() != View.GONE) {
                Intent i = new Intent(activity, PremiumActivity.class);
                i.putExtra("premiumSlide",3);
                startActivity(i);
                return true;
            }
            editIntent = new Intent(Intent.ACTION_INSERT,dataUri);
            // Passes the shown month so a new entry starts in it.
            editIntent.putExtra("mydate", selectedDate.getTime());
            activity.launchActivityWithCallback(BudgetEditor.class, 1, null, null, editIntent);
            return true;
        case 3:
            // The current filter goes as extras so the filter screen opens with it. Its request
            // code 2 is handled by the superclass.
            if (listFilter!=null) {
                editIntent = new Intent().setData(dataUri).putExtras(listFilter);
            } else {
                editIntent = new Intent().setData(dataUri);
            }
            activity.launchActivityWithCallback(BudgetFilter.class, 2, null, null, editIntent);
            return true;
        case 6:
            // The copy screen's result goes through onResultReceived, where a mydate extra moves
            // the list.
            activity.launchActivityWithCallback(BudgetCopy.class, 1, null, null, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu) {
        Uri selectedUri;
        // Rebuilds the alternative actions for the selected row, and with no rows removes that
        // group.
        super.onPrepareOptionsMenu(menu);
        boolean haveResults = (getListAdapter() != null)&&(getListAdapter().getCount()>0);
        if (haveResults) {
            selectedUri=ContentUris.withAppendedId(dataUri, getSelectedItemId()); 
        } else {
            menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
            return;
        }
        // An explicit edit action for the selected entry is listed first. If it resolves, it gets
        // the shortcut and the icon.
        Intent[] specifics = new Intent[1];
        specifics[0] = new Intent(Intent.ACTION_EDIT, selectedUri);

        MenuItem[] items = new MenuItem[1];
        Intent intent = new Intent(null, selectedUri);
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, 
                null, specifics, intent, 0, items);

        if (items[0] != null) {
            items[0].setShortcut('1', 'e');
            items[0].setIcon(AppUtils.incomeTypeId);
        }
    }
}
