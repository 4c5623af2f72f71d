/*
 * Runs a stopwatch that counts in 100 ms steps on a static Timer, showing the time both in a
 * TextView and in an ongoing notification and recording laps as rows in a scrolling list. Whether
 * it is running is kept in ClockSettings, and the start moment is kept in the "mypref2"
 * preferences, so a newly created view can compute the time passed and resume ticking. The start
 * button switches between the start and stop paths of onStartStopClick. The lap button adds a lap
 * while running and resets while stopped. The timer and the notification manager are static, so
 * every instance shares them and cancelTimer can stop them without an instance.
 */
package com.zenvodor.talking_clock.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import com.zenvodor.talking_clock.time.TimeFormatter;
import com.zenvodor.talking_clock.utilityPackage.ClockSettings;
import com.vipapps.speaking_clock.R;

public class StopwatchFragment extends Fragment{

    /**
     * Shared by all instances. It is filled in onCreate and looked up again during a tick or in
     * showNotification if it is still null.
     */
    static NotificationManager notificationManager;

    ClockSettings settings;
    private Button startButton;
    private Button lapButton;
    /**
     * Advanced by 100 on each tick rather than read from the clock, and changed only on the UI
     * thread; as an int it holds up to about 24 days in milliseconds.
     */
    private int elapsedMillis = 0;
    private int tickCount = 0;
    private int lapCount = 0;

    /**
     * The id under which the running notification is posted and then replaced on each tick.
     */
    private int notificationId = 2;
    private boolean running = false;

    SharedPreferences prefs;
    private boolean lapViewExists;

    private TextView stopwatchView;

    String currentTime;

    private LinearLayout lapContainer;
    ScrollView lapScroll;

    private NotificationCompat.Builder notificationBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        settings = ClockSettings.create(getContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.activity_stopwatch, container, false);


        startButton = (Button) root.findViewById(R.id.btn_start);
        lapButton = (Button) root.findViewById(R.id.btn_lap);
        prefs = getActivity().getSharedPreferences("mypref2", Context.MODE_PRIVATE);

        // The running flag is restored from settings, so a recreated view shows the stop and lap
        // buttons when the stopwatch was left running; it goes on ticking below.
        running = settings.isStartPressed();
        // With the flag set, the buttons show stop and an enabled lap straight away, before
        // ticking restarts at the end of this method.
        if (running) {
            startButton.setBackgroundResource(R.drawable.stopwatch_stop_button);
            startButton.setText(R.string.btn_stop);
            lapButton.setBackgroundResource(R.drawable.stop_watch_lap_button);
            lapButton.setText(R.string.btn_lap);
            lapButton.setEnabled(true);
        }
        stopwatchView = (TextView) root.findViewById(R.id.stopwatch_view);
        stopwatchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartStopClick(root);
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartStopClick(root);
            }
        });

        // New lap rows appear with no start delay, and the rows already shown do not animate when
        // one is added.
        LayoutTransition lt = new LayoutTransition();
        lt.setAnimator(LayoutTransition.CHANGE_APPEARING, null);           //no animation for the other views moving when a view appears
        lt.setStartDelay(LayoutTransition.APPEARING, 0);

        lapScroll = (ScrollView) root.findViewById(R.id.scrollView);
        lapContainer = (LinearLayout) root.findViewById(R.id.layout);
        lapContainer.setLayoutTransition(lt);
        lapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLapClick(inflater);
            }
        });

        if (running) {
            // The time so far is counted from the stored start, and this view takes over the
            // ticking.
            elapsedMillis = (int) (System.currentTimeMillis() - prefs.getLong("startedAt", System.currentTimeMillis()));
            // The flag is cleared so that onStartStopClick takes its start branch. For example, a
            // start stored at 10,000 ms and read back at 13,500 ms gives elapsedMillis 3,500, and
            // the start branch then stores 13,500 − 3,500 = 10,000 again.
            running = false;
            onStartStopClick(root);
        }
        return root;
    }

    /**
     * While running, this stops through stopTimer. Otherwise it marks running in ClockSettings,
     * switches the buttons to stop and lap, posts the notification and starts a fresh timer.
     */
    public void onStartStopClick(final View view){

		if(running){
            stopTimer();
            lapButton.setBackgroundResource(R.drawable.stop_watch_lap_button);
		}else{
			running = true;
            settings.setStartPressed(running);
			startButton.setBackgroundResource(R.drawable.stopwatch_stop_button);
			startButton.setText(R.string.btn_stop);
            lapButton.setBackgroundResource(R.drawable.stop_watch_lap_button);
			lapButton.setText(R.string.btn_lap);
			lapButton.setEnabled(true);
            // The notification builder must exist before the first tick, which runs at once and
            // writes into it.
            showNotification();

            // Each tick is scheduled every 100 ms and adds 100 to elapsedMillis on the UI thread.
            // The counter is changed only there, so the timer thread never writes it. The start
            // is stored for a later view, and a timer that an earlier view left running stops.
            prefs.edit().putLong("startedAt", System.currentTimeMillis() - elapsedMillis).apply();
            if (timer != null) {
                timer.cancel();
            }
            // Example: stopped at 5,000 ms and restarted at wall time 60,000 ms, the stored start
            // is 55,000, so a view rebuilt later still computes elapsed time from that same start.
            timer= new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Log.e("time", "running around");
                    // A tick that finds no activity stops the shared timer and clears the
                    // notifications instead of updating a detached view.
                    Activity activity = getActivity();
                    if (activity == null){
                        cancelTimer();
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            elapsedMillis = elapsedMillis + 100;
                            tickCount++;

                            // Checked again on the UI thread, because the fragment can detach
                            // between posting this block and running it.
                            if(getActivity() == null){
                                cancelTimer();
                                return;
                            }


                            // Each tick rewrites the notification text and reposts it under the
                            // same id, so one notification is updated rather than new ones being
                            // added.
                            notificationBuilder.setContentText(TimeFormatter.format(elapsedMillis));
                            if (notificationManager == null) {
                                notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

                            }

                            notificationManager.notify(notificationId, notificationBuilder.build());

                            // currentTime keeps the last text shown, which onLapClick copies into
                            // a new lap row.
                            currentTime = TimeFormatter.format(elapsedMillis);
                            stopwatchView.setText(currentTime);

                            stopwatchView.post(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                    });
                }
            }, 0, 100);
		 }

	}

	/**
	 * Switches the buttons back to start and reset, clears the running flag in ClockSettings,
	 * cancels the shared timer and removes all of the app's notifications. elapsedMillis is kept,
	 * so a later start continues from it.
	 */
	public void stopTimer(){
        startButton.setBackgroundResource(R.drawable.stop_watch_start_button);
        startButton.setText(R.string.btn_start);
        lapButton.setEnabled(true);
        lapButton.setBackgroundResource(R.drawable.btn_lap_states);
        lapButton.setText(R.string.btn_reset);
		running=false;
        settings.setStartPressed(running);
        if (timer != null){
            timer.cancel();
        }
        if (notificationManager != null){
            notificationManager.cancelAll();
        }

	}

	/**
	 * Clears the time, lap count and lap rows. The layout transition is removed first so the rows
	 * disappear without animation, and is put back for the next laps.
	 */
	public void reset(){
        cancelTimer();
        elapsedMillis = 0;
        tickCount = 0;
		lapCount = 0;
        stopwatchView.setText(TimeFormatter.format(elapsedMillis));
		lapButton.setEnabled(false);
		lapButton.setText(R.string.btn_lap);
		lapButton.setBackgroundResource(R.drawable.btn_reset_states);

		// The stored flag, not the field, decides whether rows are removed; onLapClick sets it to
		// true on each lap.
		lapViewExists=prefs.getBoolean("lapViewExists",false);
        if (lapViewExists) {
            LayoutTransition transition = lapContainer.getLayoutTransition();
            lapContainer.setLayoutTransition(null);
            lapContainer.removeAllViews();
            lapContainer.setLayoutTransition(transition);
			lapViewExists=false;
            SharedPreferences.Editor editor=prefs.edit();
            editor.putBoolean("lapViewExists",lapViewExists);
            editor.apply();
        }
    }

	/**
	 * While stopped, the lap button shows reset, so a press clears everything. While running, it
	 * appends a numbered row with the current time and scrolls down to it; for example, the third
	 * press shows "LAP: 3".
	 */
	public void onLapClick(LayoutInflater inflater) {
		if (!running) {
			reset();
            lapButton.setBackgroundResource(R.drawable.stop_watch_lap_button);
		} else {
            // The flag is saved so that reset knows there are rows to remove.
            lapViewExists = true;
            SharedPreferences.Editor editor=prefs.edit();
            editor.putBoolean("lapViewExists",lapViewExists);
            editor.apply();

			lapCount++;
            View lapRow = inflater.inflate(R.layout.lap_rows, null, false);
            TextView lapIdText = (TextView) lapRow.findViewById(R.id.lap_id);
            TextView lapValText = (TextView) lapRow.findViewById(R.id.lap_val);
            lapIdText.setText("LAP: " + lapCount);
            lapValText.setText(currentTime);
            lapContainer.addView(lapRow);
			
			// The scroll is posted so that it runs after the new row has been laid out and the
			// bottom of the list includes it.
			lapScroll.post(new Runnable() {
				
				@Override
				public void run() {
					lapScroll.fullScroll(ScrollView.FOCUS_DOWN);
					
				}
			});
			
			// tickCount counts the ticks since the last lap or reset.
			tickCount = 0;
		}
	}

	/**
	 * One timer for the whole class; each start cancels the previous one, so only the latest start
	 * keeps ticking.
	 */
	private static Timer timer;
    /**
     * Stops the shared timer and clears every notification from the app, without touching the
     * running flag, the buttons or the saved start.
     */
    public static void cancelTimer(){
        if (timer != null){
            StopwatchFragment.timer.cancel();
        }

        if (notificationManager != null){
            notificationManager.cancelAll();
        }
    }

    /**
     * Builds the notification on the "channel_id" channel with a tap action that opens
     * MainActivity as a launcher intent. It keeps the builder for the ticks to update and posts
     * the notification under notificationId.
     */
    public void showNotification() {
        notificationBuilder = new NotificationCompat.Builder(getContext(), "channel_id")
                .setSmallIcon(R.drawable.ic_timelapse_white_18dp)
                .setContentTitle("Stopwatch running")
                .setContentText("00:00:00")
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(false);
        Intent notificationIntent = new Intent(getContext(), MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getActivity());
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);

        // FLAG_UPDATE_CURRENT keeps a single pending intent for request code 0 and updates its
        // extras on each start.
        PendingIntent contentIntent = PendingIntent.getActivity(getContext(),
                0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(contentIntent);

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        }
        notificationManager.notify(notificationId, notificationBuilder.build());

    }

}
