/*
 * Shows a small dialog-styled screen holding a +1 button for the app's store page. onCreate
 * applies the dialog theme before the superclass runs and then sizes the window; initAfterLogin
 * sets the layout and binds the button; onResume initializes the button on every resume. A click
 * records gplusClicked in the default preferences and starts the button's intent.
 */
package com.midabex.homebuh.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import com.google.android.gms.plus.PlusOneButton;
import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.LayoutIds;
import com.midabex.homebuh.ResourceIds;

public class GPlusActivity extends BaseActivity {

    PlusOneButton plusOneButton;

    /**
     * Sizes the window from the visible display frame. Portrait gives a square of 90% of the
     * width, e.g. 1000x1800 gives 900x900. Landscape gives 70% of the width by 90% of the height,
     * widened to at least square, e.g. 1200x1000 gives 840 wide, raised to 900, so 900x900. The
     * action bar is also hidden.
     */
    public static void resizeDialogWindow(Activity activity){
        Rect displayRectangle = new Rect();
        Window window = activity.getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        int _height = displayRectangle.height();
        int _width = displayRectangle.width();

        int dialogWidth=0;
        int dialogHeight=0;
        if(_width < _height){
            dialogWidth = (int) (_width * 0.9f);
            dialogHeight = (int) (_width * 0.9f);
        }else{
            dialogHeight = (int) (_height * 0.9f);
            dialogWidth = (int) (_width * 0.7f);
            if(dialogWidth<dialogHeight){
                dialogWidth = dialogHeight;
            }
        }
        window.setLayout(dialogWidth, dialogHeight);

        activity.getActionBar().hide();
    }

    @Override
    public void initAfterLogin(Bundle savedInstanceState) {
        setContentView(LayoutIds.plus_dialog);

        super.initAfterLogin(savedInstanceState);

        plusOneButton = findViewById(ResourceIds.plus_one_button);
        dismissOnOutsideTouch=true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window.
        setTheme(((HBApp)getApplication()).getThemeStyleFor(true));

        super.onCreate(savedInstanceState);

        resizeDialogWindow(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Errors while initializing the button or handling a click are only printed, and the
            // screen stays open.
            plusOneButton.initialize("https://play.google.com/store/apps/details?id=com.example.ledgerapp", new PlusOneButton.OnPlusOneClickListener() {
                @Override
                @SuppressLint("ApplySharedPref")
                public void onPlusOneClick(Intent intent) {
                    try {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GPlusActivity.this);
                        prefs.edit().putBoolean("gplusClicked", true).commit();
                        startActivityForResult(intent, 0);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
