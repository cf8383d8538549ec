/*
 * Lets the user pick an optional date range and a digits option for the rate report and returns
 * them as a RESULT_OK bundle. initAfterLogin sets the layout, runs the inherited setup, fills the
 * digits spinner with two fixed rows and reselects a saved choice; onApplyClick validates the
 * dates and builds the result.
 */
package com.midabex.homebuh.filter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ui.activity.AccountFilter;
import com.midabex.homebuh.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RateReportFilter extends AccountFilter {
	/**
	 * Offers the two digits options; its selected item id is returned under the digits key.
	 */
	public Spinner periodSpinner;

	/**
	 * The result holds the date texts and the digits selection. A date that parses to 0 is left out, and a parse
	 * failure shows a dialog and keeps the screen open.
	 */
	private void onApplyClick(View v) {
		long dateFrom = 0;
		long dateTo   = 0;
		try {
			if (dateFromCheckBox.isChecked()) dateFrom = AppUtils.parseDateToSeconds(this,dateFromEdit.getText().toString());
			if (dateToCheckBox.isChecked())   dateTo   = AppUtils.parseDateToSeconds(this,dateToEdit.getText().toString()); 
		} catch (Exception e) {
			new AlertDialog.Builder(this)
					.setMessage(StringIds.invalidDateMessage)
					.setNeutralButton(StringIds.okButton, null)
					.show()
					.setOwnerActivity(RateReportFilter.this);
			return;
		}
		Bundle bundle = new Bundle();
		if (dateFromCheckBox.isChecked()&&(dateFrom!=0))
			bundle.putString("mydatefrom", dateFromEdit.getText().toString());
		if (dateToCheckBox.isChecked()&&(dateTo!=0))
			bundle.putString("mydateto", dateToEdit.getText().toString());
		// The id is 0 for the first row and 1 for the second.
		bundle.putLong("digits", periodSpinner.getSelectedItemId());
		setResult(RESULT_OK, new Intent().putExtras(bundle));
		finish();
	}

    @Override
    public void initAfterLogin(Bundle savedInstanceState) {
		
		// The layout is set once, guarded by keepLayout, before the inherited initialisation.
		if (!keepLayout) {
			keepLayout = true;
			setContentView(ResourceIds2.rateReportFilterLayout);
		}
        super.initAfterLogin(savedInstanceState);

	    setTitle(StringIds.rateReportTitle);
			
	    Intent intent = getIntent();

	    periodSpinner = findViewById(ResourceIds.periodSpinner);

	    // spinner adapter

	    List periodList = new ArrayList();
	    // SimpleAdapter reports a row's position as its item id, so these rows get ids 0 and 1,
	    // which match their _id entries; reordering the rows changes the ids that are returned and
	    // restored.
	    Map item2 = new HashMap();
	    item2.put("digits",getText(StringIds.digitsOptionZero));
	    item2.put("_id", 0L);
	    periodList.add(item2);
	    Map item3 = new HashMap();
        item3.put("digits",getText(StringIds.digitsOptionOne));
        item3.put("_id", 1L);
        periodList.add(item3);

	    SimpleAdapter simpleAdapter = new SimpleAdapter(this, periodList, android.R.layout.simple_spinner_item,
                new String[]{"digits"}, new int[]{android.R.id.text1});
	    simpleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Binds the text straight onto the row view and returns true so the adapter's default
        // binding is skipped.
        simpleAdapter.setViewBinder((view, data, text) -> {
            TextView symbol = (TextView) view;
            symbol.setText(text);
            return true;
        });
        periodSpinner.setAdapter(simpleAdapter);

        // load the values, if we are called with a filter or update condition set
	    if (savedInstanceState == null)
    	    savedInstanceState = getIntent().getExtras();
	    if (savedInstanceState != null) {
    	    // Without a saved digits value the spinner keeps its first row.
    	    if ((savedInstanceState.containsKey("digits"))) {
		    	selectSpinnerById(periodSpinner, savedInstanceState.getLong("digits"));
	        }
	    }


        // Execute the filtering process and set the result.
        findViewById(ResourceIds.applyButton).setOnClickListener(view -> onApplyClick(view));

    }
}
