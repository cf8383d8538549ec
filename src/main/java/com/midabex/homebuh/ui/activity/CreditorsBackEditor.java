/*
 * Adds or edits one repayment entry against a creditor or, when the launch URI's first path
 * segment is not "CreditorsBack", a debtor record. initAfterLogin wires the views, chooses update
 * or insert from the intent action, and fills the fields from an existing row, a row being
 * duplicated, or defaults of today's date and zero. saveRecord checks the input, writes the entry
 * through the content resolver, and may also store the rate in the rate table. It then reads the
 * parent record's Total and Money and may offer to close it. updateRateField fills the rate from
 * stored history and runs again on every date edit.
 */
package com.midabex.homebuh.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.calculator2.Calculator;
import com.midabex.homebuh.util.AppUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

@SuppressLint("NewApi")
public class CreditorsBackEditor extends BaseActivity
{
	/**
	 * Order matters: initAfterLogin reads these columns by position, so index 1 is Note, 2 Money,
	 * 3 MyDate, 4 NumCurrency, 5 Rate and 6 Account_id.
	 */
	private static final String[] projection = new String[] {
			"_id",
			"Note",
			"Money",
			"MyDate",
			"NumCurrency",
			"Rate",
			"Account_id"};

	/**
	 * In edit mode this is the row that is updated or deleted; after an insert it holds the new
	 * row's URI, which is returned as the result action.
	 */
	private Uri recordUri = null;
	public EditText		noteInput = null;
	/**
	 * 0 updates recordUri in place; 1 inserts at the intent's data URI.
	 */
	private int			editMode;
	/**
	 * Picks the creditor or debtor table, and whether the parent id is read from the "CiklCred" or
	 * the "CiklDebt" extra.
	 */
	Boolean isCreditorsBack = true;

	private void onAddAccountClick(View v)
	{
		// The premium screen opens only when all four tests hold: trial mode is 6, 7 or 8, neither
		// premium flag is set, and there are at least 3 accounts. Otherwise the account editor
		// opens for insert.
		boolean limitReached = AppUtils.getTrialMode(this) == 6 || AppUtils.getTrialMode(this) == 7 || AppUtils.getTrialMode(this) == 8;
		limitReached &= !((HBApp) getApplication()).isPremium();
		limitReached &= !((HBApp) getApplication()).isPremiumForever();
		limitReached &= accounts.size() >= 3;

		if (limitReached)
		{
			launchActivity(PremiumActivity.class, 24);
		}
		else
		{
			launchActivityWithCallback(AccountEditor.class, 6, Intent.ACTION_INSERT, HomeBuhContract.AccountsContract.contentUri, null);
		}
	}

	private void onCalculatorClick(View v)
	{
		// Sends the amount with grouping removed, plus the currency's first decimals value, the
		// one also used to format moneyField.
		launchActivityWithCallback(Calculator.class, 3, AppUtils.stripGrouping(moneyField.getText().toString().trim()), null, new Intent()
				.putExtra("valueDecimals", (Serializable) AppUtils.getCurrencyDecimals(this, Long.parseLong(getCurrentCurrency())).get(0)));
	}

	private void onDatePickClick(View v)
	{
		showDialog(1);
	}
	/**
	 * Marks the parent record closed by setting DateClose to the current time in seconds and
	 * DebtStatus to true, then leaves the screen.
	 */
	private void closeDebt(String cicleId, DialogInterface di, int id) {
		ContentValues val = new ContentValues();
		val.put("DateClose", System.currentTimeMillis()/1000);
		val.put("DebtStatus", true);
		getContentResolver().update(Uri.withAppendedPath(isCreditorsBack?HomeBuhContract.CreditorsContract.contentUri:HomeBuhContract.DebtorsContract.contentUri, cicleId), val, null, null);
		finish();
	}
	/**
	 * Declining still finishes, because the entry has already been saved.
	 */
	private void cancelClose(DialogInterface di, int id) {
		finish();
	}
	private void saveRecord(Intent intent, View v)
	{
		// Parse out the data
		double money, rate;
		Long mydate;
		try
		{
			money = AppUtils.parseMoney(moneyField.getText().toString());
			rate = AppUtils.parseMoney(rateField.getText().toString());
			// A zero rate is refused only when the current currency differs from getUserLogin(),
			// the same test that hides the rate row in initAfterLogin. The rate is checked before
			// the money, so its message shows first.
			if (rate == 0 && !getUserLogin().equals(getCurrentCurrency())) {
				rateField.requestFocus();
				new AlertDialog.Builder(CreditorsBackEditor.this)
						.setMessage(StringIds.rateRequired)
						.setNeutralButton(StringIds.ok,null)
						.show().setOwnerActivity(CreditorsBackEditor.this);

				return;
			}
			// A date that fails to parse throws into the catch below, so nothing is written.
			mydate = AppUtils.parseDateToSeconds(this, dateField.getText().toString());
			if (money == 0)
			{
				moneyField.requestFocus();
				new AlertDialog.Builder(CreditorsBackEditor.this)
						.setMessage(StringIds.amountRequired)
						.setNeutralButton(StringIds.ok,null)
						.show().setOwnerActivity(CreditorsBackEditor.this);

				return;
			}
		}
		catch (Exception e)
		{
			new AlertDialog.Builder(CreditorsBackEditor.this)
					.setMessage(StringIds.invalidInput)
					.setNeutralButton(StringIds.ok,null)
					.show().setOwnerActivity(CreditorsBackEditor.this);

			return;
		}

		// Write the record
		ContentValues values = new ContentValues();
		// Only a positive rate is stored; zero or negative becomes null, and no rate-history row
		// is added below.
		if (rate>0 && !getUserLogin().equals(getCurrentCurrency()))
		{
			values.put("Rate", rate);
		}
		else
		{
			values.putNull("Rate");
		}
		values.put("MyDate", mydate);
		values.put("Money", money);
		values.put("Account", accountSpinner.getSelectedItemId());
		if (noteInput.getText().toString().trim().length()>0)
			values.put("Note", noteInput.getText().toString().trim());
		else
			values.putNull("Note");
		// Insert mode also stores the parent id from the intent extra and replaces recordUri with
		// the URI the insert returns, which may be null.
		if (editMode==0)
		{
			getContentResolver().update(recordUri, values, null, null);
		}
		else
		{
			values.put((isCreditorsBack?"CiklCred":"CiklDebt"), intent.getStringExtra(isCreditorsBack?"CiklCred":"CiklDebt"));
			recordUri = getContentResolver().insert(intent.getData(), values);
		}
		if (recordUri!=null)
			setResult(RESULT_OK, (new Intent()).setAction(recordUri.toString()));
		// Write the rate
		if (rate>0 && !getUserLogin().equals(getCurrentCurrency()))
		{
			values = new ContentValues();
			values.put("MyDate", mydate);
			values.put("Rate", rate);
			values.put("MyCurrency", getCurrentCurrency());
			// A failed rate-history insert is logged and does not stop the save.
			try
			{
				getContentResolver().insert(HomeBuhContract.RateContract.contentUri, values);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		final String cicleId = intent.getStringExtra(isCreditorsBack?"CiklCred":"CiklDebt");

		// Reads the parent record after the write. For example, Total 500 and Money 500 give a
		// difference of 0, which counts; if DebtStatus is still 0, a close question is shown and
		// its buttons finish the screen instead of the finish below.
		Cursor c = getContentResolver().query(Uri.withAppendedPath(isCreditorsBack?HomeBuhContract.CreditorsContract.contentUri:HomeBuhContract.DebtorsContract.contentUri, cicleId), null, null, null, null);
		if (c!=null) {
			try {
				if (c.moveToFirst()) {
					double difference = c.getDouble(c.getColumnIndex("Total")) - c.getDouble(c.getColumnIndex("Money"));
					if (difference>=0 && c.getInt(c.getColumnIndex("DebtStatus"))==0) {
						new AlertDialog.Builder(CreditorsBackEditor.this)
								.setMessage(isCreditorsBack?com.midabex.homebuh.StringIds.closeCreditorQuestion:com.midabex.homebuh.StringIds.closeDebtorQuestion)
								.setPositiveButton(com.midabex.homebuh.StringIds.yes, (dialog, which) -> closeDebt(cicleId,dialog,which))
								.setNegativeButton(com.midabex.homebuh.StringIds.no, (dialog, which) -> cancelClose(dialog,which))
								.show().setOwnerActivity(CreditorsBackEditor.this);
						return;
					}
				}
			} finally {
				// Runs on the early return too, so the cursor is always closed.
				c.close();
			}
		}

		finish();
	}


	private void onCancelClick(View v)
	{
		finish();
	}

	@Override
	public void updateRateField()
	{
		long currentCurrencyId = Long.parseLong(getCurrentCurrency());
		// Long.MIN_VALUE from the parsed currency id means there is no rate to look up.
		if (currentCurrencyId==Long.MIN_VALUE)
			return;
		long mydate;
		try {
			mydate = AppUtils.parseDateToSeconds(this, dateField.getText().toString());
		} catch (Exception e) {
			// A date that does not parse leaves the rate unchanged, so partial typing in the date
			// field does nothing.
			return;
		}
		// Rows are sorted newest first, so the first row is the latest rate for this currency on
		// or before the entered date.
		Cursor rateCursor = getContentResolver().query(HomeBuhContract.RateContract.contentUri, AppUtils.RATE_COLUMNS, "MyCurrency="+currentCurrencyId+" AND MyDate<="+mydate, null, "MyDate desc, MyCurrency");
		if (rateCursor!=null) {
			try {
				if (rateCursor.moveToFirst()) {
					rateField.setText(AppUtils.formatNumber(rateCursor.getDouble(1), AppUtils.getCurrencyDecimals(this, currentCurrencyId).get(1)));
					// Red marks a rate taken from an earlier date; an exact date match uses the
					// money field's normal colours. With no matching row the field is left as it
					// is.
					if (rateCursor.getLong(2)!= mydate)
						rateField.setTextColor(Color.RED);
					else
						rateField.setTextColor(moneyField.getTextColors());
				}
			} finally {
				rateCursor.close();
			}
		}
	}

	@Override
	public void initAfterLogin(Bundle savedInstanceState) {
		super.initAfterLogin(savedInstanceState);
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri!=null) {
			List<String> tmpS = uri.getPathSegments();
			isCreditorsBack = tmpS.get(0).equals("CreditorsBack");
		}

		setContentView(ResourceIds2.creditorsBackEditor);

		accountSpinner = findViewById(ResourceIds.accountSpinner);
		findViewById(ResourceIds.addAccountButton).setOnClickListener(this::onAddAccountClick);

		rateField = findViewById(ResourceIds.rateInput);
		// When the currency equals the login value the rate is set to a formatted zero and its row
		// hidden, so saveRecord stores a null rate.
		if (getCurrentCurrency().equals(getUserLogin()))
		{
			rateField.setText(AppUtils.formatNumber(0, AppUtils.getCurrencyDecimals(this, Long.parseLong(getCurrentCurrency())).get(1)));
			findViewById(ResourceIds.rateRow).setVisibility(View.GONE);
		}
		else
		{
			findViewById(ResourceIds.rateRow).setVisibility(View.VISIBLE);
			updateRateField();
		}
		noteInput = findViewById(ResourceIds.noteInput);
		noteInput.setSelectAllOnFocus(true);
		if (!isCreditorsBack)
			setTitle(StringIds.debtBackTitle);
		else
			((TextView)findViewById(ResourceIds.titleLabel)).setText(StringIds.creditorsBackLabel);
		dateField = findViewById(ResourceIds.dateInput);
		dateField.setSelectAllOnFocus(true);
		// Also fires on the programmatic date setText calls further down, so the rate follows each
		// date this method sets.
		dateField.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
				updateRateField();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}
		});
		moneyField = findViewById(ResourceIds.moneyInput);
		findViewById(ResourceIds.calculatorButton).setOnClickListener(this::onCalculatorClick);
		ImageButton dateButton = findViewById(ResourceIds.dateButton);
		dateButton.setOnClickListener(this::onDatePickClick);

		final String action = intent.getAction();
		// INSERT_OR_EDIT duplicates a record: it loads the row named by the "dublicateUri" extra
		// but stays in insert mode.
		if (Intent.ACTION_INSERT_OR_EDIT.equals(action))
		{
			editMode = 1;
			recordUri = Uri.parse(intent.getStringExtra("dublicateUri"));
		}
		else if (Intent.ACTION_EDIT.equals(action))
		{
			editMode = 0;
			recordUri = intent.getData();
		}
		else if (Intent.ACTION_INSERT.equals(action))
		{
			editMode = 1;
		}
		else
		{
			Log.e("HomeBuh", "Unknown action, exiting");
			finish();
			return;
		}

		// Fills the spinner before the record is loaded, then again after selectedAccountId is
		// set, so the saved account can be selected.
		populateAccountSpinner();
		// Get the record
		Cursor cursor;
		if (recordUri != null)
		{
			cursor = getContentResolver().query(recordUri, projection, null, null, null);

			if (cursor == null)
			{
				Log.e("HomeBuh", "Record not found, exiting");
				finish();
				return;
			}

			try
			{
				if (cursor.moveToFirst())
				{
					if (!cursor.isNull(1))
						noteInput.setTextKeepState(cursor.getString(1));
					if (!cursor.isNull(3))
						dateField.setText(AppUtils.formatTimestamp(this, cursor.getLong(3)));
					if (!cursor.isNull(2))
						moneyField.setText(AppUtils.formatNumber(cursor.getDouble(2), AppUtils.getCurrencyDecimals(this, cursor.getLong(4)).get(0)));
					if (!cursor.isNull(5))
						rateField.setText(AppUtils.formatNumber(cursor.getDouble(5), AppUtils.getCurrencyDecimals(this, cursor.getLong(4)).get(1)));
					selectedAccountId = cursor.getString(6);
					populateAccountSpinner();
					selectSpinnerById(accountSpinner, cursor.getLong(6));
				}
			}
			finally
			{
				cursor.close();
			}
		}
		else
		{
			// New entry: today's date in the locale format, zero money, and the account taken from
			// the parent record's Account_id.
			java.text.DateFormat df = DateFormat.getDateFormat(this);
			String badgeString = df.format(Calendar.getInstance().getTime());
			dateField.setText(badgeString);
			moneyField.setText(AppUtils.formatNumber(0, AppUtils.getCurrencyDecimals(this, Long.parseLong(getCurrentCurrency())).get(0)));
			final String cicleId = intent.getStringExtra(isCreditorsBack?"CiklCred":"CiklDebt");
			cursor = getContentResolver().query(Uri.withAppendedPath(isCreditorsBack?HomeBuhContract.CreditorsContract.contentUri:HomeBuhContract.DebtorsContract.contentUri, cicleId), null, null, null, null);
			if (cursor!=null) {
				if (cursor.moveToFirst()) {
					selectSpinnerById(accountSpinner, cursor.getLong(cursor.getColumnIndex("Account_id")));
				}
				cursor.close();
			}

		}
		moneyField.requestFocus();

		// Clearing recordUri makes the duplicate save as a new row rather than overwrite its
		// source, and its date is reset to today.
		if (Intent.ACTION_INSERT_OR_EDIT.equals(action))
		{
			recordUri = null;
			java.text.DateFormat df = DateFormat.getDateFormat(this);
			String badgeString = df.format(Calendar.getInstance().getTime());
			dateField.setText(badgeString);
		}

		// Runs last, so restored values override both loaded and default values.
		if (savedInstanceState != null)
		{
			noteInput.setTextKeepState(savedInstanceState.getString("note"));
			dateField.setTextKeepState(savedInstanceState.getString("mydate"));
			moneyField.setTextKeepState(savedInstanceState.getString("mymoney"));
			rateField.setTextKeepState(savedInstanceState.getString("rate"));
			selectSpinnerById(accountSpinner, savedInstanceState.getLong("account"));
		}
		// The save handler keeps the launch intent, which it needs for the insert URI and the
		// parent id extra.
		findViewById(ResourceIds.saveButton).setOnClickListener(v -> saveRecord(intent,v));

		findViewById(ResourceIds.cancelButton).setOnClickListener(this::onCancelClick);

	}

	@Override
	public void onBackPressed() {
		// Back takes the same path as the cancel button.
		findViewById(ResourceIds.cancelButton).callOnClick();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// The delete item is added only in edit mode, the only mode where recordUri names an
		// existing row.
		if (editMode == 0)
		{
			menu.add(0, 17, 0, StringIds.delete).setShortcut('1', 'd').setIcon(AppUtils.loanTypeId);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case 17:
			// Asks for confirmation before deleting the row being edited; super still handles the
			// item afterwards.
			confirmDelete(recordUri);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// noteInput stays null until initAfterLogin assigns it, so the note is saved only after
		// that.
		if (noteInput != null)
			outState.putString("note", noteInput.getText().toString());
		super.onSaveInstanceState(outState);
	}

}
