/*
 * Shows a ringing alarm screen over the lock screen and keeps a looping tone, optional vibration
 * and an optional blinking camera torch going until the user stops it. onCreate reads the alarm's
 * name, time, tone, vibration and difficulty from the launching intent, with defaults when there
 * are none. It then builds either a dismiss-and-snooze screen or a keypad where a math problem
 * must be solved. Both screens post a notification first, because dismiss, snooze and a right
 * answer cancel it through the manager that call stores. The parts talk through shared flags:
 * alarmActive gates the keypad and the back button, running tells the flash thread to stop, and
 * snoozed decides whether stopFlashing interrupts that thread. Snooze stops everything and re-runs
 * onCreate five minutes later.
 */
package za.co.zalvazo.alarm.alert;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvodor.talking_clock.ui.MainActivity;
import com.zenvodor.talking_clock.ui.SetUpAlarm;
import com.vipapps.speaking_clock.R;

import java.io.IOException;

/**
 * Implements View.OnClickListener so all thirteen keypad buttons share onClick, which tells them
 * apart by each view's tag.
 */
public class AlarmAlertActivity extends Activity implements View.OnClickListener {
    private MediaPlayer player;
    private Vibrator vibrator;
    /**
     * Toggles the torch; startFlashing creates it, and stopFlashing interrupts it only when
     * snoozed is true.
     */
    private Thread flashThread;
    boolean flashEnabled;
    public boolean noMath;
    String alarmText;
    Boolean vibrateEnabled;
    private TextView problemView;
    private TextView answerView;
    private TextView snoozingView;
    private MathProblem problem;
    private String answerText;
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    /**
     * True while the alarm needs answering: set in onResume and on a snooze restart, cleared by
     * dismiss, snooze and a right answer. While true, onClick accepts keys and the back button
     * does nothing.
     */
    private boolean alarmActive;
    private final Handler snoozeHandler = new Handler();
    private PhoneStateListener phoneListener;

    /**
     * Characters typed on the keypad; onClick edits it and checkAnswer parses it.
     */
    private StringBuilder input = new StringBuilder();
    /**
     * Read by the flash thread before its first toggle and after each sleep; clearing it makes the
     * thread turn the torch off and end.
     */
    private boolean running = true;


    private Camera camera = null;
    private Camera.Parameters cameraParams = null;
    /**
     * Whether the torch is lit; the flash thread reads it to choose between turning on and turning
     * off.
     */
    private boolean torchOn = false;

    /**
     * Static, so a camera left open by an earlier instance is released before the next one opens
     * the torch.
     */
    public static Camera torchCamera;

    boolean snoozed = false;
    /**
     * One id for both the ringing and the snoozing notification, so each notify replaces the one
     * before.
     */
    int notificationId = 1;

    String alarmName, alarmTimeString, alarmDiff, tonePath;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Lets the alarm show over the lock screen, wake the display and keep it on while ringing.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        prefs = getApplicationContext().getSharedPreferences("mypref_alarm_adapter", Context.MODE_PRIVATE);
        // Torch flashing is on unless the "flash" preference was saved as false.
        flashEnabled = prefs.getBoolean("flash", true);
        noMath = false;

        if (getIntent().getExtras() != null) {
            try {
                alarmName = getIntent().getStringExtra("alarm_name");
                alarmTimeString = getIntent().getStringExtra("alarm_time_string");
                alarmDiff = getIntent().getStringExtra("alarm_diff");
                tonePath = getIntent().getStringExtra("alarm_tone_path");
                // A missing vibrate extra means no vibration.
                vibrateEnabled = getIntent().getBooleanExtra("alarm_vibrate", false);
            } catch (Exception e){
                alarmName = "Alarm";
                alarmTimeString = "";
                alarmDiff = "No Math";
                tonePath = String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                vibrateEnabled = false;
            }
        } else {
            alarmName = "Alarm";
            alarmTimeString = "";
            alarmDiff = "No Math";
            tonePath = String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            vibrateEnabled = false;
        }
        setTitle(alarmName);

        try {
            // A null difficulty, as when the "alarm_diff" extra is absent, makes the string switch
            // throw NullPointerException, which the catch turns into the no-math screen.
            switch (alarmDiff) {
                case "Easy":
                    problem = new MathProblem(2);
                    break;
                case "Hard":
                    problem = new MathProblem(3);
                    break;
                case "No Math": {
                    noMath = true;
                    break;
                }
            }
        } catch (Exception e) {
            noMath = true;
        }

        if (noMath) {
            // No-math screen: a dismiss and a snooze button; the snoozing label stays hidden until
            // snooze shows it.
            setContentView(R.layout.nomath);
            FloatingActionButton dismiss = (FloatingActionButton) findViewById(R.id.fab3);
            FloatingActionButton snooze = (FloatingActionButton) findViewById(R.id.snooze1);
            snooze.setImageResource(R.drawable.snooze);
            snooze.setSize(FloatingActionButton.SIZE_AUTO);
            snoozingView = (TextView) findViewById(R.id.snoozing);
            snoozingView.setVisibility(View.GONE);

            // Set before showNotification, which uses it as the notification's text.
            alarmText = alarmTimeString;
            showNotification();

            dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            snooze.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bundle is passed along so the delayed restart can hand it back to
                    // onCreate.
                    snooze(savedInstanceState);
                }
            });
        } else {
            // Math screen: computeAnswer must run before any key press, since onClick compares the
            // input's length with answerText.
            setContentView(R.layout.alarm_alert);
            showNotification();
            computeAnswer();
            setUpKeypad();
        }

        // Runs on both screens, and again on each snooze restart.
        listenToPhoneState();
        startAlarmSound();
        if(flashEnabled){
            // 250 ms per toggle for 2000 toggles, so at most 500 seconds of blinking (2000 × 250
            // ms).
            startFlashing(250, 1000);
        }
    }

    /**
     * Stops every output and leaves for the main screen. snoozed is set before stopFlashing so
     * that call interrupts the flash thread, and running is cleared so a thread between checks
     * also ends.
     */
    private void dismiss(){
        alarmActive = false;
        snoozed = true;
        stopFlashing();
        running = false;
        snoozingView.setVisibility(View.INVISIBLE);
        notificationManager.cancelAll();
        if (vibrator != null) {
            vibrator.cancel();
        }

        try {
            // stop throws IllegalStateException when the player's state doesn't allow it; release
            // has its own try so the main screen still opens.
            player.stop();
        } catch (IllegalStateException ignored) {}

        try {
            player.release();
        } catch (Exception ignored) {

        }

        openMainActivity();
    }

    /**
     * Stops sound, vibration and flashing as dismiss does, but keeps the activity open with a
     * snoozing notification and label and schedules one restart.
     */
    private void snooze(Bundle savedInstanceState){
        Toast.makeText(this, getString(R.string.snooze), Toast.LENGTH_LONG).show();
        notificationManager.cancelAll();
        // Reuses the builder from showNotification, so its tap action that reopens this activity
        // stays in place.
        notificationBuilder
                .setSmallIcon(R.drawable.alarmicon)
                .setContentTitle("Snoozing!!")
                .setContentText(alarmTimeString)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(false);
        notificationManager.notify(notificationId, notificationBuilder.build());
        snoozingView.setVisibility(View.VISIBLE);
        alarmActive = false;
        snoozed = true;
        running = false;
        stopFlashing();
        if (vibrator != null)
            vibrator.cancel();
        try {
            player.stop();
        } catch (IllegalStateException ignored) {

        }
        try {
            player.release();
        } catch (Exception ignored) {

        }

        // restart the alarm after five minutes; a second snooze replaces the pending restart
        snoozeHandler.removeCallbacksAndMessages(null);
        // 300000 ms is the five minutes. The handler was created on the UI thread, so the restart
        // runs there. onDestroy drops a restart still pending.
        snoozeHandler.postDelayed(new Runnable() {
            // Starts at 1 and is incremented before the check, so the restart runs on the first
            // call only: 1 becomes 2, and any later call would see 3.
            int runCount = 1;

            @Override
            public void run() {
                running = false;
                stopFlashing();
                runCount++;
                if (runCount == 2) {
                    try {
                        alarmActive = true;
                        running = true;
                        // Re-runs the whole setup: layout, notification, phone listener, sound and
                        // flashing.
                        onCreate(savedInstanceState);
                        snoozeHandler.removeCallbacksAndMessages(null);
                    } catch (Exception x) {
                        snoozeHandler.removeCallbacksAndMessages(null);
                    }
                }
            }
        }, 300000);
    }

    /**
     * Posts the ringing notification and stores notificationManager, which dismiss, snooze and a
     * right answer use to cancel it.
     */
    private void showNotification(){
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.alarmicon)
                .setContentTitle("Alarm On")
                .setContentText(alarmText)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(false);
        Intent resultIntent = new Intent(this, AlarmAlertActivity.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SetUpAlarm.class);
        stackBuilder.addNextIntent(resultIntent);
        // Tapping the notification reopens this activity; request code 0 with FLAG_UPDATE_CURRENT
        // updates a matching PendingIntent that already exists rather than making another.
        PendingIntent pending = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pending);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Turns the answer into the text whose length onClick compares with the input; a value printed
     * as "12.0" becomes "12", so two typed digits are enough to judge it.
     */
    private void computeAnswer() {
        this.answerText = String.valueOf(problem.getAnswer());
        if (this.answerText.endsWith(".0")) {
            this.answerText = this.answerText.substring(0, this.answerText.length() - 2);
        }
    }

    private void setUpKeypad() {
        this.problemView = (TextView) findViewById(R.id.problem);
        this.problemView.setText(this.problem.toString() + " = ?");
        this.answerView = (TextView) findViewById(R.id.answer);

        // A prompt until the first key press replaces it with the typed input.
        answerView.setText(getString(R.string.solve_math));

        Button btn0 = (Button) findViewById(R.id.btnZero);
        Button btn1 = (Button) findViewById(R.id.btnOne);
        Button btn2 = (Button) findViewById(R.id.btnTwo);
        Button btn3 = (Button) findViewById(R.id.btnThree);
        Button btn4 = (Button) findViewById(R.id.btnFour);
        Button btn5 = (Button) findViewById(R.id.btnFive);
        Button btn6 = (Button) findViewById(R.id.btnSix);
        Button btn7 = (Button) findViewById(R.id.btnSeven);
        Button btn8 = (Button) findViewById(R.id.btnEight);
        Button btn9 = (Button) findViewById(R.id.btnNine);
        Button btnDel = (Button) findViewById(R.id.btnCancel);
        Button btnDec = (Button) findViewById(R.id.btnDecimal);
        Button btnSub = (Button) findViewById(R.id.btnMinus);

        // onClick reads each button's tag as its value: "clear", "." and "-" are handled apart,
        // and any other tag is appended as typed.
        btn0.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btnDel.setOnClickListener(this);
        btnDec.setOnClickListener(this);
        btnSub.setOnClickListener(this);
    }

    /**
     * Pauses the tone while a call rings and starts it again when the line goes idle.
     */
    private void listenToPhoneState() {
        TelephonyManager telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A restart after snooze replaces the listener that the first start registered.
        if (phoneListener != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        telephonyManager.listen(phoneListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {

                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE: {
                        Log.d(getClass().getSimpleName(), "Call State Idle");
                        try {
                            // start on a player already released by dismiss, snooze or a right
                            // answer throws, and the exception is ignored here.
                            player.start();
                        } catch (Exception ignored) {

                        }
                        break;
                    }
                    case TelephonyManager.CALL_STATE_RINGING: {
                        // called when someone is ringing to this phone

                        Log.d(getClass().getSimpleName(),
                                "Incoming call: " + incomingNumber);
                        try {
                            // Only RINGING pauses; an answered call is OFFHOOK, which no case
                            // handles, so the tone stays paused until IDLE.
                            player.pause();
                        } catch (IllegalStateException ignored) {

                        }
                        break;
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the keypad and blocks the back button each time the screen returns.
        this.alarmActive = true;
    }

    /**
     * Makes a new player on each call; the IOException path calls this method again with tonePath
     * cleared.
     */
    private void startAlarmSound() {
        player = new MediaPlayer();
        if(vibrateEnabled) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            long[] pattern = {1000, 200, 200, 200};
            // Repeat index 0 loops the whole pattern: wait 1000 ms, vibrate 200, pause 200,
            // vibrate 200, then start over.
            vibrator.vibrate(pattern, 0);
            Log.e("start_alarm", "vibrate");
        }
        try {
            // log(1) is 0, so vol is 1 - 0 / log(100) = 1.0, the player's full volume.
            final float vol = (float) (1 - (Math.log(1) / Math.log(100)));
            player.setVolume(vol, vol);

            if (tonePath != null) {
                player.setDataSource(this, Uri.parse(tonePath));
            } else {
                // Falls back from the default alarm tone to the default notification tone, then to
                // the default ringtone.
                Uri alarmTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                if (alarmTone == null) {
                    alarmTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    if (alarmTone == null) {
                        alarmTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    }
                }
                player.setDataSource(this, alarmTone);
            }

            // The stream type must be set before prepare; STREAM_ALARM plays at the alarm volume,
            // and looping keeps the tone going until stop.
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
            // A saved tone that can't be loaded, such as a removed file, falls back to the
            // default alarm tone.
            if (tonePath != null) {
                // Clearing tonePath first makes the retry take the default branch, and a failure
                // there doesn't recurse again.
                tonePath = null;
                player.release();
                startAlarmSound();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the alarm is active; after a snooze it works.
        if (!this.alarmActive) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including the one before finish after dismiss or a right answer.
        AlertPauseHandler.onAlertPaused(this);
    }

    @Override
    protected void onDestroy() {
        // Drops a snooze restart still pending and unregisters the call listener before the player
        // is released.
        snoozeHandler.removeCallbacksAndMessages(null);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        // The flash thread turns the torch off and ends within one blink.
        running = false;
        try {
            if (vibrator != null){
                vibrator.cancel();
            }
        } catch (Exception ignored) {

        }

        try {
            // Each step has its own try, so a player already released by dismiss, snooze or a
            // right answer doesn't keep the rest from running.
            player.stop();
        } catch(Exception ignored) {

        }
        try {
            player.release();
        } catch(Exception ignored) {

        }

        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Keys do nothing until onResume sets alarmActive, and nothing after a right answer.
        if (!alarmActive) {
            return;
        }

        String buttonValue = (String)view.getTag();
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        // clear drops the last character; on empty input it does nothing.
        if(buttonValue.equalsIgnoreCase("clear")){
            if(input.length() > 0) {
                input.setLength(input.length() - 1);
                answerView.setText(input.toString());
            }
        } else {
            if(buttonValue.equalsIgnoreCase(".")) {
                // Only one decimal point; on empty input it becomes "0.", and a later point press
                // is ignored.
                if (!input.toString().contains(buttonValue)) {
                    if(input.length() == 0) {
                        input.append(0);
                    }
                    input.append(buttonValue);
                    answerView.setText(input.toString());
                }
            } else {
                if(buttonValue.equalsIgnoreCase("-")) {
                    // A minus sign is accepted only as the first character.
                    if (input.length() == 0) {
                        input.append(buttonValue);
                        answerView.setText(input.toString());
                    }
                } else {
                    input.append(buttonValue);
                    answerView.setText(input.toString());

                    // Only digit presses check the answer; for an answer of 12, typing 1 then 2
                    // matches on the second press.
                    if (this.checkAnswer()) {
                        this.alarmActive = false;

                        if (vibrator != null)
                            vibrator.cancel();

                        try {
                            player.stop();
                        } catch (IllegalStateException ignored) {

                        }

                        try {
                            player.release();
                        } catch (Exception ignored) {

                        }
                        stopFlashing();
                        // running is cleared after stopFlashing; snoozed is false here, so the
                        // flash thread isn't interrupted and ends at its next running check.
                        running = false;

                        notificationManager.cancelAll();
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                    }
                }
            }
        }
        // Red when the input is at least as long as the answer text yet wrong: with answer "12",
        // input "13" turns red while "1" stays white.
        if (answerView.getText().length() >= answerText.length() && !this.checkAnswer()) {
            answerView.setTextColor(Color.RED);
        } else {
            answerView.setTextColor(Color.WHITE);
        }
        answerView.setText(input);
    }

    /**
     * Parses the input as a float and compares it exactly with the answer; empty or "-" input
     * throws NumberFormatException and counts as wrong, while "0." parses as 0.
     */
    public boolean checkAnswer() {
        try {
            if (this.problem.getAnswer() == Float.parseFloat(this.input.toString())) {
                return true;
            } else {
                return false;
            }
        } catch(NumberFormatException e) {
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Called by dismiss; clears running again before leaving for the main screen.
     */
    public void openMainActivity(){
        running = false;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Called from the flash thread; releases any camera still held in torchCamera before opening a
     * new one, since Camera.open fails while the camera is held.
     */
    public void turnOnFlash()
    {
        if(AlarmAlertActivity.torchCamera != null)
        {
            AlarmAlertActivity.torchCamera.release();
        }

        try {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                AlarmAlertActivity.torchCamera = Camera.open();
                Camera.Parameters params = AlarmAlertActivity.torchCamera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                AlarmAlertActivity.torchCamera.setParameters(params);
                // torchOn is set only after every step succeeds, so a failed open leaves it false
                // and the next toggle tries to turn on again.
                AlarmAlertActivity.torchCamera.startPreview();
                torchOn = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopFlashing() {
        try {
            if (snoozed) {
                // The flash thread is interrupted only when snoozed is true, so dismiss and snooze
                // set it first. The flash thread also calls this method to turn the torch off
                // between blinks; snoozed is false then, so the thread keeps running. snoozed is
                // reset to false on every call.
                flashThread.interrupt();
            }
            snoozed = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With torchCamera null, the NullPointerException is caught, printing a stack trace and
        // leaving torchOn as it was.
        try {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                AlarmAlertActivity.torchCamera.stopPreview();
                AlarmAlertActivity.torchCamera.release();
                AlarmAlertActivity.torchCamera = null;
                torchOn = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * length counts blinks: the loop runs length*2 toggles, one on and one off per blink.
     */
    private void startFlashing(final int speed, final int length) {
        // toggles the torch every "speed" milliseconds while the alarm is running
        flashThread = new Thread() {

            @Override
            public void run() {
                if (running) {
                    try {
                        for (int j = 0; j < length*2; j++) {
                            if (torchOn) {
                                stopFlashing();
                            } else {
                                turnOnFlash();
                            }
                            // An interrupt during sleep throws InterruptedException, caught below,
                            // which ends the thread.
                            sleep(speed);
                            // Checked after every sleep, so clearing running ends the thread
                            // within one toggle, turning the torch off on the way.
                            if (!running) {
                                stopFlashing();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        flashThread.start();
        try {
            // If running is already false, the new thread is interrupted at once.
            if (!running) {
                flashThread.interrupt();
            }
        } catch (Exception ignore) {
        }
    }
}
