/*
 * Runs as a foreground service that speaks the current time by chaining short audio clips. Each
 * start checks ClockServiceController.shouldStart, and then a worker thread reads the hour, minute
 * and AM/PM and plays an intro clip. Every finished clip calls onCompletion, which releases the
 * player, advances step and plays the next clip. The speaking-language setting picks the sequence:
 * for Bangla or Hindi it is greeting, hour, hour label, minute and minute label; for any other
 * value it is hour, minute, then AM or PM. The last step stops the clock helper, removes the
 * notification and stops the service.
 */
package com.zenvodor.talking_clock.talkingClockService;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.zenvodor.talking_clock.utilityPackage.AppUtils;
import com.zenvodor.talking_clock.utilityPackage.ClockServiceController;
import com.zenvodor.talking_clock.utilityPackage.ClockSettings;
import com.vipapps.speaking_clock.R;

import java.util.Calendar;

public class TalkingIntentService extends Service implements MediaPlayer.OnCompletionListener {

    /**
     * Id of the foreground notification posted in onCreate.
     */
    int notificationId = 2;
    /**
     * Time fields captured by speakTime and read by the clip choosers and the phase methods.
     */
    int hour;
    int minute;
    int amPm;
    /**
     * Current position in the clip sequence; playIntro sets it to 1 and each completion raises it
     * by one.
     */
    int step;

    ClockSettings settings;
    @Override
    public void onCreate() {
        super.onCreate();
        // Goes to the foreground right away, before any clip plays, so the notification shows for
        // the whole announcement.
        startForeground(notificationId, buildNotification());
        settings = ClockSettings.create(this);

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("ondestrop", "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Clips are started from a new thread so that onStartCommand returns at once. If the
        // controller says not to run, the service shuts down instead. START_STICKY asks the system
        // to recreate the service if it is killed, which runs this check again.
        if (ClockServiceController.shouldStart(TalkingIntentService.this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // speaks the current time off the main thread
                    speakTime();
                }
            }).start();
        } else {
            shutDown();
        }
        return START_STICKY;
    }




    private Notification buildNotification() {


        // API 26 and later need a channel id in the builder; older versions use the builder
        // without one.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "channel_id";


            return new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Clock is Taking")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .build();
        } else {
            return new Notification.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Clock is Taking")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .build();
        }
    }


    /**
     * Stops the clock helper, removes the foreground notification and stops the service. It runs
     * at the end of either sequence, or when the start check fails.
     */
    void shutDown(){
        TalkingServiceHelper.stopClock();
        stopForeground(true);
        stopSelf();
    }


    void speakTime(){
        // Calendar.HOUR runs from 0 to 11, so 0 (midnight or noon) becomes 12. At 00:40 the fields
        // are hour 12, minute 40 and amPm AM.
        Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR);
        minute = calendar.get(Calendar.MINUTE);
        amPm = calendar.get(Calendar.AM_PM);

        if (hour == 0) {
            hour = 12;
        }
        playIntro();


    }

    private void playIntro() {
        step = 1;
        playClip(AppUtils.clipResource(this, "intro"));
    }

    private void playClip(int clipId) {
        // Only the intro player gets a partial wake lock and the music stream; the players created
        // in the phase methods use defaults.
        MediaPlayer mediaPlayer = MediaPlayer.create (getApplicationContext (), clipId);
        mediaPlayer.setWakeMode(getApplicationContext (), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(TalkingIntentService.this);
        mediaPlayer.start ();
    }

    /**
     * Picks the greeting from the 12-hour hour and AM/PM. In the AM branch, 12 means just after
     * midnight, so it falls to night. In PM, 12 and 1 to 3 give noon, 4 to 5 afternoon, 6 to 7
     * evening and 8 to 11 night, so 5 PM gives d_after_noon.
     */
    private int greetingClip(int hours, int am_pm){

        int clipId;
        if (am_pm == Calendar.AM) {
            if (hours < 4) {
                clipId = AppUtils.clipResource(this, "d_night");
            } else if (hours < 6) {
                clipId = AppUtils.clipResource(this, "d_early_morning");
            } else if (hours < 12){
                clipId = AppUtils.clipResource(this, "d_morning");
            } else {
                clipId = AppUtils.clipResource(this, "d_night");
            }

        } else {

            if (hours < 4) {
                clipId = AppUtils.clipResource(this, "d_noon");
            } else if(hours == 12){
                clipId = AppUtils.clipResource(this, "d_noon");
            } else if (hours < 6) {
                clipId = AppUtils.clipResource(this, "d_after_noon");
            } else if (hours < 8) {
                clipId = AppUtils.clipResource(this, "d_evening");
            } else {
                clipId = AppUtils.clipResource(this, "d_night");
            }

        }
        return clipId;

    }

    /**
     * Maps 1 to 12 to the spoken hour. speakTime never passes 0, so the silence default only
     * covers values outside that range.
     */
    private int hourClip(int hour){

        int clipId;

        switch (hour) {
            case 1:
                clipId = AppUtils.clipResource(this, "h_one");
                break;
            case 2:
                clipId = AppUtils.clipResource(this, "h_two");
                break;
            case 3:
                clipId = AppUtils.clipResource(this, "h_three");
                break;
            case 4:
                clipId = AppUtils.clipResource(this, "h_four");
                break;
            case 5:
                clipId = AppUtils.clipResource(this, "h_five");
                break;
            case 6:
                clipId = AppUtils.clipResource(this, "h_six");
                break;
            case 7:
                clipId = AppUtils.clipResource(this, "h_seven");
                break;
            case 8:
                clipId = AppUtils.clipResource(this, "h_eight");
                break;
            case 9:
                clipId = AppUtils.clipResource(this, "h_nine");
                break;
            case 10:
                clipId = AppUtils.clipResource(this, "h_ten");
                break;
            case 11:
                clipId = AppUtils.clipResource(this, "h_eleven");
                break;
            case 12:
                clipId = AppUtils.clipResource(this, "h_twelve");
                break;
            default:
                clipId = R.raw.silence1sec;
        }
        return clipId;
    }

    /**
     * Only the quarter hours 15, 30 and 45 have a clip; any other minute, such as 0 or 20, plays
     * one second of silence.
     */
    private int minuteClip(int minute){
        int clipId = R.raw.silence1sec;
        switch (minute) {
            case 15:
                clipId = AppUtils.clipResource(this, "m_fifteen");
                break;
            case 30:
                clipId = AppUtils.clipResource(this, "m_thirty");
                break;
            case 45:
                clipId = AppUtils.clipResource(this, "m_fourtyfive");

            default:
                break;
        }
        return clipId;

    }

    /**
     * Plays the hour label only when minutes follow the hour; at minute 0 it plays silence.
     */
    private int hourLabelClip(){
        if (minute > 0 && minute < 60) {
            return AppUtils.clipResource(TalkingIntentService.this, "h_label");
        } else {
            return R.raw.silence1sec;
        }

    }

    /**
     * Same rule as hourLabelClip: minute 0 gives silence.
     */
    private int minuteLabelClip(){

        if (minute > 0 && minute < 60) {
           return AppUtils.clipResource(TalkingIntentService.this, "m_label");
        } else {
            return R.raw.silence1sec;
        }

    }




    /**
     * Sequence for Bangla and Hindi, chosen by step after onCompletion has advanced it: 2
     * greeting, 3 hour, 4 hour label, 5 minute, 6 minute label, 7 shut down. At 7:15 PM it plays
     * d_evening, h_seven, h_label, m_fifteen, then m_label.
     */
    private void playNextPhase(MediaPlayer mediaPlayer) {
        int id = 0;
        switch (step) {
            case 2:
                id = greetingClip(hour, amPm);
                break;
            case 3:

                id = hourClip(hour);

                break;
            case 4:

                id = hourLabelClip();

                // If the label resolves to 0, the minute clip plays now and step moves past 5, so
                // the next completion goes straight to the minute label.
                if (id == 0) {
                    id = minuteClip(minute);
                    ++step;
                }

                break;
            case 5:

                id = minuteClip(minute);

                break;
            case 6:
                id = minuteLabelClip();
                break;

            case 7:

                shutDown();
                return;

            default:
                break;
        }

        // The default case leaves id at 0; this swaps in the silence clip so a player is still
        // created and its completion keeps the chain going.
        id = id == 0? R.raw.silence1sec: id;


        // The released player passed in is not used. A new one is created and wired to
        // onCompletion so that the next step follows.
        mediaPlayer = MediaPlayer.create(getApplicationContext(),id);
        mediaPlayer.setOnCompletionListener(TalkingIntentService.this);
        mediaPlayer.start();
    }


    private int amPmClip(){
        if (amPm == Calendar.PM) {
            return AppUtils.clipResource(this, "pm");
        } else {
            return AppUtils.clipResource(this, "am");
        }
    }

    /**
     * Sequence for all other languages: 2 hour, 3 minute, 4 AM or PM, 5 shut down. At 3:30 AM it
     * plays h_three, m_thirty, then am.
     */
    private void playSecondPhase(MediaPlayer mediaPlayer) {
        int id = 0;
        switch (step) {

            case 2:
                id = hourClip(hour);
                break;

            case 3:

                id = minuteClip(minute);
                break;

            case 4:

                id = amPmClip();
                break;

            case 5:

                shutDown();
                return;

            default:
                break;
        }

        id = id == 0? R.raw.silence1sec: id;
        mediaPlayer = MediaPlayer.create(getApplicationContext(),id);
        mediaPlayer.setOnCompletionListener(TalkingIntentService.this);
        mediaPlayer.start();

    }



    @Override
    public void onCompletion(MediaPlayer mp) {

        // Releases the finished player before the next one starts, so only one player in the chain
        // is alive at a time.
        mp.release();
        Log.e("onCompletion", "id:" + step);
        ++step;

        // The language string picks the sequence. The two escaped-script spellings are matched
        // alongside the English names, and any other value goes to playSecondPhase.
        String lang = settings.getSpeakingLanguage();

        switch (lang) {

            case "Bangla":
            case "\u09ac\u09be\u0982\u09b2\u09be":
            case "Hindi":
            case "\u09b9\u09bf\u09a8\u09cd\u09a6\u09bf":
                playNextPhase(mp);
                break;

            default:
                playSecondPhase(mp);
                break;


        }
    }
}
