/*
 * Runs the stopwatch tab in real time under Robolectric. Each read sleeps, idles the main looper
 * and parses the shown MM:SS:cc back into milliseconds. Covers start with its notification, laps,
 * stop and reset. Also checks that the running time and its laps outlast a tab switch and carry
 * over to a second MainActivity.
 */
package com.zenvodor.talking_clock;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vipapps.speaking_clock.R;
import com.zenvodor.talking_clock.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StopwatchTest {

    @Test
    public void startLapStopReset() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.tab_stopwatch).performClick();
        TextView time = a.findViewById(R.id.stopwatch_view);
        TextView start = a.findViewById(R.id.btn_start);
        TextView lap = a.findViewById(R.id.btn_lap);
        ViewGroup laps = a.findViewById(R.id.layout);
        // Shadow notification manager, used to see the running notification appear and then go
        // away.
        ShadowNotificationManager nm = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE));

        // Real time is measured from before the click so the shown value can be bounded by it.
        long t0 = System.nanoTime();
        start.performClick();
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("Stopwatch running", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        int shown = waitAndRead(time, 1000);
        long real = (System.nanoTime() - t0) / 1000000;
        // The bounds are loose: after 1030 ms of real time, for example, the shown value must be
        // above 515 and at most 1230.
        assertTrue(shown + " ms shown after " + real + " ms", shown > real / 2 && shown <= real + 200);

        lap.performClick();
        // The first lap row is the layout's first child; it is labelled LAP: 1 and holds the time
        // shown at the tap.
        assertEquals("LAP: 1", ((TextView) laps.getChildAt(0).findViewById(R.id.lap_id)).getText().toString());
        assertEquals(time.getText(), ((TextView) laps.getChildAt(0).findViewById(R.id.lap_val)).getText());

        // The second start tap stops the watch, turns the lap button into reset and removes the
        // notification.
        start.performClick();
        assertEquals(a.getString(R.string.btn_reset), lap.getText().toString());
        assertTrue(nm.getAllNotifications().isEmpty());
        int stopped = waitAndRead(time, 300);
        assertTrue(stopped >= shown);
        // Once stopped, the shown time must not change over another 300 ms.
        assertEquals(stopped, waitAndRead(time, 300));

        // Tapping lap while stopped resets: time back to zero, laps cleared and the button
        // disabled.
        lap.performClick();
        assertEquals("00:00:00", time.getText().toString());
        assertEquals(0, laps.getChildCount());
        assertFalse(lap.isEnabled());
    }

    @Test
    public void keepsRunningWithItsLapsAcrossTabs() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.tab_stopwatch).performClick();
        a.findViewById(R.id.btn_start).performClick();
        int before = waitAndRead((TextView) a.findViewById(R.id.stopwatch_view), 500);
        a.findViewById(R.id.btn_lap).performClick();
        a.findViewById(R.id.tab_clock).performClick();
        Thread.sleep(300);
        a.findViewById(R.id.tab_stopwatch).performClick();
        // The time must have grown while the clock tab was shown for 300 ms, and the lap row must
        // still be there.
        assertTrue(waitAndRead((TextView) a.findViewById(R.id.stopwatch_view), 100) > before);
        TextView start = a.findViewById(R.id.btn_start);
        assertEquals(a.getString(R.string.btn_stop), start.getText().toString());
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.layout)).getChildCount());
        // Stops the watch, leaving it not running at the end of the test.
        start.performClick();
    }

    @Test
    public void newScreenGoesOnWithTheRunningStopwatch() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.tab_stopwatch).performClick();
        a.findViewById(R.id.btn_start).performClick();
        int before = waitAndRead((TextView) a.findViewById(R.id.stopwatch_view), 500);
        // A second activity built while the first one's watch runs shows a later, still growing
        // time, so the running state is not tied to a single activity.
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        b.findViewById(R.id.tab_stopwatch).performClick();
        TextView time = b.findViewById(R.id.stopwatch_view);
        int shown = waitAndRead(time, 200);
        assertTrue(shown + " after " + before, shown > before);
        assertTrue(waitAndRead(time, 200) > shown);
        // Stop then reset through the new screen brings the shared time back to zero.
        b.findViewById(R.id.btn_start).performClick();
        b.findViewById(R.id.btn_lap).performClick();
        assertEquals("00:00:00", time.getText().toString());
    }

    /** Lets real time pass, runs what the timer posted and reads the shown "MM:SS:cc" as millis. */
    private static int waitAndRead(TextView time, long millis) throws InterruptedException {
        // Sleeping, not just idling, is what lets the shown time grow, as the first test compares
        // it with System.nanoTime.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
        String[] p = time.getText().toString().split(":");
        // For example, 01:02:34 gives 60000 + 2000 + 340 = 62340 ms; minutes are not capped at 59.
        return Integer.parseInt(p[0]) * 60000 + Integer.parseInt(p[1]) * 1000 + Integer.parseInt(p[2]) * 10;
    }
}
