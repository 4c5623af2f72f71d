/*
 * Checks Alarm's rules without any screen: the next trigger time, the days label and day edits,
 * 12- and 24-hour formats, a database round trip of every field, and operator precedence in
 * MathProblem. The Robolectric runner supplies the application context that Database.open needs.
 */
package za.co.zalvazo.alarm;

import static org.junit.Assert.assertEquals;
import static za.co.zalvazo.alarm.Alarm.Day.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;

import za.co.zalvazo.alarm.alert.MathProblem;
import za.co.zalvazo.alarm.database.Database;

@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {

    @Test
    public void nextTriggerMovesPastTimeToTomorrowThenToAListedDay() {
        Alarm alarm = new Alarm();
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.MINUTE, -1);
        alarm.setTime((Calendar) expected.clone());
        // A time one minute in the past moves to the same time tomorrow.
        expected.add(Calendar.DATE, 1);
        assertEquals(expected, alarm.getNextTrigger());
        // DAY_OF_WEEK counts from 1, so index dow+1 is two days after expected when Day.values()
        // starts at Sunday; for example, if expected falls on a Monday, dow is 2 and index 3 is
        // Wednesday, hence the two days added next.
        alarm.setDays(new Alarm.Day[]{Alarm.Day.values()[(expected.get(Calendar.DAY_OF_WEEK) + 1) % 7]});
        expected.add(Calendar.DATE, 2);
        assertEquals(expected, alarm.getNextTrigger());
        alarm.setDays(Alarm.Day.values());
        // Changing the returned Calendar must not change the alarm, so each call builds a new one.
        alarm.getNextTrigger().add(Calendar.DATE, -5);
        expected.add(Calendar.DATE, -2);
        assertEquals(expected, alarm.getNextTrigger());
    }

    @Test
    public void daysLabelAndDayEdits() {
        Alarm alarm = new Alarm();
        assertEquals("Everyday", alarm.getDaysLabel());
        alarm.setDays(new Alarm.Day[]{WEDNESDAY, SUNDAY});
        // The label follows week order, not the order the days were set in.
        assertEquals("Sun,Wed", alarm.getDaysLabel());
        alarm.addDay(SUNDAY);
        // Adding a day that is already listed does not repeat it.
        alarm.addDay(MONDAY);
        assertEquals("Sun,Mon,Wed", alarm.getDaysLabel());
        alarm.removeDay(WEDNESDAY);
        assertEquals("Sun,Mon", alarm.getDaysLabel());
    }

    @Test
    public void timeFormats() {
        Alarm alarm = new Alarm();
        String shown = "";
        for (String time : new String[]{"0:05", "9:30", "12:30", "21:09"}) {
            alarm.setTimeFromString(time);
            shown += alarm.formatTime12() + "/" + alarm.formatTime24() + " ";
        }
        // Hour 0 shows as 12 AM, 12 as 12 PM and 21 as 09 PM, and both forms are zero-padded.
        assertEquals("12:05 AM/00:05 09:30 AM/09:30 12:30 PM/12:30 09:09 PM/21:09 ", shown);
    }

    private static String fields(Alarm a) {
        return a.getAlarmId() + " " + a.getEnabled() + " " + a.formatTime24() + " " + Arrays.toString(a.getDays()) + " "
                + a.getDifficulty() + " " + a.getRingtone() + " " + a.getVibrate() + " " + a.getName();
    }

    @Test
    public void databaseKeepsEveryField() {
        Alarm alarm = new Alarm();
        alarm.setEnabled(false);
        alarm.setTimeFromString("21:09");
        alarm.setDays(new Alarm.Day[]{FRIDAY, MONDAY});
        alarm.setDifficulty(Alarm.Difficulty.HARD);
        alarm.setRingtone("content://tone/7");
        alarm.setVibrate(false);
        alarm.setName("Gym");
        Database.open(RuntimeEnvironment.getApplication());
        Database.insert(alarm);
        // The first row of a fresh database gets id 1, and the days keep the order they were set
        // in, unlike the label.
        assertEquals("1 false 21:09 [Friday, Monday] Hard content://tone/7 false Gym", fields(Database.getAll().get(0)));
        alarm.setName("Run");
        alarm.setDifficulty(Alarm.Difficulty.NONE);
        Database.update(alarm);
        assertEquals(fields(alarm), fields(Database.getAll().get(0)));
    }

    private static int apply(int a, char operator, int b) {
        return operator == '+' ? a + b : operator == '-' ? a - b : a * b;
    }

    @Test
    public void mathAnswersMultiplyFirst() {
        for (int i = 0; i < 200; i++) {
            MathProblem problem = new MathProblem(3);
            String[] t = problem.toString().split(" ");
            int a = Integer.parseInt(t[0]), b = Integer.parseInt(t[2]), c = Integer.parseInt(t[4]);
            char first = t[1].charAt(0), second = t[3].charAt(0);
            // Multiplication is applied first only when it is the second operator; otherwise left
            // to right is already right, e.g. 2 + 3 * 4 gives 14 and 2 * 3 + 4 gives 10.
            int expected = second == '*' ? apply(a, first, b * c) : apply(apply(a, first, b), second, c);
            // A delta of 0 requires getAnswer to be exact.
            assertEquals(problem.toString(), expected, problem.getAnswer(), 0);
        }
    }
}
