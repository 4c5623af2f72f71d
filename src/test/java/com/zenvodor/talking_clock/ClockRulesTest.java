/*
 * Robolectric tests for the talking clock's rules: whether an announcement may start around the
 * sleep window, Bengali and ASCII digit conversion, and the interval text. Every check goes
 * through one ClockSettings of the test application, and each test changes it step by step, so the
 * order of the steps matters.
 */
package com.zenvodor.talking_clock;

import static com.zenvodor.talking_clock.utilityPackage.ClockServiceController.*;
import static org.junit.Assert.*;

import android.app.Application;

import com.zenvodor.talking_clock.utilityPackage.ClockSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ClockRulesTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ClockSettings settings = ClockSettings.create(app);

    @Test
    public void shouldStartAroundSleepWindow() {
        settings.setSleepFrom("10");
        settings.setSleepTo("6");
        // Assumes sleep is on and the interval is nonzero. From "10" becomes hour 22: 21 starts,
        // 22 and 23 are blocked by hour >= 22, 0 and 5 by hour < 6, and 6 and 12 start.
        assertEquals("+----++", starts(21, 22, 23, 0, 5, 6, 12));
        settings.setSleepFrom("12");
        settings.setSleepTo("7");
        // From "12" becomes hour 24, which no hour reaches, so 23 starts and only hours 0 to 6 are
        // blocked.
        assertEquals("+--++", starts(23, 0, 6, 7, 12));
        settings.setSleepEnabled(false);
        assertEquals("+++", starts(0, 3, 23));
        settings.setSpeakInterval(0);
        assertEquals("--", starts(12, 0));
    }

    @Test
    public void digits() {
        assertEquals("12:30 am", normalizeDigits("১২:৩০ am"));
        assertEquals("০১২৩৪৫৬৭৮৯ x", localizeDigits("0123456789 x"));
        assertEquals("0123456789", normalizeDigits(localizeDigits("0123456789")));
    }

    @Test
    public void intervalText() {
        int[] minutes = {0, 15, 59, 60, 119, 180};
        // Minutes under 60 are shown as minutes; 60 and above as whole hours rounded down, so 119
        // gives "1 hours".
        String[] texts = {"I won't talk", "15 minutes", "59 minutes", "1 hours", "1 hours", "3 hours"};
        for (int i = 0; i < minutes.length; i++) {
            settings.setSpeakInterval(minutes[i]);
            assertEquals(texts[i], settings.getIntervalText());
        }
    }

    /** shouldStart at half past each hour of today: "+" when it may start, "-" when not. */
    private String starts(int... hours) {
        StringBuilder out = new StringBuilder();
        for (int hour : hours) {
            Calendar now = Calendar.getInstance();
            // Minute 30 is set so that only the hour decides the result.
            now.set(Calendar.HOUR_OF_DAY, hour);
            now.set(Calendar.MINUTE, 30);
            out.append(shouldStart(app, now) ? '+' : '-');
        }
        return out.toString();
    }
}
