/*
 * This is the launcher screen. It fills its injected fields, then either stays the inherited
 * navigation screen or replaces its content with a start list built from two parallel arrays. A
 * tap on a row sends that row's URI to openStartItem. Settings, backup, SMS log, sync and receipts
 * each open their own activity with a request code, and every other URI opens the navigation
 * screen with that URI as data. On a fresh login, initAfterLogin turns due plans into entries. It
 * then opens a screen for each side, expense or income, that produced changes. Options item 40
 * opens the about screen.
 */
package com.midabex.homebuh.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.lists.PlanEventList;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.newhomebuh.data.repository.DatabaseRepository;
import com.midabex.newhomebuh.presentation.receipts.ReceiptListActivity;
import com.midabex.newhomebuh.presentation.smslog.SmsLogActivity;

import app.receipt.sms.SmsLoadingObserver;
import app.receipt.sms.SmsTemplatesImpl;

/**
 * The launcher. With the start page "showAtStart" other than "0" it is the navigation screen with
 * the drawer of sections. With "0" it shows a start page: the list sections (each opens the
 * navigation screen on that section) followed by receipts, SMS log, sync, backup and settings.
 */
public class HomeBuhActivity extends BaseNavigationActivity {

    /**
     * These are filled by the inject call at the top of onCreate, before any inherited setup runs.
     */
    public SmsTemplatesImpl dataLoader;
    public DatabaseRepository databaseRepository;
    public SmsLoadingObserver syncController;

    /**
     * START_URIS and START_TITLES are parallel: row i shows title i and opens URI i. Both hold 21
     * entries in the same order. If titles ever outnumbered URIs, tapping a row past the end of
     * START_URIS would throw ArrayIndexOutOfBoundsException.
     */
    private static final Uri[] START_URIS = {
            HomeBuhContract.AccountsContract.contentUri,
            HomeBuhContract.ExpensesContract.contentUri,
            HomeBuhContract.PlanExpensesContract.contentUri,
            HomeBuhContract.BudgetExpContract.contentUri,
            HomeBuhContract.IncomesContract.contentUri,
            HomeBuhContract.PlanIncomesContract.contentUri,
            HomeBuhContract.BudgetIncContract.contentUri,
            HomeBuhContract.CreditorsContract.contentUri,
            HomeBuhContract.DebtorsContract.contentUri,
            HomeBuhContract.CategoryContract.categoryExpensesUri,
            HomeBuhContract.CategoryContract.categoryIncomesUri,
            HomeBuhContract.UnitsContract.contentUri,
            HomeBuhContract.CategoryContract.categoryDebtorsUri,
            HomeBuhContract.UsersContract.contentUri,
            HomeBuhContract.CurrencyContract.contentUri,
            HomeBuhContract.reportListUri,
            HomeBuhContract.receiptListUri,
            HomeBuhContract.smsUri,
            HomeBuhContract.SyncContract.contentUri,
            HomeBuhContract.backupListUri,
            HomeBuhContract.settingsUri};

    private static final int[] START_TITLES = {
            StringIds.navAccounts, StringIds.navExpenses, StringIds.navPlannedExpenses,
            StringIds.navExpenseBudget, StringIds.navIncomes, StringIds.navPlannedIncomes,
            StringIds.navIncomeBudget, StringIds.navCreditors, StringIds.navDebtors,
            StringIds.navExpenseCategories, StringIds.navIncomeCategories, StringIds.navUnits,
            StringIds.navDebtCategories, StringIds.navUsers, StringIds.navCurrencies,
            StringIds.navReports, StringIds.navReceipts, StringIds.navSmsLog, StringIds.navSync,
            StringIds.navBackup, StringIds.navSettings};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate, so the fields are already set when the inherited
        // onCreate runs.
        HBApp.appComponent.inject(this);
        super.onCreate(savedInstanceState);
        // startPage comes from the parent. Any value but "0", for example "2", keeps the parent's
        // navigation layout. isFinishing covers the case where the parent has already decided to
        // close.
        if (isFinishing() || !startPage.equals("0")) {
            return;
        }
        String[] titles = new String[START_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            // Titles are resolved from their ids at runtime, in the same order as START_URIS.
            titles[i] = getText(START_TITLES[i]).toString();
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        // The list position indexes START_URIS directly, which is why the two arrays must stay
        // aligned.
        list.setOnItemClickListener((parent, view, position, id) -> openStartItem(START_URIS[position]));
        // This replaces whatever content the parent set.
        setContentView(list);
    }

    /**
     * Once a user is logged in at the start (remembered or from the login screen), the expense and
     * the income plans due by today become entries, each side listed on its own screen to be saved.
     */
    @Override
    public void initAfterLogin(Bundle savedInstanceState) {
        super.initAfterLogin(savedInstanceState);
        // On re-creation the plans are not processed again, so the entry screens do not open a
        // second time.
        if (savedInstanceState != null) {
            return;
        }
        for (Uri uri : new Uri[]{HomeBuhContract.PlanExpensesEventContract.contentUri, HomeBuhContract.PlanIncomesEventContract.contentUri}) {
            // A null result means that side had nothing due. The expense side is handled first, so
            // when both sides have changes the income screen opens on top of the expense screen.
            // BaseListActivity picks PlanEventList from the URI and receives the Bundle as
            // "changes".
            Bundle changes = PlanEventList.processDuePlans(this, uri);
            if (changes != null) {
                startActivity(new Intent(this, BaseListActivity.class).setData(uri).putExtra("changes", changes));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 40 must match the check in onOptionsItemSelected.
        menu.add(0, 40, 0, StringIds.aboutTitle);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 40) {
            startActivity(new Intent(this, AboutHomebuhActivity.class));
            return true;
        }
        // Every other id is left to the parent's menu handling.
        return super.onOptionsItemSelected(item);
    }

    private void openStartItem(Uri uri) {
        // The numbers passed are request codes for the inherited launch helpers. Backup opens
        // BaseListActivity with the backup URI, which makes it choose BackupFragment.
        if (uri.equals(HomeBuhContract.settingsUri)) {
            launchActivityWithCallback(PrefsActivity.class, 12, null, null, null);
        } else if (uri.equals(HomeBuhContract.backupListUri)) {
            launchActivityWithCallback(BaseListActivity.class, 15, null, HomeBuhContract.backupListUri, null);
        } else if (uri.equals(HomeBuhContract.smsUri)) {
            launchActivityWithCallback(SmsLogActivity.class, 28, null, HomeBuhContract.smsUri, null);
        } else if (uri.equals(HomeBuhContract.SyncContract.contentUri)) {
            // The same premium gate as the drawer's sync item.
            int trialMode = AppUtils.getTrialMode(this);
            // The premium screen opens at slide 1 only in trial modes 6, 7 or 8 with neither
            // premium nor a subscription. Any other mode, or either purchase (for example mode 7
            // with a subscription), opens sync.
            if ((trialMode == 6 || trialMode == 7 || trialMode == 8)
                    && !((HBApp) getApplication()).hasPremium()
                    && !((HBApp) getApplication()).hasSubscription()) {
                startActivity(new Intent(this, PremiumActivity.class).putExtra("premiumSlide", 1));
            } else {
                launchActivity(SyncActivity.class, 14);
            }
        } else if (uri.equals(HomeBuhContract.receiptListUri)) {
            launchActivityWithCallback(ReceiptListActivity.class, 34, null, null, null);
        } else {
            // The 16 list sections, accounts through reports, land here and open the navigation
            // screen on that section.
            startActivity(new Intent(this, BaseNavigationActivity.class).setData(uri));
        }
    }
}
