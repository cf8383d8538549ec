/*
 * Lists units from the units content URI by default, one row per unit showing its name, with a
 * footer that shows the row count. onCreateView sets up the floating add button, empty view,
 * adapter and footer, then starts the query with UNIT_COLUMNS; refreshData empties the adapter and
 * runs that query again. Tapping a row returns its URI as the result when the host was started to
 * pick content; otherwise it opens CategoryEditor to edit the row. The context menu offers edit
 * and delete, and options item 2 opens CategoryEditor to insert a new unit.
 */
package com.midabex.homebuh.lists;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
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

import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ui.activity.CategoryEditor;
import com.midabex.homebuh.util.AppUtils;

public class UnitListFragment extends TransactionListFragment2 {
    /**
     * Position matters: onCreateContextMenu reads column 1 as the unit name.
     */
    private final static String[] UNIT_COLUMNS = new String[] {
            "_id",
            "Unit",
    };

    @Override
    public void refreshData() {
        // Requires onCreateView to have run, since cursorAdapter is created there. The null cursor
        // empties the list until new rows arrive.
        cursorAdapter.changeCursor(null);
        activity.executeQuery(this, UNIT_COLUMNS, null, null);
    }

    @Override
    public void onListUpdated() {
        ((TextView) extraView.findViewById(ResourceIds.count)).setText(getText(StringIds.count_label).toString()+" "+getListAdapter().getCount());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            // Any other menu info type is logged and the selection is not consumed.
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {

            Log.e("UnitList", "bad menuInfo", e);
            return false;
        }
        // Builds the row URI from the id stored in the menu info.
        Uri uri = ContentUris.withAppendedId(dataUri, info.id);
        switch(item.getItemId()) {
            // Ids 1 and 5 match the items added in onCreateContextMenu. Deletion goes through
            // confirmDelete, and editing opens CategoryEditor with request code 1.
            case 1:
                confirmDelete(uri);
                return true;
            case 5:
                Intent intent = new Intent(Intent.ACTION_EDIT, uri);
                activity.launchActivityWithCallback(CategoryEditor.class, 1, null, null, intent);
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e("UnitList", "bad menuInfo", e);
            return;
        }
        // Returns the adapter's cursor positioned on the long-pressed row.
        Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
        if (cursor == null)
            return;// For some reason the requested item isn't available, do nothing
        // Rows with id -1 have no data and get no menu.
        if (info.id == -1)
            return;
        // Column 1 is the unit name, kept in itemName and used as the menu header.
        itemName = cursor.getString(1);
        menu.setHeaderTitle(itemName);
        menu.add(0, 5, 0, StringIds.edit);
        menu.add(0, 1, 0, StringIds.delete);
    }

    @Override
    @SuppressLint("InlinedApi")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The add item is skipped only when both alwaysShowAdd and alwaysShowFab are set. Id 2 is
        // handled in onOptionsItemSelected.
        if (!(alwaysShowAdd && alwaysShowFab)) {
            MenuItem addItem = menu.add(Menu.NONE, 2, Menu.NONE, StringIds.add);
            addItem.setIcon(AppUtils.accountTypeId);
            addItem.setShowAsAction(alwaysShowAdd ? MenuItem.SHOW_AS_ACTION_ALWAYS
                    | MenuItem.SHOW_AS_ACTION_WITH_TEXT
                    : MenuItem.SHOW_AS_ACTION_NEVER);
        }
        // Generate any additional actions that can be performed on the
        // overall list.  In a normal install, there are no additional
        // actions found here, but this allows other applications to extend
        // our menu with their own actions.
        Intent intent = new Intent(null, dataUri);
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(activity, UnitListFragment.class), null, intent, 0, null);
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Falls back to the units content URI when no data URI was given.
        if (dataUri == null)
            dataUri = HomeBuhContract.UnitsContract.contentUri;

        // Adds the floating add button and the text shown while the list has no units.
        addFab(StringIds.add_unit);
        addEmptyView(StringIds.no_units);

        // Maps the Unit column to the row's text view. The cursor stays null until the query
        // result arrives.
        cursorAdapter = new SimpleCursorAdapter(activity,
                ResourceIds2.unit_list_item,
                null,
                new String[] {
                        "Unit"
                },
                new int[] {
                        ResourceIds.account_toptext
                });

        View v = View.inflate(activity, ResourceIds2.list_footer, null);
        // extraView must be set before onListUpdated below reads it.
        setupPremiumFooter(extraView = v);
        // The footer is either pinned below the list or added as a list footer row.
        if (alwaysShowListFooter)
            addBottomView(v);
        else
            listView.addFooterView(v);

        // The adapter is attached before onListUpdated, so the footer count reads 0 until the
        // query fills it.
        setListAdapter(cursorAdapter);
        onListUpdated();
        activity.executeQuery(this, UNIT_COLUMNS, null, null);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A row without an id, such as the footer, opens nothing.
        if (id == -1)
            return;
        Uri uri = ContentUris.withAppendedId(dataUri, id);
        // The host activity's launch action decides between returning a pick result and opening
        // the editor.
        String action = activity.getIntent().getAction();

        // For ACTION_PICK or ACTION_GET_CONTENT the row URI is set as the OK result. Otherwise
        // CategoryEditor opens with request code 1 to edit the row.
        if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action))
            activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
        else
            activity.launchActivityWithCallback(CategoryEditor.class, 1, null, null, new Intent(Intent.ACTION_EDIT, uri));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	/* Handle item selection */
        switch (item.getItemId()) {
            // Id 2 is the add item from onCreateOptionsMenu. It opens CategoryEditor with an
            // insert intent on the list's URI.
            case 2:
                activity.launchActivityWithCallback(
                        CategoryEditor.class,
                        1,
                        null,
                        null,
                        new Intent(Intent.ACTION_INSERT, dataUri)
                );
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The adapter counts rows. When it is missing or empty, no per-item actions are built.
        final boolean haveItems = getListAdapter() != null && getListAdapter().getCount() > 0;

        // If there are any entries in the list (which implies that one of
        // them is selected), then we need to generate the actions that
        // can be performed on the current selection.  This will be a combination
        // of our own specific actions along with any extensions that can be
        // found.
        if (haveItems) {
            // This is the selected item.
            Uri uri = ContentUris.withAppendedId(dataUri, getSelectedItemId());

            // Build menu...  always starts with the Edit action...
            Intent[] specifics = new Intent[1];
            specifics[0] = new Intent(Intent.ACTION_EDIT, uri);
            MenuItem[] items = new MenuItem[1];

            // ... is followed by whatever other actions are available...
            Intent intent = new Intent(null, uri);
            intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
            // items[0] receives the menu item created for specifics[0], or stays null if nothing
            // handles the edit intent.
            menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, null, specifics, intent, 0, items);

            // Give a shortcut to the edit action.
            if (items[0] != null) {
                // Numeric shortcut '1' and alphabetic shortcut 'e' for the edit item.
                items[0].setShortcut('1', 'e');
                items[0].setIcon(AppUtils.incomeTypeId);
            }
        } else {
            // Removes alternative actions left from earlier when the list is empty.
            menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
        }
    }
}
