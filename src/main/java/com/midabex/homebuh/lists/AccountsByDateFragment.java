/*
 * Shows per-account money totals grouped by date in an expandable list, with a footer holding
 * overall count, debit, credit and rest sums. onCreateView builds a SimpleCursorTreeAdapter,
 * attaches the footer, takes over the list's own group indicator drawable and starts the main
 * query with COLUMNS. refreshData empties the adapter and runs the query again. Each group row
 * shows one account on one date; its children come from copyCursor over the same row and show the
 * breakdown columns. The fields pauseTimestamp and selectedIndex are shared between refreshData
 * and bindGroupView to decide which rows get a date header. Options item 3 opens AccountFilter
 * with request code 20, and its result becomes listFilter before the list reloads.
 */
package com.midabex.homebuh.lists;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.midabex.homebuh.ColorIds;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ui.activity.AccountFilter;
import com.midabex.homebuh.ui.activity.BaseActivity;
import com.midabex.homebuh.ui.activity.BaseListActivity;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.homebuh.util.DateFormats;

import java.lang.reflect.Field;
import java.util.List;

public class AccountsByDateFragment extends ExpandableCursorFragment {
    /**
     * Binding code reads this projection by position, so the order must stay fixed: 3 is Mydate, 4
     * Incomes, 5 Expenses, 6 Total, 7 StartBalans through 13 DebtorsBack, and 14 Other.
     */
    private final static String[] COLUMNS = new String[] {
            "_id",
            "Account",
            "Image",
            "Mydate",
            "Incomes",
            "Expenses",
            "Total",
            "StartBalans",
            "Exchange",
            "AccountTransfer",
            "Creditors",
            "CreditorsBack",
            "Debtors",
            "DebtorsBack",
            "Other"
    };
    /**
     * Filled by reflection in onCreateView. While it is null, the list keeps its built-in
     * indicator and the custom expander image stays invisible.
     */
    Drawable groupIndicator = null;

    @Override
    public void refreshData() {
        // Clears the remembered date so header decisions start again from the fresh rows.
        pauseTimestamp = 0l;
        // The adapter exists only after onCreateView. Setting a null cursor empties the list
        // before the new query starts.
        if (treeAdapter != null) {
            treeAdapter.changeCursor(null);
            activity.executeQueryWithUri(this, COLUMNS, null, null, dataUri);
        }
    }

    @Override
    public void onResultReceived(Intent result, Integer requestCode) {
        super.onResultReceived(result, requestCode);
        switch (requestCode) {
            // Matches the request code that onOptionsItemSelected passes when it opens
            // AccountFilter. The returned extras replace listFilter and are applied before the
            // reload.
            case 20:
                listFilter = result.getExtras();
                applyFilter(listFilter);
                refreshData();
                break;
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onListUpdated() {
        // Stay zero when the summary query returns no cursor or no rows.
        double credit_sum = 0d;
        double debit_sum = 0d;
        double rest_sum = 0d;
        long count = 0;
        // A separate summary query with filterSql as its selection, so the footer follows the same
        // filter as the list. Only the first row is read: column 0 is the count, 1 credit, 2 debit
        // and 3 rest.
        Cursor tempCursor = activity.getContentResolver().query(
                HomeBuhContract.AccountsDetailsBySumContract.contentUri,
                null, filterSql,null, null
        );
        if (tempCursor != null) {
            try {
                if (tempCursor.moveToFirst()) {
                    rest_sum = tempCursor.getDouble(3);
                    debit_sum = tempCursor.getDouble(2);
                    credit_sum = tempCursor.getDouble(1);
                    count = tempCursor.getLong(0);
                }
            } finally {
                // Closed in finally, so the cursor is released even if reading a column throws.
                tempCursor.close();
            }
        }
        ((TextView) extraView.findViewById(ResourceIds.count)).setText(getText(StringIds.count_label).toString()+" "+count);

        int decimals;
        // Any failure, such as a non-numeric current currency id in Long.parseLong or an empty
        // decimals list, falls back to 2 decimal places.
        try {
            decimals = AppUtils.getCurrencyDecimals(activity, Long.parseLong(activity.getCurrentCurrency())).get(0);
        } catch (Exception e) {
            decimals = 2;
        }
        // Three lines, debit then credit then rest, each a label followed by the amount formatted
        // with the currency's decimals.
        String temp_str =
                getText(StringIds.debit_label).toString()+
                        " "+ AppUtils.formatNumber(debit_sum, decimals)+"\n"+
                        getText(StringIds.credit_label).toString()+
                        " "+ AppUtils.formatNumber(credit_sum, decimals)+"\n"+
                        getText(StringIds.rest_label).toString()+
                        " "+AppUtils.formatNumber(rest_sum, decimals);

        ((TextView) extraView.findViewById(ResourceIds.total_sum)).setText(temp_str);
    }

    @Override
    public String getPreferencesName() {
        // Puts the base name between a fixed prefix and a "v2" suffix, so this list's preference
        // name differs from the one the base class returns.
        return "AccountsDetailsByDate"+super.getPreferencesName()+"v2";
    }

    @Override
    @SuppressLint("InlinedApi")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The currency spinner is added only when the host is a BaseListActivity.
        BaseActivity activity = this.activity;
        if (activity instanceof BaseListActivity)
            activity.setupCurrencySpinner(menu);
        super.onCreateOptionsMenu(menu, inflater);
        // Item id 3 is handled in onOptionsItemSelected. When alwaysShowAdd is set it is always
        // shown with text in the action bar, otherwise it goes to the overflow.
        MenuItem addItem = menu.add(Menu.NONE, 3, Menu.NONE, StringIds.filter);
        addItem.setIcon(AppUtils.cashTypeId);
        addItem.setShowAsAction(alwaysShowAdd ? MenuItem.SHOW_AS_ACTION_ALWAYS
                | MenuItem.SHOW_AS_ACTION_WITH_TEXT
                : MenuItem.SHOW_AS_ACTION_NEVER);

        // Appends actions of any other activity that declares CATEGORY_ALTERNATIVE for this data
        // URI.
        Intent intent = new Intent(null, dataUri);
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(activity, AccountsByDateFragment.class), null, intent, 0, null);
    }

    /**
     * No context actions exist here, so no item is ever consumed.
     */
    @Override
    public boolean onContextItemSelected (MenuItem menuItem) {
        return false;
    }

    /**
     * Left empty, so long-pressing a row shows no context menu entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Its returned view is ignored; rootView is returned at the end instead.
        super.onCreateView(inflater, container, savedInstanceState);

        // Falls back to the by-date accounts content URI when no data URI was given.
        if (dataUri == null)
            dataUri = HomeBuhContract.AccountsDetailsByDateContract.contentUri;

        // Restores the filter before the first query below runs.
        restoreFilter(savedInstanceState);

        // Starts with a null cursor that the query result replaces. setViewText ignores every
        // amount view, so through these mappings only the account name gets text. The amounts are
        // written with currency formatting in bindGroupView and bindChildView.
        treeAdapter = new SimpleCursorTreeAdapter(activity, null,
                ResourceIds2.accounts_by_date_group,
                new String[] {
                "Account",

                "Incomes",
                "Expenses",
                "Total",
                "Other"
                    },
                new int[] {
                        ResourceIds.account_name,
                        ResourceIds.incomes,
                        ResourceIds.expenses,
                        ResourceIds.sum_rest,
                        ResourceIds.other
                },
                ResourceIds2.accounts_by_date_child,
                new String[] {
                    "Exchange",
                    "AccountTransfer",
                    "Creditors",
                    "CreditorsBack",
                    "Debtors",
                    "DebtorsBack",
                    "StartBalans"
                },
                new int[] {
                        ResourceIds.transferin,
                        ResourceIds.transferout,
                        ResourceIds.credit_given,
                        ResourceIds.credit_taken,
                        ResourceIds.debt_taken,
                        ResourceIds.debt_given,
                        ResourceIds.rest
                }
                ) {
            // Holds the original text colors of the "other" view, taken on first bind, so recycled
            // views can be reset after being painted red.
            ColorStateList csl = null;

            // True when any breakdown column, 7 (StartBalans) through 13 (DebtorsBack), is
            // non-zero. It decides both whether a group has children and whether the group's
            // "other" line shows.
            Boolean hasValues(Cursor cursor) {
                return cursor.getDouble(7) != 0d ||
                        cursor.getDouble(8) != 0d ||
                        cursor.getDouble(9) != 0d ||
                        cursor.getDouble(10) != 0d ||
                        cursor.getDouble(11) != 0d ||
                        cursor.getDouble(12) != 0d ||
                        cursor.getDouble(13) != 0d;
            }

            @Override
            public void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
                // Each breakdown line gets its formatted amount and has its parent LinearLayout
                // hidden when the raw value is zero. Column 7 goes to rest, 8 to transferin, 9 to
                // transferout and 10 to credit_given.
                TextView temp_rest = ((TextView)view.findViewById(ResourceIds.rest));
                // Looked up on every bind, with no fallback here: the current currency id must
                // parse as a long and the list must have a first element.
                List<Integer> currencyDecimals = AppUtils.getCurrencyDecimals(activity, Long.parseLong(activity.getCurrentCurrency()));
                int m_fractional_len = currencyDecimals.get(0);
                temp_rest.setText(AppUtils.formatAmountWithCurrency(cursor.getDouble(7), activity.currentAccountName, m_fractional_len));
                ((LinearLayout) temp_rest.getParent()).setVisibility(cursor.getDouble(7) == 0d ? View.GONE : View.VISIBLE);

                temp_rest = ((TextView)view.findViewById(ResourceIds.transferin));
                temp_rest.setText(AppUtils.formatAmountWithCurrency(cursor.getDouble(8), activity.currentAccountName, m_fractional_len));
                ((LinearLayout)temp_rest.getParent()).setVisibility(cursor.getDouble(8) == 0d ? View.GONE : View.VISIBLE);

                temp_rest = ((TextView)view.findViewById(ResourceIds.transferout));
                temp_rest.setText(AppUtils.formatAmountWithCurrency(cursor.getDouble(9), activity.currentAccountName, m_fractional_len));
                ((LinearLayout)temp_rest.getParent()).setVisibility(cursor.getDouble(9) == 0d ? View.GONE : View.VISIBLE);

                temp_rest = ((TextView)view.findViewById(ResourceIds.credit_given));
                temp_rest.setText(AppUtils.formatAmountWithCurrency(cursor.getDouble(10), activity.currentAccountName, m_fractional_len));
                ((LinearLayout)temp_rest.getParent()).setVisibility(cursor.getDouble(10) == 0d ? View.GONE : View.VISIBLE);

                temp_rest = ((TextView)view.findViewById(ResourceIds.credit_taken));
                // CreditorsBack is shown with its sign flipped, so a stored -200 displays as 200.
                // Visibility still tests the raw value, which is zero either way.
                temp_rest.setText(AppUtils.formatAmountWithCurrency(cursor.getDouble(11)*-1d, activity.currentAccountName, m_fractional_len));
                ((LinearLayout)temp_rest.getParent()).setVisibility(cursor.getDouble(11) == 0d ? View.GONE : View.VISIBLE);

                temp_rest = ((TextView)view.findViewById(ResourceIds.debt_taken));
                // Debtors is flipped the same way before display. DebtorsBack in column 13 below
                // is shown as stored.
                temp_rest.setText(AppUtils.formatAmountWithCurrency(cursor.getDouble(12)*-1d, activity.currentAccountName, m_fractional_len));
                ((LinearLayout)temp_rest.getParent()).setVisibility(cursor.getDouble(12) == 0d ? View.GONE : View.VISIBLE);

                temp_rest = ((TextView)view.findViewById(ResourceIds.debt_given));
                temp_rest.setText(AppUtils.formatAmountWithCurrency(cursor.getDouble(13), activity.currentAccountName, m_fractional_len));
                ((LinearLayout)temp_rest.getParent()).setVisibility(cursor.getDouble(13) == 0d ? View.GONE : View.VISIBLE);

                // Called after the custom text is set. setViewText skips these views, so the
                // formatted amounts are not overwritten.
                super.bindChildView(view, context, cursor, isLastChild);
            }

            @Override
            protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
                List<Integer> currencyDecimals = AppUtils.getCurrencyDecimals(activity, Long.parseLong(activity.getCurrentCurrency()));
                int m_fractional_len = currencyDecimals.get(0);

                // The header is the date view's parent. It is shown or hidden per row below.
                TextView tempHolder = view.findViewById(ResourceIds.topdate);
                // When this row is not the one right after the last bound row and a previous row
                // exists, the previous row's date is read into pauseTimestamp. For example,
                // binding row 2 after row 5 when scrolling up compares with row 1's date. On
                // sequential binds pauseTimestamp already holds the previous row's date.
                if (selectedIndex+1 != cursor.getPosition() && !cursor.isFirst() && !cursor.isBeforeFirst()) {
                    cursor.moveToPrevious();
                    pauseTimestamp = cursor.getLong(3);
                    // Moves back so the rest of the bind reads the current row.
                    cursor.moveToNext();
                }
                selectedIndex = cursor.getPosition();

                // The date header is shown only on the first group of each date
                if (cursor.isFirst() || cursor.getLong(3) != pauseTimestamp) {
                    pauseTimestamp = cursor.getLong(3);
                    String tmp = AppUtils.formatTimestamp(activity, cursor.getLong(3));
                    tempHolder.setText(tmp);
                    applyThemeBackground((View) tempHolder.getParent());
                    ((View) tempHolder.getParent()).setVisibility(View.VISIBLE);
                }
                else ((View)tempHolder.getParent()).setVisibility(View.GONE);

                tempHolder = ((TextView)view.findViewById(ResourceIds.account_name));
                // The Image column, or null, is stored as a tag before super.bindGroupView,
                // because setViewText reads it there to choose the account icon.
                tempHolder.setTag(cursor.isNull(2) ? null : cursor.getInt(2));
                ((TextView)view.findViewById(ResourceIds.sum_rest)).setText(AppUtils.formatAmountWithCurrency(cursor.getDouble(6), activity.currentAccountName, m_fractional_len));

                // Its grandparent container is hidden later when both incomes and expenses are
                // zero.
                TextView expensesView = ((TextView)view.findViewById(ResourceIds.expenses));
                expensesView.setText(AppUtils.formatAmountWithCurrency(cursor.getDouble(5), activity.currentAccountName, m_fractional_len));

                tempHolder = ((TextView)view.findViewById(ResourceIds.incomes));
                tempHolder.setText(AppUtils.formatAmountWithCurrency(cursor.getDouble(4), activity.currentAccountName, m_fractional_len));

                tempHolder = ((TextView)view.findViewById(ResourceIds.other));
                // Column 14 is the "other" amount. Its line is hidden when hasValues finds no
                // breakdown values.
                tempHolder.setText(AppUtils.formatAmountWithCurrency(cursor.getDouble(14), activity.currentAccountName, m_fractional_len));
                ((LinearLayout) tempHolder.getParent()).setVisibility(hasValues(cursor) ? View.VISIBLE : View.GONE);

                // Captured once, from the first bound view's original colors.
                if (csl == null)
                    csl = tempHolder.getTextColors();
                // Only values of -0.01 or less turn red. A value of -0.005 keeps the original
                // colors.
                if (getCursor().getDouble(14) <= -0.01d)
                    tempHolder.setTextColor(context.getResources().getColor(ColorIds.red));
                else
                    tempHolder.setTextColor(csl);

                ((LinearLayout) expensesView.getParent().getParent()).setVisibility(
                        cursor.getDouble(4) == 0d && cursor.getDouble(5) == 0d ? View.GONE : View.VISIBLE
                );

                // Runs last, so the tag set above is already present when setViewText draws the
                // account icon.
                super.bindGroupView(view, context, cursor, isExpanded);
            }

            @Override
            protected Cursor getChildrenCursor(Cursor cursor) {
                // With no non-zero breakdown column there is no child cursor, the group has no
                // children, and getGroupView hides its expander.
                if (!hasValues(cursor))
                        return null;
                return copyCursor(cursor);
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                // Draws the expand arrow inside the row's own expander view, because the built-in
                // indicator is switched off when it is captured.
                View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
                View temp_img = v.findViewById(ResourceIds.expander);

                if (temp_img != null) {
                    ImageView i = (ImageView)temp_img;
                    int numChildren = getChildrenCount(groupPosition);
                    // INVISIBLE rather than GONE, so rows with and without children keep the same
                    // layout width.
                    if (numChildren == 0 || groupIndicator == null)
                        i.setVisibility(View.INVISIBLE);
                    else {
                        // State set 1 is used for expanded and 0 for collapsed. The drawable is
                        // shared, so its state is set right before it is turned into a bitmap.
                        groupIndicator.setState(TransactionListFragment2.STATE_SETS[isExpanded ? 1 : 0]);
                        i.setImageBitmap(drawableToBitmap(groupIndicator));
                        i.setVisibility(View.VISIBLE);
                    }
                }
                return v;
            }

            @Override
            public void setViewText(TextView v, String text) {
                // Text for the amount views is written only by the bind methods, so calls for
                // those ids are dropped here.
                int id = v.getId();
                // Amount fields are filled in bindGroupView and bindChildView
                if (id != ResourceIds.expenses && id != ResourceIds.sum_rest && id != ResourceIds.other
                        && id != ResourceIds.incomes && id != ResourceIds.credit_given
                        && id != ResourceIds.credit_taken && id != ResourceIds.debt_taken
                        && id != ResourceIds.debt_given && id != ResourceIds.transferin
                        && id != ResourceIds.transferout && id != ResourceIds.rest) {
                    if (id == ResourceIds.account_name) {
                        // 3 dp converted to pixels and rounded. At density 2.0 this gives (int)6.5
                        // = 6 px, and 0 when there is no icon.
                        v.setCompoundDrawablePadding(v.getTag() == null ? 0 : (int)(3 * activity.density + 0.5f));
                        // Shows a left icon only when the tag is set and mapMenuId returns a
                        // resource for it. Otherwise any old icon on a recycled view is cleared.
                        v.setCompoundDrawablesWithIntrinsicBounds(
                                v.getTag() == null || AppUtils.mapMenuId(DateFormats.toOldCode(
                                        (Integer) v.getTag()
                                )) == null ?
                                        null : ResourcesCompat.getDrawable(getResources(),
                                        AppUtils.mapMenuId(DateFormats.toOldCode((Integer)v.getTag())), null),
                                null, null, null);
                    }
                    // Reached only for non-amount views such as the account name.
                    super.setViewText(v, text);
                }
            }
        };

        View v = View.inflate(activity, ResourceIds2.list_footer, null);
        // extraView must be set here before onListUpdated below fills it.
        setupPremiumFooter(extraView = v);

        // The footer is either pinned below the list or added as a list footer row.
        if (alwaysShowListFooter)
            addBottomView(v);
        else
            listView.addFooterView(v);

        // Keep the default group indicator to draw it in the custom expander view
        try {
            // Reads the list's private group indicator field by reflection. If the field is
            // missing or cannot be read, the error is printed and groupIndicator stays null.
            @SuppressLint("PrivateApi") java.lang.reflect.Field field = ExpandableListView.class.getDeclaredField("mGroupIndicator");
            field.setAccessible(true);
            groupIndicator = (Drawable)field.get(listView);
        } catch (NoSuchFieldException|IllegalAccessException e) {
            e.printStackTrace();
        }
        // The built-in indicator is removed only when it was captured, so the arrow is never drawn
        // twice or lost.
        if (groupIndicator != null)
            ((ExpandableListView)listView).setGroupIndicator(null);
        maxExpandedGroups = 0;
        // Dividers are removed completely, both the drawable and its height.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        setAdapter(treeAdapter);
        // Fills the footer from the summary query before the main list data arrives.
        onListUpdated();
        // The main query starts only after the adapter and footer are in place.
        activity.executeQueryWithUri(this, COLUMNS, null, null, dataUri);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	/* Handle item selection */
        switch (item.getItemId()) {
            // Passes the current filter as extras so the filter screen can start from it. It
            // passes null when no filter is set.
            case 3:
                activity.launchActivityWithCallback(
                        AccountFilter.class,
                        20,
                        null,
                        null,
                        listFilter != null ? new Intent().putExtras(listFilter) : null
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
