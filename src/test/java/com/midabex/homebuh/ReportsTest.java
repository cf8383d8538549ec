/*
 * Drives the Reports section end to end under Robolectric: setUp stores one logged-in user, two
 * currencies, an account, an expense and an income category, three money rows and two rate rows
 * through the content resolver. writeReport opens the list, starts the filter the chosen menu item
 * asks for, fills and confirms it, then hands the result back to the list as the system would and
 * polls until ReportView is started. The tests then read the written HTML and check dates, sums
 * and balances, or work with the listed files to delete them or open them in ReportView.
 */
package com.midabex.homebuh;

import static com.midabex.homebuh.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.midabex.homebuh.HomeBuhContract.AccountsContract;
import com.midabex.homebuh.HomeBuhContract.CategoryContract;
import com.midabex.homebuh.HomeBuhContract.CurrencyContract;
import com.midabex.homebuh.HomeBuhContract.ExpensesContract;
import com.midabex.homebuh.HomeBuhContract.IncomesContract;
import com.midabex.homebuh.HomeBuhContract.RateContract;
import com.midabex.homebuh.HomeBuhContract.UsersContract;
import com.midabex.homebuh.ui.activity.BaseNavigationActivity;
import com.midabex.homebuh.ui.activity.ReportView;
import com.midabex.homebuh.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Consumer;

/**
 * The Reports section: each report's filter, the written file, the list, ReportView and deleting. The data: an
 * expense of 120.50 on the 5th of last month; an expense of 30.25 and an income of 1000 on the 1st of this month;
 * US dollar rates 90.5 and 92 on those two days.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private HBApp app;
    private ContentResolver cr;
    private long lastMonth5;
    private long thisMonth1;

    /** Epoch seconds of a day at 00:00 UTC, as the editors store dates. */
    private static long utc(int year, int month, int day) {
        // clear() zeroes the hour, minute, second and millisecond fields, so the result is
        // midnight UTC of that day; month is zero-based as in Calendar.MONTH, and dividing by 1000
        // turns milliseconds into seconds.
        Calendar c = Calendar.getInstance(AppUtils.UTC_ZONE);
        c.clear();
        c.set(year, month, day);
        return c.getTimeInMillis() / 1000;
    }

    private long insert(Uri uri, ContentValues v) {
        // The provider returns the new row's Uri, and its last path segment is parsed as the row
        // id.
        return Long.parseLong(cr.insert(uri, v).getLastPathSegment());
    }

    private ContentValues money(long account, long category, long currency, long date, double money) {
        ContentValues v = new ContentValues();
        v.put("Account", account);
        v.put("Category", category);
        v.put("NumCurrency", currency);
        v.put("MyDate", date);
        v.put("Money", money);
        v.put("Quantity", 1.0);
        v.putNull("Unit");
        v.putNull("Rate");
        v.putNull("Note");
        return v;
    }

    private ContentValues currency(String name, String full, String shortName, int list, int isDefault) {
        ContentValues v = new ContentValues();
        v.put("NameCurrency", name);
        v.put("NameFull", full);
        v.put("NameShort", shortName);
        v.put("CurrencyList", list);
        v.put("CurDefault", isDefault);
        v.put("NumCurrencyUser", list);
        v.put("CurrencyDecimals", 2);
        v.put("RateDecimals", 4);
        return v;
    }

    @Before
    public void setUp() {
        app = (HBApp) RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // A user as UserEditor inserts one, logged in and remembered as LoginActivity does it.
        ContentValues user = new ContentValues();
        user.put("Name", "Ann");
        Uri userUri = cr.insert(UsersContract.contentUri, user);
        // The user id is set from the new row's id before any data rows are inserted.
        app.setUserId(userUri.getLastPathSegment());
        ContentValues login = new ContentValues();
        login.put("TruePass", 1);
        login.put("LastUser", 1);
        cr.update(userUri, login, null, null);

        long rub = insert(CurrencyContract.contentUri, currency("Rouble", "Russian rouble", "R", 1, 1));
        long usd = insert(CurrencyContract.contentUri, currency("Dollar", "US dollar", "$", 2, 0));
        ContentValues account = new ContentValues();
        account.put("Account", "Cash");
        account.put("NumAccountUser", 1);
        long cash = insert(AccountsContract.contentUri, account);
        ContentValues food = new ContentValues();
        food.put("Category", "Food");
        ContentValues salary = new ContentValues();
        salary.put("Category", "Salary");
        long foodId = insert(CategoryContract.categoryExpensesUri, food);
        long salaryId = insert(CategoryContract.categoryIncomesUri, salary);

        Calendar today = AppUtils.getTodayCalendar();
        // thisMonth1 can equal today when the test runs on the first day of a month.
        thisMonth1 = utc(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
        // Calendar rolls the year back when the month goes back past January, so the previous
        // month is always correct.
        today.add(Calendar.MONTH, -1);
        lastMonth5 = utc(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 5);
        insert(ExpensesContract.contentUri, money(cash, foodId, rub, lastMonth5, 120.5));
        insert(ExpensesContract.contentUri, money(cash, foodId, rub, thisMonth1, 30.25));
        insert(IncomesContract.contentUri, money(cash, salaryId, rub, thisMonth1, 1000));
        // Rates are kept as tenths so they fit in a long array, and divided back below: 905
        // becomes 90.5 and 920 becomes 92.
        for (long[] r : new long[][]{{lastMonth5, 905}, {thisMonth1, 920}}) {
            ContentValues rate = new ContentValues();
            rate.put("MyCurrency", usd);
            rate.put("MyDate", r[0]);
            rate.put("Rate", r[1] / 10.0);
            cr.insert(RateContract.contentUri, rate);
        }
        // Plain HTML files, so the tests read them; the encrypted form is the last test's.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("encryptFiles", false).commit();
    }

    private static String amount(double value) {
        // "R" is the short name given to the default rouble currency in setUp, formatted with two
        // decimals.
        return AppUtils.formatNumber(value, 2) + " R";
    }

    private String date(long seconds) {
        DateFormat df = android.text.format.DateFormat.getDateFormat(app);
        // The editors store dates as UTC midnight, so formatting in UTC keeps the printed day from
        // moving with the local offset.
        df.setTimeZone(AppUtils.UTC_ZONE);
        return df.format(new Date(seconds * 1000));
    }

    private String monthLabel(long seconds) {
        Calendar c = Calendar.getInstance(AppUtils.UTC_ZONE);
        c.setTimeInMillis(seconds * 1000);
        // The zero-based Calendar month indexes monthNames directly, giving a label such as a
        // month name followed by the year.
        return app.getResources().getStringArray(R.array.monthNames)[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR);
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private ActivityController<BaseNavigationActivity> openReports() {
        // setup() takes the list through create, start and resume, and idle() runs anything those
        // steps posted to the main looper.
        ActivityController<BaseNavigationActivity> c = Robolectric.buildActivity(BaseNavigationActivity.class,
                new Intent().setData(HomeBuhContract.reportListUri)).setup();
        idle();
        return c;
    }

    /** The filter that a Reports menu item opens, started from the list's own intent. */
    private Activity openFilter(BaseNavigationActivity nav, int menuId) throws Exception {
        // clickMenuItem returns whether the activity handled the item, so an unknown menu id fails
        // here.
        assertTrue(shadowOf(nav).clickMenuItem(menuId));
        // peek leaves the started-for-result record in place, so writeReport can still take it
        // afterwards for receiveResult.
        Intent intent = shadowOf(nav).peekNextStartedActivityForResult().intent;
        // The filter class is read from the intent's component, so this one helper opens whichever
        // filter the menu item started.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity filter = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return filter;
    }

    /**
     * Picks a report in the Reports menu, fills its filter, confirms it, hands the result back to the list as the
     * system does (paused under the filter, result, resume) and waits for the written report to open in ReportView.
     */
    private File writeReport(int menuId, Consumer<Activity> fill, int okId) throws Exception {
        ActivityController<BaseNavigationActivity> c = openReports();
        BaseNavigationActivity nav = c.get();
        Activity filter = openFilter(nav, menuId);
        // Taking the record consumes it; its request intent is what receiveResult needs to match
        // the list's pending request.
        ShadowActivity.IntentForResult started = shadowOf(nav).getNextStartedActivityForResult();
        // Pausing the list copies the system's order of calls: paused under the filter, given the
        // result, then resumed.
        c.pause();
        fill.accept(filter);
        idle();
        filter.findViewById(okId).performClick();
        idle();
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // The filter's own result code and data go back to the list unchanged.
        shadowOf(nav).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        c.resume();
        Intent view = null;
        // Polls up to 500 times with 10 ms sleeps, about five seconds in all, and skips any
        // started activity that is not ReportView.
        for (int i = 0; i < 500 && view == null; i++) {
            idle();
            Intent next = shadowOf(nav).getNextStartedActivity();
            if (next != null && ReportView.class.getName().equals(next.getComponent().getClassName())) view = next;
            else Thread.sleep(10);
        }
        assertNotNull("the report opens in ReportView", view);
        // The report's location comes from the data Uri of the ReportView intent.
        File file = new File(view.getData().getPath());
        assertTrue(file.exists());
        assertEquals("Reports", file.getParentFile().getName());
        return file;
    }

    @Test
    public void expensesIncomesReportForThisMonthHoldsItsSums() throws Exception {
        // The period covers this month only, so the report shows 30.25, 1000 and 969.75 = 1000 −
        // 30.25, and leaves out last month's 120.5.
        File report = writeReport(21, f -> ((Spinner) f.findViewById(R.id.spinner2)).setSelection(1), R.id.okbutton3);
        String html = read(report);
        assertTrue(html.contains(date(thisMonth1) + " - " + date(thisMonth1)));
        assertTrue(html.contains("<td class=\"tl\">Food</td>"));
        assertTrue(html.contains(amount(30.25)));
        assertTrue(html.contains(amount(1000)));
        assertTrue(html.contains(amount(969.75)));
        assertFalse("last month is outside the period", html.contains(amount(120.5)));
    }

    @Test
    public void reportByDateSumsEachMonth() throws Exception {
        // Grouped by month, over a custom period from last month's first day to today.
        File report = writeReport(23, f -> {
            ((Spinner) f.findViewById(R.id.groupByDateSpinner)).setSelection(1);
            ((Spinner) f.findViewById(R.id.spinner2)).setSelection(4);
            // Idling after choosing spinner position 4 lets the filter react to the new period
            // before the date fields are set.
            idle();
            ((CheckBox) f.findViewById(R.id.dateFromCheckBox)).setChecked(true);
            ((EditText) f.findViewById(R.id.dateFrom)).setText(date(lastMonth5 - 4 * 86400));
            ((CheckBox) f.findViewById(R.id.dateToCheckBox)).setChecked(true);
        }, R.id.okButton);
        // dateFrom is lastMonth5 minus four days, the first day of last month, so both months fall
        // inside the period.
        String html = read(report);
        assertTrue(html.contains("<td class=\"tl\">" + monthLabel(lastMonth5) + "</td><td class=\"tr\">" + amount(120.5)));
        assertTrue(html.contains("<td class=\"tl\">" + monthLabel(thisMonth1) + "</td><td class=\"tr\">" + amount(30.25)));
        assertTrue(html.contains("<td class=\"tl\">" + monthLabel(thisMonth1) + "</td><td class=\"tr\">" + amount(1000)));
        // The total over both months is 1000 − 30.25 − 120.5 = 849.25.
        assertTrue(html.contains(amount(849.25)));
    }

    @Test
    public void balanceReportCarriesTheBalanceFromMonthToMonth() throws Exception {
        File report = writeReport(22, f -> ((Spinner) f.findViewById(R.id.groupByDateSpinner)).setSelection(1), R.id.applyButton);
        String html = read(report);
        // Last month the account holds only the −120.5 expense.
        assertTrue(html.contains("<td class=\"tl\">" + monthLabel(lastMonth5) + "</td><td class=\"tl\">Cash</td><td class=\"tr\">" + amount(-120.5)));
        // This month's balance carries last month in: −120.5 − 30.25 + 1000 = 849.25.
        assertTrue(html.contains("<td class=\"tl\">" + monthLabel(thisMonth1) + "</td><td class=\"tl\">Cash</td><td class=\"tr\">" + amount(849.25)));
    }

    // With a start and an end date, each balance shown leaves out what the account held before the start.
    @Test
    public void balanceReportForAPeriodStartsFromTheBalanceBeforeIt() throws Exception {
        File report = writeReport(22, f -> {
            ((Spinner) f.findViewById(R.id.spinner2)).setSelection(4);
            // As in the month report, the filter must react to spinner position 4 before the date
            // checkboxes and field are used.
            idle();
            ((CheckBox) f.findViewById(R.id.dateFromCheckBox)).setChecked(true);
            ((EditText) f.findViewById(R.id.dateFrom)).setText(date(thisMonth1));
            ((CheckBox) f.findViewById(R.id.dateToCheckBox)).setChecked(true);
        }, R.id.applyButton);
        String html = read(report);
        // The single row on thisMonth1 shows 849.25, which is −120.5 carried in from before the
        // start plus 1000 − 30.25.
        assertTrue(html.contains("<td class=\"tl\">" + date(thisMonth1) + "</td><td class=\"tl\">Cash</td><td class=\"tr\">" + amount(849.25)));
        // thisMonth1 − 86400 is the last day of last month; no row carries that date.
        assertFalse("no opening-balance row", html.contains("<td class=\"tl\">" + date(thisMonth1 - 86400) + "</td>"));
    }

    @Test
    public void encryptedRateReportIsListedAndShownInReportView() throws Exception {
        // Removing the preference instead of setting it to false brings back its default, under
        // which the report is written with the .encr suffix checked below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("encryptFiles").commit();
        File report = writeReport(20, f -> { }, R.id.applyButton);
        assertTrue(report.getName().endsWith(".encr"));
        // The raw bytes must not contain the currency name as plain text.
        assertFalse(read(report).contains("US dollar"));

        BaseNavigationActivity nav = openReports().get();
        ListView list = nav.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals(app.getString(R.string.rateTableTitle), ((TextView) row.findViewById(R.id.reportFileName)).getText().toString());
        // The row shows the size formatted from the file's own byte length.
        assertEquals(AppUtils.formatFileSize(report.length()), ((TextView) row.findViewById(R.id.reportSize)).getText().toString());
        shadowOf(list).performItemClick(0);
        Intent view = shadowOf(nav).getNextStartedActivity();
        assertEquals(ReportView.class.getName(), view.getComponent().getClassName());

        ReportView viewer = Robolectric.buildActivity(ReportView.class, view).setup().get();
        // The WebView is taken as the first child of the activity's content view.
        WebView web = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        // The file WebView last loaded is read as plain text and holds the rate table, while the
        // .encr file on disk does not.
        String shown = read(new File(Uri.parse(shadowOf(web).getLastLoadedUrl()).getPath()));
        // The rate on thisMonth1 is 92 and its change is 92 − 90.5 = 1.5, both with four decimals
        // as the currency's RateDecimals.
        assertTrue(shown.contains("<td class=\"tl\">" + date(thisMonth1) + "</td><td class=\"tr\">" + AppUtils.formatNumber(92, 4) + "R</td><td class=\"tr\">" + AppUtils.formatNumber(1.5, 4)));
        assertTrue(shown.contains("<td class=\"tl\">" + date(lastMonth5) + "</td><td class=\"tr\">" + AppUtils.formatNumber(90.5, 4) + "R"));
    }

    @Test
    public void reportsAreDeletedOneFromTheListThenAll() throws Exception {
        File rates = writeReport(20, f -> { }, R.id.applyButton);
        File balances = writeReport(22, f -> { }, R.id.applyButton);
        // The assertion below shows that a report file named for a different user in the same
        // folder is left out of the list.
        File otherUsers = new File(rates.getParentFile(), "Report~99_240101120000.html");
        assertTrue(otherUsers.createNewFile());

        BaseNavigationActivity nav = openReports().get();
        ListView list = nav.findViewById(android.R.id.list);
        assertEquals("another user's report is not listed", 2, list.getAdapter().getCount());
        // The context menu's "delete" (item 1) on the first row.
        View row = list.getChildAt(0);
        // Sends the context menu's item 1 directly; the overridden getMenuInfo gives the first row
        // at position 0 with id 0, as a long press would.
        nav.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
            }
        });
        assertEquals(1, list.getAdapter().getCount());
        // Exactly one of the two files is gone, whichever the first row was.
        assertTrue(rates.exists() != balances.exists());

        // The positive button of the dialog this menu item shows confirms deleting the remaining
        // reports.
        assertTrue(shadowOf(nav).clickMenuItem(16));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(rates.exists() || balances.exists());
        // Only the listed reports are deleted; the other user's file stays.
        assertTrue(otherUsers.exists());
    }

    @Test
    public void expensesIncomesFilterRefusesAnInvalidDate() throws Exception {
        Activity filter = openFilter(openReports().get(), 21);
        ((Spinner) filter.findViewById(R.id.spinner2)).setSelection(4);
        idle();
        ((CheckBox) filter.findViewById(R.id.dateFromCheckBox)).setChecked(true);
        ((EditText) filter.findViewById(R.id.dateFrom)).setText("32.13.x");
        filter.findViewById(R.id.okbutton3).performClick();
        idle();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.date_format_error), shadowOf(alert).getMessage().toString());
        // On refusal the filter shows the date error and stays open, with no result returned.
        assertFalse(filter.isFinishing());
    }
}
