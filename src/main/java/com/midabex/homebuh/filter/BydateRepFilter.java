/*
 * Builds the filter for a by-date report, adding a group-by-date choice to ExpIncRepFilter's date
 * range, period, user, currency and credit options. initAfterLogin sets this layout only if none
 * was set, runs the superclass init, fills the spinner with three fixed entries and restores the
 * saved choice. The OK handler validates the dates and user entries, then returns every choice as
 * Intent extras. onSaveInstanceState stores the spinner id under the same "groupbydate" key the
 * restore path reads.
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
import com.midabex.homebuh.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BydateRepFilter extends ExpIncRepFilter {
  public Spinner groupByDateSpinner;

  @Override
  public void initAfterLogin(Bundle savedInstanceState) {
    // A subclass that already set its own content view keeps it; raising the flag stops the
    // superclass replacing it as well.
    if (!keepLayout) {
      keepLayout = true;
      setContentView(ResourceIds2.bydateRepFilterLayout);
    }
    super.initAfterLogin(savedInstanceState);
    setTitle(StringIds.reportByDateTitle);
    Intent intent = getIntent();
    groupByDateSpinner = findViewById(ResourceIds.groupByDateSpinner);
    if (groupByDateSpinner != null) {
      ArrayList<Map<String, Object>> list = new ArrayList<>();
      HashMap<String, Object> d;
      d = new HashMap<>();
      d.put("spinner", getText(StringIds.groupByDateFirstItem));
      // SimpleAdapter reports each item's position as its id, so these _id values match positions
      // 0 to 2 and the returned groupbydate equals the position.
      d.put("_id", 0L);
      list.add(d);
      d = new HashMap<>();
      d.put("spinner", getText(StringIds.groupByDateSecondItem));
      d.put("_id", 1L);
      list.add(d);
      d = new HashMap<>();
      d.put("spinner", getText(StringIds.groupByDateThirdItem));
      d.put("_id", 2L);
      list.add(d);
      SimpleAdapter adapter = new SimpleAdapter(this,
              list,
              android.R.layout.simple_spinner_item,
              new String[]{"spinner"},
              new int[]{android.R.id.text1});
      adapter.setDropDownViewResource(
              android.R.layout.simple_spinner_dropdown_item);
      // Sets the string form of the text from getText; returning true skips the adapter's default
      // binding.
      adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
        @Override
        public boolean setViewValue(View view, Object data, String textRepresentation) {
          ((TextView) view).setText(textRepresentation);
          return true;
        }
      });
      groupByDateSpinner.setAdapter(adapter);
    }

    Bundle b = savedInstanceState;
    if (b == null) b = intent.getExtras();
    // Without the key the spinner keeps its first entry.
    if (b != null && groupByDateSpinner != null && b.containsKey("groupbydate")) {
      selectSpinnerById(groupByDateSpinner, b.getLong("groupbydate"));
    }

    findViewById(ResourceIds.okButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 0 means no date; a date that parses to 0 seconds is also left out below.
        Long mydatefrom = 0L;
        Long mydateto = 0L;
        try {
          if (dateFromCheckBox.isChecked()) {
            mydatefrom = AppUtils.parseDateToSeconds(
                    BydateRepFilter.this, dateFromEdit.getText().toString());
          }
          if (dateToCheckBox.isChecked()) {
            mydateto = AppUtils.parseDateToSeconds(
                    BydateRepFilter.this, dateToEdit.getText().toString());
          }
        } catch (Exception e) {
          // Any parse failure shows a message and returns without a result, leaving the screen
          // open.
          AlertDialog dialog = new AlertDialog.Builder(BydateRepFilter.this)
                  .setMessage(StringIds.invalidDateMessage)
                  .setNeutralButton(StringIds.dialogButtonText, null)
                  .show();
          dialog.setOwnerActivity(BydateRepFilter.this);
          return;
        }

        // With a specific user chosen, the first entry whose selected flag is false opens dialog 7
        // and the result is not sent.
        if (userSpinner.getSelectedItemId() != 0) for (UserEntry ue : userEntries) {
          if (!ue.selected) {
            selectedUser = ue;
            showDialog(7);
            return;
          }
        }

        Bundle bundle = new Bundle();
        if (dateFromCheckBox.isChecked()) if (mydatefrom != 0) {
          // The typed text is sent, not the parsed seconds.
          bundle.putString("mydatefrom", dateFromEdit.getText().toString());
        }
        if (dateToCheckBox.isChecked()) if (mydateto != 0) {
          bundle.putString("mydateto", dateToEdit.getText().toString());
        }
        bundle.putLong("groupbydate", groupByDateSpinner.getSelectedItemId());
        bundle.putLong("rep_period_type", periodSpinner.getSelectedItemId());
        bundle.putLong("user", userSpinner.getSelectedItemId());
        bundle.putLong("rep_cur", currencySpinner2.getSelectedItemId());
        // rep_period is added only when the period spinner is at position 1.
        if (periodSpinner.getSelectedItemPosition() == 1)
          bundle.putLong("rep_period", periodDate.getTime());
        bundle.putBoolean("usecred", creditCheck.isChecked());
        // The key contains spaces; readers must match it exactly.
        bundle.putBoolean("skip done cred", skipDoneCreditCheck.isChecked());
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
      }
    });
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // The spinner is null when the layout lacks it, and then nothing is saved.
    if (groupByDateSpinner != null)
      outState.putLong("groupbydate", groupByDateSpinner.getSelectedItemId());
    super.onSaveInstanceState(outState);
  }
}
