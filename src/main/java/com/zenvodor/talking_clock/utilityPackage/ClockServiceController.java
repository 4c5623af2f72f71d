package com.zenvodor.talking_clock.utilityPackage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zenvodor.talking_clock.talkingClockService.TalkingIntentService;
import com.zenvodor.talking_clock.talkingClockService.TalkingServiceHelper;

import java.util.Calendar;

/**
 * Schedules the talking clock service and decides whether an announcement may run.
 */
public class ClockServiceController {

    /**
     * Each character's index equals its digit value, and both conversions rely on that order.
     */
    private static final String BENGALI_DIGITS = "\u09e6\u09e7\u09e8\u09e9\u09ea\u09eb\u09ec\u09ed\u09ee\u09ef";

    /**
     * Starts TalkingIntentService every speak interval, first at the next whole multiple of the
     * interval counted from midnight, so announcements fall on the quarter hours. An interval of
     * 0 cancels the schedule.
     */
    public static void refresh(Context context) {
        ClockSettings settings = ClockSettings.create(context);
        int interval = settings.getSpeakInterval();
        Intent intent = new Intent(context, TalkingIntentService.class);
        // The request code and intent must stay the same between calls so that cancel finds the
        // earlier schedule. On API 26 and up the service is started as a foreground service.
        PendingIntent pendingIntent = Build.VERSION.SDK_INT >= 26
                ? PendingIntent.getForegroundService(context, settings.getAlarmTag(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
                : PendingIntent.getService(context, settings.getAlarmTag(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first means a changed interval replaces the old schedule instead of adding a
        // second one.
        alarmManager.cancel(pendingIntent);
        if (interval == 0) {
            return;
        }
        Calendar start = Calendar.getInstance();
        // Example: at 10:07 with interval 15, minutesToday is 607 and 607 / 15 + 1 = 41, so the
        // first run is 615 minutes after midnight, at 10:15. At exactly 10:15 the result is 10:30,
        // never now.
        int minutesToday = start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // When the sum passes 1440 minutes, Calendar rolls over to the next day: interval 60 at
        // 23:30 gives midnight.
        start.add(Calendar.MINUTE, (minutesToday / interval + 1) * interval);
        // Since API 19, repeating alarms are inexact, so runs may drift off the quarter hour.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, start.getTimeInMillis(), interval * 60 * 1000L, pendingIntent);
    }

    public static boolean shouldStart(Context context) {
        return shouldStart(context, Calendar.getInstance());
    }

    /**
     * False when the interval is 0 or the hour of now lies in the sleep window, which runs from
     * getSleepFrom() o'clock at night (12 meaning midnight) to getSleepTo() o'clock in the
     * morning. When it is true the announcement's wake lock is taken.
     */
    public static boolean shouldStart(Context context, Calendar now) {
        ClockSettings settings = ClockSettings.create(context);
        if (settings.getSpeakInterval() == 0) {
            return false;
        }
        if (settings.isSleepEnabled()) {
            // 9 at night is hour 21; 12 is midnight, hour 24, which no hour of the day reaches.
            int from = Integer.parseInt(normalizeDigits(settings.getSleepFrom())) + 12;
            int to = Integer.parseInt(normalizeDigits(settings.getSleepTo()));
            int hour = now.get(Calendar.HOUR_OF_DAY);
            // Example: from "10" and to "6" gives 22 and 6, so hours 22 through 5 are silent and
            // 21 and 6 speak.
            if (hour >= from || hour < to) {
                return false;
            }
        }
        // The lock is taken only when the result is true. The caller must later call stopClock.
        TalkingServiceHelper.holdClock(context);
        return true;
    }

    /**
     * Bengali digits to ASCII ones.
     */
    public static String normalizeDigits(String text) {
        StringBuilder out = new StringBuilder(text);
        for (int i = 0; i < out.length(); i++) {
            // Characters that are not in the table, including ASCII digits, stay unchanged.
            int digit = BENGALI_DIGITS.indexOf(out.charAt(i));
            if (digit >= 0) {
                out.setCharAt(i, (char) ('0' + digit));
            }
        }
        return out.toString();
    }

    /**
     * ASCII digits to Bengali ones.
     */
    public static String localizeDigits(String text) {
        StringBuilder out = new StringBuilder(text);
        for (int i = 0; i < out.length(); i++) {
            char c = out.charAt(i);
            if (c >= '0' && c <= '9') {
                // c - '0' is 0 to 9 here, so the table index is always in range.
                out.setCharAt(i, BENGALI_DIGITS.charAt(c - '0'));
            }
        }
        return out.toString();
    }
}
