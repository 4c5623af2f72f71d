/*
 * Checks two rules through static entry points. The stored banner count stops at three for an
 * activity that was only constructed, without setup. TimeFormatter turns milliseconds into
 * MM:SS:cc.
 */
package com.zenvodor.talking_clock;

import android.app.Application;

import com.zenvodor.talking_clock.ads.InterstitialAds;
import com.zenvodor.talking_clock.time.TimeFormatter;
import com.zenvodor.talking_clock.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void bannerCountStopsAtThreeWhenNotAdFree() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity notAdFree = Robolectric.buildActivity(MainActivity.class).get();
        for (int expected : new int[] {1, 2, 3, 3}) {
            InterstitialAds.incrementBannerCount(app, notAdFree);
            // The default of -1 makes a missing key fail instead of passing as 0; the fourth call
            // shows the cap holding at 3.
            assertEquals(expected, app.getSharedPreferences("myprefs6", 0).getInt("banner_count", -1));
        }
    }

    @Test
    public void timeFormatter() {
        assertEquals("00:00:00", TimeFormatter.format(0));
        // 59999 ms is 59 s plus 999 ms, shown as 99 centiseconds, so the last field truncates
        // rather than rounds.
        assertEquals("00:59:99", TimeFormatter.format(59999));
        assertEquals("01:01:23", TimeFormatter.format(61230));
        // One hour shows as 60 minutes, since there is no hour field and minutes are not wrapped.
        assertEquals("60:00:00", TimeFormatter.format(3600000));
    }
}
