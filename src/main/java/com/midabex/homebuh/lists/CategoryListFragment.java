/*
 * Shows a list of category names and picks its mode from the first path segment of the data Uri:
 * expense or income categories, debtors, creditors, or the subcategories of one parent.
 * onCreateView sets the mode flags, the adapter and the footer, and for subcategory lists a header
 * with the parent's name, then runs the first query through the host activity. onListUpdated then
 * refreshes the footer count and the header title. Clicks, context menu commands and the Add
 * option return the picked Uri to a calling activity, open CategoryEditor, or push a new instance
 * of this fragment for the children of an expense or income category onto the back stack.
 */
package com.midabex.homebuh.lists;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ui.activity.BaseListActivity;
import com.midabex.homebuh.ui.activity.CategoryEditor;
import com.midabex.homebuh.util.AppUtils;

/**
 * List of categories, subcategories, debtors or creditors, depending on the data Uri
 */
public class CategoryListFragment extends TransactionListFragment2 {

	/**
	 * Projection for both executeQuery calls; index 1 is the name that the context menu reads with
	 * cursor.getString(1).
	 */
	private final static String[] columns = new String[] { "_id", "Category" };
	/**
	 * Mode flags are set once in onCreateView from the Uri path. Expense and income modes make
	 * clicks and the Open command drill into subcategories, while debtMode only changes the texts
	 * of the delete dialog.
	 */
	Boolean expenseMode = false;
	Boolean incomeMode = false;
	Boolean debtMode = false;
	/**
	 * Set only for subcategory lists: the Uri of the parent category, used to reload and edit the
	 * header.
	 */
	Uri parentUri = null;
	/**
	 * Non-null only when the parent row was found. It sits at list position 0 with id -1, which is
	 * how clicks and menus tell it apart from real rows.
	 */
	View headerView = null;

	public CategoryListFragment()
	{
		super();
	}

	@Override
	public void refreshData()
	{
		// Before onCreateView builds the adapter there is nothing to reload. The old cursor is
		// dropped first, so the list stays empty until executeQuery supplies a new one.
		if( cursorAdapter != null )
		{
			cursorAdapter.changeCursor(null);
			activity.executeQuery(this, columns, null, null);
		}
	}
	
	@Override
	public void onListUpdated() {
		// update a footer view inside the list (to show the total count)
		((TextView) extraView.findViewById(ResourceIds.footerCount)).setText(getText(StringIds.stringTotal).toString() + " "+ getListAdapter().getCount());
		// update a header view (category name)
		if (headerView != null) {
			// The parent name is read again so that an edit made in CategoryEditor shows up. If
			// the query returns null or no row, the header keeps its last title.
			Cursor cursor = activity.getContentResolver().query(parentUri,
					new String[]{ "Category" },
					null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						((TextView) headerView.findViewById(ResourceIds.headerTitle)).setText(cursor.getString(0));
					}
				} finally {
					cursor.close();
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Items of any other group return false, so the framework can offer them to other
		// handlers.
		if (item.getGroupId() != randomId) {
			return false;
		}
		AdapterView.AdapterContextMenuInfo menuInfo;
		// A context menu not raised by an adapter view has no row info, so the command is ignored.
		try {
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			Log.e("CategoryList", "bad menuInfo", e);
			return false;
		}
		
		switch (item.getItemId()) {
		// Edit
		case 5:
			// For the header, menuInfo.id is -1 and the appended Uri would point at no row, so the
			// parent Uri is edited instead.
			Uri uri = ContentUris.withAppendedId(dataUri, menuInfo.id);
			// See if we need to change the target categories URI depending if user has selected the header item
			if (parentUri != null && menuInfo.position == 0 && menuInfo.id == -1)
				uri = parentUri;

			activity.launchActivityWithCallback(CategoryEditor.class, 1, null, null, new Intent(Intent.ACTION_EDIT, uri));
			return true;
			
		// Delete
		case 1:
			// The delete dialog texts depend on the mode: debt texts first, then the subcategory
			// texts in expense or income mode, and the plain category texts otherwise.
			View categoryLayout = activity.getLayoutInflater().inflate(ResourceIds2.deleteCategoryDialog,
					(ViewGroup) rootView.findViewById(ResourceIds.dialogRoot));
			TextView text = categoryLayout.findViewById(ResourceIds.dialogMessage);
			text.setText(debtMode ? StringIds.stringHideDebtTitle : (expenseMode || incomeMode) ? StringIds.stringHideSubcategoryTitle : StringIds.stringHideCategoryTitle);
			CheckBox hiddenCheckBox = categoryLayout.findViewById(ResourceIds.hideCheckBox);
			hiddenCheckBox.setText(debtMode ? StringIds.stringHideDebtCheckbox : (expenseMode || incomeMode) ? StringIds.stringHideSubcategoryCheckbox : StringIds.stringHideCategoryCheckbox);
		    // The dialog only asks. The change runs in the OK handler, and Cancel does nothing.
		    new AlertDialog.Builder(activity)
				.setPositiveButton(StringIds.stringOk, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uri of the category being deleted
						Uri uri = ContentUris.withAppendedId(dataUri, menuInfo.id);
						// If checkbox is checked, set Hidden field of the 'DELETED' record to 1, do not delete it.
						if (hiddenCheckBox.isChecked()) {
							// A checked box keeps the row and only sets Hidden to 1. An unchecked
							// box deletes the row through the content resolver.
							ContentValues values = new ContentValues();
							values.put("Hidden", 1);
							activity.getContentResolver().update(uri, values, null,	null);
						} else {
							activity.getContentResolver().delete(uri, null, null); 
						}
					}
		        })
		        .setNegativeButton(StringIds.stringCancel, new DialogInterface.OnClickListener(){
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            }})
		        .setView(categoryLayout)
		        .show()
		        .setOwnerActivity(activity);
			return true;
			
			// Open subcategory
			case 7:
				// Open builds the child list Uri from the mode's subcategory Uri plus the row id.
				// For example, id 12 in expense mode gives subCategoryExpensesUri/12, and the new
				// fragment's onCreateView reads 12 back as the parent id. The Uri string also
				// names the back stack entry.
				TransactionListFragment2 newFrag = new CategoryListFragment();
				newFrag.dataUri = Uri.withAppendedPath(expenseMode ? HomeBuhContract.CategoryContract.subCategoryExpensesUri : HomeBuhContract.CategoryContract.subCategoryIncomesUri, Long.toString(menuInfo.id));
				try {
					getFragmentManager().beginTransaction()
							.replace(ResourceIds.fragmentContainer, newFrag)
							.addToBackStack(newFrag.dataUri.toString())
							.commit();
				} catch(Exception e) {
				}
				return true;
		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e("CategoryList", "bad menuInfo", e);
			return;
		}
		// Context menu commands can be invoked for either the header view or the list items within
		// Check what was selected and populate the context menu properly

		if ( (headerView != null) && (info.position == 0) && (info.id == -1)) {
			// clicked on the header (which is always on position 0)
			menu.setHeaderTitle(((TextView) headerView.findViewById(ResourceIds.headerTitle)).getText().toString());
			// Only Edit is offered for the header, and it edits the parent category.
			menu.add(randomId, 5, 0, StringIds.stringEdit);
		} else {
			// With a header, list positions are shifted by one, so position 3 maps to adapter row
			// 2.
			Cursor cursor = (Cursor) getListAdapter().getItem(info.position - ((headerView != null) ? 1 : 0));
			if (cursor == null || info.id == -1) {
				// For some reason the requested item isn't available, do nothing
				return;
			}
			menu.setHeaderTitle(cursor.getString(1));
			// The name is also kept in the inherited itemName field.
			itemName = cursor.getString(1);
			
			// Open is added only in the modes where a click drills into subcategories.
			if (expenseMode || incomeMode) {
				menu.add(randomId, 7, 0, StringIds.stringOpen);
			}
			menu.add(randomId, 5, 0, StringIds.stringEdit);
			menu.add(randomId, 1, 0, StringIds.stringDelete);
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// The Add entry is left out only when both alwaysShowAdd and alwaysShowFab are set. With
		// alwaysShowAdd it goes in the action bar, otherwise in the overflow menu. Its id 2 is
		// handled in onOptionsItemSelected.
		if (!alwaysShowAdd || !alwaysShowFab)
			menu.add(Menu.NONE, 2, Menu.NONE, StringIds.stringAdd)
				.setIcon(AppUtils.accountTypeId)
			.setShowAsAction(alwaysShowAdd ? MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT 
					: MenuItem.SHOW_AS_ACTION_NEVER);

        // Adds entries for activities that declare CATEGORY_ALTERNATIVE for this list's Uri.
        Intent intent = new Intent(null, dataUri);
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(activity, BaseListActivity.class), null, intent, 0, null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Without a Uri from the caller, the top-level category list is shown.
		if (dataUri == null) {
			dataUri = HomeBuhContract.CategoryContract.contentUri;
		}

		// Only the first path segment picks the mode. A segment matching none of the branches
		// leaves every flag false, which gives a list whose clicks open the editor.
		final String path = dataUri.getPathSegments().get(0);
		if (path.equals("CategoryExpenses")) {
			expenseMode = true;
			setActivityTitle(StringIds.stringCategoryExpenses);
		} else if (path.equals("CategoryIncomes")) {
			incomeMode = true;
			setActivityTitle(StringIds.stringCategoryIncomes);
		} else if (path.equals("CategoryDebtors")) {
			debtMode = true;
		} else if (path.equals("CategoryCreditors")) {
			debtMode = true;
		} else if (path.equals("SubCategoryExpenses")) {
			setActivityTitle(StringIds.stringSubCategoryExpenses);
			// For subcategory lists the last segment is the parent id. The parent name is looked
			// up once and, if it is found, shown in a header.
			String catId = dataUri.getLastPathSegment();
			parentUri = Uri.withAppendedPath(HomeBuhContract.CategoryContract.categoryExpensesUri, catId);
			Cursor cursor = activity.getContentResolver()
					.query(parentUri, new String[] { "Category" }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						headerView = View.inflate(activity, ResourceIds2.categoryHeader, null);
						((TextView) headerView.findViewById(ResourceIds.headerTitle)).setText(cursor.getString(0));
						// The header is added before setListAdapter further down, as older
						// ListView versions require.
						listView.addHeaderView(headerView);
					}
				} finally {
					cursor.close();
				}
			}
		} else if (path.equals("SubCategoryIncomes")) {
			setActivityTitle(StringIds.stringSubCategoryIncomes);
			String catId = dataUri.getLastPathSegment();
			parentUri = Uri.withAppendedPath(HomeBuhContract.CategoryContract.categoryIncomesUri, catId);
			Cursor cursor = activity.getContentResolver()
					.query(parentUri, new String[] { "Category" }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						headerView = View.inflate(activity, ResourceIds2.categoryHeader, null);
						((TextView) headerView.findViewById(ResourceIds.headerTitle)).setText(cursor.getString(0));
						listView.addHeaderView(headerView);
					}
				} finally {
					cursor.close();
				}
			}
		}

		addFab(StringIds.stringAdd);
		addEmptyView(StringIds.stringEmptyList);
		// The adapter starts without a cursor; the executeQuery call below supplies one.
		cursorAdapter = new SimpleCursorAdapter(activity, ResourceIds2.categoryListItem, null,
				new String[] { "Category" },
				new int[] { ResourceIds.categoryName });
		extraView = View.inflate(activity, ResourceIds2.listFooter, null);
		setupPremiumFooter(extraView);
		// The count footer goes either below the list or in the list as its last row.
		if (alwaysShowListFooter)
			addBottomView(extraView);
		else
			listView.addFooterView(extraView);
		setListAdapter(cursorAdapter);

		activity.executeQuery(this, columns, null, null);
		
		// no divider lines between the items
		listView.setDivider(null);
		listView.setDividerHeight(0);

		return rootView;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, final long id) {
		// A header click opens the parent in the editor, and the id check below then stops further
		// handling.
		if ( (headerView != null) && (position == 0) && (id == -1)) {
			// clicked on the header (which is always on position 0) - show the parent category for edit
			activity.launchActivityWithFlag(CategoryEditor.class, 1, null, null,
					new Intent(Intent.ACTION_EDIT, parentUri), true);
		}

		if (id == -1) {
			// not a list item, just return (cannot continue)
			return;
		}

		Uri uri = ContentUris.withAppendedId(dataUri, id);
		// The host activity's action decides whether the picked row's Uri goes back to the caller
		// or the row is opened.
		String action = activity.getIntent().getAction(); 

		// if the activity was invoked by the other one, return a selected item back
		if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
			// Only the result is set here; the activity is not finished.
			activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));

		} else {
			// launch category children if Categories in expenses/incomes mode
			// otherwise launch a category editor
			if (!expenseMode && !incomeMode) {
				activity.launchActivityWithCallback(CategoryEditor.class, 1, null, null, new Intent(Intent.ACTION_EDIT, uri));
			} else {
				// Same drill-down as the context menu's Open command.
				TransactionListFragment2 newFrag = new CategoryListFragment();
				newFrag.dataUri = Uri.withAppendedPath(expenseMode ? HomeBuhContract.CategoryContract.subCategoryExpensesUri : HomeBuhContract.CategoryContract.subCategoryIncomesUri, Long.toString(id));
				try {
					getFragmentManager().beginTransaction()
							.replace(ResourceIds.fragmentContainer, newFrag)
							.addToBackStack(newFrag.dataUri.toString())
							.commit();
				} catch(Exception e) {
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Add
		case 2:
			// The editor receives the list Uri, which for subcategory lists includes the parent
			// id.
			activity.launchActivityWithCallback(CategoryEditor.class, 1, null, null,  new Intent(Intent.ACTION_INSERT, dataUri));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
        // Alternative actions for the selected row are added only when the list has rows;
        // otherwise the whole alternative group is removed.
        boolean haveItems = getListAdapter() != null && getListAdapter().getCount() > 0;
        if (haveItems) {
	        Uri uri = ContentUris.withAppendedId(dataUri, getSelectedItemId());
	        Intent[] specifics = new Intent[] {
	                new Intent(Intent.ACTION_EDIT, uri),
	        };
	        MenuItem[] items = new MenuItem[1];
	        Intent intent = new Intent(null, uri);
	        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
	        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, null, specifics, intent, 0, items);
	        // The entry is null when no activity matched the edit intent, so the shortcut and icon
	        // are set only on a real item.
	        if (items[0] != null) {
	            items[0].setShortcut('1', 'e');
	            items[0].setIcon(AppUtils.incomeTypeId);
	        }
        } else {
            menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
        }
	}

}
