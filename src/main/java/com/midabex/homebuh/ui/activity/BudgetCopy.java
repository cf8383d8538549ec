/*
 * Lets the user pick a source month and a target month, then copies budget expense and/or income
 * entries between them through the content provider. Both periods are kept as Date values at the
 * first day of a month, midnight UTC. The two buttons open managed MonthDateSlider dialogs (ids 5
 * and 6), whose listeners turn the chosen month back into periodFrom or periodTo and refresh the
 * button labels. initAfterLogin restores the periods and checkboxes from saved state or launch
 * extras before drawing the labels. onCopyClick turns the periods into years and 1-based months
 * and runs an update on the copy URI for each checked box.
 */
package com.midabex.homebuh.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.MonthDateSlider;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.util.AppUtils;

import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("deprecation")
public class BudgetCopy extends BaseActivity {

    public CheckBox copyExpensesBox;
    public CheckBox copyIncomeBox;
    /**
     * Source and target months; both must be non-null whenever updatePeriodLabels, onCopyClick or
     * the dialogs run.
     */
    public Date periodFrom = null;
    public Date periodTo = null;
    private Button periodFromButton;
    private Button periodToButton;
    private DateSlider.OnDateSetListener fromListener = (arg0, arg1) -> onFromSelected(arg0, arg1);
    private DateSlider.OnDateSetListener toListener = (arg0, arg1) -> onToSelected(arg0, arg1);

    /**
     * Keeps only the picked year and month: day 17 of a month becomes day 1 of that month at 00:00
     * UTC, so a stored period depends on nothing else.
     */
    private void onFromSelected(DateSlider arg0, Calendar arg1) {
        Calendar period = Calendar.getInstance(AppUtils.UTC_ZONE);
        period.clear();
        period.set(Calendar.YEAR, arg1.get(Calendar.YEAR));
        period.set(Calendar.MONTH, arg1.get(Calendar.MONTH));
        period.set(Calendar.DAY_OF_MONTH, 1);
        periodFrom = period.getTime();

        updatePeriodLabels();
    }

    /**
     * Same normalisation as onFromSelected, applied to the target period.
     */
    private void onToSelected(DateSlider arg0, Calendar arg1) {
        Calendar period = Calendar.getInstance(AppUtils.UTC_ZONE);
        period.clear();
        period.set(Calendar.YEAR, arg1.get(Calendar.YEAR));
        period.set(Calendar.MONTH, arg1.get(Calendar.MONTH));
        period.set(Calendar.DAY_OF_MONTH, 1);
        periodTo = period.getTime();

        updatePeriodLabels();
    }

    /**
     * Managed dialogs are built once per id by onCreateDialog and then reused, so the slider opens
     * at the period that was current the first time it was shown.
     */
    private void showFromPicker(View v) {
        showDialog(5);
    }

    private void showToPicker(View v) {
        showDialog(6);
    }

    private void onCopyClick(View v) {
        ContentValues args;
        args = new ContentValues();

        // Calendar.MONTH counts from zero, hence the +1 below: a January period is sent as
        // monthfrom 1.
        Calendar period = Calendar.getInstance(AppUtils.UTC_ZONE);

        period.setTime(periodFrom);
        args.put("yearfrom", period.get(Calendar.YEAR));
        args.put("monthfrom", period.get(Calendar.MONTH) + 1);

        period.setTime(periodTo);
        args.put("yearto", period.get(Calendar.YEAR));
        args.put("monthto", period.get(Calendar.MONTH) + 1);

        // Each checked box sends its own update with the same arguments; with neither box checked
        // nothing is copied, but RESULT_OK is still returned.
        if (copyExpensesBox.isChecked())
            getContentResolver().update(HomeBuhContract.BudgetExpContract.copyUri, args, null, null);

        if (copyIncomeBox.isChecked())
            getContentResolver().update(HomeBuhContract.BudgetIncContract.copyUri, args, null, null);

        setResult(Activity.RESULT_OK, null);

        finish();
    }

    private void onCancelClick(View v) {
        finish();
    }

    @Override
    public void initAfterLogin(Bundle savedInstanceState) {
        setContentView(ResourceIds2.budgetCopy);

        super.initAfterLogin(savedInstanceState);
        setTitle(StringIds.budgetCopyTitle);

        Intent intent = getIntent();

        periodFromButton = findViewById(ResourceIds.resourceId2131362530);
        periodFromButton.setOnClickListener(v -> showFromPicker(v));

        periodToButton = findViewById(ResourceIds.resourceId2131362535);
        periodToButton.setOnClickListener(v -> showToPicker(v));

        copyExpensesBox = findViewById(ResourceIds.resourceId2131362057);
        copyIncomeBox = findViewById(ResourceIds.resourceId2131362058);

        Bundle extras;
        // Saved state takes precedence over the launch intent; both use the same keys.
        if (savedInstanceState == null) {
            extras = intent.getExtras();
        } else {
            extras = savedInstanceState;
        }

        // Defaults are today and the same day one month later; they are replaced whenever extras
        // exist.
        Calendar period = AppUtils.getTodayCalendar();

        periodFrom = period.getTime();
        period.add(Calendar.MONTH, 1);

        periodTo = period.getTime();

        // If extras exist but lack a key, getLong returns 0 and getBoolean returns false, so a
        // missing period becomes the epoch instant.
        if (extras != null) {
            periodFrom = new Date(extras.getLong("period_from"));
            periodTo = new Date(extras.getLong("period_to"));

            copyExpensesBox.setChecked(extras.getBoolean("copyexp"));
            copyIncomeBox.setChecked(extras.getBoolean("copyinc"));
        }

        updatePeriodLabels();

        findViewById(ResourceIds.resourceId2131361990).setOnClickListener(this::onCopyClick);
        findViewById(ResourceIds.resourceId2131361991).setOnClickListener(this::onCancelClick);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // These ids match the showDialog calls in showFromPicker (5) and showToPicker (6); any
        // other id returns null.
        switch (id) {
            case 5:
                // The slider gets a local-time calendar set to day 15 of the period's month; a
                // mid-month day keeps the same month whatever offset lies between UTC and local
                // time.
                Calendar today = Calendar.getInstance();

                Calendar period = Calendar.getInstance(AppUtils.UTC_ZONE);
                period.setTime(periodFrom);

                today.clear();
                today.set(Calendar.YEAR, period.get(Calendar.YEAR));
                today.set(Calendar.MONTH, period.get(Calendar.MONTH));
                today.set(Calendar.DAY_OF_MONTH, 15);

                dialog = new MonthDateSlider(this, fromListener, today);

                break;
            case 6:
                Calendar sliderDate = Calendar.getInstance();

                Calendar periodToCalendar = Calendar.getInstance(AppUtils.UTC_ZONE);
                periodToCalendar.setTime(periodTo);

                sliderDate.clear();
                sliderDate.set(Calendar.YEAR, periodToCalendar.get(Calendar.YEAR));
                sliderDate.set(Calendar.MONTH, periodToCalendar.get(Calendar.MONTH));
                sliderDate.set(Calendar.DAY_OF_MONTH, 15);

                dialog = new MonthDateSlider(this, toListener, sliderDate);

        }
        return dialog;
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        // Uses the same keys as the launch extras read in initAfterLogin, so a restore takes the
        // same path.
        if (periodFrom != null) out.putLong("period_from", periodFrom.getTime());
        if (periodTo != null) out.putLong("period_to", periodTo.getTime());
        if (copyExpensesBox != null) out.putBoolean("copyexp", copyExpensesBox.isChecked());
        if (copyIncomeBox != null) out.putBoolean("copyinc", copyIncomeBox.isChecked());
        super.onSaveInstanceState(out);
    }

    @SuppressLint("SetTextI18n")
    public void updatePeriodLabels() {

        Calendar period = Calendar.getInstance(AppUtils.UTC_ZONE);
        period.setTime(periodFrom);

        int year = period.get(Calendar.YEAR);
        periodFromButton.setText(AppUtils.monthNames[period.get(Calendar.MONTH)] + " " + year);

        period.setTime(periodTo);

        year = period.get(Calendar.YEAR);
        periodToButton.setText(AppUtils.monthNames[period.get(Calendar.MONTH)] + " " + year);
    }
}
