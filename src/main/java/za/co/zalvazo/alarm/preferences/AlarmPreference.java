/*
 * Describes one editable row of an alarm: which setting it is, how it is edited, its title, its
 * current value and, for list types, the option labels. Key names the setting and Type the kind of
 * editor.
 */
package za.co.zalvazo.alarm.preferences;

import java.io.Serializable;

/**
 * One row of the alarm editor: a titled value of some type, with options for list types.
 */
public class AlarmPreference implements Serializable {

    public enum Key {
        ALARM_ACTIVE,
        ALARM_NAME,
        ALARM_TIME,
        ALARM_DIFFICULTY,
        ALARM_TONE,
        ALARM_VIBRATE,
        ALARM_REPEAT
    }

    public enum Type {
        BOOLEAN,
        STRING,
        LIST,
        MULTIPLE_LIST,
        TIME
    }

    private Key key;
    private Type type;
    private String title;
    /**
     * Its runtime type follows the Type: the list adapter casts BOOLEAN values to Boolean and
     * shows every other value through String.valueOf.
     */
    private Object value;
    /**
     * Filled only for LIST and MULTIPLE_LIST rows in the adapter; null elsewhere.
     */
    private String[] options;

    public AlarmPreference(Key key, Type type, String title, Object value, String[] options) {
        this.key = key;
        this.type = type;
        this.title = title;
        this.value = value;
        this.options = options;
    }

    public Key getKey() {
        return key;
    }

    public Type getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String[] getOptions() {
        return options;
    }
}
