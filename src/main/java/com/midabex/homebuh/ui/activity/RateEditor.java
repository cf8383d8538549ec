/*
 * Edits or adds one exchange rate through a form built in code: a currency spinner, a date field
 * that opens dialog 1, a decimal rate field, and save and cancel buttons. The spinner lists the
 * non-default currencies from the provider. In edit mode the row is read back to select its
 * currency, show its date, and format its rate. onSaveClick checks the input, then updates the row
 * or inserts a new one through the content resolver. The spinner and text fields it uses are
 * declared in the parent class.
 */
package com.midabex.homebuh.ui.activity;

import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.midabex.homebuh.HomeBuhContract.CurrencyContract;
import com.midabex.homebuh.HomeBuhContract.RateContract;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.util.AppUtils;

import java.util.Date;

/**
 * Creates or edits one exchange rate (a Rate row: MyCurrency, MyDate, Rate). ACTION_EDIT on a
 * row URI edits it, ACTION_INSERT on the Rate table adds one. On save the result is OK with the
 * row URI as the intent action, as the other editors return it.
 */
public class RateEditor extends BaseActivity {

    /**
     * The order is fixed: the edit branch reads the currency, date and rate by indices 1, 2 and 3.
     */
    private static final String[] COLUMNS = {"_id", "MyCurrency", "MyDate", "Rate"};

    /**
     * Null means insert mode. It holds the row URI when editing and the new URI after an insert,
     * and onSaveClick decides between update and insert from it.
     */
    private Uri itemUri;

    @Override
    public void initAfterLogin(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 12 dp to pixels, truncated. At density 1.5 that gives 18 px, and at 2.0 it
        // gives 24 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        currencySpinner = new Spinner(this);
        layout.addView(currencySpinner);
        dateField = new EditText(this);
        // Not focusable, so no keyboard opens on it. The click handler, which shows dialog 1, is
        // the only way to change the date.
        dateField.setFocusable(false);
        dateField.setOnClickListener(v -> showDialog(1));
        layout.addView(dateField);
        rateField = new EditText(this);
        rateField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        layout.addView(rateField);
        moneyField = rateField;

        LinearLayout buttons = new LinearLayout(this);
        Button save = new Button(this);
        save.setText(StringIds.ok);
        save.setOnClickListener(this::onSaveClick);
        Button cancel = new Button(this);
        cancel.setText(StringIds.dialogCancel);
        cancel.setOnClickListener(v -> finish());
        buttons.addView(save);
        buttons.addView(cancel);
        layout.addView(buttons);
        setContentView(layout);

        super.initAfterLogin(savedInstanceState);

        // Every currency but the default one has a rate against it.
        Cursor currencies = getContentResolver().query(CurrencyContract.contentUri,
                new String[]{"_id", "NameFull"}, "CurDefault=0", null, null);
        // SimpleCursorAdapter takes row ids from the _id column, so getSelectedItemId later
        // returns the currency's id.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item,
                currencies, new String[]{"NameFull"}, new int[]{android.R.id.text1}, 0);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(adapter);

        Intent intent = getIntent();
        // Dates are kept in seconds. A new rate defaults to now.
        long date = System.currentTimeMillis() / 1000;
        // Edit mode needs both ACTION_EDIT and a data URI. Anything else is treated as an insert,
        // even when data is present.
        if (Intent.ACTION_EDIT.equals(intent.getAction()) && intent.getData() != null) {
            itemUri = intent.getData();
            Cursor c = getContentResolver().query(itemUri, COLUMNS, null, null, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        selectSpinnerById(currencySpinner, c.getLong(1));
                        date = c.getLong(2);
                        // The rate is shown with the decimal count AppUtils gives for the row's
                        // currency, from the second entry of its result.
                        rateField.setText(AppUtils.formatNumber(c.getDouble(3),
                                AppUtils.getCurrencyDecimals(this, c.getLong(1)).get(1)));
                    }
                } finally {
                    c.close();
                }
            }
        }
        // Restored text overrides the values just read from the row, so unsaved edits survive
        // re-creation. The currency is left to the spinner's own state.
        if (savedInstanceState != null) {
            dateField.setText(savedInstanceState.getString("mydate"));
            rateField.setText(savedInstanceState.getString("rate"));
        } else {
            // Multiplying the seconds by 1000 gives the milliseconds Date expects. The date is
            // formatted in the device's short date format.
            dateField.setText(android.text.format.DateFormat.getDateFormat(this).format(new Date(date * 1000)));
        }
    }

    private void onSaveClick(View v) {
        // With no currencies in the list, this is INVALID_ROW_ID.
        long currency = currencySpinner.getSelectedItemId();
        double rate;
        Long date;
        // Any parse failure sets the rate to 0 and the date to null, so the single check below
        // catches bad text in either field. For example, a rate of "abc" becomes 0 and shows the
        // error.
        try {
            rate = AppUtils.parseMoney(rateField.getText().toString());
            date = AppUtils.parseDateToSeconds(this, dateField.getText().toString());
        } catch (Exception e) {
            rate = 0;
            date = null;
        }
        // The rate must be strictly positive, so "0" and "-5" are both rejected and the screen
        // stays open.
        if (currency == android.widget.AdapterView.INVALID_ROW_ID || date == null || rate <= 0) {
            Toast.makeText(this, StringIds.errorZeroRate, Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put("MyCurrency", currency);
        values.put("MyDate", date);
        values.put("Rate", rate);
        if (itemUri != null) {
            getContentResolver().update(itemUri, values, null, null);
        } else {
            itemUri = getContentResolver().insert(RateContract.contentUri, values);
        }
        // If the insert returns null, no result is set and the screen still closes.
        if (itemUri != null) {
            // The row URI travels as the intent action string, the same way the other editors
            // return it.
            setResult(RESULT_OK, new Intent().setAction(itemUri.toString()));
        }
        finish();
    }
}
