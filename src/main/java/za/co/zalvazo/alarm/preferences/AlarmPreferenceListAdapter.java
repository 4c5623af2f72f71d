/*
 * Supplies the rows of the alarm editor list. The constructor reads the device's alarm tones once,
 * keeping their titles and uris in two parallel arrays, then calls setAlarm, which replaces the
 * rows with seven new ones built from an alarm. getView draws yes/no rows as a checked line and
 * every other row as a title over its value, with view types telling the list which layouts it may
 * recycle.
 */
package za.co.zalvazo.alarm.preferences;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import za.co.zalvazo.alarm.Alarm;

/**
 * The rows of the alarm editor, built from one alarm. Yes/no rows are check boxes; the others show
 * their title and current value.
 */
public class AlarmPreferenceListAdapter extends BaseAdapter implements Serializable {

    /**
     * Context is not serializable, so after deserialization this field is null until setAlarm is
     * called again.
     */
    private transient Context context;
    private List<AlarmPreference> preferences = new ArrayList<AlarmPreference>();
    /**
     * alarmTones and alarmTonePaths are parallel: the title at an index belongs to the uri at the
     * same index.
     */
    private String[] alarmTones;
    private String[] alarmTonePaths;

    public AlarmPreferenceListAdapter(Context context, Alarm alarm) {
        List<String> tones = new ArrayList<String>();
        List<String> paths = new ArrayList<String>();
        RingtoneManager ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
        Cursor cursor = ringtoneManager.getCursor();
        while (cursor.moveToNext()) {
            tones.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
            // Each tone's uri is the cursor's base uri with the row id appended as its last path
            // segment.
            paths.add(ContentUris.withAppendedId(Uri.parse(cursor.getString(RingtoneManager.URI_COLUMN_INDEX)),
                    cursor.getLong(RingtoneManager.ID_COLUMN_INDEX)).toString());
        }
        alarmTones = tones.toArray(new String[tones.size()]);
        alarmTonePaths = paths.toArray(new String[paths.size()]);
        // setAlarm looks up tone titles in the two arrays, so it can run only once they are
        // filled.
        setAlarm(alarm, context);
    }

    /** Rebuilds the rows from the alarm. */
    public void setAlarm(Alarm alarm, Context context) {
        this.context = context;
        String[] difficulties = new String[Alarm.Difficulty.values().length];
        for (Alarm.Difficulty difficulty : Alarm.Difficulty.values()) {
            // Indexed by ordinal, so the options follow the order the constants are declared in.
            difficulties[difficulty.ordinal()] = difficulty.toString();
        }
        String[] days = new String[Alarm.Day.values().length];
        for (Alarm.Day day : Alarm.Day.values()) {
            days[day.ordinal()] = day.toString();
        }
        // Starts as the stored uri string and is replaced by a title only when a device tone has
        // that uri, so a tone that is not on the device shows its raw uri. If several match, the
        // last one wins.
        String tone = alarm.getRingtone();
        for (int i = 0; i < alarmTonePaths.length; i++) {
            if (alarmTonePaths[i].equals(alarm.getRingtone())) {
                tone = alarmTones[i];
            }
        }
        // Cleared first so calling setAlarm again replaces the rows rather than appending a second
        // set.
        preferences.clear();
        // The order of these adds is the row order on screen, which is not the order of the Key
        // constants.
        preferences.add(new AlarmPreference(AlarmPreference.Key.ALARM_ACTIVE, AlarmPreference.Type.BOOLEAN, "Alarm Active", alarm.getEnabled(), null));
        preferences.add(new AlarmPreference(AlarmPreference.Key.ALARM_NAME, AlarmPreference.Type.STRING, "Name", alarm.getName(), null));
        preferences.add(new AlarmPreference(AlarmPreference.Key.ALARM_TIME, AlarmPreference.Type.TIME, "Set Time", alarm.formatTime12(), null));
        preferences.add(new AlarmPreference(AlarmPreference.Key.ALARM_REPEAT, AlarmPreference.Type.MULTIPLE_LIST, "Repeat", alarm.getDaysLabel(), days));
        preferences.add(new AlarmPreference(AlarmPreference.Key.ALARM_DIFFICULTY, AlarmPreference.Type.LIST, "Difficulty", alarm.getDifficulty().toString(), difficulties));
        preferences.add(new AlarmPreference(AlarmPreference.Key.ALARM_TONE, AlarmPreference.Type.LIST, "Ringtone", tone, alarmTones));
        preferences.add(new AlarmPreference(AlarmPreference.Key.ALARM_VIBRATE, AlarmPreference.Type.BOOLEAN, "Vibrate", alarm.getVibrate(), null));
    }

    /** The tone uris, in the same order as the tone options. */
    public String[] getAlarmTonePaths() {
        return alarmTonePaths;
    }

    @Override
    public int getCount() {
        return preferences.size();
    }

    @Override
    public Object getItem(int position) {
        return preferences.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change if rows are reordered.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so a recycled convertView always has
        // the layout that its branch casts to.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return preferences.get(position).getType() == AlarmPreference.Type.BOOLEAN ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlarmPreference preference = preferences.get(position);
        if (preference.getType() == AlarmPreference.Type.BOOLEAN) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            }
            CheckedTextView checkedTextView = (CheckedTextView) convertView;
            checkedTextView.setText(preference.getTitle());
            // Throws unless the value of a BOOLEAN row is a Boolean.
            checkedTextView.setChecked((Boolean) preference.getValue());
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(preference.getTitle());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(String.valueOf(preference.getValue()));
        }
        return convertView;
    }
}
