/*
 * Drives the Currency section under Robolectric: currencies are added through CurrencyEditor,
 * rates through RateEditor and exchanges through ExchangeEditor, and the tests check the lists,
 * the refusal dialogs and the stored rows. Setup logs a user in and inserts a default currency.
 * Screens.Started starts activities, follows the editor a screen started for result and finishes
 * it back into that screen. With one currency the add button is found on the whole window; once a
 * second currency exists the section is reopened and reached through tab(nav, index), where these
 * tests use 0 for currencies, 1 for exchanges and 2 for rates.
 */
package com.midabex.homebuh;

import static com.midabex.homebuh.Screens.idleASecond;
import static com.midabex.homebuh.Screens.logInAs;
import static com.midabex.homebuh.Screens.showsText;
import static com.midabex.homebuh.Screens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.preference.PreferenceManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.midabex.homebuh.HomeBuhContract.AccountsContract;
import com.midabex.homebuh.HomeBuhContract.CreditorsContract;
import com.midabex.homebuh.HomeBuhContract.CurrencyContract;
import com.midabex.homebuh.HomeBuhContract.ExchangeContract;
import com.midabex.homebuh.ui.activity.BaseNavigationActivity;
import com.midabex.homebuh.ui.activity.CurrencyEditor;
import com.midabex.homebuh.ui.activity.ExchangeEditor;
import com.midabex.homebuh.ui.activity.RateEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

/** The Currency section: currencies, their rates and exchanges between them. */
@RunWith(RobolectricTestRunner.class)
public class CurrenciesTest {

    /** Full name of BYN in the ticker list CurrencyEditor picks from. */
    private static final String BYN_NAME = "\u0411\u0435\u043b\u043e\u0440\u0443\u0441\u0441\u043a\u0438\u0439 \u0440\u0443\u0431\u043b\u044c";

    /** A user and a default currency as the wizard leaves them, logged in as LoginActivity does. */
    @Before
    public void logIn() {
        // AsyncTask work runs inline, so loaders fill the lists without waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        HBApp app = (HBApp) RuntimeEnvironment.getApplication();
        logInAs(app, "Anna");
        ContentValues currency = new ContentValues();
        currency.put("NameCurrency", "Rouble");
        currency.put("NameFull", "Rouble");
        currency.put("NameShort", "RUB");
        // CurDefault marks this row as the default currency, the one the other currencies are
        // compared with.
        currency.put("CurDefault", 1);
        currency.put("CurrencyList", 1);
        app.getContentResolver().insert(CurrencyContract.contentUri, currency);
    }

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own tracker of
     * started screens.
     */
    private final Screens.Started screens = new Screens.Started();

    private BaseNavigationActivity openCurrencySection() {
        // The intent carries only the section's URI as data and no action.
        return screens.start(BaseNavigationActivity.class, new Intent().setData(CurrencyContract.contentUri));
    }

    /** The list's floating add button (the expandable lists' addFab or the flat lists' own). */
    private static View addButton(View page) {
        // The expandable lists carry addFab; the flat lists' button is found by a content
        // description equal to the add string, taking the first one shown, since hidden pages hold
        // their own buttons.
        View fab = page.findViewById(R.id.addFab);
        if (fab != null) return fab;
        ArrayList<View> found = new ArrayList<>();
        page.findViewsWithText(found, page.getContext().getText(StringIds.add), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View v : found) {
            if (v.isShown()) return v;
        }
        throw new AssertionError("no add button");
    }

    private static void clickText(View root, CharSequence text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views by their visible text; the first one shown is clicked and idleASecond lets
        // the click's work run.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown()) {
                v.performClick();
                idleASecond();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** Selects the spinner row whose column has this value. */
    private static void select(Spinner spinner, String column, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // The spinners' items are cursor rows, so the wanted row is found by reading the named
            // column at each position.
            Cursor row = (Cursor) spinner.getItemAtPosition(i);
            if (value.equals(row.getString(row.getColumnIndexOrThrow(column)))) {
                spinner.setSelection(i);
                idleASecond();
                return;
            }
        }
        throw new AssertionError("no " + column + " " + value);
    }

    /** Adds a currency through the section's add button and CurrencyEditor, picking it from the ticker list. */
    private void addCurrency(BaseNavigationActivity nav, View page, String shortName) {
        addButton(page).performClick();
        CurrencyEditor editor = screens.follow(nav, CurrencyEditor.class);
        select(editor.findViewById(R.id.currencyListSpinner), "NameShort", shortName);
        editor.findViewById(R.id.confirmButton).performClick();
        idleASecond();
        // Finishing hands the editor's result back to the section screen.
        screens.finish(nav, editor);
    }

    /** The section with a second currency (BYN) added through CurrencyEditor; it now shows the tabs. */
    private BaseNavigationActivity sectionWithSecondCurrency() {
        BaseNavigationActivity nav = openCurrencySection();
        addCurrency(nav, nav.getWindow().getDecorView(), "BYN");
        // A fresh section is started instead of reusing nav, so it is built with the tabs the
        // second currency brings.
        return openCurrencySection();
    }

    /** Adds a rate through the Rates tab and RateEditor. */
    private void addRate(BaseNavigationActivity nav, String rate) {
        // Tab 2 is the rates page; its add button opens RateEditor.
        addButton(tab(nav, 2)).performClick();
        RateEditor editor = screens.follow(nav, RateEditor.class);
        // rateField is read and written directly on the editor instead of being found by id.
        editor.rateField.setText(rate);
        clickText(editor.getWindow().getDecorView(), editor.getText(StringIds.ok));
        screens.finish(nav, editor);
    }

    @Test
    public void secondCurrencyGetsARateThroughRateEditor() {
        BaseNavigationActivity nav = sectionWithSecondCurrency();
        assertTrue(showsText(tab(nav, 0), "BYN"));
        addRate(nav, "90.5");
        // The rate typed as 90.5 is listed with two decimals.
        assertTrue(showsText(tab(nav, 2), "90.50"));
    }

    @Test
    public void rateEditedThroughRateEditorReplacesTheOldValue() {
        BaseNavigationActivity nav = sectionWithSecondCurrency();
        addRate(nav, "90.5");
        ListView rates = tab(nav, 2).findViewById(android.R.id.list);
        // A tap on the first rate opens RateEditor with the stored value already filled in.
        rates.performItemClick(rates.getChildAt(0), 0, rates.getItemIdAtPosition(0));
        RateEditor editor = screens.follow(nav, RateEditor.class);
        assertEquals("90.50", editor.rateField.getText().toString());
        editor.rateField.setText("91");
        clickText(editor.getWindow().getDecorView(), editor.getText(StringIds.ok));
        screens.finish(nav, editor);
        assertTrue(showsText(tab(nav, 2), "91.00"));
        // The old value is gone, so editing replaced the rate instead of adding a second one.
        assertFalse(showsText(tab(nav, 2), "90.50"));
    }

    /** Fills ExchangeEditor, opened from the exchanges tab, with the currencies picked by full name, and saves. */
    private ExchangeEditor exchange(BaseNavigationActivity nav, String out, String in, String moneyOut, String moneyIn) {
        addButton(tab(nav, 1)).performClick();
        ExchangeEditor editor = screens.follow(nav, ExchangeEditor.class);
        // Both currencies are matched by full name, which is why BYN is given through BYN_NAME.
        select(editor.findViewById(R.id.currencyOutEdit), "NameFull", out);
        select(editor.findViewById(R.id.currencyInEdit), "NameFull", in);
        ((EditText) editor.findViewById(R.id.moneyOutEdit)).setText(moneyOut);
        ((EditText) editor.findViewById(R.id.moneyInEdit)).setText(moneyIn);
        editor.findViewById(R.id.buttonSave).performClick();
        idleASecond();
        return editor;
    }

    /** The balance the accounts list shows in its first account's row. */
    private static String balanceShown(View page) {
        // Reads the groupBalance view, the first one on the page.
        return ((android.widget.TextView) page.findViewById(R.id.groupBalance)).getText().toString();
    }

    private static void addAccount(String name) {
        ContentValues account = new ContentValues();
        account.put("Account", name);
        RuntimeEnvironment.getApplication().getContentResolver().insert(AccountsContract.contentUri, account);
    }

    @Test
    public void exchangeShowsInTheExchangeListAndTheAccountBalancePerCurrency() {
        addAccount("Cash");
        BaseNavigationActivity nav = sectionWithSecondCurrency();
        // Three thousand roubles go out and one hundred BYN come in.
        ExchangeEditor editor = exchange(nav, "Rouble", BYN_NAME, "3000", "100");
        screens.finish(nav, editor);
        assertTrue(showsText(tab(nav, 1), "3,000.00"));
        assertTrue(showsText(tab(nav, 1), "100.00"));
        BaseNavigationActivity accounts = screens.start(BaseNavigationActivity.class, new Intent().setData(AccountsContract.contentUri));
        // The one Cash account shows the short name followed by the signed amount, minus 3,000 in
        // roubles.
        assertEquals("RUB-3,000.00", balanceShown(tab(accounts, 0)));
        // The currency picker in the action bar shows the balances in the other currency.
        accounts.findViewById(R.id.currencyTitle).performClick();
        Spinner picker = accounts.findViewById(R.id.currencySpinner);
        // The picker's item ids are currency ids, so BYN's id is looked up and the matching
        // position is selected.
        Cursor byn = nav.getContentResolver().query(CurrencyContract.contentUri, new String[]{"_id"}, "NameShort=?", new String[]{"BYN"}, null);
        byn.moveToFirst();
        for (int i = 0; i < picker.getCount(); i++) {
            if (picker.getItemIdAtPosition(i) == byn.getLong(0)) picker.setSelection(i);
        }
        byn.close();
        idleASecond();
        // In BYN the same account shows the 100 received.
        assertEquals("BYN100.00", balanceShown(tab(accounts, 0)));
    }

    private static void addCurrencyRow(String name) {
        ContentValues currency = new ContentValues();
        currency.put("NameCurrency", name);
        currency.put("NameFull", name);
        currency.put("NameShort", name);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CurrencyContract.contentUri, currency);
    }

    @Test
    public void sameCurrencyOnBothSidesIsRefused() {
        addAccount("Cash");
        // With two currencies the editor turns the other side away by itself; a third lets both sides match.
        addCurrencyRow("Euro");
        addCurrencyRow("Dollar");
        BaseNavigationActivity nav = openCurrencySection();
        ExchangeEditor editor = exchange(nav, "Euro", "Euro", "100", "100");
        // The editor stays open and stores nothing; the dialog says both sides are the same
        // currency.
        assertFalse(editor.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(editor.getText(StringIds.msgSameCurrency), shadowOf(dialog).getMessage());
        Cursor rows = editor.getContentResolver().query(ExchangeContract.contentUri, null, null, null, null);
        // No exchange row was written.
        assertEquals(0, rows.getCount());
        rows.close();
    }

    @Test
    public void moreThanEightCurrenciesWarnBeforeTheEditorAndOkGoesOn() {
        for (int i = 1; i < 8; i++) addCurrencyRow("C" + i); // eight with the rouble
        BaseNavigationActivity nav = openCurrencySection();
        addButton(tab(nav, 0)).performClick();
        idleASecond();
        // The click starts no editor at first; a warning dialog comes first.
        assertEquals(null, shadowOf(nav).peekNextStartedActivityForResult());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(nav.getText(StringIds.manyCurrenciesWarning), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleASecond();
        // follow fails unless OK went on to start CurrencyEditor.
        screens.follow(nav, CurrencyEditor.class);
    }

    @Test
    public void emptyNameAndZeroAmountAreRefused() {
        BaseNavigationActivity nav = openCurrencySection();
        addButton(nav.getWindow().getDecorView()).performClick();
        CurrencyEditor currencyEditor = screens.follow(nav, CurrencyEditor.class);
        ((EditText) currencyEditor.findViewById(R.id.currencyNameEdit)).setText(" ");
        // A name of one space is refused as empty, and the editor stays open.
        currencyEditor.findViewById(R.id.confirmButton).performClick();
        idleASecond();
        assertFalse(currencyEditor.isFinishing());
        assertEquals(currencyEditor.getText(StringIds.emptyNameMessage),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());

        addAccount("Cash");
        addCurrencyRow("Euro");
        nav = openCurrencySection();
        // An amount received of zero is refused in the same way, and ExchangeEditor stays open.
        ExchangeEditor editor = exchange(nav, "Rouble", "Euro", "100", "0");
        assertFalse(editor.isFinishing());
        assertEquals(editor.getText(StringIds.msgZeroAmount),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void flatExchangeListShowsTheExchange() {
        // commit writes the preference at once, so the section reads the flat-list setting when it
        // opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("groupListByDate", false).commit();
        addAccount("Cash");
        addCurrencyRow("Euro");
        BaseNavigationActivity nav = openCurrencySection();
        screens.finish(nav, exchange(nav, "Rouble", "Euro", "250", "3"));
        assertTrue(showsText(tab(nav, 1), "250.00"));
    }

    @Test
    public void debtsInTheOldRoubleAreCopiedToTheNewOneRedenominated() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues old = new ContentValues();
        old.put("NameCurrency", "Old");
        old.put("NameFull", "Old");
        old.put("NameShort", "OLD");
        old.put("CurrencyList", 19);
        // An extra currency row whose id is kept; the debt below is stored in it.
        long oldId = ContentUris.parseId(resolver.insert(CurrencyContract.contentUri, old));
        addAccount("Cash");
        ContentValues debt = new ContentValues();
        // Five million in the extra currency, stored as a creditors row.
        debt.put("Money", 5000000);
        debt.put("NumCurrency", oldId);
        debt.put("Account", 1);
        debt.put("Category", 1);
        debt.put("MyDate", System.currentTimeMillis());
        resolver.insert(CreditorsContract.contentUri, debt);
        BaseNavigationActivity nav = openCurrencySection();
        addButton(tab(nav, 0)).performClick();
        CurrencyEditor editor = screens.follow(nav, CurrencyEditor.class);
        Spinner tickers = editor.findViewById(R.id.currencyListSpinner);
        // The ticker is chosen by its item id in the spinner.
        for (int i = 0; i < tickers.getCount(); i++) if (tickers.getItemIdAtPosition(i) == 181) tickers.setSelection(i);
        idleASecond();
        editor.findViewById(R.id.confirmButton).performClick();
        idleASecond();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Saving first asks whether to copy the debts; confirming copies them and closes the
        // editor.
        assertEquals(editor.getText(StringIds.copyDebtsMessage), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleASecond();
        assertTrue(editor.isFinishing());
        // The debts as stored (the provider's list shows one currency at a time): the copy in BYN is the old
        // amount redenominated, 10000 to 1.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(editor.getDatabasePath("homebuh.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor debts = db.rawQuery("select NumCurrency, Money from Creditors where Deleted=0 order by _id", null);
        // Two live rows: the original debt and its copy.
        assertEquals(2, debts.getCount());
        debts.moveToLast();
        // The copy carries the new currency's id, the row inserted right after the extra one.
        assertEquals(oldId + 1, debts.getLong(0));
        // Five million divided by ten thousand gives 500.
        assertEquals(500, debts.getDouble(1), 0.001);
        debts.close();
        db.close();
    }
}
