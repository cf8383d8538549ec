/*
 * Drives the app's content provider through the application's ContentResolver under Robolectric,
 * checking inserts and read-backs, grouped and summed queries, deletes with and without sync
 * agents, budget copying, schema upgrade and the refusal of an unknown URI. Most tests first call
 * logIn, which creates a user, a default currency and one account and picks an expense category
 * into the shared fields accountId and categoryId. The helpers expense and accountColumn read
 * those fields, so they only work after logIn has run.
 */
package com.midabex.homebuh;

import static com.midabex.homebuh.Screens.insertAccount;
import static com.midabex.homebuh.Screens.logInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import com.midabex.homebuh.HomeBuhContract.AccountsContract;
import com.midabex.homebuh.HomeBuhContract.AccountsDetailsBySumContract;
import com.midabex.homebuh.HomeBuhContract.BudgetExpContract;
import com.midabex.homebuh.HomeBuhContract.CategoryContract;
import com.midabex.homebuh.HomeBuhContract.CurrencyContract;
import com.midabex.homebuh.HomeBuhContract.ExpensesContract;
import com.midabex.homebuh.HomeBuhContract.ExpensesGroupContract;
import com.midabex.homebuh.HomeBuhContract.ExpensesRawContract;
import com.midabex.homebuh.HomeBuhContract.SettingsAndroidContract;
import com.midabex.homebuh.HomeBuhContract.SyncContract;
import com.midabex.homebuh.HomeBuhContract.UnitsContract;
import com.midabex.homebuh.provider.HomeBuhProvider;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The provider registered in the manifest, on a fresh homebuh.db, through the ContentResolver and
 * HomeBuhContract as the screens call it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private static final long DAY1 = 1772323200L; // 2026-03-01 00:00 UTC
    /**
     * One day later in epoch seconds (86400 s), so rows dated DAY1 and DAY2 land in two separate
     * date groups.
     */
    private static final long DAY2 = DAY1 + 86400L;

    private HBApp app;
    private ContentResolver resolver;
    /**
     * Set by logIn; expense and accountColumn read it, so both misbehave if called before logIn.
     */
    private long accountId;
    /**
     * The first row of the expense-category query in logIn, used as the category of every expense
     * and budget row the tests write.
     */
    private long categoryId;

    @Before
    public void setUp() {
        // The cast to HBApp exposes the app's currency, changed-flag and sync-agent settings that
        // the assertions read and reset.
        app = (HBApp) RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    /** A user (with the template's categories) and a currency, chosen as the login screen does. */
    private void logIn() {
        logInAs(app, "Anna");

        ContentValues currency = new ContentValues();
        currency.put("NameCurrency", "Euro");
        currency.put("NameFull", "Euro");
        currency.put("NameShort", "EUR");
        currency.put("CurrencyList", 51);
        currency.put("CurDefault", 1);
        currency.put("NumCurrencyUser", 1);
        currency.put("CurrencyDecimals", 2);
        currency.put("RateDecimals", 2);
        // insert returns the new row's URI, and its last segment is the currency id; storing it in
        // the app makes expense and the budget test write app.getCurrencyId().
        app.setCurrency(resolver.insert(CurrencyContract.contentUri, currency).getLastPathSegment(), "EUR");

        accountId = insertAccount(resolver, "Wallet");

        // No selection, so the row set is whatever this URI yields for the current user; the first
        // row is enough, and the assertion fails clearly if there is none.
        Cursor c = resolver.query(CategoryContract.categoryExpensesUri, new String[]{"_id"}, null, null, null);
        assertTrue("the new user's template has expense categories", c.moveToFirst());
        categoryId = c.getLong(0);
        c.close();
    }

    /**
     * Inserts one expense of the given date and amount in the logged-in account and category, with
     * quantity 1 and null rate and note, and returns the new row's URI, which callers query or
     * delete through.
     */
    private Uri expense(long date, double money) {
        ContentValues values = new ContentValues();
        values.put("Account", accountId);
        values.put("Category", categoryId);
        values.put("NumCurrency", app.getCurrencyId());
        values.put("MyDate", date);
        values.put("Money", money);
        values.put("Quantity", 1.0);
        values.putNull("Rate");
        values.putNull("Note");
        return resolver.insert(ExpensesContract.contentUri, values);
    }

    private double accountColumn(String column) {
        // Queries the single account's item URI for one column, such as Total or Expenses;
        // asserting moveToFirst turns a missing account into a clear failure rather than a cursor
        // error.
        Cursor c = resolver.query(ContentUris.withAppendedId(AccountsContract.contentUri, accountId),
                new String[]{column}, null, null, null);
        assertTrue(c.moveToFirst());
        double value = c.getDouble(0);
        c.close();
        return value;
    }

    private int rawExpenseRows(Uri expense, String where) {
        // Reads the raw expense table, which still holds rows the expense list hides; the extra
        // condition is appended right after the id test, so callers pass either an empty string or
        // text starting with " AND".
        Cursor c = resolver.query(ExpensesRawContract.contentUri, new String[]{"_id"},
                "_id=?" + where, new String[]{expense.getLastPathSegment()}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private String baseVersion() {
        // The schema version is stored as text under the setting name baseversion, hence the
        // comparisons with the string "39".
        Cursor v = resolver.query(SettingsAndroidContract.contentUri, new String[]{"SettingValue"},
                "SettingName=?", new String[]{"baseversion"}, null);
        assertTrue(v.moveToFirst());
        String version = v.getString(0);
        v.close();
        return version;
    }

    @Test
    public void accountCurrencyAndExpenseAreStoredAndReadBack() {
        logIn();
        // A newly created database must already be at the newest schema.
        assertEquals("39", baseVersion());

        Cursor cur = resolver.query(ContentUris.withAppendedId(CurrencyContract.contentUri,
                Long.parseLong(app.getCurrencyId())), new String[]{"NameShort", "CurrencyList"}, null, null, null);
        assertTrue(cur.moveToFirst());
        assertEquals("EUR", cur.getString(0));
        assertEquals(51, cur.getInt(1));
        cur.close();

        Cursor acc = resolver.query(AccountsContract.contentUri, null, null, null, null);
        assertEquals(1, acc.getCount());
        acc.moveToFirst();
        assertEquals("Wallet", acc.getString(acc.getColumnIndex("Account")));
        assertEquals("Anna", acc.getString(acc.getColumnIndex("Name")));
        acc.close();

        // Cleared first, so the assertion below can only pass if this insert sets the flag again.
        app.setDbIsChanged(false);
        Uri uri = expense(DAY1, 12.5);
        assertTrue("every write marks the database changed", app.isDbChanged());
        assertEquals("vnd.android.cursor.item/vnd.keepsoft.expenses", resolver.getType(uri));
        Cursor e = resolver.query(uri, null, null, null, null);
        assertTrue(e.moveToFirst());
        assertEquals(12.5, e.getDouble(e.getColumnIndex("Money")), 0);
        assertEquals("Wallet", e.getString(e.getColumnIndex("Account")));
        // The read-back names the category id Category_id and gives the account's name under
        // Account, while the insert took ids under Account and Category.
        assertEquals(categoryId, e.getLong(e.getColumnIndex("Category_id")));
        assertEquals(DAY1, e.getLong(e.getColumnIndex("MyDate")));
        e.close();
        // One expense of 12.5 leaves the account Total at -12.5, so expenses count negative there.
        assertEquals(-12.5, accountColumn("Total"), 0);
    }

    @Test
    public void groupedAndSummedUrisTotalTheRowsPerDate() {
        logIn();
        // Two rows on DAY1 (10 + 5) and one on DAY2 (7) give two groups, summing to 15 and 7.
        expense(DAY1, 10);
        expense(DAY1, 5);
        expense(DAY2, 7);

        Cursor g = resolver.query(ExpensesGroupContract.contentUri, new String[]{"_id", "MyDate", "_sum"}, null, null, null);
        assertEquals(2, g.getCount());
        g.moveToFirst();
        // Groups come newest first: DAY2 with 7, then DAY1 with 15.
        assertEquals(DAY2, g.getLong(1));
        assertEquals(7, g.getDouble(2), 0);
        g.moveToNext();
        assertEquals(DAY1, g.getLong(1));
        assertEquals(15, g.getDouble(2), 0);
        g.close();

        // Filtered to DAY1: the first column is expected to be 1, the third the day's sum 15 and
        // the fourth its negative, -15.
        Cursor s = resolver.query(AccountsDetailsBySumContract.contentUri, null, "Mydate=" + DAY1, null, null);
        assertTrue(s.moveToFirst());
        assertEquals(1, s.getLong(0));
        assertEquals(15, s.getDouble(2), 0);
        assertEquals(-15, s.getDouble(3), 0);
        s.close();
    }

    @Test
    public void deleteRemovesRowsWithoutSyncAgentsAndMarksThemWithAgents() {
        logIn();
        Uri first = expense(DAY1, 10);
        // With no sync agent registered, deleting through the item URI removes the row outright,
        // so the raw table no longer has it.
        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(0, rawExpenseRows(first, ""));

        ContentValues agent = new ContentValues();
        agent.put("ClientID", "tablet");
        agent.put("LastSync", DAY1);
        // Registering a sync client turns on the app's sync-agents flag, which changes how the
        // next delete behaves.
        resolver.insert(SyncContract.contentUri, agent);
        assertTrue(app.syncAgentsFlag());
        Uri second = expense(DAY1, 20);
        app.setDbIsChanged(false);
        assertEquals(1, resolver.delete(second, null, null));
        assertTrue(app.isDbChanged());
        // With an agent present the row stays in the raw table, flagged Deleted and stamped with
        // LastChange, while the expense list and the account's Expenses column leave it out.
        assertEquals("the row stays, marked", 1, rawExpenseRows(second, " AND Deleted>0 AND LastChange>0"));
        Cursor list = resolver.query(ExpensesContract.contentUri, null, null, null, null);
        assertEquals(0, list.getCount());
        list.close();
        assertEquals(0, accountColumn("Expenses"), 0);
    }

    @Test
    public void budgetMonthIsCopiedOnce() {
        logIn();
        ContentValues plan = new ContentValues();
        plan.put("MyYear", 2026);
        plan.put("MyMonth", 3);
        plan.put("Category", categoryId);
        plan.put("NumCurrency", app.getCurrencyId());
        plan.put("MoneyPlan", 300.0);
        assertNotNull(resolver.insert(BudgetExpContract.contentUri, plan));
        // 31 days after DAY1, inside month 4, so the copied plan row shows this 40 as Actual.
        expense(DAY1 + 31 * 86400L, 40); // 2026-04-01

        ContentValues args = new ContentValues();
        args.put("yearfrom", 2026);
        args.put("monthfrom", 3);
        args.put("yearto", 2026);
        args.put("monthto", 4);
        // Two identical copies in a row; the query below expects exactly one plan row for month 4
        // afterwards.
        resolver.update(BudgetExpContract.copyUri, args, null, null);
        resolver.update(BudgetExpContract.copyUri, args, null, null);

        Cursor c = resolver.query(BudgetExpContract.contentUri, null, "MyYear=2026 AND MyMonth=4", null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(300.0, c.getDouble(c.getColumnIndex("MoneyPlan")), 0);
        assertEquals(categoryId, c.getLong(c.getColumnIndex("Category_id")));
        // Actual on the target month is the 40 spent in it, read alongside the copied 300 plan.
        assertEquals(40.0, c.getDouble(c.getColumnIndex("Actual")), 0);
        c.close();
    }

    /** A database left at version 1 is put in place of homebuh.db, as a restore does, and reopened. */
    @Test
    public void olderDatabaseIsUpgradedTo39() {
        ContentProviderClient client = resolver.acquireContentProviderClient(HomeBuhContract.AUTHORITY);
        HomeBuhProvider provider = (HomeBuhProvider) client.getLocalContentProvider();
        // The provider's connection is closed before its file is deleted, and connect(app) below
        // reopens the path, now holding the version-1 file.
        provider.disconnect();
        File file = app.getDatabasePath("homebuh.db");
        // Asserting the delete shows the file existed and is gone before the old one is created in
        // its place.
        assertTrue(file.delete());
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // An empty database whose user version is 1, so reopening it runs the provider's upgrade
        // path from version 1.
        old.setVersion(1);
        old.close();
        provider.connect(app);

        assertEquals("39", baseVersion());
        // Name=1 selects user 1's units; the five rows come from the user template run during the
        // upgrade.
        Cursor units = resolver.query(UnitsContract.contentUri, null, "Name=1", null, null);
        assertEquals("the user template ran for user 1", 5, units.getCount());
        units.close();
        client.release();
    }

    @Test
    public void unknownUriIsRefused() {
        // No logIn is needed, since the URI alone is refused; the flag is cleared so the last
        // assertion shows the refused insert did not set it.
        app.setDbIsChanged(false);
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> resolver.insert(ExpensesGroupContract.contentUri, new ContentValues()));
        assertEquals("Unknown URI " + ExpensesGroupContract.contentUri, e.getMessage());
        assertFalse("a refused insert changes nothing", app.isDbChanged());
    }
}
