package za.co.zalvazo.alarm.alert;

import android.os.PowerManager;

/**
 * Lets the device sleep again once the alert is paused.
 */
public class AlertPauseHandler {

    /** Taken by AlarmAlertBroadcastReciever when an alarm fires; null when none is held. */
    static PowerManager.WakeLock wakeLock;

    public static void onAlertPaused(AlarmAlertActivity activity) {
        // Repeated pauses do nothing. Clearing the field lets the next alarm take a fresh lock.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
