/*
 * Wizard step that lists the configured currencies and lets the user add them before moving on to
 * the accounts step. updateUserState, which overrides the parent's hook, queries the currency
 * table and looks up each row's ticker in the currency list table. It builds a numbered text from
 * the results and records currencyCount, which decides whether Next advances or opens the currency
 * editor.
 */
package com.midabex.homebuh.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;

//шаг 3 - валюты
public class Wizzard3 extends Wizzard2 {

    /**
     * The order of these columns matters: updateUserState reads index 2 for the name and index 6
     * for the currency list id.
     */
    private static final String[] currencyColumns = {
            "_id",
            "CurDefault",
            "NameCurrency",
            "NameFull",
            "NameShort",
            "NumCurrencyUser",
            "CurrencyList"};

    /**
     * Set by updateUserState. A value of zero makes Next act like the add button.
     */
    int currencyCount = 0;
    TextView currencyListView;

    private void onNextClick(View v) {
        // callOnClick needs API level 15, so older devices use performClick instead.
        if (currencyCount == 0) {
            // no currencies yet: open the currency editor instead of moving on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                addCurrencyButton.callOnClick();
            else
                addCurrencyButton.performClick();

        } else {
            // This screen finishes before the next step starts, so the two wizard screens do not
            // stack.
            finish();
            Intent intent = new Intent();
            intent.setClass(this, Wizzard4.class);
            startActivity(intent);
        }
    }

    private void onCancelClick(View v) {
        finish();
        Intent intent = new Intent();
        intent.setClass(this, Wizzard2.class);
        startActivity(intent);
    }

    /**
     * Despite its name, this is the add button's handler. It opens CurrencyEditor in insert mode
     * on the currency table.
     */
    private void onBackClick(View v) {
        Intent i = new Intent(this, CurrencyEditor.class).setData(HomeBuhContract.CurrencyContract.contentUri).setAction(Intent.ACTION_INSERT);
        startActivity(i);
    }

    Button addCurrencyButton;

    @Override
    int getLayoutId() {
        return ResourceIds2.wizzard3;
    }

    @Override
    void updateUserState() {
        if (currencyListView == null)
            currencyListView = findViewById(ResourceIds.currencyListText);
        Cursor c = getContentResolver().query(HomeBuhContract.CurrencyContract.contentUri, currencyColumns, null, null, null);
        currencyCount = 0;
        String str = "";
        if (c != null) {
            currencyCount = c.getCount();
            int num = 1;
            while (c.moveToNext()) {
                // column 6 is "CurrencyList", column 2 is "NameCurrency"
                Cursor cc = getContentResolver().query(HomeBuhContract.CurrencyListContract.contentUri, null, "_id=" + c.getString(6), null, null);
                if (cc != null) {
                    if (cc.moveToFirst()) {
                        str += (str.isEmpty() ? "" : "\n") + String.valueOf(num) + ". " + c.getString(2) + " (" + (cc.getString(cc.getColumnIndex("NameTicker"))) + ")";
                        num++;
                    }
                    cc.close();
                }
            }
            c.close();
        }
        String resStr = str.isEmpty() ? " " : str;
        currencyListView.setText(resStr);
        // The add button is hidden once two or more currencies exist. INVISIBLE keeps the space it
        // takes in the layout.
        findViewById(ResourceIds.ButtonAdd).setVisibility(currencyCount >= 2 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addCurrencyButton = findViewById(ResourceIds.ButtonAdd);
        // Labels this screen as step 2 of 3 using the wizardStepFormat string.
        stepLabel.setText(String.format(getText(StringIds.wizardStepFormat).toString(), 2, 3));
        currencyListView = findViewById(ResourceIds.currencyListText);
        currencyListView.setMovementMethod(new ScrollingMovementMethod());
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onNextClick(v);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onCancelClick(v);
            }
        });

        addCurrencyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackClick(v);
            }
        });
    }
}
