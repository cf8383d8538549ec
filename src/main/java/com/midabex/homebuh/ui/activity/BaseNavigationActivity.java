/*
 * Hosts the main list screens behind a navigation drawer and shows two SMS-related sliding panels
 * above and below the content. onCreate builds three parallel arrays of section URIs, titles and
 * icons, with a shorter set when startPage is "0". It feeds them to a drawer adapter with group
 * headers and calls selectSection, which either starts another activity or swaps a list fragment
 * into the content frame. The panels are driven by observers on dataObservable and
 * stateObservable, and onResume runs refreshContent, which ends in updateSheetState.
 * selectedIndex, recordCount, resetFlag and pendingSelection link selectSection, requestSelection
 * and onResume, so a selection request made while paused is replayed on resume.
 */
package com.midabex.homebuh.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.HomeBuhContract.AccountsContract;
import com.midabex.homebuh.HomeBuhContract.BudgetExpContract;
import com.midabex.homebuh.HomeBuhContract.BudgetIncContract;
import com.midabex.homebuh.HomeBuhContract.CategoryContract;
import com.midabex.homebuh.HomeBuhContract.CreditorsContract;
import com.midabex.homebuh.HomeBuhContract.CurrencyContract;
import com.midabex.homebuh.HomeBuhContract.DebtorsContract;
import com.midabex.homebuh.HomeBuhContract.ExpensesContract;
import com.midabex.homebuh.HomeBuhContract.IncomesContract;
import com.midabex.homebuh.HomeBuhContract.PlanExpensesContract;
import com.midabex.homebuh.HomeBuhContract.PlanIncomesContract;
import com.midabex.homebuh.HomeBuhContract.SMSJournalContract;
import com.midabex.homebuh.HomeBuhContract.SyncContract;
import com.midabex.homebuh.HomeBuhContract.UnitsContract;
import com.midabex.homebuh.HomeBuhContract.UsersContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.TabsFragment;
import com.midabex.homebuh.ViewIds;
import com.midabex.homebuh.lists.AccountBalanceReport;
import com.midabex.homebuh.lists.TransactionListFragment2;
import com.midabex.homebuh.lists.BudgetListFragment;
import com.midabex.homebuh.lists.CategoryListFragment;
import com.midabex.homebuh.lists.CreditorsList;
import com.midabex.homebuh.lists.CurrencyList2;
import com.midabex.homebuh.lists.DebtListFragment;
import com.midabex.homebuh.lists.ExpensesListFragment;
import com.midabex.homebuh.lists.PlanList;
import com.midabex.homebuh.lists.PlanListFragment;
import com.midabex.homebuh.lists.TransactionListFragment;
import com.midabex.homebuh.lists.UnitListFragment;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.newhomebuh.data.repository.DatabaseRepository;
import com.midabex.newhomebuh.presentation.receipts.ReceiptListActivity;
import com.midabex.newhomebuh.presentation.smslog.SmsLogActivity;

import app.receipt.sms.SmsLoadingObserver;
import app.receipt.sms.SmsTemplatesImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import static com.midabex.homebuh.HomeBuhContract.backupListUri;
import static com.midabex.homebuh.HomeBuhContract.receiptListUri;
import static com.midabex.homebuh.HomeBuhContract.reportListUri;
import static com.midabex.homebuh.HomeBuhContract.settingsUri;
import static com.midabex.homebuh.HomeBuhContract.smsUri;

public class BaseNavigationActivity extends
        BaseListActivity {

    /**
     * Drawer list whose positions index navigationUris, sectionTitles, sectionIcons and titles in
     * parallel, so all four must keep the same length and order.
     */
    public ListView navList;
    private ActionBarDrawerToggle drawerToggle;
    public DrawerLayout drawerLayout;
    /**
     * Maps a drawer position to the URI that selectSection compares with equals to choose an
     * activity or a fragment.
     */
    public Uri[] navigationUris;
    /**
     * When this object notifies its observers, the observer registered in observeModels runs
     * updateIfPermitted.
     */
    public SmsTemplatesImpl dataObservable;
    /**
     * Its notifications carry an Integer panel state that observeModels forwards to
     * onSheetStateChanged.
     */
    public SmsLoadingObserver stateObservable;
    /**
     * Only hasNoSms is used here, to choose between the empty-SMS and SMS panel states.
     */
    public DatabaseRepository preferenceRepository;
    /**
     * Title captured in onCreate and shown by onDrawerOpened; currentTitle is the section title
     * that onDrawerClosed and setTitle restore.
     */
    private CharSequence mainTitle;
    private CharSequence currentTitle;
    /**
     * Both panel behaviors are static, so each new instance's setup methods overwrite the ones
     * left by a previous instance; they stay null until setupTopSheet or setupBottomSheet runs,
     * hence the null checks in expandSheet and collapseSheet.
     */
    private static BottomSheetBehavior topSheet;
    private static BottomSheetBehavior bottomSheet;

    /**
     * Set to true in onCreate when the content frame has a nonzero left margin; then the drawer is
     * locked open and never closed on selection.
     */
    public boolean isTabletLayout = false;
    /**
     * Position of the section currently shown, or -1 when none is shown; selectSection rebuilds
     * the fragment only when the requested position differs from it.
     */
    public int selectedIndex = -1;

    /**
     * Starts as the number of rows in the currency table; requestSelection later overwrites it
     * with the value it is given. With more than one, the currency section uses a tabbed fragment.
     */
    int recordCount = 0;

    /**
     * True when onCreate had to inflate the drawer around existing content; the drawer toggle then
     * leaves the action bar title alone.
     */
    private boolean hasInflatedDrawer = false;

    /**
     * Adapter data for the drawer, filled once from sectionTitles in onCreate.
     */
    private List<String> titles = new ArrayList<String>();
    private String[] sectionTitles = null;
    private Integer[] sectionIcons = null;

    /**
     * One-shot flag set by requestSelection, handed to the next currency TabsFragment as
     * pendingSelect and then cleared.
     */
    private Boolean resetFlag = false;
    /**
     * Selection requested while paused, replayed by onResume; -1 means nothing is pending.
     */
    private int pendingSelection = -1;

    /**
     * Hides the top panel at start and wires its two buttons: one dismisses the panel, the other
     * dismisses it and opens the SMS log.
     */
    private void setupTopSheet() {
        View top = findViewById(ResourceIds.topSheet);
        topSheet = BottomSheetBehavior.from(top);
        TextView hideSms = top.findViewById(ResourceIds.sheetDismissButton);
        hideSms.setOnClickListener(v -> onHideSmsClicked(v));
        TextView smsLogsAct = top.findViewById(ResourceIds.smsLogButton);
        smsLogsAct.setOnClickListener(v -> onSmsLogClicked(v));
        collapseSheet(topSheet);
    }

    /**
     * Observers are registered only when startPage is not "0". The state observer casts its
     * argument to Integer and unboxes it, so a notification with a null or non-Integer argument
     * throws.
     */
    private void observeModels() {
        if (!startPage.equals("0")) {
            dataObservable.addObserver(new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    updateIfPermitted();
                }
            });
            stateObservable.addObserver(new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    onSheetStateChanged((Integer) arg);
                }
            });
        }
    }

    /**
     * Reports the dismissal to stateObservable before hiding the bottom panel locally.
     */
    private void onBottomSheetAction(View v) {
        stateObservable.dismissBottomSheet();
        collapseSheet(bottomSheet);
    }

    /**
     * Besides hiding the top panel, marks every hidden SMS journal entry as shown.
     */
    private void onHideSmsClicked(View v) {
        stateObservable.dismissTopSheet();
        collapseSheet(topSheet);
        hideSmsEntries();
    }

    /**
     * Request code 28 matches the one selectSection uses for the SMS log entry.
     */
    private void onSmsLogClicked(View v) {
        stateObservable.dismissTopSheet();
        collapseSheet(topSheet);
        launchActivity(SmsLogActivity.class, 28);
    }


    /**
     * When SMS is enabled but no templates are loaded yet, only a template fetch is started here;
     * the panel update then runs only if dataObservable notifies its observers. In every other
     * case the update runs at once.
     */
    private void refreshContent() {
        if (((HBApp) getApplicationContext()).isSmsEnabled()
                && ((HBApp) getApplicationContext()).getSmsTemplates().isEmpty()) {
            dataObservable.fetchTemplates();
        } else {
            updateIfPermitted();
        }
    }

    /**
     * Panels change only when a current user id exists and READ_SMS is granted; otherwise they
     * keep their previous state.
     */
    private void updateIfPermitted() {
        if (getCurrentUserId() != null) {
            if (hasSmsPermission(this)) {
                updateSheetState();
            }
        }
    }

    /**
     * With SMS disabled both panels are hidden directly; with it enabled the choice is handed to
     * stateObservable, whose notification comes back through onSheetStateChanged.
     */
    private void updateSheetState() {
        if (!((HBApp) getApplication()).isSmsEnabled()) {
            collapseSheet(topSheet);
            collapseSheet(bottomSheet);
        } else {
            if (preferenceRepository.hasNoSms()) {
                stateObservable.showNoSmsState();
            } else {
                stateObservable.showSmsState();
            }
        }
    }
    /**
     * Ignores a null behavior, so calls made before the panels are set up do nothing.
     */
    private void expandSheet(BottomSheetBehavior b) {
        if(b != null) {
            b.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Returns true when the raw display height exceeds the usable height, for example raw 1920 and
     * usable 1794 leave 126 pixels for on-screen keys. If the reflective call fails, raw stays 0
     * and the result is false.
     */
    private boolean hasSoftKeys(){
        Display d = getWindowManager().getDefaultDisplay();
        int raw = 0;
        // the raw height is read by reflection and compared with the usable height
        try {
            raw = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return raw - d.getHeight() > 0;
    }

    /**
     * Uses STATE_HIDDEN rather than a collapsed peek, so the panel disappears completely; a null
     * behavior is ignored.
     */
    private static void collapseSheet(BottomSheetBehavior bt) {
        if(bt != null) {
            bt.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Updates every journal row whose IsShowSms is 0 to 1; rows already at 1 are untouched, and no
     * rows matching leaves the table unchanged.
     */
    private void hideSmsEntries() {
        ContentValues cv = new ContentValues();
        cv.put("IsShowSms", 1);
        getContentResolver().update(SMSJournalContract.contentUri,
                cv,
                "IsShowSms = ?",
                new String[]{"0"});
    }

    /**
     * Both panels share the dismiss button id, looked up inside each panel's own view so the right
     * button is found.
     */
    private void setupBottomSheet() {
        View bottom = findViewById(ResourceIds.bottomSheet);
        bottomSheet = BottomSheetBehavior.from(bottom);
        TextView backView = bottom.findViewById(ResourceIds.sheetDismissButton);
        backView.setOnClickListener(v -> onBottomSheetAction(v));
        collapseSheet(bottomSheet);
    }

    /**
     * State codes: 0 shows only the bottom panel, 1 only the top, 2 hides both, 3 shows both. It
     * does not hide the other panel in cases 0 and 1, and any other value is ignored.
     */
    public void onSheetStateChanged(int newState) {

        switch (newState) {
            case 0:
                expandSheet(bottomSheet);
                break;
            case 1:
                expandSheet(topSheet);
                break;
            case 2:
                collapseSheet(topSheet);
                collapseSheet(bottomSheet);
                break;
            case 3:
                expandSheet(topSheet);
                expandSheet(bottomSheet);
                break;
        }
    }


    /**
     * Settings, backup, SMS log, users, sync and receipts open separate activities and return
     * early without changing selectedIndex. Every other URI is shown as a fragment in the content
     * frame, and only when the position differs from the one already shown.
     */
    void selectSection(int position) {
        // A position outside navigationUris throws; valid positions run from 0 to the array length
        // minus one.
        Uri uri = navigationUris[position];

        if (uri.equals(HomeBuhContract.settingsUri)) {
            // Keeps the highlight on the section still on screen, since the chosen entry opens a
            // separate activity instead of replacing the content.
            navList.setItemChecked(selectedIndex, true);
            if (!isTabletLayout) {
                drawerLayout.closeDrawer(navList);
                navList.setSelection(selectedIndex);
            }
            launchActivityWithCallback(PrefsActivity.class, 12, null, null, null);
            return;
        } else if (uri.equals(HomeBuhContract.backupListUri)) {
                navList.setItemChecked(selectedIndex, true);
                if (!isTabletLayout) {
                    drawerLayout.closeDrawer(navList);
                    navList.setSelection(selectedIndex);
                }
                launchActivityWithCallback(BaseListActivity.class, 15,
                        null, HomeBuhContract.backupListUri, null);
                return;
            } else if (uri.equals(HomeBuhContract.smsUri)) {
            navList.setItemChecked(selectedIndex, true);
            if (!isTabletLayout) {
                drawerLayout.closeDrawer(navList);
                navList.setSelection(selectedIndex);
            }
            launchActivityWithCallback(SmsLogActivity.class, 28,
                    null, HomeBuhContract.smsUri, null);
            return;
            } else if (uri.equals(HomeBuhContract.UsersContract.contentUri)){
            navList.setItemChecked(selectedIndex, true);
            if (!isTabletLayout) {
                drawerLayout.closeDrawer(navList);
                navList.setSelection(selectedIndex);
            }
            launchActivityWithCallback(LoginActivity.class, 17,
                    "login", null, null);
            return;
            } else if (uri.equals(HomeBuhContract.SyncContract.contentUri)) {
            navList.setItemChecked(selectedIndex, true);
            if (!isTabletLayout) {
                drawerLayout.closeDrawer(navList);
                navList.setSelection(selectedIndex);
            }

            // The premium screen opens only when the trial mode is 6, 7 or 8 and neither premium
            // nor a subscription is active; otherwise sync opens with request code 14.
            if ((AppUtils.getTrialMode(BaseNavigationActivity.this) == 6
                    || AppUtils.getTrialMode(BaseNavigationActivity.this) == 7
                    || AppUtils.getTrialMode(BaseNavigationActivity.this) == 8)
                    && !((HBApp)getApplication()).hasPremium() &&
                    !((HBApp)getApplication()).hasSubscription()){
                Intent intent = new Intent(BaseNavigationActivity.this, PremiumActivity.class);
                intent.putExtra("premiumSlide", 1);
                startActivity(intent);
            } else {
                launchActivity(SyncActivity.class, 14);
            }
            return;
        } else if (uri.equals(HomeBuhContract.receiptListUri)){
                navList.setItemChecked(selectedIndex, true);
                if (!isTabletLayout) {
                    drawerLayout.closeDrawer(navList);
                    navList.setSelection(selectedIndex);
                }
                launchActivityWithCallback(ReceiptListActivity.class, 34,
                        null, null, null);
                return;
            }
        // Reselecting the shown section skips the fragment rebuild but still falls through to the
        // highlight and drawer handling below.
        if (selectedIndex != position) {

            TransactionListFragment2 f;
            // Removes any of the three tab page fragments left by a previous tabbed section, found
            // by tags built from the pager id and tab ids 0 to 2, so a new tabbed fragment does
            // not find stale pages.
            for(int i = 0; i < 3; i++) {
                String tag = TabsFragment.makeFragmentTag(
                        ResourceIds.tabsPager, TabsFragment.getItemId(i));
                Fragment old = getFragmentManager().findFragmentByTag(tag);
                if (old != null) {
                    FragmentTransaction fragtrans = getFragmentManager().beginTransaction();
                    fragtrans.remove(old);
                    fragtrans.commit();
                }
            }

            f = null;

            // Only the tabbed sections and currencies set the title here; the other sections leave
            // the title unchanged in this method.
            if (uri.equals(HomeBuhContract.CategoryContract.categoryDebtorsUri)) {
                setTitle(sectionTitles[position]);
                f = new TabsFragment();
            }


            if (uri.equals(HomeBuhContract.CategoryContract.categoryExpensesUri)
                    || uri.equals(HomeBuhContract.CategoryContract.categoryIncomesUri))
            {
                f = new CategoryListFragment();
            }

            if (uri.equals(HomeBuhContract.AccountsContract.contentUri)) {
                setTitle(sectionTitles[position]);
                f = new TabsFragment();
            }

            if (uri.equals(HomeBuhContract.CurrencyContract.contentUri)) {
                setTitle(sectionTitles[position]);
                // For example, with 3 currency rows the tabbed fragment is used and receives the
                // pending reset flag; with 0 or 1 row the plain currency list is used and
                // resetFlag stays as it is.
                if (recordCount > 1) {
                    f = new TabsFragment();
                    ((TabsFragment) f).pendingSelect = resetFlag;
                    resetFlag = false;
                } else {
                    f = new CurrencyList2();
                }

            }

            if (uri.equals(HomeBuhContract.UnitsContract.contentUri)) {
                f = new UnitListFragment();
            }

            if (uri.equals(HomeBuhContract.PlanExpensesContract.contentUri)
                    || uri.equals(HomeBuhContract.PlanIncomesContract.contentUri))
            {
                // Grouping by date defaults to true when the preference has never been set; the
                // same key and default choose the fragment class for plans, debts and
                // transactions.
                boolean pGrByDate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                        "groupListByDate", true);
                if (pGrByDate) {
                    f = new PlanList();
                } else {
                    f = new PlanListFragment();
                }
            }

            if (uri.equals(HomeBuhContract.CreditorsContract.contentUri) ||
                    uri.equals(HomeBuhContract.DebtorsContract.contentUri)) {
                boolean pGrByDate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                        "groupListByDate", true);
                if (pGrByDate) {
                    f  = new DebtListFragment();
                } else {
                    f  = new CreditorsList();
                }
            }

            if (uri.equals(HomeBuhContract.BudgetExpContract.contentUri) ||
                    uri.equals(HomeBuhContract.BudgetIncContract.contentUri)) {
                f = new BudgetListFragment();
            }

            if (uri.equals(HomeBuhContract.ExpensesContract.contentUri) ||
                    uri.equals(HomeBuhContract.IncomesContract.contentUri))
            {
                boolean pGrByDate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                        "groupListByDate", true);
                if (pGrByDate) {
                    f = new ExpensesListFragment();
                } else {
                    f = new TransactionListFragment();
                }
            }

            // Every fragment chosen above receives the selected URI as its data source.
            if (f != null) {
                ((TransactionListFragment2) f).dataUri = uri;
            }

            // The report fragment replaces any earlier choice and has no data URI.
            if (uri.equals(HomeBuhContract.reportListUri)) {
                f = new AccountBalanceReport();
                ((AccountBalanceReport) f).dataUri = null;
            }

            // At most one back stack entry is popped synchronously before the new fragment is put
            // in place.
            FragmentManager fm = getFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStackImmediate();
                FragmentTransaction fragmentTransaction1 = fm.beginTransaction();
                fragmentTransaction1.commit();
            }

            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // Tagged with the content frame id and drawer position, so each section's fragment
            // gets its own tag.
            fragmentTransaction.replace(ResourceIds.contentFrame, f,
                    TabsFragment.makeFragmentTag(
                            ResourceIds.contentFrame, position));
            fragmentTransaction.commit();
            // Updated only after the transaction is committed; the early-return branches above
            // never reach here.
            selectedIndex = position;
        }

        // The phone drawer closes after any fragment selection, including a reselect; on tablets
        // it stays open.
        navList.setItemChecked(position, true);
        navList.smoothScrollToPosition(position);
        if (!isTabletLayout) {
            drawerLayout.closeDrawer(navList);
        }
        // On tablets before Android 5.0 the options menu is refreshed shortly after the switch.
        if (Build.VERSION.SDK_INT < 21 && isTablet) {
            new Handler().postDelayed(() -> invalidateOptionsMenu(), 100);
        }
    }

    /**
     * While paused the index is only stored for onResume. Otherwise a value different from
     * recordCount becomes the new recordCount, and the shown section is rebuilt by clearing
     * selectedIndex so selectSection's position check passes. For example, with currencies shown
     * at 14 and recordCount 1, requestSelection(2) rebuilds position 14 as a tabbed fragment with
     * resetFlag set. When nothing is shown (-1), no rebuild happens.
     */
    public void requestSelection(int mIndex) {
        if (paused) {
            pendingSelection = mIndex;
        } else if (mIndex != recordCount) {
            int saveSelection = selectedIndex;
            if (saveSelection != -1) {
                selectedIndex = -1;
                recordCount = mIndex;
                resetFlag = true;
                selectSection(saveSelection);
            }
        }
    }

    /**
     * Back first closes an open phone drawer, then pops one fragment back stack entry, and
     * finishes when there is none. With no drawer layout the count stays 0 and the activity
     * finishes.
     */
    @Override
    public void onBackPressed() {
        int backStackEntryCount = 0;
        if (drawerLayout != null) {
            if (!isTabletLayout && drawerLayout.isDrawerOpen(navList)) {
                drawerLayout.closeDrawer(navList);
                return;
            }
            backStackEntryCount = getFragmentManager().getBackStackEntryCount();
        }
        if (backStackEntryCount == 0) {
            finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle update its indicator after rotation or other configuration changes; the
        // toggle is null when onCreate returned early.
        if (drawerToggle != null) drawerToggle.onConfigurationChanged(newConfig);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate, so the observables and repository are set before
        // any setup call below reads them.
        HBApp.appComponent.inject(this);
        ((HBApp) getApplicationContext()).setCurrentScreen(this.getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            // skip initializing variables if we're finishing already
            return;
        }
        // A HomeBuhActivity with startPage "0" skips the whole drawer and panel setup, leaving
        // drawerLayout and navList null; methods that use them check drawerLayout first.
        boolean skipSetup = (this instanceof HomeBuhActivity) && startPage.equals("0");

        if (skipSetup) return;

        setContentView(ResourceIds2.activityNavigation);
        setupTopSheet();
        setupBottomSheet();
        observeModels();

        currentTitle = mainTitle = getTitle();

        // The full set has 21 sections, including the receipts, SMS log, sync, backup and settings
        // entries; the else branch keeps only the first 16, ending with reports.
        if (!startPage.equals("0")) {
        navigationUris = new Uri[] {
                AccountsContract.contentUri,
                ExpensesContract.contentUri,
                PlanExpensesContract.contentUri,
                BudgetExpContract.contentUri,
                IncomesContract.contentUri,
                PlanIncomesContract.contentUri,
                BudgetIncContract.contentUri,
                CreditorsContract.contentUri,
                DebtorsContract.contentUri,
                CategoryContract.categoryExpensesUri,
                CategoryContract.categoryIncomesUri,
                UnitsContract.contentUri,
                CategoryContract.categoryDebtorsUri,
                UsersContract.contentUri,
                CurrencyContract.contentUri,
                reportListUri,
                receiptListUri,
                smsUri,
                SyncContract.contentUri,
                backupListUri,
                settingsUri};

            sectionTitles = new String[] {
                    this.getText(StringIds.navAccounts).toString(),
                    this.getText(StringIds.navExpenses).toString(),
                    this.getText(StringIds.navPlannedExpenses).toString(),
                    this.getText(StringIds.navExpenseBudget).toString(),
                    this.getText(StringIds.navIncomes).toString(),
                    this.getText(StringIds.navPlannedIncomes).toString(),
                    this.getText(StringIds.navIncomeBudget).toString(),
                    this.getText(StringIds.navCreditors).toString(),
                    this.getText(StringIds.navDebtors).toString(),
                    this.getText(StringIds.navExpenseCategories).toString(),
                    this.getText(StringIds.navIncomeCategories).toString(),
                    this.getText(StringIds.navUnits).toString(),
                    this.getText(StringIds.navDebtCategories).toString(),
                    this.getText(StringIds.navUsers).toString(),
                    this.getText(StringIds.navCurrencies).toString(),
                    this.getText(StringIds.navReports).toString(),
                    this.getText(StringIds.navReceipts).toString(),
                    this.getText(StringIds.navSmsLog).toString(),
                    this.getText(StringIds.navSync).toString(),
                    this.getText(StringIds.navBackup).toString(),
                    this.getText(StringIds.navSettings).toString(),
            };

            sectionIcons = new Integer[] {
                    ViewIds.icAccounts,
                    ViewIds.icExpenses,
                    ViewIds.icPlannedExpenses,
                    ViewIds.icExpenseBudget,
                    ViewIds.icIncomes,
                    ViewIds.icPlannedIncomes,
                    ViewIds.icIncomeBudget,
                    ViewIds.icCreditors,
                    ViewIds.icDebtors,
                    ViewIds.icExpenseCategories,
                    ViewIds.icIncomeCategories,
                    ViewIds.icUnits,
                    ViewIds.icDebtCategories,
                    ViewIds.icUsers,
                    ViewIds.icCurrencies,
                    ViewIds.icReports,
                    ViewIds.icReceipts,
                    ViewIds.icSmsLog,
                    ViewIds.icSync,
                    ViewIds.icBackup,
                    ViewIds.icSettings
            };
        } else {
            navigationUris = new Uri[] {
                    AccountsContract.contentUri,
                    ExpensesContract.contentUri,
                    PlanExpensesContract.contentUri,
                    BudgetExpContract.contentUri,
                    IncomesContract.contentUri,
                    PlanIncomesContract.contentUri,
                    BudgetIncContract.contentUri,
                    CreditorsContract.contentUri,
                    DebtorsContract.contentUri,
                    CategoryContract.categoryExpensesUri,
                    CategoryContract.categoryIncomesUri,
                    UnitsContract.contentUri,
                    CategoryContract.categoryDebtorsUri,
                    UsersContract.contentUri,
                    CurrencyContract.contentUri,
                    reportListUri};

            sectionTitles = new String[] {
                    this.getText(StringIds.navAccounts).toString(),
                    this.getText(StringIds.navExpenses).toString(),
                    this.getText(StringIds.navPlannedExpenses).toString(),
                    this.getText(StringIds.navExpenseBudget).toString(),
                    this.getText(StringIds.navIncomes).toString(),
                    this.getText(StringIds.navPlannedIncomes).toString(),
                    this.getText(StringIds.navIncomeBudget).toString(),
                    this.getText(StringIds.navCreditors).toString(),
                    this.getText(StringIds.navDebtors).toString(),
                    this.getText(StringIds.navExpenseCategories).toString(),
                    this.getText(StringIds.navIncomeCategories).toString(),
                    this.getText(StringIds.navUnits).toString(),
                    this.getText(StringIds.navDebtCategories).toString(),
                    this.getText(StringIds.navUsers).toString(),
                    this.getText(StringIds.navCurrencies).toString(),
                    this.getText(StringIds.navReports).toString(),
            };

            sectionIcons = new Integer[] {
                    ViewIds.icAccounts,
                    ViewIds.icExpenses,
                    ViewIds.icPlannedExpenses,
                    ViewIds.icExpenseBudget,
                    ViewIds.icIncomes,
                    ViewIds.icPlannedIncomes,
                    ViewIds.icIncomeBudget,
                    ViewIds.icCreditors,
                    ViewIds.icDebtors,
                    ViewIds.icExpenseCategories,
                    ViewIds.icIncomeCategories,
                    ViewIds.icUnits,
                    ViewIds.icDebtCategories,
                    ViewIds.icUsers,
                    ViewIds.icCurrencies,
                    ViewIds.icReports
            };
        }

        // Counts currency rows once at creation; a null cursor leaves the count at 0.
        Cursor cursor = getContentResolver().query(CurrencyContract.contentUri,
                new String[]{"_id"}, null, null, null);
        if (cursor != null) {
            try {
                recordCount = cursor.getCount();
            } finally {
                cursor.close();
            }
        }

        titles.addAll(Arrays.asList(sectionTitles));

        // Called only for its side effects; the returned height is discarded.
        getStatusBarHeight();

        drawerLayout = findViewById(ResourceIds.drawerLayout);

        // When the layout has no drawer, a drawer layout is inflated and the window's existing
        // content view is moved into its activity container, which then replaces that content in
        // the decor view.
        if (drawerLayout == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert inflater != null;
            drawerLayout = (DrawerLayout) inflater.inflate(ResourceIds2.navigationDrawer, null);
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            View actContent = decorView.getChildAt(0);
            decorView.removeView(actContent);
            FrameLayout actContainer =
                    (FrameLayout) drawerLayout.findViewById(
                            ResourceIds.activityContainer);
            actContainer.addView(actContent);
            decorView.addView(drawerLayout);
            hasInflatedDrawer = true;
            navList = findViewById(ResourceIds.navList);
        }

        navList = findViewById(ResourceIds.navList);
        ViewGroup sectionContainer = findViewById(ResourceIds.contentFrame);
        // Select either the default item (0) or the last selected item.
        int newSelectedIndex = 0;

        // A restored state reuses the saved position, and a missing key gives -1. A fresh start
        // uses the intent's data URI, and a URI not in navigationUris also gives -1.
        if (savedInstanceState != null) {
            newSelectedIndex = savedInstanceState.getInt("currentSelection", -1);
            selectedIndex = newSelectedIndex;
        } else {
            // the intent data decides which section to show
            Uri data = getIntent().getData();
            if (data != null) {
                newSelectedIndex = Arrays.asList(navigationUris).indexOf(data);
            }
        }

        // Any -1 from the lookups above falls back to the first section.
        if (newSelectedIndex == -1) {
            newSelectedIndex = 0;
        }

        // A nonzero left margin on the content frame marks the tablet layout, where the drawer
        // sits beside the content.
        if (((ViewGroup.MarginLayoutParams)
                sectionContainer.getLayoutParams()).leftMargin != 0) {
            // if total margin > 0, don't show the "scrim"/shadow
            drawerLayout.setScrimColor(0);
            isTabletLayout = true;
        }
        else {
            // Phones get a half-transparent gray scrim, and the action bar icon is replaced by a
            // transparent drawable.
            drawerLayout.setScrimColor(Color.argb(128, 128, 128, 128));
            ActionBar actionBar = getActionBar();
            assert actionBar != null;
            actionBar.setIcon(new ColorDrawable(getResources().
                    getColor(android.R.color.transparent)));
        }

        // list positions that start a new group in the drawer
        final Set<Integer> headers = new HashSet<Integer>();

        if (!startPage.equals("0")) {
            headers.add(0);
            headers.add(3);
            headers.add(6);
            headers.add(8);
            headers.add(12);
            headers.add(13);
            headers.add(15);
        } else {
            headers.add(0);
            headers.add(3);
            headers.add(6);
            headers.add(8);
            headers.add(12);
            headers.add(15);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                ResourceIds2.navigationItem,
                ResourceIds.navItemTitle,
                titles) {

            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {
                // Rows are recycled, so header visibility, icon and text color are set again for
                // every row.
                View v = super.getView(pos, convertView, parent);
                View section = v.findViewById(ResourceIds.navItemHeader);
                section.setVisibility(headers.contains(pos) ? View.VISIBLE : View.GONE);

                TextView tv = v.findViewById(ResourceIds.navItemTitle);
                ImageView img = v.findViewById(ResourceIds.navItemIcon);

                img.setImageResource(sectionIcons[pos]);

                // The checked row always gets white text; other rows are white in the dark theme
                // and black otherwise.
                if (navList.getCheckedItemPosition() == pos) {
                    tv.setTextColor(getResources().getColor(android.R.color.white));
                } else {
                    if (((HBApp) getApplication()).isDarkTheme()){
                        tv.setTextColor(getResources().getColor(android.R.color.white));
                    } else {
                        tv.setTextColor(getResources().getColor(android.R.color.black));
                    }
                }

                img.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                return v;
            }
        };
        navList.setAdapter(adapter);

        // Each click goes through selectSection and then refreshes the row colors.
        navList.setOnItemClickListener(new DrawerItemClickListener());

        if (!this.isTabletLayout) {
            ActionBar actionBar = getActionBar();
            assert actionBar != null;
            actionBar.setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }

        // The toggle ties the action bar home button to the drawer; onDrawerOpened sets the main
        // title, onDrawerClosed restores the current title, and both refresh the options menu.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                StringIds.drawerOpen, StringIds.drawerClose) {
            // onDrawerOpened sets the main title and onDrawerClosed the current title, both only
            // when hasInflatedDrawer is false. Both refresh the options menu.
            @Override
            public void onDrawerOpened(View drawerView) {
                if(!hasInflatedDrawer) {
                    getActionBar().setTitle(mainTitle);
                }
                invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if(!hasInflatedDrawer) {
                    getActionBar().setTitle(currentTitle);
                }
                invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };
        // Only the phone layout listens to drawer slides; on tablets the drawer stays locked open.
        if (!isTabletLayout) {
            drawerLayout.addDrawerListener(drawerToggle);
        }
        // Properly select/notify the drawer's list view of the new selection
        this.selectSection(newSelectedIndex);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press to open or close the drawer before any other
        // menu handling.
        if(drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()){
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Phones get an unlocked, closed drawer; tablets lock it open. syncState then updates the
        // toggle's indicator to match.
        if (drawerLayout != null){
            if (!isTabletLayout) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                        navList);
                drawerLayout.closeDrawer(navList);
            }
            else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN,
                        navList);
                drawerLayout.openDrawer(navList);
            }
            drawerToggle.syncState();
            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // On the phone layout, menu items are hidden while drawerLayout.isDrawerOpen(navList) is true. On
        // tablets they always stay visible.
        if (drawerLayout != null) {
            // Items are hidden on the phone layout while the drawer is open; on tablets they
            // always stay visible.
            boolean drawerOpen = drawerLayout.isDrawerOpen(navList);
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(!drawerOpen || isTabletLayout);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A selection stored while paused is replayed once, then cleared; without a drawer layout
        // it stays pending.
        if (drawerLayout != null && pendingSelection >= 0) {
            requestSelection(pendingSelection);
            pendingSelection = -1;
        }
        // Runs on every resume, so the SMS panels reflect permission or setting changes made
        // elsewhere.
        refreshContent();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the shown position so onCreate can restore it; an exception from the superclass
        // save is printed instead of propagating.
        if(outState == null) return;
        outState.putInt("currentSelection", selectedIndex);
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * After selectSection, notifyDataSetChanged redraws the rows so the newly checked row gets its
     * highlight color; any exception during selection is printed and swallowed.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                selectSection(position);
                ((BaseAdapter) navList.getAdapter()).notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks READ_SMS for the calling process or this app on the given activity.
     */
    public boolean hasSmsPermission(Activity activity) {
        return activity.checkCallingOrSelfPermission(
                "android.permission.READ_SMS") == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Stores the title even when there is no action bar, so onDrawerClosed can restore it later.
     */
    @Override
    public void setTitle(CharSequence title) {
        // The title is stored even without an action bar, so onDrawerClosed can restore it later.
        currentTitle = title;
        ActionBar actionBar = this.getActionBar();
        if(actionBar != null) {
            actionBar.setTitle(currentTitle);
        }
    }

    /**
     * Returns the system status bar height in pixels. It returns 0 when on-screen keys are
     * present, or when the resource is missing, since getIdentifier then returns 0.
     */
    public int getStatusBarHeight() {
        if (!hasSoftKeys()) {
            int result = 0;
            int resourceId = getResources().getIdentifier("status_bar_height",
                    "dimen", "android");

            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
            return result;
        } else {
            return 0;
        }
    }
}
