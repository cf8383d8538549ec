/*
 * Drives the debt screens under Robolectric as a user would. Before each test, setUp logs in and
 * inserts one currency and a Cash account. A test then either types a debt into CreditorsEditor or
 * writes rows straight through the ContentResolver with insertDebt. openDebts starts
 * BaseNavigationActivity on the creditors URI and waits until a DebtListFragment has its cursor.
 * Editors are built from the intent the screen asked to start, and returnResult hands their result
 * back so the list reloads. Each outcome is checked in the rendered rows and footers and again in
 * the stored columns read back through cursors.
 */
package com.midabex.homebuh;

import static com.midabex.homebuh.Screens.click;
import static com.midabex.homebuh.Screens.getString;
import static com.midabex.homebuh.Screens.idle;
import static com.midabex.homebuh.Screens.insertAccount;
import static com.midabex.homebuh.Screens.insertCurrency;
import static com.midabex.homebuh.Screens.lastDialog;
import static com.midabex.homebuh.Screens.logIn;
import static com.midabex.homebuh.Screens.money;
import static com.midabex.homebuh.Screens.returnResult;
import static com.midabex.homebuh.Screens.text;
import static com.midabex.homebuh.Screens.type;
import static com.midabex.homebuh.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.midabex.homebuh.HomeBuhContract.CategoryContract;
import com.midabex.homebuh.HomeBuhContract.CreditorsContract;
import com.midabex.homebuh.filter.CreditorsFilter;
import com.midabex.homebuh.lists.CreditorsList;
import com.midabex.homebuh.lists.CreditorsListFragment;
import com.midabex.homebuh.lists.DebtListFragment;
import com.midabex.homebuh.lists.TransactionListFragment2;
import com.midabex.homebuh.ui.activity.BaseListActivity;
import com.midabex.homebuh.ui.activity.BaseNavigationActivity;
import com.midabex.homebuh.ui.activity.CreditorsBackEditor;
import com.midabex.homebuh.ui.activity.CreditorsEditor;
import com.midabex.homebuh.ui.activity.PremiumActivity;
import com.midabex.homebuh.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Money lent and borrowed: debts entered, their payment schedule, repayments and the status filter. */
@RunWith(RobolectricTestRunner.class)
public class DebtsTest {
    /**
     * DAY2 is exactly 86400 seconds, one day, after DAY1.
     */
    private static final long DAY1 = 1709251200L; // 2024-03-01 UTC
    private static final long DAY2 = 1709337600L; // 2024-03-02 UTC

    /**
     * Both fields are set again in setUp before each test, so every test starts with the same
     * resolver and ids.
     */
    private ContentResolver cr;
    private long accountId, rouble;

    @Before
    public void setUp() {
        HBApp app = (HBApp) RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // A user as UserEditor inserts one (with the default debt categories), logged in as
        // LoginActivity does it; the default currency and an account as their editors insert them.
        logIn(app);
        // The ids returned here are what insertDebt writes into NumCurrency and Account.
        rouble = insertCurrency(cr, "R", 1, 1);
        accountId = insertAccount(cr, "Cash");
    }

    @Test
    public void anAnnuityOf1200At12PercentFor12MonthsHasTwelveEqualPaymentsDownToZero() {
        // openDebts returns only once the list has its cursor, so addFab belongs to a loaded
        // DebtListFragment.
        ActivityController<BaseNavigationActivity> nav = openDebts();
        nav.get().currentFragment.addFab.performClick();
        // The add button starts the editor for a result; the request is kept so that returnResult
        // can answer that same request.
        IntentForResult request = shadowOf(nav.get()).getNextStartedActivityForResult();
        CreditorsEditor e = editor(request.intent);
        pickCategory(e, "Банки");
        type(e, ResourceIds.moneyEdit, "1200");
        type(e, ResourceIds.dateEdit, AppUtils.formatTimestamp(e, DAY1));
        ((Spinner) e.findViewById(ResourceIds.percentSpinner)).setSelection(1);
        type(e, ResourceIds.percentEdit, "12");
        type(e, ResourceIds.periodEdit, "12");
        // With the annuity box ticked every payment is equal: 1200 × 0.01 / (1 − 1.01^−12) ≈
        // 106.6185, shown as 106.62.
        click(e, ResourceIds.annuityCheck);
        click(e, ResourceIds.scheduleButton);

        // The schedule button only starts another activity, so the test builds that
        // BaseListActivity itself from the captured intent.
        Intent scheduleIntent = shadowOf(e).getNextStartedActivity();
        assertEquals(BaseListActivity.class.getName(), scheduleIntent.getComponent().getClassName());
        BaseListActivity schedule = Robolectric.buildActivity(BaseListActivity.class, scheduleIntent).setup().get();
        idle();
        ListView rows = schedule.findViewById(android.R.id.list);
        ListAdapter adapter = rows.getAdapter();
        assertEquals(1 + 12, adapter.getCount()); // the column titles, then one row per month
        // Rows 1 to 12 skip the title row at index 0.
        for (int i = 1; i <= 12; i++) {
            View row = adapter.getView(i, null, rows);
            assertEquals(AppUtils.formatNumber(106.62, 2), text(row, ResourceIds.payTablePayment));
        }
        View first = adapter.getView(1, null, rows);
        // The first due date is 1711929600, which is 31 days (2678400 s) after DAY1, and the label
        // is prefixed with the payment's number.
        assertEquals("1. " + AppUtils.formatTimestamp(e, 1711929600L), text(first, ResourceIds.payTableDate)); // 1 April
        assertEquals(AppUtils.formatNumber(12, 2), text(first, ResourceIds.payTableInterest));
        // The rest after month one: the payment 106.62 less the interest 12 repays 94.62, and 1200
        // − 94.62 = 1105.38; the twelfth row brings the rest down to 0.
        assertEquals(AppUtils.formatNumber(1105.38, 2), text(first, ResourceIds.payTableRest));
        assertEquals(AppUtils.formatNumber(0, 2), text(adapter.getView(12, null, rows), ResourceIds.payTableRest));

        // Save finishes the editor, and returnResult then passes its result to the navigation
        // activity so the debt list refills.
        click(e, ResourceIds.saveButton);
        returnResult(nav, request, e);
        DebtListFragment list = (DebtListFragment) nav.get().currentFragment;
        waitFor(() -> list.getAdapter().getGroupCount() == 1);
        assertEquals(money(1200), text(child(list, 0, 0), ResourceIds.money));
        // The single stored debt keeps the typed terms, with DebtTypeAnn and PercentStr both 1 for
        // this annuity; the flat-list test writes the same flags by hand.
        try (Cursor c = cr.query(CreditorsContract.contentUri, new String[]{"Money", "DebtPercent", "PercentPeriod", "DebtTypeAnn", "PercentStr"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1200, c.getDouble(0), 0.001);
            assertEquals(12, c.getDouble(1), 0.001);
            assertEquals(12, c.getDouble(2), 0.001);
            assertEquals(1, c.getInt(3));
            assertEquals(1, c.getInt(4));
        }
    }

    @Test
    public void aRepaymentOf100LowersWhatRemainsTo1100AndRepayingTheRestClosesTheDebtAfterAsking() {
        // Status 0 makes the debt open; the closing flow below turns it to 1.
        Uri debt = insertDebt(1200, 0, DAY1);
        ActivityController<BaseNavigationActivity> nav = openDebts();
        DebtListFragment list = (DebtListFragment) nav.get().currentFragment;
        // The show_credit_cycle item swaps the current fragment for the debt's repayments list,
        // which is where repay must start.
        contextMenu(list, 0, 0, StringIds.show_credit_cycle);
        waitFor(() -> nav.get().currentFragment instanceof CreditorsListFragment);

        repay(nav, "100");
        // remaining is Money minus Total: 1200 − 100 = 1100.
        assertEquals(1100, remaining(debt), 0.001);
        CreditorsListFragment repayments = (CreditorsListFragment) nav.get().currentFragment;
        waitFor(() -> repayments.getListAdapter().getCount() == 1);
        // Back returns to the debt list, which has to reload before it shows the new figures.
        nav.get().onBackPressed();
        idle();
        DebtListFragment debts = (DebtListFragment) nav.get().currentFragment;
        waitFor(() -> debts.getAdapter().getGroupCount() == 1);
        // The total field now holds the 100 repaid and the overdue field the 1100 still owed.
        assertEquals(money(100), text(child(debts, 0, 0), ResourceIds.total));
        assertEquals(money(1100), text(child(debts, 0, 0), ResourceIds.overdue));

        contextMenu(debts, 0, 0, StringIds.show_credit_cycle);
        waitFor(() -> nav.get().currentFragment instanceof CreditorsListFragment);
        // 1100 repays exactly what is left, so the back editor does not finish; it stays open and
        // asks before closing, and repay therefore delivers no result here.
        CreditorsBackEditor last = repay(nav, "1100");
        assertFalse(last.isFinishing());
        AlertDialog ask = lastDialog();
        assertEquals(getString(StringIds.closeCreditorQuestion), shadowOf(ask).getMessage().toString());
        // Confirming finishes the editor and closes the debt: DebtStatus becomes 1 and DateClose
        // is filled.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(last.isFinishing());
        try (Cursor c = cr.query(debt, new String[]{"DebtStatus", "DateClose"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertFalse(c.isNull(1));
        }
    }

    @Test
    public void theStatusFilterLeavesAClosedDebtOut() {
        // One open debt (status 0) and one closed debt (status 1) on the same day, so both sit in
        // group 0 before filtering.
        insertDebt(300, 0, DAY1);
        insertDebt(500, 1, DAY1);
        ActivityController<BaseNavigationActivity> nav = openDebts();
        DebtListFragment list = (DebtListFragment) nav.get().currentFragment;
        assertEquals(2, list.getAdapter().getChildrenCount(0));

        // Menu item 3 starts CreditorsFilter for a result.
        shadowOf(nav.get()).clickMenuItem(3);
        IntentForResult request = shadowOf(nav.get()).getNextStartedActivityForResult();
        CreditorsFilter filter = Robolectric.buildActivity(CreditorsFilter.class, request.intent).setup().get();
        // Ticking the status check box turns the status condition on; the spinner already stands
        // on the open status, so nothing needs selecting.
        click(filter, ResourceIds.checkBoxStatus);
        Spinner status = filter.findViewById(ResourceIds.spinnerStatus);
        assertEquals(getString(StringIds.debtStatusOpen), ((TextView) status.getSelectedView()).getText().toString());
        click(filter, ResourceIds.button1);
        returnResult(nav, request, filter);

        // The reload must leave one group with one child, the open 300 debt, and the footer count
        // drops to 1.
        waitFor(() -> list.getAdapter().getGroupCount() == 1 && list.getAdapter().getChildrenCount(0) == 1);
        assertEquals(money(300), text(child(list, 0, 0), ResourceIds.money));
        assertEquals(getString(StringIds.count_label) + " 1", text(list.extraView, ResourceIds.footer_count));
    }

    @Test
    public void zeroMoneyAndAMissingRateAreRefused() {
        // Each refusal is checked on an editor built straight from an insert intent, with no list
        // behind it.
        CreditorsEditor e = editor(new Intent(Intent.ACTION_INSERT, CreditorsContract.contentUri));
        pickCategory(e, "Банки");
        type(e, ResourceIds.moneyEdit, "0");
        click(e, ResourceIds.saveButton);
        assertRefused(e, StringIds.zeroMoneyError);

        // A second currency that is not the default; choosing it shows the rate row, and saving
        // with the rate left empty is refused as a zero rate.
        long dollar = insertCurrency(cr, "$", 2, 0);
        e = editor(new Intent(Intent.ACTION_INSERT, CreditorsContract.contentUri));
        pickCategory(e, "Банки");
        type(e, ResourceIds.moneyEdit, "100");
        // selectSpinnerById selects by row id, so the test need not know where the dollar sits in
        // the spinner.
        e.selectSpinnerById(e.currencySpinner, dollar);
        idle();
        assertEquals(View.VISIBLE, e.findViewById(ResourceIds.rateLayout).getVisibility());
        click(e, ResourceIds.saveButton);
        assertRefused(e, StringIds.zeroRateError);
    }

    @Test
    public void inTheStoreEditionWithoutPremiumAThirdDebtGoesToThePremiumScreen() {
        // Two debts are already stored; the third one, added from the list, is sent to
        // PremiumActivity instead of the editor.
        insertDebt(300, 0, DAY1);
        insertDebt(500, 0, DAY2);
        ActivityController<BaseNavigationActivity> nav = openDebts();
        nav.get().currentFragment.addFab.performClick();
        idle();
        Intent next = shadowOf(nav.get()).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
        // The 0 passed here is only the fallback used if the premiumSlide extra were missing.
        assertEquals(2, next.getIntExtra("premiumSlide", 0));
    }

    @Test
    public void withoutGroupingByDateTheFlatListTotalsAnAnnuityWithAllItsPaymentsDue() {
        // With groupListByDate false the creditors URI opens the flat CreditorsList instead of
        // DebtListFragment; commit writes the preference before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("groupListByDate", false).commit();
        // These are the annuity terms the first test types in, written straight onto the row after
        // insertDebt creates it.
        ContentValues annuity = new ContentValues();
        annuity.put("DebtPercent", 12);
        annuity.put("PercentPeriod", 12);
        annuity.put("PercentPeriodStr", 0);
        annuity.put("PercentStr", 1);
        annuity.put("DebtTypeAnn", 1);
        cr.update(insertDebt(1200, 0, DAY1), annuity, null, null);
        ActivityController<BaseNavigationActivity> nav = Robolectric.buildActivity(BaseNavigationActivity.class,
                new Intent(Intent.ACTION_VIEW, CreditorsContract.contentUri)).setup();
        // The flat list also loads asynchronously, so the test waits for both the fragment type
        // and its cursor.
        waitFor(() -> nav.get().currentFragment instanceof CreditorsList
                && ((CreditorsList) nav.get().currentFragment).cursorAdapter.getCursor() != null);
        CreditorsList list = (CreditorsList) nav.get().currentFragment;
        // The twelve monthly payments from April 2024 are all due: 12 x 106.62.
        View row = list.cursorAdapter.getView(0, null, list.getListView());
        assertEquals(money(1200), text(row, ResourceIds.moneyText));
        // 1279.42 equals 12 × 106.6185, the monthly payment before it is rounded to cents.
        assertEquals(money(1279.42), text(row, ResourceIds.balanceText));
        assertEquals(getString(StringIds.totalLabel) + " " + money(1200) + " (" + AppUtils.formatNumber(0, 2)
                + " / " + AppUtils.formatNumber(1279.42, 2) + ")", text(list.extraView, ResourceIds.footerTotal));
    }

    @Test
    public void theDebtCategoriesSectionListsCreditorAndDebtorCategoriesInTwoTabs() {
        // Opening on the debtors URI still gives both tabs; tab 0 is compared with a direct query
        // of the creditor categories and tab 1 with the debtor categories.
        BaseNavigationActivity nav = Robolectric.buildActivity(BaseNavigationActivity.class,
                new Intent(Intent.ACTION_VIEW, CategoryContract.categoryDebtorsUri)).setup().get();
        idle();
        List<String> creditors = categories(nav, 0);
        // Банки has to be among the categories logIn creates, because insertDebt and pickCategory
        // rely on it.
        assertTrue(creditors.contains("Банки"));
        assertEquals(names(CategoryContract.categoryCreditorsUri), creditors);
        assertEquals(names(CategoryContract.categoryDebtorsUri), categories(nav, 1));
    }

    // A debt in a foreign currency opens in its editor with the rate field empty instead of its stored rate.
    @Test
    public void aDebtInAnotherCurrencyOpensWithItsStoredRate() {
        long dollar = insertCurrency(cr, "$", 2, 0);
        Uri debt = insertDebt(100, 0, DAY1);
        ContentValues inDollars = new ContentValues();
        inDollars.put("NumCurrency", dollar);
        // The debt moves to the dollar with a rate of 2.5 after insertion, so the editor must load
        // both from the stored row.
        inDollars.put("Rate", 2.5);
        cr.update(debt, inDollars, null, null);
        // ACTION_EDIT on the row URI opens the editor on that one debt.
        CreditorsEditor e = editor(new Intent(Intent.ACTION_EDIT, debt));
        idle();
        assertEquals(View.VISIBLE, e.findViewById(ResourceIds.rateLayout).getVisibility());
        assertEquals(AppUtils.formatNumber(2.5, 4), text(e, ResourceIds.rateEdit)); // the dollar's four rate decimals
    }

    // ---------------------------------------------------------------- helpers

    /** The category names tab i of the debt categories section lists, sorted. */
    private static List<String> categories(BaseNavigationActivity nav, int tab) {
        ((ViewPager) nav.findViewById(ResourceIds.pager)).setCurrentItem(tab);
        idle();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds the fragment the pager shows for the tab.
        TransactionListFragment2 page = (TransactionListFragment2) nav.getFragmentManager()
                .findFragmentByTag("android:switcher:" + ResourceIds.pager + ":" + tab);
        waitFor(() -> page.cursorAdapter.getCursor() != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < page.cursorAdapter.getCount(); i++) {
            View row = page.cursorAdapter.getView(i, null, page.getListView());
            names.add(text(row, ResourceIds.categoryName));
        }
        // Sorting makes the comparison with names independent of row order.
        Collections.sort(names);
        return names;
    }

    /**
     * Reads the Category column of every row under the URI, sorted so it can be compared with
     * categories.
     */
    private List<String> names(Uri categories) {
        List<String> names = new ArrayList<>();
        try (Cursor c = cr.query(categories, new String[]{"Category"}, null, null, null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Writes a debt in roubles on the Cash account under Банки without going through the editor;
     * the returned row URI lets a test update or query that one debt.
     */
    private Uri insertDebt(double money, int status, long day) {
        ContentValues v = new ContentValues();
        v.put("Account", accountId);
        v.put("Category", categoryId("Банки"));
        v.put("Money", money);
        v.put("NumCurrency", rouble);
        v.put("MyDate", day);
        v.put("DebtStatus", status);
        return cr.insert(CreditorsContract.contentUri, v);
    }

    /**
     * Total holds what has been repaid; for the 1200 debt after a 100 repayment this gives 1100.
     */
    private double remaining(Uri debt) {
        try (Cursor c = cr.query(debt, new String[]{"Money", "Total"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getDouble(0) - c.getDouble(1);
        }
    }

    /** In the open repayments list the add button opens CreditorsBackEditor; the amount is saved. */
    private static CreditorsBackEditor repay(ActivityController<BaseNavigationActivity> nav, String amount) {
        nav.get().currentFragment.addFab.performClick();
        IntentForResult request = shadowOf(nav.get()).getNextStartedActivityForResult();
        CreditorsBackEditor back = Robolectric.buildActivity(CreditorsBackEditor.class, request.intent).setup().get();
        type(back, ResourceIds.moneyInput, amount);
        click(back, ResourceIds.saveButton);
        // When the amount clears the whole debt the editor asks first and stays open; the result
        // is delivered only once it has finished, and otherwise the caller answers the question.
        if (back.isFinishing()) {
            returnResult(nav, request, back);
        }
        return back;
    }

    /**
     * Debt categories are looked up under the creditors category URI.
     */
    private long categoryId(String name) {
        return Screens.categoryId(cr, CategoryContract.categoryCreditorsUri, name);
    }

    /** The refusal names its reason and nothing is saved; the editor stays open. */
    private void assertRefused(Activity e, int message) {
        Screens.assertRefused(e, message, cr, CreditorsContract.contentUri);
    }

    /** The drawer's Creditors section: debts grouped by date. */
    private static ActivityController<BaseNavigationActivity> openDebts() {
        // The test waits for the tree adapter's cursor because the list fills asynchronously, and
        // tests read rows straight after openDebts returns.
        ActivityController<BaseNavigationActivity> nav = Robolectric.buildActivity(BaseNavigationActivity.class,
                new Intent(Intent.ACTION_VIEW, CreditorsContract.contentUri)).setup();
        waitFor(() -> nav.get().currentFragment instanceof DebtListFragment
                && ((DebtListFragment) nav.get().currentFragment).treeAdapter.getCursor() != null);
        return nav;
    }

    /**
     * setup runs the activity through create, start and resume, so its views are ready for typing.
     */
    private static CreditorsEditor editor(Intent intent) {
        return Robolectric.buildActivity(CreditorsEditor.class, intent).setup().get();
    }

    /** Types a category's name as the user does; the field's filter finds it. */
    private static void pickCategory(CreditorsEditor e, String name) {
        type(e, ResourceIds.categoryEdit, name);
        // Long.MIN_VALUE means no selection; any other value shows the typed name matched a
        // category.
        waitFor(() -> e.categoryView.selectedId != Long.MIN_VALUE);
    }

    /**
     * Builds the child row from the adapter directly, whether or not it is on screen.
     */
    private static View child(DebtListFragment list, int group, int child) {
        ExpandableListView view = list.getExpandableListView();
        return list.getAdapter().getChildView(group, child, false, null, view);
    }

    /** A long press on a debt opens its context menu; the item with this title is tapped. */
    private static void contextMenu(DebtListFragment list, int group, int child, int title) {
        ExpandableListView view = list.getExpandableListView();
        View decor = list.activity.getWindow().getDecorView();
        // Giving the decor view a size and a layout lets the expandable list place its rows, so
        // the row at the flat position exists to be long-pressed.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 5000);
        // Turns group and child into the flat row index, which counts the group headers as rows
        // too.
        int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        Screens.contextMenu(view, flat, title);
    }
}
