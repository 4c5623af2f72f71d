/*
 * Edits one Alarm through a list of preference rows and saves it. onCreate takes the alarm from
 * saved state or the launching intent, or creates a new one, and wraps it in an
 * AlarmPreferenceListAdapter. Each row tap is routed by preference type to a text dialog, a
 * checkbox toggle, a list with a tone preview, a day picker or a time picker. Each edit changes
 * the alarm field directly and then usually passes the alarm back to the adapter. Nothing reaches
 * the database until the floating button inserts or updates the alarm, broadcasts to the alarm
 * receiver and closes the screen.
 */
package com.zenvodor.talking_clock.ui;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.vipapps.speaking_clock.R;

import java.io.Serializable;
import java.util.Calendar;

import za.co.zalvazo.alarm.Alarm;
import za.co.zalvazo.alarm.database.Database;
import za.co.zalvazo.alarm.preferences.AlarmPreference;
import za.co.zalvazo.alarm.preferences.AlarmPreferenceListAdapter;
import za.co.zalvazo.alarm.service.AlarmServiceBroadcastReciever;

/**
 * Class for setting up an Alarm.
 *
 */
public class SetUpAlarm extends AppCompatActivity implements Serializable{
    /**
     * Set through setAdapter, which also attaches it to the list view. The click handler casts it
     * back to AlarmPreferenceListAdapter.
     */
    private ListAdapter adapter;
    private ListView listView;
    /**
     * The alarm being edited. Every dialog writes into this object, and onSaveInstanceState stores
     * it so a recreated activity keeps edits that have not been saved.
     */
    private Alarm alarm;
    /**
     * Stops the tone preview after three seconds. It is kept in a field so that picking another
     * tone can cancel the previous timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Created on the first tone preview and reused for later ones; onPause releases it.
     */
    private MediaPlayer player;
    public Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_alarm);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.title_activity_set_alarms));
        getSupportActionBar().setTitle(getString(R.string.title_activity_set_alarms));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab2);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // An alarm with an id below 1 is inserted; otherwise the stored row is updated.
                // Either way, the receiver is notified and the countdown toast is shown before the
                // screen closes.
                Database.open(getApplicationContext());
                if (getAlarm().getAlarmId() < 1) {
                    Database.insert(getAlarm());
                } else {
                    Database.update(getAlarm());
                }
                notifyAlarmService();
                Toast.makeText(SetUpAlarm.this, getAlarm().getCountdownText(getApplicationContext()), Toast.LENGTH_LONG).show();
                finish();
            }
        });

        // The alarm saved in the instance state, else one passed under "alarm", is edited;
        // otherwise a new default alarm is created. This must happen before the adapter is built
        // from getAlarm().
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (extras != null && extras.containsKey("alarm")) {
            setAlarm((Alarm) extras.getSerializable("alarm"));
        } else {
            setAlarm(new Alarm());
        }
        // This must run after setContentView, because setAdapter looks up the list view. It must
        // also run after setAlarm, because the adapter is built from the alarm.
        setAdapter(new AlarmPreferenceListAdapter(this, getAlarm()));

        //Listview's stuff
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
                final AlarmPreferenceListAdapter preferenceAdapter = (AlarmPreferenceListAdapter) getAdapter();
                // The preference's type selects the branch below, and its key selects which alarm
                // field changes.
                final AlarmPreference p = (AlarmPreference) preferenceAdapter.getItem(position);
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                switch (p.getType()) {
                    // When the String Button is Clicked
                    case STRING:
                        //Creating String dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(SetUpAlarm.this);
                        builder.setTitle(p.getTitle());
                        final EditText input = new EditText(SetUpAlarm.this);
                        input.setText(p.getValue().toString());
                        builder.setView(input);
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The text is stored on the preference first. Only a preference
                                // with the ALARM_NAME key is copied into the alarm, and the
                                // updated alarm is then passed to the adapter.
                                p.setValue(input.getText().toString());
                                if (p.getKey() == AlarmPreference.Key.ALARM_NAME) {
                                    SetUpAlarm.this.alarm.setName(p.getValue().toString());
                                }
                                preferenceAdapter.setAlarm(getAlarm(), getApplicationContext());
                                preferenceAdapter.notifyDataSetChanged();
                            }
                        });
                        builder.show();
                        break;
                    // When the Boolean Button is Clicked
                    case BOOLEAN:

                        // The tapped row is a CheckedTextView, so its checked state is flipped
                        // here directly. This branch does not refresh the adapter.
                        final CheckedTextView checkedTextView = (CheckedTextView) view;
                        boolean checked = !checkedTextView.isChecked();
                        checkedTextView.setChecked(checked);
                        switch (p.getKey()) {
                            case ALARM_ACTIVE:
                                SetUpAlarm.this.alarm.setEnabled(checked);
                                break;
                            // Turning vibration on gives a one-second vibration as a preview;
                            // turning it off does nothing more.
                            case ALARM_VIBRATE:
                                SetUpAlarm.this.alarm.setVibrate(checked);
                                if (checked) {
                                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    if (v != null) {
                                        v.vibrate(1000);
                                    }
                                }
                                break;
                        }
                        p.setValue(checked);
                        break;
                    //  When the List Button is Clicked
                    case LIST:
                        AlertDialog.Builder listBuilder = new AlertDialog.Builder(SetUpAlarm.this);
                        listBuilder.setTitle(p.getTitle());
                        // Copies the options into a CharSequence array, the type that setItems
                        // takes.
                        final CharSequence[] items = new CharSequence[p.getOptions().length];
                        for (int i = 0; i < items.length; i++) {
                            items[i] = p.getOptions()[i];
                        }
                        listBuilder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (p.getKey()) {
                                    case ALARM_DIFFICULTY:
                                        // The chosen index is used as the enum ordinal, so the
                                        // option list must follow the order of Alarm.Difficulty.
                                        // For example, index 0 selects values()[0].
                                        Alarm.Difficulty selectedDifficulty = Alarm.Difficulty.values()[which];
                                        SetUpAlarm.this.alarm.setDifficulty(selectedDifficulty);
                                        break;
                                    case ALARM_TONE:
                                        //Setting the tone
                                        try {
                                            // The tone path is taken from the adapter's path array
                                            // at the same index as the tapped title. Any exception
                                            // in this branch is swallowed, and the preview stays
                                            // silent.
                                            SetUpAlarm.this.alarm.setRingtone(preferenceAdapter.getAlarmTonePaths()[which]);
                                            // Preventing concurrent song playing
                                            if (SetUpAlarm.this.alarm.getRingtone() != null) {
                                                // Only one preview plays at a time. A player that is
                                                // already playing is stopped and then reset to the
                                                // idle state, which setDataSource requires before it
                                                // accepts new data.
                                                if (player == null) {
                                                    player = new MediaPlayer();
                                                } else {
                                                    if (player.isPlaying()) {
                                                        player.stop();
                                                    }
                                                    player.reset();
                                                }
                                                try {
                                                    // Sets the left channel to 0.6 and the right to 1.0,
                                                    // and plays on the alarm stream so the preview
                                                    // follows the alarm volume.
                                                    player.setVolume(0.6f, 1.0f);
                                                    player.setDataSource(SetUpAlarm.this, Uri.parse(SetUpAlarm.this.alarm.getRingtone()));
                                                    player.setAudioStreamType(AudioManager.STREAM_ALARM);
                                                    player.setLooping(false);
                                                    player.prepare();

                                                    player.start();
                                                    if (countDownTimer != null) {
                                                        countDownTimer.cancel();
                                                    }
                                                    // Both the interval and the total are 3000 ms, so
                                                    // onTick does nothing useful and onFinish runs once
                                                    // after three seconds to stop the preview. Any older
                                                    // timer is cancelled first so it cannot cut the new
                                                    // tone short.
                                                    countDownTimer = new CountDownTimer(3000, 3000) {

                                                        @Override
                                                        public void onTick(long millisUntilFinished) {
                                                        }

                                                        @Override
                                                        public void onFinish() {
                                                            // The player may have been released in onPause
                                                            // before the timer fires. In that case isPlaying can
                                                            // throw, and the exception is caught and ignored.
                                                            try {
                                                                if (player.isPlaying()) {
                                                                    player.stop();
                                                                }
                                                            } catch (Exception ignore) {/* Media Player released already*/}
                                                        }
                                                    };
                                                    countDownTimer.start();
                                                } catch (Exception ignore) {
                                                    if (player.isPlaying()) {
                                                        player.stop();
                                                    }
                                                }

                                            }
                                        } catch (Exception ignore) {
                                        }
                                        break;
                                }
                                preferenceAdapter.setAlarm(getAlarm(), getApplicationContext());
                                preferenceAdapter.notifyDataSetChanged();
                            }
                        });
                        listBuilder.show();
                        break;

                    // When the Multiple List Button is Clicked
                    case MULTIPLE_LIST:

                        AlertDialog.Builder listBuilder2 = new AlertDialog.Builder(SetUpAlarm.this);
                        listBuilder2.setTitle(p.getTitle());
                        final CharSequence[] items2 = new CharSequence[p.getOptions().length];
                        for (int i = 0; i < items2.length; i++) {
                            items2[i] = p.getOptions()[i];
                        }

                        // Ticks the boxes by day ordinal, so the options must follow Alarm.Day
                        // order. For example, a day with ordinal 2 ticks the third box.
                        boolean[] isChecked = new boolean[items2.length];
                        for (Alarm.Day day : getAlarm().getDays()) {
                            isChecked[day.ordinal()] = true;
                        }
                        listBuilder2.setMultiChoiceItems(items2, isChecked, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Each tick changes the alarm immediately. There is no OK button,
                                // and the rows are refreshed only when the dialog is cancelled,
                                // for example by back or a touch outside it.
                                Alarm.Day selectedDay = Alarm.Day.values()[which];
                                if (isChecked) {
                                    SetUpAlarm.this.alarm.addDay(selectedDay);
                                } else {
                                    // Unticking the last remaining day is refused: the day stays
                                    // in the alarm and its box is ticked again. This dialog
                                    // therefore never leaves the alarm with no days.
                                    if (SetUpAlarm.this.alarm.getDays().length > 1) {
                                        SetUpAlarm.this.alarm.removeDay(selectedDay);
                                    } else {
                                        //Ensuring there is atleast 1 day set for the alarm!
                                        ((AlertDialog) dialog).getListView().setItemChecked(which, true);
                                    }
                                }
                            }
                        });
                        listBuilder2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                preferenceAdapter.setAlarm(getAlarm(), getApplicationContext());
                                preferenceAdapter.notifyDataSetChanged();
                            }
                        });
                        listBuilder2.show();
                        break;

                    // When the Time Button is Clicked
                    case TIME:
                        // The picker opens at the hour and minute of the next trigger, and false
                        // selects the 12-hour view.
                        TimePickerDialog tpd = new TimePickerDialog(SetUpAlarm.this, new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Starts from the current moment and sets only the hour, minute
                                // and second, so the date part is today's date when it reaches
                                // Alarm.setTime.
                                Calendar c = Calendar.getInstance();
                                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                c.set(Calendar.MINUTE, minute);
                                c.set(Calendar.SECOND, 0);
                                SetUpAlarm.this.alarm.setTime(c);
                                preferenceAdapter.setAlarm(getAlarm(), getApplicationContext());
                                preferenceAdapter.notifyDataSetChanged();
                            }
                        }, alarm.getNextTrigger().get(Calendar.HOUR_OF_DAY), alarm.getNextTrigger().get(Calendar.MINUTE), false);
                        tpd.setTitle(p.getTitle());
                        // Passing the dialog itself as the listener lets OK run onTimeSet.
                        tpd.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), tpd);
                        tpd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), tpd);
                        tpd.show();
                }
            }
        });


    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate restores this entry, and it checks the saved state before the intent extras.
        outState.putSerializable("alarm", getAlarm());
        // Also stores the adapter, which requires AlarmPreferenceListAdapter to be Serializable.
        // onCreate builds a new adapter and does not read this entry back.
        outState.putSerializable("adapter", (AlarmPreferenceListAdapter) getAdapter());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_alarm_set, menu);
        menu.findItem(R.id.home).setVisible(true).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item goes back and then finishes the activity, dropping any edits
        // that have not been saved.
        if (item.getItemId() == R.id.home) {
            super.onBackPressed();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        try {
            super.onPause();
            // Releases the preview player whenever the screen leaves the foreground. Exceptions
            // here are swallowed.
            if (player != null) {
                player.release();
            }
        } catch (Exception e) {

        }

    }

    public Alarm getAlarm() {
        return alarm;
    }

    public void setAlarm(Alarm alarm) {
        this.alarm = alarm;
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // The adapter is attached immediately, so the list view must already exist in the layout.
        getListView().setAdapter(adapter);
    }

    public ListView getListView() {
        // Looked up once by android.R.id.list and cached for later calls.
        if (listView == null) {
            listView = (ListView) findViewById(android.R.id.list);
        }
        return listView;
    }

    protected void notifyAlarmService() {
        // Sends an explicit broadcast to AlarmServiceBroadcastReciever, with no extras and no
        // permission requirement.
        Intent serviceIntent = new Intent(this, AlarmServiceBroadcastReciever.class);
        sendBroadcast(serviceIntent, null);
    }

}
