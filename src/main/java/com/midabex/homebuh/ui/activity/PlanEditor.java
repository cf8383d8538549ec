/*
 * Creates or edits one planned income or expense operation and writes it through the content
 * resolver. initAfterLogin builds every widget, then fills them from the edited record (or from
 * defaults plus launch extras for a new one), and finally from saved instance state, in that order
 * so each later source wins. The weekday bitmask, the period spinner and the days field together
 * produce the stored Days and Period columns, and the toggle methods and updateDayButtons keep the
 * mask and the buttons in step. saveRecord validates the input, computes the final amount, inserts
 * or updates the row, remembers the account and category in shared preferences and closes,
 * optionally reopening the editor for another entry.
 */
package com.midabex.homebuh.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.midabex.homebuh.ColorIds2;
import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.calculator2.Calculator;
import com.midabex.homebuh.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Редактор планируемых операций
 */
@SuppressLint("NewApi")
public class PlanEditor extends BaseActivity {
    /**
     * Seven weekday toggles; button N mirrors bit 2^(N-1) of daysMask, so dayButton1 is bit 1 and
     * dayButton7 is bit 64.
     */
    public Button dayButton1 = null;
    public Button dayButton2 = null;
    public Button dayButton3 = null;
    public Button dayButton4 = null;
    public Button dayButton5 = null;
    public Button dayButton6 = null;
    public Button dayButton7 = null;
    /**
     * Positions 0 to 6 correspond to stored periods of 0, 1, 7, 30, 91 and 365 days plus a custom
     * day count; saveRecord and the record loader convert between the two.
     */
    private Spinner periodSpinner;

    /**
     * Column order matters because the loader reads by index: 1 is the category, 2 its parent, 3
     * the note, 4 the account, 5 the amount, 6 the date, 7 the unit, 8 the weekday mask, 9 the
     * quantity, 10 the currency and 11 the period.
     */
    private static final String[] projection = new String[]{
            "_id",
            "Category_id",
            "CategoryParent_id",
            "Note",
            "Account_id",
            "Money",
            "MyDate",
            "Unit_id",
            "Days",
            "Quantity",
            "NumCurrency",
            "Period"
    };

    /**
     * Set only by the save-and-new button; every early return in saveRecord clears it so that a
     * later plain save does not reopen the editor.
     */
    Boolean addAnother = false;

    /**
     * 0 when editing an existing row (ACTION_EDIT), 1 when inserting; it decides between update
     * and insert and whether the delete menu item appears.
     */
    private int editMode;

    /**
     * Row being edited; after an insert it holds the new row's URI, which is returned in the
     * result intent.
     */
    private Uri recordUri = null;

    // битовая маска дней недели: 1, 2, 4, ... 64
    private int daysMask=0;
    /**
     * Day count for the custom period; saveRecord parses it as an integer on every save, whatever
     * period is chosen, which is why it is preset to "1".
     */
    public EditText daysEdit=null;
    public EditText quantityEdit=null;

    public EditText noteEdit;

    /**
     * When checked, the entered amount is treated as a per-unit price and multiplied by the
     * quantity on save.
     */
    public CheckBox multiplyCheck;

    @Override
    public void initAfterLogin(Bundle savedInstanceState) {
        super.initAfterLogin(savedInstanceState);
        // Without a current currency there is nothing to preselect or to format amounts with, so
        // the screen closes before any view is built.
        if(getCurrentCurrency()==null){
            finish();
            return;
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        final Intent intent = getIntent();

        // The first path segment picks the mode: "PlanExpenses" means expenses and any other
        // segment means incomes; with no data URI the flag keeps its inherited value.
        Uri uri = intent.getData();
        if (uri != null) {
            showAllCategories = uri.getPathSegments().get(0).equals("PlanExpenses");
        }

        setContentView(ResourceIds2.planEditor);

            // Get the widget reference
            accountSpinner = findViewById(ResourceIds.accountSpinner);
            daysEdit = findViewById(ResourceIds.daysEdit);
            daysEdit.setSelectAllOnFocus(true);
            periodSpinner = findViewById(ResourceIds.periodSpinner);

        // The weekday row is visible only for position 1 and the days field only for position 6;
        // the day buttons are redrawn whenever position 1 is chosen.
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                findViewById(ResourceIds.weekDaysLayout).setVisibility(
                        periodSpinner.getSelectedItemPosition()==1 ? View.VISIBLE : View.GONE
                );
                findViewById(ResourceIds.customDaysLayout).setVisibility(
                        periodSpinner.getSelectedItemPosition()==6 ? View.VISIBLE : View.GONE
                );
                if(periodSpinner.getSelectedItemPosition()==1) updateDayButtons();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                findViewById(ResourceIds.weekDaysLayout).setVisibility(View.GONE);
            }
        });

        // Each row's _id equals its position, so a stored position passed to setSelection and the
        // value from getSelectedItemPosition agree.
        ArrayList<Map<String,Object>> items = new ArrayList<Map<String, Object>>();
        Map<String, Object> item = new HashMap<String, Object>();

        item.put("Period", getText(StringIds.periodOnce));
        item.put("_id", 0L);
        items.add(item);

        item = new HashMap<String, Object>();
        item.put("Period", getText(StringIds.periodDaily));
        item.put("_id", 1L);
        items.add(item);

        item = new HashMap<String, Object>();
        item.put("Period", getText(StringIds.periodWeekly));
        item.put("_id", 2L);
        items.add(item);

        item = new HashMap<String, Object>();
        item.put("Period", getText(StringIds.periodMonthly));
        item.put("_id", 3L);
        items.add(item);

        item = new HashMap<String, Object>();
        item.put("Period", getText(StringIds.periodQuarterly));
        item.put("_id", 4L);
        items.add(item);

        item = new HashMap<String, Object>();
        item.put("Period", getText(StringIds.periodYearly));
        item.put("_id", 5L);
        items.add(item);

        item = new HashMap<String, Object>();
        item.put("Period", getText(StringIds.periodCustom));
        item.put("_id", 6L);
        items.add(item);

        SimpleAdapter adapter = new SimpleAdapter(this,
                items,
                android.R.layout.simple_spinner_item,
                new String[] {"Period"},
                new int[] {android.R.id.text1});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Sets the label as the row's text and returns true so SimpleAdapter skips its own
        // binding.
        adapter.setViewBinder((view, data, textRepresentation) -> {
            ((TextView)view).setText( (CharSequence)textRepresentation );
            return true;
        });
        periodSpinner.setAdapter(adapter);

            categoryView=findViewById(ResourceIds.categoryEdit);

            categoryView.setSelectAllOnFocus(true);
            // Suggestions come from the expense or the income category list, depending on the
            // mode.
            categoryView.queryUri = showAllCategories?HomeBuhContract.CategoryContract.categoryExpensesUri:HomeBuhContract.CategoryContract.categoryIncomesUri;
            categoryView.projection = AppUtils.CATEGORY_COLUMNS;
            categoryView.textColumn = 1;
            categoryView.keyColumn = "Category";
            categoryView.setOnItemClickListener((av, v, pos, id) -> PlanEditor.this.onCategorySelected(av, v, pos, id));
            // After the typed category text is filtered, refreshSubcategory re-syncs the
            // subcategory list with whether a category is now matched.
            categoryView.onFilterDone = PlanEditor.this::refreshSubcategory;

            subcategoryView = findViewById(ResourceIds.subcategoryEdit);

            subcategoryView.setSelectAllOnFocus(true);
            subcategoryView.projection = AppUtils.CATEGORY_COLUMNS;
            subcategoryView.textColumn = 1;
            subcategoryView.keyColumn = "Category";
            subcategoryView.setOnItemClickListener((av, v, pos, id) -> PlanEditor.this.onSubcategorySelected(av, v, pos, id));

            // These clear buttons double as add buttons: for unmatched text they open the category
            // editor, otherwise they refresh the drop-down.
            categoryView.clearButton = findViewById(ResourceIds.categoryAddButton);
            categoryView.clearButton.setOnClickListener(v -> PlanEditor.this.onCategoryAddClick(v));
            subcategoryView.clearButton = findViewById(ResourceIds.subcategoryAddButton);
            subcategoryView.clearButton.setOnClickListener(v -> PlanEditor.this.onSubcategoryAddClick(v));

            unitSpinner = findViewById(ResourceIds.unitSpinner);

            // Get the widget reference
            currencySpinner = findViewById(ResourceIds.currencySpinner);

        // Currencies are listed by full name; the spinner ids are currency row ids, so
        // selectSpinnerById and getSelectedItemId work directly with NumCurrency values.
        Cursor currencyCursor = getContentResolver().query(
                HomeBuhContract.CurrencyContract.contentUri,
                AppUtils.CURRENCY_COLUMNS,
                null, null, null);
        SimpleCursorAdapter currencyAdapter = new SimpleCursorAdapter(
                this,
                android.R.layout.simple_spinner_item,
                currencyCursor,
                new String[] { "NameFull" }, new int[] { android.R.id.text1 });
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(currencyAdapter);

        // The category list is filled before the subcategory list, which depends on the chosen
        // category.
        populateAccountSpinner();
        populateUnitSpinner();
            populateCategorySpinner();
        populateSubcategorySpinner();

        noteEdit = findViewById(ResourceIds.noteEdit);
        noteEdit.setSelectAllOnFocus(true);

            discountField = findViewById(ResourceIds.discountEdit);

        findViewById(ResourceIds.discountPlusButton).setOnClickListener(v -> PlanEditor.this.incrementDiscount(v));
        findViewById(ResourceIds.discountMinusButton).setOnClickListener(v -> PlanEditor.this.decrementDiscount(v));

        dayButton1 = findViewById(ResourceIds.dayButton1);
        dayButton1.setOnClickListener(v -> PlanEditor.this.toggleDay1(v));
        dayButton2 = findViewById(ResourceIds.dayButton2);
        dayButton2.setOnClickListener(v -> PlanEditor.this.toggleDay2(v));
        dayButton3 = findViewById(ResourceIds.dayButton3);
        dayButton3.setOnClickListener(v -> PlanEditor.this.toggleDay3(v));
        dayButton4 = findViewById(ResourceIds.dayButton4);
        dayButton4.setOnClickListener(v -> PlanEditor.this.toggleDay4(v));
        dayButton5 = findViewById(ResourceIds.dayButton5);
        dayButton5.setOnClickListener(v -> PlanEditor.this.toggleDay5(v));
        dayButton6 = findViewById(ResourceIds.dayButton6);
        dayButton6.setOnClickListener(v -> PlanEditor.this.toggleDay6(v));
        dayButton7 = findViewById(ResourceIds.dayButton7);
        dayButton7.setOnClickListener(v -> PlanEditor.this.toggleDay7(v));

        quantityEdit = findViewById(ResourceIds.quantityEdit);
        multiplyCheck = findViewById(ResourceIds.multiplyCheck);

        // Shows the multiply checkbox row only for a quantity other than 0 and 1; text that fails
        // to parse leaves q at 1 and hides it. Example: "2.5" shows the row, "1" hides it.
        quantityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                double q=1;
                try {
                    q = AppUtils.parseMoney(quantityEdit.getText().toString());
                } catch ( Exception e) {
                    e.printStackTrace();
                }
                ((View)multiplyCheck.getParent()).setVisibility(q!=1 && q!=0 ? View.VISIBLE : View.GONE);
            }
        });

        findViewById(ResourceIds.quantityPlusButton).setOnClickListener(v -> PlanEditor.this.incrementQuantity(v));
        findViewById(ResourceIds.quantityMinusButton).setOnClickListener(v -> PlanEditor.this.decrementQuantity(v));

        multiplyCheck.setOnCheckedChangeListener((buttonView, isChecked) -> PlanEditor.this.onMultiplyChanged(buttonView, isChecked));

        // The expense title is the default; income mode swaps the title, account label and
        // checkbox text, and hides the discount row, as INVISIBLE when its tag is "1" so it keeps
        // its space, otherwise GONE.
        setTitle(StringIds.titleExpense);
        if(!showAllCategories){
            setTitle(StringIds.titleIncome);
            ((TextView)findViewById(ResourceIds.accountLabel)).setText(StringIds.accountIncomeLabel);
            multiplyCheck.setText(StringIds.multiplyIncome);
            View v;
            (v = findViewById(ResourceIds.discountLayout)).setVisibility(
                v.getTag()!=null && v.getTag().equals("1") ? View.INVISIBLE : View.GONE
            );
        }

        findViewById(ResourceIds.addAccountButton).setOnClickListener(v -> PlanEditor.this.onAddAccountClick(v));
            findViewById(ResourceIds.addCategoryButton).setOnClickListener(v -> PlanEditor.this.onAddCategoryClick(v));

        dateField =  findViewById(ResourceIds.dateEdit);
        dateField.setSelectAllOnFocus(true);
        moneyField =  findViewById(ResourceIds.moneyEdit);
        findViewById(ResourceIds.calculatorButton).setOnClickListener(v -> PlanEditor.this.onCalculatorClick(v));
        findViewById(ResourceIds.dateButton).setOnClickListener(v -> PlanEditor.this.onDateClick(v));

        // Only ACTION_EDIT and ACTION_INSERT are accepted; for edit the data URI is the record
        // itself, for insert it is the table that saveRecord inserts into.
        final String action = intent.getAction();
        if (Intent.ACTION_EDIT.equals(action)) {
            editMode = 0;

            recordUri = intent.getData();
        } else if (Intent.ACTION_INSERT.equals(action)) {
            editMode = 1;
        } else {
            // Unknown action, bail
            Log.e("HomeBuh", "Unknown action, exiting");
            finish();
            return;
        }

        // Default for the custom period; a stored custom period, a "days2" extra or saved state
        // overwrites it.
        daysEdit.setTextKeepState("1");

        // Editing: read the record once and push each column into its widget by projection index.
        if (recordUri != null) {
            // Get the record's data cursor
            Cursor cursor = getContentResolver().query(recordUri, projection, null, null, null);

            if (cursor == null) {
                Log.e("HomeBuh", "Record not found, exiting");
                finish();
                return;
            }

            try {
                if (cursor.moveToFirst()) {
                    // The account id is stored before the account spinner is rebuilt, then the
                    // same id is selected.
                    selectedAccountId = cursor.getString(4);
                    populateAccountSpinner();
                    selectSpinnerById(accountSpinner, cursor.getLong(4));

                    // A null parent means column 1 is a top-level category; otherwise the parent
                    // goes into the category view and column 1 into the subcategory view, whose
                    // list must be rebuilt for that parent before selecting.
                    if (cursor.isNull(2)) {
                        selectItemById(categoryView, cursor.getLong(1));
                    } else {
                        selectItemById(categoryView, cursor.getLong(2));
                        populateSubcategorySpinner();
                        selectItemById(subcategoryView, cursor.getLong(1));
                    }
                    daysMask=cursor.getInt(8);

                    // Stored periods 0, 1, 7, 30, 91 and 365 map to positions 0 to 5; any other
                    // value is custom, e.g. 14 selects position 6 and puts "14" into daysEdit.
                    if (cursor.getInt(11) == 0) {
                        periodSpinner.setSelection(0);
                    } else if (cursor.getInt(11) == 1) {
                        periodSpinner.setSelection(1);
                    } else if (cursor.getInt(11) == 7) {
                        periodSpinner.setSelection(2);
                    } else if (cursor.getInt(11) == 30) {
                        periodSpinner.setSelection(3);
                    } else if (cursor.getInt(11) == 91) {
                        periodSpinner.setSelection(4);
                    } else if (cursor.getInt(11) == 365) {
                        periodSpinner.setSelection(5);
                    } else {
                        periodSpinner.setSelection(6);
                        daysEdit.setTextKeepState(cursor.getString(11));
                    }

                    selectSpinnerById(currencySpinner, cursor.getLong(10));
                    selectSpinnerById(unitSpinner, cursor.getLong(7));

                    if (!cursor.isNull(3)) {
                        noteEdit.setTextKeepState(cursor.getString(3));
                    }

                    if (!cursor.isNull(6)) {
                        dateField.setText(AppUtils.formatTimestamp(this, cursor.getLong(6)));
                    }

                    if (!cursor.isNull(5)) {
                        // The amount is formatted with the decimals of the record's own currency
                        // (column 10), not the current one.
                        moneyField.setText(AppUtils.formatNumber(cursor.getDouble(5), AppUtils.getCurrencyDecimals(this, cursor.getLong(10)).get(0)));
                    }

                    if (!cursor.isNull(9)) {
                        quantityEdit.setText(AppUtils.RATE_FORMAT.format(cursor.getDouble(9)));
                    }


                }
            } finally {
                cursor.close();
            }
            // The discount is neither read nor written as a column, because saveRecord already
            // subtracts it from Money; an edited record therefore starts at 0.00 so the discount
            // is not applied twice.
            discountField.setText(AppUtils.formatNumber(0.0, 2));
        } else {
            // Creating new record
            daysMask=0;

            // New record: start in the current currency with today's date in the locale's short
            // date format, then let launch extras override the date, period and days.
            selectSpinnerById(currencySpinner, Long.parseLong(getCurrentCurrency()));

            String date = DateFormat.getDateFormat(this).format(Calendar.getInstance().getTime());
            dateField.setText(date);

            // These four extras are exactly what saveRecord passes when it reopens the editor
            // after save-and-new.
            if(intent.hasExtra("mydate")) {
                dateField.setText(intent.getStringExtra("mydate"));
            }
            if(intent.hasExtra("period")) {
                periodSpinner.setSelection(intent.getIntExtra("period", 0));
            }
            if(intent.hasExtra("days2")) {
                daysEdit.setText(intent.getStringExtra("days2"));
            }
            if(intent.hasExtra("days")) {
                daysMask=intent.getIntExtra("days", 0);
            }

            // The amount is formatted with the current currency's decimals; a discount of 0.00 and
            // a quantity of 1 leave the amount unchanged in saveRecord's formula.
            moneyField.setText(AppUtils.formatNumber(0.0, AppUtils.getCurrencyDecimals(this, Long.parseLong(getCurrentCurrency())).get(0)));
            discountField.setText(AppUtils.formatNumber(0.0, 2));
            quantityEdit.setText(AppUtils.RATE_FORMAT.format(1.0));

            // Restore previously selected account ID
            long a = PreferenceManager.getDefaultSharedPreferences(this).getLong(showAllCategories?"savedexpaccountID":"savedincaccountID", 0);
            // 0 is the preferences default and means nothing was saved yet for this mode.
            if (a > 0) {
                selectSpinnerById(accountSpinner, a);
            }
            // Restore previously selected category ID
            long b = PreferenceManager.getDefaultSharedPreferences(this).getLong(showAllCategories?"savedexpcategoryID":"savedinccategoryID", 0);
            // With no remembered category the text is cleared explicitly.
            if (b > 0) {
                selectItemById(categoryView, b);
            } else {
                categoryView.setText("");
            }
        }

        // Saved state is applied last so that a recreated screen keeps the user's unsaved edits
        // instead of the values just loaded from the record or the defaults.
        if (savedInstanceState != null) {
            selectSpinnerById(accountSpinner, savedInstanceState.getLong("account"));

            // Long.MIN_VALUE in selectedId means no list item is matched, so only the typed text
            // is restored.
            if (categoryView.selectedId==Long.MIN_VALUE) {
                String s = savedInstanceState.getString("category_text");
                if (s != null) {
                    categoryView.setTextKeepState(s);
                }
            }

            // The subcategory list is rebuilt for the restored category before its id is selected.
            populateSubcategorySpinner();
            selectItemById(subcategoryView, savedInstanceState.getLong("subcategory"));

            if (subcategoryView.selectedId==Long.MIN_VALUE) {
                String s = savedInstanceState.getString("subcategory_text");
                if (s != null) {
                    subcategoryView.setTextKeepState(s);
                }
            }

            selectSpinnerById(unitSpinner, savedInstanceState.getLong("unit"));
            selectSpinnerById(currencySpinner, savedInstanceState.getLong("numcurrency"));

            noteEdit.setTextKeepState(savedInstanceState.getString("note"));

            dateField.setTextKeepState(savedInstanceState.getString("mydate"));
            moneyField.setTextKeepState(savedInstanceState.getString("mymoney"));

            quantityEdit.setTextKeepState(savedInstanceState.getString("quantity"));
            discountField.setTextKeepState(savedInstanceState.getString("discount"));

            daysEdit.setTextKeepState(savedInstanceState.getString("days2"));
            daysMask=savedInstanceState.getInt("days");
            periodSpinner.setSelection(savedInstanceState.getInt("period"));

            multiplyCheck.setChecked(savedInstanceState.getBoolean("multiply"));
        }

        // Draws the day buttons once daysMask has its final value from the record, the extras or
        // saved state.
        updateDayButtons();

        findViewById(ResourceIds.saveButton).setOnClickListener(v -> PlanEditor.this.saveRecord(intent, v));
        findViewById(ResourceIds.cancelButton).setOnClickListener(v -> PlanEditor.this.onCancelClick(v));

        Button saveAndNewButton = findViewById(ResourceIds.saveAndNewButton);
        saveAndNewButton.setOnClickListener(v -> PlanEditor.this.onSaveAndNewClick(v));

        // The save-and-new button is hidden in trial modes 6, 7 and 8 unless either premium flag
        // is set.
        saveAndNewButton.setVisibility(
                (AppUtils.getTrialMode(this) == 6 || AppUtils.getTrialMode(this) == 7 || AppUtils.getTrialMode(this) == 8) &&
                        !((HBApp) getApplication()).isPremium() &&
                        !((HBApp) getApplication()).isPremiumForever()
                        ? View.GONE : View.VISIBLE
        );
    }

    /**
     * Each toggle flips one bit with XOR and redraws; e.g. mask 5 (days 1 and 3) after toggleDay3
     * becomes 5 ^ 4 = 1.
     */
    private void toggleDay1(View v){
        daysMask^=1;
        updateDayButtons();
    }

    private void toggleDay2(View v){
        daysMask^=2;
        updateDayButtons();
    }

    private void toggleDay3(View v){
        daysMask^=4;
        updateDayButtons();
    }

    private void toggleDay4(View v){
        daysMask^=8;
        updateDayButtons();
    }

    private void toggleDay5(View v){
        daysMask^=16;
        updateDayButtons();
    }

    private void toggleDay6(View v){
        daysMask^=32;
        updateDayButtons();
    }

    private void toggleDay7(View v){
        daysMask^=64;
        updateDayButtons();
    }

    /**
     * A selected button's background is tinted with the accent colour in MULTIPLY mode; an
     * unselected one has the tint removed.
     */
    public void setDayButtonState(Button b, Boolean state) {
        b.setSelected(state);
        if (b.isSelected()) {
            b.getBackground().setColorFilter(ContextCompat.getColor(this, ColorIds2.colorId_colorAccent), PorterDuff.Mode.MULTIPLY);
        } else {
            b.getBackground().clearColorFilter();
        }
    }

    /**
     * Back behaves exactly like the cancel button, closing without saving.
     */
    @Override
    public void onBackPressed() {
        findViewById(ResourceIds.cancelButton).callOnClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Delete is offered only when editing; its item id 17 is matched in onOptionsItemSelected.
        if (editMode == 0) {
            menu.add(0, 17, 0, StringIds.delete)
                    .setShortcut('1', 'd')
                    .setIcon(AppUtils.loanTypeId);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case 17:
                // confirmDelete handles the deletion of recordUri; the superclass handler is still
                // called afterwards.
                confirmDelete(recordUri);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Bits are tested in the same order as toggleDay1 to toggleDay7: bit value 2^(N-1) for button
     * N.
     */
    public void updateDayButtons() {
        setDayButtonState(dayButton1, (daysMask & 1) == 1);
        setDayButtonState(dayButton2, (daysMask & 2) == 2);
        setDayButtonState(dayButton3, (daysMask & 4) == 4);
        setDayButtonState(dayButton4, (daysMask & 8) == 8);
        setDayButtonState(dayButton5, (daysMask & 16) == 16);
        setDayButtonState(dayButton6, (daysMask & 32) == 32);
        setDayButtonState(dayButton7, (daysMask & 64) == 64);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Save away the original text, so we still have it if the activity
        // needs to be killed while paused.
        if (noteEdit != null) {
            // The null check skips this block when initAfterLogin finished before building the
            // views; only the widgets listed here are written under these keys.
            outState.putString("note", noteEdit.getText().toString());
            outState.putString("quantity", quantityEdit.getText().toString());

            outState.putString("days2", daysEdit.getText().toString());
            outState.putInt("days", daysMask);

            outState.putInt("period", periodSpinner.getSelectedItemPosition());

            outState.putBoolean("multiply", multiplyCheck.isChecked());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Adds one, capped at 100: 99.5 becomes 100.00, and unparseable text becomes 1.00.
     */
    private void incrementDiscount(View v){
        double q=0;
        try {
            q = AppUtils.parseMoney(discountField.getText().toString());
        } catch ( Exception e) {
            discountField.setText(AppUtils.formatNumber(1.0, 2));
            return;
        }
        q+=1;
        if(q<100) discountField.setText(AppUtils.formatNumber(q, 2));
        else discountField.setText(AppUtils.formatNumber(100.0, 2));
    }

    /**
     * Subtracts one, floored at 0: 0.5 becomes 0.00, and unparseable text becomes 1.00.
     */
    private void decrementDiscount(View v){
        double q=0;
        try {
            q = AppUtils.parseMoney(discountField.getText().toString());
        } catch ( Exception e) {
            discountField.setText(AppUtils.formatNumber(1.0, 2));
            return;
        }
        q-=1;
        if(q>0) discountField.setText(AppUtils.formatNumber(q, 2));
        else discountField.setText(AppUtils.formatNumber(0.0, 2));
    }

    /**
     * The label tells whether the entered amount is per unit (multiplied by quantity) or a total.
     */
    private void onMultiplyChanged(CompoundButton buttonView, boolean isChecked) {
        ((TextView)findViewById(ResourceIds.moneyLabel)).setText(isChecked ? StringIds.labelMultiplied : StringIds.labelNotMultiplied);
    }

    private void onAddCategoryClick(View v) {
        launchActivityWithCallback(CategoryEditor.class, 7, Intent.ACTION_INSERT, HomeBuhContract.UnitsContract.contentUri, null);
    }

    /**
     * In trial modes 6, 7 and 8 without either premium flag, a fourth account is refused and the
     * premium screen opens instead of the account editor.
     */
    private void onAddAccountClick(View v) {
        Boolean restricted =
                (AppUtils.getTrialMode(PlanEditor.this) == 6 ||
                 AppUtils.getTrialMode(PlanEditor.this) == 7 ||
                 AppUtils.getTrialMode(PlanEditor.this) == 8) &&
                !((HBApp) getApplication()).isPremium() &&
                !((HBApp) getApplication()).isPremiumForever() &&
                accounts.size() >= 3;

        if (!restricted) {
            launchActivityWithCallback(AccountEditor.class, 6, Intent.ACTION_INSERT, HomeBuhContract.AccountsContract.contentUri, null);
        } else {
            launchActivity(PremiumActivity.class, 24);
        }
    }

    /**
     * Adds one to the quantity; unparseable text resets it to 1.
     */
    private void incrementQuantity(View v){
        double q=0;
        try {
            q = AppUtils.parseMoney(quantityEdit.getText().toString());
        } catch ( Exception e) {
            quantityEdit.setText(AppUtils.RATE_FORMAT.format(1.0));
            return;
        }
        q+=1;
        quantityEdit.setText(AppUtils.RATE_FORMAT.format(q));
    }

    /**
     * The quantity never drops to zero or below: 1 or 0.5 minus one resets to 1, while 3 becomes
     * 2.
     */
    private void decrementQuantity(View v){
        double q=0;
        try {
            q = AppUtils.parseMoney(quantityEdit.getText().toString());
        } catch ( Exception e) {
            quantityEdit.setText(AppUtils.RATE_FORMAT.format(1.0));
            return;
        }
        q-=1;
        if(q>0) quantityEdit.setText(AppUtils.RATE_FORMAT.format(q));
        else quantityEdit.setText(AppUtils.RATE_FORMAT.format(1.0));
    }

    /**
     * Rebuilds the subcategory list only when its enabled state disagrees with whether a category
     * is matched, then reselects the previously chosen subcategory id.
     */
    private void refreshSubcategory(){
        if (categoryView.selectedId==Long.MIN_VALUE && subcategoryView.isEnabled() ||
                (categoryView.selectedId!=Long.MIN_VALUE && !subcategoryView.isEnabled())) {
            Long oc = subcategoryView.selectedId;
            populateSubcategorySpinner();
            selectItemById(subcategoryView, oc);
        }
    }

    /**
     * Opens the calculator with the amount stripped of grouping separators and with the decimal
     * count read from the selected currency's row.
     */
    private void onCalculatorClick(View v) {
        launchActivityWithCallback(Calculator.class, 3, AppUtils.stripGrouping(moneyField.getText().toString().trim()), null,
                new Intent().putExtra("valueDecimals", AppUtils.getRowInt((Cursor) currencySpinner.getSelectedItem()))
        );
    }

    private void onDateClick(View v) {
        showDialog(1);
    }

    /**
     * With no matched category but some typed text, opens the category editor prefilled with that
     * text under request code 4; otherwise it only shows the drop-down.
     */
    private void onCategoryAddClick(View list) {
        if (categoryView.selectedId==null || categoryView.selectedId==Long.MIN_VALUE) {
            if (categoryView.getText().toString().trim().length() > 0) {
                Intent intent = new Intent(Intent.ACTION_INSERT, showAllCategories ?
                        HomeBuhContract.CategoryContract.categoryExpensesUri :
                        HomeBuhContract.CategoryContract.categoryIncomesUri).
                        putExtra("newCategoryValue", categoryView.getText().toString().trim());
                launchActivityWithCallback(CategoryEditor.class, 4, null, null, intent);
                return;
            }
        }
        categoryView.refreshDropDown();
    }

    /**
     * A subcategory needs a matched parent, so nothing happens without one; new ones are inserted
     * under a URI ending with the parent's id.
     */
    private void onSubcategoryAddClick(View list) {
        if (categoryView.selectedId==Long.MIN_VALUE)
            return;
        if (subcategoryView.selectedId==null || subcategoryView.selectedId==Long.MIN_VALUE) {
            if (subcategoryView.getText().toString().trim().length() > 0) {
                Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(showAllCategories ?
                        HomeBuhContract.CategoryContract.subCategoryExpensesUri :
                        HomeBuhContract.CategoryContract.subCategoryIncomesUri, Long.toString(categoryView.selectedId))).
                        putExtra("newCategoryValue", subcategoryView.getText().toString().trim());
                launchActivityWithCallback(CategoryEditor.class, 5, null, null, intent);
                return;
            }
        }
        subcategoryView.refreshDropDown();
    }

    /**
     * Picking a category applies its stored unit if it has one, rebuilds the subcategory list for
     * it and tries to keep the previously chosen subcategory.
     */
    private void onCategorySelected(AdapterView av, View arg1, int pos, long id) {
        Long oc = subcategoryView.selectedId;
        categoryView.selectedId = id;
        categoryView.clearIconUpdater.run();
        Cursor cursor = (Cursor) categoryView.getAdapter().getItem(pos);
        if (!cursor.isNull(3))
            selectSpinnerById(unitSpinner, cursor.getLong(3));
        populateSubcategorySpinner();
        selectItemById(subcategoryView, oc);
    }

    /**
     * Because this runs after the parent's selection, a subcategory's own unit overrides the one
     * taken from its parent.
     */
    private void onSubcategorySelected(AdapterView av, View arg1, int pos, long id) {
        subcategoryView.selectedId = id;
        subcategoryView.clearIconUpdater.run();
        Cursor cursor = (Cursor) subcategoryView.getAdapter().getItem(pos);

        // Set the selected unit spinner according to the last selected subcategory
        if (!cursor.isNull(3)) {
            selectSpinnerById(unitSpinner, cursor.getLong(3));
        }
    }

    /**
     * создать новую категорию
     */
    private void onConfirmNewCategory(DialogInterface proceedDialog, int which) {
        // Yes on the create prompt goes through the add button, which opens the category editor
        // for the typed text.
        categoryView.clearButton.callOnClick();
    }

    /**
     * задать категорию
     */
    private void onCancelNewCategory(DialogInterface dialog, int which) {
        // No returns focus to the category field so the user can pick an existing category.
        categoryView.requestFocus();
    }

    /**
     * создать новую подкатегорию
     */
    private void onConfirmNewSubcategory(DialogInterface proceedDialog, int which) {
        // Yes goes through the subcategory add button, which opens the editor under the chosen
        // parent.
        subcategoryView.clearButton.callOnClick();
    }

    /**
     * задать подкатегорию
     */
    private void onCancelNewSubcategory(DialogInterface dialog, int which) {
        // No returns focus to the subcategory field.
        subcategoryView.requestFocus();
    }

    /**
     * Сохранить операцию
     */
    private void saveRecord(final Intent intent, View v) {
        // Validate everything

        boolean periodicItem=periodSpinner.getSelectedItemPosition()==1;
        // Position 1 with no weekday chosen: the first day button is made focusable just long
        // enough to take focus, which moves focus to the day row, and then the no-days message is
        // shown.
        if(periodicItem && daysMask==0) {
            dayButton1.setFocusable(true);
            dayButton1.setFocusableInTouchMode(true);
            dayButton1.requestFocus();
            dayButton1.setFocusable(false);
            dayButton1.setFocusableInTouchMode(false);
            new AlertDialog.Builder(this)
                    .setMessage(StringIds.noDaysSelected)
                    .setNeutralButton(StringIds.ok, null)
                    .show().setOwnerActivity(this);
            addAnother = false;
            return;
        }

        // Defaults apply if parsing stops early; any exception in the try block, including a
        // non-integer days field, ends in the invalid-input dialog.
        int days=0;
        double sum = 0;
        double quantity = 1;
        double discount = 0;
        Long date = null;
        try {
            days=Integer.parseInt(daysEdit.getText().toString());

            sum = AppUtils.parseMoney(moneyField.getText().toString());
            quantity = AppUtils.parseMoney(quantityEdit.getText().toString());
            discount = AppUtils.parseMoney(discountField.getText().toString());
            date = AppUtils.parseDateToSeconds(this, dateField.getText().toString());

            // Checks run in order: amount, quantity, category, subcategory, account; the first
            // failure focuses its field and stops the save.
            if (sum == 0) {
                moneyField.requestFocus();
                new AlertDialog.Builder(this)
                        .setMessage(StringIds.zeroSum)
                        .setNeutralButton(StringIds.ok, null)
                        .show().setOwnerActivity(this);
                addAnother = false;
                return;
            }

            if (quantity == 0) {
                quantityEdit.requestFocus();
                new AlertDialog.Builder(this)
                        .setMessage(StringIds.zeroQuantity)
                        .setNeutralButton(StringIds.ok, null)
                        .show().setOwnerActivity(this);
                addAnother = false;
                return;
            }

            // Typed text that matches no category leads to a create prompt; an empty field throws,
            // so the catch below shows the invalid-input dialog.
            if (categoryView.selectedId==Long.MIN_VALUE) {
                if (categoryView.getText().toString().trim().length() > 0) {
                    new AlertDialog.Builder(this)
                            .setMessage(String.format(getText(StringIds.createCategoryQuestion).toString(), categoryView.getText().toString().trim()))
                            .setPositiveButton(
                                    StringIds.yes,
                                    (dialog, which) -> PlanEditor.this.onConfirmNewCategory(dialog, which))
                            .setNegativeButton(StringIds.no, (dialog, which) -> PlanEditor.this.onCancelNewCategory(dialog, which))
                            .setCancelable(false)
                            .show().setOwnerActivity(this);
                    addAnother = false;
                    return;
                }
                categoryView.requestFocus();
                throw new IllegalArgumentException("Zero money");
            }

            if (subcategoryView.selectedId==Long.MIN_VALUE && subcategoryView.getText().toString().trim().length() > 0) {
                new AlertDialog.Builder(this)
                        .setMessage(String.format(getText(StringIds.createSubcategoryQuestion).toString(), subcategoryView.getText().toString().trim()))
                        .setPositiveButton(
                                StringIds.yes,
                                (dialog, which) -> PlanEditor.this.onConfirmNewSubcategory(dialog, which))
                        .setNegativeButton(StringIds.no, (dialog, which) -> PlanEditor.this.onCancelNewSubcategory(dialog, which))
                        .setCancelable(false)
                        .show().setOwnerActivity(this);
                addAnother = false;
                return;
            }
            // With no account selected, the add-account flow starts instead of the save.
            if (accountSpinner.getSelectedItemId() == Long.MIN_VALUE) {
                scrollToView(accountSpinner);
                findViewById(ResourceIds.addAccountButton).callOnClick();
                addAnother = false;
                return;
            }

        } catch ( Exception e) {
            new AlertDialog.Builder(this)
                    .setMessage(StringIds.invalidInput)
                    .setNeutralButton(StringIds.ok, null)
                    .show().setOwnerActivity(this);
            addAnother = false;
            return;
        }

        // период в днях; для позиции 6 берётся введённое число дней
        int period = periodicItem ? 1 : 0;
        // Position 0 gives 0 and position 1 gives 1; positions 2 to 5 give 7, 30, 91 and 365, the
        // same values the loader maps back to positions.
        if(periodSpinner.getSelectedItemPosition()==2) {period=7;}
        if(periodSpinner.getSelectedItemPosition()==3) {period=30;}
        if(periodSpinner.getSelectedItemPosition()==4) {period=91;}
        if(periodSpinner.getSelectedItemPosition()==5) {period=365;}

        // A custom period uses the typed day count; a custom period of 1 day sets all seven
        // weekday bits (127 = 1 + 2 + ... + 64).
        if(periodSpinner.getSelectedItemPosition()==6) {
            if(days==1) daysMask=127;
            period=days;
        }

        // The written column names differ from the names with an _id suffix in the read
        // projection.
        ContentValues values = new ContentValues();
        values.put("Account", accountSpinner.getSelectedItemId());
        Long unit = getSelectedId(unitSpinner);
        // getSelectedId returns Long.MIN_VALUE when no unit is chosen, which is stored as null.
        if (unit == Long.MIN_VALUE)
            values.putNull("Unit");
        else
            values.put("Unit", unit);
        // A matched subcategory is stored as the operation's category; otherwise the top-level
        // category is stored.
        Long category = subcategoryView.selectedId!=Long.MIN_VALUE ? subcategoryView.selectedId : categoryView.selectedId;
        values.put("Category", category);
        values.put("Days", daysMask);
        values.put("Period", period);
        values.put("NumCurrency", currencySpinner.getSelectedItemId());
        values.put("MyDate", date);
        values.put("Active", 1);

        // The stored amount is the entered sum, times the quantity when multiply is checked, minus
        // the discount percent. Example: 200 with quantity 3 and 10% gives 600 - 60 = 540;
        // unchecked it gives 200 - 20 = 180.
        double n=1;
        if(multiplyCheck.isChecked()) n*=quantity;

        sum*=n;
        sum-=sum*discount/100;
        values.put("Money", sum);
        // The quantity is stored even when it did not multiply the amount, so the loader can show
        // it again.
        values.put("Quantity", quantity);

        if (noteEdit.getText().toString().trim().length() > 0) values.put("Note", noteEdit.getText().toString().trim());
        else values.putNull("Note");

        // Update targets the edited row's URI; insert targets the launch intent's data URI and
        // keeps the new row's URI.
        if (editMode == 0) {
            // Modifying an existing record
            getContentResolver().update(recordUri, values, null, null);
        } else {
            // Inserting a new record
            recordUri = getContentResolver().insert(intent.getData(), values);
        }

        // The result's action carries the saved row's URI as a string for the caller.
        if (recordUri != null)
            setResult(RESULT_OK, new Intent().setAction(recordUri.toString()));

        // Save away the account and category IDs for next time
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Stores the top-level category, not the subcategory, to preselect for the next new entry
        // in this mode.
        prefs.edit().putLong(showAllCategories?"savedexpaccountID":"savedincaccountID", accountSpinner.getSelectedItemId())
                .putLong(showAllCategories?"savedexpcategoryID":"savedinccategoryID", categoryView.selectedId)
                .apply();

        // The chosen unit (or null) is also written back onto the category row that was stored
        // with the operation.
        values = new ContentValues();
        if (unit == Long.MIN_VALUE)
            values.putNull("Unit");
        else
            values.put("Unit", unit);
        getContentResolver().update(
                Uri.withAppendedPath(HomeBuhContract.CategoryContract.contentUri, Long.toString(category)),
                values,
                null, null
        );

        // The saved operation's currency becomes the current currency.
        switchCurrency(Long.toString(currencySpinner.getSelectedItemId()));

        // finish runs before the next editor starts; that new instance is a fresh insert carrying
        // the date, period position, weekday mask and days text.
        finish();

        if (addAnother) {
            startActivity(
                    new Intent(this, PlanEditor.class)
                            .setData(showAllCategories ? HomeBuhContract.PlanExpensesContract.contentUri : HomeBuhContract.PlanIncomesContract.contentUri)
                            .setAction(Intent.ACTION_INSERT)
                            .putExtra("mydate", dateField.getText().toString())
                            .putExtra("period", periodSpinner.getSelectedItemPosition())
                            .putExtra("days", daysMask)
                            .putExtra("days2", daysEdit.getText().toString())
            );
        }
    }

    /**
     * закрыть без сохранения
     */
    private void onCancelClick(View v) {
        // Closes without writing anything and without setting a result.
        finish();
    }

    /**
     * сохранить и добавить ещё
     */
    private void onSaveAndNewClick(View v) {
        // The flag must be set before the save click so that saveRecord reopens the editor after a
        // successful save.
        addAnother = true;
        findViewById(ResourceIds.saveButton).callOnClick();
    }

}
