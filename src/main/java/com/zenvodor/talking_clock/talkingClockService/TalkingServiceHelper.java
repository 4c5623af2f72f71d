package com.zenvodor.talking_clock.talkingClockService;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while an announcement plays its clips; only the first clip's player sets a
 * wake mode, so the lock spans the whole chain.
 */
public class TalkingServiceHelper {

    private static PowerManager.WakeLock wakeLock;

    /**
     * Taken when an announcement is allowed to start.
     */
    public static void holdClock(Context context) {
        if (wakeLock == null) {
            // The application context is used, so the static lock is tied to no activity.
            PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "talking_clock:announcement");
            // The lock is not reference counted, so one release undoes any number of holdClock
            // calls.
            wakeLock.setReferenceCounted(false);
        }
        // It is acquired with no timeout and stays held until stopClock runs.
        wakeLock.acquire();
    }

    /**
     * Lets go of the wake lock when the announcement ends or is not allowed.
     */
    public static void stopClock() {
        // This makes stopClock a no-op when no lock was ever made or it is already released.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
