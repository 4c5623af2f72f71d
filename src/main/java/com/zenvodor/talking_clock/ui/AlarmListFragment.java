/*
 * Shows the stored alarms in a list sorted by next trigger time and lets the user add, edit or
 * delete them. Adding first checks camera, storage and phone-state permissions at runtime; once a
 * request is answered, onRequestPermissionsResult opens the SetUpAlarm editor with a new Alarm.
 * Tapping a row opens the same editor with that alarm, and a long press deletes it after a
 * confirmation dialog. Every read or write reopens the Database because onPause closes it. Each
 * change is followed by a broadcast to the alarm service receiver and a reload of the list.
 */
package com.zenvodor.talking_clock.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vipapps.speaking_clock.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import za.co.zalvazo.alarm.Alarm;
import za.co.zalvazo.alarm.database.Database;
import za.co.zalvazo.alarm.service.AlarmServiceBroadcastReciever;

public class AlarmListFragment extends Fragment {

	/**
	 * Bound in onCreateView to the view with the platform list id; item clicks and long presses on
	 * it are resolved through the adapter position.
	 */
	ListView alarmList;
	
	/**
	 * Holds the sorted alarms; refreshAlarmList replaces its data and asks for a redraw, so it
	 * must exist before the first refresh in onCreateView.
	 */
	AlarmAdapter adapter;
	TextView emptyView;
	/**
	 * Request codes passed to requestPermissions. The switch in onRequestPermissionsResult has a
	 * case only for allPermissionsRequest; the three single-permission codes are sent from the
	 * Grant buttons of its dialogs.
	 */
	final int allPermissionsRequest = 100, storagePermissionRequest = 101, phonePermissionRequest = 102, cameraPermissionRequest = 103;

	@Override
	public View onCreateView(final LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
	
		View view = layoutInflater.inflate(R.layout.activity_alarm, viewGroup, false);
		
		FloatingActionButton button = (FloatingActionButton)view.findViewById(R.id.fab);
		// Created here because refreshAlarmList, called further down, calls setAlarms on it.
		adapter = new AlarmAdapter(AlarmListFragment.this);
		emptyView = (TextView) view.findViewById(android.R.id.empty);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Check all required permissions
				if (!(hasCameraPermission() && hasPhoneStatePermission() && hasStoragePermission())) {

					// The order here (camera, storage, phone state) is the order of grantResults
					// that onRequestPermissionsResult reads at index 0, 1 and 2, so the two must
					// stay in step.
					String[] permissions = {
							Manifest.permission.CAMERA,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.READ_PHONE_STATE};

					requestPermissions(permissions, allPermissionsRequest);
				} else {

					// A fresh Alarm is handed to the editor through the "alarm" extra; the same
					// key carries an existing alarm when a row is tapped.
					Alarm alarm = new Alarm();
					Intent intent = new Intent(getContext(), SetUpAlarm.class);
					intent.putExtra("alarm", alarm);
					startActivity(intent);
				}
			}
		});
    	
    	alarmList = (ListView)view.findViewById(android.R.id.list);
		alarmList.setLongClickable(true);
		alarmList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index,
					long arg3) {
				
				view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				// The index is the adapter position, so this is the alarm at that place in the
				// sorted list.
				final Alarm alarm = (Alarm)adapter.getItem(index);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		        builder.setTitle("Delete");
		        builder.setMessage("Delete this alarm?");

		        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                
		            	// open is called again because onPause closes the database, and the dialog
		            	// can be confirmed after a pause and resume.
		            	Database.open(getContext());
		    			// After the row is removed, the service is told to recheck its schedule
		    			// and the list is reloaded so the deleted row disappears.
		    			Database.delete(alarm);
		    			
		    			notifyAlarmService();
		    			
		    			refreshAlarmList();
		            }
		        });
		        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        });

		        builder.show();
				
				// Returning true consumes the long press, so the item click listener below does
				// not also open the editor.
				return true;
			}
		});
    	
        // The alarms are loaded and sorted before the adapter is attached. The broadcast lets the
        // alarm service pick up the stored alarms each time the view is built.
        refreshAlarmList();
        notifyAlarmService();
        alarmList.setAdapter(adapter);
        
        alarmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index,
					long arg3) {
				
				view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

				// Passed under the same "alarm" key as a new alarm, so the editor handles both
				// cases through one extra.
				Alarm alarm = (Alarm)adapter.getItem(index);
				
				Intent intent = new Intent(getContext(), SetUpAlarm.class);
				intent.putExtra("alarm", alarm);
				startActivity(intent);
			}
		});
        return view;
	}


	@Override
	public void onPause() {
		// The database is closed while the fragment is in the background; every later read or
		// write calls open first.
		Database.close();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return to the fragment, reopening the database closed in onPause and
		// showing alarms changed in the editor.
		refreshAlarmList();
	}

	/**
	 * Opens the database, reads every alarm and sorts them in place by getNextTrigger in ascending
	 * order, so the alarm due soonest comes first. For example, triggers at 07:00 and 06:30 are
	 * listed as 06:30, then 07:00.
	 */
	public void refreshAlarmList() {
		Database.open(getContext());
        final List<Alarm> alarms = Database.getAll();

		Collections.sort(alarms, new Comparator() {

			@Override
			public int compare(Object o1, Object o2) {
				return compareAlarms((Alarm)o1, (Alarm)o2);
			}

			public int compareAlarms(Alarm alarm1, Alarm alarm2) {
				return alarm1.getNextTrigger().compareTo(alarm2.getNextTrigger());
			}
		});
		adapter.setAlarms(alarms);
		// The redraw and the empty-view toggle run on the UI thread. The empty text is hidden when
		// at least one alarm exists and shown when the list is empty.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				adapter.notifyDataSetChanged();

				if (alarms.size()>0)
					emptyView.setVisibility(View.INVISIBLE);
				else
					emptyView.setVisibility(View.VISIBLE);
			}
			});
	}
	
	/**
	 * Sends an explicit broadcast to AlarmServiceBroadcastReciever with no receiver permission.
	 * When getContext returns null, the call throws NullPointerException; it is caught, and no
	 * broadcast goes out.
	 */
	protected void notifyAlarmService() {
		Intent intent = new Intent(getContext(), AlarmServiceBroadcastReciever.class);
		try {
			getContext().sendBroadcast(intent, null);
		}
		catch (NullPointerException e) {
			// Ignored
		}
	}

	/**
	 * Each of the three checks below compares one permission's status with PERMISSION_GRANTED; the
	 * fab skips the request only when all three are true.
	 */
	public boolean hasCameraPermission() {
		int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	public boolean hasStoragePermission(){
		int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	public boolean hasPhoneStatePermission(){
		int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			// Only the combined request started from the fab is handled here.
			case allPermissionsRequest: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {

					// When all three are granted, the editor opens with a new alarm, just as the
					// fab does when the permissions are already held.
					Alarm alarm = new Alarm();
					Intent intent = new Intent(getContext(), SetUpAlarm.class);
					intent.putExtra("alarm", alarm);
					startActivity(intent);
				} else {
					// check the other as well

					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
						// Each denied permission gets its own dialog, so up to three can be shown
						// at once. Grant asks again for that one permission under its single
						// request code; Cancel only closes the dialog.
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("Need Camera Permission");
						builder.setMessage("This app needs camera permission for using Flash light");
						builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraPermissionRequest);
							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						builder.show();
					}

					// Index 1 is storage, following the order of the fab's request array.
					if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_DENIED) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("Need Storage Permission");
						builder.setMessage("This app needs storage permission for setting Alarm");
						builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, storagePermissionRequest);
							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						builder.show();
					}

					// Index 2 is phone state, the last entry of the fab's request array.
					if (grantResults.length > 0 && grantResults[2] == PackageManager.PERMISSION_DENIED) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("Need Phone State Permission");
						builder.setMessage("This app needs phone state permission for handling alarm during call");
						builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, phonePermissionRequest);
							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						builder.show();
					}
					// After any dialogs are shown, the editor is opened with a new alarm anyway,
					// so a denial does not stop the user from adding an alarm.
					Alarm alarm = new Alarm();
					Intent intent = new Intent(getContext(), SetUpAlarm.class);
					intent.putExtra("alarm", alarm);
					startActivity(intent);
				}
			}
		}
	}
}
