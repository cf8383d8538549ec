/*
 * Drives the Accounts section through its real screens under Robolectric. Each test opens
 * BaseNavigationActivity on the accounts URI, taps the add buttons, and fills the editors that the
 * shared screens helper follows from the navigation activity. Each editor is then finished back
 * into that activity, and the test reads the outcome from list rows, toasts, dialogs or the
 * content provider. The @Before step creates a logged-in user and a default currency whose short
 * name "RUB" prefixes every balance string the tests expect, such as "RUB70.00". Helpers use tab 0
 * as the accounts list and tab 2 as the transfers list.
 */
package com.midabex.homebuh;

import static com.midabex.homebuh.Screens.idleASecond;
import static com.midabex.homebuh.Screens.insertCurrency;
import static com.midabex.homebuh.Screens.lastDialog;
import static com.midabex.homebuh.Screens.logInAs;
import static com.midabex.homebuh.Screens.showsText;
import static com.midabex.homebuh.Screens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.midabex.homebuh.HomeBuhContract.AccountsContract;
import com.midabex.homebuh.HomeBuhContract.CurrencyContract;
import com.midabex.homebuh.calculator2.Calculator;
import com.midabex.homebuh.filter.TransferFilter;
import com.midabex.homebuh.ui.activity.AccountEditor;
import com.midabex.homebuh.ui.activity.BaseNavigationActivity;
import com.midabex.homebuh.ui.activity.PremiumActivity;
import com.midabex.homebuh.ui.activity.TransferEditor;
import com.midabex.newhomebuh.presentation.receipts.ReceiptListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The Accounts section: accounts, transfers between them, their filters and the calculator. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /** A user and a currency as the wizard leaves them, logged in as LoginActivity does. */
    @Before
    public void logIn() {
        // The lists load through AsyncTask; run it at once so the screens show their rows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The cast only holds because the Robolectric application here is HBApp; logInAs needs
        // that type.
        HBApp app = (HBApp) RuntimeEnvironment.getApplication();
        logInAs(app, "Anna");
        ContentValues currency = new ContentValues();
        currency.put("NameCurrency", "Rouble");
        currency.put("NameFull", "Rouble");
        currency.put("NameShort", "RUB");
        // CurDefault 1 makes this the default currency, so accounts added later print their
        // balances with the "RUB" prefix, e.g. "100" as "RUB100.00".
        currency.put("CurDefault", 1);
        app.getContentResolver().insert(CurrencyContract.contentUri, currency);
    }

    /**
     * JUnit builds a new test instance for every test method, so the screens started in one test
     * are not carried into the next.
     */
    private final Screens.Started screens = new Screens.Started();

    private BaseNavigationActivity openAccountsSection() {
        // The data URI picks the Accounts section; the tabs the helpers index depend on that
        // choice.
        return screens.start(BaseNavigationActivity.class, new Intent().setData(AccountsContract.contentUri));
    }

    /**
     * Adds one account through the UI: the accounts tab's add button, then name, start balance and
     * each card in order, then save. The start balance is typed as text, so "100" is shown as
     * "RUB100.00" afterwards. Finishing the editor back into nav is what brings the list up to
     * date before the caller reads it.
     */
    private void addAccount(BaseNavigationActivity nav, String name, String startBalance, String... cards) {
        tab(nav, 0).findViewById(R.id.addFab).performClick();
        AccountEditor editor = screens.follow(nav, AccountEditor.class);
        ((EditText) editor.findViewById(R.id.editAccount)).setText(name);
        ((EditText) editor.findViewById(R.id.editStartMoney)).setText(startBalance);
        for (String card : cards) {
            addCard(editor, card);
        }
        editor.findViewById(R.id.buttonSave).performClick();
        screens.finish(nav, editor);
    }

    /** Types a card number into CardNumberDialog and confirms it. */
    private static void addCard(AccountEditor editor, String number) {
        editor.findViewById(R.id.buttonAddCard).performClick();
        // Lets the main looper run so that the card dialog is shown and is the latest dialog when
        // it is read on the next line.
        idleASecond();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cardNumberInput)).setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles again so the confirm button's handling, including the toast for a duplicate
        // number, is done before the caller checks it.
        idleASecond();
    }

    /**
     * transfers is the transfers tab view, passed in so a test can add several transfers to the
     * same page; amount is typed as text into moneyField.
     */
    private void addTransfer(BaseNavigationActivity nav, View transfers, String from, String to, String amount) {
        transfers.findViewById(R.id.addFab).performClick();
        TransferEditor editor = screens.follow(nav, TransferEditor.class);
        select(editor.findViewById(R.id.accountOutSpinner), from);
        select(editor.findViewById(R.id.accountInSpinner), to);
        ((EditText) editor.findViewById(R.id.moneyField)).setText(amount);
        editor.findViewById(R.id.okButton).performClick();
        screens.finish(nav, editor);
    }

    /**
     * Selects by the "Account" column of the spinner's cursor rows; the first matching row wins. A
     * name with no row throws, so a typo fails the test instead of leaving the spinner on its
     * default account.
     */
    private static void select(Spinner spinner, String account) {
        for (int i = 0; i < spinner.getCount(); i++) {
            Cursor row = (Cursor) spinner.getItemAtPosition(i);
            if (account.equals(row.getString(row.getColumnIndexOrThrow("Account")))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no account " + account);
    }

    /** Taps the calculator keys with these labels, in order. */
    private static void press(Calculator calculator, String... keys) {
        for (String key : keys) {
            ArrayList<View> found = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case,
            // so the label "1" also finds a key labelled "123".
            calculator.getWindow().getDecorView().findViewsWithText(found, key, View.FIND_VIEWS_WITH_TEXT);
            View button = null;
            for (View v : found) {
                // Only a shown view whose text equals the label exactly is kept, and the last such
                // view found is the one tapped.
                if (v.isShown() && key.contentEquals(((TextView) v).getText())) button = v;
            }
            assertNotNull("key " + key, button);
            button.performClick();
        }
    }

    /** The balance the accounts list shows in the row of this account. */
    private static String balanceShown(View page, String account) {
        ArrayList<View> rows = new ArrayList<>();
        // The text search also finds other views containing the name; only the view with id
        // accountText is the account's name cell, and its parent row holds the groupBalance view
        // read next.
        page.findViewsWithText(rows, account, View.FIND_VIEWS_WITH_TEXT);
        for (View name : rows) {
            if (name.getId() == R.id.accountText) {
                return ((TextView) ((View) name.getParent()).findViewById(R.id.groupBalance)).getText().toString();
            }
        }
        throw new AssertionError("no row for " + account);
    }

    @Test
    public void transferBetweenTwoNewAccountsChangesBothBalances() {
        BaseNavigationActivity nav = openAccountsSection();
        addAccount(nav, "Cash", "100");
        addAccount(nav, "Card", "0");
        assertEquals("RUB100.00", balanceShown(tab(nav, 0), "Cash"));
        assertEquals("RUB0.00", balanceShown(tab(nav, 0), "Card"));

        // Moving 30 from Cash (100) to Card (0) must leave 70 and 30, which the next asserts read
        // from the re-fetched accounts tab.
        addTransfer(nav, tab(nav, 2), "Cash", "Card", "30");

        View accounts = tab(nav, 0);
        assertEquals("RUB70.00", balanceShown(accounts, "Cash"));
        assertEquals("RUB30.00", balanceShown(accounts, "Card"));
    }

    @Test
    public void calculatorReturnsTheResultToTheAmountField() {
        BaseNavigationActivity nav = openAccountsSection();
        addAccount(nav, "Cash", "0");
        tab(nav, 2).findViewById(R.id.addFab).performClick();
        TransferEditor editor = screens.follow(nav, TransferEditor.class);
        editor.findViewById(R.id.transferDateButton).performClick(); // the amount's calculator button
        Calculator calculator = screens.follow(editor, Calculator.class);
        // "C" clears the display first; 12 × 3 + 4 gives 40, which the amount field must show as
        // "40.00".
        press(calculator, "C", "1", "2", "×", "3", "+", "4", "=");
        // Tapping the layout is the step that hands the result back to the transfer editor before
        // it is finished into it.
        calculator.findViewById(R.id.layout).performClick();
        screens.finish(editor, calculator);
        assertEquals("40.00", ((EditText) editor.findViewById(R.id.moneyField)).getText().toString());
    }

    @Test
    public void calculatorRefusesAMalformedExpression() {
        // The intent's action string "5" is what the display starts with, as the final "5×("
        // shows.
        Calculator calculator = screens.start(Calculator.class, new Intent("5"));
        press(calculator, "×", "f(x)", "(", "123", "=");
        assertEquals(calculator.getString(StringIds.invalidInput), ShadowToast.getTextOfLatestToast());
        // The "=" on the malformed expression must leave the display as typed so far, show the
        // invalid-input toast, and keep the calculator open.
        assertEquals("5×(", ((TextView) calculator.findViewById(R.id.display)).getText().toString());
        assertFalse(calculator.isFinishing());
    }

    @Test
    public void aCardNumberAnotherAccountHoldsIsRefused() {
        BaseNavigationActivity nav = openAccountsSection();
        // Cash is saved holding card 1234, so the second editor's attempt to add the same number
        // must be refused.
        addAccount(nav, "Cash", "0", "1234");
        tab(nav, 0).findViewById(R.id.addFab).performClick();
        AccountEditor editor = screens.follow(nav, AccountEditor.class);
        addCard(editor, "1234");
        assertEquals(RuntimeEnvironment.getApplication().getString(StringIds.cardNumberExists, "Cash"), ShadowToast.getTextOfLatestToast());
        // The refused number must not be added to the card list of the new account.
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.layoutCards)).getChildCount());
    }

    @Test
    public void transferFilterLeavesOutOtherAccountsTransfers() {
        BaseNavigationActivity nav = openAccountsSection();
        addAccount(nav, "Cash", "100");
        addAccount(nav, "Card", "0");
        View transfers = tab(nav, 2);
        addTransfer(nav, transfers, "Cash", "Card", "30");
        // Two transfers in opposite directions, 30 out of Cash and 12 out of Card, so a filter on
        // the source account can keep one and drop the other.
        addTransfer(nav, transfers, "Card", "Cash", "12");
        assertTrue(showsText(transfers, "RUB12.00"));

        // The options item with id 3 is the one that starts the TransferFilter the next line
        // follows.
        shadowOf(nav).clickMenuItem(3);
        TransferFilter filter = screens.follow(nav, TransferFilter.class);
        ((CheckBox) filter.findViewById(R.id.accountOutCheckBox)).setChecked(true);
        select(filter.findViewById(R.id.accountOutSpinner), "Cash");
        filter.findViewById(R.id.applyButton).performClick();
        screens.finish(nav, filter);

        assertTrue(showsText(transfers, "RUB30.00"));
        // Filtering on Cash as source keeps the 30 transfer and hides the 12 one, whose source is
        // Card.
        assertFalse(showsText(transfers, "RUB12.00"));
    }

    @Test
    public void aFourthAccountWithoutPremiumOpensThePremiumScreen() {
        BaseNavigationActivity nav = openAccountsSection();
        addAccount(nav, "Cash", "0");
        addAccount(nav, "Card", "0");
        addAccount(nav, "Safe", "0");
        // With three accounts already saved, a fourth tap on add must start PremiumActivity rather
        // than an account editor.
        tab(nav, 0).findViewById(R.id.addFab).performClick();
        assertEquals(PremiumActivity.class.getName(),
                shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDrawersCurrenciesAfterAccountsShowTheCurrencyPages() {
        // A second currency is inserted before the section opens, so its absence from tab 0 is
        // checked against a loaded list.
        insertCurrency(RuntimeEnvironment.getApplication().getContentResolver(), "BYN", 2, 0);
        BaseNavigationActivity nav = openAccountsSection();
        assertFalse(showsText(tab(nav, 0), "BYN"));
        // The drawer item is found by its URI in navigationUris, so the test does not depend on
        // the item's position in the drawer.
        int currencies = Arrays.asList(nav.navigationUris).indexOf(CurrencyContract.contentUri);
        nav.navList.performItemClick(null, currencies, currencies);
        idleASecond();
        assertTrue(showsText(tab(nav, 0), "BYN"));
    }

    // Choosing Receipts in the drawer opens the receipt list but leaves the Accounts section behind it blank.
    @Test
    public void theDrawersReceiptsOpenTheReceiptListAndKeepTheAccountsSection() {
        // The drawer with every section, Receipts included, as the setting "showAtStart" gives it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("showAtStart", "1").commit();
        BaseNavigationActivity nav = openAccountsSection();
        addAccount(nav, "Cash", "0");
        // Located by URI as above; the "showAtStart" setting made the drawer include the receipts
        // item.
        int receipts = Arrays.asList(nav.navigationUris).indexOf(HomeBuhContract.receiptListUri);
        nav.navList.performItemClick(null, receipts, receipts);
        idleASecond();
        assertEquals(ReceiptListActivity.class.getName(),
                shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
        // After the receipt list is started, tab 0 must still show the account added before.
        assertTrue(showsText(tab(nav, 0), "Cash"));
    }

    // A hidden account given another account's name is refused, yet it shows in the accounts list again.
    @Test
    public void aHiddenAccountRefusedForAnotherAccountsNameStaysHidden() {
        BaseNavigationActivity nav = openAccountsSection();
        addAccount(nav, "Cash", "0");
        addAccount(nav, "Card", "0");
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Uri card;
        // Reads the row id of Card straight from the provider; moveToFirst fails the test if the
        // account was not saved.
        try (Cursor c = cr.query(AccountsContract.contentUri, new String[]{"_id"}, "Accounts.Account='Card'", null, null)) {
            assertTrue(c.moveToFirst());
            card = ContentUris.withAppendedId(AccountsContract.contentUri, c.getLong(0));
        }
        ContentValues hidden = new ContentValues();
        hidden.put("Hidden", 1); // as the list's Hide item does
        cr.update(card, hidden, null, null);

        // The editor is started directly with an edit intent on the hidden row's URI.
        AccountEditor editor = screens.start(AccountEditor.class, new Intent(Intent.ACTION_EDIT, card));
        ((EditText) editor.findViewById(R.id.editAccount)).setText("Cash");
        editor.findViewById(R.id.buttonSave).performClick();
        // Renaming to an existing account's name must end in the accountExists dialog.
        assertEquals(editor.getString(StringIds.accountExists), shadowOf(lastDialog()).getMessage().toString());
        try (Cursor c = cr.query(card, new String[]{"Hidden"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The refused save must leave the row's Hidden flag at 1.
            assertEquals(1, c.getInt(0));
        }
    }
}
