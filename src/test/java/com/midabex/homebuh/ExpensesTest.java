/*
 * Exercises expense and income entry end to end under Robolectric. Before each test, setUp logs in
 * and inserts a rouble currency and a Cash account. A test then either drives ExpensesEditor by
 * typing and clicking or inserts rows directly with insertExpense. openList starts
 * BaseNavigationActivity on the expenses or incomes URI and waits until the grouped
 * ExpensesListFragment has its cursor. Editors started for a result are built from the captured
 * intent, and returnResult hands their result back so the list refills. Results are checked in
 * group rows and footers and again in the stored columns.
 */
package com.midabex.homebuh;

import static com.midabex.homebuh.Screens.click;
import static com.midabex.homebuh.Screens.getString;
import static com.midabex.homebuh.Screens.idle;
import static com.midabex.homebuh.Screens.insertAccountWithoutNote;
import static com.midabex.homebuh.Screens.insertCurrency;
import static com.midabex.homebuh.Screens.lastDialog;
import static com.midabex.homebuh.Screens.logIn;
import static com.midabex.homebuh.Screens.money;
import static com.midabex.homebuh.Screens.pickCategory;
import static com.midabex.homebuh.Screens.returnResult;
import static com.midabex.homebuh.Screens.text;
import static com.midabex.homebuh.Screens.type;
import static com.midabex.homebuh.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.midabex.homebuh.HomeBuhContract.AccountsContract;
import com.midabex.homebuh.HomeBuhContract.ExpensesContract;
import com.midabex.homebuh.HomeBuhContract.IncomesContract;
import com.midabex.homebuh.filter.ExpensesFilter;
import com.midabex.homebuh.lists.ExpensesListFragment;
import com.midabex.homebuh.lists.TransactionListFragment;
import com.midabex.homebuh.ui.activity.AccountEditor;
import com.midabex.homebuh.ui.activity.BaseNavigationActivity;
import com.midabex.homebuh.ui.activity.CategoryEditor;
import com.midabex.homebuh.ui.activity.ExpensesEditor;
import com.midabex.homebuh.ui.activity.PremiumActivity;
import com.midabex.homebuh.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Locale;

/** Expenses and incomes entered in ExpensesEditor, listed, filtered and edited as a user does it. */
@RunWith(RobolectricTestRunner.class)
public class ExpensesTest {
    /**
     * The two days are 86400 seconds apart, so entries on them fall into two date groups, with the
     * later day listed first.
     */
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
        logIn(app);
        // The default currency (rouble, list code 1) as CurrencyEditor inserts it, and an account as
        // AccountEditor does.
        rouble = insertCurrency(cr, "R", 1, 1);
        accountId = insertAccountWithoutNote(cr, "Cash");
    }

    /** AppUtils keeps its number formats in statics: the ru-RU test must not leave Russian ones behind. */
    @After
    public void restoreNumberFormats() {
        Locale.setDefault(Locale.US);
        AppUtils.initFormats();
    }

    @Test
    public void twoExpensesAndAnIncomeOnTwoDaysAreListedWithDaySumsAndTotals() {
        ActivityController<BaseNavigationActivity> expenses = openList(ExpensesContract.contentUri);
        // The add button opens a blank editor; save-and-new opens the next one with the same
        // account and category.
        expenses.get().currentFragment.addFab.performClick();
        // The request is kept so that returnResult can answer the list with the first editor's
        // result.
        IntentForResult request = shadowOf(expenses.get()).getNextStartedActivityForResult();
        ExpensesEditor first = editor(request.intent);
        pickCategory(first, "Транспорт");
        type(first, ResourceIds.moneyField, "120");
        type(first, ResourceIds.dateField, AppUtils.formatTimestamp(first, DAY1));
        // Save and new stores the first expense, then the editor itself starts a second editor, so
        // the list's request is not involved.
        click(first, ResourceIds.saveAndNewButton);
        ExpensesEditor second = editor(shadowOf(first).getNextStartedActivity());
        assertEquals("Транспорт", text(second, ResourceIds.categoryInput));
        // Column 1 of the account spinner's cursor row holds the account name.
        assertEquals("Cash", ((Cursor) second.accountSpinner.getSelectedItem()).getString(1));
        type(second, ResourceIds.moneyField, "30.5");
        type(second, ResourceIds.dateField, AppUtils.formatTimestamp(second, DAY2));
        // A unit picked in the editor's unit list is stored with the expense.
        for (int i = 0; i < second.unitSpinner.getCount(); i++) {
            if ("кг".equals(((java.util.Map<?, ?>) second.unitSpinner.getItemAtPosition(i)).get("Unit").toString())) {
                second.unitSpinner.setSelection(i);
            }
        }
        click(second, ResourceIds.saveButton);
        assertTrue(second.isFinishing());
        // The filter Money = 30.5 picks out the second expense to read back its unit.
        try (Cursor c = cr.query(ExpensesContract.contentUri, new String[]{"Unit"}, "Money = 30.5", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("кг", c.getString(0));
        }
        // The delivered result is the first editor's, since that is the editor the list's request
        // started.
        returnResult(expenses, request, first);

        ExpensesListFragment list = (ExpensesListFragment) expenses.get().currentFragment;
        // Groups run newest first: DAY2 with 30.5 is group 0 and DAY1 with 120 is group 1, and the
        // footer sums 120 + 30.5 = 150.5.
        waitFor(() -> list.getAdapter().getGroupCount() == 2);
        assertGroup(list, 0, DAY2, money(30.5));
        assertGroup(list, 1, DAY1, money(120));
        assertEquals(getString(StringIds.countLabel) + " 2", text(list.extraView, ResourceIds.count_field));
        assertEquals(getString(StringIds.sumLabel) + " " + money(150.5), text(list.extraView, ResourceIds.totals_field));

        ActivityController<BaseNavigationActivity> incomes = openList(IncomesContract.contentUri);
        incomes.get().currentFragment.addFab.performClick();
        request = shadowOf(incomes.get()).getNextStartedActivityForResult();
        ExpensesEditor income = editor(request.intent);
        // Incomes use the same ExpensesEditor class, with the expense-only row hidden.
        assertEquals(View.GONE, income.findViewById(ResourceIds.expenseOnlyRow).getVisibility());
        pickCategory(income, "Зарплата");
        type(income, ResourceIds.moneyField, "500");
        type(income, ResourceIds.dateField, AppUtils.formatTimestamp(income, DAY1));
        click(income, ResourceIds.saveButton);
        returnResult(incomes, request, income);
        ExpensesListFragment incomeList = (ExpensesListFragment) incomes.get().currentFragment;
        waitFor(() -> incomeList.getAdapter().getGroupCount() == 1);
        assertGroup(incomeList, 0, DAY1, money(500));
        assertEquals(getString(StringIds.sumLabel) + " " + money(500), text(incomeList.extraView, ResourceIds.totals_field));
    }

    @Test
    public void aNewCategoryAndSubcategoryAreCreatedFromTheEditorAfterAsking() {
        ExpensesEditor e = editor(new Intent(Intent.ACTION_INSERT, ExpensesContract.contentUri));
        // Garden is not an existing category, so Save asks whether to create it instead of saving.
        type(e, ResourceIds.categoryInput, "Garden");
        type(e, ResourceIds.moneyField, "75");
        click(e, ResourceIds.saveButton);
        long garden = answerYesAndCreate(e, StringIds.promptNewCategory, "Garden");
        // The id returned by CategoryEditor becomes the editor's selected category.
        assertEquals(garden, (long) e.categoryView.selectedId);

        type(e, ResourceIds.subcategoryInput, "Seeds");
        click(e, ResourceIds.saveButton);
        // Seeds is created as a subcategory in the same way, after its own question.
        long seeds = answerYesAndCreate(e, StringIds.promptNewSubcategory, "Seeds");
        assertEquals(seeds, (long) e.subcategoryView.selectedId);

        click(e, ResourceIds.saveButton);
        assertTrue(e.isFinishing());
        // The stored expense points at the subcategory in Category_id and at its parent in
        // CategoryParent_id.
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
        // An amount is typed but no category, so the failing check is the required fields.
        type(e, ResourceIds.moneyField, "10");
        click(e, ResourceIds.saveButton);
        assertRefused(e, StringIds.errorFillRequired);

        // Each step fixes the previous reason, so the refusals come in order: category, then
        // amount, then quantity.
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
        // A second currency that is not the default; choosing it in the editor makes the rate row
        // appear.
        long dollar = insertCurrency(cr, "$", 2, 0);
        ExpensesEditor e = editor(new Intent(Intent.ACTION_INSERT, ExpensesContract.contentUri));
        pickCategory(e, "Транспорт");
        type(e, ResourceIds.moneyField, "20");
        type(e, ResourceIds.dateField, AppUtils.formatTimestamp(e, DAY1));
        e.selectSpinnerById(e.currencySpinner, dollar);
        idle();
        assertEquals(View.VISIBLE, e.findViewById(ResourceIds.rateRow).getVisibility());
        click(e, ResourceIds.saveButton);
        assertRefused(e, StringIds.errorZeroRate);

        // With 90 typed the save goes through and writes 90 into the expense's Rate and also into
        // a rate-table row for the dollar dated DAY1.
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
        // With only the Cash account from setUp, the add-account button opens AccountEditor.
        click(e, ResourceIds.addAccountButton);
        assertEquals(AccountEditor.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
        // Two more accounts bring the count to three; the next add-account click goes to
        // PremiumActivity instead.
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
    public void anExpenseIsEditedToQuantityTimesPriceLessDiscountDuplicatedAndDeletedFromTheList() {
        // The entry is stored with quantity 1, so two plus clicks bring it to 3.
        insertExpense(50, DAY1);
        ActivityController<BaseNavigationActivity> expenses = openList(ExpensesContract.contentUri);
        ExpensesListFragment list = (ExpensesListFragment) expenses.get().currentFragment;

        contextMenu(list, 0, 0, StringIds.editTitle);
        IntentForResult request = shadowOf(expenses.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_EDIT, request.intent.getAction());
        ExpensesEditor e = editor(request.intent);
        assertEquals(AppUtils.formatNumber(50, 2), text(e, ResourceIds.moneyField));
        click(e, ResourceIds.quantityPlusButton);
        click(e, ResourceIds.quantityPlusButton);
        // With multiply ticked the amount becomes quantity times the price of 50, and ten discount
        // clicks give 10 %: 3 × 50 = 150, less 15, is 135.
        click(e, ResourceIds.multiplyCheckBox);
        for (int i = 0; i < 10; i++) {
            click(e, ResourceIds.discountPlusButton);
        }
        click(e, ResourceIds.saveButton);
        returnResult(expenses, request, e);
        waitFor(() -> list.getAdapter().getGroupCount() == 1);
        assertGroup(list, 0, DAY1, money(135)); // 3 x 50 less 10 %
        // Money stores the final 135 rather than the unit price, and Quantity stores 3.
        try (Cursor c = cr.query(ExpensesContract.contentUri, new String[]{"Money", "Quantity"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(135.0, c.getDouble(0), 0.001);
            assertEquals(3.0, c.getDouble(1), 0.001);
        }

        // Duplicate opens an editor filled from the entry; moving its date to DAY2 makes a second
        // group.
        contextMenu(list, 0, 0, StringIds.duplicateTitle);
        request = shadowOf(expenses.get()).getNextStartedActivityForResult();
        ExpensesEditor copy = editor(request.intent);
        assertEquals(AppUtils.formatNumber(135, 2), text(copy, ResourceIds.moneyField));
        type(copy, ResourceIds.dateField, AppUtils.formatTimestamp(copy, DAY2));
        click(copy, ResourceIds.saveButton);
        returnResult(expenses, request, copy);
        waitFor(() -> list.getAdapter().getGroupCount() == 2);

        // Group 1 is the older DAY1 entry because groups run newest first; deleting it leaves only
        // the DAY2 copy.
        contextMenu(list, 1, 0, StringIds.deleteTitle);
        AlertDialog confirm = lastDialog();
        assertEquals(getString(StringIds.deleteConfirm), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getGroupCount() == 1);
        assertGroup(list, 0, DAY2, money(135));
        // A null projection still counts every remaining row.
        try (Cursor c = cr.query(ExpensesContract.contentUri, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void theFilterByCategoryNarrowsTheListAndItsTotals() {
        // Different categories on different days, so filtering by one category should leave a
        // single group.
        insertExpense(100, DAY1, "Транспорт");
        insertExpense(40, DAY2, "Продукты");
        ActivityController<BaseNavigationActivity> expenses = openList(ExpensesContract.contentUri);
        ExpensesListFragment list = (ExpensesListFragment) expenses.get().currentFragment;
        waitFor(() -> list.getAdapter().getGroupCount() == 2);

        // Menu item 3 starts ExpensesFilter for a result.
        shadowOf(expenses.get()).clickMenuItem(3);
        IntentForResult request = shadowOf(expenses.get()).getNextStartedActivityForResult();
        ExpensesFilter filter = Robolectric.buildActivity(ExpensesFilter.class, request.intent).setup().get();
        // The category condition applies only once its check box is ticked.
        click(filter, ResourceIds.categoryCheckBox);
        pickCategory(filter, ResourceIds.categoryEdit, "Продукты");
        click(filter, ResourceIds.applyButton);
        returnResult(expenses, request, filter);

        waitFor(() -> list.getAdapter().getGroupCount() == 1);
        assertGroup(list, 0, DAY2, money(40));
        assertEquals(getString(StringIds.countLabel) + " 1", text(list.extraView, ResourceIds.count_field));
        assertEquals(getString(StringIds.sumLabel) + " " + money(40), text(list.extraView, ResourceIds.totals_field));
    }

    @Test
    @Config(qualifiers = "ru-rRU")
    public void inTheRussianLocaleTheFabMenusNewItemOpensTheEditor() {
        ActivityController<BaseNavigationActivity> expenses = openList(ExpensesContract.contentUri);
        ExpensesListFragment list = (ExpensesListFragment) expenses.get().currentFragment;
        // In this locale the plain add button is hidden, and new entries go through the floating
        // action menu.
        assertEquals(View.INVISIBLE, list.addFab.getVisibility());
        for (int i = 0; i < list.fabMenu.getChildCount(); i++) {
            View child = list.fabMenu.getChildAt(i);
            if (child instanceof com.github.clans.fab.FloatingActionButton && child.getId() == View.NO_ID) {
                child.performClick(); // the menu button
            }
        }
        idle();
        assertTrue(list.fabMenu.isOpened());
        list.fabMenu.findViewById(ResourceIds.fab_new_item).performClick();
        idle();
        // fab_new_item starts ExpensesEditor for a result, with an insert intent on the expenses
        // URI.
        Intent next = shadowOf(expenses.get()).getNextStartedActivityForResult().intent;
        assertEquals(ExpensesEditor.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_INSERT, next.getAction());
        assertEquals(ExpensesContract.contentUri, next.getData());
    }

    @Test
    public void withoutGroupingByDateTheListIsFlatAndAnEntryIsDeletedFromItsEditor() {
        // With groupListByDate false the expenses URI opens a flat TransactionListFragment instead
        // of the grouped list.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("groupListByDate", false).commit();
        insertExpense(50, DAY1);
        insertExpense(20, DAY2);
        ActivityController<BaseNavigationActivity> expenses = Robolectric.buildActivity(BaseNavigationActivity.class,
                new Intent(Intent.ACTION_VIEW, ExpensesContract.contentUri)).setup();
        TransactionListFragment list = (TransactionListFragment) expenses.get().currentFragment;
        waitFor(() -> list.cursorAdapter.getCursor() != null);
        assertEquals(2, list.getListView().getCount());
        // Child 0 is the newest entry, the 20 on DAY2; its text is the category name, two spaces,
        // then the amount.
        View newest = list.getListView().getChildAt(0);
        assertEquals("Транспорт  " + money(20), text(newest, android.R.id.text1));

        // An item click opens that entry in the editor for a result.
        list.getListView().performItemClick(newest, 0, list.cursorAdapter.getItemId(0));
        IntentForResult request = shadowOf(expenses.get()).getNextStartedActivityForResult();
        ExpensesEditor e = editor(request.intent);
        // The editor's menu item 17 brings up a dialog whose positive button deletes the entry,
        // leaving only the 50 on DAY1.
        shadowOf(e).clickMenuItem(17);
        idle();
        lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        returnResult(expenses, request, e);
        waitFor(() -> list.getListView().getCount() == 1);
        assertEquals("Транспорт  " + money(50), text(list.getListView().getChildAt(0), android.R.id.text1));
    }

    /**
     * Expense categories are looked up under the expenses category URI.
     */
    private long categoryId(String name) {
        return Screens.categoryId(cr, HomeBuhContract.CategoryContract.categoryExpensesUri, name);
    }

    /**
     * Uses Транспорт as the category.
     */
    private void insertExpense(double money, long day) {
        insertExpense(money, day, "Транспорт");
    }

    /**
     * Inserts through the provider with quantity 1, in roubles on the Cash account, without going
     * through the editor.
     */
    private void insertExpense(double money, long day, String category) {
        ContentValues v = new ContentValues();
        v.put("Account", accountId);
        v.put("Category", categoryId(category));
        v.put("Money", money);
        v.put("Quantity", 1);
        v.put("NumCurrency", rouble);
        v.put("MyDate", day);
        cr.insert(ExpensesContract.contentUri, v);
    }

    // ---------------------------------------------------------------- helpers

    /** The refusal names its reason and nothing is saved; the editor stays open. */
    private void assertRefused(ExpensesEditor e, int message) {
        Screens.assertRefused(e, message, cr, ExpensesContract.contentUri);
    }

    /** The editor asks to create the typed name; Yes opens CategoryEditor, whose Save returns the new id. */
    private long answerYesAndCreate(ExpensesEditor e, int question, String name) {
        AlertDialog ask = lastDialog();
        // The question is the string resource formatted with the typed name.
        assertEquals(String.format(getString(question), name), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        IntentForResult request = shadowOf(e).getNextStartedActivityForResult();
        CategoryEditor categoryEditor = Robolectric.buildActivity(CategoryEditor.class, request.intent).setup().get();
        // CategoryEditor opens with the typed name already filled in.
        assertEquals(name, text(categoryEditor, R.id.nameField));
        click(categoryEditor, R.id.buttonSave);
        assertTrue(categoryEditor.isFinishing());
        // receiveResult hands CategoryEditor's result code and intent to ExpensesEditor under the
        // original request, as returning from the activity would.
        shadowOf(e).receiveResult(request.intent, shadowOf(categoryEditor).getResultCode(), shadowOf(categoryEditor).getResultIntent());
        idle();
        // The result intent carries the new category's URI as its action, and the last path
        // segment of that URI is the id.
        return Long.parseLong(Uri.parse(shadowOf(categoryEditor).getResultIntent().getAction()).getLastPathSegment());
    }

    /**
     * Waits for the tree adapter's cursor because the grouped list fills asynchronously.
     */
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

    private static void assertGroup(ExpensesListFragment list, int group, long day, String sum) {
        ExpandableListAdapter adapter = list.getAdapter();
        // Builds the group header view directly from the adapter and checks its formatted date and
        // its sum for the day.
        View row = adapter.getGroupView(group, true, null, list.getExpandableListView());
        assertEquals(AppUtils.formatTimestamp(list.activity, day), text(row, ResourceIds.grouped_date_field));
        assertEquals(sum, text(row, ResourceIds.grouped_sum_field));
    }

    /** A long press on an entry opens its context menu; the item with this title is tapped. */
    private static void contextMenu(ExpensesListFragment list, int group, int child, int title) {
        ExpandableListView view = list.getExpandableListView();
        // Turns group and child into the flat row index, which counts the group headers as rows
        // too.
        int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        Screens.contextMenu(view, flat, title);
    }
}
