/*
 * Lets the user choose an optional account, start date and end date as filter criteria, each
 * switched on by its own checkbox, and returns the chosen ones as result extras under the keys
 * "account", "mydatefrom" and "mydateto". initAfterLogin finds and disables the widgets, fills
 * both date fields with today, then restores checkbox states and values from saved state or,
 * failing that, the launching intent's extras. The date buttons open managed dialogs 2 and 3,
 * which onCreateDialog builds and onPrepareDialog refreshes from the field text, and the picker
 * callbacks write the chosen date back in the locale's short date format. onSaveInstanceState
 * writes the date keys, so a restore reads saved state the same way it reads incoming extras.
 */
package com.midabex.homebuh.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.R;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.homebuh.util.DateFormats;

import java.util.Calendar;

@SuppressLint("NewApi")
public class AccountFilter extends BaseActivity {

	/**
	 * Holds a date in the locale's short date format; applyFilter, the dialogs and
	 * onSaveInstanceState all read it as text.
	 */
	public EditText dateToEdit = null;

	public EditText dateFromEdit = null;

	/**
	 * When true, initAfterLogin skips setContentView, so the findViewById lookups run against
	 * whatever layout is already set.
	 */
	public Boolean keepLayout = false;

	public CheckBox accountCheckBox;
	public CheckBox dateFromCheckBox;
	public CheckBox dateToCheckBox;

	/**
	 * Builds a Calendar for the picked day (monthOfYear is zero-based, as DatePicker supplies it)
	 * and writes it in the same format that onCreateDialog and onPrepareDialog parse back.
	 */
	private void setDateFrom(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, monthOfYear, dayOfMonth);
		dateFromEdit.setText(DateFormat.getDateFormat(this).format(
				cal.getTime()));
	}

	private void setDateTo(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, monthOfYear, dayOfMonth);
		dateToEdit.setText(DateFormat.getDateFormat(this).format(cal.getTime()));
	}

	/**
	 * The spinner is editable only while the box is checked; applyFilter decides inclusion from
	 * the checkbox, not from the spinner's enabled state.
	 */
	private void onAccountToggled(final CompoundButton buttonView, final boolean isChecked){
		accountSpinner.setEnabled(isChecked);
	}

	/**
	 * The field and its picker button are enabled together, so a date can only be typed or picked
	 * while it counts toward the filter.
	 */
	private void onDateFromToggled(final CompoundButton buttonView, final boolean isChecked){
		dateFromEdit.setEnabled(isChecked);
		findViewById(R.id.dateFromButton).setEnabled(isChecked);
	}
	/**
	 * Id 2 selects the from-date case in onCreateDialog and onPrepareDialog.
	 */
	private void showDateFromPicker(final View view){
		showDialog(2);
	}

	private void onDateToToggled(final CompoundButton buttonView, final boolean isChecked){
		dateToEdit.setEnabled(isChecked);
		findViewById(R.id.dateToButton).setEnabled(isChecked);
	}
	/**
	 * Id 3 selects the to-date case in onCreateDialog and onPrepareDialog.
	 */
	private void showDateToPicker(final View view){
		showDialog(3);
	}

	/**
	 * Parsing checked dates is a validation step only; the bundle carries the field text, not the
	 * parsed seconds. Any parse exception shows an alert and returns, leaving the activity open. A
	 * checked date whose parse yields 0 is left out, e.g. from-box checked and parse result 0
	 * means no "mydatefrom" key.
	 */
	private void applyFilter(final View view) {
		// parse the enabled dates before returning the filter
		long dateFrom = 0;
		long dateTo = 0;

		try {
			if (dateFromCheckBox.isChecked()) {
				dateFrom = AppUtils.parseDateToSeconds(AccountFilter.this,
                        dateFromEdit.getText().toString()).longValue();
			}
			if (dateToCheckBox.isChecked()) {
				dateTo = AppUtils.parseDateToSeconds(AccountFilter.this,
                        dateToEdit.getText().toString()).longValue();
			}
		} catch (Exception err) {
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(AccountFilter.this);
			dlgAlert.setMessage(R.string.parseErrorMessage);
			dlgAlert.setNeutralButton(R.string.neutralButtonText,
					null);
			AlertDialog dialog = dlgAlert.show();
			dialog.setOwnerActivity(AccountFilter.this);
			return;
		}

		// An unchecked criterion produces no key at all, which is what initAfterLogin's
		// containsKey checks expect when restoring.
		Bundle args = new Bundle();
		if (accountCheckBox.isChecked()) {
		    // For a cursor-backed spinner, getSelectedItemId returns the selected row's _id value.
		    args.putLong("account", accountSpinner.getSelectedItemId());
		}
		if (dateFromCheckBox.isChecked() && (dateFrom != 0)) {
		    args.putString("mydatefrom", dateFromEdit.getText().toString());
		}
		if (dateToCheckBox.isChecked() && (dateTo != 0)) {
		    args.putString("mydateto", dateToEdit.getText().toString());
		}

		// Cancel finishes without calling setResult, so only this path reports RESULT_OK.
		setResult(RESULT_OK, new Intent().putExtras(args));
		finish();
	}

	private void cancel(final View view) {
		finish();
	}

	/**
	 * Listeners are attached before the saved values are restored, so the setChecked(true) calls
	 * below fire the toggle handlers and re-enable the matching widgets.
	 */
	@Override
	public void initAfterLogin(Bundle savedInstanceState) {
		super.initAfterLogin(savedInstanceState);

		setTitle(R.string.titleString);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Intent intent = getIntent();

		if (! keepLayout) {
			setContentView(R.layout.accountfilter);
		}

		// Each block is guarded by a null check, so a layout without the account spinner skips
		// account handling and accountCheckBox stays null, which later code tests for.
		accountSpinner = findViewById(R.id.account);
		if (accountSpinner != null) {
			accountSpinner.setEnabled(false);
			accountCheckBox = findViewById(R.id.accountCheckBox);
			accountCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAccountToggled(buttonView, isChecked));

			populateAccountSpinner();
		}

		dateFromEdit = findViewById(R.id.dateFrom);
		dateFromEdit.setSelectAllOnFocus(true);
		if (dateFromEdit != null) {
			dateFromEdit.setEnabled(false);
			findViewById(R.id.dateFromButton).setEnabled(false);
			dateFromCheckBox = findViewById(R.id.dateFromCheckBox);
			dateFromCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onDateFromToggled(buttonView, isChecked));
			findViewById(R.id.dateFromButton).setOnClickListener(view -> showDateFromPicker(view));
		}

		dateToEdit = findViewById(R.id.dateTo);
		dateToEdit.setSelectAllOnFocus(true);
		if (dateToEdit != null) {
			dateToEdit.setEnabled(false);
			findViewById(R.id.dateToButton).setEnabled(false);
			dateToCheckBox = findViewById(R.id.dateToCheckBox);
			dateToCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onDateToToggled(buttonView, isChecked));
			findViewById(R.id.dateToButton).setOnClickListener(view -> showDateToPicker(view));
		}

		// Saved state takes precedence over launch extras; both use the same keys.
		final Bundle args = savedInstanceState == null ? intent.getExtras()
                : savedInstanceState;

		// Today's date is the default text for both fields and is overwritten below only when the
		// matching key is present.
		String format = DateFormat.getDateFormat(this).format(
				Calendar.getInstance().getTime());

		if (dateFromEdit != null) {
			dateFromEdit.setText(format);
		}

		if (dateToEdit != null) {
			dateToEdit.setText(format);
		}

		if (args != null) {
			if (accountCheckBox != null) {
				if (args.containsKey("account")) {
					accountCheckBox.setChecked(true);
					selectSpinnerById(accountSpinner, args.getLong("account"));
				} else {
					accountCheckBox.setChecked(false);
				}
			}

			if (dateFromEdit != null) {
				if (args.containsKey("mydatefrom")) {
					dateFromCheckBox.setChecked(true);
					// setTextKeepState replaces the text while keeping the field's selection and
					// cursor state.
					dateFromEdit.setTextKeepState(args.getString("mydatefrom"));
				} else {
					dateFromCheckBox.setChecked(false);
				}
			}

			if (dateToEdit != null) {
				if (args.containsKey("mydateto")) {
					dateToCheckBox.setChecked(true);
					dateToEdit.setTextKeepState(args.getString("mydateto"));
				} else {
					dateToCheckBox.setChecked(false);
				}
			}
		}

		findViewById(R.id.ok).setOnClickListener(view -> applyFilter(view));

		findViewById(R.id.cancel).setOnClickListener(view -> cancel(view));
	}

	/**
	 * Back is routed through the Cancel button, so it behaves exactly like Cancel: callOnClick
	 * from API 15, performClick before it.
	 */
	@Override
	public void onBackPressed() {
		if (Build.VERSION.SDK_INT >= 15) {
			findViewById(R.id.cancel).callOnClick();
		} else {
			findViewById(R.id.cancel).performClick();
		}
	}

	/**
	 * Seeds the picker with the date parsed from the field; if parsing fails the stack trace is
	 * printed and the Calendar keeps today's date. The dialog uses a Holo light dialog theme
	 * wrapper when isSamsungLegacy() returns true, otherwise the activity itself.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case 2: {
			Calendar cal = Calendar.getInstance();
			try {
				cal.setTime(DateFormat.getDateFormat(this)
						.parse(dateFromEdit.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			ContextWrapper wrapper = this;
			if (isSamsungLegacy()) {
				wrapper = new androidx.appcompat.view.ContextThemeWrapper(this,
						android.R.style.Theme_Holo_Light_Dialog);
			}
			return new DatePickerDialog(wrapper,
										(view, year, monthOfYear, dayOfMonth) -> setDateFrom(view, year, monthOfYear, dayOfMonth),
										cal.get(java.util.Calendar.YEAR),
                    cal.get(java.util.Calendar.MONTH),
                    cal.get(java.util.Calendar.DAY_OF_MONTH));
        }
		case 3: {
			Calendar cal = Calendar.getInstance();
			try {
				cal.setTime(DateFormat.getDateFormat(this)
						.parse(dateToEdit.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			ContextWrapper wrapper = this;
			if (isSamsungLegacy()) {
				wrapper = new androidx.appcompat.view.ContextThemeWrapper(this,
									  android.R.style.Theme_Holo_Light_Dialog);
			}
			return new DatePickerDialog(wrapper,
										(view, year, monthOfYear, dayOfMonth) -> setDateTo(view, year, monthOfYear, dayOfMonth),
										cal.get(java.util.Calendar.YEAR),
										cal.get(java.util.Calendar.MONTH),
										cal.get(java.util.Calendar.DAY_OF_MONTH));
		}
		}
		// Any id other than 2 or 3 goes to the default handling.
		return super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {
        // changeCursor(null) closes the adapter's current cursor, releasing the account query
        // before the activity is destroyed.
        if (accountSpinner != null) {
            SimpleCursorAdapter adapter = (SimpleCursorAdapter) accountSpinner
					.getAdapter();

            if (adapter != null) {
                adapter.changeCursor(null);
            }
        }

		super.onDestroy();
	}

	/**
	 * Managed dialogs are created once and reused, so this resyncs the picker with the current
	 * field text each time it is shown, with the same fall-back to today on a parse error.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		case 2: {
			Calendar cal = Calendar.getInstance();
			try {
				cal.setTime(DateFormat.getDateFormat(this)
						.parse(dateFromEdit.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			DatePickerDialog dPicker = (DatePickerDialog) dialog;
			dPicker.updateDate(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			break;
		}
		case 3: {
			Calendar cal = Calendar.getInstance();
			try {
				cal.setTime(DateFormat.getDateFormat(this)
						.parse(dateToEdit.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			DatePickerDialog dPicker = (DatePickerDialog) dialog;
			dPicker.updateDate(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			break;
		}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Guarantees no "account" key when its box is unchecked; date keys are written only for
		// checked boxes, matching the restore logic.
		if (accountCheckBox != null && ! accountCheckBox.isChecked()) {
			outState.remove("account");
		}
		if (dateFromCheckBox != null && dateFromCheckBox.isChecked()) {
			outState.putString("mydatefrom", dateFromEdit.getText().toString());
		}
		if (dateToCheckBox != null && dateToCheckBox.isChecked()) {
			outState.putString("mydateto", dateToEdit.getText().toString());
		}
	}

	/**
	 * Closes any previous cursor first, then queries all accounts and binds the "Account" column
	 * to the spinner text.
	 */
	@Override
	public void populateAccountSpinner() {
        if (accountSpinner != null) {
            SimpleCursorAdapter adapter = (SimpleCursorAdapter) accountSpinner
					.getAdapter();

            if (adapter != null) {
                adapter.changeCursor(null);
            }
        }

        Cursor c = getContentResolver().query(
                HomeBuhContract.AccountsContract.contentUri, AppUtils.ACCOUNT_COLUMNS, null, null,
                null);

        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_spinner_item, c, new String[]{"Account"},
				new int[]{android.R.id.text1}) {
        	@Override
        	public void bindView(View view, Context context, Cursor cursor) {
        		TextView txt = ((TextView) view);
        		txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        		// Padding of 3 dp converted to pixels with rounding: density 2.0 gives
        		// 3*2+0.5=6.5, cast to 6; rows with a null column 2 get no padding.
        		txt.setCompoundDrawablePadding(cursor.isNull(2) ? 0 : (int) (3 * density + 0.5f));
        		// A left icon is shown only when column 2 is non-null and its code, converted by
        		// DateFormats.toOldCode and mapped by AppUtils.mapMenuId, gives a non-null
        		// resource id.
        		txt.setCompoundDrawablesWithIntrinsicBounds(cursor.isNull(2) || AppUtils.mapMenuId(DateFormats.toOldCode(cursor.getInt(2))) == null ? null : getResources().getDrawable(AppUtils.mapMenuId(DateFormats.toOldCode(cursor.getInt(2)))), null, null, null);
        		// The superclass call binds the "Account" text after the icon is set.
        		super.bindView(view, context, cursor);
        	}
        };
        adapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
        accountSpinner.setAdapter(adapter);
    }
}
