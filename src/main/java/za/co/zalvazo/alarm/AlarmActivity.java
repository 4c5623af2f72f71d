package za.co.zalvazo.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import za.co.zalvazo.alarm.database.Database;
import za.co.zalvazo.alarm.service.AlarmServiceBroadcastReciever;

/**
 * Plain list of the stored alarms; each row's switch turns its alarm on or off.
 */
public class AlarmActivity extends Activity implements View.OnClickListener {

    private AlarmAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new AlarmAdapter(this);
        ListView listView = new ListView(this);
        // Gives the list the platform's standard list id.
        listView.setId(android.R.id.list);
        listView.setAdapter(adapter);
        setContentView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opened here and closed in onPause. The handle is static and shared, and Database.open
        // closes any handle already open.
        Database.open(this);
        adapter.setAlarms(Database.getAll());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        Database.close();
        super.onPause();
    }

    /** A row's switch was clicked: stores its alarm's new state and has the alarms rescheduled. */
    @Override
    public void onClick(View view) {
        Switch alarmSwitch = (Switch) view;
        // The switch's tag must be its Integer row position, or the cast throws.
        Alarm alarm = (Alarm) adapter.getItem((Integer) alarmSwitch.getTag());
        alarm.setEnabled(alarmSwitch.isChecked());
        // The store must be updated before the broadcast, because the rescheduling reads the
        // alarms from the database.
        Database.update(alarm);
        // AlarmServiceBroadcastReciever then schedules whichever enabled alarm goes off first.
        sendBroadcast(new Intent(this, AlarmServiceBroadcastReciever.class), null);
    }
}
