package com.zenvodor.talking_clock.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import com.zenvodor.talking_clock.ui.MainActivity;
import com.vipapps.speaking_clock.R;

import java.util.Locale;

/**
 * Digital widget. Tapping digital_clock opens MainActivity.
 */
public class ClockWidgetDigital extends AppWidgetProvider {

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

    /**
     * Runs once per widget id from onUpdate. Each call also sets the process locale below.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.clock_widget_digital);
        Intent loadIntent = new Intent(context, MainActivity.class);
        PendingIntent loadPendingIntent = PendingIntent.getActivity(context, 0, loadIntent, 0);
        views.setOnClickPendingIntent(R.id.digital_clock, loadPendingIntent);

        // Sets the JVM default locale and this context's resource configuration to the app's own
        // language, the one BaseActivity applies. This affects every later default-locale format
        // and resource lookup in the process, not only this widget.
        Locale locale = new Locale(context.getString(R.string.app_language));
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
