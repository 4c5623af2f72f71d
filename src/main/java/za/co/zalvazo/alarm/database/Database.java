/*
 * A static SQLite store of alarms built on a single shared connection, which open creates and
 * close drops. Each alarm is one row; its days are kept as enum names joined by commas and its
 * difficulty as an enum name. values turns an Alarm into a row for insert and update, and getAll
 * turns the rows back into Alarm objects in id order.
 */
package za.co.zalvazo.alarm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import za.co.zalvazo.alarm.Alarm;

/**
 * SQLite store of the alarms. open must be called before the other methods.
 */
public class Database {

    private static final String TABLE = "alarms";
    /**
     * The one connection used by every method; null after close, when any method but open and
     * close will throw.
     */
    private static SQLiteDatabase database;

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, "alarms.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id is AUTOINCREMENT, so ids of deleted alarms are not handed out again.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, enabled INTEGER, time TEXT, "
                    + "days TEXT, difficulty TEXT, ringtone TEXT, vibrate INTEGER, name TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** (Re)opens the database of the given context. */
    public static void open(Context context) {
        // Closing first means a second open never leaves the earlier connection open.
        close();
        database = new Helper(context).getWritableDatabase();
    }

    public static void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /** Stores a new alarm and sets its new row id on it. */
    public static void insert(Alarm alarm) {
        // SQLiteDatabase.insert returns -1 when the row cannot be inserted, and that value is then
        // set as the alarm's id.
        alarm.setAlarmId((int) database.insert(TABLE, null, values(alarm)));
    }

    public static void update(Alarm alarm) {
        // Matches only by id; an id that has no row changes nothing.
        database.update(TABLE, values(alarm), "_id = ?", new String[]{String.valueOf(alarm.getAlarmId())});
    }

    public static void delete(Alarm alarm) {
        database.delete(TABLE, "_id = ?", new String[]{String.valueOf(alarm.getAlarmId())});
    }

    public static List<Alarm> getAll() {
        List<Alarm> alarms = new ArrayList<Alarm>();
        // Ordered by _id, which is the order the alarms were inserted.
        Cursor cursor = database.query(TABLE, null, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            Alarm alarm = new Alarm();
            alarm.setAlarmId(cursor.getInt(cursor.getColumnIndex("_id")));
            // ContentValues stores a Boolean as 1 or 0, so 1 reads back as true.
            alarm.setEnabled(cursor.getInt(cursor.getColumnIndex("enabled")) == 1);
            alarm.setTimeFromString(cursor.getString(cursor.getColumnIndex("time")));
            String days = cursor.getString(cursor.getColumnIndex("days"));
            // An empty string means no repeat days; split would turn it into one empty name, which
            // valueOf would reject. Two names joined by a comma give a two-element array.
            String[] names = days.isEmpty() ? new String[0] : days.split(",");
            Alarm.Day[] dayArray = new Alarm.Day[names.length];
            for (int i = 0; i < names.length; i++) {
                // valueOf throws for a name that is no longer an enum constant, so renaming a Day
                // or Difficulty constant breaks reading rows stored before the change.
                dayArray[i] = Alarm.Day.valueOf(names[i]);
            }
            alarm.setDays(dayArray);
            alarm.setDifficulty(Alarm.Difficulty.valueOf(cursor.getString(cursor.getColumnIndex("difficulty"))));
            alarm.setRingtone(cursor.getString(cursor.getColumnIndex("ringtone")));
            alarm.setVibrate(cursor.getInt(cursor.getColumnIndex("vibrate")) == 1);
            alarm.setName(cursor.getString(cursor.getColumnIndex("name")));
            alarms.add(alarm);
        }
        cursor.close();
        return alarms;
    }

    private static ContentValues values(Alarm alarm) {
        ContentValues values = new ContentValues();
        values.put("enabled", alarm.getEnabled());
        values.put("time", alarm.formatTime24());
        // Joined by commas with no trailing comma, the exact form getAll splits back apart.
        StringBuilder days = new StringBuilder();
        for (Alarm.Day day : alarm.getDays()) {
            if (days.length() > 0) {
                days.append(',');
            }
            days.append(day.name());
        }
        values.put("days", days.toString());
        values.put("difficulty", alarm.getDifficulty().name());
        values.put("ringtone", alarm.getRingtone());
        values.put("vibrate", alarm.getVibrate());
        values.put("name", alarm.getName());
        return values;
    }
}
