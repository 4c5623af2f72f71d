/*
 * Sets up the analog clock home-screen widget. For each widget id the system passes to onUpdate,
 * updateWidget inflates the clock_widget layout, makes a tap on it open MainActivity, and hands
 * the views to AppWidgetManager. onEnabled and onDisabled do nothing.
 */
package com.zenvodor.talking_clock.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zenvodor.talking_clock.ui.MainActivity;
import com.vipapps.speaking_clock.R;

public class ClockWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {}

    @Override
    public void onDisabled(Context context) {}

    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.clock_widget);
        Intent loadIntent = new Intent(context, MainActivity.class);
        // Request code 0 and flags 0 give every widget instance the same PendingIntent for this
        // MainActivity intent.
        PendingIntent loadPendingIntent = PendingIntent.getActivity(context, 0, loadIntent, 0);
        views.setOnClickPendingIntent(R.id.analog_clock, loadPendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
