/*
 * Shows the expense or income rows of dataUri as a two-line list, and sends add, edit, duplicate,
 * filter and delete actions to other screens. onCreateView settles dataUri, restores the filter,
 * builds the adapter and starts the query. Editors open with request code 1 and the filter screen
 * with 2. onResultReceived takes a code 2 result as the new filter, and after any result it
 * queries again. Context menu items carry randomId as their group, so only this list handles them.
 */
package com.midabex.homebuh.lists;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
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

import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.filter.ExpensesFilter;
import com.midabex.homebuh.ui.activity.ExpensesEditor;
import com.midabex.homebuh.util.AppUtils;

/**
 * Expenses or incomes (dataUri) as one flat list, newest first, for "groupListByDate" off: category
 * and amount, then date, account and note. Add, filter, duplicate, edit and delete as in the
 * grouped list.
 */
public class TransactionListFragment extends TransactionListFragment2 {

    /**
     * The adapter and the context menu read these columns by index (1 Category, 2 Account, 3
     * Money, 4 MyDate, 5 Note), so reordering them breaks both.
     */
    private static final String[] PROJECTION = {"_id", "Category", "Account", "Money", "MyDate", "Note"};

    private boolean isExpenses = true;

    @Override
    public String getPreferencesName() {
        // The prefix gives expenses and incomes separate stored filters, for example "Expenses"
        // followed by the base name.
        return (isExpenses ? "Expenses" : "Incomes") + super.getPreferencesName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // dataUri must be set before restoreFilter, because applyFilter builds no condition while
        // dataUri is null and takes the table prefix from its first path segment.
        if (dataUri == null) {
            dataUri = HomeBuhContract.ExpensesContract.contentUri;
        }
        isExpenses = dataUri.equals(HomeBuhContract.ExpensesContract.contentUri);
        setActivityTitle(isExpenses ? StringIds.expensesTitle : StringIds.incomesTitle);
        restoreFilter(savedInstanceState);
        addEmptyView(StringIds.emptyList);
        // The decimals are read once, from the first value for the current currency, and every row
        // bound later uses them.
        final int decimals = AppUtils.getCurrencyDecimals(activity, Long.parseLong(activity.getCurrentCurrency())).get(0);
        cursorAdapter = new SimpleCursorAdapter(activity, android.R.layout.simple_list_item_2, null,
                new String[]{"Category", "MyDate"}, new int[]{android.R.id.text1, android.R.id.text2}, 0) {
            @Override
            public void setViewText(TextView v, String text) {
                // SimpleCursorAdapter calls this once per mapped column with the cursor on the row
                // being bound, and the view id tells which line it is: text1 is the category text
                // plus the amount, and text2 drops the raw MyDate for the formatted date, the
                // account and, only when it is not blank, the note.
                Cursor c = getCursor();
                if (v.getId() == android.R.id.text1) {
                    text = text + "  " + AppUtils.formatAmountWithCurrency(c.getDouble(3), activity.currentAccountName, decimals);
                } else {
                    text = AppUtils.formatTimestamp(activity, c.getLong(4)) + "  " + c.getString(2)
                            + (c.isNull(5) || c.getString(5).trim().isEmpty() ? "" : "  " + c.getString(5));
                }
                super.setViewText(v, text);
            }
        };
        setListAdapter(cursorAdapter);
        activity.executeQuery(this, PROJECTION, null, null);
        return rootView;
    }

    @Override
    public void refreshData() {
        // PROJECTION is passed again here, because the base version queries all columns and the
        // index reads above rely on this order.
        if (cursorAdapter != null) {
            cursorAdapter.changeCursor(null);
            activity.executeQuery(this, PROJECTION, null, null);
        }
    }

    @Override
    public void onResultReceived(Intent intent, Integer requestCode) {
        // Request code 2 is the filter screen.
        if (requestCode == 2 && intent != null) {
            // applyFilter also saves these extras to this list's preferences and rebuilds
            // filterSql, so the filter survives a restart.
            listFilter = intent.getExtras();
            applyFilter(listFilter);
        }
        refreshData();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Code 1 gets no special handling in onResultReceived, so a saved edit only reloads the
        // list.
        activity.launchActivityWithCallback(ExpensesEditor.class, 1, null, null,
                new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(dataUri, id)));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        activity.setupCurrencySpinner(menu);
        // Id 2 is also what the floating add button sends to onOptionsItemSelected.
        menu.add(0, 2, 0, StringIds.menuAdd).setShowAsAction(alwaysShowAdd
                ? MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT : MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, 3, 0, StringIds.menu_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2:
                activity.launchActivityWithCallback(ExpensesEditor.class, 1, null, null,
                        new Intent(Intent.ACTION_INSERT, dataUri));
                return true;
            case 3:
                Intent filter = new Intent().setData(dataUri);
                // The current filter goes along, so the filter screen opens with the values
                // already in use.
                if (listFilter != null) filter.putExtras(listFilter);
                activity.launchActivityWithCallback(ExpensesFilter.class, 2, null, null, filter);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The adapter item is the cursor moved to the pressed row, and its column 1 (Category)
        // becomes the menu title.
        Cursor c = (Cursor) getListAdapter().getItem(info.position);
        if (c == null) return;
        menu.setHeaderTitle(itemName = c.getString(1));
        menu.add(randomId, 9, 0, StringIds.duplicate);
        menu.add(randomId, 5, 0, StringIds.edit);
        menu.add(randomId, 1, 0, StringIds.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The context menu callback can reach every fragment, and a group other than this list's
        // randomId means another list's item.
        if (item.getGroupId() != randomId) return false;
        Uri uri = ContentUris.withAppendedId(dataUri, ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id);
        switch (item.getItemId()) {
            case 9:
                activity.launchActivityWithCallback(ExpensesEditor.class, 1, null, null,
                        new Intent(Intent.ACTION_INSERT_OR_EDIT, dataUri).putExtra("dublicateUri", uri.toString()));
                return true;
            case 5:
                activity.launchActivityWithCallback(ExpensesEditor.class, 1, null, null, new Intent(Intent.ACTION_EDIT, uri));
                return true;
            case 1:
                confirmDelete(uri);
                return true;
        }
        return false;
    }
}
