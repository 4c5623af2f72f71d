package za.co.zalvazo.alarm.alert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import za.co.zalvazo.alarm.service.AlarmServiceBroadcastReciever;

/**
 * Receives the scheduled alarm: keeps the device awake until the alert is paused, shows the alert
 * and has the next alarm scheduled.
 */
public class AlarmAlertBroadcastReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Taken only when none is held. A second alarm before the pause reuses the lock, and a
        // single pause releases it.
        if (AlertPauseHandler.wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            AlertPauseHandler.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "alarm:alert");
            AlertPauseHandler.wakeLock.acquire();
        }

        Intent alert = new Intent(context, AlarmAlertActivity.class);
        // Required because a receiver's context is not an activity.
        alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The five extras Alarm.scheduleAlarm put on the broadcast.
        alert.putExtras(intent);
        context.startActivity(alert);

        // Rescheduling follows every alarm, so the next enabled alarm is set without user action.
        context.sendBroadcast(new Intent(context, AlarmServiceBroadcastReciever.class), null);
    }
}
