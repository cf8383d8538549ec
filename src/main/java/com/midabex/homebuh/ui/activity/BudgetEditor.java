/*
 * Shows a form for one monthly budget plan entry, either an expense or an income, and saves it
 * through the content resolver. initAfterLogin builds the form, chooses edit mode (0, loading the
 * row at the intent's URI) or insert mode (1), and then applies saved state and any "mydate" extra
 * on top. The Save path in saveRecord checks the amount, category and sub-category, and offers to
 * create any category that was typed but not found. It then rejects a second row with the same
 * year, month, category and currency, and updates or inserts the row. The chosen month lives in
 * monthDate, which the month button, the month slider dialog and saveRecord all share.
 */
package com.midabex.homebuh.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.calculator2.Calculator;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.MonthDateSlider;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.util.AppUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Lets the user plan a month's amount for one category and currency. Whether it works with
 * expenses or incomes follows showAllCategories, which is true for expenses.
 */
@SuppressLint("NewApi")
public class BudgetEditor extends BaseActivity {

    /** The projection to use when querying the provider. */
    private static final String[] columnNames = {
            "_id", "Category_id", "CategoryParent_id",
            "Note", "MoneyPlan",
            "MyYear", "MyMonth",
            "NumCurrency",
    };

    /**
     * The budget month. onMonthPicked and the record loader set it to the first day of the month
     * at midnight UTC. Every reader converts it through a UTC calendar and uses only its year and
     * month.
     */
    public Date monthDate = null;

    /**
     * 0 means editing the row at recordUri, and 1 means inserting a new row. This value chooses
     * update or insert, controls how the duplicate check treats a match, and decides whether the
     * Delete menu item appears.
     */
    private int mode;

    /** Input fields. */
    public EditText noteEdit;

    /**
     * Shows the selected month as a month name followed by the year.
     */
    public Button monthButton = null;
    /**
     * Set by Save and New just before the save runs. Every path where saveRecord stops early
     * resets it to false, so a later plain Save does not open a new editor.
     */
    Boolean saveAndNew = false;

    /**
     * In edit mode this is the intent's data URI. After an insert it is the URI the provider
     * returns, and a null value there is treated as a failed save.
     */
    private Uri recordUri = null;

    /** Processes event of clicking on table item in category list. */
    private void onCategorySelected(AdapterView<?> parent, View view,
                                         int position, long id) {

        // The previous sub-category id is kept and reapplied after the category changes and the
        // sub-category list is rebuilt.
        Long lastSubcategory = subcategoryView.selectedId;

        // The new parent id is stored before the sub-category list is rebuilt. The earlier
        // sub-category is then selected again in the rebuilt list.
        categoryView.selectedId = id;
        categoryView.clearIconUpdater.run();
        populateSubcategorySpinner();
        selectItemById(subcategoryView, lastSubcategory);
    }

    /** Checks if sub-category dropdown should be enabled, and updates when necessary. */
    private void updateSubcategoryState() {
        // Rebuilds only when the enabled state disagrees with the category choice: no category
        // (Long.MIN_VALUE) while the list is enabled, or a category chosen while it is disabled.
        // It runs after each category filter pass through onFilterDone.
        if ((categoryView.selectedId == Long.MIN_VALUE && subcategoryView.isEnabled())
                || (categoryView.selectedId != Long.MIN_VALUE && ! subcategoryView.isEnabled())) {
            // The current sub-category id is kept so it can be selected again in the rebuilt list.
            Long lastSubcategory = subcategoryView.selectedId;
            populateSubcategorySpinner();
            selectItemById(subcategoryView, lastSubcategory);
        }
    }

    /** Processes event of clicking on table item in sub-category list. */
    private void onSubcategorySelected(AdapterView<?> parent, View view,
                                            int position, long id) {
        subcategoryView.selectedId = id;
        subcategoryView.clearIconUpdater.run();
    }

    /** Adds new category directly from input. */
    private void onAddCategoryClick(View view) {
        // The add button also serves as a refresh. Because && binds tighter than ||, the list is
        // refreshed when a real category id is already selected, or when the typed text is blank.
        Long lastCategory = categoryView.selectedId;

        /* Category already chosen or input empty: just refresh the list. */
        if (lastCategory != null && lastCategory != Long.MIN_VALUE
                || categoryView.getText().toString().trim().length() <= 0) {
            categoryView.refreshDropDown();
            return;
        }

        // Request codes tell the launches apart: 3 is the calculator, 4 a new category, and 5 a
        // new sub-category.
        final int requestCode = 4;
        // An expense editor creates expense categories and an income editor creates income
        // categories.
        Uri categoryUri = showAllCategories ? HomeBuhContract.CategoryContract.categoryExpensesUri
                : HomeBuhContract.CategoryContract.categoryIncomesUri;
        // The trimmed typed name goes to CategoryEditor in the "newCategoryValue" extra, along
        // with an ACTION_INSERT intent.
        launchActivityWithCallback(CategoryEditor.class, requestCode, null, null,
                new Intent(Intent.ACTION_INSERT, categoryUri)
                .putExtra("newCategoryValue", categoryView.getText().toString().trim()));
    }

    /** Adds new sub-category directly from input. */
    private void onAddSubcategoryClick(View view) {
        Long lastCategory = categoryView.selectedId;

        /* No parent category chosen. */
        if (lastCategory == Long.MIN_VALUE) {
            // A sub-category cannot be created without a chosen parent category.
            return;
        }

        Long lastSubcategory = subcategoryView.selectedId;

        /* Sub-category already chosen or input empty: just refresh the list. */
        if (lastSubcategory != null && lastSubcategory != Long.MIN_VALUE
            || subcategoryView.getText().toString().trim().length() <= 0) {
            subcategoryView.refreshDropDown();
            return;
        }

        final int requestCode = 5;
        Uri categoryUri = showAllCategories ? HomeBuhContract.CategoryContract.subCategoryExpensesUri
                : HomeBuhContract.CategoryContract.subCategoryIncomesUri;
        // The parent id is appended to the sub-category URI. For example, parent 12 gives a URI
        // ending in "/12".
        launchActivityWithCallback(CategoryEditor.class, requestCode, null, null,
                new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(categoryUri, Long.toString(lastCategory)))
                        .putExtra("newCategoryValue", subcategoryView.getText().toString().trim()));
    }

    /** Processes event of clicking on calculator button. */
    private void onCalculatorClick(View view) {
        final int requestCode = 3;
        // The calculator receives the amount without grouping separators. It also receives the
        // decimal count read from the currency cursor row currently selected in the spinner.
        launchActivityWithCallback(Calculator.class, requestCode, AppUtils.stripGrouping(moneyField.getText().toString().trim()), null,
                new Intent()
                .putExtra("valueDecimals", AppUtils.getRowInt((Cursor) currencySpinner.getSelectedItem())));
    }

    private void onConfirmAddCategory(DialogInterface dialog, int id){
        // Clicking the add button runs onAddCategoryClick, which launches CategoryEditor with the
        // typed name. The user must press Save again afterwards.
        categoryView.clearButton.callOnClick();
    }

    private void onCancelAddCategory(DialogInterface dialog, int id){
        // Declining leaves the text in place and returns focus to the category field so it can be
        // corrected.
        categoryView.requestFocus();
    }

    private void onMonthPicked(DateSlider view, Calendar selectedMonth) {
        // Only the picked year and month are copied into a cleared UTC calendar. For example, any
        // day of March becomes March 1 at 00:00 UTC.
        Calendar tempCalendar = Calendar.getInstance(AppUtils.UTC_ZONE);
        tempCalendar.clear();
        tempCalendar.set(Calendar.YEAR, selectedMonth.get(Calendar.YEAR));
        tempCalendar.set(Calendar.MONTH, selectedMonth.get(Calendar.MONTH));
        tempCalendar.set(Calendar.DAY_OF_MONTH, 1);

        monthDate = tempCalendar.getTime();
        updateMonthButton();
    }

    private void onMonthButtonClick(View view){
        // Opens the month slider that onCreateDialog builds for id 5. Activity.showDialog creates
        // the dialog on first use and reuses it after that.
        showDialog(5);
    }

    private void onConfirmAddSubcategory(DialogInterface dialog, int id){
        // Clicking the sub-category add button runs onAddSubcategoryClick to create the typed
        // sub-category. The user then saves again.
        subcategoryView.clearButton.callOnClick();
    }

    private void onCancelAddSubcategory(DialogInterface dialog, int id){
        subcategoryView.requestFocus();
    }

    /**
     * Each check that fails shows a dialog, clears saveAndNew and returns without writing
     * anything. A save that succeeds finishes the activity.
     */
    private void saveRecord(Intent intent, View view) {

        double money;
        // Parse errors from parseMoney and the IllegalArgumentExceptions thrown below all reach
        // the catch, which shows the generic invalid-input dialog. The exception text is never
        // shown.
        try {
            money = AppUtils.parseMoney(moneyField.getText().toString());
            // Only negative amounts are rejected, so zero can be saved.
            if (money < 0) {
                moneyField.requestFocus();
                throw new IllegalArgumentException("Zero money");
            }

            // With no matched category, blank text counts as invalid input. Typed text triggers a
            // prompt to create that category instead of saving.
            if (categoryView.selectedId == Long.MIN_VALUE) {
                if (categoryView.getText().toString().trim().length() <= 0) {
                    categoryView.requestFocus();
                    throw new IllegalArgumentException("Zero money");
                }
                new AlertDialog.Builder(this)
                    .setMessage(String.format(getText(StringIds.budgetCreateCategoryPrompt).toString(), categoryView.getText().toString().trim()))
                    .setPositiveButton(StringIds.budgetCreate, (dialog, id) -> onConfirmAddCategory(dialog, id))
                    .setNegativeButton(StringIds.budgetCancel, (dialog, id) -> onCancelAddCategory(dialog, id))
                    .setCancelable(false)
                    .show().setOwnerActivity(this);
                saveAndNew = false;
                return;
            }
            // A sub-category is optional. The prompt appears only when text was typed but matched
            // no existing sub-category.
            if (subcategoryView.selectedId == Long.MIN_VALUE
                && subcategoryView.getText().toString().trim().length() > 0) {
                new AlertDialog.Builder(this)
                        .setMessage(String.format(getText(StringIds.budgetCreateSubcategoryPrompt).toString(), subcategoryView.getText().toString().trim()))
                        .setPositiveButton(StringIds.budgetCreate, (dialog, id) -> onConfirmAddSubcategory(dialog, id))
                        .setNegativeButton(StringIds.budgetCancel, (dialog, id) -> onCancelAddSubcategory(dialog, id))
                        .setCancelable(false)
                        .show().setOwnerActivity(this);
                saveAndNew = false;
                return;
            }

        } catch (Exception e) {
            new AlertDialog.Builder(this).setMessage(StringIds.budgetInvalidInput).setNeutralButton(StringIds.budgetOk, null)
                    .show().setOwnerActivity(this);
            saveAndNew = false;
            return;
        }

        /* Now determine the category ID. */
        Long category;
        String categoryName;
        // The row stores the sub-category id when one is selected, and the category id otherwise.
        // The name is used only in the duplicate message, for example "Food: Bread".
        if (subcategoryView.selectedId == Long.MIN_VALUE) {
            category = categoryView.selectedId;
            categoryName = categoryView.getText().toString();
        } else {
            category = subcategoryView.selectedId;
            categoryName = categoryView.getText().toString() + ": " + subcategoryView.getText().toString();
        }

        // The same UTC view used to build monthDate gives the year and month. MyMonth is stored
        // 1-based, so Calendar.MONTH 2 is saved as 3.
        final Calendar utcCalendar = Calendar.getInstance(AppUtils.UTC_ZONE);
        utcCalendar.setTime(monthDate);

        // Looks for an existing row in the expense or income table with the same year, month,
        // category and currency. The Category column is prefixed with the table name.
        final Cursor duplicate = getContentResolver().query(
                showAllCategories ? HomeBuhContract.BudgetExpContract.contentUri: HomeBuhContract.BudgetIncContract.contentUri
                , new String[] {"_id"},
                "MyYear" + "=" + utcCalendar.get(Calendar.YEAR)
                + " AND " + "MyMonth" + "=" + (utcCalendar.get(Calendar.MONTH) + 1)
                + " AND " + (showAllCategories ? "BudgetExp": "BudgetInc") + "." + "Category" + "=" + category
                + " AND " + "NumCurrency" + "=" + currencySpinner.getSelectedItemId()
                , null, null);

        if (duplicate != null) {
            try {
                /* Check for duplicates. */
                if (duplicate.moveToFirst()
                    && (mode != 0 || !duplicate.getString(0).equals(recordUri.getLastPathSegment()))) {
                    categoryView.requestFocus();

                    AlertDialog.Builder dupAlertBuilder = new AlertDialog.Builder(this);
                    dupAlertBuilder.setMessage(String.format((String) getText(StringIds.budgetExists),
                            categoryName,
                            ((TextView) currencySpinner.getSelectedView()).getText().toString()))
                            .setNeutralButton(StringIds.budgetOk, null).show().setOwnerActivity(this);
                    saveAndNew = false;
                    return;
                }
            } finally {
                // The cursor is closed in both cases, whether or not a duplicate was found.
                duplicate.close();
            }
        }

        ContentValues values = new ContentValues();

        values.put("MyYear", utcCalendar.get(Calendar.YEAR));
        values.put("MyMonth", (utcCalendar.get(Calendar.MONTH) + 1));
        values.put("Category", category);
        // SimpleCursorAdapter uses the _id column as the item id, so this value is the currency
        // row id.
        values.put("NumCurrency", currencySpinner.getSelectedItemId());
        values.put("MoneyPlan", money);

        // A blank or whitespace-only note is stored as NULL, not as an empty string.
        if (noteEdit.getText().toString().trim().length() > 0) {
            values.put("Note", noteEdit.getText().toString().trim());
        } else {
            values.putNull("Note");
        }

        if (mode == 0) {
            /* Save existing record. */
            getContentResolver().update(recordUri, values, null, null);
        } else {
            /* Create new record. */
            recordUri = getContentResolver().insert(intent.getData(), values);
        }

        // In edit mode recordUri comes from the intent and is never null here. In insert mode, a
        // null from insert() leads to the invalid-input dialog, and the activity stays open.
        if (recordUri != null) {
            // The caller receives the record URI as the result action and the month as epoch
            // milliseconds in "mydate".
            setResult(RESULT_OK, new Intent().setAction(recordUri.toString()).putExtra("mydate", monthDate.getTime()));
            switchCurrency(Long.toString(currencySpinner.getSelectedItemId()));
            finish();
            // The new editor opens in insert mode for the same budget type. Its "mydate" extra
            // makes initAfterLogin start it on the same month.
            if (saveAndNew) {
                startActivity(new Intent(this, BudgetEditor.class)
                        .setData(showAllCategories ? HomeBuhContract.BudgetExpContract.contentUri: HomeBuhContract.BudgetIncContract.contentUri)
                        .setAction(Intent.ACTION_INSERT)
                        .putExtra("mydate", monthDate.getTime()) );
            }
        } else {
            new AlertDialog.Builder(this).setMessage(StringIds.budgetInvalidInput).setNeutralButton(StringIds.budgetOk, null)
                    .show().setOwnerActivity(this);
            saveAndNew = false;
        }
    }

    private void onCancelClick(View view){
        finish();
    }

    private void onSaveAndNewClick(View view){
        saveAndNew = true;
        // Clicks the Save button so saveRecord runs through the same listener, with the same
        // intent, as a plain Save.
        findViewById(ResourceIds.budgetSaveButton).callOnClick();
    }

    @SuppressLint("SetTextI18n")
    public void updateMonthButton() {
        // Uses a UTC calendar to match how monthDate is built. AppUtils.monthNames is indexed by
        // the 0-based Calendar month.
        final Calendar tempCalendar = Calendar.getInstance(AppUtils.UTC_ZONE);
        tempCalendar.setTime(monthDate);

        int currentYear = tempCalendar.get(Calendar.YEAR);

        monthButton.setText(AppUtils.monthNames[tempCalendar.get(Calendar.MONTH)] + " " + currentYear);
    }

    /** Initialization. */
    @Override
    public void initAfterLogin(Bundle savedInstanceState) {

        super.initAfterLogin(savedInstanceState);

        // Closes the activity before the layout is built when no current currency exists. Code
        // further down parses that currency as a long.
        if (getCurrentCurrency() == null){/* No current currency */
            finish();
            return;
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        final Intent intent = getIntent();

        Uri actionType = intent.getData();
        if(actionType != null){
            // A first path segment of "BudgetExp" selects expenses, and any other segment selects
            // incomes. With no data URI, showAllCategories keeps its earlier value.
            showAllCategories = actionType.getPathSegments().get(0).equals("BudgetExp");
        }

        setContentView(ResourceIds2.budgetEditor);

        monthButton= findViewById(ResourceIds.budgetMonthButton);
        monthButton.setOnClickListener(v -> onMonthButtonClick(v) );

        categoryView = findViewById(ResourceIds.budgetCategoryEdit);

        categoryView.setSelectAllOnFocus(true);
        // The category view looks up expense or income categories. It shows column 1 of
        // AppUtils.CATEGORY_COLUMNS and uses "Category" as its key column.
        categoryView.queryUri = showAllCategories ? HomeBuhContract.CategoryContract.categoryExpensesUri
                : HomeBuhContract.CategoryContract.categoryIncomesUri;
        categoryView.projection = AppUtils.CATEGORY_COLUMNS;
        categoryView.textColumn = 1;
        categoryView.keyColumn = "Category";
        categoryView.setOnItemClickListener((parent, view, position, id) -> onCategorySelected(parent, view, position, id) );
        // After each filter pass, updateSubcategoryState checks that the sub-category list's
        // enabled state still matches the category choice.
        categoryView.onFilterDone = () -> updateSubcategoryState();

        subcategoryView = findViewById(ResourceIds.budgetSubcategoryEdit);

        subcategoryView.setSelectAllOnFocus(true);
        // The sub-category view uses the same projection, text column and key column as the
        // category view.
        subcategoryView.projection = categoryView.projection;
        subcategoryView.textColumn = 1;
        subcategoryView.keyColumn = "Category";
        subcategoryView.setOnItemClickListener((parent, view, position, id) -> onSubcategorySelected(parent, view, position, id));

        // The clearButton fields hold the add buttons, so the confirm dialogs in saveRecord can
        // click them.
        categoryView.clearButton = findViewById(ResourceIds.budgetCategoryAddButton);
        categoryView.clearButton.setOnClickListener(this::onAddCategoryClick);
        subcategoryView.clearButton = findViewById(ResourceIds.budgetSubcategoryAddButton);
        subcategoryView.clearButton.setOnClickListener(v -> onAddSubcategoryClick(v) );

        currencySpinner = findViewById(ResourceIds.budgetCurrencySpinner);

        // The currency list covers every currency and shows the NameFull column. Item ids come
        // from _id, and selectSpinnerById and the saved rows rely on them.
        Cursor currencySelected = getContentResolver().query(HomeBuhContract.CurrencyContract.contentUri, AppUtils.CURRENCY_COLUMNS, null, null, null);
        final SimpleCursorAdapter currencyAdapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_spinner_item, currencySelected,
                new String[] {"NameFull"},
                new int[] {android.R.id.text1});

        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(currencyAdapter);

        // Both lists are filled before a record or saved state selects items in them.
        populateCategorySpinner();

        populateSubcategorySpinner();

        noteEdit = findViewById(ResourceIds.budgetNoteEdit);
        noteEdit.setSelectAllOnFocus(true);

        if(BudgetEditor.this.showAllCategories){
            this.setTitle(StringIds.budgetExpenseEditorTitle);
        }else{
            this.setTitle(StringIds.budgetIncomeEditorTitle);
        }

        moneyField = findViewById(ResourceIds.budgetMoneyEdit);

        findViewById(ResourceIds.budgetCalculatorButton).setOnClickListener(v -> onCalculatorClick(v) );

        String action = intent.getAction();

        // ACTION_EDIT loads the row at the data URI, and ACTION_INSERT starts a blank form. Any
        // other action closes the activity.
        if (Intent.ACTION_EDIT.equals(action)) {
            mode = 0;
            recordUri = intent.getData();
        } else if (Intent.ACTION_INSERT.equals(action)) {
            mode = 1;
        } else {
            Log.e("HomeBuh", "Unknown action, exiting");
            finish();
            return;
        }


        // Only edit mode sets recordUri, so this branch loads an existing row.
        if (recordUri != null) {
            final Cursor budgetExpCursor = getContentResolver().query(recordUri, columnNames, null, null, null);

            if (budgetExpCursor == null) {
                Log.e("HomeBuh", "Record not found, exiting");
                finish();
                return;
            }
            try {

                if (budgetExpCursor.moveToFirst()) {
                    final Calendar utcCalendar = Calendar.getInstance(AppUtils.UTC_ZONE);
                    utcCalendar.clear();
                    // Turns the stored 1-based month back into a UTC date on day 1. For example,
                    // MyMonth 3 becomes Calendar month 2.
                    utcCalendar.set(budgetExpCursor.getInt(5), budgetExpCursor.getInt(6) - 1, 1);
                    monthDate = utcCalendar.getTime();

                    /* Set appropriate fields. */
                    if (budgetExpCursor.isNull(2)) {//Parent
                        selectItemById(categoryView, budgetExpCursor.getLong(1));//Category
                    } else {
                        selectItemById(categoryView, budgetExpCursor.getLong(2));//Parent
                        populateSubcategorySpinner();
                        selectItemById(subcategoryView, budgetExpCursor.getLong(1));//Category
                    }
                    selectSpinnerById(currencySpinner, budgetExpCursor.getLong(7));//Currency

                    if (! budgetExpCursor.isNull(3)) {//Note
                        noteEdit.setTextKeepState(budgetExpCursor.getString(3));
                    }

                    if (! budgetExpCursor.isNull(4)) {//MoneyPlan
                        // The amount is formatted with the first decimal-count value that
                        // getCurrencyDecimals gives for the row's currency.
                        moneyField.setText(
                                AppUtils.formatNumber(
                                        budgetExpCursor.getDouble(4),
                                        AppUtils.getCurrencyDecimals(this, budgetExpCursor.getLong(7)).get(0))
                        );
                    }
                }
            } finally {
                budgetExpCursor.close();
            }
        }else{
            // New entries start with the current currency, the current date, a zero amount in that
            // currency's format, and an empty category.
            selectSpinnerById(currencySpinner, Long.parseLong(getCurrentCurrency()));

            monthDate = AppUtils.getCurrentDate();
            moneyField.setText(AppUtils.formatNumber(0d, AppUtils.getCurrencyDecimals(this, Long.parseLong(getCurrentCurrency())).get(0) ));

            categoryView.setText("");
        }

        // Focus starts on the sub-category field.
        subcategoryView.setTag("");
        subcategoryView.requestFocus();

        /* Restore dynamic state. */
        if (savedInstanceState != null) {
            selectItemById(categoryView, savedInstanceState.getLong("category"));
            if (categoryView.selectedId == Long.MIN_VALUE) {
                String autoText = savedInstanceState.getString("category_text");
                if (autoText != null) {
                    categoryView.setTextKeepState(autoText);
                }
            }
            populateSubcategorySpinner();
            selectItemById(subcategoryView, savedInstanceState.getLong("subcategory"));
            if (subcategoryView.selectedId == Long.MIN_VALUE) {
                String autoText = savedInstanceState.getString("subcategory_text");
                if (autoText != null) {
                    subcategoryView.setTextKeepState(autoText);
                }
            }

            selectSpinnerById(currencySpinner, savedInstanceState.getLong("numcurrency"));
            noteEdit.setTextKeepState(savedInstanceState.getString("note"));
            monthDate = new Date(savedInstanceState.getLong("mydate"));
            moneyField.setTextKeepState(savedInstanceState.getString("mymoney"));
        }

        // A "mydate" extra replaces the month from the record or from saved state. The current
        // monthDate is only the fallback value.
        if(intent.hasExtra("mydate")){
            monthDate = new Date(intent.getLongExtra("mydate", monthDate.getTime()));
        }
        updateMonthButton();

        findViewById(ResourceIds.budgetSaveButton).setOnClickListener(v -> saveRecord(intent, v) );
        findViewById(ResourceIds.budgetCancelButton).setOnClickListener(v -> onCancelClick(v) );

        Button saveAndNewButton = findViewById(ResourceIds.budgetSaveAndNewButton);
        saveAndNewButton.setOnClickListener(v -> onSaveAndNewClick(v) );

        // With trial mode 6, 7 or 8, Save and New appears only for premium or premium-forever
        // users. With any other mode it always appears.
        int trialMode = AppUtils.getTrialMode(this);
        HBApp hbApp = (HBApp) getApplication();
        boolean needShow = trialMode == 6 || trialMode == 7 || trialMode == 8
                ? (hbApp.isPremium() || hbApp.isPremiumForever()) : true;
        saveAndNewButton.setVisibility(needShow ? View.VISIBLE : View.GONE);
    }

    /** BACK acts like the cancel button. */
    @Override
    public void onBackPressed() {
            // Goes through the Cancel button's listener, so Back and Cancel both just finish the
            // activity.
            findViewById(ResourceIds.budgetCancelButton).callOnClick();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 5 is the month slider. It starts on the 15th of monthDate's UTC year and month in a
        // default-zone calendar, and only the month is read back.
        if (id == 5) {
            Calendar from = Calendar.getInstance();
            final Calendar utcCalendar = Calendar.getInstance(AppUtils.UTC_ZONE);
            utcCalendar.setTime(monthDate);
            from.clear();
            int currentYear = utcCalendar.get(Calendar.YEAR);
            from.set(Calendar.YEAR, currentYear);
            from.set(Calendar.MONTH, utcCalendar.get(Calendar.MONTH));
            from.set(Calendar.DAY_OF_MONTH, 15);
            return new MonthDateSlider(this, monthPickedListener, from);
        }
        return null;
    }

    /**
     * Passes each slider choice to onMonthPicked.
     */
    private final DateSlider.OnDateSetListener monthPickedListener = (view, newDate) -> onMonthPicked(view, newDate);

    /** Adds menu items. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        /* Delete only makes sense for editing existing records. */
        if (mode == 0) {
            // Menu item 17 deletes the record. It appears only in edit mode, because only then
            // does recordUri name a row.
            menu.add(0, 17, 0, StringIds.budgetDeleteMenu)
                    .setShortcut('1', 'd').setIcon(AppUtils.loanTypeId);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        case 17:
            // Passes the edited record's URI to confirmDelete. super.onOptionsItemSelected still
            // runs afterwards.
            confirmDelete(recordUri);
            break;

        }
        return super.onOptionsItemSelected(item);
    }

    /** Saves user-input fields. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // noteEdit is null when initAfterLogin ends before building the form, and then nothing is
        // saved here. The month is written only once it has been set.
        if (noteEdit != null) {
            outState.putString("note", noteEdit.getText().toString());
            if (monthDate != null) {
                outState.putLong("mydate", monthDate.getTime());
            }
        }
        super.onSaveInstanceState(outState);
    }
}
