/*
 * Lets the user build a list of daily reading reminder times from hour, minute and AM/PM spinners.
 * A new time is rejected if it falls within 15 minutes of any time already in the list, and
 * accepted times are handed to background tasks to be added or removed. onResume shows a progress
 * layout and starts a loading task, and setData stores whatever list it is given. The add check
 * and the Next button both read that stored list. Next cancels the automatic alarm, schedules
 * manual alarms when alarms are enabled, then starts SowarsGetterTask with an intent for
 * WallActivity. A pair of delayed runnables briefly flashes the add button to draw attention to
 * it.
 */
package com.ralrarix.khatem.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralrarix.khatem.R;
import com.ralrarix.khatem.common.SharedData;
import com.ralrarix.khatem.custom.SelectedTimesListAdapter;
import com.ralrarix.khatem.entities.ReadingTime;
import com.ralrarix.khatem.receivers.AutomaticAlarmReceiver;
import com.ralrarix.khatem.receivers.ManualAlarmReceiver;
import com.ralrarix.khatem.tasks.NewReadingTimeAdder;
import com.ralrarix.khatem.tasks.ReadingTimesGetterTask;
import com.ralrarix.khatem.tasks.SelectedTimeRemoverTask;
import com.ralrarix.khatem.tasks.SowarsGetterTask;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalTime;
import org.joda.time.Minutes;

public class RemindingTimesActivity extends Activity implements View.OnClickListener {

	private Spinner spinnerHours, spinnerMinutes, spinneramOrpm;
	private List<String> hoursList, minutesList,amPmList;
	private ImageView ivAdd, ivNext;
	private ListView timesListView;
	private List<ReadingTime> data;
	private LinearLayout progressLinear;
	private SharedPreferences preferences;
	private TextView tvLoadingLabel;
	private SharedData sharedData;
	private Tracker tracker;
	/**
	 * validTime is reset to true on every add click and cleared by any conflict; isFinish is set
	 * only when the launching intent carries from_wlc_page, and is then passed unchanged to
	 * SowarsGetterTask.
	 */
	private boolean validTime, isFinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reminding_times);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		tvLoadingLabel = (TextView) findViewById(R.id.loading_lable);
		KhatemAlQuraanUtil.setFontStyleForTextViews(
				getApplicationContext(), tvLoadingLabel);

		if (getIntent().getBooleanExtra("from_wlc_page", false)) {
			isFinish = true;
		}

		// get the screen width
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float scWidth = outMetrics.widthPixels;
		// reset header size
		ImageView ivHeader = (ImageView) findViewById(R.id.header);
		ivHeader.getLayoutParams().width = (int) scWidth;
		// The header keeps a fixed height-to-width ratio against the full screen width: a 1080 px
		// wide screen gives 1080 * 0.25416 = 274.49, truncated to 274 px.
		ivHeader.getLayoutParams().height = (int) (0.25416f * scWidth);

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		sharedData = (SharedData) getApplication();
		validTime = true;
		
		// Get Hours
		hoursList = new ArrayList<String>();
		// Hours are zero padded to "01".."12", so spinner index i holds hour i+1.
		for (int i = 1; i <= 12; i++) {
			if(i<10){
				hoursList.add("0"+i);
			}else{
				hoursList.add("" + i);
			}
		}
		spinnerHours = (Spinner) findViewById(R.id.hoursSpinner);
		ArrayAdapter<String> hoursAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, android.R.id.text1, hoursList);
		hoursAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerHours.setAdapter(hoursAdapter);
		
		
		// Get Minutes
		minutesList = new ArrayList<String>();
		// Minutes are "00".."59", so the spinner index equals the minute value.
		for (int i = 0; i <= 59; i++) {
			if(i<10){
				minutesList.add("0"+i);
			}else{
				minutesList.add("" + i);
			}
		}
		spinnerMinutes = (Spinner) findViewById(R.id.minutesSpinner);
		ArrayAdapter<String> minutesAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, android.R.id.text1, minutesList);
		minutesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMinutes.setAdapter(minutesAdapter);
		
		// Get AM or PM
		amPmList = new ArrayList<String>();
		amPmList.add("AM");
		amPmList.add("PM");
		spinneramOrpm = (Spinner) findViewById(R.id.amOrpmSpinner);
		ArrayAdapter<String> amOrpmAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, android.R.id.text1, amPmList);
		amOrpmAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinneramOrpm.setAdapter(amOrpmAdapter);
		
		
		// For add time button
		ivAdd = (ImageView) findViewById(R.id.addTime);
		ivAdd.setOnClickListener(this);
		// For finish button
		ivNext = (ImageView) findViewById(R.id.next);
		ivNext.setOnClickListener(this);

		timesListView = (ListView) findViewById(R.id.list1);
		progressLinear = (LinearLayout) findViewById(R.id.progressLayout);

		data = new ArrayList<ReadingTime>();
		
		// Index 8 is "09" and AM/PM index 1 is "PM", so the default selection is 09:00 PM.
		spinnerHours.setSelection(8);
		spinneramOrpm.setSelection(1);
		
        // Get tracker.
        tracker = sharedData.getTracker(SharedData.TrackerName.APP_TRACKER);
        // Set screen name.
        tracker.setScreenName(getString(R.string.reminding_times_activity));
        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
		Handler animHandler = new Handler();
		// The first flash of the add button starts five seconds after the screen is created.
		animHandler.postDelayed(flashButtons, 5000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// execute the task
		progressLinear.setVisibility(View.VISIBLE);
		// The list is reloaded each time the activity comes to the foreground, and the progress
		// layout stays visible until setData hides it.
		ReadingTimesGetterTask readingTimesGetterTask = new ReadingTimesGetterTask(
				this);
		readingTimesGetterTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addTime:
			validTime = true;
			// This "hh:mm AM" string is the stored form of a time, and the loop below parses
			// stored values back by splitting on ":" and then on " ".
			String SelectedTime = spinnerHours.getSelectedItem().toString()
					+ ":" + spinnerMinutes.getSelectedItem().toString() + " "
					+ spinneramOrpm.getSelectedItem().toString();
			
			// Get the new selected time in order to check the interval between it
			// and the others
			int selectedHour = Integer.parseInt(spinnerHours.getSelectedItem().toString());
			int selectedMinutes = Integer.parseInt(spinnerMinutes.getSelectedItem().toString());
			// Converts the 12-hour selection to 24-hour for LocalTime: 12 PM stays 12, 1 PM
			// becomes 13, 12 AM becomes 0, and other AM hours are unchanged.
			if(spinneramOrpm.getSelectedItem().toString().equals("PM")){
				if(selectedHour!=12){
					selectedHour = selectedHour + 12;
				}
			}else{
				if(selectedHour==12){
					selectedHour = 0;
				}				
			}
			
			LocalTime startT = new LocalTime(selectedHour,selectedMinutes);
			
			// check the interval
			for(int i=0;i<data.size();i++){
				
				String readingTimeValue =  data.get(i).getTimeValue();
				
				// For "09:30 PM" the first split gives "09" and "30 PM", and the second gives "30"
				// and "PM".
				String [] timeValues = readingTimeValue.split(":");
				String [] timeValues2 =  timeValues[1].split(" ");
				
				int hour = Integer.parseInt(timeValues[0]);
				int minutes = Integer.parseInt(timeValues2[0]);

				// For PM
				if(timeValues2[1].equals("PM")){
					if(hour!=12){
						hour = hour +12;
					}
				}else{
					if(hour==12){
						hour = 0;
					}
				}
				LocalTime endT = new LocalTime(hour,minutes);
				// The absolute value makes the order of the two times irrelevant. With a stored
				// 09:00 PM, a new 09:10 PM gives 10 and is rejected, while 09:15 PM gives 15 and
				// is accepted. A duplicate time gives 0 and is rejected. The loop does not stop at
				// the first conflict, but one conflict is enough to reject the time.
				if (Math.abs(Minutes.minutesBetween(startT,endT).getMinutes())<15){
					// Time not valid
					validTime = false;
				}
			}
			
			
			// Only a time with no conflict reaches NewReadingTimeAdder; otherwise the list is left
			// unchanged and an error toast is shown.
			if(validTime){
				NewReadingTimeAdder newReadingTimeAdder = new NewReadingTimeAdder(this, SelectedTime);
				newReadingTimeAdder.execute();
			}else{
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.invalid_time_error_msg),
						Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.next:
			// Check whether there are data
			if (data != null && !data.isEmpty()) {

                // The analytics event is sent only when the network is available, and its value is
                // the number of configured times.
                if (KhatemAlQuraanUtil.isNetworkAvailable(this)) {
                    KhatemAlQuraanUtil.buildEvents(this, tracker, "Quraan", "set a configured alarm", data.size());
                }
                // Cancel the automatic alarms
                Intent automaticReceiverIntent = new Intent(
                        getApplicationContext(),
                        AutomaticAlarmReceiver.class);
                // The automatic alarm is identified by AutomaticAlarmReceiver with request code 0,
                // so this intent is built only so that cancelAlarms can cancel that alarm.
                PendingIntent automaticPendingIntent = PendingIntent
                        .getBroadcast(getApplicationContext(), 0,
                                automaticReceiverIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                cancelAlarms(automaticPendingIntent);

				// Set the manual alarms only if alarms are enabled in the
				// preferences
				if (preferences.getBoolean("is_alarm_enabled", true)) {
					KhatemAlQuraanUtil.setManualAlarm(
							getApplicationContext(), data);
				}
				// Open the wall activity, clearing the activities above it
				Intent wallIntent = new Intent(this, WallActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing WallActivity.
				// The intent is not started here; it is handed to SowarsGetterTask together with
				// isFinish.
				wallIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				wallIntent.putExtra("from_tutorials", true);

				SowarsGetterTask sowarsGetterTask = new SowarsGetterTask(this,
						wallIntent, sharedData, isFinish);
				sowarsGetterTask.execute();

			}else{
				// With no times configured, the add button flashes again after 1.5 seconds to
				// point the user to it.
				Handler animHandler = new Handler();
				animHandler.postDelayed(flashButtons, 1500);
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.please_select_a_time),
						Toast.LENGTH_LONG).show();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Replaces the list used by the interval check and the Next button, hides the progress layout
	 * and binds a new adapter on each call.
	 */
	public void setData(List<ReadingTime> readingTimes) {
		this.data = readingTimes;
		progressLinear.setVisibility(View.GONE);
		SelectedTimesListAdapter adapter = new SelectedTimesListAdapter(this,
				readingTimes);
		adapter.notifyDataSetChanged();
		timesListView.setAdapter(adapter);
	}

    /**
     * Remove the selected row.
     */
	public void removeSelectedRow(ReadingTime selectedReadingTime) {

        // Create the pending intent of the this reading time in order to cancel it
        Intent intent = new Intent(getApplicationContext(),
                ManualAlarmReceiver.class);
        // The alarm for a single time is identified by ManualAlarmReceiver with the reading time's
        // id, cast to int, as the request code. The remover task receives this intent along with
        // the time string it should delete.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), (int) selectedReadingTime.getId(),
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

		SelectedTimeRemoverTask selectedTimeRemoverTask = new SelectedTimeRemoverTask(
				this, selectedReadingTime.getTimeValue(), pendingIntent);
		selectedTimeRemoverTask.execute();
	}

	/**
	 * Delegates to KhatemAlQuraanUtil using the application context, so the alarm is not tied to
	 * this activity.
	 */
	public void cancelAlarms(PendingIntent pendingIntent) {
		KhatemAlQuraanUtil.cancelAlarms(getApplicationContext(), pendingIntent);
	}

	// Create the runnable object that flashes the add button.
	Runnable flashButtons = new Runnable() {

		// Fades the add button from fully visible to hidden over 700 ms and back again, repeating
		// until stopFlash runs three seconds later. That is about four fades within the three
		// seconds.
		public void run() {
			Animation anim = new AlphaAnimation(1.0f,0.0f); // Change alpha from
															// fully visible
															// to hidden
			anim.setDuration(700); // duration
			anim.setInterpolator(new LinearInterpolator()); // do not alter
															// animation rate
			anim.setRepeatCount(Animation.INFINITE); // Repeat animation
														// infinitely
			anim.setRepeatMode(Animation.REVERSE); // Reverse animation at the
													// end so the button will
													// fade back in
			ivAdd.startAnimation(anim);
			// The handler posts to the looper of the thread that runs this code, which is the main
			// thread because both posts are made from the UI.
			Handler animHandler = new Handler();
			animHandler.postDelayed(stopFlash, 3000);
		}
	};
	// Create the runnable object that stops the flashing.
	Runnable stopFlash = new Runnable() {
		// Clearing the animation also returns the button to its normal, fully visible state.
		public void run() {
			// Cancel our animations - thus stopping the flashing.
			ivAdd.clearAnimation();
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide-right transition mirrors the slide-left transition used when this screen
		// opened.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
