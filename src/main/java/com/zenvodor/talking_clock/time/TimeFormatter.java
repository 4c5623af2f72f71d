package com.zenvodor.talking_clock.time;

import java.util.Locale;

/**
 * Formats the stopwatch time.
 */
public class TimeFormatter {

    /**
     * "MM:SS:cc": minutes, seconds and hundredths, e.g. 61230 gives "01:01:23".
     */
    public static String format(int millis) {
        // Minutes are not capped at 59: 3600000 gives "60:00:00". Negative input gives negative
        // fields.
        return String.format(Locale.US, "%02d:%02d:%02d", millis / 60000, millis / 1000 % 60, millis / 10 % 100);
    }
}
