/*
 * Lets the user choose how reminders are scheduled during setup, then moves on to the next screen.
 * onCreate restores the last chosen radio button from shared preferences. onClick saves the
 * choice, then either opens RemindingTimesActivity or, for the automatic option, starts
 * ReadingTimesGetterTask. cancelManualAlarms cancels the alarms tied to a list of reading times
 * and starts TargetGetterByTagTask for the tag that AutomaticAlarmActivity saved. setAlarm stores
 * the target's daily page count, schedules the automatic alarm when alarms are enabled, and opens
 * WallActivity. The from_wlc_page flag is passed forward and makes each forward move finish this
 * screen.
 */
package com.ralrarix.khatem.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralrarix.khatem.R;
import com.ralrarix.khatem.common.SharedData;
import com.ralrarix.khatem.entities.ReadingTime;
import com.ralrarix.khatem.entities.Target;
import com.ralrarix.khatem.receivers.ManualAlarmReceiver;
import com.ralrarix.khatem.tasks.ReadingTimesGetterTask;
import com.ralrarix.khatem.tasks.TargetGetterByTagTask;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

import java.util.List;

public class AlarmTypesActivity extends Activity implements
		OnClickListener{

	private ImageView ivNext;
	private RadioGroup alertTimeRadioGroup;
	private SharedPreferences preferences;
	private LinearLayout progressLinear;
	/**
	 * True only when started with the from_wlc_page extra; it is passed on to the next screen and
	 * makes this activity finish after starting it.
	 */
	private boolean isFinish;
	private Tracker tracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_second_introduction);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		if(getIntent().getBooleanExtra("from_wlc_page", false)){
			isFinish = true;
		}
		
		 //Get Device Width and Set Header Height
		Display display = this.getWindowManager().getDefaultDisplay();
	    DisplayMetrics outMetrics = new DisplayMetrics ();
	    display.getMetrics(outMetrics);
	    float scWidth= outMetrics.widthPixels;
	    
	    ImageView ivHeader=(ImageView) findViewById(R.id.header);
	    ivHeader.getLayoutParams().width=(int) scWidth;
		// The header keeps a fixed width-to-height ratio: on a 1080-pixel-wide screen it becomes
		// 1080 wide and (int)(1080*0.25416) = 274 high.
		ivHeader.getLayoutParams().height=(int) (scWidth*0.25416f);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		ivNext = (ImageView) findViewById(R.id.next);
		ivNext.setOnClickListener(this);
		
		alertTimeRadioGroup = (RadioGroup) findViewById(R.id.alertTimeRadioGroup);
		progressLinear = (LinearLayout) findViewById(R.id.progressLayout);
		
		setFontStylesForRadioButtons();
		
		// A stored id of 0 means nothing was saved yet, so the predefined-time option is
		// preselected; otherwise the button id saved by onClick is restored.
		if(preferences.getInt("selected_reminder_type_id", 0) != 0){
			alertTimeRadioGroup.check(preferences.getInt("selected_reminder_type_id", 0));
		}else{
			alertTimeRadioGroup.check(R.id.preDefinedTime);
		}
		
		//Sending a Screen View With Google Anlytics
		SharedData sharedData = (SharedData)getApplication();
		tracker = sharedData.getTracker(SharedData.TrackerName.APP_TRACKER);
	    tracker.setScreenName(getString(R.string.alarm_types_activity));
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	private void setFontStylesForRadioButtons(){
		RadioButton preDefinedTime = (RadioButton)findViewById(R.id.preDefinedTime);
		KhatemAlQuraanUtil.setFontStyleForRadioButtons(getApplicationContext(), preDefinedTime);
		RadioButton automaticAlert = (RadioButton)findViewById(R.id.automaticAlert);
		KhatemAlQuraanUtil.setFontStyleForRadioButtons(getApplicationContext(), automaticAlert);
	}

	@Override
	public void onClick(View v) {
		//Save chosen alert type id in shared preferences
		int selectedId = alertTimeRadioGroup.getCheckedRadioButtonId();
		RadioButton radioButton = (RadioButton)findViewById(selectedId);
		// The branch below compares this label text with the automatic_alert string, so the path
		// taken depends on the button's displayed text; the same text is saved as reminder_type.
		String reminderType = radioButton.getText().toString();
		Editor edit = preferences.edit();
		edit.putString("reminder_type", reminderType);
		edit.putInt("selected_reminder_type_id", selectedId);
		edit.commit();
		
		if(reminderType != null && reminderType.equals(getString(R.string.automatic_alert))){ 
			// Building an event
			progressLinear.setVisibility(View.VISIBLE);
			
			if(KhatemAlQuraanUtil.isNetworkAvailable(this)){
				KhatemAlQuraanUtil.buildEvents(this, tracker, "Quraan", "set a random alarm", 10L);
			}
			ReadingTimesGetterTask readingTimesGetterTask = new ReadingTimesGetterTask(this);
			readingTimesGetterTask.execute();
			
		}else{
			//Go to reminding times activity
			Intent intent = new Intent(AlarmTypesActivity.this, RemindingTimesActivity.class);
			// CLEAR_TOP reuses an existing RemindingTimesActivity in the back stack and drops the
			// screens above it instead of stacking a duplicate.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(isFinish){
				intent.putExtra("from_wlc_page", true);
			}
			startActivity(intent);
			if(isFinish){
				finish();
			}
		}
	}
	
	//Set an alarm to this target
	public void setAlarm(Target target){
		// A null target skips the page-count update, but the alarm scheduling and navigation below
		// still run.
		if(target != null){
			//Required Number of Pages Per Day
			Editor edit = preferences.edit();
			edit.putInt("required_page_num_per_day", target.getNumberOfPages());
			edit.commit();
		}

		// Alarms count as enabled when this preference was never written.
		if(preferences.getBoolean("is_alarm_enabled", true)){ // set the alarm only if alarms are enabled
			KhatemAlQuraanUtil.setAutomaticAlarm(getApplicationContext());
		}
		
		progressLinear.setVisibility(View.GONE);
		//Go to Wall Activity
		Intent intent = new Intent(AlarmTypesActivity.this, WallActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("from_tutorials", true);
		if(isFinish){
			intent.putExtra("from_wlc_page", true);
		}
		startActivity(intent);
		if(isFinish){
			finish();
		}
	}

	//Cancel the manual alarms of the given reading times, then load the selected target.
	public void cancelManualAlarms(List<ReadingTime> result) {
		if(result != null && !result.isEmpty()){			
			for(int i=0; i<result.size(); i++){
				Intent intent = new Intent(getApplicationContext(), ManualAlarmReceiver.class);
				// The request code is the reading time's id cast to int, paired with the
				// ManualAlarmReceiver intent, so this PendingIntent matches one created with that
				// id and receiver, which is what AlarmManager.cancel needs to find it.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), (int)result.get(i).getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
			}
		}
		
		// This tag is the one AutomaticAlarmActivity saves from the view tag of the chosen target
		// button.
		String tag = preferences.getString("target_tag", "");
		TargetGetterByTagTask targetGetterByTagTask = new TargetGetterByTagTask(this, tag);
		targetGetterByTagTask.execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse slide so going back mirrors the slide-left used on entry.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

}
