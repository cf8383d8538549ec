/*
 * Edits one expense or income row, choosing expense mode when the first path segment of the intent
 * data is "Expenses" or "PlanExpensesEvent" and income mode otherwise. initAfterLogin binds the
 * widgets and fills the lists. It then picks a mode from the intent action and prefills the form
 * from one of four sources: an existing row (edit), a row to copy (INSERT_OR_EDIT), a parsed SMS
 * journal item, or plain extras, and finally restores saved state. saveExpense validates the
 * fields, then inserts or updates through the content resolver and links any SMS item to the
 * latest table sequence id. It also stores the last used account, category and unit, records a
 * rate for a foreign currency, and may reopen a blank editor for "save and new". The instance
 * fields editMode, itemUri, saveAndNew, journalSms and the receipt fields carry state between
 * setup, the click handlers, saving and the options menu.
 */
package com.midabex.homebuh.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract.AccountsContract;
import com.midabex.homebuh.HomeBuhContract.CategoryContract;
import com.midabex.homebuh.HomeBuhContract.CurrencyContract;
import com.midabex.homebuh.HomeBuhContract.ExpensesContract;
import com.midabex.homebuh.HomeBuhContract.IncomesContract;
import com.midabex.homebuh.HomeBuhContract.QRCodeTransactionContract;
import com.midabex.homebuh.HomeBuhContract.RateContract;
import com.midabex.homebuh.HomeBuhContract.UnitsContract;
import com.midabex.homebuh.LayoutIds;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ViewIds;
import com.midabex.homebuh.calculator2.Calculator;
import com.midabex.homebuh.parcel.TransferRecord;
import com.midabex.homebuh.provider.HomeBuhProvider;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.homebuh.util.DateFormats;
import com.midabex.newhomebuh.data.repository.DatabaseRepository;
import com.midabex.newhomebuh.domain.models.CategoryModel;
import com.midabex.newhomebuh.domain.models.sms.JournalSMS;
import com.midabex.newhomebuh.presentation.qrcode.viewreceipt.ViewReceiptActivity;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

public class ExpensesEditor extends BaseActivity {

    /**
     * Extra key for a serialized JournalSMS; when present, fillFromJournalExtras fills money,
     * date, currency and account from it instead of the plain extras.
     */
    public static String JOURNAL_ITEM_EXTRA = "JournalItem";

    /**
     * Extra key read with getIntExtra; -1 (absent) means use the current currency, any other value
     * is mapped through getCurrencyId.
     */
    public static String CURRENCY_EXTRA = "mCurrency";

    /**
     * Extra key read first as a formatted date string and, failing that, as a long of seconds;
     * saveExpense passes the saved seconds back under this key for "save and new".
     */
    public static String DATE_EXTRA = "mDate";

    /**
     * Extra key for a double amount; a value of 0 is treated as absent and replaced by a formatted
     * zero.
     */
    public static String MONEY_EXTRA = "mMoney";

    /**
     * Extra key for the discount text, carried over unchanged to the next editor on "save and
     * new".
     */
    public static String DISCOUNT_EXTRA = "mDiscount";

    /**
     * Extra key for the multiply checkbox state; applied only when the intent actually has it.
     */
    public static String MULTIPLY_EXTRA = "mMultiply";

    /**
     * Column order matters: initAfterLogin reads this cursor by index, so the trailing index
     * comments must stay in step with any reordering.
     */
    private static final String[] PROJECTION = new String[]{
            "_id", // 0
            "Category_id",// 1
            "CategoryParent_id",// 2
            "Note", // 3
            "Account_id", // 4
            "Money",// 5
            "MyDate",// 6
            "Unit_id",// 7
            "Rate", // 8
            "Quantity",// 9
            "NumCurrency",// 10
    };

    /**
     * Public and null until initAfterLogin binds it; its value also decides whether the multiply
     * row is shown.
     */
    public EditText quantityField = null;

    /**
     * Set to true only by onSaveAndNewClicked just before it clicks Save; every validation failure
     * resets it so that a later plain Save does not reopen the editor.
     */
    Boolean saveAndNew = false;

    /**
     * Filled by the Dagger call at the start of initAfterLogin; it stays null if that never ran,
     * which is why onCreateOptionsMenu checks it.
     */
    @Inject
    DatabaseRepository repository;

    public CheckBox multiplyCheckBox;

    public EditText noteField;

    // 0 - редактирование существующей записи, 1 - добавление новой
    private int editMode;

    /**
     * Row whose values prefill the form: the edited row for ACTION_EDIT, or the copied row for
     * INSERT_OR_EDIT, which is cleared after loading so that saving inserts. After an insert it
     * holds the new row's URI.
     */
    private Uri itemUri = null;

    /**
     * Loaded from the "correctBalance" default preference, false when the preference is unset.
     */
    boolean correctBalance = false;

    /**
     * Display label of the chosen account (cursor column 1), captured in onSaveClicked so that
     * saveJournalEntry can turn it back into an account id.
     */
    private String accountLabel;

    /**
     * QR receipt JSON for the loaded expense; together with receiptItemNum it decides which
     * receipt menu entry appears and what ViewReceiptActivity is given.
     */
    private String receiptCode = null;
    private Integer receiptItemNum = null;
    private JournalSMS journalSms;

    @Override
    @SuppressLint("ApplySharedPref")
    public void initAfterLogin(Bundle savedInstanceState) {
        // Injection runs before the base setup so that repository is available to everything
        // below, including the receipt lookup for a loaded row.
        HBApp.daggerComponent.inject(this);
        super.initAfterLogin(savedInstanceState);

        // Without a current currency there is no default for the currency spinner, so the editor
        // closes at once.
        if (getCurrentCurrency() == null) {
            finish();
            return;
        }

        correctBalance = PreferenceManager.getDefaultSharedPreferences(
                ExpensesEditor.this).getBoolean("correctBalance", false);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        final Intent intent = getIntent();
        Uri intentUri = intent.getData();
        // With no data URI, showAllCategories keeps whatever value it already had.
        if (intentUri != null) {
            // Expenses and planned expenses use expense categories; every other first path segment
            // (incomes, planned incomes) switches the form to income mode.
            showAllCategories = intentUri.getPathSegments().get(0)
                    .equals("Expenses")
                    || intentUri.getPathSegments().get(0)
                    .equals("PlanExpensesEvent");

        }
        setContentView(LayoutIds.expensesEditor);
        accountSpinner = findViewById(ResourceIds.accountSpinner);

        categoryView = findViewById(ResourceIds.categoryInput);
        categoryView.setSelectAllOnFocus(true);
        // The category list source follows the mode, so an income form never offers expense
        // categories and vice versa.
        categoryView.queryUri = showAllCategories ? CategoryContract.categoryExpensesUri
                : CategoryContract.categoryIncomesUri;
        categoryView.projection = AppUtils.CATEGORY_COLUMNS;
        // The drop-down shows column 1 of AppUtils.CATEGORY_COLUMNS; keyColumn names the column
        // used for the lookup.
        categoryView.textColumn = 1;
        categoryView.keyColumn = "Category";
        categoryView
                .setOnItemClickListener((parent, v, position, id) -> onCategoryItemClick(parent, v, position, id));
        // When filtering finishes, onCategoryTextChanged decides whether the subcategory list has
        // to be rebuilt.
        categoryView.onFilterDone = () -> onCategoryTextChanged();

        subcategoryView = findViewById(ResourceIds.subcategoryInput);
        subcategoryView.setSelectAllOnFocus(true);
        // The subcategory view reuses the category projection, so the column indices used in
        // onSubcategoryItemClick match those in onCategoryItemClick.
        subcategoryView.projection = categoryView.projection;
        subcategoryView.textColumn = 1;
        subcategoryView.keyColumn = "Category";
        subcategoryView
                .setOnItemClickListener((parent, v, position, id) -> onSubcategoryItemClick(parent, v, position, id));

        // The clear button doubles as an "add" button: with unmatched text it opens CategoryEditor
        // instead of clearing.
        categoryView.clearButton = findViewById(ResourceIds.categoryButton);
        categoryView.clearButton
                .setOnClickListener((v) -> onAddCategoryFromInput(v));

        // Same dual role for subcategories, handled by onAddSubcategoryFromInput.
        subcategoryView.clearButton = findViewById(ResourceIds.subcategoryButton);

        subcategoryView.clearButton
                .setOnClickListener((v) -> onAddSubcategoryFromInput(v));

        unitSpinner = findViewById(ResourceIds.unitSpinner);
        currencySpinner = findViewById(ResourceIds.currencySpinner);

        // The rate row depends on the selected currency, so it is updated every time the selection
        // changes, including programmatic selections made while prefilling.
        currencySpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v,
                                               int position, long id) {
                        {
                            //Блокируем курс для основной валюты
                            Cursor cursor = (Cursor) currencySpinner
                                    .getSelectedItem();
                            // The adapter may have no rows yet, in which case there is nothing to
                            // decide.
                            if (cursor == null)
                                return;
                            // A currency whose column 0 equals the user login is the base
                            // currency. It gets a zero rate, formatted with the decimals in column
                            // 3, and the rate row is hidden. Any other currency shows the row and
                            // refreshes its value.
                            if (cursor.getString(0).equals(getUserLogin())) {
                                rateField.setText(AppUtils.formatNumber(0.0,
                                        cursor.getInt(3)));
                                findViewById(ResourceIds.rateRow).setVisibility(View.GONE);
                            } else {
                                findViewById(ResourceIds.rateRow).setVisibility(View.VISIBLE);
                                updateRateField();
                            }
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        // Курсор для формирования списка валют
        Cursor accountCurs = getContentResolver().query(
                CurrencyContract.contentUri, AppUtils.CURRENCY_COLUMNS, null,
                null, null);
        // The spinner shows each currency's "NameFull" column.
        SimpleCursorAdapter curAdapter = new SimpleCursorAdapter(
                ExpensesEditor.this, android.R.layout.simple_spinner_item,
                accountCurs, new String[]{"NameFull"},
                new int[]{android.R.id.text1});
        curAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(curAdapter);
        // The lists are filled before any prefill so that the selectById calls below have rows to
        // match.
        populateAccountSpinner();
        populateUnitSpinner();
        populateCategorySpinner();
        populateSubcategorySpinner();


        noteField = findViewById(ResourceIds.noteField);
        noteField.setSelectAllOnFocus(true);

        discountField = findViewById(ResourceIds.discountField);
        findViewById(ResourceIds.discountPlusButton).setOnClickListener((v) -> onIncrementDiscount(v));
        findViewById(ResourceIds.discountMinusButton).setOnClickListener((v) -> onDecrementDiscount(v));

        rateField = findViewById(ResourceIds.rateField);


        quantityField = findViewById(ResourceIds.quantityField);
        multiplyCheckBox = findViewById(ResourceIds.multiplyCheckBox);

        // Shows the multiply row only when the quantity is neither 1 nor 0. Text that does not
        // parse counts as 1, so "2" shows the row while "1", "0" or garbage hide it.
        quantityField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                double quantity;

                try {
                    quantity = AppUtils.parseMoney(quantityField.getText()
                            .toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    quantity = 1.0;
                }

                ((View) multiplyCheckBox.getParent()).setVisibility(
                        (quantity != 1.0 && quantity != 0.0) ? View.VISIBLE
                                : View.GONE);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        // Plus/minus buttons step the quantity by 1; see onIncrementQuantity and
        // onDecrementQuantity for the bounds.
        findViewById(ResourceIds.quantityPlusButton)
                .setOnClickListener((v) -> onIncrementQuantity(v));

        findViewById(ResourceIds.quantityMinusButton)
                .setOnClickListener((v) -> onDecrementQuantity(v));

        multiplyCheckBox
                .setOnCheckedChangeListener((buttonView, isChecked) -> onMultiplyChanged(buttonView, isChecked));

        setTitle(StringIds.titleExpense);

        // Income mode changes the title, account caption and multiply text, and hides the
        // expense-only row.
        if (!showAllCategories) {
            setTitle(StringIds.titleIncome);
            // A tag of "1" keeps the row's space (INVISIBLE); without that tag the row is removed
            // from the layout (GONE).
            View incomesAccount = findViewById(ResourceIds.expenseOnlyRow);
            incomesAccount.setVisibility(incomesAccount.getTag() != null
                    && incomesAccount.getTag().equals("1") ? View.INVISIBLE
                    : View.GONE);

            ((TextView) findViewById(ResourceIds.accountCaption))
                    .setText(StringIds.incomeAccountCaption);

            multiplyCheckBox.setText(StringIds.incomeMultiplyText);

        }


        findViewById(ResourceIds.addAccountButton).setOnClickListener((v) -> onAddAccountClicked(v));
        findViewById(ResourceIds.addCategoryButton).setOnClickListener((v) -> onAddCategoryClicked(v));

        dateField = findViewById(ResourceIds.dateField);
        dateField.setSelectAllOnFocus(true);
        // Every edit of the date re-runs updateRateField, as the currency listener does for the
        // non-base case.
        dateField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateRateField();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        moneyField = findViewById(ResourceIds.moneyField);

        // Opens the calculator on the current amount; the result comes back through the activity
        // result with request code 3.
        findViewById(ResourceIds.calculatorButton).setOnClickListener((v) -> onCalculatorClicked(v));

        // Кнопка для вызова диалога
        findViewById(ResourceIds.rateDialogButton).setOnClickListener((v) -> onDialogButtonClicked(v));

        // Если пользователь редактировал запись, получаем данные для нее
        String action = intent.getAction();
        // INSERT_OR_EDIT duplicates a row: it loads the row named by the "dublicateUri" extra but
        // stays in insert mode (editMode 1).
        if (Intent.ACTION_INSERT_OR_EDIT.equals(action)) {
            editMode = 1;
            itemUri = Uri.parse(intent.getStringExtra("dublicateUri"));

        } else if (Intent.ACTION_EDIT.equals(action)) {
            // Требуется редактировать запись
            editMode = 0;
            // ACTION_EDIT updates the row named by the intent data in place.
            itemUri = intent.getData();
        } else if (Intent.ACTION_INSERT.equals(action)) {
            // Требуется добавить запись, инициализируем поля значениями по
            // умолчанию
            editMode = 1;
        } else {
            // Any other action is unsupported and closes the editor.
            finish();
            return;
        }

        // Only the edit and duplicate paths have a source row to load.
        if (itemUri != null) {

            Cursor cursor = getContentResolver().query(itemUri, PROJECTION,
                    null, null, null);
            // A null cursor means the row cannot be read, so the form is not shown.
            if (cursor == null) {
                finish();
                return;
            }
            try {

                if (cursor.moveToFirst()) {
                    // The account id is stored and the account list refilled before the row's
                    // account is selected.
                    selectedAccountId = cursor
                            .getString(4);
                    populateAccountSpinner();
                    selectSpinnerById(accountSpinner,
                            cursor.getLong(4));
                    // When CategoryParent_id (column 2) is null, Category_id is a top-level
                    // category. Otherwise column 2 is the category and column 1 its subcategory,
                    // and the subcategory list is refilled for that parent before column 1 is
                    // selected.
                    if (cursor
                            .isNull(2)) {
                        selectItemById(categoryView,
                                cursor.getLong(1));
                    } else {
                        selectItemById(categoryView,
                                cursor.getLong(2));
                        populateSubcategorySpinner();
                        selectItemById(subcategoryView,
                                cursor.getLong(1));
                    }

                    // Currency and unit spinners are matched by the stored ids in columns 10 and
                    // 7.
                    selectSpinnerById(currencySpinner,
                            cursor.getLong(10));

                    selectSpinnerById(unitSpinner,
                            cursor.getLong(7));


                    if (!cursor.isNull(3))
                        noteField.setTextKeepState(cursor
                                .getString(3));

                    if (!cursor.isNull(6))
                        dateField.setText(AppUtils.formatTimestamp(this,
                                cursor.getLong(6)));

                    // Decimal counts for the row's currency: index 0 formats the amount, index 1
                    // formats the rate.
                    List<Integer> decimals = AppUtils
                            .getCurrencyDecimals(this,
                                    cursor.getLong(10));

                    if (!cursor.isNull(5))
                        moneyField.setText(AppUtils.formatNumber(
                                cursor.getDouble(5),
                                decimals.get(0)));

                    if (!cursor.isNull(8))
                        rateField.setText(AppUtils.formatNumber(
                                cursor.getDouble(8),
                                decimals.get(1)));


                    // Quantity uses the shared rate format rather than the currency decimals.
                    if (!cursor.isNull(9))
                        quantityField.setText(AppUtils.RATE_FORMAT
                                .format(cursor.getDouble(9)));

                    //Если есть QR коды для этой транзакции - устанавливаем код чека и порядковый номер товара
                    if (!cursor.isNull(0)) {
                        // The expense id is used to look up the QR receipt JSON for the "show
                        // receipt" menu.
                        long idExpenses = cursor.getLong(0);

                        receiptCode = repository.getQrJsonByExpenseId(idExpenses);
                    }
                    // Looks up the receipt item number linked to this row, using the last path
                    // segment of itemUri as the ExpensesId; only the first matching row is used.
                    Cursor qrCursor = getContentResolver().query(QRCodeTransactionContract.contentUri, new String[]{"ItemNum"}, "ExpensesId= ?", new String[]{itemUri.getLastPathSegment()}, null);
                    if (qrCursor != null && qrCursor.getCount() > 0) {
                        qrCursor.moveToFirst();

                        if (!qrCursor.isNull(0))
                            receiptItemNum = qrCursor.getInt(0);
                    }
                    if (qrCursor != null)
                        qrCursor.close();

                }

            } finally {
                cursor.close();
            }
            // The stored Money already has the discount subtracted (see saveExpense), so the
            // discount is reset to 0 to avoid applying it a second time on save.
            discountField.setText(AppUtils.formatNumber(0.0, 2));
        } else if (intent.getExtras() != null) {
            fillFromJournalExtras(intent);
        } else {
            fillFromIntent(intent);
        }
        // For a duplicate, itemUri is cleared so the save inserts a new row, the date is reset to
        // today and focus goes to the amount.
        if (Intent.ACTION_INSERT_OR_EDIT.equals(action)) {
            moneyField.requestFocus();
            itemUri = null;
            dateField.setText(DateFormat.getDateFormat(this).format(
                    Calendar.getInstance().getTime()));

        }

        // Восстановим введенные пользователем данные
        if (savedInstanceState != null) {
            // Each step is attempted in order; the first exception stops the restore and is only
            // printed, so the fields before it keep their restored values.
            try {

                selectSpinnerById(accountSpinner,
                        savedInstanceState.getLong("account"));

                selectItemById(categoryView,
                        savedInstanceState.getLong("category"));

                // Long.MIN_VALUE marks "no list item chosen"; in that case the free text the user
                // had typed is put back instead.
                if (categoryView.selectedId == Long.MIN_VALUE) {
                    String st = savedInstanceState.getString("category_text");
                    if (st != null) {
                        categoryView.setTextKeepState(st);
                    }
                }
                // The subcategory list depends on the restored category, so it is refilled before
                // the subcategory is restored.
                populateSubcategorySpinner();

                selectItemById(subcategoryView,
                        savedInstanceState.getLong("subcategory"));

                if (subcategoryView.selectedId == Long.MIN_VALUE) {
                    String st = savedInstanceState.getString("subcategory_text");
                    if (st != null) {
                        subcategoryView.setTextKeepState(st);
                    }
                }
                selectSpinnerById(unitSpinner,
                        savedInstanceState.getLong("unit"));

                selectSpinnerById(currencySpinner,
                        savedInstanceState.getLong("numcurrency"));

                noteField.setTextKeepState(savedInstanceState.getString("note"));
                dateField.setTextKeepState(savedInstanceState
                        .getString("mydate"));
                moneyField.setTextKeepState(savedInstanceState
                        .getString("mymoney"));
                quantityField.setTextKeepState(savedInstanceState
                        .getString("quantity"));
                discountField.setTextKeepState(savedInstanceState
                        .getString("discount"));
                rateField.setTextKeepState(savedInstanceState.getString("rate"));
                multiplyCheckBox.setChecked(savedInstanceState
                        .getBoolean("multiply"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Обработчики нажатий на кнопки
        findViewById(ResourceIds.saveButton).setOnClickListener((View v) -> onSaveClicked(intent, v));
        findViewById(ResourceIds.cancelButton).setOnClickListener((v) -> onCancelClicked(v));

        // Planned-event editors do not offer "save and new"; the button is hidden but still gets a
        // listener below.
        if (intentUri.getPathSegments().get(0).equals("PlanExpensesEvent")
                || intentUri.getPathSegments().get(0).equals("PlanIncomesEvent")) {
            findViewById(ResourceIds.saveAndNewButton).setVisibility(View.GONE);
        }
        findViewById(ResourceIds.saveAndNewButton).setOnClickListener(v -> onSaveAndNewClicked(v));

    }

    /**
     * In trial modes 6, 7 and 8 a user without premium may list at most three accounts. With three
     * already present (size 3 >= 3), the premium screen opens (request 24) instead of
     * AccountEditor (request 6).
     */
    private void onAddAccountClicked(View v) {
        boolean accountExceeded = false;
        int trialMode = AppUtils.getTrialMode(this);

        if (trialMode == 6 || trialMode == 7 || trialMode == 8) {
            if (((HBApp) getApplication()).isPremium() || ((HBApp) getApplication()).isPremiumForever())
                accountExceeded = false;
            else if (accounts.size() >= 3)
                accountExceeded = true;
        }

        if (accountExceeded)
            launchActivity(PremiumActivity.class, 24);
        else
            launchActivityWithCallback(AccountEditor.class, 6, Intent.ACTION_INSERT, AccountsContract.contentUri, null);

    }

    /**
     * Opens CategoryEditor for insertion under request code 7.
     */
    private void onAddCategoryClicked(View v) {
        launchActivityWithCallback(CategoryEditor.class, 7, Intent.ACTION_INSERT,
                UnitsContract.contentUri, null);
    }

    /**
     * Request code 3. The amount is sent with grouping separators removed, and the selected
     * currency's row supplies "valueDecimals" so the calculator rounds to the same precision.
     */
    private void onCalculatorClicked(View v) {
        launchActivityWithCallback(Calculator.class, 3,
                AppUtils.stripGrouping(moneyField.getText().toString().trim()), null,
                new Intent().putExtra("valueDecimals", AppUtils.getRowInt((Cursor) currencySpinner.getSelectedItem())));
    }

    /**
     * Opens managed dialog id 1, the rate dialog.
     */
    private void onDialogButtonClicked(View v) {
        showDialog(1);
    }

    /**
     * An account must be selected and the category text must be non-blank before saveExpense runs;
     * the account label is captured here for saveJournalEntry.
     */
    private void onSaveClicked(Intent intent, View v) {
        if (accountSpinner.getSelectedItem() == null ||
                categoryView.getText() == null || categoryView.getText().toString().trim().isEmpty()) {
            new AlertDialog.Builder(ExpensesEditor.this)
                    .setMessage(StringIds.errorFillRequired)
                    .setNeutralButton(StringIds.buttonOk, null)
                    .show()
                    .setOwnerActivity(ExpensesEditor.this);
            // Clearing the flag keeps a failed "save and new" from carrying over to the next plain
            // Save.
            saveAndNew = Boolean.FALSE;
        } else {
            accountLabel = (((Cursor) accountSpinner.getSelectedItem())).getString(1);
            saveExpense(intent);
        }

    }

    private void onCancelClicked(View v) {
        finish();
    }

    /**
     * In trial modes 2 and 5 without a valid license, the number of non-deleted rows in the
     * current table is checked. At 300 or more, a non-cancelable dialog shows and nothing is
     * saved.
     */
    private void onSaveAndNewClicked(View v) {
        if (AppUtils.getTrialMode(this) == 2 || AppUtils.getTrialMode(this) == 5) {

            if (!AppUtils.checkLicenseWithDialog(false, this)) {
                ContentProviderClient client = getContentResolver().acquireContentProviderClient(RateContract.contentUri);
                HomeBuhProvider provider = (HomeBuhProvider) client.getLocalContentProvider();
                // The table name is one of two literals picked by mode, so no user text reaches
                // this SQL.
                Cursor cursor = provider.rawQuery("select count(*) from " + (showAllCategories ? "Expenses" : "Incomes") + " where deleted=0");
                if (cursor != null) {
                    // В демо-режиме количество записей ограничено
                    if (cursor.moveToFirst() && cursor.getInt(0) >= 300) {
                        new AlertDialog.Builder(ExpensesEditor.this)
                                .setCancelable(false)
                                .setMessage(getText(StringIds.demoLimitReached))
                                .setNeutralButton(StringIds.buttonOk, null)
                                .show();
                        cursor.close();
                        return;
                    } else {
                        cursor.close();
                    }
                }
                client.release();
            }
        }
        // Saving runs through the Save button's click so that "save and new" goes through the same
        // required-field checks as a plain save.
        saveAndNew = Boolean.TRUE;
        findViewById(ResourceIds.saveButton).performClick();
    }

    /**
     * Choosing a subcategory records its id, refreshes the clear/add icon and, when column 3 holds
     * a unit id, selects that unit.
     */
    private void onSubcategoryItemClick(AdapterView<?> parent, View v, int position, long id) {
        subcategoryView.selectedId = id;
        subcategoryView.clearIconUpdater.run();
        Cursor cursor = (Cursor) subcategoryView.getAdapter().getItem(position);
        if (!cursor.isNull(3))
            selectSpinnerById(unitSpinner,
                    cursor.getLong(3));
    }

    /**
     * The clear button doubles as "add". Typed text that matches no category opens CategoryEditor
     * prefilled with it (request code 4). Otherwise it just refreshes the list.
     */
    private void onAddCategoryFromInput(View v) {
        final Long category = categoryView.selectedId;
        // Both null and Long.MIN_VALUE mean no category row is chosen; the editor opens only when
        // there is also typed text to prefill.
        if ((category == null || category == Long.MIN_VALUE)
                && categoryView.getText().toString().trim().length() > 0) {
            Uri uri = showAllCategories ? CategoryContract.categoryExpensesUri
                    : CategoryContract.categoryIncomesUri;
            launchActivityWithCallback(CategoryEditor.class, 4, null, null,
                    new Intent(Intent.ACTION_INSERT, uri).putExtra(
                            "newCategoryValue", categoryView.getText().toString().trim()));
        } else {
            categoryView.refreshDropDown();
        }
    }

    /**
     * A subcategory needs a chosen parent, so nothing happens while the category is unresolved.
     */
    private void onAddSubcategoryFromInput(View v) {
        final Long category = categoryView.selectedId;
        if (category == Long.MIN_VALUE)
            return;
        final Long subcategory = subcategoryView.selectedId;
        if ((subcategory == null || subcategory == Long.MIN_VALUE)
                && subcategoryView.getText().toString().trim().length() > 0) {
            // The parent category id is appended to the subcategory URI so the new item is created
            // under it; the result comes back as request code 5.
            Uri uri = showAllCategories ? CategoryContract.subCategoryExpensesUri
                    : CategoryContract.subCategoryIncomesUri;
            uri = Uri.withAppendedPath(uri, Long.toString(category));
            launchActivityWithCallback(CategoryEditor.class, 5, null, null,
                    new Intent(Intent.ACTION_INSERT, uri).putExtra(
                            "newCategoryValue", subcategoryView.getText().toString().trim()));
        } else {
            subcategoryView.refreshDropDown();
        }
    }

    /**
     * Raises the discount percentage by 1, capped at 100. For example, 99.50 becomes 100.50, which
     * is stored as 100.00. Text that does not parse is replaced with 1.00.
     */
    private void onIncrementDiscount(View v) {
        double discount;
        try {
            discount = AppUtils.parseMoney(discountField.getText().toString());
        } catch (Exception e) {
            discountField.setText(AppUtils.formatNumber(1.0, 2));
            return;
        }
        discount += 1.0;
        if (discount < 100.0) {
            discountField.setText(AppUtils.formatNumber(discount, 2));
        } else {
            discountField.setText(AppUtils.formatNumber(100.0, 2));
        }
    }

    /**
     * Lowers the discount percentage by 1, floored at 0. For example, 0.50 becomes -0.50, which is
     * stored as 0.00. Text that does not parse is replaced with 1.00.
     */
    private void onDecrementDiscount(View v) {
        double discount;
        try {
            discount = AppUtils.parseMoney(discountField.getText().toString());
        } catch (Exception e) {
            discountField.setText(AppUtils.formatNumber(1.0, 2));
            return;
        }
        discount -= 1.0;
        if (discount > 0.0) {
            discountField.setText(AppUtils.formatNumber(discount, 2));
        } else {
            discountField.setText(AppUtils.formatNumber(0.0, 2));
        }
    }

    /**
     * Adds 1 to the quantity with no upper bound; text that does not parse is reset to 1.
     */
    private void onIncrementQuantity(View v) {
        double quantity;
        try {
            quantity = AppUtils.parseMoney(quantityField.getText().toString());
        } catch (Exception e) {
            quantityField.setText(AppUtils.RATE_FORMAT.format(1.0));
            return;
        }
        quantity += 1.0;
        quantityField.setText(AppUtils.RATE_FORMAT.format(quantity));
    }

    /**
     * Subtracts 1 but never goes below the minimum of 1. For example, 1 gives 0, which is shown as
     * 1, and 0.5 gives -0.5, also shown as 1. Text that does not parse is reset to 1.
     */
    private void onDecrementQuantity(View v) {
        double quantity;
        try {
            quantity = AppUtils.parseMoney(quantityField.getText().toString());
        } catch (Exception e) {
            quantityField.setText(AppUtils.RATE_FORMAT.format(1.0));
            return;
        }
        quantity -= 1.0;
        if (quantity > 0.0) {
            quantityField.setText(AppUtils.RATE_FORMAT.format(quantity));
        } else {
            quantityField.setText(AppUtils.RATE_FORMAT.format(1.0));
        }
    }

    /**
     * Switches the label text to match the multiply checkbox, which decides whether Money is
     * multiplied by the quantity on save.
     */
    private void onMultiplyChanged(CompoundButton buttonView, boolean isChecked) {
        ((TextView) findViewById(ResourceIds.multiplyLabel)).setText(isChecked ?
                StringIds.multiplyCheckedLabel : StringIds.multiplyUncheckedLabel);
    }

    /**
     * Linear scan comparing column 0 of each account row; when no row matches, the current
     * selection is left as it was.
     */
    private void selectAccountById(int accountId) {
        for (int idx = 0; idx < accountSpinner.getCount(); idx++) {
            Cursor cursor = (Cursor) accountSpinner.getItemAtPosition(idx);
            if (cursor.getInt(0) == accountId) {
                accountSpinner.setSelection(idx);
                break;
            }
        }
    }

    /**
     * Account names from an SMS come in three forms. "ACCOUNT_<id>" selects that id directly,
     * "EMPTY" selects nothing, and any other name is matched against each user account's detail,
     * whose label holds the id.
     */
    private void selectAccountByName(String name) {
        if (name.contains("ACCOUNT_")) {
            selectAccountById(Integer.parseInt(name.replace("ACCOUNT_", "")));
        } else
            if (!name.equals("EMPTY")) {
            for (TransferRecord tr : getUserAccounts()) {
                if (tr.getDetail().equals(name)) {
                    selectAccountById(Integer.parseInt(tr.getLabel()));
                    break;
                }
            }
        }
    }

    /**
     * Called after a successful save with the sequence id of the saved table. It normalizes the
     * SMS account name, remembers the category for the SMS description and links the SMS to the
     * transaction.
     */
    private void saveJournalEntry(int transactionId) {
        String fixAccName = journalSms.getAccountName();

        // "EMPTY" and "ACCOUNT_<id>" names are both rewritten to the id of the account the user
        // actually chose.
        if (journalSms.getAccountName().equals("EMPTY")) {
            fixAccName = "ACCOUNT_" + getAccountId(accountLabel);
        } else if (journalSms.getAccountName().contains("ACCOUNT_")) {
            fixAccName = "ACCOUNT_" + getAccountId(accountLabel);
        } else {
            // Any other name is treated as a card name and mapped to the chosen account, unless
            // the repository already knows it.
            if (!repository.hasCard(fixAccName, "0")) {
                repository.saveCard(fixAccName, getAccountId(accountLabel));
            }
        }

        // The journal item is rewritten only when the account name actually changed.
        if (!fixAccName.equals(journalSms.getAccountName()))
            repository.updateTypeJournalItem(journalSms, journalSms.getTypeVariant(), fixAccName);

        //Если для описания СМС ещё нет соответствия категории - сохраняем выбранную категорию
        if (repository.findMatchModel(journalSms.getTypeVariant(), journalSms.getDescription()) == null) {


            CategoryModel parentCat = repository.getCategoryById(categoryView.selectedId);
            CategoryModel subCat = repository.getCategoryById(subcategoryView.selectedId);
            if (subCat == null) {
                repository.saveMatch(Objects.requireNonNull(parentCat), journalSms);
            } else {
                repository.saveMatch(subCat, journalSms);
            }
        }

        // Links the SMS to the row id passed in.
        repository.updateSmsTransaction(journalSms, transactionId);

    }

    /**
     * Prefills a new record from optional extras and remembered preferences.
     */
    private void fillFromIntent(final Intent intent) {
        // Получим для формы значения по умолчанию, извлеченные, возможно, из
        // внешнего запроса
        // Прежде всего необходимо найти id валюты
        long currencyId = intent.getIntExtra(CURRENCY_EXTRA, -1);
        // -1 is the getIntExtra default, so a missing currency extra falls back to the current
        // currency.
        if (currencyId == -1) {
            currencyId = Long.parseLong(getCurrentCurrency());
        } else {
            currencyId = getCurrencyId(String.valueOf(currencyId));
        }

        // Установим в spinner нужную валюту
        selectSpinnerById(currencySpinner, currencyId);

        // A string date takes priority; a long date is taken as seconds and multiplied by 1000 for
        // formatDate; with neither, today is used.
        if (intent.getStringExtra(DATE_EXTRA) != null) {
            dateField.setText(DateFormats.formatDateString(this, intent.getStringExtra(DATE_EXTRA)));
        } else if (intent.getLongExtra(DATE_EXTRA, 0) != 0) {
            dateField.setText(DateFormats.formatDate(this,
                    intent.getLongExtra(DATE_EXTRA, 0) * 1000));
        } else {
            dateField.setText(DateFormat.getDateFormat(this).format(
                    Calendar.getInstance().getTime()));
        }

        // A non-zero amount is shown raw via String.valueOf, not formatted to the currency
        // decimals; zero is formatted with them.
        if (intent.getDoubleExtra(MONEY_EXTRA, 0) != 0) {
            moneyField.setText(String.valueOf(intent.getDoubleExtra(
                    MONEY_EXTRA, 0)));
        } else {
            moneyField.setText(AppUtils.formatNumber(0.0, AppUtils
                    .getCurrencyDecimals(this, currencyId).get(0)));
        }

        if (intent.getStringExtra(DISCOUNT_EXTRA) != null) {
            discountField.setText(intent.getStringExtra(DISCOUNT_EXTRA));
        } else {
            discountField.setText(AppUtils.formatNumber(0.0, 2));
        }

        if (intent.hasExtra(MULTIPLY_EXTRA))
            multiplyCheckBox.setChecked(intent.getBooleanExtra(MULTIPLY_EXTRA,
                    false));

        // New records always start with a quantity of 1, which keeps the multiply row hidden.
        quantityField.setText(AppUtils.RATE_FORMAT.format(1.0));

        // The last used account and category are stored under separate keys for expenses and
        // incomes; 0 (never saved) leaves the spinner as it is and clears the category text.
        long lastUsedAccountId = PreferenceManager.getDefaultSharedPreferences(
                this).getLong(
                showAllCategories ? "savedexpaccountID" : "savedincaccountID",
                0);

        if (lastUsedAccountId > 0)
            selectSpinnerById(accountSpinner, lastUsedAccountId);

        long lastUsedCategoryID = PreferenceManager.getDefaultSharedPreferences(
                this).getLong(
                showAllCategories ? "savedexpcategoryID"
                        : "savedinccategoryID", 0);

        if (lastUsedCategoryID > 0) {
            selectItemById(categoryView, lastUsedCategoryID);
        } else {
            categoryView.setText("");
        }

    }

    /**
     * Only extras holding a JournalSMS take this path; anything else is handled by fillFromIntent.
     */
    private void fillFromJournalExtras(Intent intent) {
        Bundle extras = intent.getExtras();

        if (extras != null) {
            journalSms = (JournalSMS) extras.getSerializable(JOURNAL_ITEM_EXTRA);
            if (journalSms != null) {
                moneyField.setText(String.valueOf(journalSms.getSumValue()));
                dateField.setText(DateFormats.formatDate(this, journalSms.getDateLong()));
                // The SMS currency code is mapped to a currency id before the spinner is matched.
                selectSpinnerById(currencySpinner, (long) getCurrencyId(String.valueOf(journalSms.getCurrency())));
                discountField.setText(AppUtils.formatNumber(0.0, 2));
                quantityField.setText(AppUtils.RATE_FORMAT.format(1.0));
                // Only the account and the remembered category come from outside the SMS; the
                // unit, note and discount keep their defaults.
                selectAccountByName(journalSms.getAccountName());
                long lastUsedCategoryID = PreferenceManager.getDefaultSharedPreferences(
                        this).getLong(
                        showAllCategories ? "savedexpcategoryID"
                                : "savedinccategoryID", 0);

                if (lastUsedCategoryID > 0) {
                    selectItemById(categoryView, lastUsedCategoryID);
                } else {
                    categoryView.setText("");
                }
            } else {
                fillFromIntent(intent);
            }

        } else {
            fillFromIntent(intent);

        }
    }

    /**
     * Answering yes to "create this category?" clicks the clear/add button, which, with unmatched
     * text, opens CategoryEditor.
     */
    private void onCategoryDialogPositive(DialogInterface dialog, int which) {
        categoryView.clearButton.callOnClick();
    }

    /**
     * Answering no returns focus to the category field so the user can correct the text.
     */
    private void onCategoryDialogNegative(DialogInterface dialog, int which) {
        categoryView.requestFocus();
    }

    private void onSubcategoryDialogPositive(DialogInterface dialog, int which) {
        subcategoryView.clearButton.callOnClick();
    }

    private void onSubcategoryDialogNegative(DialogInterface dialog, int which) {
        subcategoryView.requestFocus();
    }

    /**
     * Choosing a category records its id and applies its unit from column 3 when present. The
     * subcategory list is then rebuilt for the new parent, and the previous subcategory id is
     * passed to selectItemById again.
     */
    private void onCategoryItemClick(AdapterView<?> parent, View v, int position, long id) {
        Long oldSubcategory = subcategoryView.selectedId;
        categoryView.selectedId = id;
        categoryView.clearIconUpdater.run();
        Cursor cursor = (Cursor) categoryView.getAdapter().getItem(position);
        if (!cursor.isNull(3))
            selectSpinnerById(unitSpinner,
                    cursor.getLong(3));
        populateSubcategorySpinner();
        selectItemById(subcategoryView, oldSubcategory);
    }

    /**
     * The subcategory list is rebuilt only when its enabled state disagrees with the category: no
     * category but enabled, or a category but disabled.
     */
    private void onCategoryTextChanged() {
        if (categoryView.selectedId == Long.MIN_VALUE
                && subcategoryView.isEnabled()
                || categoryView.selectedId != Long.MIN_VALUE
                && !subcategoryView.isEnabled()) {
            Long subcategoryId = subcategoryView.selectedId;
            populateSubcategorySpinner();
            selectItemById(subcategoryView, subcategoryId);
        }
    }

    /**
     * Validates the form, writes the row, then updates the preferences, the category unit and the
     * rate table before closing.
     */
    @SuppressLint("ApplySharedPref")
    void saveExpense(final Intent intent) {

        double money = 0.0;
        double rate = 0.0;
        double quantity = 0.0;
        double discount = 0.0;
        Long mydate;
        try {
            // Parse failures and the blank-category case throw IllegalArgumentException, which the
            // outer catch turns into the generic fill-required dialog. Cases with a specific
            // dialog return directly instead.
            try {
                money = AppUtils.parseMoney(moneyField.getText().toString());
            } catch (Exception e) {
                moneyField.requestFocus();
                throw new IllegalArgumentException("Zero money");
            }
            try {
                rate = AppUtils.parseMoney(rateField.getText().toString());
                // Если валюта не является валютой пользователя - курс не может
                // быть нулевым
                if (Long.parseLong(getUserLogin()) != currencySpinner
                        .getSelectedItemId() && rate == 0.0) {
                    rateField.requestFocus();
                    new AlertDialog.Builder(ExpensesEditor.this)
                            .setMessage(StringIds.errorZeroRate)
                            .setNeutralButton(StringIds.buttonOk, null)
                            .show()
                            .setOwnerActivity(ExpensesEditor.this);
                    saveAndNew = Boolean.FALSE;
                    return;
                }
            } catch (Exception e) {
                rateField.requestFocus();
                throw new IllegalArgumentException("Zero money");
            }
            try {
                quantity = AppUtils.parseMoney(quantityField.getText()
                        .toString());
                discount = AppUtils.parseMoney(discountField.getText()
                        .toString());
                mydate = AppUtils.parseDateToSeconds(this, dateField.getText()
                        .toString());
                // Checks run in this order: zero amount, zero quantity, unresolved category text,
                // unresolved subcategory text, then a missing account. The first failure stops the
                // save.
                if (money == 0.0) {
                    moneyField.requestFocus();
                    new AlertDialog.Builder(ExpensesEditor.this)
                            .setMessage(StringIds.errorZeroMoney)
                            .setNeutralButton(StringIds.buttonOk, null)
                            .show()
                            .setOwnerActivity(ExpensesEditor.this);
                    saveAndNew = Boolean.FALSE;
                    return;
                } else if (quantity == 0.0) {
                    quantityField.requestFocus();
                    new AlertDialog.Builder(ExpensesEditor.this)
                            .setMessage(StringIds.errorZeroQuantity)
                            .setNeutralButton(StringIds.buttonOk, null)
                            .show()
                            .setOwnerActivity(ExpensesEditor.this);
                    saveAndNew = Boolean.FALSE;
                    return;
                } else if (categoryView.selectedId == Long.MIN_VALUE) {
                    if (categoryView.getText().toString().trim().length() > 0) {
                        new AlertDialog.Builder(ExpensesEditor.this)
                                .setMessage(
                                        String.format(
                                                getText(StringIds.promptNewCategory)
                                                        .toString(),
                                                categoryView.getText()
                                                        .toString().trim()))
                                .setPositiveButton(
                                        StringIds.buttonYes,
                                        (dialog, which) -> onCategoryDialogPositive(dialog, which))
                                .setNegativeButton(
                                        StringIds.buttonNo,
                                        (dialog, which) -> onCategoryDialogNegative(dialog, which))
                                .setCancelable(false)
                                .show()
                                .setOwnerActivity(ExpensesEditor.this);
                        saveAndNew = Boolean.FALSE;
                        return;
                    } else {
                        categoryView.requestFocus();
                        throw new IllegalArgumentException("Zero money");
                    }
                } else if (subcategoryView.selectedId == Long.MIN_VALUE
                        && subcategoryView.getText().toString().trim().length() > 0) {
                    new AlertDialog.Builder(ExpensesEditor.this)
                            .setMessage(
                                    String.format(
                                            getText(
                                                    StringIds.promptNewSubcategory)
                                                    .toString(),
                                            subcategoryView.getText()
                                                    .toString().trim()))
                            .setPositiveButton(
                                    StringIds.buttonYes,
                                    (dialog, which) -> onSubcategoryDialogPositive(dialog, which))
                            .setNegativeButton(
                                    StringIds.buttonNo,
                                    (dialog, which) -> onSubcategoryDialogNegative(dialog, which))
                            .setCancelable(false).show()
                            .setOwnerActivity(ExpensesEditor.this);
                    saveAndNew = Boolean.FALSE;
                    return;
                } else if (accountSpinner.getSelectedItemId() == Long.MIN_VALUE) {

                    // With no account, the form scrolls to the spinner and opens the add-account
                    // flow.
                    scrollToView(accountSpinner);
                    findViewById(ResourceIds.addAccountButton).callOnClick();
                    saveAndNew = Boolean.FALSE;
                    return;
                }

            } catch (Exception e) {
                throw new IllegalArgumentException("Zero money");
            }
        } catch (Exception e) {
            new AlertDialog.Builder(ExpensesEditor.this)
                    .setMessage(StringIds.errorFillRequired)
                    .setNeutralButton(StringIds.buttonOk,
                            null).show()
                    .setOwnerActivity(ExpensesEditor.this);
            saveAndNew = Boolean.FALSE;
            return;
        }
        // Если все нормально, формируем запрос

        ContentValues values = new ContentValues();
        // Every check passed; from here on the values are written unconditionally.
        values.put("Account",
                accountSpinner.getSelectedItemId());
        Long unitID = getSelectedId(unitSpinner);
        if (unitID == Long.MIN_VALUE) {
            values.putNull("Unit");
        } else {
            values.put("Unit", unitID);
        }
        // The stored category is the subcategory when one is chosen, otherwise the top-level
        // category.
        Long category = subcategoryView.selectedId;
        if (category == Long.MIN_VALUE) {
            category = categoryView.selectedId;
        }
        values.put("Category", category);
        // A rate is stored only when it is positive and the currency is not the base one;
        // otherwise the column is set to NULL.
        if (rate > 0.0 && Long.parseLong(getUserLogin()) != currencySpinner.getSelectedItemId()) {
            values.put("Rate", rate);
        } else {
            values.putNull("Rate");
        }
        values.put("NumCurrency", currencySpinner.getSelectedItemId());
        values.put("MyDate", mydate);
        // The base is the amount times the quantity when multiply is checked, otherwise the amount
        // alone, and the discount percentage is then subtracted. For example, amount 10, quantity
        // 3, multiply on, discount 5 gives 30 - 1.5 = 28.5; with multiply off it gives 10 - 0.5 =
        // 9.5.
        values.put("Money", (multiplyCheckBox.isChecked() ? quantity : 1.0) * money -
                ((multiplyCheckBox.isChecked() ? quantity : 1.0) * money * discount) / 100.0);
        values.put("Quantity", quantity);
        if (noteField.getText().toString().trim().length() > 0) {
            values.put(
                    "Note",
                    noteField.getText().toString().trim());
        } else {
            values.putNull("Note");
        }
        // Если добавляется новая запись, вставка, иначе - редактирование
        // существующей
        if (editMode == 0) {
            getContentResolver().update(itemUri, values, null, null);
        } else {
            itemUri = getContentResolver().insert(
                    Objects.requireNonNull(intent.getData()), values);

        }

        // The sequence lookup, the journal link and the result intent all run only when itemUri is
        // set.
        if (itemUri != null) {

            // Определяем последний выданный id в таблице, чтобы связать его с СМС
            String[] tempTableName = String.valueOf(intent.getData()).split("/");
            String tableName = tempTableName[tempTableName.length - 1];
            ContentProviderClient client = getContentResolver().acquireContentProviderClient(RateContract.contentUri);
            HomeBuhProvider provider = (HomeBuhProvider) client.getLocalContentProvider();
            // SQLITE_SEQUENCE holds the highest AUTOINCREMENT id issued for the table; that value
            // is the id handed to saveJournalEntry.
            Cursor cursor = provider.rawQuery("SELECT seq FROM SQLITE_SEQUENCE WHERE name="
                    + DatabaseUtils.sqlEscapeString(tableName));
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int keyId = cursor.getInt(cursor.getColumnIndex("seq"));
                if (journalSms != null) {
                    saveJournalEntry(keyId);
                }
            }
            if (cursor != null)
                cursor.close();
            client.release();
            // The caller receives the saved row's URI as the action and the date in seconds under
            // "MyDate".
            Intent sync = new Intent();
            sync.setAction(itemUri.toString());
            sync.putExtra("MyDate", mydate);
            setResult(Activity.RESULT_OK, sync);
        }
        // The account and top-level category are remembered for the next new record, under expense
        // or income keys; commit writes them synchronously before the activity finishes.
        PreferenceManager
                .getDefaultSharedPreferences(this).edit()
                .putLong(showAllCategories ? "savedexpaccountID"
                                : "savedincaccountID",
                        accountSpinner.getSelectedItemId())
                .putLong(showAllCategories ? "savedexpcategoryID"
                                : "savedinccategoryID",
                        categoryView.selectedId)
                .commit();

        // Обновим последнюю использовавшуюся единицу измерения для
        // выбранной категории
        ContentValues cv = new ContentValues();
        // The chosen unit, or NULL, is written onto the saved category (the subcategory when
        // chosen) so the unit is preselected the next time that category is picked.
        if (unitID == Long.MIN_VALUE) {
            cv.putNull("Unit");
        } else {
            cv.put("Unit",
                    unitID);
        }
        getContentResolver().update(
                Uri.withAppendedPath(CategoryContract.contentUri,
                        Long.toString(category)), cv, null, null);

        // Если задан курс для неосновной валюты, добавим его в таблицу Rate
        if (rate > 0.0 && Long.parseLong(getUserLogin()) != currencySpinner
                .getSelectedItemId()) {
            cv = new ContentValues();
            cv.put("MyDate", mydate);
            cv.put("Rate", rate);
            cv.put("MyCurrency",
                    currencySpinner.getSelectedItemId());
            try {
                getContentResolver().insert(RateContract.contentUri, cv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Прописываем текущую валюту
        switchCurrency(
                Long.toString(currencySpinner.getSelectedItemId()));
        finish();
        // "Save and new" opens a fresh insert editor of the same kind, carrying over the multiply
        // state, the discount text and the saved date.
        if (saveAndNew)
            startActivity(new Intent(ExpensesEditor.this, ExpensesEditor.class).setData(
                    showAllCategories ? ExpensesContract.contentUri : IncomesContract.contentUri)
                    .setAction(Intent.ACTION_INSERT)
                    .putExtra(MULTIPLY_EXTRA, multiplyCheckBox.isChecked())
                    .putExtra(DISCOUNT_EXTRA, discountField.getText().toString())
                    .putExtra(DATE_EXTRA, mydate));
    }

    @Override
    public void onBackPressed() {
        // Back goes through the Cancel button, so both paths close the editor the same way.
        findViewById(ResourceIds.cancelButton).callOnClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Delete (item 17) is offered only when editing an existing row.
        if (editMode == 0) {
            // Это меню появляется только, если происходит редактирование
            // существующей записи
            menu.add(0, 17, 0, StringIds.menuDelete)
                    .setShortcut('1', 'd')
                    .setIcon(AppUtils.loanTypeId);
        }
        // The receipt item (2002) appears when the receipt code has at least one QR link; the
        // title depends on whether a specific item number is known.
        if (repository != null && repository.getQrLinkCount(receiptCode) >= 1 && receiptItemNum == null) {
            menu.add(0, 2002, 0, StringIds.menuShowReceipt)
                    .setIcon(ViewIds.receiptIcon);
        } else if (repository != null && repository.getQrLinkCount(receiptCode) >= 1 && receiptItemNum != null) {
            menu.add(0, 2002, 0, "Показать в чеке")
                    .setIcon(ViewIds.receiptIcon);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 17) {
            // Passes the edited row's URI to confirmDelete.
            confirmDelete(itemUri);
        }

        if (item.getItemId() == 2002) {
            Bundle bundle = new Bundle();
            bundle.putString("code", receiptCode);
            // ViewReceiptActivity gets 0 as the item number when none was found for this row.
            bundle.putInt("itemNum", receiptItemNum == null ? 0 : receiptItemNum);
            Intent showIntent = new Intent(this, ViewReceiptActivity.class);
            showIntent.putExtras(bundle);
            startActivity(showIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // noteField is null until initAfterLogin binds the layout, so these fields are saved only
        // after it has run.
        if (noteField != null) {
            outState.putString("note", noteField.getText().toString());
            outState.putString("quantity", quantityField.getText().toString());
            outState.putBoolean("multiply", multiplyCheckBox.isChecked());
        }
        super.onSaveInstanceState(outState);
    }

}
