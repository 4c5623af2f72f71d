/*
 * Supplies alarms to an AdapterView. Each row reuses its view or inflates item2, then fills in the
 * enable switch, the 24-hour time, the day label and an AM or PM marker. Clicks on a row's switch
 * go to the AlarmActivity passed to the constructor, which therefore has to be a
 * View.OnClickListener. setAlarms replaces the list without notifying observers, so the caller
 * must refresh the view.
 */
package za.co.zalvazo.alarm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.vipapps.speaking_clock.R;

import java.util.ArrayList;
import java.util.List;

public class AlarmAdapter extends BaseAdapter{

    private List<Alarm> alarms = new ArrayList<Alarm>();
    private AlarmActivity activity;
    public static final String alarmKeys[] = {"alarm_active", "alarm_time", "alarm_days"};

    public AlarmAdapter(AlarmActivity activity){
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return this.alarms.size();
    }

    @Override
    public Object getItem(int i) {
        return this.alarms.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater li = LayoutInflater.from(this.activity);
            view = li.inflate(R.layout.item2, null);
        }
        //assign the values
        Switch s;
        TextView t;

        Alarm alarm = (Alarm) getItem(i);

        s = (Switch) view.findViewById(R.id.alarm_switch);
        s.setChecked(alarm.getEnabled());
        // The tag holds the row position, so the activity's click handler can find the matching
        // alarm. The time and day views get the same tag.
        s.setTag(i);
        s.setOnClickListener(this.activity);

        t = (TextView) view.findViewById(R.id.alarm_time);
        t.setText(alarm.formatTime24());
        t.setTag(i);

        t = (TextView) view.findViewById(R.id.alarm_day);
        t.setText(alarm.getDaysLabel());
        t.setTag(i);

        t = (TextView) view.findViewById(R.id.am_pm);
        if(alarm.isPm()){
            t.setText("PM");
        } else {
            t.setText("AM");
        }

        return view;
    }

    public void setAlarms(List<Alarm> alarms){
        this.alarms = alarms;
    }
}
