/*
 * Screen that creates, edits or copies one creditor or debtor record: amount, currency and rate,
 * category, account, interest settings and paid status. initAfterLogin sets the record kind from
 * the first path segment of the intent data and the mode from the intent action. It then fills the
 * spinners and loads values from the record, then from defaults and saved preferences, and last
 * from saved instance state. saveRecord checks the inputs, writes the row through the content
 * resolver, may store a rate row, and may ask to close a fully paid record before finishing.
 * Listeners keep period labels, the rate row and the schedule button in step with the inputs, and
 * openPaymentSchedule passes the current values to a payment-schedule list.
 */
package com.midabex.homebuh.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.calculator2.Calculator;
import com.midabex.homebuh.util.AppUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("NewApi")
public class CreditorsEditor extends BaseActivity {

    /**
     * Column order matters because initAfterLogin reads the loaded row by index. For example, 6 is
     * NumCurrency, 8 PercentPeriodStr feeds the period spinner and 9 PercentStr feeds the percent
     * spinner. Reordering this array means changing the getLong/getDouble indexes there too.
     */
    private static final String[] projection = new String[]{"_id", "Category_id", "Note", "Account_id", "Money", "MyDate", "NumCurrency", "PercentPeriod", "PercentPeriodStr", "PercentStr", "Total", "DebtStatus", "DebtPercent", "Rate", "DebtTypeAnn"};
    /**
     * These fields stay null until initAfterLogin assigns them; onSaveInstanceState checks
     * noteEdit for null to tell whether the form was ever built.
     */
    public EditText percentEdit = null;
    public EditText periodEdit = null;
    public EditText totalEdit = null;
    public EditText noteEdit = null;
    public CheckBox statusCheck;
    public Button scheduleButton;
    private Spinner percentSpinner;
    private Spinner periodSpinner;
    /**
     * Set from the first path segment of the intent data and left true when the intent has no
     * data. It chooses the creditor or debtor category URIs, titles, labels, preference keys,
     * dialog texts and the result extra name.
     */
    Boolean isCreditors = true;
    /**
     * True only while onSaveAndAddClick runs a save. It skips the close-record prompt and adds the
     * row id extra to the result.
     */
    Boolean cycleAfterSave = false;
    public CheckBox annuitetCheck;
    // 0 - edit an existing record, 1 - insert a new one
    private int saveMode;
    /**
     * In edit mode, the row to update. For a duplicate, the source row whose values are copied,
     * then reset to null after loading. After an insert, the new row's URI.
     */
    private Uri recordUri = null;

    @Override
    protected void onSaveInstanceState(Bundle state) {
        // noteEdit is null when initAfterLogin finished before building the layout, so nothing is
        // saved then. Spinner positions are written as longs because the restore code selects by
        // item id, and both spinners use ids 0 and 1, equal to their positions.
        if (noteEdit != null) {
            state.putLong("percentstr", percentSpinner.getSelectedItemPosition());
            state.putLong("periodstr", periodSpinner.getSelectedItemPosition());
            state.putString("note", noteEdit.getText().toString());
            state.putString("percent", percentEdit.getText().toString());
            state.putString("period", periodEdit.getText().toString());
            state.putBoolean("status", statusCheck.isChecked());
            state.putBoolean("annuitet", annuitetCheck.isChecked());
        }
        super.onSaveInstanceState(state);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Delete is offered only in edit mode, where recordUri points at an existing row; item id
        // 17 is handled in onOptionsItemSelected.
        if (saveMode == 0)
            menu.add(Menu.NONE, 17, Menu.NONE, StringIds.delete).setShortcut('1', 'd').setIcon(AppUtils.loanTypeId);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Delete item
            case 17:
                // Deletion of the edited row is handed to confirmDelete; the event still falls
                // through to the base handler below.
                confirmDelete(recordUri);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Back behaves exactly like the cancel button, whose handler finishes without saving.
        findViewById(ResourceIds.cancelButton).callOnClick();
    }

    @Override
    public void populateCategorySpinner() {
        if (categoryView != null) {
            // Swapping in a null cursor closes the old adapter's cursor before a new query
            // replaces it, so repeated calls do not leave cursors open.
            SimpleCursorAdapter mAdapter = (SimpleCursorAdapter) categoryView.getAdapter();
            if (mAdapter != null) mAdapter.changeCursor(null);
        }
        // Queries either the creditor or the debtor category list and shows its Category column in
        // the dropdown.
        Cursor c = getContentResolver().query((isCreditors ? HomeBuhContract.CategoryContract.categoryCreditorsUri : HomeBuhContract.CategoryContract.categoryDebtorsUri), AppUtils.CATEGORY_COLUMNS, null, null, null);

        SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this, ResourceIds2.dropdownItem, c, new String[]{"Category"}, new int[]{android.R.id.text1});
        categoryView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void  initAfterLogin(Bundle savedInstanceState) {
        super.initAfterLogin(savedInstanceState);
        // Without a current currency none of the defaults below can be computed, so the screen
        // closes at once.
        if (getCurrentCurrency() == null) {
            finish();
            return;
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            // Only an exact "Creditors" first segment means creditors; any other segment means
            // debtors.
            isCreditors = data.getPathSegments().get(0).equals("Creditors");
        }
        setContentView(ResourceIds2.creditorsEditor);
        accountSpinner = findViewById(ResourceIds.accountSpinner);

        categoryView = findViewById(ResourceIds.categoryEdit);
        categoryView.setSelectAllOnFocus(true);
        // The autocomplete view searches the same creditor or debtor category list as
        // populateCategorySpinner, matching typed text against the Category column at index 1.
        categoryView.queryUri = isCreditors ? HomeBuhContract.CategoryContract.categoryCreditorsUri : HomeBuhContract.CategoryContract.categoryDebtorsUri;
        categoryView.projection = AppUtils.CATEGORY_COLUMNS;
        categoryView.textColumn = 1;
        categoryView.keyColumn = "Category";

        categoryView.setOnItemClickListener((parent, view, position, id) -> onCategorySelected(parent, view, position, id));

        // The add-category button serves as the view's clear button; onCategoryAddClick either
        // refreshes the dropdown or creates a category.
        categoryView.clearButton = findViewById(ResourceIds.addCategoryButton);
        categoryView.clearButton.setOnClickListener(view -> onCategoryAddClick(view));

        final LinearLayout percentContainer = findViewById(ResourceIds.percentLayout);

        percentSpinner = findViewById(ResourceIds.percentSpinner);
        percentSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        updateScheduleButton();
                        // Position 0 is the no-interest entry, so the percent input block is
                        // hidden for it.
                        percentContainer.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        periodSpinner = findViewById(ResourceIds.periodSpinner);
        periodSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        updateScheduleButton();
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });

        currencySpinner = findViewById(ResourceIds.currencySpinner);
        currencySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        Cursor cur = ((Cursor) currencySpinner.getSelectedItem());
                        // The rate row appears only when the selected currency row's first column
                        // differs from getUserLogin(). Otherwise the rate is reset to zero with
                        // the current currency's rate decimals (index 1 of the decimals list) and
                        // hidden, so saveRecord reads 0 for it.
                        if (cur != null && !cur.getString(0).equals(getUserLogin())) {
                            findViewById(ResourceIds.rateLayout).setVisibility(View.VISIBLE);
                            updateRateField();
                        } else {
                            rateField.setText(AppUtils.formatNumber(0, AppUtils.getCurrencyDecimals(CreditorsEditor.this, Long.parseLong(getCurrentCurrency())).get(1)));
                            findViewById(ResourceIds.rateLayout).setVisibility(View.GONE);
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });

        // Every currency feeds the spinner, shown by NameFull; the row ids are the currency ids
        // that selectSpinnerById and saveRecord work with.
        Cursor c = getContentResolver().query(HomeBuhContract.CurrencyContract.contentUri, AppUtils.CURRENCY_COLUMNS, null, null, null);

        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, c, new String[]{"NameFull"}, new int[]{android.R.id.text1});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(adapter);

        // Order matters here. fillPeriodSpinner runs while periodEdit is still null, so its labels
        // start in the plural form for zero; they are rebuilt each time periodEdit changes.
        populateAccountSpinner();
        populateCategorySpinner();
        fillPercentSpinner();
        fillPeriodSpinner();

        noteEdit = findViewById(ResourceIds.noteEdit);
        noteEdit.setSelectAllOnFocus(true);

        percentEdit = findViewById(ResourceIds.percentEdit);
        percentEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                updateScheduleButton();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        periodEdit = findViewById(ResourceIds.periodEdit);
        periodEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                updateScheduleButton();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilding the adapter resets the selection, so the current position is saved
                // and reselected by id (ids 0 and 1 equal positions). This keeps the month or year
                // choice across each keystroke; for example, typing 2 relabels both entries with
                // the few-form words.
                final long period = periodSpinner.getSelectedItemPosition();
                fillPeriodSpinner();
                selectSpinnerById(periodSpinner, period);
            }
        });
        rateField = findViewById(ResourceIds.rateEdit);

        totalEdit = findViewById(ResourceIds.totalEdit);
        // Total is display-only: it shows the stored Total column, and saveRecord compares it with
        // Money after saving.
        totalEdit.setEnabled(false);

        final String action = intent.getAction();

        annuitetCheck = findViewById(ResourceIds.annuityCheck);
        statusCheck = findViewById(ResourceIds.statusCheck);
        scheduleButton = findViewById(ResourceIds.scheduleButton);
        // The intent action is captured so the schedule receives the record id only when editing.
        scheduleButton.setOnClickListener(view -> openPaymentSchedule(action, intent, view));

        setTitle(StringIds.creditorTitle);
        // Debtor records reuse the creditor layout with their own title, save-and-add text and
        // labels.
        if (!isCreditors) {
            setTitle(StringIds.debtorTitle);
            ((Button) findViewById(ResourceIds.saveAndAddButton)).setText(StringIds.debtorSaveAndAdd);
            ((TextView) findViewById(ResourceIds.percentLabel)).setText(StringIds.debtorPercentLabel);
            ((TextView) findViewById(ResourceIds.accountLabel)).setText(StringIds.debtorAccountLabel);
        }
        View btn = findViewById(ResourceIds.addAccountButton);
        btn.setOnClickListener(view -> onAccountAddClick(view));

        dateField = findViewById(ResourceIds.dateEdit);
        dateField.setSelectAllOnFocus(true);
        //add date change listener
        dateField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // A new date can change the applicable currency rate, so the rate field is
                // refreshed after every date edit.
                updateRateField();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        moneyField = findViewById(ResourceIds.moneyEdit);
        btn = findViewById(ResourceIds.calculatorButton);
        btn.setOnClickListener(view -> onCalculatorClick(view));

        btn = findViewById(ResourceIds.dateButton);
        btn.setOnClickListener(view -> onDateClick(view));

        // Duplicate mode loads values from the row named by the dublicateUri extra, but saveMode 1
        // makes the save an insert. The block after loading clears recordUri and resets the fields
        // that must not be copied.
        if (Intent.ACTION_INSERT_OR_EDIT.equals(action)) {
            saveMode = 1;
            // We are editing a dublicate of the existing creditors
            recordUri = Uri.parse(intent.getStringExtra("dublicateUri"));
        } else if (Intent.ACTION_EDIT.equals(action)) {
            saveMode = 0;
            // We are editing an existing item
            recordUri = intent.getData();
        } else if (Intent.ACTION_INSERT.equals(action)) {
            // We are inserting a new item
            saveMode = 1;
        } else {
            // Any other action has no defined mode, so the screen closes.
            Log.e("HomeBuh", "Unknown action, exiting");
            finish();
            return;
        }

        if (recordUri != null) {
            Cursor cur = getContentResolver().query(recordUri, projection, null, null, null);
            if (cur == null) {
                Log.e("HomeBuh", "Record not found, exiting");
                finish();

                return;
            }
            try {
                if (cur.moveToFirst()) {
                    // Decimals for the record's own currency: index 0 formats money and total,
                    // index 1 the rate.
                    List<Integer> currencyNumbers = AppUtils.getCurrencyDecimals(this, cur.getLong(6));

                    // selectedAccountId is set from the record before the account spinner is
                    // filled again; the spinner is then pointed at the record's account by id.
                    selectedAccountId = cur.getString(3);
                    populateAccountSpinner();
                    selectSpinnerById(accountSpinner, cur.getLong(3));
                    selectItemById(categoryView, cur.getLong(1));
                    selectSpinnerById(currencySpinner, cur.getLong(6));
                    // A stored record keeps its currency; only a duplicate re-enables the spinner
                    // further down.
                    currencySpinner.setEnabled(false);
                    selectSpinnerById(percentSpinner, cur.getLong(9));
                    selectSpinnerById(periodSpinner, cur.getLong(8));
                    // Each nullable column is copied only when present; otherwise the layout's
                    // default stays.
                    if (!cur.isNull(2)) noteEdit.setTextKeepState(cur.getString(2));
                    if (!cur.isNull(5))
                        dateField.setText(AppUtils.formatTimestamp(this, cur.getLong(5)));
                    if (!cur.isNull(4))
                        moneyField.setText(AppUtils.formatNumber(cur.getDouble(4), currencyNumbers.get(0)));
                    if (!cur.isNull(13))
                        rateField.setText(AppUtils.formatNumber(cur.getDouble(13), currencyNumbers.get(1)));
                    if (!cur.isNull(12))
                        percentEdit.setText(AppUtils.formatNumber(cur.getDouble(12), 2));
                    if (!cur.isNull(7))
                        periodEdit.setText(AppUtils.INTEGER_FORMAT.format(cur.getDouble(7)));
                    if (!cur.isNull(10))
                        totalEdit.setText(AppUtils.formatNumber(cur.getDouble(10), currencyNumbers.get(0)));
                    if (!cur.isNull(14))
                        annuitetCheck.setChecked(cur.getInt(14) == 1);
                    if (!cur.isNull(11))
                        statusCheck.setChecked(cur.getInt(11) == 1);
                }
            } finally {
                cur.close();
            }
        } else {
            // New-record defaults: the current currency, today's date in the locale short date
            // format, zero money and total with that currency's money decimals, 0.00 percent and a
            // period of 0.
            selectSpinnerById(currencySpinner, Long.parseLong(getCurrentCurrency()));

            dateField.setText(android.text.format.DateFormat.getDateFormat(this).format(Calendar.getInstance().getTime()));

            int decimals = (int) AppUtils.getCurrencyDecimals(this, Long.parseLong(getCurrentCurrency())).get(0);

            moneyField.setText(AppUtils.formatNumber(0, decimals));

            totalEdit.setText(AppUtils.formatNumber(0, decimals));
            percentEdit.setText(AppUtils.formatNumber(0, 2));
            periodEdit.setText("0");

            // Check for last saved account
            final long saved_accountid = PreferenceManager.getDefaultSharedPreferences(this).getLong(isCreditors ? "savedcreaccountID" : "saveddebaccountID", 0);
            // Preference keys differ for creditors and debtors; a stored 0 means nothing was
            // remembered, and the spinner keeps its populated selection.
            if (saved_accountid > 0) {
                // Set to last used account
                selectSpinnerById(accountSpinner, saved_accountid);
            }

            // Check for last saved category
            final long saved_categoryid = PreferenceManager.getDefaultSharedPreferences(this).getLong(isCreditors ? "savedcrecategoryID" : "saveddebcategoryID", 0);
            // Without a remembered category the category text starts empty.
            if (saved_categoryid > 0) {
                // Set to last used category
                selectItemById(categoryView, saved_categoryid);
            } else {
                // Set to empty category
                categoryView.setText("");
            }
        }
        // For a duplicate, the copied values stay but the row link is dropped so saving inserts.
        // Currency becomes editable, total is zeroed with the current currency's decimals, status
        // is unchecked and the date becomes today, with focus on the amount.
        if (Intent.ACTION_INSERT_OR_EDIT.equals(action)) {
            moneyField.requestFocus();

            recordUri = null;
            currencySpinner.setEnabled(true);
            totalEdit.setText(AppUtils.formatNumber(0, AppUtils.getCurrencyDecimals(this, Long.parseLong(getCurrentCurrency())).get(0)));
            statusCheck.setChecked(false);
            dateField.setText(android.text.format.DateFormat.getDateFormat(this).format(Calendar.getInstance().getTime()));
        }
        // Restored state is applied last, so it overrides values loaded from the record or from
        // the defaults above.
        if (savedInstanceState != null) {
            selectSpinnerById(accountSpinner, savedInstanceState.getLong("account"));
            selectItemById(categoryView, savedInstanceState.getLong("category"));
            // Long.MIN_VALUE marks no selected category; the raw typed text is then put back so an
            // unsaved new category name is kept.
            if (categoryView.selectedId == Long.MIN_VALUE) {
                final String payeeStr = savedInstanceState.getString("category_text");
                if (payeeStr != null) {
                    categoryView.setTextKeepState(payeeStr);
                }
            }

            selectSpinnerById(percentSpinner, savedInstanceState.getLong("percentstr"));

            selectSpinnerById(periodSpinner, savedInstanceState.getLong("periodstr"));
            selectSpinnerById(currencySpinner, savedInstanceState.getLong("numcurrency"));

            noteEdit.setTextKeepState(savedInstanceState.getString("note"));

            dateField.setTextKeepState(savedInstanceState.getString("mydate"));

            moneyField.setTextKeepState(savedInstanceState.getString("mymoney"));

            percentEdit.setTextKeepState(savedInstanceState.getString("percent"));

            periodEdit.setTextKeepState(savedInstanceState.getString("period"));

            rateField.setTextKeepState(savedInstanceState.getString("rate"));

            statusCheck.setChecked(savedInstanceState.getBoolean("status"));
            annuitetCheck.setChecked(savedInstanceState.getBoolean("annuitet"));
        }
        // Save, cancel and save-and-add are wired only after every field exists, since their
        // handlers read them.
        btn = findViewById(ResourceIds.saveButton);
        btn.setOnClickListener(view -> saveRecord(intent, view));
        btn = findViewById(ResourceIds.cancelButton);
        btn.setOnClickListener(view -> onCancelClick(view));
        btn = findViewById(ResourceIds.saveAndAddButton);
        btn.setOnClickListener(view -> onSaveAndAddClick(view));
    }

    private void onCalculatorClick(View buttonView) {
        // The calculator receives the amount without grouping separators, and the integer from the
        // selected currency row (via getRowInt) as valueDecimals; 3 is the request code.
        launchActivityWithCallback(Calculator.class, 3, AppUtils.stripGrouping(moneyField.getText().toString().trim()), null, new Intent().putExtra("valueDecimals", AppUtils.getRowInt((Cursor) currencySpinner.getSelectedItem())));
    }

    private void onDateClick(View buttonView) {
        showDialog(1);
    }

    private void onCategoryAddClick(View buttonView) {
        Long entered_category_id = categoryView.selectedId;
        // An existing selection or blank text means there is nothing to create, so the dropdown is
        // only refreshed. Otherwise the trimmed typed name goes to CategoryEditor as
        // newCategoryValue, for an insert into the matching creditor or debtor list, with request
        // code 4.
        if ((entered_category_id != null && entered_category_id != Long.MIN_VALUE) || categoryView.getText().toString().trim().length() <= 0) {
            categoryView.refreshDropDown();
        } else {
            int requestCode = 4;
            final Uri contentUri = isCreditors ? HomeBuhContract.CategoryContract.categoryCreditorsUri : HomeBuhContract.CategoryContract.categoryDebtorsUri;

            launchActivityWithCallback(CategoryEditor.class, requestCode, null, null, new Intent(Intent.ACTION_INSERT, contentUri).putExtra("newCategoryValue", categoryView.getText().toString().trim()));
        }
    }

    private void onAccountAddClick(View buttonView) {
        boolean premiumExpired;
        // PremiumActivity (request code 24) opens instead of account creation only when trial mode
        // is 6, 7 or 8, neither premium flag is set and at least three accounts exist. Otherwise
        // AccountEditor opens with request code 6 to insert an account.
        premiumExpired = (AppUtils.getTrialMode(this) == 6 || AppUtils.getTrialMode(this) == 7 || AppUtils.getTrialMode(this) == 8) && !(((HBApp) this.getApplication()).isPremium() || ((HBApp) this.getApplication()).isPremiumForever()) && accounts.size() >= 3;
        if (premiumExpired) {
            Class clazz = PremiumActivity.class;
            launchActivity(clazz, 24);
        } else
            launchActivityWithCallback(AccountEditor.class, 6, Intent.ACTION_INSERT, HomeBuhContract.AccountsContract.contentUri, null);
    }

    private void onCategorySelected(AdapterView<?> arg0, View arg1, int arg2, long id) {
        // Storing the id marks the category as chosen; saveRecord treats Long.MIN_VALUE here as no
        // choice.
        categoryView.selectedId = id;
        categoryView.clearIconUpdater.run();
    }

    private void saveRecord(Intent intent, View buttonView) {
        double money = 0;
        double crate = 0;
        double period = 0;
        double percent = 0;
        Long date;
        Long datePayed;

        // Each parse failure focuses the bad field and throws, and the outer catch shows one
        // invalid-input dialog and clears cycleAfterSave. Checks that show their own dialog return
        // instead of throwing.
        try {
            try {
                money = AppUtils.parseMoney(moneyField.getText().toString());
            } catch (Exception e) {
                moneyField.requestFocus();
                throw new IllegalArgumentException("Zero money");
            }

            try {
                crate = AppUtils.parseMoney(rateField.getText().toString());
                // A foreign currency needs a rate. When the selected currency id differs from
                // getUserLogin() parsed as a number and the rate is 0, the save stops with an
                // error dialog.
                if (Long.parseLong(getUserLogin()) != currencySpinner.getSelectedItemId() && crate == 0) {
                    rateField.requestFocus();
                    new AlertDialog.Builder(this).setMessage(StringIds.zeroRateError).setNeutralButton(StringIds.ok, null).show().setOwnerActivity(this);
                    return;
                }
            } catch (Exception e) {
                rateField.requestFocus();
                throw new IllegalArgumentException("Zero money");
            }
            try {
                period = AppUtils.parseMoney(periodEdit.getText().toString());
            } catch (Exception e) {
                periodEdit.requestFocus();
                throw new IllegalArgumentException("Zero money");
            }
            // With interest (percent spinner not at position 0) the period must be non-zero; for
            // example, a period of 0 with interest is rejected as invalid input.
            if (percentSpinner.getSelectedItemPosition() != 0 && period == 0) {
                periodEdit.requestFocus();
                throw new IllegalArgumentException("Zero money");
            }

            try {
                percent = AppUtils.parseMoney(percentEdit.getText().toString());
            } catch (Exception e) {
                percentEdit.requestFocus();
                throw new IllegalArgumentException("Zero money");
            }

            date = AppUtils.parseDateToSeconds(this, dateField.getText().toString());
            // Today's date is formatted and parsed the same way as the date field, so DateClose
            // has the same day granularity as MyDate.
            datePayed = AppUtils.parseDateToSeconds(this, android.text.format.DateFormat.getDateFormat(this).format(Calendar.getInstance().getTime()));

            /* We need money entry */
            if (money == 0) {
                moneyField.requestFocus();

                new AlertDialog.Builder(this).setMessage(StringIds.zeroMoneyError).setNeutralButton(StringIds.ok, null).show().setOwnerActivity(this);

                return;
            }

            // With no category chosen, typed text leads to a yes/no prompt whose yes goes through
            // the add button to CategoryEditor, and blank text is invalid input. Either way this
            // save stops here and has to be repeated.
            if (categoryView.selectedId == Long.MIN_VALUE) {
                if (categoryView.getText().toString().trim().length() > 0) {
                    AlertDialog newCategoryConfirm = new AlertDialog.Builder(this).setMessage(String.format((isCreditors ? getText(StringIds.newCreditorCategoryQuestion) : getText(StringIds.newDebtorCategoryQuestion)).toString(), categoryView.getText().toString().trim())).setPositiveButton(StringIds.yes, (dialog, whichButton) -> onConfirmAddCategory(dialog, whichButton)).setNegativeButton(StringIds.no, (dialog, whichButton) -> onCancelAddCategory(dialog, whichButton)).setCancelable(false).show();
                    newCategoryConfirm.setOwnerActivity(this);
                } else {
                    categoryView.requestFocus();
                    throw new IllegalArgumentException("Zero money");
                }
                return;
            }
            // With no account, the form scrolls to the spinner and starts the add-account flow
            // instead of saving.
            if (accountSpinner.getSelectedItemId() == Long.MIN_VALUE) {
                // We need account name
                scrollToView(accountSpinner);
                findViewById(ResourceIds.addAccountButton).callOnClick();
                return;
            }
        } catch (Exception e) {
            new AlertDialog.Builder(this).setMessage(StringIds.invalidInputError).setNeutralButton(StringIds.ok, null).show().setOwnerActivity(this);
            cycleAfterSave = false;
            return;
        }

        ContentValues initialValues = new ContentValues();

        // Set up the column values
        final long account_id = accountSpinner.getSelectedItemId();
        initialValues.put("Account", account_id);
        initialValues.put("Category", categoryView.selectedId);
        // Rate is filled only for a positive rate in a foreign currency; otherwise the column is
        // stored as null.
        if (crate > 0 && Long.parseLong(getUserLogin()) != currencySpinner.getSelectedItemId()) {
            initialValues.put("Rate", crate);
        } else {
            initialValues.putNull("Rate");
        }
        initialValues.put("NumCurrency", currencySpinner.getSelectedItemId());
        initialValues.put("MyDate", date);
        initialValues.put("Money", money);
        initialValues.put("DebtPercent", percent);
        initialValues.put("PercentPeriod", period);
        // Spinner positions, not labels, are stored; initAfterLogin selects them again by these
        // numbers.
        initialValues.put("PercentStr", percentSpinner.getSelectedItemPosition());
        initialValues.put("PercentPeriodStr", periodSpinner.getSelectedItemPosition());
        initialValues.put("DebtTypeAnn", annuitetCheck.isChecked());
        initialValues.put("DebtStatus", statusCheck.isChecked());
        // A checked status box stamps DateClose with today's date in seconds; an unchecked one
        // clears it.
        if (statusCheck.isChecked())
            initialValues.put("DateClose", datePayed);
        else initialValues.putNull("DateClose");
        if (noteEdit.getText().toString().trim().length() > 0)
            initialValues.put("Note", noteEdit.getText().toString().trim());
        else initialValues.putNull("Note");

        // saveMode 0 updates the loaded row. Otherwise the row is inserted into the collection URI
        // given as the intent's data, and recordUri takes the new row's URI.
        if (saveMode == 0) {
            getContentResolver().update(recordUri, initialValues, null, null);
        } else {
            // Insert a new record and remember its uri
            recordUri = getContentResolver().insert(intent.getData(), initialValues);
        }

        Intent mIntent = new Intent();

        // If we got a record handle then set an OK result.
        if (recordUri != null) {
            // The caller receives the saved row's URI as the result action; an insert that returns
            // null leaves no OK result.
            mIntent.setAction(recordUri.toString());
            setResult(android.app.Activity.RESULT_OK, mIntent);
        }
        /* Remember the last used account and category. */
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Remembers this account and category for the next new record of the same kind;
        // initAfterLogin reads them back.
        settings.edit().putLong(this.isCreditors ? "savedcreaccountID" : "saveddebaccountID", account_id).putLong(this.isCreditors ? "savedcrecategoryID" : "saveddebcategoryID", categoryView.selectedId).apply();

        // The same rate is also stored as a rate row for this currency and date; a failure there
        // is printed and does not stop the save.
        if (crate > 0 && Long.parseLong(getUserLogin()) != currencySpinner.getSelectedItemId()) {
            ContentValues initialValuesRate = new ContentValues();
            initialValuesRate.put("MyDate", date);
            initialValuesRate.put("Rate", crate);
            initialValuesRate.put("MyCurrency", currencySpinner.getSelectedItemId());
            try {
                getContentResolver().insert(HomeBuhContract.RateContract.contentUri, initialValuesRate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        switchCurrency(Long.toString(currencySpinner.getSelectedItemId()));

        // After a plain save the saved row is read again with all columns, so Total can be
        // compared with Money.
        if (!cycleAfterSave && recordUri != null) {
            Uri c_uri = recordUri;
            Cursor cur = this.getContentResolver().query(c_uri, null, null, null, null);
            if (cur != null) {
                try {
                    // Offer to close the record once it is fully paid
                    if (cur.moveToFirst() && cur.getDouble(cur.getColumnIndex("Total")) - cur.getDouble(cur.getColumnIndex("Money")) >= 0 && cur.getInt(cur.getColumnIndex("DebtStatus")) == 0) {
                        // For example, Money 1000 and Total 1000 give 0, so an open record is
                        // offered for closing, while Total 800 gives -200 and no prompt. Yes marks
                        // the row closed with the current time in seconds and finishes; no just
                        // finishes.
                        new AlertDialog.Builder(this).setMessage(isCreditors ? StringIds.closeCreditQuestion : StringIds.closeDebtQuestion).setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                ContentValues values = new ContentValues();
                                values.put("DateClose", System.currentTimeMillis() / 1000);
                                values.put("DebtStatus", true);
                                getContentResolver().update(c_uri, values, null, null);

                                finish();
                            }
                        }).setNegativeButton(StringIds.no, (dialog, whichButton) -> onExitConfirm(dialog, whichButton)).show().setOwnerActivity(this);
                        // Returning here keeps the screen open for the dialog; the finally block
                        // still closes the cursor.
                        return;
                    }
                } finally {
                    cur.close();
                }
            }
        }
        if (cycleAfterSave && recordUri != null) {
            // Save-and-add passes the new row id in the result intent, under CiklCred or CiklDebt
            // depending on the record kind.
            mIntent.putExtra(isCreditors ? "CiklCred" : "CiklDebt", recordUri.getLastPathSegment());
        }
        finish();
    }

    private void onExitConfirm(DialogInterface dialog, int whichButton) {
        finish();
    }

    private void onCancelClick(View buttonView) {
        finish();
    }

    private void onConfirmAddCategory(DialogInterface dialog, int whichButton) {
        categoryView.clearButton.callOnClick();
    }

    private void onCancelAddCategory(DialogInterface dialog, int whichButton) {
        categoryView.requestFocus();
    }


    private void onSaveAndAddClick(View view) {
        // callOnClick runs the save handler synchronously, so the flag is true only for that one
        // save and is reset afterwards even if validation stopped it.
        cycleAfterSave = true;
        View btn = findViewById(ResourceIds.saveButton);
        btn.callOnClick();
        cycleAfterSave = false;

    }

    private void fillPeriodSpinner() {
        ArrayList<Map<String, Object>> data = new ArrayList<>();
        Map<String, Object> m;
        int p = 0;
        // periodEdit is null during the first fill, and non-numeric text is logged; either way the
        // count stays 0.
        if (periodEdit != null) try {
            p = Integer.parseInt(periodEdit.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        m = new HashMap<>();
        // Entry 0 holds the month word and entry 1 the year word, each in the plural form for the
        // typed count.
        m.put("PercentPeriodStr", getPercentPeriodLabel(p, false));
        m.put("_id", 0L);
        data.add(m);

        m = new HashMap<>();
        m.put("PercentPeriodStr", getPercentPeriodLabel(p, true));
        m.put("_id", 1L);
        data.add(m);

        SimpleAdapter adapter = new SimpleAdapter(this, data, android.R.layout.simple_spinner_item, new String[]{"PercentPeriodStr"}, new int[]{android.R.id.text1});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The binder puts the plain text form of each label onto the row view.
        adapter.setViewBinder((view, data1, textRepresentation) -> {
            final TextView text = (TextView) view;
            text.setText(textRepresentation);
            return true;
        });

        periodSpinner.setAdapter(adapter);
    }

    private void fillPercentSpinner() {
        ArrayList<Map<String, Object>> data = new ArrayList<>();
        Map<String, Object> m;
        m = new HashMap<>();
        // Id and position 0 mean without interest, 1 with interest; the percent listener,
        // updateScheduleButton and saveRecord test these positions.
        m.put("PercentStr", getText(StringIds.withoutPercent));
        m.put("_id", 0L);
        data.add(m);

        m = new HashMap<>();
        m.put("PercentStr", getText(StringIds.withPercent));
        m.put("_id", 1L);
        data.add(m);
        SimpleAdapter adapter = new SimpleAdapter(this, data, android.R.layout.simple_spinner_item, new String[]{"PercentStr"}, new int[]{android.R.id.text1});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.setViewBinder((view, data1, textRepresentation) -> {
            final TextView text = (TextView) view;
            text.setText(textRepresentation);
            return true;
        });

        percentSpinner.setAdapter(adapter);
    }

    private void updateScheduleButton() {
        double total = 0;
        try {
            // total holds the parsed percent here. A field that fails to parse is reset to zero,
            // which fires its text watcher again.
            total = AppUtils.parseMoney(percentEdit.getText().toString());
        } catch (Exception e2) {
            percentEdit.setText(AppUtils.formatNumber(0, 2));
        }
        double dur = 0;
        try {
            dur = AppUtils.parseMoney(periodEdit.getText().toString());
        } catch (Exception e2) {
            periodEdit.setText(AppUtils.INTEGER_FORMAT.format(0.0));
        }

        // For example, with interest selected, 12 percent and 24 periods show the button; a zero
        // in either field, or no interest, hides it.
        scheduleButton.setVisibility(percentSpinner.getSelectedItemPosition() == 1 && total != 0 && dur != 0 ? View.VISIBLE : View.GONE);
    }

    // Picks the plural form of "month"/"year" for the given number
    private String getPercentPeriodLabel(int count, Boolean year) {

        // Counts ending in 1 (but not 11) get the one form, and counts ending in 2 to 4 (but not
        // 12 to 14) get the few form, only up to 94. For example, 1 and 21 give one, 3 and 24 give
        // few, and 0, 5, 11 and 101 give many.
        Set<Integer> oneFormNumbers = new HashSet<>();
        for (int i : new int[]{1, 21, 31, 41, 51, 61, 71, 81, 91})
            oneFormNumbers.add(i);

        Set<Integer> fewFormNumbers = new HashSet<>();
        for (int i : new int[]{2, 22, 32, 42, 52, 62, 72, 82, 92}) {
            fewFormNumbers.add(i);
            fewFormNumbers.add(i + 1);
            fewFormNumbers.add(i + 2);
        }

        if (oneFormNumbers.contains(count))
            return getText(year ? StringIds.yearsOne : StringIds.monthsOne).toString();
        if (fewFormNumbers.contains(count))
            return getText(year ? StringIds.yearsFew : StringIds.monthsFew).toString();
        return getText(year ? StringIds.yearsMany : StringIds.monthsMany).toString();
    }

    private void openPaymentSchedule(String action, Intent intent, View buttonView) {
        // Open the list with the monthly loan/deposit payment schedule
        double total = 0;
        double dur = 0;
        double sum = 0;
        DateFormat df;
        Date date;
        Calendar today;
        // Any parse failure, including an unparsable date, returns silently without opening the
        // schedule.
        try {
            sum = AppUtils.parseMoney(moneyField.getText().toString());
            dur = AppUtils.parseMoney(periodEdit.getText().toString());
            total = AppUtils.parseMoney(percentEdit.getText().toString());
            df = android.text.format.DateFormat.getDateFormat(this);
            // The date is parsed in UTC, the same zone as the calendar built below, so both read
            // the same calendar day.
            df.setTimeZone(AppUtils.UTC_ZONE);

            date = df.parse(dateField.getText().toString());
            if (sum <= 0) {
                moneyField.requestFocus();

                new AlertDialog.Builder(CreditorsEditor.this).setMessage(StringIds.zeroMoneyError).setNeutralButton(StringIds.ok, null).show().setOwnerActivity(CreditorsEditor.this);
                return;
            }

        } catch (Exception e) {
            return;
        }

        Bundle b = new Bundle();
        b.putBoolean("sameparts", annuitetCheck.isChecked());
        // sameparts follows the annuity checkbox, and periodisyear is true when the period spinner
        // is at position 1, the year entry.
        b.putBoolean("periodisyear", periodSpinner.getSelectedItemPosition() == 1);

        b.putDouble("sum", sum);
        b.putDouble("period", dur);
        b.putDouble("percent", total);
        today = Calendar.getInstance(AppUtils.UTC_ZONE);
        if (date != null) {
            today.setTime(date);
        }
        // Payments start one month after the entered date. Calendar clamps the day, so January 31
        // becomes the last day of February, and the month value is zero-based (February is 1).
        today.add(Calendar.MONTH, 1);
        b.putInt("year", today.get(Calendar.YEAR));
        b.putInt("month", today.get(Calendar.MONTH));
        b.putBoolean("isCreditors", isCreditors);
        // Only an edited record passes its row id as cid; new and duplicated records open the
        // schedule without one.
        if (Intent.ACTION_EDIT.equals(action)) {
            b.putString("cid", intent.getData().getLastPathSegment());
        }
        startActivity(new Intent(this, BaseListActivity.class).setData(HomeBuhContract.payTableListUri).putExtras(b));
    }

}
