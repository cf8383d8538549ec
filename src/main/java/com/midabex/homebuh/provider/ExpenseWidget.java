/*
 * Provides a one-button shortcut widget: onUpdate gives every placed instance the same layout,
 * whose button fires an ACTION_INSERT intent on the expenses content URI so that the activity
 * handling that URI can open a new expense entry.
 */
package com.midabex.homebuh.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.midabex.homebuh.HomeBuhContract;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;

public class ExpenseWidget extends AppWidgetProvider
{
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        for (int appWidgetId : appWidgetIds)
        {
            Intent intent = new Intent(Intent.ACTION_INSERT, HomeBuhContract.ExpensesContract.contentUri);
            PendingIntent oPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // All instances share request code 0 and an identical intent, so one PendingIntent
                // serves them; FLAG_IMMUTABLE is used from API 23, where it first exists, and no
                // flags before that.
                oPendingIntent = PendingIntent.getActivity(context, 0,intent,PendingIntent.FLAG_IMMUTABLE);
            } else{
                oPendingIntent = PendingIntent.getActivity(context, 0,intent,0);
            }

            RemoteViews removeViews = new RemoteViews(context.getPackageName(), ResourceIds2.expenseWidgetLayout);
            removeViews.setOnClickPendingIntent(ResourceIds.widgetButton, oPendingIntent);
            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, removeViews);
        }
    }

}
