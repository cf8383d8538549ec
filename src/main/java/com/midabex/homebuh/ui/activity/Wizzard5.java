/*
 * Final wizard step: Next simply closes the screen, while Back closes it and reopens the accounts
 * step. The layout comes from getLayoutId, and nextButton and backButton are inherited from
 * Wizzard2.
 */
package com.midabex.homebuh.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.midabex.homebuh.ResourceIds2;

//шаг 5 - итоги мастера
public class Wizzard5 extends Wizzard2 {

    /**
     * Ends the wizard without starting another screen.
     */
    private void onNextClick(View v) {
        finish();
    }

    private void onCancelClick(View v) {
        finish();
        Intent intent = new Intent();
        intent.setClass(this, Wizzard4.class);
        startActivity(intent);
    }

    @Override
    int getLayoutId() {
        return ResourceIds2.wizzard5;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nextButton.setOnClickListener(view -> onNextClick(view));
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onCancelClick(v);
            }
        });
    }

}
