/*
 * Shows creditors or debtors, chosen by whether dataUri is the creditors URI, as an expandable
 * list. Each group is a date with a summed amount, and its children are the debt rows sharing that
 * date. Groups load asynchronously through the activity, and each group's children are queried
 * when the adapter asks for them. A footer holds totals that onListUpdated computes from a
 * synchronous query over the filtered rows. The overdue figure comes either from a flat percent
 * formula or, for rows flagged in the PercentStr column, from LoanScheduleFragment.computeOverdue.
 * The context and options menus open the editor, the filter screen or the cycle list, and their
 * item ids must match the ids checked in the selection handlers.
 */
package com.midabex.homebuh.lists;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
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
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract.CreditorsBackContract;
import com.midabex.homebuh.HomeBuhContract.CreditorsContract;
import com.midabex.homebuh.HomeBuhContract.CreditorsGroupContract;
import com.midabex.homebuh.HomeBuhContract.DebtorsBackContract;
import com.midabex.homebuh.HomeBuhContract.DebtorsContract;
import com.midabex.homebuh.HomeBuhContract.DebtorsGroupContract;
import com.midabex.homebuh.HomeBuhContract.RateContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.filter.CreditorsFilter;
import com.midabex.homebuh.provider.HomeBuhProvider;
import com.midabex.homebuh.ui.activity.CreditorsEditor;
import com.midabex.homebuh.ui.activity.PremiumActivity;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.homebuh.util.DateFormats;

import java.sql.Date;
import java.util.Calendar;

/**
 * Fragment that displays creditors or debtors grouped by date.
 */
public class DebtListFragment extends ExpandableCursorFragment {
    /**
     * Child row projection; bindChildView and onCreateContextMenu read it by position (1 Category,
     * 2 Note, 4 Image, 5 Money, 6 MyDate, 7 PercentPeriod, 8 PercentPeriodStr, 9 DebtPercent, 10
     * PercentStr, 11 DebtStatus, 12 Total, 13 DebtTypeAnn), so inserting or reordering names
     * breaks those reads.
     */
    private static final String[] DETAIL_COLUMNS = {"_id", "Category", "Note", "Account", "Image", "Money", "MyDate",
            "PercentPeriod", "PercentPeriodStr", "DebtPercent", "PercentStr", "DebtStatus", "Total", "DebtTypeAnn"};
    /**
     * Group projection; bindGroupView and getChildrenCursor read MyDate at index 1 and the group
     * sum at index 2.
     */
    private static final String[] SUM_COLUMNS = {"_id", "MyDate", "_sum"};
    /**
     * Footer projection read by index in onListUpdated: 0 Money, 1 PercentPeriod, 2
     * PercentPeriodStr, 3 DebtPercent, 4 PercentStr, 5 Total, 6 DebtTypeAnn, 7 _id, 8 MyDate.
     */
    private static final String[] TOTAL_COLUMNS = {"Money", "PercentPeriod", "PercentPeriodStr", "DebtPercent",
            "PercentStr", "Total", "DebtTypeAnn", "_id", "MyDate"};
    /**
     * Recomputed in onCreateView from dataUri; it picks the content URIs, intent extra keys,
     * titles, menu labels and preference prefix for one of the two lists.
     */
    Boolean creditorsMode = true;

    @Override
    public void refreshData() {
        // The adapter drops its current group cursor before the group query is issued again with
        // this fragment as the callback target.
        treeAdapter.changeCursor(null);
        activity.executeQueryWithUri(this,
                SUM_COLUMNS,
                null,
                null,
                creditorsMode ? CreditorsGroupContract.CONTENT_URI : DebtorsGroupContract.CONTENT_URI);
    }

    @Override
    public void onResultReceived(Intent requestedUri, Integer requestId) {
        // Request code 1 is the one used for every CreditorsEditor launch in this class, so only
        // editor results can open a cycle list here.
        super.onResultReceived(requestedUri, requestId);
        if (requestId == 1) {
            // The editor result carries the cycle selection under CiklCred or CiklDebt; with no
            // such extra the result is ignored.
            String selection = requestedUri.getStringExtra(creditorsMode ? "CiklCred" : "CiklDebt");
            if (selection != null) {
                TransactionListFragment2 fragment = new CreditorsListFragment();
                fragment.dataUri = creditorsMode ? CreditorsBackContract.CONTENT_URI : DebtorsBackContract.CONTENT_URI;
                // The selection is copied onto the host activity's intent under the same key
                // before the fragment transaction is committed.
                activity.getIntent().putExtra(creditorsMode ? "CiklCred" : "CiklDebt", selection);
                // Pushing the transaction on the back stack, named by the URI string, lets Back
                // return to this grouped list.
                getFragmentManager().beginTransaction()
                        .replace(ResourceIds.fragmentContainer, fragment)
                        .addToBackStack(fragment.dataUri.toString())
                        .commit();
            }
        }
    }

    @Override
    public void onListUpdated() {
        // The client is acquired only to reach the in-process HomeBuhProvider object and is
        // released at once; that provider is then handed to computeOverdue for each scheduled row.
        ContentProviderClient providerClient = activity.getContentResolver().acquireContentProviderClient(RateContract.CONTENT_URI);
        HomeBuhProvider provider = (HomeBuhProvider) providerClient.getLocalContentProvider();
        providerClient.release();
        // query calculates basic information about all group
        Cursor c = activity.getContentResolver().query(
                creditorsMode ? CreditorsContract.CONTENT_URI : DebtorsContract.CONTENT_URI,
                TOTAL_COLUMNS,
                filterSql,
                null,
                null);
        // Running totals: sumBalance adds Money, sumPay adds Total, and sumOverdue adds each row's
        // remaining amount from one of the two formulas below.
        double sumBalance = 0;
        double sumPay = 0;
        long countOfPays = 0;
        double sumOverdue = 0;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // Walks exactly getCount rows, advancing with moveToNext at the end of each
                    // pass; an empty cursor fails moveToFirst and leaves every total at zero.
                    for (int i = 0; i < c.getCount(); i++) {
                        double balance = c.getDouble(0);
                        double pay;
                        sumBalance += balance;
                        // A PercentStr value of 1 sends the row to the schedule computation; any
                        // other value uses the flat formula in the else branch.
                        if (c.getInt(4) == 1) {

                            Calendar nextPeriodDt = Calendar.getInstance(AppUtils.UTC_ZONE);

                            nextPeriodDt.clear();
                            // MyDate is stored in seconds and is multiplied by 1000 to get
                            // milliseconds for Date.
                            nextPeriodDt.setTime(new Date(c.getLong(8) * 1000));

                            // Snaps to the first of the row's month, then moves one month ahead; a
                            // MyDate of 15 March becomes 1 April at midnight UTC.
                            nextPeriodDt.set(nextPeriodDt.get(Calendar.YEAR), nextPeriodDt.get(Calendar.MONTH), 1);
                            nextPeriodDt.add(Calendar.MONTH, 1);


                            // PercentPeriod is scaled by 12 when PercentPeriodStr is 1 and left as
                            // is otherwise, so a period of 3 with the flag gives 36.
                            double year_pay = c.getDouble(1) *
                                    (c.getInt(2) == 1 ? 12 : 1);

                            // The row _id (as text), the provider, the mode, Money, the scaled
                            // period, DebtPercent, the next-period date and the DebtTypeAnn flag
                            // all feed the schedule calculation.
                            sumOverdue +=
                                    LoanScheduleFragment.computeOverdue(c.getString(7), provider, creditorsMode,
                                            c.getDouble(0), year_pay, c.getDouble(3),
                                            nextPeriodDt.getTime(),
                                            c.getInt(6) == 1);



                        } else {
                            // Flat formula: Money, plus DebtPercent percent of Money when Money is
                            // positive, minus Total paid; Money 1000, DebtPercent 10 and Total 300
                            // add 1000 + 100 - 300 = 800.
                            pay = c.getDouble(0);
                            // add percent for balance
                            if (c.getDouble(0) >0) {
                                pay = pay + c.getDouble(3) * c.getDouble(0) / 100;
                            }
                            sumOverdue += pay - c.getDouble(5);
                        }

                        // Total is added for every row, whichever branch computed that row's
                        // overdue amount.
                        sumPay = sumPay + c.getDouble(5);

                        countOfPays = countOfPays + 1;
                        c.moveToNext();
                    }
                }
            } finally {
                // Closing in finally releases the cursor even if a column read throws.
                c.close();
            }
        }
        ((TextView) extraView.findViewById(ResourceIds.footer_count)).setText(
                getText(StringIds.count_label).toString() + " " + countOfPays);
        // One decimal count is used for all three footer amounts so they stay consistent with one
        // another.
        int decimals = currentCurrencyDecimals();

        ((TextView) extraView.findViewById(ResourceIds.footer_totals))
                .setText(getText(StringIds.total_label).toString() + " "
                        + AppUtils.formatAmountWithCurrency(sumBalance, activity.currentAccountName, decimals) + "\n"
                        + getText(StringIds.paid_label).toString() + " "
                        + AppUtils.formatAmountWithCurrency(sumPay, activity.currentAccountName, decimals) + "\n"
                        + getText(StringIds.remaining_label).toString() + " "
                        + AppUtils.formatAmountWithCurrency(sumOverdue, activity.currentAccountName, decimals));

    }

    @Override
    public String getPreferencesName() {
        // Prefixing keeps the creditors and debtors lists from sharing stored preferences.
        return (creditorsMode ? "Creditors" : "Debtors") + super.getPreferencesName();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The child id is the row _id, so appending it to dataUri addresses that one record.
        Uri uri = ContentUris.withAppendedId(dataUri,id);
        String action = activity.getIntent().getAction();
        // For pick or get-content callers the chosen row's URI is set as the activity result; this
        // method does not finish the activity.
        if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
            // The caller is waiting for us to return an entry selected by
            // the user.  They have clicked on one, so return it now.
            activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
        } else {
            // Launch activity to edit
            activity.launchActivityWithCallback(CreditorsEditor.class, 1,
                    null, null, new Intent(Intent.ACTION_EDIT, uri));
        }
        // Returning true marks the click handled in both branches.
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ExpandableListContextMenuInfo menuInfo;
        try {
            // A menu info of another type is logged and reported as unhandled instead of being
            // dereferenced below.
            menuInfo = (ExpandableListContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e("CreditorsList", "bad menuInfo", e);
            return false;
        }
        Uri uri = ContentUris.withAppendedId(dataUri, menuInfo.id);
        int itemId = item.getItemId();
        String cycleParam;
        TransactionListFragment2 fragment;
        // These ids match the items added in onCreateContextMenu: 8 cycle list, 5 edit, 1 delete,
        // 9 duplicate.
        switch (itemId) {
            case 8:
                fragment = new CreditorsListFragment();
                fragment.dataUri = creditorsMode
                        ? CreditorsBackContract.CONTENT_URI
                        : DebtorsBackContract.CONTENT_URI;
                cycleParam = creditorsMode ? "CiklCred" : "CiklDebt";
                // Unlike the editor result path, the cycle key here carries the row id itself as a
                // decimal string.
                activity.getIntent().putExtra(cycleParam, Long.toString(menuInfo.id));
                getFragmentManager().beginTransaction()
                        .replace(ResourceIds.fragmentContainer, fragment)
                        .addToBackStack(fragment.dataUri.toString())
                        .commit();
                return true;
            case 5:
                activity.launchActivityWithCallback(CreditorsEditor.class, 1,
                        null, null, new Intent(
                                Intent.ACTION_EDIT, uri));
                return true;
            case 1:
                // Deletion goes through confirmDelete with the row URI.
                confirmDelete(uri);
                return true;
            case 9:
                // Duplicating inserts against the list URI, and the source row URI travels in the
                // dublicateUri extra.
                activity.launchActivityWithCallback(CreditorsEditor.class, 1,
                        null, null,
                        new Intent(Intent.ACTION_INSERT_OR_EDIT, dataUri)
                                .putExtra("dublicateUri", uri.toString()));
                return true;
        }
        // Unknown ids return false so other handlers may still process the item.
        return false;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        ExpandableListContextMenuInfo info;
        try {
            info = (ExpandableListContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e("CreditorsList", "bad menuInfo", e);
            return;
        }

        // Only child rows get a menu; a long press on a date group returns without adding items.
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);

        if (type != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            return;
        }

        int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);

        // The adapter returns the child cursor already positioned on the pressed row, so index 1
        // is Category and index 5 is Money.
        Cursor cursor = (Cursor) getAdapter().getChild(groupPos, childPos);
        if (cursor != null && info.id != -1L) {
            String itemName = cursor.getString(1);
            double amount = cursor.getDouble(5);
            int decimals = currentCurrencyDecimals();
            // The header reads as the category followed by the formatted amount in parentheses.
            menu.setHeaderTitle(itemName = itemName +
                    " (" + AppUtils.formatAmountWithCurrency(amount, this.activity.currentAccountName, decimals) + ")");
            // Item ids here must stay in step with the switch in onContextItemSelected.
            menu.add(0, 8, 0, creditorsMode ? StringIds.show_credit_cycle : StringIds.show_debt_cycle);
            menu.add(0, 9, 0, StringIds.menu_duplicate);
            menu.add(0, 5, 0, StringIds.menu_edit);
            menu.add(0, 1, 0, StringIds.menu_delete);
        }
    }

    @Override
    @SuppressLint("InlinedApi")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        activity.setupCurrencySpinner(menu);

        // The add action is skipped only when both alwaysShowAdd and alwaysShowFab are set.
        if (!alwaysShowAdd || !alwaysShowFab) {
            MenuItem item = menu.add(0, 2, 0, StringIds.menu_add).setIcon(AppUtils.addIcon);
            item.setShowAsAction(alwaysShowAdd ? MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT : MenuItem.SHOW_AS_ACTION_NEVER);
        }
        MenuItem menuItem = menu.add(0, 3, 0, StringIds.menu_filter).setIcon(AppUtils.filterIcon);

        // The filter item follows alwaysShowAdd for its action-bar placement as well.
        menuItem.setShowAsAction(alwaysShowAdd ? MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT : MenuItem.SHOW_AS_ACTION_NEVER);

        // Append to the
        // menu items for any other activities that can do stuff with it
        // as well.  This does a query on the system for any activities that
        // implement the ALTERNATIVE_ACTION for our data, adding a menu item
        // for each one that is found.
        Intent intent = new Intent(null, dataUri);
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        // With null specifics, only activities answering the alternative-category intent for
        // dataUri are added as menu items.
        menu.addIntentOptions(
                Menu.CATEGORY_ALTERNATIVE,  // Group
                0,  // Item
                0,  // Order
                new ComponentName(activity, DebtListFragment.class),  // Caller name
                null,                          // Accept all
                intent,                        // Filter on intent
                0,                             // Flags
                null
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Show creditors when no data URI was given.
        if (dataUri == null) {
            // With no URI supplied the fragment falls back to the creditors list.
            dataUri = CreditorsContract.CONTENT_URI;
        }
        ((HBApp) activity.getApplication()).getCurrencyId();
        // Only the creditors URI turns creditors mode on; any other dataUri puts the fragment in
        // debtors mode.
        creditorsMode = dataUri.equals(CreditorsContract.CONTENT_URI);
        // The filter is restored before the adapter is built and onListUpdated runs, so the first
        // footer totals use it.
        restoreFilter(savedInstanceState);
        addEmptyView(StringIds.empty_list);

        // Total is bound twice, to the total and overdue views, and setViewText then skips those
        // ids, so bindChildView alone writes their text.
        treeAdapter = new SimpleCursorTreeAdapter(activity, null,
                ResourceIds2.group_row_date,
                new String[]{"MyDate", "_sum"}, new int[]{ResourceIds.group_date, ResourceIds.group_sum},
                ResourceIds2.expense_row,
                new String[]{"Account", "Category", "Note", "Money",
                        "Total", "Total", "PercentStr"},
                new int[]{ResourceIds.account, ResourceIds.category, ResourceIds.note, ResourceIds.money,
                        ResourceIds.total, ResourceIds.overdue, ResourceIds.percent}

        ) {
            @Override
            public void bindChildView(View v, Context context, Cursor c, boolean isLastChild) {

                // The override does its own work first and calls super last; super then fills the
                // remaining mapped views through setViewText.
                int decimals = currentCurrencyDecimals();

                TextView accountView = v.findViewById(ResourceIds.account);
                // The Image value is stored as the account view's tag before super runs, because
                // setViewText reads the tag to pick the icon.
                accountView.setTag(c.isNull(4) ? null : c.getInt(4));

                TextView noteText = v.findViewById(ResourceIds.note);
                // A null or blank note hides its view, so empty notes leave no gap.
                noteText.setVisibility(c.isNull(2) || c.getString(2).trim().isEmpty()
                        ? View.GONE : View.VISIBLE);

                TextView amountView = v.findViewById(ResourceIds.total);
                amountView.setText(
                        AppUtils.formatAmountWithCurrency(c.getDouble(12), activity.currentAccountName, decimals));
                // Part of debt Column
                amountView = v.findViewById(ResourceIds.money);
                amountView.setText(AppUtils.formatAmountWithCurrency(
                        c.getDouble(5), activity.currentAccountName, decimals));

                // Overdue column
                amountView = v.findViewById(ResourceIds.overdue);
                // Rows without the PercentStr flag use the flat formula: Money 500, DebtPercent 4
                // and Total 100 show 500 + 20 - 100 = 420.
                if (c.isNull(10)  || c.getInt(10) != 1) {
                    // overdue = body_of_debt + (current%) * body_of_debt/100 - pays
                    double overdue = c.getDouble(5);
                    if (c.getDouble(5)>0) {
                        overdue = overdue + c.getDouble(9) * overdue / 100;
                    }
                    overdue = overdue - c.getDouble(12);
                    amountView.setText(AppUtils.formatAmountWithCurrency(
                            overdue,
                            activity.currentAccountName, decimals));
                } else {

                    // Scheduled rows acquire a provider client during each bind and release it
                    // after computeOverdue returns.
                    ContentProviderClient providerClient = activity.getContentResolver().acquireContentProviderClient(RateContract.CONTENT_URI);
                    HomeBuhProvider provider = (HomeBuhProvider) providerClient.getLocalContentProvider();
                    Calendar nextPeriodDt = Calendar.getInstance(AppUtils.UTC_ZONE);
                    nextPeriodDt.clear();
                    // MyDate sits at index 6 in this projection; the first-of-next-month logic
                    // matches onListUpdated.
                    nextPeriodDt.setTime(new Date(c.getLong(6) * 1000));

                    nextPeriodDt.set(nextPeriodDt.get(Calendar.YEAR), nextPeriodDt.get(Calendar.MONTH), 1);
                    nextPeriodDt.add(Calendar.MONTH, 1);



                    // Same scaling as in the footer: PercentPeriod times 12 when PercentPeriodStr
                    // is 1.
                    double year_pay = c.getDouble(7) *
                            (c.getInt(8) == 1 ? 12 : 1);


                    Double  overdue =
                            LoanScheduleFragment.computeOverdue(c.getString(0), provider, creditorsMode,
                                    c.getDouble(5), year_pay ,
                                    c.getDouble(9), nextPeriodDt.getTime(),
                                    c.getInt(13) == 1 );
                    amountView.setText(AppUtils.formatAmountWithCurrency(
                            overdue, activity.currentAccountName, decimals));
                    providerClient.release();
                }
                // Percent column
                TextView percentText = v.findViewById(ResourceIds.percent);
                TextView labetText = v.findViewById(ResourceIds.percent_period);
                // Row views are recycled, so both views are made visible again before a zero
                // percent hides them; otherwise a GONE set for an earlier row would persist.
                percentText.setVisibility(View.VISIBLE);
                labetText.setVisibility(View.VISIBLE);
                // A null or zero DebtPercent hides the percent and its period label.
                if (c.isNull(9) || c.getDouble(9) == 0) {
                    percentText.setVisibility(View.GONE);
                    labetText.setVisibility(View.GONE);
                } else {
                    // PercentStr equal to 1 appends the annuity label after the percent text.
                    percentText.setText( AppUtils.formatNumber(c.getDouble(9),2) + "% " +
                            (c.getInt(10) == 1 ? getText(StringIds.annuity) + " " : ""));
                    // The period label comes from PercentPeriod and whether PercentPeriodStr is 1.
                    labetText.setText(formatCountLabel(c.getInt(7), c.getInt(8) == 1));
                }
                // Status column
                TextView statusText = v.findViewById(ResourceIds.debt_status);
                // The status view appears only for a nonzero DebtStatus.
                if (c.isNull(11) || c.getInt(11) == 0) {
                    statusText.setVisibility(View.GONE);
                } else {
                    statusText.setVisibility(View.VISIBLE);
                }
                super.bindChildView(v, context, c, isLastChild);
            }

            @Override
            protected void bindGroupView(View view, Context context, Cursor cursor, boolean b) {
                TextView dateView = view.findViewById(ResourceIds.group_date);
                // The group date at index 1 and the sum at index 2 are formatted here; setViewText
                // skips both ids, so super does not overwrite them.
                dateView.setText(AppUtils.formatTimestamp(activity, cursor.getLong(1)));

                TextView amountView = view.findViewById(ResourceIds.group_sum);
                double amount = cursor.getDouble(2);
                int digits = currentCurrencyDecimals();
                amountView.setText(AppUtils.formatAmountWithCurrency(
                        amount, activity.currentAccountName, digits));

                // The theme background is applied to the date view's parent container, not to the
                // date view itself.
                applyThemeBackground((View)dateView.getParent());

                super.bindGroupView(view, context, cursor, b);
            }


            @Override
            protected Cursor getChildrenCursor(Cursor groupCursor) {
                // Children are the rows whose MyDate equals the group's MyDate exactly; the long
                // is concatenated straight into the selection.
                return queryCursor(DETAIL_COLUMNS, "MyDate" + "=" + groupCursor.getLong(1), null);
            }

            @Override
            public void setViewText(TextView v, String text) {
                // Ids formatted in the bind methods return before super, leaving their text as the
                // bind methods set it.
                switch (v.getId()) {
                    case ResourceIds.group_date:
                        return;
                    case ResourceIds.total:
                    case ResourceIds.money:
                    case ResourceIds.overdue:
                    case ResourceIds.group_sum:
                    case ResourceIds.percent:
                        return;
                    case ResourceIds.account:
                        int iconId = 0;
                        if (v.getTag() != null) {
                            // A tagged account view gets three density-independent pixels of icon
                            // padding, rounded: density 2.0 gives 6.5, which is cast to 6.
                            iconId = (int) ((activity.density * 3) + 0.5f);
                        }
                        v.setCompoundDrawablePadding(iconId);
                        // No icon is shown when there is no tag or when mapMenuId finds no
                        // drawable for the converted code.
                        Drawable icon = v.getTag() == null
                                || AppUtils.mapMenuId(DateFormats.toOldCode((int) v.getTag())) == null
                                ? null :
                                ResourcesCompat.getDrawable(getResources(),
                                        AppUtils.mapMenuId(
                                                DateFormats.toOldCode((int) v.getTag())),
                                        null);
                        v.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                        break;
                }
                super.setViewText(v, text);
            }
        };
        // The footer must be inflated before onListUpdated runs, since that method writes the
        // count and totals into it.
        extraView = View.inflate(activity, ResourceIds2.list_footer, null);
        setupPremiumFooter(extraView);
        // The footer is either pinned below the list or scrolled as the list's last row, depending
        // on alwaysShowListFooter.
        if (alwaysShowListFooter) {
            // A pinned footer stays below the list; otherwise it scrolls as the list's last row.
            addBottomView(extraView);
        } else {
            listView.addFooterView(extraView);
        }
        setAdapter(treeAdapter);
        // Footer totals are computed synchronously at once, while the groups arrive later from the
        // asynchronous query below.
        onListUpdated();

        setActivityTitle(
                creditorsMode ? StringIds.creditors_title : StringIds.debtors_title);
        // Start an asynchronous query in the background to read the list of
        // groups.
        activity.executeQueryWithUri(this,
                SUM_COLUMNS,
                null,
                null,
                creditorsMode ? CreditorsGroupContract.CONTENT_URI : DebtorsGroupContract.CONTENT_URI);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle all of the possible menu actions.
        int itemId = item.getItemId();
        if (itemId == 2) {
            // While the premium banner is showing, the add action opens the premium screen on
            // slide 2 instead of the editor.
            if (premiumBanner == null || premiumBanner.getVisibility() == View.GONE) {
                activity.launchActivityWithCallback(CreditorsEditor.class, 1,
                        null, null, new Intent(Intent.ACTION_INSERT, dataUri));
            } else {
                Intent intent = new Intent(this.activity, PremiumActivity.class);
                intent.putExtra("premiumSlide", 2);
                startActivity(intent);
            }
            return true;
        } else if (itemId == 3) {
            // Request code 2 is used for the filter screen, and the current filter extras are
            // passed so it opens with them filled in.
            activity.launchActivityWithCallback(CreditorsFilter.class, 2, null, null,
                    listFilter != null ? new Intent().setData(dataUri).putExtras(listFilter)
                            : new Intent().setData(dataUri));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Edit actions are built only when the list has groups and the current selection is a
        // child row.
        boolean haveItems = getAdapter()!=null && getAdapter().getGroupCount() > 0;

        // If there are any entries in the list (which implies that one of
        // them is selected), then we need to generate the actions that
        // can be performed on the current selection.  This will be a combination
        // of our own specific actions along with any extensions that can be
        // found.
        if (haveItems &&
                ExpandableListView.getPackedPositionType(getSelectedPosition())
                        == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            // This is the selected item.
            Uri uri = ContentUris.withAppendedId(dataUri, getSelectedItemId());

            // Build menu...  always starts with the EDIT action...
            Intent[] specifics = new Intent[1];
            // The specific EDIT intent comes first, so items[0] receives its menu item when
            // addIntentOptions fills the array.
            specifics[0] = new Intent(Intent.ACTION_EDIT, uri);
            MenuItem[] items = new MenuItem[1];

            // ... is followed by whatever other actions are available...
            Intent intent = new Intent(null, uri);
            intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
            menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, null, specifics, intent, 0, items);

            // Give a shortcut to the edit action.
            if (items[0] != null) {
                // The edit item gets a shortcut and an icon only when it was actually created.
                items[0].setShortcut('1', 'e');
                items[0].setIcon(AppUtils.editIcon);
            }
        } else {
            // If inactive, remove all actions from the menu.
            menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
        }

    }

}
