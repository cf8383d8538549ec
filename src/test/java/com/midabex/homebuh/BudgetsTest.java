/*
 * Drives the budget and planned-expense screens under Robolectric the way a user does: each test
 * seeds the content provider, opens a screen through an Intent, taps its views, and checks both
 * the rendered rows and the rows left in the provider. setUp logs in and inserts a currency and an
 * account, whose ids the insert helpers put into every expense, budget and plan row. When a screen
 * starts an editor for a result, the test builds that editor from the captured Intent, saves it,
 * and hands its result back with returnResult. Then waitFor polls until the list's cursor has
 * reloaded. Month helpers build day-15 timestamps relative to today so month arithmetic stays away
 * from month ends.
 */
package com.midabex.homebuh;

import static com.midabex.homebuh.Screens.click;
import static com.midabex.homebuh.Screens.contextMenu;
import static com.midabex.homebuh.Screens.getString;
import static com.midabex.homebuh.Screens.idle;
import static com.midabex.homebuh.Screens.insertAccount;
import static com.midabex.homebuh.Screens.insertCurrency;
import static com.midabex.homebuh.Screens.logIn;
import static com.midabex.homebuh.Screens.money;
import static com.midabex.homebuh.Screens.pickCategory;
import static com.midabex.homebuh.Screens.returnResult;
import static com.midabex.homebuh.Screens.text;
import static com.midabex.homebuh.Screens.type;
import static com.midabex.homebuh.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.googlecode.android.widgets.DateSlider.ScrollLayout;
import com.midabex.homebuh.HomeBuhContract.BudgetExpContract;
import com.midabex.homebuh.HomeBuhContract.ExpensesContract;
import com.midabex.homebuh.HomeBuhContract.PlanExpensesContract;
import com.midabex.homebuh.HomeBuhContract.PlanExpensesEventContract;
import com.midabex.homebuh.lists.BudgetListFragment;
import com.midabex.homebuh.filter.BudgetFilter;
import com.midabex.homebuh.lists.PlanEventList;
import com.midabex.homebuh.lists.PlanList;
import com.midabex.homebuh.lists.PlanListFragment;
import com.midabex.homebuh.ui.activity.BaseListActivity;
import com.midabex.homebuh.ui.activity.BaseNavigationActivity;
import com.midabex.homebuh.ui.activity.BudgetCopy;
import com.midabex.homebuh.ui.activity.BudgetEditor;
import com.midabex.homebuh.ui.activity.ExpensesEditor;
import com.midabex.homebuh.ui.activity.HomeBuhActivity;
import com.midabex.homebuh.ui.activity.PlanEditor;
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

import java.util.Calendar;

/** Budgets per month and planned operations, run through their screens as a user does it. */
@RunWith(RobolectricTestRunner.class)
public class BudgetsTest {
    /**
     * Fixed start for the monthly plan test: after one activation the plan's date must advance
     * exactly to APRIL_1, which is 2678400 seconds (31 days) later.
     */
    private static final long MARCH_1 = 1709251200L; // 2024-03-01 UTC
    private static final long APRIL_1 = 1711929600L; // 2024-04-01 UTC

    /**
     * Reset per test by setUp; its content resolver is the one every query and insert here goes
     * through.
     */
    private HBApp app;
    private ContentResolver cr;
    /**
     * Ids of the account and the currency that setUp inserts; insertExpense and insertPlan write
     * both into every row, and insertBudget writes the currency.
     */
    private long accountId, rouble;

    @Before
    public void setUp() {
        // Robolectric runs the manifest's application class, so the cast gives the app object that
        // the login helper expects.
        app = (HBApp) RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // A user as UserEditor inserts one, logged in as LoginActivity does it.
        logIn(app);
        // The default currency as CurrencyEditor inserts it, and an account as AccountEditor does.
        rouble = insertCurrency(cr, "R", 1, 1);
        accountId = insertAccount(cr, "Cash");
    }

    @Test
    public void aBudgetLineOf500ShowsTheActual250OfTheMonthsTwoExpenses() {
        // Two expenses in the current month sum to 250, and that is the actual amount the budget
        // row must show.
        insertExpense(100, midMonth(0));
        insertExpense(150, midMonth(0));
        // Day 15 of the previous month stays outside the current month's sum in any time zone, so
        // the expected actual stays 250 and not 320.
        insertExpense(70, midMonth(-1)); // another month: not counted
        ActivityController<BaseNavigationActivity> nav = openBudget();
        BudgetListFragment list = (BudgetListFragment) nav.get().currentFragment;

        // The add button starts BudgetEditor for a result, which the shadow activity records
        // instead of launching.
        list.addFab.performClick();
        IntentForResult request = shadowOf(nav.get()).getNextStartedActivityForResult();
        // The editor is built from the captured Intent so it gets the same action and data the
        // list sent.
        BudgetEditor editor = Robolectric.buildActivity(BudgetEditor.class, request.intent).setup().get();
        assertEquals(monthLabel(0), text(editor, ResourceIds.budgetMonthButton));
        pickCategory(editor, ResourceIds.budgetCategoryEdit, "Транспорт");
        type(editor, ResourceIds.budgetMoneyEdit, "500");
        click(editor, ResourceIds.budgetSaveButton);
        // Delivers the editor's result to the navigation activity, which should make the list
        // reload its cursor.
        returnResult(nav, request, editor);

        // The list reloads in the background, so polling is needed before reading row views.
        waitFor(() -> list.cursorAdapter.getCount() == 1);
        View row = rowView(list, 0);
        assertEquals("Транспорт", text(row, ResourceIds.category));
        assertEquals(money(500), text(row, ResourceIds.moneyPlan));
        // 250 of a 500 plan is 50, formatted with two decimals and shown after the actual amount.
        assertEquals(money(250) + " (" + AppUtils.formatNumber(50, 2) + "%)", text(row, ResourceIds.actual));
        // The footer shows the summed plan, followed by the summed actual amount in parentheses:
        // 500 and 250 for the single line here.
        assertEquals(getString(StringIds.totalLabel) + " " + money(500) + " (" + AppUtils.formatNumber(250, 2) + ")",
                text(list.extraView, ResourceIds.positionSumText));
    }

    @Test
    public void aMonthsBudgetIsCopiedToTheNextMonthWhichTheMonthSliderThenShows() {
        insertBudget("Транспорт", 500, 0);
        ActivityController<BaseNavigationActivity> nav = openBudget();
        BudgetListFragment list = (BudgetListFragment) nav.get().currentFragment;
        waitFor(() -> list.cursorAdapter.getCount() == 1);

        // Opens the budget copy screen through the options menu item with id 6.
        shadowOf(nav.get()).clickMenuItem(6);
        IntentForResult request = shadowOf(nav.get()).getNextStartedActivityForResult();
        BudgetCopy copy = Robolectric.buildActivity(BudgetCopy.class, request.intent).setup().get();
        // The copy screen's source month defaults to the month on view and its target defaults to
        // the following month.
        assertEquals(monthLabel(0), text(copy, ResourceIds.resourceId2131362530));
        assertEquals(monthLabel(1), text(copy, ResourceIds.resourceId2131362535));
        click(copy, ResourceIds.resourceId2131362057); // the expense budget box
        // Confirms the copy, which ends the screen with a result that returnResult then passes
        // back to the list.
        click(copy, ResourceIds.resourceId2131361990);
        returnResult(nav, request, copy);

        // The month button opens the month slider; the next month is tapped and confirmed.
        View header = list.listView.findViewById(ResourceIds.periodButton);
        assertEquals(monthLabel(0), ((TextView) header).getText().toString());
        header.performClick();
        idle();
        // Taps the month to the right of the middle one, so the list should switch to next month's
        // budget.
        slideAndConfirm(+1);
        assertEquals(monthLabel(1), ((TextView) header).getText().toString());
        // Checking the cursor's column 8 against month(1) makes the wait last until the rows come
        // from the new month rather than the old one, which also has one row.
        waitFor(() -> list.cursorAdapter.getCount() == 1 && list.cursorAdapter.getCursor().getInt(8) == month(1));
        assertEquals(money(500), text(rowView(list, 0), ResourceIds.moneyPlan));
        try (Cursor c = cr.query(BudgetExpContract.contentUri, new String[]{"MyMonth"}, null, null, null)) {
            // Two rows mean the original line is kept and the copy is added as a second row.
            assertEquals(2, c.getCount());
        }
    }

    @Test
    public void aWeekDayPlanWithNoDayAndAPlanOfZeroAreRefused() {
        // Opened directly with an insert Intent, so no list is involved and only the editor's own
        // checks are tested.
        PlanEditor e = Robolectric.buildActivity(PlanEditor.class,
                new Intent(Intent.ACTION_INSERT, PlanExpensesContract.contentUri)).setup().get();
        pickCategory(e, ResourceIds.categoryEdit, "Транспорт");
        type(e, ResourceIds.moneyEdit, "100");
        ((Spinner) e.findViewById(ResourceIds.periodSpinner)).setSelection(1);
        // Lets the spinner's selection listener run; the week-day checkboxes become visible only
        // after it does.
        idle();
        assertEquals(View.VISIBLE, e.findViewById(ResourceIds.weekDaysLayout).getVisibility());
        click(e, ResourceIds.saveButton);
        // With period 1 chosen and no day ticked, saving is refused and no plan row is written.
        assertRefused(e, StringIds.noDaysSelected);

        // Ticks the first day button, so the next refusal can only be caused by the zero sum.
        click(e, ResourceIds.dayButton1);
        type(e, ResourceIds.moneyEdit, "0");
        click(e, ResourceIds.saveButton);
        assertRefused(e, StringIds.zeroSum);

        type(e, ResourceIds.moneyEdit, "100");
        click(e, ResourceIds.saveButton);
        // Once a day is set and the sum is non-zero the save goes through, and the editor finishes
        // itself.
        assertTrue(e.isFinishing());
        try (Cursor c = cr.query(PlanExpensesContract.contentUri, new String[]{"Period", "Days"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // Spinner position 1 is stored as the plan's Period value, and the ticked first day is
            // stored as 1 in Days.
            assertEquals(1, c.getInt(0));
            assertEquals(1, c.getInt(1)); // Monday
        }
    }

    @Test
    public void aMonthlyPlanActivatedOnceLeavesOneExpenseAndMovesToTheNextMonth() {
        // Opening the plan URI with a view action shows the grouped plan list, the one used while
        // the date-grouping preference keeps its value.
        ActivityController<BaseNavigationActivity> nav = Robolectric.buildActivity(BaseNavigationActivity.class,
                new Intent(Intent.ACTION_VIEW, PlanExpensesContract.contentUri)).setup();
        PlanList list = (PlanList) nav.get().currentFragment;
        list.addFab.performClick();
        IntentForResult request = shadowOf(nav.get()).getNextStartedActivityForResult();
        PlanEditor e = Robolectric.buildActivity(PlanEditor.class, request.intent).setup().get();
        pickCategory(e, ResourceIds.categoryEdit, "Транспорт");
        type(e, ResourceIds.moneyEdit, "300");
        ((Spinner) e.findViewById(ResourceIds.periodSpinner)).setSelection(3);
        type(e, ResourceIds.dateEdit, AppUtils.formatTimestamp(e, MARCH_1));
        click(e, ResourceIds.saveButton);
        returnResult(nav, request, e);
        // Waits for the new plan's date group; the group row must show the chosen start date.
        waitFor(() -> list.getAdapter().getGroupCount() == 1);
        // Group and child views are read from the adapter directly, so no layout pass or expansion
        // is needed.
        View group = list.getAdapter().getGroupView(0, true, null, list.getExpandableListView());
        assertEquals(AppUtils.formatTimestamp(e, MARCH_1), text(group, ResourceIds.group_date));
        View plan = list.getAdapter().getChildView(0, 0, true, null, list.getExpandableListView());
        assertEquals(getString(StringIds.period_monthly), text(plan, ResourceIds.child_period));

        // Activate: the expense editor opens with the plan's entry; its save writes the expense.
        contextMenu(list.getExpandableListView(),
                list.getExpandableListView().getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)),
                StringIds.menu_activate_plan);
        // Activating a plan starts ExpensesEditor for a result, pre-filled with the plan's
        // category and amount.
        request = shadowOf(nav.get()).getNextStartedActivityForResult();
        ExpensesEditor expense = Robolectric.buildActivity(ExpensesEditor.class, request.intent).setup().get();
        assertEquals("Транспорт", text(expense, ResourceIds.categoryInput));
        assertEquals(AppUtils.formatNumber(300, 2), text(expense, ResourceIds.moneyField));
        click(expense, ResourceIds.saveButton);
        returnResult(nav, request, expense);

        // Saving the editor writes exactly one expense with the plan's 300.
        try (Cursor c = cr.query(ExpensesContract.contentUri, new String[]{"Money", "Category"}, null, null, null)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals(300.0, c.getDouble(0), 0.001);
        }
        // The plan is kept but moved one month on, from MARCH_1 to APRIL_1.
        try (Cursor c = cr.query(PlanExpensesContract.contentUri, new String[]{"MyDate"}, null, null, null)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals(APRIL_1, c.getLong(0));
        }
        // Activating by hand leaves no pending event rows behind.
        try (Cursor c = cr.query(PlanExpensesEventContract.contentUri, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void aOneTimePlanActivatedFromTheFlatListIsRemoved() {
        // Committed before the navigation activity is built, so the plan screen opens the flat
        // PlanListFragment that the cast below expects instead of the grouped PlanList.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("groupListByDate", false).commit();
        // Period 0, for which the row must show the label_day text.
        insertPlan(80, 0, MARCH_1);
        ActivityController<BaseNavigationActivity> nav = Robolectric.buildActivity(BaseNavigationActivity.class,
                new Intent(Intent.ACTION_VIEW, PlanExpensesContract.contentUri)).setup();
        PlanListFragment list = (PlanListFragment) nav.get().currentFragment;
        // The flat list loads asynchronously, like the budget list.
        waitFor(() -> list.cursorAdapter.getCount() == 1);
        View row = list.listView.getAdapter().getView(0, null, list.listView);
        assertEquals(getString(StringIds.label_day), text(row, ResourceIds.txtPeriod));

        // The flat list offers its own activate menu entry, different from the grouped list's.
        contextMenu(list.listView, 0, StringIds.menu_activate);
        IntentForResult request = shadowOf(nav.get()).getNextStartedActivityForResult();
        ExpensesEditor expense = Robolectric.buildActivity(ExpensesEditor.class, request.intent).setup().get();
        click(expense, ResourceIds.saveButton);
        returnResult(nav, request, expense);

        try (Cursor c = cr.query(ExpensesContract.contentUri, new String[]{"Money"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(80.0, c.getDouble(0), 0.001);
        }
        // After activation of this plan no plan row remains, unlike the monthly plan that moves
        // on.
        try (Cursor c = cr.query(PlanExpensesContract.contentUri, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        // The list must also notice the deletion and reload empty.
        waitFor(() -> list.cursorAdapter.getCount() == 0);
    }

    @Test
    public void theBudgetFilterShowsOneCategoryInTheMonthPickedOnItsSlider() {
        insertBudget("Транспорт", 500, 0);
        insertBudget("Продукты", 200, 0);
        insertBudget("Продукты", 90, -1);
        ActivityController<BaseNavigationActivity> nav = openBudget();
        BudgetListFragment list = (BudgetListFragment) nav.get().currentFragment;
        waitFor(() -> list.cursorAdapter.getCount() == 2);

        // The filter entry is the options menu item with id 3, and clicking it must be handled.
        MenuItem filterItem = shadowOf(nav.get()).getOptionsMenu().findItem(3);
        assertTrue(shadowOf(nav.get()).clickMenuItem(filterItem.getItemId()));
        IntentForResult request = shadowOf(nav.get()).getNextStartedActivityForResult();
        BudgetFilter filter = Robolectric.buildActivity(BudgetFilter.class, request.intent).setup().get();
        // The filter opens with the period filter on and set to the month currently shown.
        assertTrue(filter.periodCheckBox.isChecked());
        assertEquals(monthLabel(0), text(filter, ResourceIds.budgetPeriodButton));
        click(filter, ResourceIds.budgetPeriodButton);
        // Steps the slider back one month, where only the 90 line for Продукты lies.
        slideAndConfirm(-1);
        assertEquals(monthLabel(-1), text(filter, ResourceIds.budgetPeriodButton));
        click(filter, ResourceIds.categoryCheckBox);
        pickCategory(filter, ResourceIds.categoryEdit, "Продукты");
        click(filter, ResourceIds.okButton);
        returnResult(nav, request, filter);

        // Two filters together leave one row: the month selects the 90 line, and the category
        // keeps Транспорт out even though it has no line in that month anyway.
        waitFor(() -> list.cursorAdapter.getCount() == 1 && list.cursorAdapter.getCursor().getInt(8) == month(-1));
        assertEquals(money(90), text(rowView(list, 0), ResourceIds.moneyPlan));
        // No expenses exist in this test, so the actual part of the footer is zero.
        assertEquals(getString(StringIds.totalLabel) + " " + money(90) + " (" + AppUtils.formatNumber(0, 2) + ")",
                text(list.extraView, ResourceIds.positionSumText));
    }

    @Test
    public void aMonthlyPlanDueAtTheStartIsListedAndItsEntriesSavedMovingThePlanOn() {
        // The dates are counted back from today, so the plan is overdue whatever day the test
        // runs.
        Calendar due = AppUtils.getTodayCalendar();
        due.add(Calendar.DAY_OF_YEAR, -40);
        // Stored in seconds, as every MyDate column here is.
        long first = due.getTimeInMillis() / 1000;
        due.add(Calendar.MONTH, 1);
        long second = due.getTimeInMillis() / 1000;
        due.add(Calendar.MONTH, 1);
        // With period 30 and a start 40 days back, the occurrences at first and at second (about
        // ten days ago) are due; after two adds, due holds the first occurrence still ahead.
        insertPlan(40, 30, first); // monthly: due 40 days ago and a month later
        // The program starts with the user logged in: the due plans become entries, listed on their own screen.
        HomeBuhActivity home = Robolectric.buildActivity(HomeBuhActivity.class).setup().get();
        // The home screen only starts the pending-entries screen, whose data URI is checked, so
        // the test starts that screen itself.
        Intent shown = shadowOf(home).getNextStartedActivity();
        assertEquals(PlanExpensesEventContract.contentUri, shown.getData());
        BaseListActivity events = Robolectric.buildActivity(BaseListActivity.class, shown).setup().get();
        // Two events are listed, one for each due occurrence.
        waitFor(() -> events.currentFragment instanceof PlanEventList
                && ((PlanEventList) events.currentFragment).cursorAdapter.getCount() == 2);
        PlanEventList list = (PlanEventList) events.currentFragment;
        View row = list.listView.getAdapter().getView(0, null, list.listView);
        assertEquals("Транспорт", text(row, ResourceIds.category));
        assertEquals(money(40), text(row, ResourceIds.money));

        // Confirming the list saves every pending entry as an expense and closes the screen.
        click(events, ResourceIds.buttonOk);
        assertTrue(events.isFinishing());
        java.util.Set<Long> dates = new java.util.HashSet<>();
        try (Cursor c = cr.query(ExpensesContract.contentUri, new String[]{"Money", "MyDate"}, null, null, null)) {
            while (c.moveToNext()) {
                assertEquals(40.0, c.getDouble(0), 0.001);
                dates.add(c.getLong(1));
            }
        }
        // The saved expenses carry the occurrences' own dates, not today's date.
        assertEquals(java.util.Set.of(first, second), dates);
        try (Cursor c = cr.query(PlanExpensesContract.contentUri, new String[]{"MyDate"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The plan's date moves to its next occurrence, which is the third value that due was
            // moved to.
            assertEquals(due.getTimeInMillis() / 1000, c.getLong(0));
        }
    }

    // A budget line opened from the list, turned with the screen and saved lands in January 1970.
    @Test
    public void aBudgetLineSavedAfterTheScreenTurnsKeepsItsMonth() {
        insertBudget("Транспорт", 500, 0);
        ActivityController<BaseNavigationActivity> nav = openBudget();
        BudgetListFragment list = (BudgetListFragment) nav.get().currentFragment;
        waitFor(() -> list.cursorAdapter.getCount() == 1);
        // Adapter positions count the month header, so the first budget row sits after the header
        // rows.
        int row = list.listView.getHeaderViewsCount();
        // Clicking a row opens BudgetEditor for that line's id, loaded with its stored year and
        // month.
        list.listView.performItemClick(null, row, list.cursorAdapter.getItemId(0));
        IntentForResult request = shadowOf(nav.get()).getNextStartedActivityForResult();
        ActivityController<BudgetEditor> editor = Robolectric.buildActivity(BudgetEditor.class, request.intent).setup();
        // Recreating the activity tears it down and rebuilds it, so the month shown must survive
        // in saved state.
        editor.recreate();
        click(editor.get(), ResourceIds.budgetSaveButton);
        assertTrue(editor.get().isFinishing());
        try (Cursor c = cr.query(BudgetExpContract.contentUri, new String[]{"MyYear", "MyMonth"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The line was inserted for this month, so after the save its year and month must
            // still be today's.
            assertEquals(AppUtils.getTodayCalendar().get(Calendar.YEAR), c.getInt(0));
            assertEquals(month(0), c.getInt(1));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The refusal names its reason and nothing is saved; the editor stays open. */
    private void assertRefused(Activity e, int message) {
        // Always checks against the plans URI, as both callers are plan editors.
        Screens.assertRefused(e, message, cr, PlanExpensesContract.contentUri);
    }

    /**
     * Opens the navigation activity on the budget URI and waits until the budget fragment is
     * current and its first cursor has arrived, so tests don't read an empty adapter.
     */
    private ActivityController<BaseNavigationActivity> openBudget() {
        ActivityController<BaseNavigationActivity> nav = Robolectric.buildActivity(BaseNavigationActivity.class,
                new Intent(Intent.ACTION_VIEW, BudgetExpContract.contentUri)).setup();
        waitFor(() -> nav.get().currentFragment instanceof BudgetListFragment
                && ((BudgetListFragment) nav.get().currentFragment).cursorAdapter.getCursor() != null);
        return nav;
    }

    /** On the month slider the user taps the previous (-1) or next (+1) month, then OK. */
    private static void slideAndConfirm(int step) {
        // The slider is the dialog the last click opened; callers must click the month button
        // first.
        Dialog slider = ShadowDialog.getLatestDialog();
        assertTrue(slider instanceof MonthDateSlider);
        ScrollLayout row = find(slider.getWindow().getDecorView(), ScrollLayout.class);
        assertNotNull(row);
        // The middle child of the scrolling row is the current month, so step -1 taps child 0 and
        // step +1 taps child 2.
        row.getChildAt(1 + step).performClick();
        idle();
        // The confirm button is found by its tag, so no resource id is needed to reach it.
        slider.getWindow().getDecorView().findViewWithTag("dateslider_ok").performClick();
        idle();
    }

    /**
     * Depth-first search in child order that returns the first view of the wanted type, starting
     * with the given view itself; null if the tree has none.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached when v is a plain view of another type or when no child subtree matched.
        return null;
    }

    /** The row view of a budget line (the month header is the list's first row). */
    private static View rowView(BudgetListFragment list, int position) {
        ListView lv = list.listView;
        // A position of 0 with one header row reads adapter index 1; getView builds a fresh row
        // without recycling.
        return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
    }

    /** This month plus the given months, on day 15, in seconds (UTC, as the budgets count months). */
    private static long midMonth(int months) {
        Calendar c = AppUtils.getTodayCalendar();
        // Day 15 is set before the months are added, so the result is in the target month and far
        // enough from its ends that no time-zone shift can move it into another month.
        c.set(Calendar.DAY_OF_MONTH, 15);
        c.add(Calendar.MONTH, months);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * The target month as a number from 1 to 12, the form stored in MyMonth.
     */
    private static int month(int months) {
        Calendar c = AppUtils.getTodayCalendar();
        c.set(Calendar.DAY_OF_MONTH, 15);
        c.add(Calendar.MONTH, months);
        // Calendar months start at 0, so March gives 2, and adding 1 makes the 3 the budget rows
        // hold.
        return c.get(Calendar.MONTH) + 1;
    }

    /**
     * The text the month buttons show: the month name from AppUtils followed by the year, such as
     * a March label followed by its year.
     */
    private static String monthLabel(int months) {
        Calendar c = AppUtils.getTodayCalendar();
        c.set(Calendar.DAY_OF_MONTH, 15);
        c.add(Calendar.MONTH, months);
        return AppUtils.monthNames[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR);
    }

    /**
     * Looks up an expense category by its name, so these tests depend on the category names
     * already present in the provider.
     */
    private long categoryId(String name) {
        return Screens.categoryId(cr, HomeBuhContract.CategoryContract.categoryExpensesUri, name);
    }

    /**
     * Every expense gets the Транспорт category, a quantity of 1 and the setUp account and
     * currency; day is in seconds.
     */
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

    /** A budget line as BudgetEditor saves it. */
    private void insertBudget(String category, double plan, int months) {
        Calendar c = Calendar.getInstance(AppUtils.UTC_ZONE);
        // Reads the mid-month moment in UTC, so the stored year and month are those of the UTC
        // calendar; day 15 keeps them equal to the month the other helpers compute.
        c.setTimeInMillis(midMonth(months) * 1000);
        ContentValues v = new ContentValues();
        v.put("MyYear", c.get(Calendar.YEAR));
        // One-based like month(), so the list's month comparisons line up.
        v.put("MyMonth", c.get(Calendar.MONTH) + 1);
        v.put("Category", categoryId(category));
        v.put("NumCurrency", rouble);
        v.put("MoneyPlan", plan);
        // The note column is written explicitly as null.
        v.putNull("Note");
        cr.insert(BudgetExpContract.contentUri, v);
    }

    /** A plan as PlanEditor saves it. */
    private void insertPlan(double money, int period, long day) {
        // Every plan is active, for Транспорт, with the setUp account and currency, so it is
        // listed and can fall due.
        ContentValues v = new ContentValues();
        v.put("Account", accountId);
        v.put("Category", categoryId("Транспорт"));
        v.put("Money", money);
        v.put("Quantity", 1);
        v.put("NumCurrency", rouble);
        v.put("Period", period);
        // Days is 0, so no week day is ticked on these plans.
        v.put("Days", 0);
        v.put("MyDate", day);
        v.put("Active", 1);
        cr.insert(PlanExpensesContract.contentUri, v);
    }
}
