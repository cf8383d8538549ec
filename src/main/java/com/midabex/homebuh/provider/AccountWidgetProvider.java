/*
 * Renders home-screen widgets that show one account's name, icon, income, expense and total in one
 * currency, using per-widget settings read through AccountWidgetConfigure. onUpdate gathers each
 * widget's settings and hands them to updateWidget, which builds a RemoteViews, wires the tap
 * targets, queries the account through the content resolver and publishes the views. onReceive
 * also turns any broadcast carrying a "mywidgetproviderwidgetids" int array into an update of just
 * those widgets.
 */
package com.midabex.homebuh.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ViewIds;
import com.midabex.homebuh.ui.activity.AccountWidgetConfigure;
import com.midabex.homebuh.ui.activity.NotificationActivity;
import com.midabex.homebuh.util.AppUtils;
import com.midabex.homebuh.util.DateFormats;

import java.util.List;

public class AccountWidgetProvider extends AppWidgetProvider
{
	/**
	 * updateWidget reads these columns by position (4 as the name, 6 incomes, 7 expenses, 8 total,
	 * 9 image), so inserting or reordering entries shifts those reads.
	 */
	private static final String[] projection = new String[]{ "_id", "Name", "Name_id", "Note", "Account"
			, "StartBalans", "Incomes", "Expenses", "Total", "Image" };

	/**
	 * The colour parameters go straight to setTextColor and setBackgroundColor, so they must be
	 * colour values, not resource ids; the Long ids and Boolean flags are unboxed, so none may be
	 * null.
	 */
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Long nAccountId, Long nCurrencyId, int backColorId, int textColorId, Boolean bShowExpense,
			Boolean bShowIncome)
	{
		// Negative ids return before updateAppWidget, so the widget keeps showing its previous
		// content.
		if (nAccountId < 0 || nCurrencyId < 0)
		{
			return;
		}

		if (context == null)
		{
			return;
		}
		// Construct the RemoteViews object
		Uri uri = ContentUris.withAppendedId(HomeBuhContract.AccountsContract.contentUri, nAccountId);
		RemoteViews removeViews = new RemoteViews(context.getPackageName(), ResourceIds2.accountWidgetLayout);
		removeViews.setTextColor(ResourceIds.accountName, textColorId);

		removeViews.setInt(ResourceIds.widgetBackground, "setBackgroundColor", backColorId);

		removeViews.setTextColor(ResourceIds.incomeValue, textColorId);
		removeViews.setViewVisibility(ResourceIds.incomeRow, bShowIncome ? View.VISIBLE : View.GONE);

		removeViews.setTextColor(ResourceIds.expenseValue, textColorId);
		removeViews.setViewVisibility(ResourceIds.expenseRow, bShowExpense ? View.VISIBLE : View.GONE);

		removeViews.setTextColor(ResourceIds.totalValue, textColorId);

		Cursor cTmp = null;

		Intent intent = new Intent(context, NotificationActivity.class);
		PendingIntent oPendingIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// Request code 0 is shared by all widgets; the header intent carries no per-widget
			// data, so one PendingIntent serves them all.
			oPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else{
			oPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		removeViews.setOnClickPendingIntent(ResourceIds.accountHeader, oPendingIntent);

		Intent oSettingIntent = new Intent(context, AccountWidgetConfigure.class);
		oSettingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		PendingIntent oPendingSettingIntent;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// The widget id is the request code because PendingIntent matching ignores extras;
			// with one shared code, FLAG_UPDATE_CURRENT would rewrite EXTRA_APPWIDGET_ID and every
			// settings tap would open the configuration of whichever widget updated last.
			oPendingSettingIntent = PendingIntent.getActivity(context, appWidgetId, oSettingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else{
			oPendingSettingIntent = PendingIntent.getActivity(context, appWidgetId, oSettingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		removeViews.setOnClickPendingIntent(ResourceIds.settingsButton, oPendingSettingIntent);
		removeViews.setOnClickPendingIntent(ResourceIds.settingsIcon, oPendingSettingIntent);

		try
		{
			// The account id travels in the URI and the currency in the selection, so a row comes
			// back only for that account and currency pair.
			cTmp = context.getContentResolver().query(uri, projection, "AccountsDetails.Currency=" + nCurrencyId, null, null);
			// The first element of this list serves as the decimal count for all three figures.
			List<Integer> aDec = AppUtils.getCurrencyDecimals(context, nCurrencyId);
			if (cTmp != null)
			{
				if (cTmp.moveToFirst())
				{
					String sAccountName = cTmp.getString(4);
					removeViews.setTextViewText(ResourceIds.accountName, sAccountName);
					if (!cTmp.isNull(9))
					{
						// A stored image code goes through DateFormats.toOldCode and then
						// AppUtils.mapMenuId to a drawable; a null column uses the default icon
						// instead.
						removeViews.setImageViewResource(ResourceIds.accountIcon,
								AppUtils.mapMenuId(DateFormats.toOldCode(cTmp.getInt(9))));
					} else
					{
						removeViews.setImageViewResource(ResourceIds.accountIcon,
								ViewIds.defaultAccountIcon);
					}
					removeViews.setTextViewText(ResourceIds.incomeValue,
							AppUtils.formatNumber(cTmp.getDouble(6), aDec.get(0)));
					removeViews.setTextViewText(ResourceIds.expenseValue,
							AppUtils.formatNumber(cTmp.getDouble(7), aDec.get(0)));
					removeViews.setTextViewText(ResourceIds.totalValue,
							AppUtils.formatNumber(cTmp.getDouble(8), aDec.get(0)));
					// The sign picks the total's colour: -12.5 turns it red, 40 turns it green,
					// and exactly 0 keeps the text colour set before the query.
					if (cTmp.getDouble(8) < 0)
					{
						removeViews.setTextColor(ResourceIds.totalValue, Color.argb(255, 204, 0, 0));
					} else if (cTmp.getDouble(8) > 0)
					{
						removeViews.setTextColor(ResourceIds.totalValue, Color.argb(255, 102, 153, 0));
					}
					removeViews.setViewVisibility(ResourceIds.messageText, View.GONE);
					removeViews.setViewVisibility(ResourceIds.detailsLayout, View.GONE);
				}
				else
				{
					// The cursor is closed and nulled here so the finally block shows the error
					// views and does not close it a second time.
					cTmp.close();
					cTmp = null;
				}
			}
		} catch (Exception ex)
		{
			// If this follows a successful query, the cursor is still non-null, so finally just
			// closes it and the error views are not shown.
			ex.printStackTrace();
		}
		finally
		{
			if (cTmp != null)
				cTmp.close();
			else
			{
				// Reached when there was no cursor, the cursor was empty, or an exception came
				// before the query returned.
				Log.i("HomeBuh", "bad widget info, need delete it");
				removeViews.setTextViewText(ResourceIds.accountName, context.getText(StringIds.widgetErrorTitle));
				removeViews.setViewVisibility(ResourceIds.messageText, View.VISIBLE);
				removeViews.setTextViewText(ResourceIds.messageText, context.getText(StringIds.widgetErrorText));
				removeViews.setViewVisibility(ResourceIds.detailsLayout, View.GONE);
				removeViews.setTextViewText(ResourceIds.totalValue, "0");
				removeViews.setTextViewText(ResourceIds.incomeValue, "0");
				removeViews.setTextViewText(ResourceIds.expenseValue, "0");
			}

		}
		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, removeViews);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		Log.d("HomeBuh", "onDeleted");
		// When the user deletes the widget, delete the preference associated with it.
		for (int appWidgetId : appWidgetIds)
		{
			AccountWidgetConfigure.deleteWidgetPrefs(context, appWidgetId);
		}
	}

	@Override
	public void onDisabled(Context context)
	{
		Log.d("HomeBuh", "onDisabled");

	}

	@Override
	public void onEnabled(Context context)
	{
		Log.d("HomeBuh", "onEnabled");
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The extra alone triggers onUpdate for the listed ids, whatever the intent's action.
		if (intent.hasExtra("mywidgetproviderwidgetids"))
		{
			final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			final int[] widgetIds = intent.getExtras().getIntArray("mywidgetproviderwidgetids");
			onUpdate(context, widgetManager, widgetIds);
		}
		else
		{
			super.onReceive(context, intent);
		}
	}
	// Update every widget with its configured account, currency and colors
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		Log.d("HomeBuh", "onUpdate");
		for (int appWidgetId : appWidgetIds)
		{
			Long nAccountId = AccountWidgetConfigure.getAccountId(context, appWidgetId);
			Long nCurrencyId = AccountWidgetConfigure.getCurrencyId(context, appWidgetId);

			int backColorId = AccountWidgetConfigure.getBackColorId(context, appWidgetId);
			int textColorId = AccountWidgetConfigure.getTextColorId(context, appWidgetId);
			Boolean bShowExpense = AccountWidgetConfigure.getShowExpenses(context, appWidgetId);
			Boolean bShowIncome = AccountWidgetConfigure.getShowIncomes(context, appWidgetId);
			updateWidget(context, appWidgetManager, appWidgetId, nAccountId, nCurrencyId, backColorId, textColorId, bShowExpense, bShowIncome);
		}
	}

}
