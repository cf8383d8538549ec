/*
 * Configures a home-screen account widget and persists its settings in SharedPreferences named
 * after AccountWidgetProvider's class, using one key per setting suffixed with "_" and the widget
 * id. The static getters read these keys with defaults of -1 for ids, 0 for colors and true for
 * the two flags. initAfterLogin fills the currency and account spinners, finishes if either is
 * empty, reads the widget id from the launch extras and preloads any stored settings. The save
 * button writes the settings, refreshes the widget through AccountWidgetProvider.updateWidget and
 * returns RESULT_OK with the widget id.
 */
package com.midabex.homebuh.ui.activity;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.R;
import com.midabex.homebuh.provider.AccountWidgetProvider;
import com.midabex.homebuh.util.AppUtils;

import net.margaritov.preference.colorpicker.ColorPickerPicker;

public class AccountWidgetConfigure extends BaseActivity {
    /**
     * Stays INVALID_APPWIDGET_ID until read from the launch extras in initAfterLogin.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	boolean isConfigured = false;

    /**
     * Removes the same six keys saveWidgetPrefs writes; commit applies the removal synchronously.
     */
    public static void deleteWidgetPrefs(Context context, int widgetId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(AccountWidgetProvider.class.getName(), Context.MODE_PRIVATE).edit();

        // Delete all prefs for the given widgetId
        editor.remove("accountId_" + widgetId);
        editor.remove("currencyId_" + widgetId);
        editor.remove("backcolorId_" + widgetId);
        editor.remove("textcolorId_" + widgetId);
        editor.remove("showExpenses_" + widgetId);
        editor.remove("showIncomes_" + widgetId);

        // Commit the change
        editor.commit();
    }

	/**
	 * Returns -1 when nothing has been saved for this widget, which initAfterLogin treats as a new
	 * widget.
	 */
	public static Long getAccountId(Context ctx, int widgetId) {
		return ctx.getSharedPreferences(AccountWidgetProvider.class.getName(), Context.MODE_PRIVATE).getLong("accountId_" + widgetId, -1);
	}

	/**
	 * Defaults to 0 when unset; initAfterLogin then replaces the picker's default with 0.
	 */
	public static int getBackColorId(Context ctx, int widgetId) {
		return ctx.getSharedPreferences(AccountWidgetProvider.class.getName(), Context.MODE_PRIVATE).getInt("backcolorId_" + widgetId, 0);
	}

	public static Long getCurrencyId(Context ctx, int widgetId) {
		return ctx.getSharedPreferences(AccountWidgetProvider.class.getName(), Context.MODE_PRIVATE).getLong("currencyId_" + widgetId, -1);
	}

	/**
	 * Defaults to true, so for a new widget the checkbox ends up checked.
	 */
	public static Boolean getShowExpenses(Context ctx, int widgetId) {
		return ctx.getSharedPreferences(AccountWidgetProvider.class.getName(), Context.MODE_PRIVATE).getBoolean("showExpenses_" + widgetId, true);
	}

	public static Boolean getShowIncomes(Context ctx, int widgetId) {
		return ctx.getSharedPreferences(AccountWidgetProvider.class.getName(), Context.MODE_PRIVATE).getBoolean("showIncomes_" + widgetId, true);
	}

	public static int getTextColorId(Context ctx, int widgetId) {
		return ctx.getSharedPreferences(AccountWidgetProvider.class.getName(), Context.MODE_PRIVATE).getInt("textcolorId_" + widgetId, 0);
	}

    /**
     * The boxed arguments are auto-unboxed by the put calls; commit writes synchronously, so the
     * values are stored before the caller goes on to update the widget.
     */
    static void saveWidgetPrefs(Context context, int widgetId, Long accountId,
    							Long currencyId, int backColor, int textColor, Boolean showExpenses, Boolean showIncomes) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
				AccountWidgetProvider.class.getName(), Context.MODE_PRIVATE).edit();

        prefs.putLong("accountId_" + widgetId, accountId);
        prefs.putLong("currencyId_" + widgetId, currencyId);
        prefs.putInt("backcolorId_" + widgetId, backColor);
        prefs.putInt("textcolorId_" + widgetId, textColor);
        prefs.putBoolean("showExpenses_" + widgetId, showExpenses);
        prefs.putBoolean("showIncomes_" + widgetId, showIncomes);

        prefs.commit();
    }

    @Override
	public void initAfterLogin(Bundle savedInstanceState) {
		super.initAfterLogin(savedInstanceState);

		// The result stays RESULT_CANCELED unless the save button sets RESULT_OK.
		setResult(RESULT_CANCELED);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Intent intent = getIntent();
		setContentView(R.layout.account_widget_config);

		accountSpinner = findViewById(R.id.account);
		currencySpinner = findViewById(R.id.currency);

		// All currency rows are loaded, and the spinner shows their "NameFull" column.
		Cursor c = getContentResolver().query(HomeBuhContract.CurrencyContract.contentUri,
				AppUtils.CURRENCY_COLUMNS, null, null, null);

		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_spinner_item, c,
				new String[] { "NameFull" }, new int[] { android.R.id.text1 });
		adapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		currencySpinner.setAdapter(adapter);
		getCurrentCurrency();

		populateAccountSpinner();

        // With no account or no currency there is nothing to configure, so the activity finishes
        // with the RESULT_CANCELED already set.
        if ((accountSpinner.getCount() == 0) || (currencySpinner.getCount() == 0)) {
        	finish();
        } else {
			final ColorPickerPicker backColorPicker = findViewById(R.id.backcolorPanel);
			// Default background is black with alpha 100 of 255, i.e. 0x64000000, a translucent
			// black.
			backColorPicker.b = Color.argb(100, 0, 0, 0);
			backColorPicker.setPreviewColor();
			// The background picker is hidden below API 8.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				backColorPicker.setVisibility(View.GONE);
			}

			final ColorPickerPicker textColorPicker = findViewById(R.id.textcolorPanel);
			// Default text color is opaque white.
			textColorPicker.b = 0xffffffff;
			textColorPicker.setPreviewColor();
			
			final CheckBox showExpenses = findViewById(R.id.showExpenses);
			final CheckBox showIncomes = findViewById(R.id.showIncomes);

			// The listener reads widgetId when clicked, so the id read from extras after this
			// registration is the one saved.
			findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveWidgetPrefs(AccountWidgetConfigure.this, widgetId, accountSpinner.getSelectedItemId(),
							currencySpinner.getSelectedItemId(), backColorPicker.b, textColorPicker.b, showExpenses.isChecked(), showIncomes.isChecked());

					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AccountWidgetConfigure.this);
					AccountWidgetProvider.updateWidget(AccountWidgetConfigure.this, appWidgetManager, widgetId, accountSpinner.getSelectedItemId(),
							currencySpinner.getSelectedItemId(), backColorPicker.b, textColorPicker.b, showExpenses.isChecked(), showIncomes.isChecked());

					// The OK result carries EXTRA_APPWIDGET_ID so the host can match it to the
					// widget being placed.
					Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
					setResult(RESULT_OK, resultValue);
					finish();
				}
			});

			Bundle extras = intent.getExtras();
			if (extras != null) {
				widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			}
			if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
				finish();
			}
			// A stored account id of 0 or more marks a widget configured before: its account is
			// selected, the button is relabeled for update and the stored colors are loaded;
			// colors are restored only in this branch.
			Long accountId = getAccountId(this, widgetId);
			if (accountId != null && accountId >= 0) {
				selectSpinnerById(accountSpinner, accountId);
				Button button = findViewById(R.id.save_button);
				button.setText(R.string.updateButtonText);
				
				int currentBackColor = getBackColorId(this, widgetId);
				// The picker is changed and its preview redrawn only when the stored color differs
				// from the default.
				if (currentBackColor != backColorPicker.b) {
					backColorPicker.b = currentBackColor;
					backColorPicker.setPreviewColor();
				}
				
				int currentTextColor = getTextColorId(this, widgetId);
				if (currentTextColor != textColorPicker.b) {
					textColorPicker.b = currentTextColor;
					textColorPicker.setPreviewColor();
				}
			}
			// The currency is restored independently of the account check.
			Long currencyId = getCurrencyId(this, widgetId);
			if (currencyId != null && currencyId >= 0) {
				selectSpinnerById(currencySpinner, currencyId);
			}
			Boolean show_expenses = getShowExpenses(this, widgetId);
			// The box is only ever checked here; a stored false leaves it in its layout state.
			if (show_expenses) {
				showExpenses.setChecked(true);
			}
			Boolean show_incomes = getShowIncomes(this, widgetId);
			if (show_incomes) {
				showIncomes.setChecked(true);
			}
        }
	}
	
	/**
	 * Delegates to the default, leaving the RESULT_CANCELED result in place.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the result to CANCELED.  This will cause the widget host to cancel
		// out of the widget placement if they press the back button.
		setResult(RESULT_CANCELED);

	}
}
