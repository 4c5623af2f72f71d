/*
 * Models one alarm as a serializable bean holding an enabled flag, a Calendar time, chosen
 * weekdays, a ringtone URI string, a vibrate flag, a name, a math difficulty and an id.
 * getNextTrigger rolls the stored time forward to the next future moment that falls on a chosen
 * weekday. Both scheduleAlarm and getCountdownText call it, so each of those calls changes the
 * stored time. scheduleAlarm sends the alarm's details to AlarmAlertBroadcastReciever through an
 * AlarmManager broadcast. The format and label methods build the strings shown in the list and the
 * countdown.
 */
package za.co.zalvazo.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import com.vipapps.speaking_clock.R;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import za.co.zalvazo.alarm.alert.AlarmAlertBroadcastReciever;

/**
 * Holds the information about a single alarm.
 */
public class Alarm implements Serializable{

    private Boolean enabled;
    /**
     * Only hour and minute are set by setTimeFromString. The date part starts at the moment of
     * creation, and getNextTrigger advances it one day at a time.
     */
    private Calendar time = Calendar.getInstance(); //time the alarm will go off
    /**
     * Order is not fixed: addDay appends at the end, and getDaysLabel sorts the array in place by
     * ordinal.
     */
    private Day [] days; //days the alarm will go off
    private String ringtone;
    private Boolean vibrate;
    private String name;
    private Difficulty difficulty;
    /**
     * The constructor does not set this, so it is 0 until setAlarmId is called.
     */
    private int alarmId;

    /**
     * toString gives the display label. describeDifficulty maps the same constants to the same
     * labels for the alert intent.
     */
    public enum Difficulty {
        EASY,
        HARD,
        NONE;

        public String toString(){
            switch (this){
                case EASY: return "Easy";
                case HARD: return "Hard";
                case NONE: return "No Math";
                default: return super.toString();
            }
        }
    }

    /**
     * Declared Sunday first, so ordinal equals Calendar.DAY_OF_WEEK minus one; getNextTrigger
     * relies on this to index Day.values().
     */
    public enum Day {
        SUNDAY,
        MONDAY,
        TUESDAY,
        WEDNESDAY,
        THURSDAY,
        FRIDAY,
        SATURDAY;

        public String toString(){
            switch (this){
                case SUNDAY: return "Sunday";
                case MONDAY: return "Monday";
                case TUESDAY: return "Tuesday";
                case WEDNESDAY: return "Wednesday";
                case THURSDAY: return "Thursday";
                case FRIDAY: return "Friday";
                case SATURDAY: return "Saturday";
                default: return super.toString();
            }
        }
    }

    /**
     * The default alarm covers all seven days, uses the system default alarm ringtone, and is
     * enabled, vibrating and EASY. Its time is the moment of construction, replacing the instance
     * from the field initializer.
     */
    public Alarm(){
        this.days = new Day[]{Day.MONDAY, Day.TUESDAY, Day.WEDNESDAY, Day.THURSDAY, Day.FRIDAY, Day.SATURDAY, Day.SUNDAY};
        this.ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
        this.enabled = true;
        this.time = Calendar.getInstance();
        this.vibrate = true;
        this.name = "Alarm Clock";
        this.difficulty = Difficulty.EASY;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Changes and returns the stored Calendar itself. The first loop adds whole days, keeping hour
     * and minute, until the time is no longer before now. The second loop then steps day by day
     * until the weekday is in days. Example: time Monday 07:00, now Monday 08:00, days
     * {WEDNESDAY}. The first loop gives Tuesday 07:00; the second moves to Wednesday 07:00.
     */
    public Calendar getNextTrigger(){
        while(this.time.before(Calendar.getInstance())){
            this.time.add(Calendar.DATE, 1);
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. For example, Wednesday is 4, index
        // 3 gives WEDNESDAY.
        while(!Arrays.asList(this.getDays()).contains(Day.values()[this.time.get(Calendar.DAY_OF_WEEK) - 1])){ //calendar days range 1 - 7.
            this.time.add(Calendar.DATE, 1); //go forward one day in the future and check
        }
        return this.time;
    }

    /**
     *
     * @return the time as a string in 24-hourly format, zero padded to make two digits for both hours and minutes.
     * For example: 09:00 or 23:59
     */
    public String formatTime24(){
        String out = "";
        // Hours 0 to 9 get a leading zero, so 7 hours and 5 minutes becomes 07:05.
        if(this.time.get(Calendar.HOUR_OF_DAY) <= 9){
            out += "0";
        }
        out += String.valueOf(this.time.get(Calendar.HOUR_OF_DAY));
        out += ":";
        if(this.time.get(Calendar.MINUTE) <= 9){
            out += "0";
        }
        out += String.valueOf(this.time.get(Calendar.MINUTE));
        return out;
    }

    /**
     *
     * @return the time as a string in 12-hour format, with am or pm determined based on value of date.
     * For example: 09:00 AM
     */
    public String formatTime12(){
        String out = "";
        // HOUR is the 12-hour field (0 to 11), shown as 1 to 12. Values up to 9 get a leading zero.
        int hour12 = (this.time.get(Calendar.HOUR) == 0)?12:this.time.get(Calendar.HOUR);
        if(hour12 <= 9) {
            out += "0";
        }
        // The suffix uses HOUR_OF_DAY: 12:30 gives hour12 12 with PM, while 00:30 gives hour12 12
        // with AM.
        int isPm = (this.time.get(Calendar.HOUR_OF_DAY) >= 12)?1:0;
        out += String.valueOf(hour12);
        out += ":";
        if(this.time.get(Calendar.MINUTE) <= 9){
            out += "0";
        }
        out += String.valueOf(this.time.get(Calendar.MINUTE));
        if(isPm == 1){
            out += " PM";
        } else {
            out += " AM";
        }

        return out;
    }

    /**
     * Uses the same noon test as formatTime12. AlarmAdapter uses it to show AM or PM beside the
     * 24-hour time.
     */
    public boolean isPm(){
        return this.time.get(Calendar.HOUR_OF_DAY) >= 12;
    }


    public void setTime(Calendar time) {
        this.time = time;
    }

    /**
     * Expects hours and a minute separated by a colon, each parseable by Integer.parseInt, or it
     * throws. The date is today, seconds are zeroed and milliseconds keep the value from
     * getInstance.
     */
    public void setTimeFromString(String string){
        String[] nums = string.split(":"); //[0]hours [1]mins
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(nums[0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(nums[1]));
        cal.set(Calendar.SECOND, 0);
        this.setTime(cal);
    }

    public Day[] getDays() {
        return days;
    }

    public void setDays(Day [] days) {
        this.days = days;
    }

    /**
     * Scans for an equal day first, so a day already present is never added twice. Otherwise it
     * copies the array into a list, appends the day at the end and replaces the array.
     */
    public void addDay(Day day) {
        Boolean contains = false;
        for(Day dayI : this.getDays()){
            if(dayI.equals(day)){
                contains = true;
            }
        }
        if(!contains){
            List<Day> list = new LinkedList<Day>();
            for(Day existing : this.getDays()){
                list.add(existing);
            }
            list.add(day);
            this.setDays(list.toArray(new Day[list.size()]));
        }
    }

    /**
     * Rebuilds the array without any entry equal to day. If the day is absent, the contents stay
     * the same but the array is still replaced.
     */
    public void removeDay(Day day) {
        List<Day> list = new LinkedList<Day>();
        for(Day existing : this.getDays()){
            if(!existing.equals(day)){
                list.add(existing);
            }
        }
        this.setDays(list.toArray(new Day[list.size()]));
    }

    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public Boolean getVibrate() {
        return vibrate;
    }

    /**
     * Produces the label sent as the alarm_diff extra and logs it at error level. No current
     * constant reaches the default branch.
     */
    private String describeDifficulty(Alarm.Difficulty difficulty)
    {
        String string;
        switch (difficulty)
        {
            case EASY: string = "Easy";
                break;
            case HARD:  string = "Hard";
                break;
            case NONE:  string = "No Math";
                break;
            default:    string = "No Math";
                break;
        }
        Log.e("getDifficultyString", string);
        return string;
    }

    public void setVibrate(Boolean vibrate) {
        this.vibrate = vibrate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    /**
     *
     * @return Days formatted as "Mon,Tue,..." or "Everyday" if all days are set
     */
    public String getDaysLabel(){
        StringBuilder s = new StringBuilder();
        // Seven entries count as every day and print Everyday instead of a list.
        if(this.getDays().length == Day.values().length){
            s.append("Everyday");
        } else {
            // Sorts the stored array itself, Sunday first, so the order that getDays returns
            // changes too.
            Arrays.sort(this.getDays(), new Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    return compareDays((Day) a, (Day) b);
                }
                public int compareDays(Day a, Day b) {
                    return a.ordinal() - b.ordinal();
                }
            });
            for (Day day : this.getDays()) {
                // Each label is the first three letters of Day.toString; WEDNESDAY gives Wed.
                s.append(day.toString().substring(0, 3));
                s.append(',');
            }
            // Drops the trailing comma, so MONDAY and FRIDAY give Mon,Fri.
            s.setLength(s.length() - 1);
        }
        return s.toString();
    }

    /*
     Enables this alarm and schedules a broadcast with the alarm manager at the next trigger time,
     passing the details of the given alarm as extras.
     */
    public void scheduleAlarm(Context mContext, Alarm alarm)
    {
        // The trigger time comes from this object's getNextTrigger, while the extras are read from
        // the alarm argument.
        this.setEnabled(true);

        Intent intent = new Intent(mContext, AlarmAlertBroadcastReciever.class);

        //Put in any extra info needed for the alarm itself
        intent.putExtra("alarm_name", alarm.getName());
        intent.putExtra("alarm_diff", describeDifficulty(alarm.getDifficulty()));
        // alarm_time_string carries the 12-hour form with AM or PM, not the 24-hour form used in
        // the list.
        intent.putExtra("alarm_time_string", alarm.formatTime12());
        intent.putExtra("alarm_vibrate", alarm.getVibrate());
        intent.putExtra("alarm_tone_path", alarm.getRingtone());

        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent matching this
        // receiver intent and creates a new one with these extras. Extras do not count in that
        // match.
        PendingIntent pendingintent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmmanager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        //Set the alarm

        Calendar nextTrigger = this.getNextTrigger();
        // RTC_WAKEUP fires at wall-clock time and wakes the device. getNextTrigger has already
        // advanced this.time. From API 19 set is inexact, so setExact keeps the alarm on time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmmanager.setExact(AlarmManager.RTC_WAKEUP, nextTrigger.getTimeInMillis(), pendingintent);
        } else {
            alarmmanager.set(AlarmManager.RTC_WAKEUP, nextTrigger.getTimeInMillis(), pendingintent);
        }
    }

    public String getCountdownText(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("language2", Context.MODE_PRIVATE);

        // Reads the "bengali" flag from the "language2" preferences and falls back to English when
        // it is unset.
        boolean isLanguageBengali = sharedPreferences.getBoolean("bengali", false);

        // diff is in milliseconds. Calling getNextTrigger here also advances the stored time, as
        // it does in scheduleAlarm.
        long diff = getNextTrigger().getTimeInMillis() - System.currentTimeMillis();
        // Each smaller unit subtracts the larger units already counted. Example: diff 90,061,000
        // ms gives 1 day, then 25 - 24 = 1 hour, 1501 - 1440 - 60 = 1 minute and 1 second.
        long days = (diff / (1000 * 60 * 60 * 24));
        long hours = ((diff / (1000 * 60 * 60)) - (days * 24));
        long minutes = (diff / (1000 * 60)) - (days * 24 * 60) - (hours * 60);
        long seconds = (diff / 1000) - (days * 24 * 60 * 60) - (hours * 60 * 60) - (minutes * 60);

        String countDown = context.getString(R.string.alarm_alert);
        // The largest nonzero unit picks the format. A day or more shows all four parts, under a
        // day drops days, under an hour drops hours, and under a minute shows seconds only. Zero
        // values inside the chosen format are still printed.
        if (days > 0) {

            // Locale.forLanguageTag needs API 21. Older devices use the default-locale format and
            // always get the English wording.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                if (!isLanguageBengali) {
                    countDown += String.format(Locale.forLanguageTag("en"), " %d days, %d hours, %d minutes and %d seconds", days, hours, minutes, seconds);
                } else {
                    countDown += String.format(Locale.forLanguageTag("bn"), " %d দিন, %d ঘণ্টা, %d মিনিট এবং %d সেকেন্ড পরে", days, hours, minutes, seconds);
                }
            } else {
                countDown += String.format(" %d days, %d hours, %d minutes and %d seconds", days, hours, minutes, seconds);
            }
        } else if (hours > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                if (!isLanguageBengali) {
                    countDown += String.format(Locale.forLanguageTag("en"), " %d hours, %d minutes and %d seconds", hours, minutes, seconds);
                } else {
                    countDown += String.format(Locale.forLanguageTag("bn"), " %d ঘণ্টা, %d মিনিট এবং  %d সেকেন্ড পরে ", hours, minutes, seconds);
                }
            } else {
                countDown += String.format(" %d hours, %d minutes and %d seconds", hours, minutes, seconds);
            }
        } else if (minutes > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                if (!isLanguageBengali) {
                    countDown += String.format(Locale.forLanguageTag("en"), " %d minutes, %d seconds", minutes, seconds);
                } else {
                    countDown += String.format(Locale.forLanguageTag("bn"), " %d মিনিট এবং %d সেকেন্ড পরে ", minutes, seconds);
                }
            } else {
                countDown += String.format(" %d minutes, %d seconds", minutes, seconds);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                if (!isLanguageBengali) {
                    countDown += String.format(Locale.forLanguageTag("en"), " %d seconds", seconds);
                } else {
                    countDown += String.format(Locale.forLanguageTag("bn"), " %d সেকেন্ড পরে ", seconds);
                }
            } else {
                countDown += String.format(" %d seconds", seconds);
            }
        }

        return countDown;
    }
}
