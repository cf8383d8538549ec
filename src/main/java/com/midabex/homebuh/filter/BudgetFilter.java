/*
 * Collects a budget filter, a single month plus the category and subcategory choices from
 * ExpensesFilter, and returns them to the caller as Intent extras. initAfterLogin sets the budget
 * layout before the superclass init runs, then restores the period from saved state or intent
 * extras. The period button opens a month slider dialog, and onPeriodPicked stores the chosen
 * month in the shared period field. The OK button packs the ticked filters into the result. period
 * is saved across recreation only while its check box is ticked.
 */
package com.midabex.homebuh.filter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.midabex.homebuh.MonthDateSlider;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.util.AppUtils;

import java.util.Calendar;
import java.util.Date;

public class BudgetFilter extends ExpensesFilter {
  private Button periodButton;
  public CheckBox periodCheckBox;

  private static final int CATEGORY_DIALOG = 5;

  public Date period = null;

  /**
   * Bound when the instance is built and handed to MonthDateSlider in onCreateDialog.
   */
  private DateSlider.OnDateSetListener dateListener = this::onPeriodPicked;

  private void onCategoryClearClick(View view) {
    showDialog(CATEGORY_DIALOG);
  }

  private void onSubcategoryClearClick(View view) {
    Bundle bundle = new Bundle();
    // The period key is written only when the box is ticked and a date exists.
    if (periodCheckBox.isChecked()) if (period != null) bundle.putLong(
      "period", period.getTime());

    if (categoryCheckBox.isChecked()) {
      bundle.putLong("category", categoryView.selectedId);
      // When the id is Long.MIN_VALUE, the typed text is also sent under category_text.
      if (categoryView.selectedId == Long.MIN_VALUE) bundle.putString(
        "category_text", categoryView.getText().toString());
    }

    // A Long.MIN_VALUE subcategory id with empty text sends neither key, so no subcategory reaches
    // the caller; any other id is sent alone.
    if (subcategoryCheckBox.isChecked()) if (subcategoryView.selectedId == Long.MIN_VALUE) {
      if (subcategoryView.getText().toString() != null && subcategoryView.getText().toString().length() > 0) {
        bundle.putString(
          "subcategory_text", subcategoryView.getText().toString());
        bundle.putLong(
          "subcategory", subcategoryView.selectedId);
      }
    } else bundle.putLong("subcategory", subcategoryView.selectedId);

    bundle.putBoolean(
      "isExpenses", showAllCategories);
    setResult(RESULT_OK, new Intent().putExtras(bundle));
    finish();
  }

  private void onPeriodPicked(DateSlider slider, Calendar calendar) {
    // Keep only year and month; the period starts on the first day.
    Calendar cal = Calendar.getInstance(AppUtils.UTC_ZONE);
    // clear() zeroes the time fields, so picking 17 March yields 1 March 00:00 UTC.
    cal.clear();
    cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
    cal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
    cal.set(Calendar.DAY_OF_MONTH, 1);
    period = cal.getTime();
    updatePeriodLabel();
  }

  private void onPeriodCheckedChanged(CompoundButton button, boolean checked) {
    periodButton.setEnabled(checked);
  }

  @Override
  public void initAfterLogin(Bundle savedInstanceState) {
    // Layout and flag are set before super.initAfterLogin so the superclass works on the budget
    // views.
    keepLayout = true;
    setContentView(ResourceIds2.budgetFilterLayout);
    super.initAfterLogin(savedInstanceState);
    Intent intent = getIntent();
    periodButton = findViewById(ResourceIds.budgetPeriodButton);
    // The button stays disabled unless setChecked(true) below changes the box state and fires
    // onPeriodCheckedChanged; setChecked(false) on an unticked box fires nothing.
    periodButton.setEnabled(false);
    periodButton.setOnClickListener(this::onCategoryClearClick);
    periodCheckBox = findViewById(ResourceIds.budgetPeriodCheck);
    periodCheckBox.setOnCheckedChangeListener(this::onPeriodCheckedChanged);
    Bundle b = savedInstanceState;
    if (b == null) b = intent.getExtras();
    // Defaults to today, so the label shows the current month even when no period was passed.
    period = AppUtils.getCurrentDate();
    if (b != null) {
      if (b.containsKey("period")) {
        periodCheckBox.setChecked(true);
        period = new Date(b.getLong("period"));
      } else {
        periodCheckBox.setChecked(false);
      }
    }
    updatePeriodLabel();
    findViewById(ResourceIds.okButton).setOnClickListener(this::onSubcategoryClearClick);
  }

  @SuppressLint("SetTextI18n")
  public void updatePeriodLabel(){
    Calendar cal = Calendar.getInstance(AppUtils.UTC_ZONE);
    cal.setTime(period);
    int year = cal.get(Calendar.YEAR);
    String currMonthName = AppUtils.monthNames[cal.get(Calendar.MONTH)];
    periodButton.setText(currMonthName + " " + year);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    if (id == CATEGORY_DIALOG) {
      // period is read in UTC to get its month, then rebuilt in the default zone on day 15, which
      // stays inside that month under any offset.
      Calendar cur = Calendar.getInstance();
      Calendar calendar = Calendar.getInstance(AppUtils.UTC_ZONE);
      calendar.setTime(period);
      cur.clear();
      cur.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
      cur.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
      cur.set(Calendar.DAY_OF_MONTH, 15);
      MonthDateSlider ds = new MonthDateSlider(this, dateListener, cur);
      return ds;
    }
    return null;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // periodCheckBox is null until initAfterLogin assigns it.
    if (periodCheckBox != null && periodCheckBox.isChecked())
      outState.putLong("period", period.getTime());
    super.onSaveInstanceState(outState);
  }
}
