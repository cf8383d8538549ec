package com.midabex.homebuh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.midabex.homebuh.HomeBuhContract.AccountsContract;
import com.midabex.homebuh.HomeBuhContract.CurrencyContract;
import com.midabex.homebuh.HomeBuhContract.ExpensesContract;
import com.midabex.homebuh.HomeBuhContract.IncomesContract;
import com.midabex.homebuh.HomeBuhContract.UsersContract;
import com.midabex.homebuh.lists.ExpensesListFragment;
import com.midabex.homebuh.ui.activity.AccountEditor;
import com.midabex.homebuh.ui.activity.BaseActivity;
import com.midabex.homebuh.ui.activity.BaseNavigationActivity;
import com.midabex.homebuh.ui.activity.CategoryEditor;
import com.midabex.homebuh.ui.activity.ExpensesEditor;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Expenses and incomes entered in ExpensesEditor, listed, filtered and edited as a user does it. */
@RunWith(RobolectricTestRunner.class)
public class ExpensesTest {
    private static final long DAY1 = 1709251200L; // 2024-03-01 UTC
    private static final long DAY2 = 1709337600L; // 2024-03-02 UTC

    private HBApp app;
    private ContentResolver cr;
    private long accountId, rouble;

    @Before
    public void setUp() {
        app = (HBApp) RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // A user as UserEditor inserts one, logged in as LoginActivity does it.
        ContentValues user = new ContentValues();
        user.put("Name", "Ann");
        user.put("PassExists", 0);
        user.put("RemindQuestion", "");
        user.put("RemindAnswer", "");
        Uri userUri = cr.insert(UsersContract.contentUri, user);
        app.setUserId(userUri.getLastPathSegment());
        ContentValues login = new ContentValues();
        login.put("TruePass", 1);
        login.put("LastUser", 1);
        cr.update(userUri, login, null, null);
        // The default currency (rouble, list code 1) as CurrencyEditor inserts it, and an account as
        // AccountEditor does.
        rouble = insertCurrency("R", 1, 1);
        ContentValues acc = new ContentValues();
        acc.put("Account", "Cash");
        acc.put("NumAccountUser", 1);
        acc.putNull("Note");
        acc.putNull("Image");
        accountId = Long.parseLong(cr.insert(AccountsContract.contentUri, acc).getLastPathSegment());
    }

    @Test
    public void twoExpensesAndAnIncomeOnTwoDaysAreListedWithDaySumsAndTotals() {
        ActivityController<BaseNavigationActivity> expenses = openList(ExpensesContract.contentUri);
        // The add button opens a blank editor; save-and-new opens the next one with the same
        // account and category.
        expenses.get().currentFragment.addFab.performClick();
        IntentForResult request = shadowOf(expenses.get()).getNextStartedActivityForResult();
        ExpensesEditor first = editor(request.intent);
        pickCategory(first, "Транспорт");
        type(first, ResourceIds.moneyField, "120");
        type(first, ResourceIds.dateField, AppUtils.formatTimestamp(first, DAY1));
        click(first, ResourceIds.saveAndNewButton);
        assertTrue(first.isFinishing());
        ExpensesEditor second = editor(shadowOf(first).getNextStartedActivity());
        assertEquals("Транспорт", text(second, ResourceIds.categoryInput));
        assertEquals("Cash", ((Cursor) second.accountSpinner.getSelectedItem()).getString(1));
        type(second, ResourceIds.moneyField, "30.5");
        type(second, ResourceIds.dateField, AppUtils.formatTimestamp(second, DAY2));
        click(second, ResourceIds.saveButton);
        returnResult(expenses, request, second);

        ExpensesListFragment list = (ExpensesListFragment) expenses.get().currentFragment;
        waitFor(() -> list.getAdapter().getGroupCount() == 2);
        assertGroup(list, 0, DAY2, "R30.50");
        assertGroup(list, 1, DAY1, "R120.00");
        assertEquals(getString(StringIds.countLabel) + " 2", text(list.extraView, ResourceIds.count_field));
        assertEquals(getString(StringIds.sumLabel) + " R150.50", text(list.extraView, ResourceIds.totals_field));

        ActivityController<BaseNavigationActivity> incomes = openList(IncomesContract.contentUri);
        incomes.get().currentFragment.addFab.performClick();
        request = shadowOf(incomes.get()).getNextStartedActivityForResult();
        ExpensesEditor income = editor(request.intent);
        assertEquals(View.GONE, income.findViewById(ResourceIds.expenseOnlyRow).getVisibility());
        pickCategory(income, "Зарплата");
        type(income, ResourceIds.moneyField, "500");
        type(income, ResourceIds.dateField, AppUtils.formatTimestamp(income, DAY1));
        click(income, ResourceIds.saveButton);
        returnResult(incomes, request, income);
        ExpensesListFragment incomeList = (ExpensesListFragment) incomes.get().currentFragment;
        waitFor(() -> incomeList.getAdapter().getGroupCount() == 1);
        assertGroup(incomeList, 0, DAY1, "R500.00");
        assertEquals(getString(StringIds.sumLabel) + " R500.00", text(incomeList.extraView, ResourceIds.totals_field));
    }

    @Test
    public void aNewCategoryAndSubcategoryAreCreatedFromTheEditorAfterAsking() {
        ExpensesEditor e = editor(new Intent(Intent.ACTION_INSERT, ExpensesContract.contentUri));
        type(e, ResourceIds.categoryInput, "Garden");
        type(e, ResourceIds.moneyField, "75");
        click(e, ResourceIds.saveButton);
        long garden = answerYesAndCreate(e, StringIds.promptNewCategory, "Garden");
        assertEquals(garden, (long) e.categoryView.selectedId);

        type(e, ResourceIds.subcategoryInput, "Seeds");
        click(e, ResourceIds.saveButton);
        long seeds = answerYesAndCreate(e, StringIds.promptNewSubcategory, "Seeds");
        assertEquals(seeds, (long) e.subcategoryView.selectedId);

        click(e, ResourceIds.saveButton);
        assertTrue(e.isFinishing());
        try (Cursor c = cr.query(ExpensesContract.contentUri, new String[]{"Category_id", "CategoryParent_id", "Money"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(seeds, c.getLong(0));
            assertEquals(garden, c.getLong(1));
            assertEquals(75.0, c.getDouble(2), 0.001);
        }
    }

    @Test
    public void aMissingCategoryZeroAmountAndZeroQuantityAreRefused() {
        ExpensesEditor e = editor(new Intent(Intent.ACTION_INSERT, ExpensesContract.contentUri));
        type(e, ResourceIds.moneyField, "10");
        click(e, ResourceIds.saveButton);
        assertRefused(e, StringIds.errorFillRequired);

        pickCategory(e, "Транспорт");
        type(e, ResourceIds.moneyField, "0");
        click(e, ResourceIds.saveButton);
        assertRefused(e, StringIds.errorZeroMoney);

        type(e, ResourceIds.moneyField, "10");
        type(e, ResourceIds.quantityField, "0");
        click(e, ResourceIds.saveButton);
        assertRefused(e, StringIds.errorZeroQuantity);
    }

    @Test
    public void anotherCurrencyNeedsARateWhichIsWrittenToRate() {
        long dollar = insertCurrency("$", 2, 0);
        ExpensesEditor e = editor(new Intent(Intent.ACTION_INSERT, ExpensesContract.contentUri));
        pickCategory(e, "Транспорт");
        type(e, ResourceIds.moneyField, "20");
        type(e, ResourceIds.dateField, AppUtils.formatTimestamp(e, DAY1));
        e.selectSpinnerById(e.currencySpinner, dollar);
        idle();
        assertEquals(View.VISIBLE, e.findViewById(ResourceIds.rateRow).getVisibility());
        click(e, ResourceIds.saveButton);
        assertRefused(e, StringIds.errorZeroRate);

        type(e, ResourceIds.rateField, "90");
        click(e, ResourceIds.saveButton);
        assertTrue(e.isFinishing());
        try (Cursor c = cr.query(ExpensesContract.contentUri, new String[]{"NumCurrency", "Rate"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(dollar, c.getLong(0));
            assertEquals(90.0, c.getDouble(1), 0.001);
        }
        try (Cursor c = cr.query(HomeBuhContract.RateContract.contentUri, new String[]{"MyCurrency_id", "Rate", "MyDate"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(dollar, c.getLong(0));
            assertEquals(90.0, c.getDouble(1), 0.001);
            assertEquals(DAY1, c.getLong(2));
        }
    }

    @Test
    public void aFourthAccountFromTheEditorGoesToPremiumInTheStoreEdition() {
        ExpensesEditor e = editor(new Intent(Intent.ACTION_INSERT, ExpensesContract.contentUri));
        click(e, ResourceIds.addAccountButton);
        assertEquals(AccountEditor.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
        for (String name : new String[]{"Card", "Deposit"}) {
            ContentValues acc = new ContentValues();
            acc.put("Account", name);
            acc.put("NumAccountUser", 1);
            cr.insert(AccountsContract.contentUri, acc);
        }
        e = editor(new Intent(Intent.ACTION_INSERT, ExpensesContract.contentUri));
        click(e, ResourceIds.addAccountButton);
        assertEquals(PremiumActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void explore() {
        insertExpense(50, DAY1);
        ActivityController<BaseNavigationActivity> expenses = openList(ExpensesContract.contentUri);
        ExpensesListFragment list = (ExpensesListFragment) expenses.get().currentFragment;
        android.widget.ExpandableListView lv = list.getExpandableListView();
        System.out.println("DBG children " + lv.getChildCount() + " h=" + lv.getHeight() + " groups=" + list.getAdapter().getGroupCount());
        for (View p = lv; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
            System.out.println("DBG " + p.getClass().getSimpleName() + " " + p.getWidth() + "x" + p.getHeight() + " vis=" + p.getVisibility() + " layoutReq=" + p.isLayoutRequested());
        android.util.TypedValue tv = new android.util.TypedValue();
        BaseNavigationActivity a = expenses.get();
        a.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, tv, true);
        System.out.println("DBG alertDialogTheme " + tv.resourceId + " " + (tv.resourceId != 0 ? a.getResources().getResourceName(tv.resourceId) : ""));
        System.out.println("DBG themeRes " + shadowOf(a).callGetThemeResId() + " " + a.getResources().getResourceName(shadowOf(a).callGetThemeResId()));
        System.out.println("DBG isMaterial " + a.getTheme().resolveAttribute(com.google.android.material.R.attr.isMaterialTheme, tv, true));
        System.out.println("DBG decorctx " + a.getWindow().getDecorView().getContext() + " mat=" + a.getWindow().getDecorView().getContext().getTheme().resolveAttribute(com.google.android.material.R.attr.isMaterialTheme, tv, true));
        View row = lv.getChildAt(1);
        boolean shown = lv.showContextMenuForChild(row);
        idle();
        System.out.println("DBG shown " + shown + " dialog " + ShadowDialog.getLatestDialog());
    }

    private long categoryId(String name) {
        try (Cursor c = cr.query(HomeBuhContract.CategoryContract.categoryExpensesUri, new String[]{"_id"}, "Category = ?", new String[]{name}, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    private void insertExpense(double money, long day) {
        ContentValues v = new ContentValues();
        v.put("Account", accountId);
        v.put("Category", categoryId("Транспорт"));
        v.put("Money", money);
        v.put("Quantity", 1);
        v.put("NumCurrency", rouble);
        v.put("MyDate", day);
        cr.insert(ExpensesContract.contentUri, v);
    }

    // ---------------------------------------------------------------- helpers

    /** The refusal names its reason and nothing is saved; the editor stays open. */
    private void assertRefused(ExpensesEditor e, int message) {
        AlertDialog dialog = lastDialog();
        assertEquals(getString(message), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        idle();
        assertFalse(e.isFinishing());
        try (Cursor c = cr.query(ExpensesContract.contentUri, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    /** The editor asks to create the typed name; Yes opens CategoryEditor, whose Save returns the new id. */
    private long answerYesAndCreate(ExpensesEditor e, int question, String name) {
        AlertDialog ask = lastDialog();
        assertEquals(String.format(getString(question), name), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        IntentForResult request = shadowOf(e).getNextStartedActivityForResult();
        CategoryEditor categoryEditor = Robolectric.buildActivity(CategoryEditor.class, request.intent).setup().get();
        assertEquals(name, text(categoryEditor, R.id.nameField));
        click(categoryEditor, R.id.buttonSave);
        assertTrue(categoryEditor.isFinishing());
        shadowOf(e).receiveResult(request.intent, shadowOf(categoryEditor).getResultCode(), shadowOf(categoryEditor).getResultIntent());
        idle();
        return Long.parseLong(Uri.parse(shadowOf(categoryEditor).getResultIntent().getAction()).getLastPathSegment());
    }

    private long insertCurrency(String shortName, int listCode, int isDefault) {
        ContentValues cur = new ContentValues();
        cur.put("NameCurrency", shortName);
        cur.put("NameFull", shortName + " currency");
        cur.put("NameShort", shortName);
        cur.put("CurrencyList", listCode);
        cur.put("CurDefault", isDefault);
        cur.put("NumCurrencyUser", 1);
        cur.put("CurrencyDecimals", 2);
        cur.put("RateDecimals", 4);
        return Long.parseLong(cr.insert(CurrencyContract.contentUri, cur).getLastPathSegment());
    }

    private ActivityController<BaseNavigationActivity> openList(Uri section) {
        ActivityController<BaseNavigationActivity> nav = Robolectric.buildActivity(BaseNavigationActivity.class,
                new Intent(Intent.ACTION_VIEW, section)).setup();
        waitFor(() -> nav.get().currentFragment instanceof ExpensesListFragment
                && ((ExpensesListFragment) nav.get().currentFragment).treeAdapter.getCursor() != null);
        return nav;
    }

    private static ExpensesEditor editor(Intent intent) {
        return Robolectric.buildActivity(ExpensesEditor.class, intent).setup().get();
    }

    /** The finished screen's result goes back to the list's screen, which then resumes. */
    private static void returnResult(ActivityController<? extends Activity> host, IntentForResult request, Activity done) {
        assertTrue(done.isFinishing());
        host.pause();
        shadowOf(host.get()).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        host.resume();
        idle();
    }

    /** Types a category's name as the user does; the field's filter finds it. */
    private static void pickCategory(BaseActivity screen, String name) {
        type(screen, ResourceIds.categoryInput, name);
        waitFor(() -> screen.categoryView.selectedId != Long.MIN_VALUE);
    }

    private static void assertGroup(ExpensesListFragment list, int group, long day, String sum) {
        ExpandableListAdapter adapter = list.getAdapter();
        View row = adapter.getGroupView(group, true, null, list.getExpandableListView());
        assertEquals(AppUtils.formatTimestamp(list.activity, day), text(row, ResourceIds.grouped_date_field));
        assertEquals(sum, text(row, ResourceIds.grouped_sum_field));
    }

    private static AlertDialog lastDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lists load and fields filter on worker threads; their results come back to the main thread. */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
