/*
 * Shows the user's accounts as an expandable list and lets the user hide, delete, edit and add
 * them. refreshData rebuilds a SimpleCursorTreeAdapter each time it runs. The adapter's layouts
 * and the extra incomes/expenses detail depend on shortListMode, which is read from preferences,
 * and the account query's filter depends on showHidden. Each group row shows an account's totals.
 * When hasDetails finds a nonzero component, a child row lists the balance components. A footer
 * shows the account count and summed incomes, expenses and total from a separate sum query.
 * Deleting an account flags its row and then removes or resets the rows tied to it. Menu items
 * write preferences or flip showHidden, then call refreshData and invalidate the options menu so
 * both list and checkmarks match the new state.
 */
package com.midabex.homebuh.lists;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.midabex.homebuh.ColorIds2;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.parcel.TransferRecord;
import com.midabex.homebuh.ui.activity.AccountEditor;
import com.midabex.homebuh.ui.activity.BaseActivity;
import com.midabex.homebuh.ui.activity.BaseListActivity;
import com.midabex.homebuh.ui.activity.PremiumActivity;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.homebuh.util.DateFormats;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The index comment above ACCOUNT_COLUMNS matches the positions the adapter reads from group
 * cursors: 4 is the name, 5 to 16 are the amounts and 17 is the hidden flag. Reordering the array
 * would shift every getDouble/getInt call below.
 */
public class AccountsListFragment extends ExpandableCursorFragment {
    //--- 0      1       2          3       4          5              6          7           8        9        10
    private static final String[] ACCOUNT_COLUMNS = { "_id", "Name", "Name_id", "Note", "Account", "StartBalans", "Incomes", "Expenses", "Total", "Image", "Exchange",
    //--- 11                12           13               14         15             16       17
            "AccountTransfer", "Creditors", "CreditorsBack", "Debtors", "DebtorsBack", "Other", "Hidden"};

    /**
     * Holds the list's built-in group indicator drawable, captured in onCreateView. If it stays
     * null, getGroupView hides every indicator image.
     */
    Drawable groupIndicator = null;

    /**
     * Recomputed from the "shortListAccountsMode" preference on each refreshData. True only for
     * the value "2". It selects the short layouts and makes incomes/expenses count as details.
     */
    Boolean shortListMode;
    /**
     * Flipped by menu items 26/27. When true, both the list query and the footer sum query pass
     * the selection "Hidden is not null". When false, they pass no selection.
     */
    Boolean showHidden;

    /**
     * Both flags start false. refreshData then replaces shortListMode from preferences before any
     * binding happens.
     */
    public AccountsListFragment() {
        shortListMode = false;
        showHidden = false;
    }

    /**
     * Marks SMS journal rows whose SmsAccountName equals the argument as not added to the
     * database, and detaches them by setting SmsIdTransaction to -1. deleteAccountData passes a
     * TransferRecord's detail here, not the account id.
     */
    private static void resetSmsByAccountName(Activity activity, String AccountId) {
        ContentValues values;
        values = new ContentValues();
        values.put("SmsAddedToDb", 0);
        values.put("SmsIdTransaction", -1);
        activity.getContentResolver().update(HomeBuhContract.SMSJournalContract.contentUri,
                values, "SmsAccountName = ?",
                new String[] { AccountId });
    }

    /**
     * Resets the SMS rows that point to a transfer touching the account. Only rows with
     * SmsTypeVariant "2" are reset, and one update runs per transfer id. It must run before
     * deleteAccountTransactions, because getTransferIds reads the transfer rows that
     * deleteAccountTransactions deletes.
     */
    private static void resetSmsByTransferIds(Activity activity, String AccountId) {
        ContentValues values;
        values = new ContentValues();
        values.put("SmsAddedToDb", 0);
        // -1 is the same detached marker the other reset methods write.
        final int NON_EXISTING_ID = -1;
        values.put("SmsIdTransaction", NON_EXISTING_ID);
        List<String> transferIds = getTransferIds(activity, AccountId);
        for (int i = 0; i < transferIds.size(); i++) {
            activity.getContentResolver().update(
                    HomeBuhContract.SMSJournalContract.contentUri,
                    values,
                    "SmsIdTransaction = ? AND SmsTypeVariant = ?",
                    new String[] { transferIds.get(i), "2" });
        }
    }

    /**
     * Resets SMS rows whose outgoing or incoming account name is the prefixed id. For example,
     * account 7 matches SmsAccountNameOut or SmsAccountNameIn equal to "ACCOUNT_7".
     */
    private static void resetSmsByAccountNames(Activity activity, String AccountId) {
        ContentValues values;
        values = new ContentValues();
        values.put("SmsAddedToDb", 0);
        values.put("SmsIdTransaction", -1);
        activity.getContentResolver().update(HomeBuhContract.SMSJournalContract.contentUri,
                values, "SmsAccountNameOut = ? OR SmsAccountNameIn = ?",
                new String[] { "ACCOUNT_" + AccountId, "ACCOUNT_" + AccountId });
    }

    /**
     * Full cleanup after an account is flagged Deleted. The steps run in order: QR codes for the
     * account's expenses, SMS links to its transfers, the expenses, incomes and transfers
     * themselves, SMS rows naming the account, and finally card numbers and SMS rows tied to
     * matching TransferRecords.
     */
    private void deleteAccountData(Uri toDelete,
                                   Activity activity) {
        if (toDelete != null) {
            ContentResolver content = activity.getContentResolver();
            // The id is the last path segment of the URI string. For example, ".../accounts/12"
            // gives "12".
            String[] parts = toDelete.toString().split("/");
            String accountId = parts[parts.length - 1];
            List<TransferRecord> data = ((BaseActivity) activity)
                    .loadAccounts();
            // When loadAccounts returns null, none of the cleanup runs. Only the Deleted flag the
            // caller already wrote remains.
            if (data != null) {
                deleteAccountBalances(activity, accountId);
                resetSmsByTransferIds(activity, accountId);
                deleteAccountTransactions(activity, accountId);
                resetSmsByAccountNames(activity, accountId);
                // Records match when their label equals the account id. The card-number update
                // depends only on accountId, so several matching records repeat the same update.
                for (TransferRecord rec : data) {
                    if (rec.getLabel().equals(accountId)) {
                        ContentValues values;
                        values = new ContentValues();
                        values.put("Deleted", 1);
                        content.update(HomeBuhContract.CardNumbersContract.contentUri,
                                values, "AccountId=?",
                                new String[] { accountId });
                        resetSmsByAccountName(activity, rec.getDetail());
                    }
                }
            }
        }
    }

    /**
     * Used on the hide path of the dialog. It only flags the account's card numbers as Deleted and
     * leaves transactions and SMS rows untouched. The id is taken from the URI the same way as in
     * deleteAccountData.
     */
    private void markAccountDeleted(Uri toDelete, Activity activity) {
        if (toDelete != null) {
            ContentResolver content = activity.getContentResolver();
            String[] parts = toDelete.toString().split("/");
            String accountId = parts[parts.length - 1];
            List<TransferRecord> data = ((BaseActivity) activity)
                    .loadAccounts();
            for (TransferRecord rec : data) {
                if (rec.getLabel().equals(accountId)) {
                    ContentValues values;
                    values = new ContentValues();
                    values.put("Deleted", 1);
                    content.update(HomeBuhContract.CardNumbersContract.contentUri,
                            values, "AccountId=?",
                            new String[] { accountId });
                }
            }
        }
    }

    /**
     * Deletes expenses and incomes whose Account equals the id, and transfers where the account is
     * on either side. deleteAccountData calls it after both QR-code deletion and transfer-linked
     * SMS reset, since both read rows removed here.
     */
    private static void deleteAccountTransactions(Activity activity, String accountId) {
        activity.getContentResolver().delete(
                HomeBuhContract.ExpensesContract.contentUri,
                "Account = ? ",
                new String[] { accountId });
        activity.getContentResolver().delete(
                HomeBuhContract.IncomesContract.contentUri,
                "Account = ? ",
                new String[] { accountId });

        activity.getContentResolver().delete(
                HomeBuhContract.AccountTransferContract.contentUri,
                "AccountIn = ? OR AccountOut = ? ",
                new String[] { accountId, accountId });
    }

    /**
     * Deletes, through AppUtils.deleteExpenseQrCode, the QR code of every raw expense row whose
     * Account matches. Nothing else is removed.
     */
    private static void deleteAccountBalances(Activity activity, String AccountId) {
        Cursor expensesQrCodes = activity.getContentResolver().query(
                HomeBuhContract.ExpensesRawContract.contentUri,
                new String[] { "_id", "Account" },
                "Account = ?", new String[] { AccountId }, null);
        if (expensesQrCodes != null) {
            // The count check guarantees a first row. moveToNext places the cursor on it, the
            // do-while then visits each row once, and an empty result skips the loop. The cursor
            // is closed in both cases.
            if (expensesQrCodes.getCount() > 0) {
                expensesQrCodes.moveToNext();
                do {
                    AppUtils.deleteExpenseQrCode(
                            activity,
                            expensesQrCodes.getInt(expensesQrCodes
                                    .getColumnIndex("_id")));
                } while (expensesQrCodes.moveToNext());
            }
            expensesQrCodes.close();
        }
    }

    /**
     * Returns the _id strings of transfers where the account is either the source or the target.
     * The list is empty when the query returns null or no rows.
     */
    private static List<String> getTransferIds(Activity activity, String AccountId) {
        List<String> transferIds = new ArrayList<String>();
        Cursor transferCursor = activity.getContentResolver().query(
                HomeBuhContract.AccountTransferContract.contentUri,
                new String[] { "_id", "AccountIn", "AccountOut" },
                "AccountTransfer.AccountIn = ? OR AccountTransfer.AccountOut = ?",
                new String[] { AccountId, AccountId }, null);
        if (transferCursor != null) {
            while (transferCursor.moveToNext()) {
                transferIds
                        .add(transferCursor.getString(transferCursor
                                .getColumnIndexOrThrow("_id")));
            }
            transferCursor.close();
        }
        return transferIds;
    }

    /**
     * The checkbox chooses between the two paths. Checked sets Hidden=1 on the account row and
     * flags its card numbers. Unchecked sets Deleted=1 on the row and runs the full cascade in
     * deleteAccountData. setResult true finishes the hosting activity afterwards. The context menu
     * passes false so the list stays open.
     */
    private void onHideOrDeleteConfirmed( CheckBox cb, Activity activity, Uri uri, Boolean setResult, DialogInterface dialog, int w ) {
        boolean hideOnly = cb.isChecked();
        if ( hideOnly ) {
            ContentValues values;
            values = new ContentValues();
            values.put( "Hidden", 1 );
            activity.getContentResolver().update(
                    uri,
                    values, null, null);
            this.markAccountDeleted(uri, activity);
        } else {
            ContentValues values;
            values = new ContentValues();
            values.put("Deleted", 1);
            activity.getContentResolver().update(
                    uri,
                    values, null, null);
            this.deleteAccountData(uri, activity);
        }
        if (setResult) {
            activity.finish();
        }
    }

    /**
     * Builds a confirm dialog whose checkbox turns deletion into hiding. The negative button does
     * nothing beyond closing the dialog.
     */
    public void showHideOrDeleteDialog(Activity activity, ViewGroup rootView,
                                       Uri uri, Boolean setResult) {
        View dialogView;
        dialogView = activity.getLayoutInflater().inflate( ResourceIds2.dialogDeleteAccount,
                (ViewGroup) rootView.findViewById(ResourceIds.resourceId2131362674));
        TextView tv = dialogView.findViewById( ResourceIds.resourceId2131362419 );
        tv.setText( StringIds.deleteAccountMessage );
        CheckBox cb = dialogView.findViewById( ResourceIds.resourceId2131361843 );
        cb.setText( StringIds.hideAccountOption );
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(activity);
        // The lambda captures the checkbox itself, so its state is read when confirm is pressed,
        // not when the dialog is built.
        builder.setPositiveButton( StringIds.dialogConfirm, (dialog, w) ->
        this.onHideOrDeleteConfirmed( cb, activity, uri, setResult, dialog, w ) )
        .setNegativeButton( StringIds.dialogCancel, (dialog, w) -> {} )
        .setView(dialogView);
        AlertDialog show = builder.show();
        // Ties the shown dialog to the activity that opened it.
        show.setOwnerActivity(activity);
    }
    /**
     * Rebuilds the whole adapter. It drops the old group cursor, rereads the list mode, creates a
     * new anonymous SimpleCursorTreeAdapter with no group cursor, installs it, and then starts the
     * account query through executeQueryWithUri.
     */
    @Override
    public void refreshData() {
        // changeCursor(null) detaches and closes the previous group cursor before that adapter is
        // replaced.
        if (treeAdapter != null) treeAdapter.changeCursor(null);
        // A missing preference defaults to "1", the full layout. Only "2" selects the short one.
        final String sortMode = PreferenceManager.getDefaultSharedPreferences( this.activity ).getString("shortListAccountsMode", "1");
        Objects.requireNonNull(sortMode);
        shortListMode = sortMode.equals("2");
        // Of all the mapped views, only the Note view gets its text from the base class.
        // setViewText skips every other group id and all nine child ids, and the bind methods
        // below format those amounts themselves.
        treeAdapter = new SimpleCursorTreeAdapter(
                activity,
                null, // mGroupsCursor = null
                shortListMode ? ResourceIds2.accountGroupShort : ResourceIds2.accountGroup, // Layout for group
                new String[]{   "Account",
                                "Note",
                                "Incomes",
                                "Expenses",
                                "Total",
                                "Other" },
                new int[]{ ResourceIds.resourceId2131361878,
                           ResourceIds.resourceId2131362486,
                           ResourceIds.resourceId2131362307,
                           ResourceIds.resourceId2131362200,
                           ResourceIds.resourceId2131362890,
                           ResourceIds.resourceId2131362500 },
                shortListMode ? ResourceIds2.accountChildShort : ResourceIds2.accountChild, // Layout for child
                new String[] { "Expenses",
                               "Incomes",
                               "Exchange",
                               "AccountTransfer",
                               "Creditors",
                               "CreditorsBack",
                               "Debtors",
                               "DebtorsBack",
                               "StartBalans"
                              },
                new int[]{ ResourceIds.resourceId2131362200,
                            ResourceIds.resourceId2131362307,
                            ResourceIds.resourceId2131362193,
                            ResourceIds.resourceId2131361898,
                            ResourceIds.resourceId2131362062,
                            ResourceIds.resourceId2131362063,
                            ResourceIds.resourceId2131362103,
                            ResourceIds.resourceId2131362104,
                            ResourceIds.resourceId2131362782 }
                ) {
            // Hidden accounts are drawn at alpha 70 out of 255. normalColor and dimmedColor start
            // null and are filled from the first group's balance view in bindGroupView. dimText
            // and restoreText then apply them.
            final int dimAlpha = 70;
            ColorStateList normalColor = null;
            ColorStateList dimmedColor = null;

            // The row's tag is the account URI set in bindGroupView, so a tap opens AccountEditor
            // on that account for editing.
            private void openEditorFromRow(View view) {
                Uri uri = (Uri) view.getTag();
                AccountsListFragment.this.activity.launchActivityWithCallback(
                        AccountEditor.class, 1, null, null,
                        new Intent(Intent.ACTION_EDIT, uri));
            }

            // Same as openEditorFromRow, but for the add button in layouts without the
            // incomes/expenses lines. Its tag is set in the else branch of bindGroupView.
            private void openEditorFromButton(View view) {
                Uri uri = (Uri) view.getTag();
                AccountsListFragment.this.activity.launchActivityWithCallback(
                        AccountEditor.class, 1, null, null,
                        new Intent(Intent.ACTION_EDIT, uri));
            }

            // True when any component from column 5 (StartBalans) or columns 10 to 15 (Exchange
            // through DebtorsBack) is nonzero. In short mode, nonzero incomes (6) or expenses (7)
            // also count. For example, an account with only incomes of 100 has no details in full
            // mode, but has details in short mode. The result decides both whether a child cursor
            // is queried and whether the Other column shows.
            Boolean hasDetails( Cursor cur ) {
                if ( cur.getDouble(5) != 0 ||
                         cur.getDouble(10) != 0 ||
                         cur.getDouble(11) != 0 ||
                         cur.getDouble(12) != 0 ||
                         cur.getDouble(13) != 0 ||
                         cur.getDouble(14) != 0 ||
                         cur.getDouble(15) != 0 ) return true;
                if ( !shortListMode ) return false;
                //-- do we have either incomes or expenses?
                return cur.getDouble( 7 ) != 0
                        ||
                    cur.getDouble( 6 ) != 0;
            }
            // Formats each balance component of the child row with the current currency's digit
            // count. The LinearLayout holding each value is hidden when the value is exactly zero,
            // so only nonzero components remain visible.
            @Override
            public void bindChildView(View view, Context context, Cursor cursor,
                                      boolean isLastChild) {
                // getCurrentCurrency must return a numeric string, since Long.parseLong throws on
                // null or non-numeric text. Only the first element of the decimals list is used.
                List<Integer> decimals = AppUtils.getCurrencyDecimals( activity,
                        Long.parseLong(activity.getCurrentCurrency() ) );
                int digits = decimals.get(0);
                TextView saldo = view.findViewById(ResourceIds.resourceId2131362782);
                saldo.setText(AppUtils.formatAmountWithCurrency(cursor.getDouble(5),
                        AccountsListFragment.this.activity.currentAccountName,
                        digits));
                ((LinearLayout) saldo.getParent()).setVisibility((cursor.getDouble(5) != 0) ? View.VISIBLE : View.GONE);
                TextView exchange = view.findViewById(ResourceIds.resourceId2131362193);
                exchange.setText(AppUtils.formatAmountWithCurrency(
                        cursor.getDouble(10),
                        AccountsListFragment.this.activity.currentAccountName,
                        digits));
                ((LinearLayout) exchange.getParent()).setVisibility((cursor.getDouble(10) != 0) ? View.VISIBLE : View.GONE);
                TextView accountTransfers = view.findViewById(ResourceIds.resourceId2131361898);
                accountTransfers.setText(AppUtils.formatAmountWithCurrency(
                        cursor.getDouble(11),
                        AccountsListFragment.this.activity.currentAccountName,
                        digits));
                ((LinearLayout) accountTransfers.getParent()).setVisibility((cursor.getDouble(11) != 0) ? View.VISIBLE : View.GONE);
                TextView creditors = view.findViewById(ResourceIds.resourceId2131362062);
                creditors.setText(AppUtils.formatAmountWithCurrency(
                        cursor.getDouble(12),
                        AccountsListFragment.this.activity.currentAccountName,
                        digits));
                ((LinearLayout) creditors.getParent()).setVisibility((cursor.getDouble(12) != 0) ? View.VISIBLE : View.GONE);
                TextView creditorsBack = view.findViewById(ResourceIds.resourceId2131362063);
                // CreditorsBack and Debtors are shown with their sign flipped. For example, a
                // stored 50 displays as -50, while the other components display as stored.
                creditorsBack.setText(AppUtils.formatAmountWithCurrency(
                        -1*cursor.getDouble(13),
                        AccountsListFragment.this.activity.currentAccountName,
                        digits));
                ((LinearLayout) creditorsBack.getParent()).setVisibility((cursor.getDouble(13) != 0) ? View.VISIBLE : View.GONE);
                TextView debtors = view.findViewById(ResourceIds.resourceId2131362103);
                debtors.setText(AppUtils.formatAmountWithCurrency(
                        -1*cursor.getDouble(14),
                        AccountsListFragment.this.activity.currentAccountName,
                        digits));
                ((LinearLayout) debtors.getParent()).setVisibility((cursor.getDouble(14) != 0) ? View.VISIBLE : View.GONE);
                TextView debtorsBack = view.findViewById(ResourceIds.resourceId2131362104);
                debtorsBack.setText(AppUtils.formatAmountWithCurrency(
                        cursor.getDouble(15),
                        AccountsListFragment.this.activity.currentAccountName,
                        digits));
                ((LinearLayout) debtorsBack.getParent()).setVisibility((cursor.getDouble(15) != 0) ? View.VISIBLE : View.GONE);
                // The short child layout also lists incomes and expenses, each hidden when zero.
                if ( shortListMode ) {
                    TextView expenses = view.findViewById(ResourceIds.resourceId2131362200);
                    expenses.setText(AppUtils.formatAmountWithCurrency(
                            cursor.getDouble(7),
                            AccountsListFragment.this.activity.currentAccountName,
                            digits));
                    ((LinearLayout) expenses.getParent()).setVisibility((cursor.getDouble(7) != 0) ? View.VISIBLE : View.GONE);
                    TextView incomes = view.findViewById(ResourceIds.resourceId2131362307);
                    incomes.setText(AppUtils.formatAmountWithCurrency(
                            cursor.getDouble(6),
                            AccountsListFragment.this.activity.currentAccountName,
                            digits));
                    ((LinearLayout) incomes.getParent()).setVisibility((cursor.getDouble(6) != 0) ? View.VISIBLE : View.GONE);
                }

                // Recycled views may still carry the dimmed or normal colors of another account,
                // so every bind sets one or the other explicitly from the hidden flag in column
                // 17.
                if (cursor.getInt(17) != 0) {
                    dimText(view);
                } else {
                    restoreText(view);
                }
                // The base class runs last. Because setViewText skips all child ids, it does not
                // overwrite the amounts formatted above.
                super.bindChildView( view, context, cursor, isLastChild );
            }

            // Binds the group row. If the layout has no account-name view, it returns before
            // anything else is set. Otherwise it sets the icon, name, total and its color, the
            // incomes/expenses or add-button area, and the note, and then runs the base mapping.
            @Override
            protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
                List<Integer> decimals = AppUtils.getCurrencyDecimals( activity,
                        Long.parseLong(activity.getCurrentCurrency() ) );
                int digits = decimals.get(0);
                TextView text = view.findViewById( ResourceIds.resourceId2131361878 );
                if (text == null) {
                    return;
                }
                Drawable image = null;
                // Column 9 holds an image code. It is passed through DateFormats.toOldCode and
                // AppUtils.mapMenuId to get a drawable resource id, and a null mapping falls back
                // to 0.
                Integer imgIdx = AppUtils.mapMenuId(DateFormats.toOldCode(cursor
                        .getInt(9)));
                Log.d("debug", "imgIdx = " + imgIdx);
                if (imgIdx == null) {
                    imgIdx = 0;
                }
                // A drawable is loaded only when column 9 is non-null; otherwise the name shows no
                // icon. Hidden accounts get a BitmapDrawable copy with alpha set on the copy, so
                // the drawable returned by ContextCompat is not given the alpha.
                if (!cursor.isNull(9)) {
                    // This is 3 dp rounded to pixels. For example, density 2.0 gives 6.5, which
                    // truncates to 6 px.
                    text.setCompoundDrawablePadding((int) (AccountsListFragment.this.activity.density * 3 + 0.5f));
                    image = ContextCompat.getDrawable(AccountsListFragment.this.activity, imgIdx);
                    if ( image != null && cursor.getInt(17) != 0) {
                        Bitmap accountIcon = AccountsListFragment.this.drawableToBitmap( image );
                        image = new BitmapDrawable( getResources(), accountIcon );
                        image.setAlpha( dimAlpha );
                    }
                }

                text.setCompoundDrawablesWithIntrinsicBounds( image,
                        null, null, null);
                text.setText(cursor.getString(4));

                TextView groupBalance = view.findViewById(ResourceIds.resourceId2131362890 );
                // The colors are captured before dimText runs below. Otherwise a hidden first row
                // would record its already-dimmed color as the normal one.
                if (this.normalColor == null) {
                    this.normalColor = groupBalance.getTextColors();
                    this.dimmedColor = this.normalColor.withAlpha(dimAlpha);
                }
                boolean isHidden =  cursor.getInt(17) != 0;
                if (isHidden) {
                    dimText(view);
                } else {
                    restoreText(view);
                }

                groupBalance.setText( AppUtils.formatAmountWithCurrency( cursor.getDouble(8),
                        AccountsListFragment.this.activity.currentAccountName,
                        digits ) );
                // Any total of -0.01 or less turns red, with alpha 70 when hidden and 255
                // otherwise. For example, -0.02 is red, while -0.005 keeps the normal or dimmed
                // color.
                if (getCursor().getDouble(8) <= -0.01 ) {
                    //---However small negative total will be red
                    groupBalance.setTextColor(
                            ColorUtils.setAlphaComponent(context.getResources().getColor(ColorIds2.negativeAmount), isHidden ? dimAlpha : 255));
                } else {
                    groupBalance.setTextColor(isHidden ? this.dimmedColor : normalColor);
                }
                //==========================
                //Incomes / Expenses lines
                //==========================
                TextView expenses = view.findViewById(ResourceIds.resourceId2131362200);
                // The expenses view is present only in some group layouts. When it is absent, the
                // else branch wires the add button instead.
                if ( expenses != null ) {
                    expenses.setText(AppUtils.formatAmountWithCurrency(
                            cursor.getDouble(7),
                            AccountsListFragment.this.activity.currentAccountName,
                            digits));
                    TextView incomes = view.findViewById(ResourceIds.resourceId2131362307);
                    incomes.setText(AppUtils.formatAmountWithCurrency(
                            cursor.getDouble(6),
                            AccountsListFragment.this.activity.currentAccountName,
                            digits));
                    // Climbs three parents from the incomes view to the row holding the
                    // incomes/expenses block. That row is tagged with the account URI so a tap
                    // opens the editor. The long-click listener returns false, leaving long
                    // presses unconsumed.
                    LinearLayout expensesIncomes = (LinearLayout) incomes.getParent().getParent().getParent();
                    expensesIncomes.setTag(ContentUris.withAppendedId(AccountsListFragment.this.dataUri, cursor.getLong(0)));
                    expensesIncomes.setOnClickListener(this::openEditorFromRow);
                    expensesIncomes.setOnLongClickListener(tagged_view -> false);
                    //==========================
                    //Other column TextView
                    //==========================
                    TextView otherMoney = view.findViewById(ResourceIds.resourceId2131362500);
                    otherMoney.setText(AppUtils.formatAmountWithCurrency(
                            cursor.getDouble(16),
                            AccountsListFragment.this.activity.currentAccountName,
                            digits));
                    LinearLayout otherColumnLinearLayout = (LinearLayout) otherMoney.getParent();
                    // The Other column appears only when hasDetails is true, which matches when
                    // the group can expand.
                    otherColumnLinearLayout.setVisibility( hasDetails( cursor ) ? View.VISIBLE : View.GONE );
                    Double otherTotal = getCursor().getDouble(16);
                    // Three cases decide the Other column. Values of -0.01 or less are red. Values
                    // of 0.01 or more use the normal color. Anything in between, such as -0.004,
                    // is rewritten as a formatted 0 in the normal color.
                    if ( otherTotal <= -0.01 ) {
                        //---However small negative total will be red
                        otherMoney.setTextColor(
                                ColorUtils.setAlphaComponent(context.getResources().getColor(ColorIds2.negativeAmount), isHidden ? dimAlpha : 255));
                    } else if ( otherTotal >= 0.01 ){
                        otherMoney.setTextColor( isHidden ? this.dimmedColor : normalColor );
                    } else {
                        otherMoney.setTextColor( isHidden ? this.dimmedColor : normalColor );
                        otherMoney.setText( AppUtils.formatAmountWithCurrency( 0.,
                                AccountsListFragment.this.activity.currentAccountName,
                                digits ));
                    }
                    // The incomes/expenses lines are hidden only when both amounts are exactly
                    // zero.
                    LinearLayout incExpLines = (LinearLayout) expenses.getParent().getParent();
                    incExpLines.setVisibility(
                            ( cursor.getDouble( 7 ) == 0. && cursor.getDouble( 6 ) == 0. ) ? View.GONE : View.VISIBLE );

                } else {
                    // Layouts without the expenses view have an add button instead, tagged with
                    // the account URI. getGroupView shows it only while the group is expanded.
                    ImageButton addButton = view.findViewById( ResourceIds.resourceId2131362174 );
                    addButton.setTag(ContentUris.withAppendedId(AccountsListFragment.this.dataUri, cursor.getLong(0)));
                    addButton.setOnClickListener(this::openEditorFromButton);
                }

                TextView note = view.findViewById( ResourceIds.resourceId2131362486 );
                // The note is hidden when it is null or contains only whitespace.
                note.setVisibility( cursor.isNull(3) || cursor.getString(3).trim().isEmpty() ? View.GONE : View.VISIBLE );
                // The base class runs after the custom binding. Its mapping only touches the Note
                // text, because setViewText filters out the name and amount ids.
                super.bindGroupView(view, context, cursor, isExpanded);
            }

            // Recursively applies dimmedColor to every TextView in the subtree. Other views are
            // skipped, and ViewGroups are walked child by child.
            void dimText(View view ) {
                if ( view instanceof TextView ) {
                    ((TextView)view).setTextColor( this.dimmedColor );
                } else if ( view instanceof ViewGroup ){
                    for ( int i = 0; i < ((ViewGroup) view).getChildCount(); ++i ) {
                        dimText( ( ( ViewGroup ) view ).getChildAt( i ) );
                    }
                }
            }
            // Returning null gives the group no children. getChildrenCount is then 0, so
            // getGroupView hides the indicator for that group.
            @Override
            protected Cursor getChildrenCursor( Cursor groupCursor ) {
                if ( !hasDetails ( groupCursor ) ) return null;
                return AccountsListFragment.this.queryChildrenCursor( groupCursor );
            }

            // Draws the expand indicator into the row's own ImageView instead of the list's
            // built-in one, which onCreateView removed. Groups with no children, or cases where no
            // drawable was captured, leave the image invisible.
            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                View result = super.getGroupView( groupPosition, isExpanded, convertView, parent );
                View v = result.findViewById( ResourceIds.resourceId2131362310 );
                if ( v != null ) {
                    ImageView indicator = (ImageView) v;
                    int childrenCount = getChildrenCount( groupPosition );
                    if(childrenCount == 0 || groupIndicator == null) {
                        indicator.setVisibility(View.INVISIBLE);
                    }
                    else {
                        // The state set at index 1 is used when the group is expanded and index 0
                        // otherwise. The drawable is then rendered to a new bitmap for each call.
                        groupIndicator.setState( TransactionListFragment2.STATE_SETS[isExpanded?1:0]);
                        indicator.setImageBitmap(AccountsListFragment.this.drawableToBitmap(groupIndicator));
                        indicator.setVisibility(View.VISIBLE);
                    }
                }

                ImageButton addButton = result.findViewById(ResourceIds.resourceId2131362174) ;
                if ( addButton != null ) {
                    // A focusable button inside a list row would take focus and clicks away from
                    // the row. Turning both focus modes off keeps group taps working.
                    addButton.setFocusable( false );
                    addButton.setFocusableInTouchMode( false );
                    //---Show the button only when the group is expanded
                    addButton.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                }
                return result;
            }

            // Mirror of dimText. It resets every TextView in the subtree to normalColor, undoing
            // dimming left on recycled views.
            void restoreText(View view ) {
                if ( view instanceof TextView ) {
                    ((TextView)view).setTextColor( this.normalColor );
                } else if ( view instanceof ViewGroup ){
                    for ( int i = 0; i < ((ViewGroup) view).getChildCount(); ++i ) {
                        restoreText( ( ( ViewGroup ) view ).getChildAt( i ) );
                    }
                }            }

            @Override
            public void setViewText( TextView view, String text ) {
                //--- amount and name columns are filled in bindGroupView / bindChildView
                int id = view.getId();
                if ( id != ResourceIds.resourceId2131362200 // Expenses
                        && id != ResourceIds.resourceId2131362890 // Total
                        && id != ResourceIds.resourceId2131362500 // Other
                        && id != ResourceIds.resourceId2131362307 // Incomes
                        && id != ResourceIds.resourceId2131362062 // Creditors
                        && id != ResourceIds.resourceId2131362063 // Creditors/Return
                        && id != ResourceIds.resourceId2131362103 // Debtors
                        && id != ResourceIds.resourceId2131362104 // Debtors/Return
                        && id != ResourceIds.resourceId2131362193 // Exchange
                        && id != ResourceIds.resourceId2131361898 // Account Transfers
                        && id != ResourceIds.resourceId2131362782 // Starting balance
                        && id != ResourceIds.resourceId2131361878 ) { // Account name
                    super.setViewText( view, text );
                }
            }
        };
        // The new adapter is installed before the query starts, so its result binds into this
        // adapter rather than the replaced one.
        this.setAdapter(this.treeAdapter);

        this.activity.executeQueryWithUri(this,
                ACCOUNT_COLUMNS,
                showHidden ? "Hidden is not null" : null,
                null,
                this.dataUri
        );
    }

    /**
     * Result code 1 rebuilds the list and notifies observers of the per-date account details URI
     * so they can reload. Every other code goes to the superclass.
     */
    @Override
    public void onResultReceived( Intent intent, Integer resultCode ) {
        switch ( resultCode ) {
            case 1 -> {
                this.refreshData();
                this.activity.getContentResolver().notifyChange(HomeBuhContract.AccountsDetailsByDateContract.contentUri, null);
            }
            default -> super.onResultReceived( intent, resultCode );
        }
    }

    /**
     * Fills the footer from a single row of the sum URI, read by position: 0 is the count, 2
     * expenses, 3 incomes and 4 the total. All values stay zero when the cursor is null or empty.
     * The cursor is closed in the finally block even if a read throws.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onListUpdated() {
        Cursor cursor = this.activity.getContentResolver().query(
                HomeBuhContract.AccountsDetailsSumContract.contentUri,
                null,
                showHidden ? "Hidden is not null" : null,
                null,
                null
        );

        double saldoSum = 0.,
                incomesSum = 0.,
                expensesSum = 0.;
        long count = 0L;
        if ( cursor != null ) {
            try {
                if ( cursor.moveToFirst() ) {
                    saldoSum = cursor.getDouble(4);
                    incomesSum = cursor.getDouble(3);
                    expensesSum = cursor.getDouble(2);
                    count = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        //---Showing the number of accounts
        TextView textView = this.extraView.findViewById( ResourceIds.resourceId2131362515 );
        textView.setText(getText( StringIds.accountsCountLabel) .toString() + " " + count);
        // The digit count comes from the current currency when one is set, and falls back to 2
        // otherwise.
        Integer decimals = null;
        if ( this.activity.getCurrentCurrency()!=null ) decimals = AppUtils.getCurrencyDecimals(
                this.activity,
                Long.parseLong( this.activity.getCurrentCurrency() ) ).get(0);
        if ( decimals == null ) decimals = 2;
        TextView textView1 = this.extraView.findViewById( ResourceIds.resourceId2131362234 );
        // Produces three lines: incomes, expenses and total, each label followed by a space and
        // the formatted number.
        textView1.setText(getText( StringIds.incomesLabel) .toString() + " " + AppUtils.formatNumber( incomesSum, decimals) +
                "\n"
                + getText( StringIds.expensesLabel).toString() + " " + AppUtils.formatNumber( expensesSum, decimals) +
                "\n"
                + getText( StringIds.totalLabel).toString() + " " + AppUtils.formatNumber( saldoSum, decimals));
    }

    /**
     * Handles only items created in onCreateContextMenu, which all use group randomId, so other
     * fragments' items return false. menuInfo.id is the group's row id. Item 5 opens the editor, 1
     * opens the hide-or-delete dialog without finishing the activity, and 24/25 write Hidden as 1
     * or 0 directly on the account row.
     */
    @Override
    public boolean onContextItemSelected( MenuItem item) {
        ExpandableListView.ExpandableListContextMenuInfo menuInfo;
        if (item.getGroupId() != randomId) {
            return false;
        }
        try {
            menuInfo = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e( "AccountsList", "bad menuInfo", e );
            return false;
        }
        switch ( item.getItemId() ) {
            default -> { return false; }
            case 5 -> {
                this.activity.launchActivityWithCallback( AccountEditor.class, 1, null, null,
                        new Intent(Intent.ACTION_EDIT,
                        ContentUris.withAppendedId( this.dataUri, menuInfo.id ) ) );
                return true;
            }
            case 1 -> {
                Uri uri = ContentUris.withAppendedId(this.dataUri, menuInfo.id);
                showHideOrDeleteDialog(this.activity, (ViewGroup) this.rootView, uri, false);
                return true;
            }
            // Unlike the dialog's hide path, this writes only the Hidden column and does not flag
            // card numbers.
            case 24 -> {
                Uri uri = ContentUris.withAppendedId(this.dataUri, menuInfo.id);
                ContentValues values = new ContentValues();
                values.put("Hidden", 1);
                this.activity.getContentResolver().update(
                        uri,
                        values, null, null);
                return true;
            }
            case 25 -> {
                Uri uri = ContentUris.withAppendedId(this.dataUri, menuInfo.id);
                ContentValues values = new ContentValues();
                values.put("Hidden", 0);
                this.activity.getContentResolver().update(
                        uri,
                        values, null, null);
                return true;
            }
        }
    }

    /**
     * Builds the menu only for group rows that have a real id. Child rows and rows with id -1 get
     * no menu. The header shows the account name from column 4. The menu offers show or hide
     * depending on column 17, followed by edit and delete.
     */
    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
        ExpandableListView.ExpandableListContextMenuInfo expandableMenuInfo;
        try {
            expandableMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e("AccountsList", "bad menuInfo", e);
            return;
        }
        if (ExpandableListView.getPackedPositionType(expandableMenuInfo.packedPosition) != ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            return;
        }
        int groupPos = ExpandableListView.getPackedPositionGroup( expandableMenuInfo.packedPosition );
        // The adapter's group object is the group cursor moved to that position, so columns are
        // read by the same indices as in bindGroupView.
        Cursor cursor = (Cursor) this.getAdapter().getGroup( groupPos );
        if ( cursor == null || expandableMenuInfo.id == -1L ) {
            return;
        }
        menu.setHeaderTitle(cursor.getString( 4 ));
        if ( cursor.getInt( 17 ) != 0 ) {
            menu.add(randomId, 25, 0, StringIds.menuShowAccount );
        } else {
            menu.add(randomId, 24, 0, StringIds.menuHideAccount);
        }
        menu.add(randomId, 5, 0, StringIds.menuEditAccount);
        menu.add(randomId, 1, 0, StringIds.menuDeleteAccount);
    }

    /**
     * Adds the add item, the show/hide-hidden toggle, the order submenu and the list-mode submenu,
     * plus alternative intent actions for dataUri. The currency spinner is set up only when hosted
     * by a BaseListActivity.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if ( this.activity instanceof BaseListActivity ) this.activity.setupCurrencySpinner(menu);
        super.onCreateOptionsMenu(menu, inflater);
        // The add item appears unless both flags are true. For example, with alwaysShowAdd true
        // and alwaysShowFab false it is always shown with text, and with alwaysShowAdd false it
        // goes to the overflow menu.
        if (!alwaysShowAdd || !alwaysShowFab) {
            menu.add(0, 2, 0, StringIds.menuAddAccount)
            .setIcon(AppUtils.accountTypeId)
            .setShowAsAction(alwaysShowAdd ? MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT : MenuItem.SHOW_AS_ACTION_NEVER);
        }
        // The id reflects the current state: 27 when hidden accounts are shown and 26 otherwise.
        // onOptionsItemSelected treats both as a toggle.
        menu.add( 0, showHidden ? 27 : 26, 0, showHidden ? StringIds.menuHideHiddenAccounts : StringIds.menuShowHiddenAccounts )
                .setIcon(AppUtils.cashTypeId)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        final String sortMode = PreferenceManager.getDefaultSharedPreferences( this.getActivity() ).getString("account_order", "1");
        Objects.requireNonNull(sortMode);
        // Preference "1" means ordering by date and checks item 29. Any other value checks item
        // 28.
        final boolean sort_by_date = sortMode.equals("1");
        SubMenu subMenu = menu.addSubMenu( 0, 30, 0, StringIds.menuAccountOrder );
        subMenu.add( 0, 29, 0, StringIds.accountOrderByDate ).setCheckable( sort_by_date ).setChecked( sort_by_date ).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        subMenu.add( 0, 28, 0, StringIds.accountOrderAlternative ).setCheckable( !sort_by_date ).setChecked( !sort_by_date ).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        final String sortMode2 = PreferenceManager.getDefaultSharedPreferences( this.getActivity() ).getString("shortListAccountsMode", "1");
        Objects.requireNonNull(sortMode2);
        // Uses the same test as refreshData, so the checked list-mode item matches the layout in
        // use.
        final boolean isShortList = sortMode2.equals("2");

        SubMenu subMenu2 = menu.addSubMenu( 0, 31, 0, StringIds.menuListMode );
        subMenu2.add( 0, 32, 0, StringIds.listModeFull ).setCheckable( !isShortList ).setChecked( !isShortList ).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        subMenu2.add( 0, 33, 0, StringIds.listModeShort ).setCheckable( isShortList ).setChecked( isShortList ).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        Intent intent = new Intent(null, this.dataUri);
        intent.addCategory("android.intent.category.ALTERNATIVE" );
        ComponentName name = new ComponentName(this.activity, BaseListActivity.class);
        menu.addIntentOptions( Menu.CATEGORY_ALTERNATIVE, 0, 0, name, null, intent, 0, null );
    }

    /**
     * Defaults dataUri to the accounts URI and adds the totals footer, either as a fixed bottom
     * view or as a list footer. It then takes over drawing of the group indicator, removes
     * dividers, and loads the data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (this.dataUri == null)
            this.dataUri = HomeBuhContract.AccountsContract.contentUri;
        addEmptyView( StringIds.noAccounts );
        this.extraView = View.inflate( this.activity, ResourceIds2.accountsFooter, null );
        setupPremiumFooter( this.extraView );
        if ( alwaysShowListFooter) {
            addBottomView(this.extraView);
        } else {
            this.listView.addFooterView(this.extraView);
        }
        // Keep the default group indicator to draw it ourselves in getGroupView
        try {
            // Reads ExpandableListView's declared mGroupIndicator field through reflection.
            // Failures are only printed, leaving groupIndicator null.
            Field field = ExpandableListView.class.getDeclaredField("mGroupIndicator");
            field.setAccessible(true);
            Object o = field.get(this.listView);
            this.groupIndicator = (Drawable) o;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The built-in indicator is removed only when it was captured. Otherwise the list keeps
        // its own indicator and getGroupView hides the custom one.
        if (this.groupIndicator != null)
            ((ExpandableListView)this.listView).setGroupIndicator(null);
        maxExpandedGroups = 0;
        this.listView.setDivider(null);
        this.listView.setDividerHeight(0);
        // refreshData runs after the list view and footer are set up, since installing the adapter
        // needs the list.
        this.refreshData();
        return this.rootView;
    }

    /**
     * When the activity was started with PICK or GET_CONTENT, a click returns the account URI as
     * an OK result instead of opening the editor.
     */
    @Override
    public void onListItemClick( ListView l, View v, int position, long id ) {
        Uri uri = ContentUris.withAppendedId( this.dataUri, id );
        String action = this.activity.getIntent().getAction();
        if ( Intent.ACTION_PICK.equals( action ) || Intent.ACTION_GET_CONTENT.equals( action ) ) {
            //--- started for result
            this.activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
            return;
        }
        this.activity.launchActivityWithCallback( AccountEditor.class, 1, null, null ,
                new Intent( Intent.ACTION_EDIT, uri ) );
    }

    /**
     * Each preference item writes its value, then calls refreshData and invalidateOptionsMenu, so
     * the list and the checked items update together. Item 2 opens the premium screen instead of
     * the editor while the premium banner is visible.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ( item.getItemId() ) {
            default -> {
                return super.onOptionsItemSelected(item);
            }
            case 2 -> {
                if (this.premiumBanner != null && this.premiumBanner.getVisibility() != View.GONE) {
                    this.startActivity( new Intent( this.activity, PremiumActivity.class ) );
                } else {
                    this.activity.launchActivityWithCallback( AccountEditor.class, 1, null, null,
                            new Intent(Intent.ACTION_INSERT, this.dataUri));
                }
                return true;
            }
            // Flips showHidden, which changes the selection passed by both the list query and the
            // footer query.
            case 26, 27 -> {
                this.showHidden = !( this.showHidden );
                this.refreshData();
                this.activity.invalidateOptionsMenu();
                return true;
            }
            case 28 -> {
                PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit().putString("account_order", "2").apply();
                this.refreshData();
                this.activity.invalidateOptionsMenu();
                return true;
            }
            case 29 -> {
                PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit().putString("account_order", "1").apply();
                this.refreshData();
                this.activity.invalidateOptionsMenu();
                return true;
            }
            case 32 -> {
                PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit().putString("shortListAccountsMode", "1").apply();
                this.refreshData();
                this.activity.invalidateOptionsMenu();
                return true;
            }
            // refreshData rereads "shortListAccountsMode", so writing "2" here switches both the
            // group and child layouts.
            case 33 -> {
                PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit().putString("shortListAccountsMode", "2").apply();
                this.refreshData();
                this.activity.invalidateOptionsMenu();
                return true;
            }
        }
    }

    /**
     * When the list has items, adds alternative actions for the selected row's URI. The first
     * returned item gets shortcut keys '1'/'e' and an icon. An empty list removes that whole menu
     * group.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        boolean haveItems = this.getListAdapter() != null && this.getListAdapter().getCount() > 0;
        if ( haveItems ) {
            Intent intent = new Intent( Intent.ACTION_EDIT,
                    ContentUris.withAppendedId( this.dataUri, this.getSelectedItemId() ) );
            Intent[] specifics = { intent };
            MenuItem[] items = new MenuItem[1];
            Intent intent1 = new Intent(null, ContentUris.withAppendedId( this.dataUri, this.getSelectedItemId() ) );
            intent1.addCategory("android.intent.category.ALTERNATIVE" );
            menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, null, specifics, intent1, 0, items);
            if( items[0] != null ) {
                items[0].setShortcut( '1', 'e' );
                items[0].setIcon(AppUtils.incomeTypeId);
            }
        } else {
            menu.removeGroup( Menu.CATEGORY_ALTERNATIVE );
        }
    }

    /**
     * Rebuilds the adapter on each resume, so preference changes and edits made on other screens
     * appear in the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }
}
