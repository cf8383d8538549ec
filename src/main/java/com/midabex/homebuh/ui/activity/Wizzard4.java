/*
 * Wizard step that lists account names and lets the user add accounts before the summary step.
 * updateUserState rebuilds the list from the accounts table and shows the Button02 and backIcon
 * views only once at least one account exists. In trial modes 6, 7 and 8, when neither premium
 * flag is set, three or more accounts block adding. In that case onResume hides the add button and
 * the add handler does nothing.
 */
package com.midabex.homebuh.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.parcel.AccountItem;
import com.midabex.homebuh.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

//шаг 4 - счета
public class Wizzard4 extends Wizzard2 {
    TextView accountListView;
    Button addAccountButton;

    private void onNextClick(View v) {
        finish();
        Intent intent = new Intent();
        intent.setClass(this, Wizzard5.class);
        startActivity(intent);
    }

    private void onCancelClick(View v) {
        finish();
        Intent intent = new Intent();
        intent.setClass(this, Wizzard3.class);
        startActivity(intent);
    }

    /**
     * Despite its name, this is the add button's handler. It opens AccountEditor in insert mode
     * unless the limit applies. Example: in mode 7 without premium and with 3 accounts, a click
     * does nothing.
     */
    private void onBackClick(View v) {
        // getTrialMode may be called up to three times. getAccountList runs a full query, but it
        // comes last, so && evaluates it only when the earlier tests pass.
        boolean sizeMode = (AppUtils.getTrialMode(this) == 6 ||
                AppUtils.getTrialMode(this) == 7 ||
                AppUtils.getTrialMode(this) == 8) &&
                        !((HBApp) getApplication()).isPremium() &&
                        !((HBApp) getApplication()).isPremiumForever() &&
                        getAccountList().size() >= 3;

        if (!sizeMode) {
            Intent i = new Intent(this, AccountEditor.class).setData(HomeBuhContract.AccountsContract.contentUri).setAction(Intent.ACTION_INSERT);
            startActivity(i);
        }
    }

    @Override
    int getLayoutId() {
        return ResourceIds2.wizzard4;
    }

    @Override
    void updateUserState() {
        if (accountListView == null)
            accountListView = findViewById(ResourceIds.accountListText);
        Cursor c = getContentResolver().query(HomeBuhContract.AccountsContract.contentUri, null, null, null, null);
        String str = "";
        if (c != null) {
            while (c.moveToNext()) {
                str += (str.isEmpty() ? "" : "\n") + c.getString(c.getColumnIndex("Account"));
            }
            c.close();
        }
        // Both views appear only when at least one account name was read.
        findViewById(ResourceIds.Button02).setVisibility(str.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        findViewById(ResourceIds.backIcon).setVisibility(!str.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        String resStr = str.isEmpty() ? " " : str;
        accountListView.setText(resStr);
    }

    /**
     * Called when the activity is first created.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((HBApp) getApplication()).getCurrencyId();

        // Marks this screen as step 3 of 3 in the wizard's numbering.
        stepLabel.setText(String.format(getText(StringIds.wizardStepFormat).toString(), 3, 3));
        accountListView = findViewById(ResourceIds.accountListText);
        accountListView.setMovementMethod(new ScrollingMovementMethod());
        nextButton.setOnClickListener(view -> onNextClick(view));
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onCancelClick(v);
            }
        });

        addAccountButton = findViewById(ResourceIds.ButtonAdd);
        addAccountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackClick(v);
            }
        });
    }

    @Override
    protected void onResume() {
        // This is the same limit as in the add handler. This class only ever hides the button, so
        // once it is GONE it stays hidden for the rest of this instance's life.
        boolean sizeMode = (AppUtils.getTrialMode(this) == 6 ||
                AppUtils.getTrialMode(this) == 7 ||
                AppUtils.getTrialMode(this) == 8) &&
                        !((HBApp) getApplication()).isPremium() &&
                        !((HBApp) getApplication()).isPremiumForever() &&
                        getAccountList().size() >= 3;

        if (sizeMode)
            addAccountButton.setVisibility(View.GONE);

        super.onResume();
    }

    /**
     * Reads _id and Account using the contract's idColumns projection. A null or empty cursor
     * gives an empty list, which the limit checks count as zero accounts.
     */
    protected List<AccountItem> getAccountList() {

        ArrayList<AccountItem> accountList = new ArrayList<>();

        Cursor c = getContentResolver().query(HomeBuhContract.AccountsContract.contentUri, HomeBuhContract.AccountsContract.idColumns, null, null, null);
        if ((c != null) && (c.getCount() != 0)) {

            // The count check above guarantees at least one row, so moveToFirst followed by a
            // do-while reads the first row before calling moveToNext.
            c.moveToFirst();
            do {
                int accountId = c.getInt(c.getColumnIndex("_id"));
                String accountName = c.getString(c.getColumnIndex("Account"));
                accountList.add(new AccountItem(accountId, accountName));
            } while (c.moveToNext());
        }
        if (c != null)
            c.close();
        return accountList;
    }
}
