/*
 * Runs the SMS import end to end under Robolectric. setUp clears static state left by an earlier
 * run and installs a telephony SMS provider as the inbox. It also logs a user in, creates a
 * default currency and an account tied to card 1234, and turns SMS parsing on with READ_SMS
 * granted. Each test puts messages in the inbox with receiveSms, opens the navigation screen,
 * waits for its top sheet to expand and follows the sheet's button to the SMS log. It then checks
 * the journal list or the journal, expense and category tables. Rows are found by binding fresh
 * view holders in row, so the checks do not depend on what the RecyclerView has laid out.
 */
package com.midabex.homebuh;

import static com.midabex.homebuh.Screens.getString;
import static com.midabex.homebuh.Screens.idle;
import static com.midabex.homebuh.Screens.insertAccount;
import static com.midabex.homebuh.Screens.insertCurrency;
import static com.midabex.homebuh.Screens.logIn;
import static com.midabex.homebuh.Screens.text;
import static com.midabex.homebuh.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.telephony.SmsProvider;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.midabex.homebuh.HomeBuhContract.CardNumbersContract;
import com.midabex.homebuh.HomeBuhContract.CategoryContract;
import com.midabex.homebuh.HomeBuhContract.ExpensesRawContract;
import com.midabex.homebuh.HomeBuhContract.SMSJournalContract;
import com.midabex.homebuh.ui.activity.BaseNavigationActivity;
import com.midabex.newhomebuh.presentation.banks.BankListActivity;
import com.midabex.newhomebuh.presentation.smslog.SmsLogActivity;
import com.midabex.newhomebuh.presentation.smslog.adapter.JournalAdapter;
import com.midabex.newhomebuh.presentation.smslog.s.SmsDataSource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

import app.receipt.sms.SmsLoadingObserver;
import server.templates.TemplateServer;

/** Bank SMS read from the inbox, parsed with the bank templates into the SMS journal and turned into operations. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
    /**
     * Names card 1234, the card setUp links to cardAccount; its amount of 250.00 is what the
     * expense test reads back from the table.
     */
    private static final String EXPENSE = "Card *1234 purchase 250.00 RUB shop COFFEE HOUSE. Balance 1000.00 RUB";
    /**
     * Names card 5678, which setUp links to no account.
     */
    private static final String INCOME = "Card *5678 credit 1500.00 RUB from SALARY LLC. Balance 2500.00 RUB";
    /**
     * Carries no amount or counterparty, unlike the other two texts.
     */
    private static final String UNKNOWN = "Card *1234 blocked, call the bank";

    /**
     * Gives each test a new folder for the template files served in the template-server test; the
     * rule deletes it afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private HBApp app;
    private ContentResolver cr;
    /**
     * Id of the account made in setUp; the expense test expects the purchase on card 1234 to be
     * booked to it.
     */
    private long cardAccount;

    @Before
    public void setUp() {
        app = (HBApp) RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // The phone's inbox, and the statics one run leaves behind.
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        app.setSmsList(new ArrayList<>());
        SmsLoadingObserver.Companion.setCurrentState(-1);
        SmsDataSource.Companion.setCurrentPage(1);
        // A user logged in, the rouble as default currency and an account with the card ending 1234
        // (AccountEditor's card dialog).
        logIn(app);
        insertCurrency(cr, "R", "Rouble", 1, 1);
        cardAccount = insertAccount(cr, "Alpha card");
        ContentValues card = new ContentValues();
        card.put("AccountId", cardAccount);
        card.put("UserId", app.userId);
        card.put("CardNumber", "1234");
        card.put("Deleted", 0);
        // Links the card digits 1234 to cardAccount for the logged-in user, with Deleted set to 0.
        cr.insert(CardNumbersContract.contentUri, card);
        // SMS parsing on, READ_SMS granted, the screen with the drawer and its SMS sheets.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("showAtStart", "1").putBoolean("enable_sms_parse", true).commit();
        // Makes the app's permission check see READ_SMS as granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
    }

    @Test
    public void threeBankSmsAreReadIntoTheJournalWithTheirStatuses() {
        // Received 3, 2 and 1 hours ago, so the expense is the oldest message and the unknown text
        // the newest.
        receiveSms("ALPHABANK", EXPENSE, 3);
        receiveSms("ALPHABANK", INCOME, 2);
        receiveSms("ALPHABANK", UNKNOWN, 1);
        // Set after the messages are inserted and before the screen opens; the template-server
        // test leaves it unset and points the server setting at a local server instead.
        app.setSmsTemplateTime(System.currentTimeMillis());
        SmsLogActivity log = openSmsLogFromTopSheet();
        RecyclerView list = log.findViewById(R.id.sms_log_rv);
        waitForRows(list, 3);
        // The unparseable text, the purchase and the credit each get a different status string: 0,
        // 3 and 5, in that order.
        assertEquals(getString(StringIds.smsStatus0), statusOf(list, UNKNOWN));
        assertEquals(getString(StringIds.smsStatus3), statusOf(list, EXPENSE));
        assertEquals(getString(StringIds.smsStatus5), statusOf(list, INCOME));
    }

    @Test
    public void theExpenseOnAKnownCardBecomesAnExpenseOnTheCardsAccountOnceItsCategoryIsChosen() {
        receiveSms("ALPHABANK", EXPENSE, 1);
        app.setSmsTemplateTime(System.currentTimeMillis());
        SmsLogActivity log = openSmsLogFromTopSheet();
        RecyclerView list = log.findViewById(R.id.sms_log_rv);
        waitForRows(list, 1);
        // The row asks for a category: the category sheet opens, the user names one and applies it.
        row(list, EXPENSE).performClick();
        idle();
        // The category sheet is a DialogFragment registered under the tag "category"; requireView
        // throws if the sheet has no view yet.
        View sheet = ((DialogFragment) log.getSupportFragmentManager().findFragmentByTag("category")).requireView();
        ((TextView) sheet.findViewById(R.id.cttTitle).findViewById(ResourceIds.keepsoft_autotext)).setText("Coffee");
        sheet.findViewById(R.id.linkApply).performClick();
        idle();
        // Only one expense is expected, so the first row is read. Account must equal cardAccount
        // because the text names card 1234, and 250.00 must be stored as 250.0.
        try (Cursor c = cr.query(ExpensesRawContract.contentUri, new String[]{"Account", "Money", "Category"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(cardAccount, c.getLong(0));
            assertEquals(250.0, c.getDouble(1), 0.001);
            assertEquals("Coffee", categoryName(c.getLong(2)));
        }
        // The status is polled with waitFor instead of being read once; after the category is
        // applied it must change from status 3 to status 1.
        waitFor(() -> getString(StringIds.smsStatus1).equals(statusOf(list, EXPENSE)));
    }

    // A purchase whose amount ends with a dot ("1500.") is stored as 150 instead of 1500.
    @Test
    public void anAmountEndingWithADotIsStoredWhole() {
        // Has no currency and a trailing dot; the test expects the amount to be read as 1500.
        String body = "Card *1234 purchase 1500. shop COFFEE HOUSE. Balance 1000.00 RUB";
        receiveSms("ALPHABANK", body, 1);
        app.setSmsTemplateTime(System.currentTimeMillis());
        SmsLogActivity log = openSmsLogFromTopSheet();
        RecyclerView list = log.findViewById(R.id.sms_log_rv);
        waitForRows(list, 1);
        row(list, body).performClick();
        idle();
        View sheet = ((DialogFragment) log.getSupportFragmentManager().findFragmentByTag("category")).requireView();
        ((TextView) sheet.findViewById(R.id.cttTitle).findViewById(ResourceIds.keepsoft_autotext)).setText("Coffee");
        sheet.findViewById(R.id.linkApply).performClick();
        idle();
        try (Cursor c = cr.query(ExpensesRawContract.contentUri, new String[]{"Money"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // With a tolerance of 0.001, values such as 150.0 or 15000.0 fail and only 1500.0
            // passes.
            assertEquals(1500.0, c.getDouble(0), 0.001);
        }
    }

    @Test
    public void newerTemplatesFromTheTemplateServerAreUsed() throws Exception {
        File folder = temp.newFolder();
        // The version file says 2, which getTemplatesVersion must return later.
        write(folder, "sms/en/sms_version.json", "{\"version\":2}");
        write(folder, "sms/en/sms_exceptions.json", "{\"exceptions\":[]}");
        // One bank, Gamma Bank, with sender GAMMABANK and a single template. The message received
        // next fills its slots: "40.00 RUB" for %SUM%, BAKERY for %DESCRIPTION% and *1234 for
        // %CARD%.
        write(folder, "sms/en/sms_template.json", "[{\"bankname\":\"Gamma Bank\",\"dateformats\":[\"dd.MM.yyyy\"],"
                + "\"id\":3,\"phones\":[\"GAMMABANK\"],\"templates\":[{\"decimalseparator\":\".\","
                + "\"text\":\"Paid %SUM% at %DESCRIPTION% card %CARD%\",\"type\":0}]}]");
        receiveSms("GAMMABANK", "Paid 40.00 RUB at BAKERY card *1234", 1);
        // try-with-resources closes the server when the test ends, whether it passes or fails.
        try (TemplateServer server = new TemplateServer(folder)) {
            // The run points the template server setting at the stand-in, encoded as the app keeps it.
            app.getSharedPreferences("Constants", 0).edit().putString("title", encoded(server.address())).commit();
            SmsLogActivity log = openSmsLogFromTopSheet();
            RecyclerView list = log.findViewById(R.id.sms_log_rv);
            waitForRows(list, 1);
            // The bank name on the row must come from the served template's bankname field.
            assertEquals("Gamma Bank", text(row(list, "Paid 40.00 RUB at BAKERY card *1234"), ResourceIds.journalBankName));
            assertEquals(2, app.getTemplatesVersion());
            // The SMS log's bank list shows the banks of the new templates.
            shadowOf(log).clickMenuItem(R.id.settings_sms);
            BankListActivity banks = Robolectric.buildActivity(BankListActivity.class, shadowOf(log).getNextStartedActivity()).setup().get();
            RecyclerView bankList = banks.findViewById(R.id.bank_list_rv);
            // Exactly one bank, matching the one-entry template file.
            assertEquals(1, bankList.getAdapter().getItemCount());
            assertEquals("Gamma Bank", text(bankList.getChildAt(0), R.id.textView));
        }
    }

    @Test
    public void anSmsFromASenderNoTemplateKnowsIsLeftOut() {
        // The same EXPENSE body comes from a different sender, so only the sender decides whether
        // it is kept.
        receiveSms("SHOPPROMO", EXPENSE, 2);
        receiveSms("ALPHABANK", INCOME, 1);
        app.setSmsTemplateTime(System.currentTimeMillis());
        openSmsLogFromTopSheet();
        // Only the journal table is checked, so the activity that was returned goes unused.
        try (Cursor c = cr.query(SMSJournalContract.contentUri, new String[]{"SmsText"}, null, null, null)) {
            // One row is left: the credit from ALPHABANK; the SHOPPROMO message is absent.
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals(INCOME, c.getString(0));
        }
    }

    private void receiveSms(String from, String body, int hoursAgo) {
        ContentValues sms = new ContentValues();
        // The L suffix makes the product a long: 3 hours gives 10,800,000 ms before now. The same
        // time is stored as date and date_sent.
        long date = System.currentTimeMillis() - hoursAgo * 3600_000L;
        sms.put("address", from);
        sms.put("body", body);
        sms.put("date", date);
        sms.put("date_sent", date);
        // Goes through the inbox URI of the provider that setUp installs under the "sms"
        // authority.
        cr.insert(Uri.parse("content://sms/inbox"), sms);
    }

    /** The drawer screen loads the templates and the new SMS; its top sheet's button opens the SMS log. */
    private SmsLogActivity openSmsLogFromTopSheet() {
        ActivityController<BaseNavigationActivity> nav = Robolectric.buildActivity(BaseNavigationActivity.class).setup();
        View top = nav.get().findViewById(ResourceIds.topSheet);
        // The button is clicked only once the top sheet reaches STATE_EXPANDED; waitFor polls
        // until then.
        waitFor(() -> BottomSheetBehavior.from(top).getState() == BottomSheetBehavior.STATE_EXPANDED);
        top.findViewById(ResourceIds.smsLogButton).performClick();
        // Robolectric records the started intent but does not start the activity, so the activity
        // is built from that intent with setup.
        Intent next = shadowOf(nav.get()).getNextStartedActivity();
        return Robolectric.buildActivity(SmsLogActivity.class, next).setup().get();
    }

    private static void waitForRows(RecyclerView list, int count) {
        JournalAdapter adapter = (JournalAdapter) list.getAdapter();
        // The null check lets the wait go on polling while no list exists yet. The size must equal
        // count exactly, so extra rows also keep it waiting.
        waitFor(() -> adapter.getCurrentList() != null && adapter.getCurrentList().size() == count);
    }

    private String categoryName(long id) {
        // The id is a long, so joining it into the selection needs no quoting; moveToFirst must
        // succeed or the category row is missing.
        try (Cursor c = cr.query(CategoryContract.contentUri, new String[]{"Category"}, "_id = " + id, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    /** The encoded form the app keeps the server address in (ConstantsRepositoryImpl decodes it three times). */
    private static String encoded(String address) {
        // Each pass encodes the output of the one before, so the length grows about four thirds
        // each time: a 10-byte address becomes 16, then 24, then 32 ASCII characters.
        byte[] text = address.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < 3; i++) {
            text = Base64.getEncoder().encode(text);
        }
        return new String(text, StandardCharsets.US_ASCII);
    }

    private static void write(File folder, String path, String content) throws IOException {
        File file = new File(folder, path);
        // mkdirs creates sms/en and any missing parents; Files.write then creates the file or
        // overwrites it.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** The journal row showing this SMS text, bound as the list binds it. */
    private static View row(RecyclerView list, String smsText) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position, so a row is found even if the
            // RecyclerView has not laid it out. The first row whose text equals smsText wins.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Item views without a journalSmsText view are skipped instead of failing.
            if (holder.itemView.findViewById(ResourceIds.journalSmsText) != null
                    && smsText.equals(text(holder.itemView, ResourceIds.journalSmsText))) {
                return holder.itemView;
            }
        }
        // Fails the test and names the missing text.
        throw new AssertionError("no row for " + smsText);
    }

    private static String statusOf(RecyclerView list, String smsText) {
        // Reads the status from the same freshly bound row that row() found.
        return text(row(list, smsText), ResourceIds.journalStatus);
    }
}
