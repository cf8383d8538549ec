/*
 * Clears financial records for one user account or for every user, based on which record-type
 * checkboxes are ticked and an optional date range inherited from AccountFilter. A Clear click
 * parses the dates and then either starts one ClearAccountTask for the current user or walks a
 * Users cursor. The walk pauses on each password-protected account to show a password dialog, and
 * that dialog can open a reminder dialog. The fields below carry state between those dialog
 * callbacks. Each task copies the checkbox states, deletes rows in the background, and the last
 * task to finish closes the activity.
 */
package com.midabex.homebuh.filter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ui.activity.AccountFilter;
import com.midabex.homebuh.util.AppUtils;

import java.util.ArrayList;

public class ClearDB extends AccountFilter {
    public CheckBox expensesCheck;
    public CheckBox incomesCheck;
    public CheckBox debtorsCheck;
    public CheckBox creditorsCheck;
    public CheckBox exchangeCheck;
    public CheckBox rateCheck;
    public CheckBox transferCheck;
    public CheckBox planCheck;
    public CheckBox budgetCheck;
    public RadioGroup usersGroup;
    /**
     * Users `_id` values collected during the account walk; once the cursor is exhausted, each one
     * gets its own ClearAccountTask.
     */
    ArrayList<String> pendingAccounts;
    /**
     * Range bounds in seconds from AppUtils.parseDateToSeconds; they are set only for a ticked
     * date checkbox and are spliced into the SQL filters.
     */
    Long dateFrom = 0L;
    Long dateTo = 0L;
    /**
     * Columns of the protected account the walk is paused on; dialogs 7 and 8 read them.
     */
    String protectedAccountId = null;
    String accountPassword = null;
    String remindQuestion = null;
    String remindAnswer = null;
    String protectedAccountName = null;
    /**
     * Users cursor shared by onClearClick and processNextAccount; the walk resumes from its
     * current row after each password check.
     */
    Cursor accountCursor = null;
    /**
     * Three states: null when no answer has been given yet or the dialog was cancelled, true or
     * false after OK is pressed in the password dialog.
     */
    Boolean passwordMatched = null;
    /**
     * Three states set by the reminder dialog: null for a wrong answer, "" for cancel, and the
     * stored password after a correct answer.
     */
    private String enteredPassword = null;

    /**
     * Deletes the ticked record types for one user id on a background thread while a spinner
     * dialog is shown.
     */
    private class ClearAccountTask extends AsyncTask<Void, Void, Void> {
        private final ProgressDialog progressDialog;
        public ClearDB activity;
        String accountName;
        Boolean clearExpenses;
        Boolean clearIncomes;
        Boolean clearDebtors;
        Boolean clearCreditors;
        Boolean clearExchange;
        Boolean clearRate;
        Boolean clearTransfer;
        Boolean clearPlan;
        Boolean clearBudget;
        String dateFilter = "";
        String dateFilterSql = "";

        /**
         * Runs on the UI thread, so it reads every checkbox here; doInBackground then uses only
         * these copied values.
         */
        public ClearAccountTask(ClearDB activity, String accountName) {
            this.activity = activity;
            this.accountName = accountName;
            this.clearExpenses = activity.expensesCheck.isChecked();
            this.clearIncomes = activity.incomesCheck.isChecked();
            this.clearDebtors = activity.debtorsCheck.isChecked();
            this.clearCreditors = activity.creditorsCheck.isChecked();
            this.clearExchange = activity.exchangeCheck.isChecked();
            this.clearRate = activity.rateCheck.isChecked();
            this.clearTransfer = activity.transferCheck.isChecked();
            this.clearPlan = activity.planCheck.isChecked();
            this.clearBudget = activity.budgetCheck.isChecked();

            this.progressDialog = new ProgressDialog(activity);
            this.progressDialog.setMessage(activity.getText(StringIds.pleaseWait));
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // show() can throw if the activity window is no longer usable; the task still runs
            // without a visible dialog.
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((HBApp) getApplication()).runningTasks.add(this);
            // Builds the WHERE fragment for tables with a mydate column in seconds, for example
            // "mydate>=A and mydate<=B" when both boxes are ticked and "mydate>=A" when only From
            // is ticked; it stays "" with no range.
            if (activity.dateToCheckBox.isChecked() && activity.dateFromCheckBox.isChecked())
                dateFilter = "mydate>=" + activity.dateFrom + " and mydate<=" + activity.dateTo;
            else if (dateFromCheckBox.isChecked()) {
                dateFilter = "mydate>=" + activity.dateFrom;
            } else if (dateToCheckBox.isChecked()) {
                dateFilter = "mydate<=" + activity.dateTo;
            }

            // Budget rows store a year and a month instead of a date, so the first day of that
            // month is rebuilt and turned into epoch seconds. substr('0'||mymonth,-2) pads the
            // month: 3 becomes '03' and 12 becomes '12'.
            if (activity.dateFromCheckBox.isChecked() && activity.dateToCheckBox.isChecked())
                dateFilterSql = "strftime('%s',myyear||'-'||substr('0' || mymonth, -2)||'-01')>=" + activity.dateFrom + " and strftime('%s',myyear||'-'||substr('0' || mymonth, -2)||'-01')<=" + activity.dateTo;
            else if (activity.dateFromCheckBox.isChecked()) {
                dateFilterSql = "strftime('%s',myyear||'-'||substr('0' || mymonth, -2)||'-01')>=" + activity.dateFrom;
            } else if (dateToCheckBox.isChecked()) {
                dateFilterSql = "strftime('%s',myyear||'-'||substr('0' || mymonth, -2)||'-01')<=" + activity.dateTo;
            }
        }

        /**
         * Deletes the stored QR code of each matching expense row through
         * AppUtils.deleteExpenseQrCode, using the same date filter as the expense delete.
         */
        private void removeAccountRecords(String accountName) {
            Cursor qrcodeCursor = getContentResolver().query(HomeBuhContract.ExpensesContract.contentUri, new String[]{"_id", "Account"},
                    dateFilter + (dateFilter.equals("") ? "" : " and ") + "Accounts.Name = ?", new String[]{accountName}, null);
            // moveToNext moves to the first row, and do/while then visits every row. The count
            // check keeps the loop from reading an empty cursor.
            if (qrcodeCursor != null && qrcodeCursor.getCount() > 0) {
                qrcodeCursor.moveToNext();
                do {
                    int rowId = qrcodeCursor.getInt(qrcodeCursor.getColumnIndex("_id"));
                    AppUtils.deleteExpenseQrCode(activity, rowId);
                } while (qrcodeCursor.moveToNext());
            }
            if (qrcodeCursor != null)
                qrcodeCursor.close();
        }

        /**
         * Each block joins the date filter with " and " only when the filter is non-empty, so an
         * empty range leaves just the account condition.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // QR codes are removed first because their lookup needs the expense rows that the next
            // delete removes.
            if (clearExpenses) {
                removeAccountRecords(accountName);
                getContentResolver().delete(HomeBuhContract.ExpensesContract.contentUri, dateFilter + (dateFilter.equals("") ? "" : " and ") + " account in (select _id from accounts where name=" + accountName + ")", null);
            }

            if (clearIncomes) {
                getContentResolver().delete(HomeBuhContract.IncomesContract.contentUri, dateFilter + (dateFilter.equals("") ? "" : " and ") + " account in (select _id from accounts where name=" + accountName + ")", null);
            }

            // Repayment rows are found through a subquery on Debtors, so they must be deleted
            // before the Debtors rows, or the subquery would match nothing.
            if (clearDebtors) {
                getContentResolver().delete(HomeBuhContract.DebtorsBackContract.contentUri, "cikldebt in " +
                        "(select _id from Debtors where " + dateFilter + (dateFilter.equals("") ? "" : " and ") + " account in " +
                        "(select _id from accounts where name=" + accountName + "))", null);
                getContentResolver().delete(HomeBuhContract.DebtorsContract.contentUri, dateFilter + (dateFilter.equals("") ? "" : " and ") + " account in (select _id from accounts where name=" + accountName + ")", null);
            }

            // The same order as debtors: the CreditorsBack rows that point at Creditors rows go
            // first.
            if (clearCreditors) {
                getContentResolver().delete(HomeBuhContract.CreditorsBackContract.contentUri, "ciklcred in " +
                        "(select _id from Creditors where " + dateFilter + (dateFilter.equals("") ? "" : " and ") + " account in " +
                        "(select _id from accounts where name=" + accountName + "))", null);
                getContentResolver().delete(HomeBuhContract.CreditorsContract.contentUri, dateFilter + (dateFilter.equals("") ? "" : " and ") + " account in (select _id from accounts where name=" + accountName + ")", null);
            }

            if (clearExchange) {
                getContentResolver().delete(HomeBuhContract.ExchangeContract.contentUri, dateFilter + (dateFilter.equals("") ? "" : " and ") + " account in (select _id from accounts where name=" + accountName + ")", null);
            }

            // Rates are filtered only by date, not by account, so every task in a batch issues
            // this same delete.
            if (clearRate) {
                getContentResolver().delete(HomeBuhContract.RateContract.contentUri, dateFilter.equals("") ? null : dateFilter, null);
            }

            // Transfers are matched on the accountin column only.
            if (clearTransfer) {
                getContentResolver().delete(HomeBuhContract.AccountTransferContract.contentUri, dateFilter + (dateFilter.equals("") ? "" : " and ") + " accountin in (select _id from accounts where name=" + accountName + ")", null);
            }

            if (clearPlan) {
                getContentResolver().delete(HomeBuhContract.PlanIncomesContract.contentUri, dateFilter + (dateFilter.equals("") ? "" : " and ") + " account in (select _id from accounts where name=" + accountName + ")", null);
                getContentResolver().delete(HomeBuhContract.PlanExpensesContract.contentUri, dateFilter + (dateFilter.equals("") ? "" : " and ") + " account in (select _id from accounts where name=" + accountName + ")", null);
            }

            // Budget tables use dateFilterSql and filter on their own name column rather than an
            // account subquery.
            if (clearBudget) {
                getContentResolver().delete(HomeBuhContract.BudgetIncContract.contentUri, dateFilterSql + (dateFilterSql.equals("") ? "" : " and ") + " name=" + accountName, null);
                getContentResolver().delete(HomeBuhContract.BudgetExpContract.contentUri, dateFilterSql + (dateFilterSql.equals("") ? "" : " and ") + " name=" + accountName, null);
            }

            return null;
        }

        /**
         * Runs on the UI thread after doInBackground.
         */
        @Override
        protected void onPostExecute(Void v) {
            try {
                if (this.progressDialog != null)
                    this.progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((HBApp) getApplication()).runningTasks.remove(this);
            if (activity == null) {
                return;
            }
            // With several accounts, only the last clear task to finish closes the activity;
            // earlier ones return here.
            for (AsyncTask task : ((HBApp) getApplication()).runningTasks) {
                if (task instanceof ClearAccountTask) {
                    return;
                }
            }
            activity.finish();
        }
    }

    /**
     * Parses the date fields first, so a bad date stops everything before any dialog or task
     * starts.
     */
    private void onClearClick(View v) {
        try {
            if (this.dateFromCheckBox.isChecked()) {
                this.dateFrom = AppUtils.parseDateToSeconds(this, this.dateFromEdit.getText().toString());
            }
            if (this.dateToCheckBox.isChecked()) {
                this.dateTo = AppUtils.parseDateToSeconds(this, this.dateToEdit.getText().toString());
            }
        } catch (Exception e) {
            new AlertDialog.Builder(this)
                    .setMessage(StringIds.errorDateFormat)
                    .setNeutralButton(StringIds.ok, null)
                    .show().setOwnerActivity(this);
            return;
        }
        // "Current" clears only getCurrentUserId() and never asks for a password.
        if (usersGroup.getCheckedRadioButtonId() == ResourceIds.radioButtonCurrent) {
            new ClearAccountTask(this, this.getCurrentUserId()).execute();
        } else {
            // All users are queried; processNextAccount walks them, and any exception in the walk
            // is caught there.
            accountCursor = getContentResolver().query(HomeBuhContract.UsersContract.contentUri, null, null, null, null);
            if (accountCursor != null) {
                processNextAccount();
            }
        }
    }

    /**
     * Positive button of the reminder dialog. A wrong answer leaves enteredPassword null, the
     * value onCreateDialog gave it.
     */
    private void checkRemindAnswer(EditText remindAnswerEdit, DialogInterface dialog, int which) {
        if (remindAnswerEdit.getText().toString().equals(remindAnswer)) {
            enteredPassword = accountPassword;
        }
    }

    /**
     * "" marks a cancel, so the dismiss handler shows nothing.
     */
    private void clearEnteredPassword(DialogInterface dialog, int which) {
        enteredPassword = "";
    }

    /**
     * removeDialog makes the next showDialog(8) rebuild the dialog with the question of whichever
     * account is current then.
     */
    private void onPasswordHintDismissed(DialogInterface dialog) {
        removeDialog(8);
        if (enteredPassword != null) {
            if (enteredPassword.length() > 0) {
                new AlertDialog.Builder(this)
                        .setMessage(this.getText(StringIds.yourPassword).toString() + " " + enteredPassword)
                        .setNeutralButton(StringIds.ok, null)
                        .show().setOwnerActivity(this);
            }
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(this.getText(StringIds.wrongAnswer).toString())
                    .setNeutralButton(StringIds.ok, null)
                    .show().setOwnerActivity(this);
        }
    }

    /**
     * Sets passwordMatched only on OK; the result is acted on when the dialog is dismissed.
     */
    private void checkPassword(EditText passwordEdit, DialogInterface dialog, int which) {
        passwordMatched = passwordEdit.getText().toString().equals(accountPassword);
    }

    /**
     * Removing dialog 7 forces a rebuild for the next protected account, so it shows that
     * account's name and hint state.
     */
    private void onPasswordCheckDismissed(DialogInterface dialog) {
        removeDialog(7);
        if (passwordMatched != null) {
            // A correct password admits the account and resumes the cursor walk at the next row. A
            // wrong password shows an error and leaves the walk paused with no task started.
            if (passwordMatched.booleanValue()) {
                pendingAccounts.add(protectedAccountId);
                processNextAccount();
            } else if (passwordMatched.booleanValue() == false) {
                new AlertDialog.Builder(this)
                        .setMessage(StringIds.wrongPassword)
                        .setNeutralButton(StringIds.ok, null)
                        .show().setOwnerActivity(this);
            }
        }
        // Reset so the next dismissal is not read as an answer.
        passwordMatched = null;
    }

    /**
     * Pressing Cancel closes the password dialog with passwordMatched null, so its dismissal does
     * nothing before the reminder dialog opens. callOnClick needs API 15, so older versions use
     * performClick.
     */
    private void onHintButtonClick(AlertDialog dialog, View view1) {
        if (Build.VERSION.SDK_INT >= 15) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).callOnClick();
        } else {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        showDialog(8);
    }

    /**
     * Resumes from the cursor's current position. A row with PassExists == 1 pauses the walk when
     * the PIN is off and the row is not the current user: its columns are stored, dialog 7 is
     * shown and the method returns. Other rows are queued at once. When the rows run out, or an
     * exception ends the loop, the cursor is closed and one task starts per queued id. With none
     * queued, the activity just finishes.
     */
    public void processNextAccount() {
        try {
            while (accountCursor.moveToNext()) {
                if (!AppUtils.isPinEnabled() && accountCursor.getInt(accountCursor.getColumnIndex("PassExists")) == 1 && !accountCursor.getString(accountCursor.getColumnIndex("_id")).equals(getCurrentUserId())) {
                    protectedAccountId = accountCursor.getString(accountCursor.getColumnIndex("_id"));
                    accountPassword = accountCursor.getString(accountCursor.getColumnIndex("Password"));
                    remindQuestion = accountCursor.getString(accountCursor.getColumnIndex("RemindQuestion"));
                    remindAnswer = accountCursor.getString(accountCursor.getColumnIndex("RemindAnswer"));
                    protectedAccountName = accountCursor.getString(accountCursor.getColumnIndex("Name"));
                    
                    showDialog(7);
                    return;
                }
                pendingAccounts.add(accountCursor.getString(accountCursor.getColumnIndex("_id")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.accountCursor.close();
        this.accountCursor = null;
        if (pendingAccounts.size() == 0) {
            finish();
        } else {
            for (String accountName : pendingAccounts) {
                new ClearAccountTask(this, accountName).execute();
            }
        }
    }

    @Override
    public void initAfterLogin(Bundle savedInstanceState) {
        // The layout is set before super.initAfterLogin, so the base class runs with it already in
        // place.
        keepLayout = true;
        setContentView(ResourceIds2.clearDb);
        super.initAfterLogin(savedInstanceState);
        setTitle(StringIds.clearDbTitle);
        pendingAccounts = new ArrayList<String>();
        creditorsCheck = findViewById(ResourceIds.checkBoxCreditors);
        debtorsCheck = findViewById(ResourceIds.checkBoxDebtors);
        expensesCheck = findViewById(ResourceIds.checkBoxExpenses);
        incomesCheck = findViewById(ResourceIds.checkBoxIncomes);
        transferCheck = findViewById(ResourceIds.checkBoxTransfer);
        exchangeCheck = findViewById(ResourceIds.checkBoxExchange);
        rateCheck = findViewById(ResourceIds.checkBoxRate);
        planCheck = findViewById(ResourceIds.checkBoxPlan);
        budgetCheck = findViewById(ResourceIds.checkBoxBudget);
        usersGroup = findViewById(ResourceIds.radioGroup1);
        creditorsCheck.requestFocus();
        // Restores the checkbox and radio states under the keys that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            expensesCheck.setChecked(savedInstanceState.getBoolean("expenses"));
            debtorsCheck.setChecked(savedInstanceState.getBoolean("debtors"));
            incomesCheck.setChecked(savedInstanceState.getBoolean("incomes"));
            creditorsCheck.setChecked(savedInstanceState.getBoolean("creditors"));
            transferCheck.setChecked(savedInstanceState.getBoolean("transfer"));
            exchangeCheck.setChecked(savedInstanceState.getBoolean("exchange"));
            rateCheck.setChecked(savedInstanceState.getBoolean("rate"));
            planCheck.setChecked(savedInstanceState.getBoolean("plan"));
            budgetCheck.setChecked(savedInstanceState.getBoolean("budget"));
            usersGroup.check(savedInstanceState.getInt("users"));
        }
        findViewById(ResourceIds.button1).setOnClickListener(v -> onClearClick(v));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // The hint button is hidden unless both a reminder question and an answer exist,
            // because dialog 8 needs them.
            case 7: // password check for a protected account
                View linear = LayoutInflater.from(this).inflate(ResourceIds2.passwordDialog, null);
                TextView accountName = linear.findViewById(ResourceIds.textView2);
                final EditText passwordEdit = linear.findViewById(ResourceIds.editPassword);
                final Button hintButton = linear.findViewById(ResourceIds.buttonHint);
                if (remindQuestion == null || remindQuestion.length() < 1 || remindAnswer == null || remindAnswer.length() < 1) {
                    hintButton.setVisibility(View.GONE);
                }
                // Cleared on each build so an old result cannot be read as this account's answer.
                passwordMatched = null;
                accountName.setText(String.format(this.getText(StringIds.enterPasswordFor).toString(), protectedAccountName));

                final AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(StringIds.passwordTitle)
                        .setView(linear)
                        .setPositiveButton(StringIds.ok,
                                (dialogInterface, which) -> checkPassword(passwordEdit, dialogInterface, which))
                        .setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                passwordMatched = null;
                            }
                        })
                        .create();
                alertDialog.setOnDismissListener(dialog1 -> onPasswordCheckDismissed(dialog1));
                hintButton.setOnClickListener(view -> onHintButtonClick(alertDialog, view));
                dialog = alertDialog;
                break;
            case 8: // password reminder by answering the remind question
                // Without a password or a question there is nothing to remind, so the case breaks
                // and returns a null dialog.
                if (accountPassword == null || accountPassword.length() < 1 ||
                        remindQuestion == null || remindQuestion.length() < 1) break;
                View linear2 = LayoutInflater.from(this).inflate(ResourceIds2.passwordHintDialog, null);
                TextView remindQuestionText = linear2.findViewById(ResourceIds.textQuestion);
                final EditText remindAnswerEdit = linear2.findViewById(ResourceIds.answer);

                remindQuestionText.setText(remindQuestion);
                // Starts as null, the value for a wrong answer, so only OK with the matching
                // answer or Cancel changes it.
                this.enteredPassword = null;

                final AlertDialog alertDialog2 = new AlertDialog.Builder(this)
                        .setTitle(StringIds.passwordHintTitle)
                        .setView(linear2)
                        .setPositiveButton(StringIds.ok,
                                (dialog1, which) -> checkRemindAnswer(remindAnswerEdit, dialog1, which))
                        .setNegativeButton(StringIds.cancel,
                                (dialog1, which) -> clearEnteredPassword(dialog1, which))
                        .create();
                alertDialog2.setOnDismissListener(dialogInterface -> onPasswordHintDismissed(dialogInterface));
                dialog = alertDialog2;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The views are assigned only in initAfterLogin; a null checkbox means that has not run,
        // so nothing is saved.
        if (expensesCheck != null) {
            outState.putBoolean("expenses", expensesCheck.isChecked());
            outState.putBoolean("incomes", incomesCheck.isChecked());
            outState.putBoolean("creditors", creditorsCheck.isChecked());
            outState.putBoolean("debtors", debtorsCheck.isChecked());
            outState.putBoolean("exchange", exchangeCheck.isChecked());
            outState.putBoolean("transfer", transferCheck.isChecked());
            outState.putBoolean("rate", rateCheck.isChecked());
            outState.putBoolean("plan", planCheck.isChecked());
            outState.putBoolean("budget", budgetCheck.isChecked());
            outState.putInt("users", usersGroup.getCheckedRadioButtonId());
        }
        super.onSaveInstanceState(outState);
    }
}
