/*
 * Robolectric UI tests that drive MainActivity's clock tab: the digital clock views and the
 * default subtitles, the interval dialog and the repeating alarm it schedules, the sleep dialog's
 * spinners and switch, and Bengali digits under the bn qualifier. Each test builds its own
 * activity through open; tap clicks a row and returns the dialog it showed, idle runs the main
 * looper so posted work completes, and alarms reads what was handed to AlarmManager.
 */
package com.zenvodor.talking_clock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextClock;
import android.widget.TextView;

import com.vipapps.speaking_clock.R;
import com.zenvodor.talking_clock.talkingClockService.TalkingIntentService;
import com.zenvodor.talking_clock.ui.MainActivity;
import com.zenvodor.talking_clock.utilityPackage.ClockSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClockTabTest {
    MainActivity a;

    @Test
    public void clockTab() {
        open();
        // Each TextClock shows one part of the time; the format is checked directly and the
        // rendered text against a pattern.
        String[] formats = {"hh", ":", "mm", "aa"}, shown = {"\\d\\d", ":", "\\d\\d", "AM|PM"};
        int[] ids = {R.id.digital_clock_hour, R.id.blinker, R.id.digital_clock_minute, R.id.digital_clock_am};
        for (int i = 0; i < 4; i++) {
            TextClock c = a.findViewById(ids[i]);
            assertEquals(formats[i], c.getFormat12Hour());
            assertTrue(c.getText().toString().matches(shown[i]));
        }
        assertNotNull(a.findViewById(R.id.blinker).getAnimation());
        // Both strings come from the default settings: sleep from 12 to 7 and a 60-minute
        // interval.
        assertEquals("From 12 at night to 7 in the morning", text(R.id.sub_title_sleep_time));
        assertEquals("Speaks every 1 hours", text(R.id.sub_title_interval));
    }

    @Test
    public void intervalDialog() {
        open();
        Dialog d = tap(R.id.time_interval_view);
        // The 60-minute choice is preselected because it matches the default interval.
        assertTrue(((CompoundButton) d.findViewById(R.id.minute60)).isChecked());
        d.findViewById(R.id.minute15).performClick();
        assertEquals(15, ClockSettings.create(a).getSpeakInterval());
        assertEquals("Speaks every 15 minutes", text(R.id.sub_title_interval));
        List<ScheduledAlarm> alarms = alarms();
        assertEquals(1, alarms.size());
        ScheduledAlarm al = alarms.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, al.type);
        assertEquals(15 * 60000L, al.interval);
        // The first trigger is the next multiple of 15 minutes after midnight: at 10:07 it is
        // 10:15, 8 minutes ahead, and never more than 15.
        long ahead = al.triggerAtTime - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= 15 * 60000L);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(al.triggerAtTime);
        // The sum is 0 only when the minute is a multiple of 15 and the second is 0.
        assertEquals(0, at.get(Calendar.MINUTE) % 15 + at.get(Calendar.SECOND));
        assertEquals(TalkingIntentService.class.getName(),
                shadowOf(al.operation).getSavedIntent().getComponent().getClassName());
        // Choosing 0 cancels the pending alarm and schedules none, so the list comes back empty.
        d.findViewById(R.id.minute0).performClick();
        assertEquals("I won't talk", text(R.id.sub_title_interval));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void sleepDialog() {
        open();
        Dialog d = tap(R.id.sleep_time_view);
        CompoundButton sw = d.findViewById(R.id.switch_item);
        View box = d.findViewById(R.id.spinner_and_stuff);
        Spinner from = d.findViewById(R.id.time_from_spinner), to = d.findViewById(R.id.time_to_spinner);
        assertTrue(sw.isChecked());
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("12", from.getSelectedItem());
        assertEquals("7", to.getSelectedItem());
        // Spinner selection listeners run only after the looper is idled. Index 1 of the from
        // spinner is "10" and index 0 of the to spinner is "5", as the subtitle asserted below
        // shows.
        from.setSelection(1);
        to.setSelection(0);
        idle();
        assertEquals("10", ClockSettings.create(a).getSleepFrom());
        assertEquals("From 10 at night to 5 in the morning", text(R.id.sub_title_sleep_time));
        // Turning the switch off hides the spinners and sleep; turning it on again brings back the
        // same times, so they were kept while sleep was off.
        sw.performClick();
        assertEquals(View.GONE, box.getVisibility());
        assertEquals("I don't sleep", text(R.id.sub_title_sleep_time));
        assertFalse(ClockSettings.create(a).isSleepEnabled());
        sw.performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("From 10 at night to 5 in the morning", text(R.id.sub_title_sleep_time));
        // The cross closes the dialog.
        d.findViewById(R.id.cross).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    @Config(qualifiers = "bn")
    public void bengaliDigits() {
        open();
        assertEquals("রাত ১২টা থেকে সকাল ৭টা পর্যন্ত", text(R.id.sub_title_sleep_time));
        assertEquals("প্রতি ১ ঘণ্টা পর পর কথা বলবে", text(R.id.sub_title_interval));
        Spinner from = tap(R.id.sleep_time_view).findViewById(R.id.time_from_spinner);
        assertEquals("১২", from.getSelectedItem());
        from.setSelection(1);
        idle();
        // The stored sleep time keeps the Bengali digits; shouldStart turns them into ASCII with
        // normalizeDigits before parsing.
        assertEquals("১০", ClockSettings.create(a).getSleepFrom());
        assertEquals("রাত ১০টা থেকে সকাল ৭টা পর্যন্ত", text(R.id.sub_title_sleep_time));
    }

    private void open() {
        // setup drives the activity through create, start and resume; clicking tab_clock then
        // makes sure the clock tab is the one shown.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.tab_clock).performClick();
        idle();
    }

    private Dialog tap(int row) {
        a.findViewById(row).performClick();
        idle();
        // The latest dialog is the one the tap just opened, since idle ran the click's work first.
        return ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        // Runs all posted tasks, including those delayed by up to one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(a.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }
}
