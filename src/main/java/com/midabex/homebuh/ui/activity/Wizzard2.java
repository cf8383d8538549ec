/*
 * Second wizard step. It checks whether any user row exists. If none exists, it offers a button
 * that opens UserEditor to insert one. If one exists, it shows the name, stores the id in the
 * application, and lets next continue to Wizzard3. It reuses Wizzard1's theme and layout handling
 * through getLayoutId but rebinds the next button. onPause and onResume let it notice a user
 * created in the editor and move on by itself. The on-screen back button and the system back key
 * both return to Wizzard1.
 */
package com.midabex.homebuh.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;

public class Wizzard2 extends Wizzard1 {

    TextView stepLabel;
    Button cancelButton, backButton;

    /**
     * updateUserState reads only column 0 (Name) and column 1 (_ID) from this projection.
     */
    String[] userColumns = new String[]{
            "Name",
            BaseColumns._ID,
            "PassExists",
            "RemindAnswer",
            "RemindQuestion",
            "Password",
            "TruePass",
            "LastUser"
    };

    /**
     * Set in onPause so onResume repeats the user check only after returning from another screen,
     * not on first start.
     */
    Boolean paused = false;

    /**
     * Null until updateUserState runs with the step-two layout, then true or false.
     */
    private Boolean userExists = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // change step x of y label
        stepLabel = this.findViewById(ResourceIds.resourceId2131362788);
        // The step label is formatted with the arguments 1 and 3.
        stepLabel.setText(String.format(getText(StringIds.wizardStepFormat).toString(), 1, 3));
        // Replaces the listener set by Wizzard1.onCreate, which would finish and open Wizzard2
        // again.
        nextButton.setOnClickListener(v -> onNextClick(v));
        cancelButton = this.findViewById(ResourceIds.resourceId2131361990);
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        backButton = this.findViewById(ResourceIds.resourceId2131361992);
        backButton.setOnClickListener(v -> onBackClick(v));
        // The create-user button is looked up only for the step-two layout.
        if (getLayoutId() == ResourceIds2.wizardStep2Layout) {
            this.findViewById(ResourceIds.resourceId2131361991).setOnClickListener(v -> onCreateUserClick(v));
        }
        updateUserState();
    } // onCreate

    private void onNextClick(View v) {
        // With no user yet, next acts as a click on the create-user button and so opens the
        // editor.
        if (userExists) {
            // close current window
            this.finish();
            final Intent intent = new Intent();
            intent.setClass(Wizzard2.this, Wizzard3.class);
            startActivity(intent);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                (findViewById(ResourceIds.resourceId2131361991)).callOnClick();
            } else {
                (findViewById(ResourceIds.resourceId2131361991)).performClick();
            }
        }
    } // onNextClick

    private void onCancelClick(View v) {
        this.finish();
    }

    private void onBackClick(View v) {
        // close current window
        this.finish();
        final Intent intent = new Intent();
        intent.setClass(Wizzard2.this, Wizzard1.class);
        startActivity(intent);
    } // onBackClick

    /**
     * Opens UserEditor with an insert action on the data URI of the intent that started this step.
     */
    private void onCreateUserClick(View v) {
        // start add user form activity
        Intent mIntent = new Intent(Intent.ACTION_INSERT, getIntent()
                .getData()); // mIntent - локальная переменная
        mIntent.setClass(this, UserEditor.class);
        startActivity(mIntent);
    }

    @Override
    int getLayoutId() {
        return ResourceIds2.wizardStep2Layout;
    }

    /**
     * Resets the view to the no-user state and then queries the users. If a row exists, it hides
     * the create button, shows the name and calls setUserId with its _ID. The query gives no sort
     * order, so the first row is whichever the provider returns first.
     */
    void updateUserState() {
        if (getLayoutId() == ResourceIds2.wizardStep2Layout) {
            (findViewById(ResourceIds.resourceId2131361991)).setVisibility(View.VISIBLE);
            (((TextView) findViewById(ResourceIds.resourceId2131362468))).setText(getText(StringIds.wizardNoUserText));
            Cursor curs = getContentResolver().query(
                    HomeBuhContract.UsersContract.contentUri, userColumns,
                    null, null, null);
            userExists = false;
            if (curs != null) {
                if (curs.moveToFirst()) {
                    (findViewById(ResourceIds.resourceId2131361991)).setVisibility(View.GONE);
                    (((TextView) findViewById(ResourceIds.resourceId2131362468))).setText(String.format(
                            getText(StringIds.wizardUserFoundFormat).toString(), curs
                                    .getString(0)));
                    userExists = true;
                    ((HBApp) getApplication()).setUserId(curs.getString(1));
                }
                curs.close();
            }
        }
    } // updateUserState

    @Override
    public void
    onBackPressed() { // Отработка нажатия кнопки Back в Андроиде
        // The system back key is routed through the back button, so it reopens Wizzard1 instead of
        // only closing this step.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            backButton.callOnClick();
        } else {
            backButton.performClick();
        }
    } // onBackPressed

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    } // onPause

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            Boolean oldUserExists = userExists;
            updateUserState();
            // Auto-advance: for example, with no user at pause, the editor saves one, this check
            // gives true, and next is clicked to open Wizzard3. If a user already existed, nothing
            // happens.
            if ((oldUserExists != null) && (!oldUserExists) && (userExists)) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    nextButton.callOnClick();
                } else {
                    nextButton.performClick();
                }
            }
        }
        // Cleared so a later resume rechecks only after another pause.
        paused = false;
    } // onResume

} // Wizzard2
