/*
 * Edits a currency exchange record: one account, an incoming and an outgoing currency, two
 * amounts, a date and a note. initAfterLogin builds the spinners from content provider cursors,
 * picks a mode from the intent action, and fills the fields from an existing record or from
 * defaults, then from saved instance state, which wins. saveExchange validates the input, updates
 * the row in edit mode or inserts it otherwise, and returns the record Uri as the result action.
 * The calculator buttons and onSaveInstanceState share moneyField to remember which amount box the
 * calculator was opened for across a restart.
 */
package com.midabex.homebuh.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.LayoutIds;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.calculator2.Calculator;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.homebuh.util.DateFormats;

import java.util.Calendar;

public class ExchangeEditor extends BaseActivity {

    /**
     * 0 means the row at recordUri is updated on save; 1 means a new row is inserted into the
     * intent's data Uri, which also covers the duplicate case.
     */
    private int mode;
    /**
     * In edit mode this is the row being changed; in duplicate mode it holds the source row only
     * while loading and is then cleared so the save inserts; after an insert it takes the new
     * row's Uri.
     */
    private Uri recordUri = null;
    private Spinner spinnerCurrencyIn;
    private Spinner spinnerCurrencyOut;
    private EditText noteEdit;
	
    private EditText moneyInEdit;
    private EditText moneyOutEdit;

    /**
     * Column order matters, since initAfterLogin reads by index: 3 account id, 5 and 7 the in and
     * out currency ids, 8 date, 9 and 10 the amounts, 11 the note.
     */
    private static final String[] projection = { "_id",
            "Account", "Image", "Account_id", "NumCurrencyIn", "NumCurrencyIn_id", "NumCurrencyOut", "NumCurrencyOut_id", "MyDate",
            "MoneyIn", "MoneyOut", "Note" };

    /**
     * Opens the calculator with request code 3, passing the incoming amount without grouping
     * separators and, as valueDecimals, an int read from the selected incoming currency row;
     * moneyField marks this box, and onSaveInstanceState keeps that as the calcin flag.
     */
    private void launchCalcIn(View v) {
        moneyField = moneyInEdit;
        launchActivityWithCallback(Calculator.class, 3, AppUtils.stripGrouping(moneyInEdit.getText().toString().trim()), null, new Intent().putExtra("valueDecimals", AppUtils.getRowInt((Cursor)spinnerCurrencyIn.getSelectedItem())));
    }

    /**
     * Same as launchCalcIn, but for the outgoing amount and currency, kept as the calcout flag.
     */
    private void launchCalcOut(View v) {
        moneyField = moneyOutEdit;
        launchActivityWithCallback(Calculator.class, 3, AppUtils.stripGrouping(moneyOutEdit.getText().toString().trim()), null, new Intent().putExtra("valueDecimals", AppUtils.getRowInt((Cursor)spinnerCurrencyOut.getSelectedItem())));
    }

    private void showDatePicker(View v) {
        showDialog(1);
    }
	
    /**
     * Each failed check shows a dialog and returns, so nothing is written and the screen stays
     * open.
     */
    private void saveExchange(Intent itt, View v) {
        // Compares currency row ids, not the displayed names.
        if (spinnerCurrencyIn.getSelectedItemId() == spinnerCurrencyOut.getSelectedItemId()) {
            new AlertDialog.Builder(this).setMessage(StringIds.msgSameCurrency).setNeutralButton(StringIds.btnOk, null).show().setOwnerActivity(this);
            return;
        }

        double mIn;
        double mOut;
        Long mmDate;
        // A parse failure in either amount or in the date lands in the catch below and is reported
        // as an invalid number.
        try {
            mIn = AppUtils.parseMoney(moneyInEdit.getText().toString());
            mOut = AppUtils.parseMoney(moneyOutEdit.getText().toString());
            mmDate = AppUtils.parseDateToSeconds(this, dateField.getText().toString());

            // A zero amount on either side is rejected, and focus moves to that box so it can be
            // corrected.
            if(mIn == 0){
                moneyInEdit.requestFocus();
                new AlertDialog.Builder(this)
                        .setMessage(StringIds.msgZeroAmount).setNeutralButton(StringIds.btnOk, null)
                        .show().setOwnerActivity(this);
                return;
            }
            if(mOut == 0){
                moneyOutEdit.requestFocus();
                new AlertDialog.Builder(this)
                        .setMessage(StringIds.msgZeroAmount).setNeutralButton(StringIds.btnOk, null)
                        .show().setOwnerActivity(this);
                return;
            }
        } catch (Exception e) {
            new AlertDialog.Builder(this)
                .setMessage(StringIds.msgInvalidNumber).setNeutralButton(StringIds.btnOk, null)
                .show().setOwnerActivity(this);
            return;
        }

        ContentValues values = new ContentValues();
		values.put("Account", accountSpinner.getSelectedItemId());
		values.put("NumCurrencyOut", spinnerCurrencyOut.getSelectedItemId());
        values.put("NumCurrencyIn", spinnerCurrencyIn.getSelectedItemId());
        values.put("MyDate", mmDate);
		values.put("MoneyIn", mIn);
		values.put("MoneyOut", mOut);
        // A blank or whitespace-only note is stored as null rather than as an empty string.
        if (noteEdit.getText().toString().trim().length() > 0)
            values.put("Note", noteEdit.getText().toString().trim());
        else
            values.putNull("Note");

        // Edit mode updates in place; otherwise the row goes into the intent's data Uri and
        // recordUri takes the returned Uri, which may be null.
        if (mode == 0) {
            getContentResolver().update(recordUri, values, null, null);
        } else {
            recordUri = getContentResolver().insert(itt.getData(), values);
        }

        // The caller gets the record Uri as the result intent's action; when the insert returned
        // null, no result is set.
        if (recordUri != null)
            setResult(RESULT_OK, new Intent().setAction(recordUri.toString()));

        // Remembers the account, so the next new exchange starts with it preselected.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putLong("savedexchangepaccountID", accountSpinner.getSelectedItemId()).commit();

        finish();
    }
	
    private void cancel(View v) {
        finish();
    }

    /**
     * Builds the form after login and ends with finish() when there is no current currency, when
     * the action is unknown, or when the record query returns no cursor.
     */
    @Override
    @SuppressLint("ApplySharedPref")
    public void initAfterLogin(Bundle savedInstanceState) {
        super.initAfterLogin(savedInstanceState);

        if(getCurrentCurrency()==null){
            finish();
            return;
        }

        setTitle(StringIds.titleExchange);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Intent itt=getIntent();

        setContentView(LayoutIds.exchange_editor);
        accountSpinner = findViewById(ResourceIds.accountEdit);

        // With only two currencies, keep the in and out spinners on different entries
        spinnerCurrencyIn = findViewById(ResourceIds.currencyInEdit);
        // Example with two currencies: choosing position 1 here while the out spinner is also at 1
        // moves the out spinner to 0, and the out listener does the same the other way.
        spinnerCurrencyIn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long itemId) {
                if (spinnerCurrencyIn.getAdapter().getCount()==2 && position==spinnerCurrencyOut.getSelectedItemPosition()) {
                    spinnerCurrencyOut.setSelection(position==0?1:0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spinnerCurrencyOut = findViewById(ResourceIds.currencyOutEdit);
        spinnerCurrencyOut.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long itemId) {
                if (spinnerCurrencyOut.getAdapter().getCount()==2 && position==spinnerCurrencyIn.getSelectedItemPosition()) {
                    spinnerCurrencyIn.setSelection(position==0?1:0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        noteEdit = findViewById(ResourceIds.noteEdit);
        noteEdit.setSelectAllOnFocus(true);

        dateField = findViewById(ResourceIds.dateEdit);
        dateField.setSelectAllOnFocus(true);

        moneyInEdit = findViewById(ResourceIds.moneyInEdit);
        moneyOutEdit = findViewById(ResourceIds.moneyOutEdit);

        findViewById(ResourceIds.incomeCalcButton).setOnClickListener(button -> launchCalcIn(button));
        findViewById(ResourceIds.outgoCalcButton).setOnClickListener(button -> launchCalcOut(button));

        // Each currency spinner gets its own query and adapter over the same columns, labelled by
        // NameFull.
        Cursor currencyCursor = getContentResolver().query(HomeBuhContract.CurrencyContract.contentUri, AppUtils.CURRENCY_COLUMNS, null, null, null);
        SimpleCursorAdapter currencyIn = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, currencyCursor,
                new String[] { "NameFull" }, new int[] { android.R.id.text1 });
        currencyIn.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrencyIn.setAdapter(currencyIn);

        currencyCursor = getContentResolver().query(HomeBuhContract.CurrencyContract.contentUri, AppUtils.CURRENCY_COLUMNS, null, null, null);
        SimpleCursorAdapter currencyOut = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, currencyCursor,
                new String[] { "NameFull" }, new int[] { android.R.id.text1 });
        currencyOut.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrencyOut.setAdapter(currencyOut);

        Cursor accountCursor = getContentResolver().query(HomeBuhContract.AccountsContract.contentUri, AppUtils.ACCOUNT_COLUMNS, null, null, null);
        SimpleCursorAdapter accountAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, accountCursor,
                new String[] { "Account" }, new int[] { android.R.id.text1 }) {
            @Override
            public void bindView(View v, Context context, Cursor c) {
                // Column 2 of the account row drives an optional start-side icon: when it is null,
                // padding is 0 and no drawable is set; otherwise padding is 3dp rounded down after
                // adding 0.5, e.g. density 2.0 gives (int)6.5 = 6 px, and the drawable appears
                // only if the mapped resource is non-null.
                TextView tv = (TextView)v;
                tv.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                tv.setCompoundDrawablePadding(c.isNull(2) ? 0 : (int)(density*3+0.5f));
                tv.setCompoundDrawablesWithIntrinsicBounds(!c.isNull(2) && AppUtils.mapMenuId(DateFormats.toOldCode(c.getInt(2))) != null ? ResourcesCompat.getDrawable(getResources(), AppUtils.mapMenuId(DateFormats.toOldCode(c.getInt(2))), null) : null, null, null, null);

                super.bindView(v, context, c);
            }
		};
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountSpinner.setAdapter(accountAdapter);

        ((ImageButton)findViewById(ResourceIds.dateButton)).setOnClickListener(button -> showDatePicker(button));

        // INSERT_OR_EDIT duplicates a record: it loads the row named by the dublicateUri extra,
        // but the save inserts a new row.
        String action = itt.getAction();
        if("android.intent.action.INSERT_OR_EDIT".equals(action)){
            mode = 1;
            recordUri = Uri.parse(itt.getStringExtra("dublicateUri"));
        }else if (Intent.ACTION_EDIT.equals(action)) {
			mode = 0;
			recordUri = itt.getData();
		} else if (Intent.ACTION_INSERT.equals(action)) {
			mode = 1;
		} else {
			Log.e("HomeBuh", "Unknown action, exiting");
			finish();
			return;
		}
		
		// Only edit and duplicate modes have a recordUri here; a plain insert takes the defaults
		// branch below.
		if (recordUri != null) {
            Cursor cursor = getContentResolver().query(recordUri, projection, null, null, null);
            if (cursor == null) {
                Log.e("HomeBuh", "Record not found, exiting");
                finish();
                return;
            }

            try {
                // An empty cursor leaves the fields blank instead of closing the screen.
                if (cursor.moveToFirst()) {
                    selectSpinnerById(accountSpinner, cursor.getLong(3));
                    selectSpinnerById(spinnerCurrencyOut, cursor.getLong(7));
                    selectSpinnerById(spinnerCurrencyIn, cursor.getLong(5));
                    if (!cursor.isNull(11))
                        noteEdit.setTextKeepState(cursor.getString(11));

                    if (!cursor.isNull(8))
                        dateField.setText(AppUtils.formatTimestamp(this, cursor.getLong(8)));
                    // Each amount is formatted with the first decimals value returned for its own
                    // currency id, the in amount by column 5 and the out amount by column 7.
                    if (!cursor.isNull(9))
                        moneyInEdit.setText(AppUtils.formatNumber(cursor.getDouble(9), AppUtils.getCurrencyDecimals(this, cursor.getLong(5)).get(0)));
                    if (!cursor.isNull(10))
                        moneyOutEdit.setText(AppUtils.formatNumber(cursor.getDouble(10), AppUtils.getCurrencyDecimals(this, cursor.getLong(7)).get(0)));
                }
            } finally {
                cursor.close();
            }
        } else {
            // Defaults for a new record: today's date in the device's short date format, both
            // amounts zero with 2 decimals, and the last saved account when its id is positive.
            Calendar cal = Calendar.getInstance();
            String df=android.text.format.DateFormat.getDateFormat(this).format(cal.getTime());
            dateField.setText(df);

            moneyInEdit.setText(AppUtils.formatNumber(0.0D, 2));
            moneyOutEdit.setText(AppUtils.formatNumber(0.0D, 2));

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            long accId = prefs.getLong("savedexchangepaccountID", 0);
            if (accId > 0)
                selectSpinnerById(accountSpinner, accId);
        }

        // For a duplicate, recordUri is cleared so that saveExchange inserts, the copied date is
        // replaced with today, and focus goes to the outgoing amount.
        if("android.intent.action.INSERT_OR_EDIT".equals(action)){
            moneyOutEdit.requestFocus();
            recordUri=null;

            Calendar cal = Calendar.getInstance();
            String df=android.text.format.DateFormat.getDateFormat(this).format(cal.getTime());
            dateField.setText(df);
        }

        // Saved state is applied last, so it overrides values loaded from the record or from
        // defaults; a missing key reads as 0, null or false.
        if(savedInstanceState!=null){
            selectSpinnerById(accountSpinner, savedInstanceState.getLong("account"));
            selectSpinnerById(spinnerCurrencyIn, savedInstanceState.getLong("currencyin"));
            selectSpinnerById(spinnerCurrencyOut, savedInstanceState.getLong("currencyout"));
            noteEdit.setTextKeepState(savedInstanceState.getString("note"));
            dateField.setTextKeepState(savedInstanceState.getString("mydate"));
            moneyInEdit.setTextKeepState(savedInstanceState.getString("moneyin"));
            moneyOutEdit.setTextKeepState(savedInstanceState.getString("moneyout"));
            if(savedInstanceState.getBoolean("calcin", false)==true){
                moneyField = moneyInEdit;
            }
            if(savedInstanceState.getBoolean("calcout", false)==true){
                moneyField = moneyOutEdit;
            }
        }

        ((Button)findViewById(ResourceIds.buttonSave)).setOnClickListener(button -> saveExchange(itt, button));

        ((Button)findViewById(ResourceIds.buttonDiscard)).setOnClickListener(button -> cancel(button));
    }

    /**
     * Back acts exactly like the discard button, which finishes without saving.
     */
    @Override
    public void onBackPressed() {
        findViewById(ResourceIds.buttonDiscard).callOnClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Delete is offered only when editing an existing record, under item id 17, which
        // onOptionsItemSelected matches.
        if( mode==0 ){
            menu.add(Menu.NONE, 17, 0, StringIds.menuDelete).setShortcut('1', 'd').setIcon(AppUtils.loanTypeId);
        }
        return(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 17) {
            confirmDelete(recordUri);
        }
        return (super.onOptionsItemSelected(item));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The views are assigned in initAfterLogin, so this guard skips saving the fields when it
        // finished before reaching them.
        if(moneyInEdit!=null) {
            outState.putLong("currencyout", spinnerCurrencyOut.getSelectedItemId());
            outState.putLong("currencyin", spinnerCurrencyIn.getSelectedItemId());

            outState.putString("note", noteEdit.getText().toString());

            outState.putString("moneyin", moneyInEdit.getText().toString());
            outState.putString("moneyout", moneyOutEdit.getText().toString());
        }
        // Records which amount box the calculator was opened for; initAfterLogin restores
        // moneyField from these flags.
        if(moneyField!=null) {
            if (moneyField == moneyInEdit) {
                outState.putBoolean("calcin", true);
            }
            if (moneyField == moneyOutEdit) {
                outState.putBoolean("calcout", true);
            }
        }

        super.onSaveInstanceState(outState);
    }
}
