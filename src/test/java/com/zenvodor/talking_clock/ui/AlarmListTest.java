/*
 * Drives the Alarms tab and the SetUpAlarm editor under Robolectric. Alarms are written into and
 * read back from the alarm Database directly, and scheduled broadcasts are read from the shadow
 * AlarmManager. MediaPlayer and the media provider are faked so the tone preview can be followed.
 * One MainActivity and its controller are kept per test; alarmsTab() pauses and resumes that same
 * instance after the first call. Clicks idle the main looper so the work they post has run before
 * the checks.
 */
package com.zenvodor.talking_clock.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vipapps.speaking_clock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import za.co.zalvazo.alarm.Alarm;
import za.co.zalvazo.alarm.database.Database;

/** The Alarms tab and the alarm editor, started from MainActivity; its helpers serve AlarmAlertTest too. */
@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {
    /**
     * The ringtone URI the editor saves for the fake provider's row with id 1, and the source
     * tone() makes playable.
     */
    public static final String TONE = "content://media/internal/audio/media/1";
    /** The last MediaPlayer made since tone(). */
    public static ShadowMediaPlayer player;
    /**
     * Null until alarmsTab() first builds the activity; the controller is kept to pause and resume
     * that same instance.
     */
    private MainActivity main;
    private ActivityController<MainActivity> controller;

    /** Lets MediaPlayer play TONE and keeps the players it makes. */
    public static void tone() {
        // Gives TONE a 60000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TONE), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            // Reassigned on every creation, so player is the newest one.
            public void onCreate(MediaPlayer p, ShadowMediaPlayer shadow) { player = shadow; }
        });
    }

    /** "H:mm" the given minutes from now. */
    public static String in(int minutes) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        // Minutes are not zero-padded, so 9:05 gives "9:5"; Calendar.add rolls the date, so 60
        // minutes after 23:30 gives "0:30".
        return time.get(Calendar.HOUR_OF_DAY) + ":" + time.get(Calendar.MINUTE);
    }

    public static Alarm store(String time, Alarm.Day... days) {
        Alarm alarm = new Alarm();
        alarm.setTimeFromString(time);
        alarm.setDays(days);
        // The Database is opened on the application before each insert or read.
        Database.open(RuntimeEnvironment.getApplication());
        Database.insert(alarm);
        return alarm;
    }

    public static Alarm stored(int i) {
        Database.open(RuntimeEnvironment.getApplication());
        // Index into getAll() in the Database's own order; callers here use 0 with a single stored
        // alarm.
        return Database.getAll().get(i);
    }

    /** The pending alarm broadcast set through this context, or null. */
    public static Intent scheduled(Context context) {
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Only broadcast PendingIntents count, so alarms that start a service or activity are
            // skipped; the first match is returned.
            if (shadowOf(alarm.operation).isBroadcast()) return shadowOf(alarm.operation).getSavedIntent();
        }
        return null;
    }

    public static void click(View view) {
        view.performClick();
        // Runs all the work the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        // The newest dialog must be an AlertDialog; its positive button is pressed.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static void tap(ListView rows, int i) {
        // Idles first so pending work on the list has run before the row view is fetched; the
        // position is also passed as the id.
        shadowOf(Looper.getMainLooper()).idle();
        rows.performItemClick(rows.getChildAt(i), i, i);
    }

    private static void item(int i) {
        shadowOf(Looper.getMainLooper()).idle();
        // Clicks item i in the newest AlertDialog's item list, after pending main-looper work has
        // run.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
    }

    /** The Alarms tab; when the app is already up, it is left and returned to, as after the editor. */
    private ListView alarmsTab() {
        if (main == null) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            main = controller.get();
        } else {
            // Later calls go through onPause and onResume, so alarms stored in between show when
            // the tab is clicked again.
            controller.pause().resume();
        }
        click(main.findViewById(R.id.tab_alarms));
        return (ListView) main.findViewById(android.R.id.list);
    }

    private SetUpAlarm editor() {
        // Built from the intent MainActivity last started, which consumes it, so a click that
        // starts SetUpAlarm must come first.
        return Robolectric.buildActivity(SetUpAlarm.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private int empty() {
        // VISIBLE while there are no alarms, INVISIBLE once the list has rows.
        return main.findViewById(android.R.id.empty).getVisibility();
    }

    @Test
    @Config(qualifiers = "bn")
    public void listShowsAlarmsSortedByNextTrigger() {
        assertEquals(0, alarmsTab().getCount());
        assertEquals(View.VISIBLE, empty());
        // Stores a 12:30 alarm on one weekday picked from today's DAY_OF_WEEK and an every-day
        // alarm an hour from now. The every-day one must come first because it fires sooner.
        store("12:30", Alarm.Day.values()[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 1) % 7]);
        store(in(60), Alarm.Day.values());
        ListView list = alarmsTab();
        assertEquals(View.INVISIBLE, empty());
        // Row 0 is the every-day alarm; row 1 is the 12:30 alarm, with Bengali digits and its
        // am/pm field.
        assertEquals("প্রতিদিন", text(list.getChildAt(0), R.id.alarm_day));
        assertEquals("১২:৩০", text(list.getChildAt(1), R.id.alarm_time));
        assertEquals("অপরাহ্ণ", text(list.getChildAt(1), R.id.am_pm));
    }

    @Test
    public void addButtonAsksForPermissionsAndOpensEditor() {
        alarmsTab();
        click(main.findViewById(R.id.fab));
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // Grants the first permission and denies the other two (0 is granted, -1 denied); after
        // that, two dialogs have been shown, the later one titled for phone state.
        main.onRequestPermissionsResult(100, asked, new int[]{0, -1, -1});
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals(2, dialogs.size());
        assertEquals("Need Phone State Permission", shadowOf((AlertDialog) dialogs.get(1)).getTitle());
        // Even with permissions denied, an activity is started that carries an "alarm" extra.
        assertNotNull(shadowOf(main).getNextStartedActivity().getSerializableExtra("alarm"));
        // Once all are granted, the fab opens SetUpAlarm.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        click(main.findViewById(R.id.fab));
        assertEquals(SetUpAlarm.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void editorEditsEveryRowAndSavesNewAlarm() {
        // Fake media provider: only URIs containing internal get a row, with id 1 and title Beep;
        // others get an empty cursor.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
                MatrixCursor cursor = new MatrixCursor(columns);
                if (uri.toString().contains("internal")) cursor.addRow(new Object[]{1, "Beep", "", "beep"});
                return cursor;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        tone();
        // Granting these three lets the fab open the editor directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        alarmsTab();
        click(main.findViewById(R.id.fab));
        SetUpAlarm editor = editor();
        ListView rows = editor.getListView();
        tap(rows, 6);
        // Row 1 opens a text dialog for the name, which is typed and confirmed.
        tap(rows, 1);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Wake");
        confirm();
        tap(rows, 2);
        // Row 2 opens a TimePickerDialog, which is set to 6:45 and confirmed.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 45);
        click(picker.getButton(TimePickerDialog.BUTTON_POSITIVE));
        tap(rows, 3);
        // Each of the seven day items is clicked once, and the dialog is then cancelled rather
        // than confirmed.
        for (int i = 0; i < 7; i++) item(i);
        ShadowDialog.getLatestDialog().cancel();
        tap(rows, 4);
        item(1);
        // Row 5 item 0 picks the Beep tone from the fake provider, which the editor then previews.
        tap(rows, 5);
        item(0);
        // The preview is playing after 2 s of looper time and stopped one second later, well short
        // of the tone's 60 s, so the editor stops it itself.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
        assertEquals("Beep", text(rows.getChildAt(5), android.R.id.text2));
        assertEquals("Sat", text(rows.getChildAt(3), android.R.id.text2));
        // Setting the language preference to Bengali before saving makes the toast come out in
        // Bengali.
        main.getSharedPreferences("language2", 0).edit().putBoolean("bengali", true).commit();
        click(editor.findViewById(R.id.fab2));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("সেকেন্ড"));
        Alarm alarm = stored(0);
        // The stored alarm carries every edit: name, 24-hour time, days, difficulty, the tone URI
        // and vibrate false.
        assertEquals("Wake 06:45 [Saturday] HARD " + TONE + " false", alarm.getName() + " " + alarm.formatTime24() + " "
                + Arrays.toString(alarm.getDays()) + " " + alarm.getDifficulty().name() + " " + alarm.getRingtone() + " " + alarm.getVibrate());
        // The broadcast scheduled through the editor carries the name in its alarm_name extra.
        assertEquals("Wake", scheduled(editor).getStringExtra("alarm_name"));
    }

    @Test
    public void editorKeepsItsEditsThroughPauseAndRecreation() {
        // Built without an intent, so the editor works on a new alarm.
        ActivityController<SetUpAlarm> editor = Robolectric.buildActivity(SetUpAlarm.class).setup();
        tap(editor.get().getListView(), 1);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Wake");
        confirm();
        // A pause and resume must not finish the editor, and recreate must keep the entered name.
        editor.pause().resume();
        assertFalse(editor.get().isFinishing());
        assertEquals("Wake", editor.recreate().get().getAlarm().getName());
    }

    @Test
    public void tappingRowEditsThatAlarm() {
        store("7:05", Alarm.Day.values());
        ListView list = alarmsTab();
        list.performItemClick(list.getChildAt(0), 0, 0);
        SetUpAlarm editor = editor();
        // Tapping editor row 0 and saving leaves the stored alarm disabled.
        tap(editor.getListView(), 0);
        click(editor.findViewById(R.id.fab2));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm set for"));
        // The edit updates the alarm in place: the list still holds one.
        assertEquals(1, alarmsTab().getCount());
        assertFalse(stored(0).getEnabled());
    }

    @Test
    public void rowButtonsToggleAndDelete() {
        store("7:05", Alarm.Day.values());
        View row = alarmsTab().getChildAt(0);
        // The switch disables the alarm and removes its broadcast; a second click enables it again
        // and reschedules it.
        click(row.findViewById(R.id.alarm_switch));
        assertFalse(stored(0).getEnabled());
        assertNull(scheduled(main));
        click(row.findViewById(R.id.alarm_switch));
        assertTrue(stored(0).getEnabled());
        assertNotNull(scheduled(main));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm set for"));
        // The first math click gives NONE and the second gives EASY.
        click(row.findViewById(R.id.math));
        assertEquals(Alarm.Difficulty.NONE, stored(0).getDifficulty());
        click(row.findViewById(R.id.math));
        assertEquals(Alarm.Difficulty.EASY, stored(0).getDifficulty());
        // The flash button writes a shared preference rather than the alarm, and swaps the button
        // background to the flash-off icon.
        click(row.findViewById(R.id.flash));
        assertFalse(main.getSharedPreferences("mypref_alarm_adapter", 0).getBoolean("flash", true));
        assertEquals(R.drawable.ic_flash_off_white_24dp, shadowOf(row.findViewById(R.id.flash).getBackground()).getCreatedFromResId());
        // Delete asks first; confirming leaves the list empty.
        click(row.findViewById(R.id.delete));
        confirm();
        assertEquals(View.VISIBLE, empty());
        store("7:05", Alarm.Day.values());
        ListView list = alarmsTab();
        // A long press also deletes after confirmation; the listener is called directly rather
        // than through a touch.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        confirm();
        assertEquals(0, alarmsTab().getCount());
    }
}
