/*
 * Shows the current time as a digital clock, together with the sleep-time and
 * announcement-interval settings; tapping either setting row opens a SpeakingDialogFragment
 * picker. The fragment is set as the picker's target and implements ClockChangeListener, whose two
 * update methods redraw the subtitles from ClockSettings. ClockSettings is created in onCreate,
 * before the view exists, because both update methods read it during onCreateView and again on
 * every resume.
 */
package com.zenvodor.talking_clock.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.DigitalClock;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.zenvodor.talking_clock.listeners.ClockChangeListener;
import com.zenvodor.talking_clock.ui.dialogs.SpeakingDialogFragment;
import com.zenvodor.talking_clock.utilityPackage.ClockServiceController;
import com.zenvodor.talking_clock.utilityPackage.ClockSettings;
import com.vipapps.speaking_clock.R;

public class ClockFragment extends Fragment implements ClockChangeListener {

	ClockSettings settings;
	SharedPreferences prefs;

	/**
	 * Read from the "language2" preferences in onCreateView, defaulting to true; while true, the
	 * am/pm clock keeps its layout font.
	 */
	boolean bengaliEnabled = true;

	TextView sleepTimeText;
	TextView intervalText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = ClockSettings.create(getContext());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Update the Sleep Time and Interval
		updateIntervalText();
		updateSleepTimeText();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_clock, container, false);

		prefs = getActivity().getSharedPreferences("language2", Context.MODE_PRIVATE);

		LinearLayout sleepTimeContainer = (LinearLayout)view.findViewById(R.id.sleep_time_view);
		// The layout may lack this row; in that case no sleep-time picker can be opened from it.
		if (sleepTimeContainer!=null) {
			sleepTimeContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSleepTimePicker();
				}
			});
		}

		LinearLayout timeIntervalView = (LinearLayout)view.findViewById(R.id.time_interval_view);
		timeIntervalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showIntervalPicker();
			}
		});

		sleepTimeText = (TextView)view.findViewById(R.id.sub_title_sleep_time);
		intervalText = (TextView)view.findViewById(R.id.sub_title_interval);
		// Filled once here because the view is new, and again on each onResume.
		updateSleepTimeText();
		updateIntervalText();

		bengaliEnabled = prefs.getBoolean("bengali", true);

		Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.cavier_dreams);
		Typeface boldTypeface = ResourcesCompat.getFont(getContext(), R.font.cavier_dreams_bold);

		// Below API 18 a single DigitalClock is used with the regular font. From 18 on, separate
		// TextClock views show the hour, the minute, a blinking colon and am/pm, each through its
		// own 12-hour format.
		if (Build.VERSION.SDK_INT < 18) {
			DigitalClock foul_digital_clock = view.findViewById(R.id.foul_digital_clock_hour);
			foul_digital_clock.setTypeface(typeface);
		} else {
			// digital_clock
			TextClock blinker = view.findViewById(R.id.blinker);
			blinker.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.blink));
			// The colon view's format is only ":", so it shows a fixed separator that the blink
			// animation makes flash.
			blinker.setFormat12Hour(":");

			TextClock digital_clock_hour = view.findViewById(R.id.digital_clock_hour);
			digital_clock_hour.setFormat12Hour("hh");
			digital_clock_hour.setTypeface(boldTypeface);

			TextClock digital_clock_minute = view.findViewById(R.id.digital_clock_minute);
			digital_clock_minute.setFormat12Hour("mm");
			digital_clock_minute.setTypeface(typeface);

			TextClock digital_clock_am = view.findViewById(R.id.digital_clock_am);
			digital_clock_am.setFormat12Hour("aa");
			// The custom font is applied to am/pm only when Bengali is off.
			if (!bengaliEnabled) {
				digital_clock_am.setTypeface(typeface);
			}
		}

		return view;
	}

	/**
	 * Both pickers share the tag "fragment_edit_name", so a dialog already showing is removed
	 * before the new one is added. The interval picker passes 2 to newInstance; the sleep picker
	 * passes 1.
	 */
	void showIntervalPicker() {
		FragmentManager fm = getFragmentManager();

		//Avoid crash when activity is destroyed
		if (fm == null)
			return;

		Fragment prev = fm.findFragmentByTag("fragment_edit_name");
		if (prev != null) {
			FragmentTransaction trans = fm.beginTransaction();
			trans.remove(prev);
			trans.commit();
		}
		SpeakingDialogFragment newFragment = SpeakingDialogFragment.newInstance(2);
		// Setting this fragment as the target gives the dialog a reference back to it.
		newFragment.setTargetFragment(ClockFragment.this, 0);
		newFragment.show(fm, "fragment_edit_name");
	}

	private void showSleepTimePicker() {

		FragmentManager fm = getFragmentManager();

		//Avoid crash when activity is destroyed
		if (fm == null)
			return;

		// DialogFragment.show() will take care of adding the fragment
		// in a transaction.  We also want to remove any currently showing
		// dialog, so make our own transaction and take care of that here.
		Fragment prev = fm.findFragmentByTag("fragment_edit_name");
		if (prev != null) {
			FragmentTransaction trans = fm.beginTransaction();
			trans.remove(prev);
			trans.commit();
		}

		// Create and show the dialog.
		SpeakingDialogFragment newFragment = SpeakingDialogFragment.newInstance(1);
		newFragment.setTargetFragment(ClockFragment.this, 0);
		newFragment.show(fm, "fragment_edit_name");
	}

	@Override
	public void updateSleepTimeText() {
		// Needs both settings and the bound sleepTimeText, so it can run only after onCreate and
		// onCreateView.
		sleepTimeText.setText(settings.getSleepDescription());
	}

	@Override
	public void updateIntervalText() {

		// The clock service is refreshed each time the interval text is redrawn, including on
		// every resume.
		ClockServiceController.refresh(getContext());

		String text = settings.getIntervalText();
		// When the settings text equals the default interval_subtitle string, it is shown as it
		// is; any other text is inserted into the interval_formatted_text template.
		if (!text.equals(getResources().getString(R.string.interval_subtitle))) {
			intervalText.setText(String.format(getResources().getString(R.string.interval_formatted_text), text));
		}
		else {
			intervalText.setText(text);
		}
	}
}
