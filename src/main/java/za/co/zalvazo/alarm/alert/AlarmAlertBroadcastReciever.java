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
        if (AlertPauseHandler.wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            AlertPauseHandler.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "alarm:alert");
            AlertPauseHandler.wakeLock.acquire();
        }

        Intent alert = new Intent(context, AlarmAlertActivity.class);
        alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alert.putExtra("alarm_name", intent.getStringExtra("alarm_name"));
        alert.putExtra("alarm_diff", intent.getStringExtra("alarm_diff"));
        alert.putExtra("alarm_time_string", intent.getStringExtra("alarm_time_string"));
        alert.putExtra("alarm_vibrate", intent.getBooleanExtra("alarm_vibrate", false));
        alert.putExtra("alarm_tone_path", intent.getStringExtra("alarm_tone_path"));
        context.startActivity(alert);

        context.sendBroadcast(new Intent(context, AlarmServiceBroadcastReciever.class), null);
    }
}
