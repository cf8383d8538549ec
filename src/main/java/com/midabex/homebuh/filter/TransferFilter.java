/*
 * Collects a transfer filter of optional incoming account, outgoing account and date range,
 * returned as a RESULT_OK bundle. initAfterLogin sets the layout, runs the inherited setup and
 * fills both account spinners from the accounts content provider. It then checks each account box
 * whose key (accountin, accountout) is present in saved state or intent extras. Each spinner is
 * enabled only while its box is checked. The apply handler validates the dates and builds the
 * result, onSaveInstanceState keeps the checked accounts, and onDestroy releases both spinner
 * cursors.
 */
package com.midabex.homebuh.filter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ui.activity.AccountFilter;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.homebuh.util.DateFormats;

public class TransferFilter extends AccountFilter {
	/**
	 * When checked, the incoming account's id is returned under accountin.
	 */
	public CheckBox accountInCheckBox;
	public Spinner accountInSpinner;
	/**
	 * When checked, the outgoing account's id is returned under accountout.
	 */
	public CheckBox accountOutCheckBox;
	public Spinner accountOutSpinner;

    /**
     * Keeps the incoming-account spinner enabled only while its box is checked.
     */
    private void onAccountToggled(CompoundButton buttonView, boolean isChecked) {
		accountInSpinner.setEnabled(isChecked);
    }

    /**
     * Queries every account row and binds its Account column as the spinner text; the cursor stays
     * open while the adapter holds it and is released in onDestroy.
     */
    public void populateAccountInSpinner() {
        String[] projection = AppUtils.ACCOUNT_COLUMNS;
        Cursor accountInCursor = getContentResolver().query(HomeBuhContract.AccountsContract.contentUri, projection, null, null, null);

        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_spinner_item,
                accountInCursor,
                new String[]{"Account"},
                new int[]{android.R.id.text1}) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // Column 2 decides the icon: a null value gives no icon and no padding. Otherwise
                // the padding is 3 dp rounded to pixels, e.g. density 1.5 gives (int)(4.5 + 0.5) =
                // 5 px, and the icon comes from AppUtils.mapMenuId of DateFormats.toOldCode of
                // that value, with a null mapping leaving the row without an icon.
                TextView symbol = (TextView) view;
                symbol.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                // Think in dip, convert it to px and assign it to padding
                symbol.setCompoundDrawablePadding(cursor.isNull(2) ? 0 : (int) (3 * density + 0.5f));
                symbol.setCompoundDrawablesWithIntrinsicBounds(
                        cursor.isNull(2) || AppUtils.mapMenuId(DateFormats.toOldCode(cursor.getInt(2))) == null ? null
                                : getResources().getDrawable(AppUtils.mapMenuId(DateFormats.toOldCode(cursor.getInt(2)))),
                        null, null, null);
                super.bindView(view, context, cursor);
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountInSpinner.setAdapter(adapter);
    }

    /**
     * Same binding as populateAccountInSpinner, with its own cursor for the outgoing-account
     * spinner.
     */
    public void populateAccountOutSpinner() {
        String[] projection = AppUtils.ACCOUNT_COLUMNS;
        Cursor accountOutCursor = getContentResolver().query(HomeBuhContract.AccountsContract.contentUri, projection, null, null, null);

        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_spinner_item,
                accountOutCursor,
                new String[]{"Account"},
                new int[]{android.R.id.text1}) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                TextView symbol = (TextView) view;
                symbol.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                // Think in dip, convert it to px and assign it to padding
                symbol.setCompoundDrawablePadding(cursor.isNull(2) ? 0 : (int) (3 * density + 0.5f));
                symbol.setCompoundDrawablesWithIntrinsicBounds(
                        cursor.isNull(2) || AppUtils.mapMenuId(DateFormats.toOldCode(cursor.getInt(2))) == null ? null :
                                getResources().getDrawable(AppUtils.mapMenuId(DateFormats.toOldCode(cursor.getInt(2)))),
                        null, null, null);
                super.bindView(view, context, cursor);
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountOutSpinner.setAdapter(adapter);
    }

    @Override
    public void initAfterLogin(Bundle savedInstanceState) {
		// Unlike the other filters here, the layout is set unconditionally before the inherited
		// initialisation.
		keepLayout = true;
		setContentView(ResourceIds2.transferFilterLayout);
        super.initAfterLogin(savedInstanceState);

	    Intent intent = getIntent();

	    accountInSpinner = findViewById(ResourceIds.accountInSpinner);
	    // Both spinners start disabled; checking a box enables its spinner through the listener.
	    accountInSpinner.setEnabled(false);
	    accountInCheckBox = findViewById(ResourceIds.accountInCheckBox);
	    accountInCheckBox.setOnCheckedChangeListener((buttonView,isChecked) -> {
            onAccountToggled(buttonView,isChecked);
        });
        populateAccountInSpinner();

        // populate accountsOut spinner
        accountOutSpinner = findViewById(ResourceIds.accountOutSpinner);
        accountOutSpinner.setEnabled(false);
        accountOutCheckBox = findViewById(ResourceIds.accountOutCheckBox);
        accountOutCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	accountOutSpinner.setEnabled(isChecked);
	        }
	    });
        populateAccountOutSpinner();

        // load the values, if we are called with a filter or update condition set
        if (savedInstanceState == null)
    	    savedInstanceState = getIntent().getExtras();
	    if (savedInstanceState != null) {
    	    // A present key checks the box, which enables the spinner, and selects the saved id; a
    	    // missing key unchecks it.
    	    if (savedInstanceState.containsKey("accountin")) {
	    	    accountInCheckBox.setChecked(true);
		    	selectSpinnerById(accountInSpinner, savedInstanceState.getLong("accountin"));
	        } else {
    	    	accountInCheckBox.setChecked(false);
	        }
    	    if (savedInstanceState.containsKey("accountout")) {
	    	    accountOutCheckBox.setChecked(true);
	    	    selectSpinnerById(accountOutSpinner, savedInstanceState.getLong("accountout"));
	        } else {
    	    	accountOutCheckBox.setChecked(false);
	        }
	    }

        // Execute the filtering process and set the result.
        findViewById(ResourceIds.applyButton).setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	    		// Any parse exception shows a dialog and keeps the screen open with no result;
	    		// dates that parse to 0 are left out, and the raw texts, not seconds, are
	    		// returned.
	    		Long dateFrom = 0L;
	    		Long dateTo   = 0L;
	    		try {
	    			if (dateFromCheckBox.isChecked()) dateFrom = AppUtils.parseDateToSeconds(TransferFilter.this,dateFromEdit.getText().toString());
	    			if (dateToCheckBox.isChecked())   dateTo   = AppUtils.parseDateToSeconds(TransferFilter.this,dateToEdit.getText().toString()); 
	    		} catch (Exception e) {
	    			new AlertDialog.Builder(TransferFilter.this)
	    					.setMessage(StringIds.invalidDateMessage)
	    					.setNeutralButton(StringIds.okButton, null)
	    					.show()
	    					.setOwnerActivity(TransferFilter.this);
	    			return;
	    		}
	    		Bundle bundle = new Bundle();
	    		if (accountInCheckBox.isChecked())
	    			bundle.putLong("accountin",accountInSpinner.getSelectedItemId());
	    		if (accountOutCheckBox.isChecked())
	    			bundle.putLong("accountout",accountOutSpinner.getSelectedItemId());
	    		if (dateFromCheckBox.isChecked()&&(dateFrom!=0))
	    			bundle.putString("mydatefrom", dateFromEdit.getText().toString());
	    		if (dateToCheckBox.isChecked()&&(dateTo!=0))
	    			bundle.putString("mydateto", dateToEdit.getText().toString());
	    		setResult(RESULT_OK, new Intent().putExtras(bundle));

	    		finish();
	        }
			});

	}

	/**
	 * changeCursor(null) closes each adapter's old cursor, so the account cursors are closed with
	 * the activity; the null checks cover a destroy before initAfterLogin built the spinners.
	 */
	@Override
	protected void onDestroy() {
    	if (accountInSpinner!=null) {
	    	SimpleCursorAdapter adapter = (SimpleCursorAdapter) accountInSpinner.getAdapter();
    		if (adapter!= null) adapter.changeCursor(null);
    	}
    	if (accountOutSpinner!=null) {
	    	SimpleCursorAdapter adapter = (SimpleCursorAdapter) accountOutSpinner.getAdapter();
    		if (adapter!= null) adapter.changeCursor(null);
    	}
    	super.onDestroy();
	}

	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Account ids are saved only for checked boxes, which initAfterLogin reads back by key
    	// presence; the null check skips this before the spinners exist.
    	if (accountInSpinner!=null) {
	    	if (accountInCheckBox.isChecked())
		    	outState.putLong("accountin", accountInSpinner.getSelectedItemId());
	    	if (accountOutCheckBox.isChecked())
		    	outState.putLong("accountout", accountOutSpinner.getSelectedItemId());
        }
	    super.onSaveInstanceState(outState);
    }
}
