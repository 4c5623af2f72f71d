/*
 * Checks the talking service end to end. The alarm that ClockServiceController schedules is
 * replayed into TalkingIntentService. Every clip MediaPlayer opens is recorded by resource name
 * through a media info provider that gives each clip 500 ms. The recorded sequence is compared
 * with one built from the clock, first before and then after the language is set to English. Other
 * tests cover an interval of 0 and, through reflection, the greeting picked for each hour.
 */
package com.zenvodor.talking_clock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.vipapps.speaking_clock.R;
import com.zenvodor.talking_clock.talkingClockService.TalkingIntentService;
import com.zenvodor.talking_clock.talkingClockService.TalkingServiceHelper;
import com.zenvodor.talking_clock.utilityPackage.ClockServiceController;
import com.zenvodor.talking_clock.utilityPackage.ClockSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TalkingServiceTest {
    /**
     * S is the silence clip's name; BAND holds one digit per hour of the day, 0 to 23, each
     * indexing GREET.
     */
    static final String S = "silence1sec", BAND = "000011222222333344550000";
    static final String[] GREET = {"night", "early_morning", "morning", "noon", "after_noon", "evening"},
            HOUR = {"twelve", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten", "eleven"},
            MIN = {S, "m_fifteen", "m_thirty", "m_fourtyfive"};
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> played = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void clips() throws Exception {
        final Map<DataSource, String> names = new HashMap<DataSource, String>();
        // Maps each raw resource's android.resource URI to its field name so played clips compare
        // by name; the URI uses R's package, not the test package.
        for (Field f : R.raw.class.getFields()) {
            names.put(DataSource.toDataSource("android.resource://com.vipapps.speaking_clock/" + f.getInt(null)), f.getName());
        }
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public MediaInfo get(DataSource source) {
                played.add(names.get(source));
                // Every clip reports 500 ms, so the looper must be advanced for each one to
                // finish.
                return new MediaInfo(500, 0);
            }
        });
        ClockSettings.create(app).setSleepEnabled(false);
    }

    @Test
    public void speaksTimeThenStops() throws Exception {
        speak(true);
        ClockSettings.create(app).setSpeakingLanguage("English");
        // The same run with English chosen; the expected list drops the greeting and labels and
        // ends with am or pm.
        speak(false);
    }

    @Test
    public void intervalZeroStopsAtOnce() {
        // With an interval of 0, the service stops itself at once and no clip is opened.
        ClockSettings.create(app).setSpeakInterval(0);
        ShadowService s = shadowOf(Robolectric.buildService(TalkingIntentService.class,
                new Intent(app, TalkingIntentService.class)).create().startCommand(0, 1).get());
        assertTrue(s.isStoppedBySelf());
        assertTrue(played.isEmpty());
    }

    @Test
    public void greetingBands() throws Exception {
        Method greeting = TalkingIntentService.class.getDeclaredMethod("greetingClip", int.class, int.class);
        greeting.setAccessible(true);
        TalkingIntentService service = Robolectric.buildService(TalkingIntentService.class).create().get();
        for (int h = 0; h < 24; h++) {
            // Turns the hour of day into the 12-hour value and a half-day flag: 13 gives (1, 1)
            // and 0 gives (12, 0).
            int clip = (Integer) greeting.invoke(service, h % 12 == 0 ? 12 : h % 12, h / 12);
            assertEquals("hour " + h, greet(h), app.getResources().getResourceEntryName(clip));
        }
    }

    private static String greet(int hourOfDay) {
        // For hour 5, BAND's character is '1', so the result is GREET[1] with the prefix:
        // "d_early_morning".
        return "d_" + GREET[BAND.charAt(hourOfDay) - '0'];
    }

    /** Starts the service the way AlarmManager does, plays its clips to the end, checks the clips and the stop. */
    private void speak(boolean bangla) throws Exception {
        played.clear();
        Calendar before = Calendar.getInstance();
        ClockServiceController.refresh(app);
        // refresh() schedules the next alarm; the saved intent of its PendingIntent is what
        // AlarmManager would deliver.
        Intent intent = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation)
                .getSavedIntent();
        ShadowService s = shadowOf(Robolectric.buildService(TalkingIntentService.class, intent)
                .create().startCommand(0, 1).get());
        // Foreground notification id 2 and the held static wake lock show that the service went
        // foreground and keeps the CPU awake while speaking.
        assertEquals(2, s.getLastForegroundNotificationId());
        Field f = TalkingServiceHelper.class.getDeclaredField("wakeLock");
        f.setAccessible(true);
        PowerManager.WakeLock lock = (PowerManager.WakeLock) f.get(null);
        assertTrue(lock.isHeld());
        // Up to 300 rounds, each sleeping 10 ms of real time and advancing the looper 500 ms, so
        // the 500 ms clips can finish one after another.
        for (int i = 0; i < 300 && !s.isStoppedBySelf(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(s.isStoppedBySelf());
        assertTrue(s.isForegroundStopped());
        // After the self-stop, foreground must be dropped and the wake lock released.
        assertFalse(lock.isHeld());
        // The start time or the time now may match, since the minute can turn while clips play.
        assertTrue(played.toString(), played.equals(expected(before, bangla))
                || played.equals(expected(Calendar.getInstance(), bangla)));
    }

    private static List<String> expected(Calendar c, boolean bangla) {
        int m = c.get(Calendar.MINUTE);
        // Calendar.HOUR runs 0 to 11, so HOUR[0] is twelve. For example, 7:30 gives h_seven and
        // m_thirty, while 7:31 gives h_seven and silence1sec.
        String hour = "h_" + HOUR[c.get(Calendar.HOUR)], minute = MIN[m % 15 == 0 ? m / 15 : 0];
        // The Bangla order puts a label after hour and minute only when the minute is above 0, and
        // silence otherwise.
        return bangla
                ? Arrays.asList("intro", greet(c.get(Calendar.HOUR_OF_DAY)), hour, m > 0 ? "h_label" : S, minute, m > 0 ? "m_label" : S)
                : Arrays.asList("intro", hour, minute, c.get(Calendar.AM_PM) == Calendar.AM ? "am" : "pm");
    }
}
