/*
 * Filter screen for the creditor or debtor list, chosen by the first path segment of the intent
 * data ("Creditors" or anything else). It fills a name spinner from the matching category table
 * and a two-entry status spinner; each is enabled only while its checkbox is ticked. Start-up
 * values come from the saved state or, if there is none, from the intent extras. Apply validates
 * the dates and returns a Bundle of the ticked criteria through setResult, using the same "fio"
 * and "status" keys, so a previous result can prefill the screen.
 */
package com.midabex.homebuh.filter;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ui.activity.AccountFilter;
import com.midabex.homebuh.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditorsFilter extends AccountFilter {
    private static final String[] CATEGORY_PROJECTION = new String[]{
            "_id",
            "Category"};
    public CheckBox fioCheck;
    public CheckBox statusCheck;
    private Spinner fioSpinner;
    private Spinner statusSpinner;
    /**
     * true unless the intent data names another table; it chooses the category URI, the checkbox
     * label and the returned "isCreditors" flag.
     */
    Boolean isCreditors = true;

    /**
     * changeCursor(null) on the old adapter closes its cursor before a new one is queried. The
     * spinner's item ids are the category _id values, which "fio" stores.
     */
    private void loadCategories() {
        if (fioSpinner != null) {
            SimpleCursorAdapter oldAdapter = (SimpleCursorAdapter) fioSpinner.getAdapter();
            if (oldAdapter != null) {
                oldAdapter.changeCursor(null);
            }
        }
        Cursor cursor = getContentResolver().query(isCreditors ? HomeBuhContract.CategoryContract.categoryCreditorsUri : HomeBuhContract.CategoryContract.categoryDebtorsUri, CATEGORY_PROJECTION,
                null, null, null);

        // Create a simple cursor adapter for the categories and apply it to the spinner
        SimpleCursorAdapter spinnerAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, cursor,
                new String[]{"Category"}, new int[]{android.R.id.text1});
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fioSpinner.setAdapter(spinnerAdapter);
    }

    /**
     * Position 0 is open and 1 is closed; the filter returns the position, not the map's _id
     * value.
     */
    private void loadStatusSpinner() {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("DebtStatus", getText(StringIds.debtStatusOpen));
        map.put("_id", 0L);
        data.add(map);

        map = new HashMap<String, Object>();
        map.put("DebtStatus", getText(StringIds.debtStatusClosed));
        map.put("_id", 1L);
        data.add(map);

        SimpleAdapter adapterStatus = new SimpleAdapter(this, data, android.R.layout.simple_spinner_item, new String[]{"DebtStatus"}, new int[]{android.R.id.text1});
        adapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterStatus.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                TextView tv = (TextView) view;
                tv.setText(textRepresentation);
                return true;
            }
        });
        statusSpinner.setAdapter(adapterStatus);
    }

    @Override
    public void initAfterLogin(Bundle savedInstanceState) {
        keepLayout = true;
        setContentView(ResourceIds2.creditorsFilter);
        super.initAfterLogin(savedInstanceState);

        Intent i = getIntent();
        Uri data = i.getData();
        if (data != null) {
            // Only an exact "Creditors" first segment keeps creditor mode; any other segment
            // switches to debtors.
            isCreditors = data.getPathSegments().get(0).equals("Creditors");
        }

        fioSpinner = findViewById(ResourceIds.spinnerFIO);
        fioSpinner.setEnabled(false);
        fioCheck = findViewById(ResourceIds.checkBoxFIO);
        fioCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fioSpinner.setEnabled(isChecked);
            }
        });
        if (!isCreditors)
            fioCheck.setText(StringIds.debtorName);

        statusSpinner = findViewById(ResourceIds.spinnerStatus);
        statusSpinner.setEnabled(false);
        statusCheck = findViewById(ResourceIds.checkBoxStatus);
        statusCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                statusSpinner.setEnabled(isChecked);
            }
        });

        loadCategories();
        loadStatusSpinner();

        // Without saved state the caller's extras are used, so an earlier filter result reopens
        // with its choices.
        if (savedInstanceState == null) {
            savedInstanceState = i.getExtras();
        }
        if (savedInstanceState != null) {
            // A present key means the criterion was active. Ticking the box also enables its
            // spinner through the listener set above.
            if (savedInstanceState.containsKey("fio")) {
                fioCheck.setChecked(true);
                selectSpinnerById(fioSpinner, savedInstanceState.getLong("fio"));
            } else
                fioCheck.setChecked(false);
            if (savedInstanceState.containsKey("status")) {
                statusCheck.setChecked(true);
                statusSpinner.setSelection(savedInstanceState.getInt("status"));
            } else
                statusCheck.setChecked(false);
        }

        findViewById(ResourceIds.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parsed dates only validate the input and drop a value that parses to 0; the
                // Bundle carries the raw text.
                Long dateFrom = 0L, dateTo = 0L;
                try {
                    if (dateFromCheckBox.isChecked()) {
                        dateFrom = AppUtils.parseDateToSeconds(CreditorsFilter.this, dateFromEdit.getText().toString());
                    }
                    if (dateToCheckBox.isChecked()) {
                        dateTo = AppUtils.parseDateToSeconds(CreditorsFilter.this, dateToEdit.getText().toString());
                    }
                } catch (Exception e) {
                    new AlertDialog.Builder(CreditorsFilter.this)
                            .setMessage(StringIds.errorDateFormat)
                            .setNeutralButton(StringIds.ok, null)
                            .show().setOwnerActivity(CreditorsFilter.this);
                    return;
                }
                Bundle bundle = new Bundle();
                if (accountCheckBox.isChecked()) {
                    bundle.putLong("account", accountSpinner.getSelectedItemId());
                }
                if (dateFromCheckBox.isChecked() && dateFrom != 0)
                    bundle.putString("mydatefrom", dateFromEdit.getText().toString());
                if (dateToCheckBox.isChecked() && dateTo != 0)
                    bundle.putString("mydateto", dateToEdit.getText().toString());
                // Only ticked criteria are put, so a missing key means no filter on that field.
                if (fioCheck.isChecked()) bundle.putLong("fio", fioSpinner.getSelectedItemId());
                if (statusCheck.isChecked())
                    bundle.putInt("status", statusSpinner.getSelectedItemPosition());
                bundle.putBoolean("isCreditors", isCreditors);
                setResult(RESULT_OK, new Intent().putExtras(bundle));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes the category cursor held by the spinner adapter.
        if (fioSpinner != null) {
            SimpleCursorAdapter adapter = (SimpleCursorAdapter) fioSpinner.getAdapter();
            if (adapter != null) {
                adapter.changeCursor(null);
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The views exist only after initAfterLogin. Unticked criteria are left out, so they
        // restore as unchecked.
        if (fioCheck != null) {
            if (fioCheck.isChecked())
                outState.putLong("fio", fioSpinner.getSelectedItemId());
            if (statusCheck.isChecked())
                outState.putInt("status", statusSpinner.getSelectedItemPosition());
        }
        super.onSaveInstanceState(outState);
    }

}
