package za.co.zalvazo.alarm.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import za.co.zalvazo.alarm.Alarm;
import za.co.zalvazo.alarm.alert.AlarmAlertBroadcastReciever;
import za.co.zalvazo.alarm.database.Database;

/**
 * Schedules the enabled alarm that goes off first, or cancels the pending alarm when none is
 * enabled.
 */
public class AlarmServiceBroadcastReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Database.open replaces the shared handle, closing any handle that was open.
        Database.open(context);
        Alarm next = null;
        for (Alarm alarm : Database.getAll()) {
            // Only a strictly earlier trigger wins, so on a tie the alarm with the lower _id is
            // kept.
            if (alarm.getEnabled() && (next == null || alarm.getNextTrigger().before(next.getNextTrigger()))) {
                next = alarm;
            }
        }
        if (next != null) {
            next.scheduleAlarm(context, next);
        } else {
            // Same intent and request code as Alarm.scheduleAlarm, so this finds its pending alarm.
            PendingIntent pending = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmAlertBroadcastReciever.class), 0);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
        }
    }
}
