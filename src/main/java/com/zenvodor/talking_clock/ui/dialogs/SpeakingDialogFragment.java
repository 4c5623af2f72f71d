/*
 * Shows one of two settings dialogs, chosen by an int argument: viewType 1 builds the sleep-time
 * view (an on/off switch plus "from" and "to" hour spinners), and any other value builds the
 * speaking-interval radio group. Each control writes its new value straight into ClockSettings and
 * then asks the target fragment, through ClockChangeListener, to refresh its summary text. Create
 * it with newInstance so the argument bundle exists. onCreate must load settings, listener and
 * viewType before onCreateView builds and fills the views from them.
 */
package com.zenvodor.talking_clock.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.zenvodor.talking_clock.listeners.ClockChangeListener;
import com.zenvodor.talking_clock.utilityPackage.ClockSettings;
import com.vipapps.speaking_clock.R;

@SuppressWarnings("FieldCanBeLocal")
public class SpeakingDialogFragment extends DialogFragment {

    ClockSettings settings;
    /**
     * Stays 0 when no arguments were set, which selects the interval layout.
     */
    private int viewType;
    SwitchCompat sleepSwitch;
    public ClockChangeListener listener;
    /**
     * One key used both to write the argument in newInstance and to read it in onCreate.
     */
    static String argViewType = "arg_view_type";

    public SpeakingDialogFragment() {

    }

    /**
     * Stores viewType in the arguments bundle rather than in a field, so that the value is kept
     * when the fragment is recreated with its arguments.
     */
    public static SpeakingDialogFragment newInstance(int viewType) {
        SpeakingDialogFragment f = new SpeakingDialogFragment();
        Bundle args = new Bundle();
        args.putInt(argViewType, viewType);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the PauseDialog theme before the dialog is created, which is when setStyle takes
        // effect.
        setStyle(STYLE_NORMAL, R.style.PauseDialog);
        settings = ClockSettings.create(getContext());
        // The host returned by getTargetFragment() must implement ClockChangeListener, or this cast throws when
        // the dialog is created.
        listener = (ClockChangeListener) getTargetFragment();
        if (getArguments() != null) viewType = getArguments().getInt(argViewType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflation and relies on getDialog() being non-null here, since a
        // DialogFragment creates its dialog before asking for its view.
        configureWindow();
        View rootView;
        if (viewType == 1) {
            rootView = inflater.inflate(R.layout.dialog_sleep_time, container, false);
        } else
            rootView = inflater.inflate(R.layout.dialog_talking_interval, container, false);
        ImageButton closeButton = rootView.findViewById(R.id.cross);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses through getDialog(), the dialog this fragment shows in.
                getDialog().dismiss();
                Log.e("on clikc", "dismiss");
            }
        });
        // Uses the same viewType test as the inflation above, so each setup method only looks up
        // ids that exist in the layout it was given.
        if (viewType == 1) setupSleepView(rootView);
        else setupIntervalView(rootView);
        return rootView;
    }


    private void configureWindow() {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // Makes the window wrap the inflated layout instead of taking the theme's default
            // width.
            window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            WindowManager.LayoutParams params = window.getAttributes();
            // dimAmount only takes effect together with FLAG_DIM_BEHIND, which is OR-ed in so that
            // flags already set on the window are kept.
            params.dimAmount = 0.9f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            window.setAttributes(params);
        }
        getDialog().setCanceledOnTouchOutside(true);
    }

    private void setupIntervalView(View rootView) {
        RadioGroup radioGroup = rootView.findViewById(R.id.radioGroup);
        int selectedPeriod = settings.getSpeakInterval();
        Log.e("selectedPeriod", "" + selectedPeriod);
        // Maps the stored minutes to a child position, for example 180 checks child 3. The group's
        // children must stay in this order, and any other stored value leaves nothing checked.
        if (selectedPeriod == 15) ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        else if (selectedPeriod == 30) ((RadioButton) radioGroup.getChildAt(1)).setChecked(true);
        else if (selectedPeriod == 60) ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
        else if (selectedPeriod == 180) ((RadioButton) radioGroup.getChildAt(3)).setChecked(true);
        else if (selectedPeriod == 360) ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
        else if (selectedPeriod == 0) ((RadioButton) radioGroup.getChildAt(5)).setChecked(true);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Falls back to 60 minutes if the checked id matches none of the six buttons.
                int period = 60;
                if (checkedId == R.id.minute15) period = 15;
                else if (checkedId == R.id.minute30) period = 30;
                else if (checkedId == R.id.minute60) period = 60;
                else if (checkedId == R.id.minute180) period = 180;
                else if (checkedId == R.id.minute360) period = 360;
                else if (checkedId == R.id.minute0) period = 0;

                settings.setSpeakInterval(period);
                if (listener != null) listener.updateIntervalText();
            }
        });

    }

    private void setupSleepView(View rootView) {
        final LinearLayout spinnerLayout = rootView.findViewById(R.id.spinner_and_stuff);
        sleepSwitch = rootView.findViewById(R.id.switch_item);
        // The stored state is applied before the listener is attached, so opening the dialog
        // neither writes settings nor calls the listener.
        sleepSwitch.setChecked(settings.isSleepEnabled());
        sleepSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hides the hour spinners while sleep is off, so the stored hours stay but cannot
                // be edited.
                if (isChecked) spinnerLayout.setVisibility(View.VISIBLE);
                else spinnerLayout.setVisibility(View.GONE);
                settings.setSleepEnabled(isChecked);
                listener.updateSleepTimeText();
            }
        });
        setupFromSpinner(rootView);
        setupToSpinner(rootView);

        // Needed because the listener was not attached when the initial state was set, so the
        // layout is hidden here when sleep starts out disabled.
        if (!sleepSwitch.isChecked()) spinnerLayout.setVisibility(View.GONE);
    }

    private void setupFromSpinner(View rootView) {
        Spinner timeFromSpinner = rootView.findViewById(R.id.time_from_spinner);
        // The adapter items come from the start_hour string array. The initial selection is found
        // by matching getSleepFrom() text against those items, so stored values must read exactly
        // like an array entry.
        ArrayAdapter<CharSequence> startHourAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.start_hour, R.layout.spinner_text);
        startHourAdapter.setDropDownViewResource(R.layout.checked_spinner_layout);
        timeFromSpinner.setAdapter(startHourAdapter);
        timeFromSpinner.setSelection(startHourAdapter.getPosition(settings.getSleepFrom()));
        timeFromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // Stores the item's displayed text; ClockSettings converts its digits before
                // saving.
                String selectedItem = parent.getItemAtPosition(i).toString();
                settings.setSleepFrom(selectedItem);
                listener.updateSleepTimeText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void setupToSpinner(View rootView) {
        Spinner timeToSpinner = rootView.findViewById(R.id.time_to_spinner);
        ArrayAdapter<CharSequence> endHourAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.end_hour, R.layout.spinner_text);
        endHourAdapter.setDropDownViewResource(R.layout.checked_spinner_layout);
        timeToSpinner.setAdapter(endHourAdapter);
        timeToSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                String selectedItem = parent.getItemAtPosition(i).toString();
                settings.setSleepTo(selectedItem);
                listener.updateSleepTimeText();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Here the stored hour is selected after the listener is attached, unlike the "from"
        // spinner, so any selection event it produces goes through the listener and writes the
        // value back.
        timeToSpinner.setSelection(endHourAdapter.getPosition(settings.getSleepTo()));
    }
}
