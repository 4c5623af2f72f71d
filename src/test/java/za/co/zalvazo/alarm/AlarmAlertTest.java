/*
 * Checks the alarm flow under Robolectric, starting each piece as the system would. The broadcast
 * receiver schedules an exact alarm, and firing it opens AlarmAlertActivity with the chosen
 * alarm's extras. The alert screen rings and vibrates, snoozes for five minutes, and on dismissal
 * or a right answer finishes back to MainActivity. The tests share the controller and players
 * fields, which alert() fills. alert() must therefore run before finishedToMain, because the media
 * player create listener it installs is what sets player to the newest ringing player.
 */
package za.co.zalvazo.alarm;

import static com.zenvodor.talking_clock.ui.AlarmListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vipapps.speaking_clock.R;
import com.zenvodor.talking_clock.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import za.co.zalvazo.alarm.alert.AlarmAlertActivity;
import za.co.zalvazo.alarm.database.Database;
import za.co.zalvazo.alarm.service.AlarmServiceBroadcastReciever;

/** Scheduling, the alert screens and the plain alarm list, started the way the system starts them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmAlertTest {
    /**
     * This application's shadow holds the queue of started activities and the system services the
     * assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void serviceSchedulesEarliestEnabledAlarmWhichOpensTheAlert() {
        // off is disabled only after it is stored, through Database.update, so the receiver has to
        // see the updated flag for first to still be the one scheduled.
        Alarm off = store(in(30), Alarm.Day.values());
        off.setEnabled(false);
        Database.update(off);
        store(in(120), Alarm.Day.values());
        Alarm first = store(in(60), Alarm.Day.values());
        // The receiver is run directly with an empty Intent, so scheduling needs no extras from
        // the broadcast.
        new AlarmServiceBroadcastReciever().onReceive(app, new Intent());
        assertEquals(first.formatTime12(), scheduled(app).getStringExtra("alarm_time_string"));
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A zero window length means the alarm was set as exact rather than batched, so it fires
        // on time.
        assertEquals(0, shadowOf(manager).peekNextScheduledAlarm().getWindowLengthMs());
        shadowOf(manager).fireAlarm(shadowOf(manager).peekNextScheduledAlarm());
        // fireAlarm only queues the PendingIntent; idling the main looper delivers it, and that
        // delivery is what starts the alert activity checked next.
        shadowOf(Looper.getMainLooper()).idle();
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmAlertActivity.class.getName(), alert.getComponent().getClassName());
        // The five extras are joined into one string so a failure shows them together, for example
        // "Alarm Clock Easy 09:30 AM true " followed by the alarm's ringtone.
        assertEquals("Alarm Clock Easy " + first.formatTime12() + " true " + first.getRingtone(), alert.getStringExtra("alarm_name") + " "
                + alert.getStringExtra("alarm_diff") + " " + alert.getStringExtra("alarm_time_string") + " "
                + alert.getBooleanExtra("alarm_vibrate", false) + " " + alert.getStringExtra("alarm_tone_path"));
        // Something is still scheduled after the alarm has fired, so firing does not leave the
        // schedule empty.
        assertNotNull(scheduled(app));
    }

    private ActivityController<AlarmAlertActivity> controller;
    /**
     * Every MediaPlayer the activity creates is added here in order, so the size counts how often
     * the alert has started ringing.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    private AlarmAlertActivity alert(String difficulty, String tone) {
        tone();
        // The listener must be set before setup() so the player created on launch is caught;
        // player always points at the newest one.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(player = shadow));
        controller = Robolectric.buildActivity(AlarmAlertActivity.class, new Intent(app, AlarmAlertActivity.class)
                .putExtra("alarm_diff", difficulty).putExtra("alarm_vibrate", true).putExtra("alarm_tone_path", tone)).setup();
        return controller.get();
    }

    private AlarmAlertActivity alert(String difficulty) {
        return alert(difficulty, TONE);
    }

    /**
     * Checks full teardown: MainActivity started, the activity finishing, the latest player
     * released, vibration off and no notification left, including a snooze notification.
     */
    private static void finishedToMain(Activity alert) {
        assertEquals(MainActivity.class.getName(), shadowOf(alert).getNextStartedActivity().getComponent().getClassName());
        assertTrue(alert.isFinishing());
        assertEquals(END, player.getState());
        assertFalse(shadowOf((Vibrator) alert.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(0, shadowOf((NotificationManager) alert.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void noMathAlertRingsSnoozesAndDismisses() {
        AlarmAlertActivity alert = alert("No Math");
        assertEquals(STARTED, player.getState());
        Vibrator vibrator = (Vibrator) alert.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        click(alert.findViewById(R.id.snooze1));
        // Two snooze clicks in a row must still schedule only one re-ring, as the count of 2 after
        // five minutes shows.
        click(alert.findViewById(R.id.snooze1));
        NotificationManager notifications = (NotificationManager) alert.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Snoozing!!", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(END, player.getState());
        assertFalse(shadowOf(vibrator).isVibrating());
        // Advancing the clock five minutes runs the delayed re-ring: 2 players means the first
        // plus exactly one new one.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertEquals(2, players.size());
        assertEquals(STARTED, player.getState());
        click(alert.findViewById(R.id.snooze1));
        click(alert.findViewById(R.id.fab3));
        finishedToMain(alert);
        controller.destroy();
        // players stays at 2, so the snooze clicked just before dismissing does not ring once the
        // activity is gone.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertEquals(2, players.size());
    }

    @Test
    public void toneThatCannotBeLoadedFallsBackToTheDefault() {
        // Loading the missing tone throws, while the default alarm URI gets 60 seconds of media,
        // so STARTED can only come from the fallback.
        ShadowMediaPlayer.addException(DataSource.toDataSource("content://media/gone"), new IOException());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        alert("No Math", "content://media/gone");
        assertEquals(STARTED, player.getState());
    }

    private static String press(Activity alert, String keys) {
        for (char key : keys.toCharArray()) {
            // Each character is clicked as the view tagged with it, except 'c', which maps to the
            // view tagged "clear".
            click(alert.getWindow().getDecorView().findViewWithTag(key == 'c' ? "clear" : String.valueOf(key)));
        }
        return ((TextView) alert.findViewById(R.id.answer)).getText().toString();
    }

    @Test
    public void mathAlertStopsOnlyOnTheRightAnswer() {
        AlarmAlertActivity alert = alert("Easy");
        String[] problem = ((TextView) alert.findViewById(R.id.problem)).getText().toString().split(" ");
        int a = Integer.parseInt(problem[0]), b = Integer.parseInt(problem[2]);
        String answer = String.valueOf(problem[1].equals("+") ? a + b : problem[1].equals("-") ? a - b : a * b);
        // Repeated minus and point keys are ignored: "--.." leaves "-.".
        assertEquals("-.", press(alert, "--.."));
        assertEquals("", press(alert, "cc"));
        int last = answer.length() - 1;
        // The last digit is raised by one modulo 10 to give a wrong answer of the same length,
        // e.g. 12 becomes 13 and -9 becomes -0.
        press(alert, answer.substring(0, last) + (answer.charAt(last) - '0' + 1) % 10);
        assertEquals(Color.RED, ((TextView) alert.findViewById(R.id.answer)).getCurrentTextColor());
        // One clear for each character of the answer, enough to empty the wrong answer typed
        // above.
        press(alert, answer.replaceAll(".", "c"));
        alert.onBackPressed();
        // Back does nothing while a math alarm is still unanswered.
        assertFalse(alert.isFinishing());
        press(alert, answer);
        finishedToMain(alert);
    }

    @Test
    public void plainListSwitchTogglesAlarm() {
        store("7:05", Alarm.Day.values());
        AlarmActivity list = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((ListView) list.findViewById(android.R.id.list)).getChildAt(0);
        // The stored "7:05" is shown zero-padded in 24-hour form.
        assertEquals("07:05", text(row, R.id.alarm_time));
        click(row.findViewById(R.id.alarm_switch));
        assertFalse(stored(0).getEnabled());
        // Turning the switch off both stores enabled as false and leaves no alarm scheduled;
        // turning it on again schedules one.
        assertNull(scheduled(list));
        click(row.findViewById(R.id.alarm_switch));
        assertNotNull(scheduled(list));
    }
}
