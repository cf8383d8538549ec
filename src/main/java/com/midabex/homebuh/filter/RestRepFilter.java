/*
 * Extends the by-date report filter with the rest report's layout, title and apply handler. The
 * handler validates the date fields and may stop to show a user dialog. Otherwise it returns the
 * dates, the selected user id and the group-by-date choice as a RESULT_OK bundle.
 */
package com.midabex.homebuh.filter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.util.AppUtils;

public class RestRepFilter extends BydateRepFilter {
	
	
	@Override
    public void initAfterLogin(Bundle savedInstanceState) {
		
		// The layout is set once, guarded by keepLayout, before the inherited initialisation.
		if (!keepLayout) {
			keepLayout = true;
			setContentView(ResourceIds2.restReportFilterLayout);
		}
        super.initAfterLogin(savedInstanceState);

	    setTitle(StringIds.restReportTitle);
			
	    Intent intent = getIntent();

        if (savedInstanceState == null)
    	    savedInstanceState = getIntent().getExtras();
		

		// Execute the filtering process and set the result.
		findViewById(ResourceIds.applyButton).setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	    		Long dateFrom = 0L;
	    		Long dateTo   = 0L;
	    		try {
	    			if (dateFromCheckBox.isChecked()) dateFrom = AppUtils.parseDateToSeconds(RestRepFilter.this,dateFromEdit.getText().toString());
	    			if (dateToCheckBox.isChecked())   dateTo   = AppUtils.parseDateToSeconds(RestRepFilter.this,dateToEdit.getText().toString()); 
	    		} catch (Exception e) {
	    			new AlertDialog.Builder(RestRepFilter.this)
	    					.setMessage(StringIds.invalidDateMessage)
	    					.setNeutralButton(StringIds.okButton, null)
	    					.show()
	    					.setOwnerActivity(RestRepFilter.this);
	    			return;
	    		}
	    		// When the user spinner has a non-zero id and some user entry is unselected, the
	    		// first such entry becomes selectedUser, a dialog is shown and no result is
	    		// returned yet.
	    		if (RestRepFilter.this.userSpinner.getSelectedItemId()!=0) {
		    		for (ExpIncRepFilter.UserEntry userEntry : RestRepFilter.this.userEntries) {
		    			if (!userEntry.selected) {
		    				selectedUser = userEntry;
		    				showDialog(7);
		    				return;
		    			}
		    		}
	    		}
		    	Bundle bundle = new Bundle();
				// Dates that parse to 0 are left out; the texts, not the parsed seconds, are
				// returned.
				if (dateFromCheckBox.isChecked()&&(dateFrom!=0))
					bundle.putString("mydatefrom", dateFromEdit.getText().toString());
				if (dateToCheckBox.isChecked()&&(dateTo!=0))
					bundle.putString("mydateto", dateToEdit.getText().toString());
				// Both spinner ids are returned as they stand, including 0.
				bundle.putLong("user", (userSpinner.getSelectedItemId()));
		        bundle.putLong("groupbydate", (groupByDateSpinner.getSelectedItemId()));
				setResult(RESULT_OK, new Intent().putExtras(bundle));
				finish();
	        }
		});

	}




    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
