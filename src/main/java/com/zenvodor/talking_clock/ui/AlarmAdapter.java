/*
 * Binds a list of Alarm objects to rows of the item2 layout for an AlarmListFragment and turns
 * taps on a row into database writes. getView fills each row and attaches its listeners: the
 * switch enables or disables the alarm, the delete button asks for confirmation and then removes
 * it, the math button toggles the difficulty between NONE and EASY, and the flash button flips one
 * shared preference. After each database write the listeners call the host's notifyAlarmService,
 * and the delete and math changes also call refreshAlarmList. The list comes in through setAlarms,
 * and the row text comes from formatLocalizedTime and formatDays.
 */
package com.zenvodor.talking_clock.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.vipapps.speaking_clock.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import za.co.zalvazo.alarm.Alarm;
import za.co.zalvazo.alarm.database.Database;

/**
 * List adapter that shows the saved alarms.
 *
 */
public class AlarmAdapter extends BaseAdapter {
    public static final String[] ALARM_KEYS = {
            "alarm_active",
            "alarm_time",
            "alarm_days"};
    /**
     * Starts empty, so getCount returns 0 until setAlarms supplies a list. setAlarms keeps the
     * caller's list object itself, so later changes to that list show up here.
     */
    private List<Alarm> alarms = new ArrayList<Alarm>();
    /**
     * The fragment supplies the inflater context and the string resources, and it receives the
     * refresh and service callbacks after each change.
     */
    private AlarmListFragment host;
    /**
     * Reassigned on every getView call. Every row reads the same preferences file,
     * "mypref_alarm_adapter", so the "flash" flag is one setting for the whole list, not one per
     * alarm.
     */
    SharedPreferences prefs;


    public AlarmAdapter(AlarmListFragment fragment) {
        host = fragment;

    }

    @Override

    public int getCount() {
        return alarms.size();
    }

    @Override
    public Object getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id stays stable only while the list order does
        // not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A non-null convertView already holds the inflated layout, and only
        // its values and listeners are replaced below.
        if (convertView == null) {
            convertView = LayoutInflater.from(host.getContext())
                    .inflate(R.layout.item2, null);

        }
        final Alarm alarm = (Alarm) getItem(position);

        prefs = convertView.getContext().getSharedPreferences("mypref_alarm_adapter", Context.MODE_PRIVATE);
//        Defining Switch
        final Switch alarmSwitch = (Switch) convertView.findViewById(R.id.alarm_switch);
        alarmSwitch.setChecked(alarm.getEnabled());
        // The switch's click handler reads this tag back to find the alarm it belongs to.
        alarmSwitch.setTag(position);

//      Defining What will switch do on click
        alarmSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Switch button = (Switch) v;
                Alarm alarm = (Alarm) getItem((int) button.getTag());
                alarm.setEnabled(button.isChecked());
                // The new enabled state is written before notifyAlarmService is called, so the
                // database change comes before the broadcast.
                Database.update(alarm);
                host.notifyAlarmService();
                // Only enabling the alarm shows the countdown toast; disabling it shows nothing.
                if (button.isChecked()) {
                    //Indicate when the alarm will go off
                    Toast.makeText(host.getContext(), alarm.getCountdownText(host.getContext()), Toast.LENGTH_LONG).show();
                }
            }
        });

//        Defining delete button
        ImageButton deleteAlarm = (ImageButton) convertView.findViewById(R.id.delete);
        deleteAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(host.getString(R.string.button_delete));
                builder.setMessage(host.getString(R.string.Delete_this_alarm));
                builder.setPositiveButton(host.getString(R.string.ok), new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Database.open(v.getContext());
                                // SetUpAlarm treats an id below 1 as an alarm that has not been
                                // inserted yet. For such an alarm, pressing OK does nothing.
                                if (alarm.getAlarmId() >= 1) {
                                    Database.delete(alarm);
                                    host.refreshAlarmList();
                                    host.notifyAlarmService();
                                }
                            }
                        });

                builder.setNegativeButton(host.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }

        });
//        defining flash button
        final ImageButton buttonFlash = (ImageButton) convertView.findViewById(R.id.flash);
        // The default is true, so the icon shows flash on until the flag is first turned off.
        boolean flash = prefs.getBoolean("flash", true);
        if (flash) {
            buttonFlash.setBackgroundResource(R.drawable.ic_flash_on_white_24dp);
        } else {
            buttonFlash.setBackgroundResource(R.drawable.ic_flash_off_white_24dp);
        }
        buttonFlash.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is read again at click time instead of reusing the value from binding,
                // because another row may have flipped it since. commit writes synchronously
                // before the icon changes.
                boolean flash = prefs.getBoolean("flash", true);

                if (!flash) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("flash", true);
                    editor.commit();
                    buttonFlash.setBackgroundResource(R.drawable.ic_flash_on_white_24dp);

                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("flash", false);
                    editor.commit();
                    buttonFlash.setBackgroundResource(R.drawable.ic_flash_off_white_24dp);

                }
            }
        });
//definig math button
        final Button buttonMath = (Button) convertView.findViewById(R.id.math);
        // The text colour shows whether a math task is set: white for any difficulty other than
        // NONE, grey for NONE.
        boolean isActive = alarm.getDifficulty() != Alarm.Difficulty.NONE;
        if (isActive) {
            buttonMath.setTextColor(convertView.getResources().getColor(R.color.white));
        } else {
            buttonMath.setTextColor(convertView.getResources().getColor(R.color.md_grey_700));
        }
        buttonMath.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isActive = alarm.getDifficulty() != Alarm.Difficulty.NONE;
                // The toggle has only two states. NONE becomes EASY, and any other level,
                // including one chosen in SetUpAlarm, becomes NONE. After the update,
                // refreshAlarmList and notifyAlarmService are called, as in the delete path.
                if (!isActive) {
                    buttonMath.setTextColor(v.getResources().getColor(R.color.white));
                    Database.open(v.getContext());
                    alarm.setDifficulty(Alarm.Difficulty.EASY);
                    Database.update(alarm);
                    host.refreshAlarmList();
                    host.notifyAlarmService();
                } else {
                    buttonMath.setTextColor(v.getResources().getColor(R.color.md_grey_700));
                    Database.open(v.getContext());
                    alarm.setDifficulty(Alarm.Difficulty.NONE);
                    Database.update(alarm);
                    host.refreshAlarmList();
                    host.notifyAlarmService();
                }
            }
        });
        TextView alarmTime = (TextView) convertView.findViewById(R.id.alarm_time);
        // Tagged with the position in the same way as the switch.
        alarmTime.setText(formatLocalizedTime(alarm, host.getContext()));
        alarmTime.setTag(position);
        TextView alarmDays = (TextView) convertView.findViewById(R.id.alarm_day);
        alarmDays.setText(formatDays(alarm, host));
        alarmDays.setTag(position);
        TextView amPm = (TextView) convertView.findViewById(R.id.am_pm);
        // isPm picks the suffix shown next to the 12-hour time that formatTime builds.
        if (alarm.isPm()) {
            amPm.setText(host.getString(R.string._pm));
        } else {
            amPm.setText(host.getString(R.string._am));
        }
        return convertView;
    }

    /**
     * This does not call notifyDataSetChanged, so the caller must call it for the list to redraw.
     */
    public void setAlarms(List<Alarm> alarms) {
        this.alarms = alarms;
    }

    /**
     * Builds "hh:mm" from the next trigger in 12-hour form. For example, 19:05 gives "07:05", and
     * noon or midnight gives "12".
     */
    public String formatTime(Alarm alarm) {
        final Calendar c = alarm.getNextTrigger();
        // Calendar.HOUR runs from 0 to 11, so 0 is shown as 12.
        int hour12 = c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR);
        String hour = "";
        // Pads the hour to two digits: 7 gives "07", while 10 to 12 are left as they are.
        if (hour12 <= 9) {
            hour += "0";
        }
        hour += String.valueOf(hour12);
        hour += ":";
        String min = "";
        // Pads the minute the same way: 5 gives "05".
        if (c.get(Calendar.MINUTE) <= 9) {
            min += "0";
        }
        min += (String.valueOf(c.get(Calendar.MINUTE)));
        return hour + min;
    }

    /**
     * Builds a comma-separated list of the localized day names of the alarm.
     */
    public String formatDays(Alarm alarm, AlarmListFragment host) {
        // Looks for English day substrings in the alarm's label and appends the localized names in
        // Sunday-to-Saturday order, whatever order the label itself uses.
        String daysLabel = alarm.getDaysLabel();
        StringBuilder days = new StringBuilder();
        if (daysLabel.contains("Sun")) {
            days.append(host.getString(R.string.sun));
            days.append(',');
        }
        if (daysLabel.contains("Mon")) {
            days.append(host.getString(R.string.mon));
            days.append(',');
        }
        if (daysLabel.contains("Tue")) {
            days.append(host.getString(R.string.tue));
            days.append(',');
        }
        if (daysLabel.contains("Wed")) {
            days.append(host.getString(R.string.wed));
            days.append(',');
        }
        if (daysLabel.contains("Thu")) {
            days.append(host.getString(R.string.thu));
            days.append(',');
        }
        if (daysLabel.contains("Fri")) {
            days.append(host.getString(R.string.fri));
            days.append(',');
        }
        // Saturday comes last and adds no comma. "Everyday" is appended with no separator after
        // anything matched before it.
        if (daysLabel.contains("Sat")) {
            days.append(host.getString(R.string.sat));

        }
        if (daysLabel.contains("Everyday")) {
            days.append(host.getString(R.string.everyday));

        }
        String s = days.toString();
        // Removes the trailing comma left when the last matched day is Sunday through Friday. For
        // example, a label with Mon and Wed first builds "mon,wed," and then drops the final
        // comma. An empty label yields an empty string.
        if (s.length() > 1 && s.charAt(s.length() - 1) == ',') {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Takes the "hh:mm" string from formatTime and replaces each ASCII digit with its localized
     * string resource, going from 0 to 9. The colon passes through unchanged.
     */
    public String formatLocalizedTime(Alarm alarm, Context context) {
        String en_US_time = formatTime(alarm);
        String reg = "0";
        // replaceAll treats its first argument as a regular expression. A single digit has no
        // special meaning in a pattern, so each one matches literally.
        en_US_time = en_US_time.replaceAll(reg, context.getString(R.string._0));
        reg = "1";
        en_US_time = en_US_time.replaceAll(reg, context.getString(R.string._1));
        reg = "2";
        en_US_time = en_US_time.replaceAll(reg, context.getString(R.string._2));
        reg = "3";
        en_US_time = en_US_time.replaceAll(reg, context.getString(R.string._3));
        reg = "4";
        en_US_time = en_US_time.replaceAll(reg, context.getString(R.string._4));
        reg = "5";
        en_US_time = en_US_time.replaceAll(reg, context.getString(R.string._5));
        reg = "6";
        en_US_time = en_US_time.replaceAll(reg, context.getString(R.string._6));
        reg = "7";
        en_US_time = en_US_time.replaceAll(reg, context.getString(R.string._7));
        reg = "8";
        en_US_time = en_US_time.replaceAll(reg, context.getString(R.string._8));
        reg = "9";
        en_US_time = en_US_time.replaceAll(reg, context.getString(R.string._9));
        reg = "AM";
        en_US_time = en_US_time.replaceAll(reg, context.getString(R.string._am));
        reg = "PM";
        en_US_time = en_US_time.replaceAll(reg, context.getString(R.string._pm));
        return en_US_time;
    }
}
