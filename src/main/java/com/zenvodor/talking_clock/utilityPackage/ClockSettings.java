/*
 * Reads and writes the clock's user settings as typed getters and setters over one
 * SharedPreferences file: sleep hours and on/off, speaking interval, an alarm tag, first-run and
 * start-pressed flags, and the speaking language. Each setter opens an editor and calls apply().
 * Each getter supplies its own default for a missing key. Sleep hours are stored in the form
 * returned by ClockServiceController.normalizeDigits, and when the app_language string resource is
 * "bn" the displayed text goes through localizeDigits. The description methods build user-facing
 * text from the stored values using string resources.
 */
package com.zenvodor.talking_clock.utilityPackage;

import android.content.Context;
import android.content.SharedPreferences;

import com.vipapps.speaking_clock.R;

public class ClockSettings {

    /**
     * Each instance holds its own reference, but all instances open the same named file, so they
     * see the same values.
     */
    private SharedPreferences prefs;
    private Context context;

    private static final String PREF_NAME = "PREF_NAME";
    private static final String CLOCK_SPEAK_SLEEP_FROM = "CLOCK_SPEAK_SLEEP_FROM";
    private static final String CLOCK_SPEAK_SLEEP_TO = "CLOCK_SPEAK_SLEEP_TO";
    private static final String CLOCK_SLEEP_BOOLEAN = "CLOCK_SLEEP_BOOLEAN";
    private static final String CLOCK_SPEAK_INTERVAL = "CLOCK_SPEAK_INTERVAL";
    private static final String ALARM_SERVICE_TAG = "ALARM_SERVICE_TAG";
    private static final String SPEAKING_LANGUAGE = "SPEAKING_LANGUAGE";

    /**
     * The context is kept for string resources as well as for opening preferences.
     */
    private ClockSettings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new instance on every call and caches nothing.
     */
    public static ClockSettings create(Context ctx) {
        return new ClockSettings(ctx);
    }

    private SharedPreferences getPrefs() {
        return prefs;
    }

    private SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    public void setSleepFrom(String time) {
        SharedPreferences.Editor editor = getEditor();
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call already sees the new hour.
        editor.putString(CLOCK_SPEAK_SLEEP_FROM, ClockServiceController.normalizeDigits(time));
        editor.apply();
    }

    public String getSleepFrom() {
        // Defaults to "12" when nothing is stored. The digits are localized only for the "bn" app
        // language.
        if (getAppLanguage().equals("bn")) return ClockServiceController.localizeDigits(getPrefs().getString(CLOCK_SPEAK_SLEEP_FROM, "12"));
        else return getPrefs().getString(CLOCK_SPEAK_SLEEP_FROM, "12");
    }

    public void setSleepTo(String time) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(CLOCK_SPEAK_SLEEP_TO, ClockServiceController.normalizeDigits(time));
        editor.apply();
    }

    public String getSleepTo() {
        // Defaults to "7" when no end hour has been stored.
        if (getAppLanguage().equals("bn")) return ClockServiceController.localizeDigits(getPrefs().getString(CLOCK_SPEAK_SLEEP_TO, "7"));
        else return getPrefs().getString(CLOCK_SPEAK_SLEEP_TO, "7");

    }

    public String getSleepDescription() {
        // When sleep is off, returns a fixed message and skips the hour formatting.
        if (!isSleepEnabled())
            return context.getString(R.string.i_dont_sleep);

       String sleepDescription = String.format(context.getResources().getString(R.string
                .format_sleep_to_from), getSleepFrom(), getSleepTo());
        // The hours are already localized by their getters; for "bn" the whole formatted string is
        // passed through localizeDigits once more.
        if (getAppLanguage().equals("bn")) return ClockServiceController.localizeDigits(sleepDescription);
        else return sleepDescription;
    }

    public boolean isSleepEnabled() {
        // Sleep counts as enabled until the user turns it off.
        return getPrefs().getBoolean(CLOCK_SLEEP_BOOLEAN, true);
    }

    public void setSleepEnabled(boolean bool) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(CLOCK_SLEEP_BOOLEAN, bool);
        editor.apply();
    }

    public void setSpeakInterval(int interval) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(CLOCK_SPEAK_INTERVAL, interval);
        editor.apply();
    }

    public int getSpeakInterval() {
        // Defaults to 60 minutes, the same fallback the dialog uses.
        return getPrefs().getInt(CLOCK_SPEAK_INTERVAL, 60);
    }

    public String getIntervalText() {
        int interval = getSpeakInterval();
        String intervalText ;
        // A value of 0 returns its message before localization. Values under 60 use the minute
        // format, so 30 gives "30". Larger values use the hour format with integer division, so
        // 180 gives "3" and 90 gives "1".
        if (interval == 0)
            return context.getResources().getString(R.string.i_will_not_talk);
        else if (interval < 60)
            intervalText = String.format(context.getResources().getString(R.string
                    .format_minute), "" + interval);
        else
            intervalText = String.format(context.getResources().getString(R.string
                    .format_hour), "" + (interval / 60));

        if (getAppLanguage().equals("bn")) return ClockServiceController.localizeDigits(intervalText);
        else return intervalText;
    }

    /**
     * Defaults to 1 when no tag has been stored.
     */
    public int getAlarmTag() {
        return getPrefs().getInt(ALARM_SERVICE_TAG, 1);
    }

    public void setAlarmTag(int tag) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(ALARM_SERVICE_TAG, tag);
        editor.apply();
    }

    private static final String CLOCK_FIRST_RUN = "first_run_set";

    public void setFirstRun(boolean firstRun){
        SharedPreferences.Editor mEditor = getEditor();
        mEditor.putBoolean(CLOCK_FIRST_RUN, firstRun);
        mEditor.apply();
    }

    public boolean isFirstRun(){
        // Reads true until setFirstRun(false) has been stored.
        return getPrefs().getBoolean(CLOCK_FIRST_RUN, true);
    }

    private static final String BUTTON_START_PRESSED = "isButtonStartPressed";
    public void setStartPressed(boolean startPress){
        SharedPreferences.Editor mEditor = getEditor();
        mEditor.putBoolean(BUTTON_START_PRESSED,startPress);
        mEditor.apply();
    }
    public boolean isStartPressed(){
        return  getPrefs().getBoolean(BUTTON_START_PRESSED,false);
    }

    public void setSpeakingLanguage(String language) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(SPEAKING_LANGUAGE, language);
        editor.apply();
    }

    public String getSpeakingLanguage() {
        // The default comes from a string resource, so it depends on the device's resource
        // configuration.
        return getPrefs().getString(SPEAKING_LANGUAGE, context.getString(R.string.default_value_for_speaking));
    }

    public String getAppLanguage(){
        // Read from a resource rather than from the preferences, so it follows the active locale
        // and cannot be set by this class.
        return context.getResources().getString(R.string.app_language);
    }


}
