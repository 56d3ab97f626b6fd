/*
 * First setup step: the user picks a reading target period from radio buttons, and the choice is
 * saved for AlarmTypesActivity. onCreate sizes the header to the screen width, styles the options
 * and restores the last saved choice. onClick stores the selected button id, and the button's view
 * tag as target_tag, before opening AlarmTypesActivity. The from_wlc_page extra is passed forward
 * and makes this screen finish once the next one starts.
 */
package com.ralrarix.khatem.ui;

import android.app.Activity;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralrarix.khatem.R;
import com.ralrarix.khatem.common.SharedData;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

public class AutomaticAlarmActivity extends Activity implements
		OnClickListener {

	private ImageView ivNext;
	private RadioGroup targetRadioGroup;
	private SharedPreferences preferences;
	/**
	 * Set from the from_wlc_page extra; passed on to AlarmTypesActivity and used to finish this
	 * screen after starting it.
	 */
	private boolean isFinish;
	private ImageView ivHeader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_first_introduction);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		if(getIntent().getBooleanExtra("from_wlc_page", false)){
			isFinish = true;
		}
		 //Get Device Width and Set Header Height
		Display display = this.getWindowManager().getDefaultDisplay();
	    DisplayMetrics outMetrics = new DisplayMetrics ();
	    display.getMetrics(outMetrics);
	    float scWidth= outMetrics.widthPixels;
	    ivHeader=(ImageView) findViewById(R.id.header);
	    ivHeader.getLayoutParams().width=(int) scWidth;
		// Uses the same 0.25416 ratio as AlarmTypesActivity: a 720-pixel-wide screen gives a
		// header (int)(720*0.25416) = 182 high.
		ivHeader.getLayoutParams().height=(int) (scWidth*0.25416f);
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	
		ivNext = (ImageView) findViewById(R.id.next);
		ivNext.setOnClickListener(this);
		
		targetRadioGroup = (RadioGroup) findViewById(R.id.targetRadioGroup);
		
		setFontStylesForRadioButtons();

		// A stored 0 means no choice was saved, so the one-month option is preselected; otherwise
		// the saved button id is restored.
		if(preferences.getInt("selected_target_id", 0) != 0){
			targetRadioGroup.check(preferences.getInt("selected_target_id", 0));
		}else{
			targetRadioGroup.check(R.id.eachOneMonth);
		}
		
		//Sending a Screen View With Google Anlytics
		SharedData sharedData = (SharedData)getApplication();
		 Tracker tracker = sharedData.getTracker(SharedData.TrackerName.APP_TRACKER);
	    tracker.setScreenName(getString(R.string.automatic_alarm_activity));
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	/**
	 * Applies the shared radio-button font to each of the seven target options.
	 */
	private void setFontStylesForRadioButtons(){
		RadioButton eachOneMonth = (RadioButton)findViewById(R.id.eachOneMonth);
		KhatemAlQuraanUtil.setFontStyleForRadioButtons(AutomaticAlarmActivity.this, eachOneMonth);
		RadioButton eachTwoMonths = (RadioButton) findViewById(R.id.eachTwoMonths);
		KhatemAlQuraanUtil.setFontStyleForRadioButtons(AutomaticAlarmActivity.this, eachTwoMonths);
		RadioButton eachThreeMonths = (RadioButton) findViewById(R.id.eachThreeMonths);
		KhatemAlQuraanUtil.setFontStyleForRadioButtons(AutomaticAlarmActivity.this, eachThreeMonths);
		RadioButton eachFourMonths = (RadioButton) findViewById(R.id.eachFourMonths);
		KhatemAlQuraanUtil.setFontStyleForRadioButtons(AutomaticAlarmActivity.this, eachFourMonths);
		RadioButton eachFiveMonths = (RadioButton) findViewById(R.id.eachFiveMonths);
		KhatemAlQuraanUtil.setFontStyleForRadioButtons(AutomaticAlarmActivity.this, eachFiveMonths);
		RadioButton eachSixMonths = (RadioButton) findViewById(R.id.eachSixMonths);
		KhatemAlQuraanUtil.setFontStyleForRadioButtons(AutomaticAlarmActivity.this, eachSixMonths);
		RadioButton eachSevenMonths = (RadioButton) findViewById(R.id.eachSevenMonths);
		KhatemAlQuraanUtil.setFontStyleForRadioButtons(AutomaticAlarmActivity.this, eachSevenMonths);
	}
	
	@Override
	public void onClick(View v) {
		//Save chosen target id in shared preferences
		int selectedId = targetRadioGroup.getCheckedRadioButtonId();
		RadioButton radioButton = (RadioButton)findViewById(selectedId);
		
		Editor edit = preferences.edit();
		edit.putInt("selected_target_id", selectedId);
		// The button's view tag, not its text, becomes target_tag, which AlarmTypesActivity later
		// reads to load the matching target.
		edit.putString("target_tag", radioButton.getTag().toString());
		edit.commit();
		
		//Go to introduction second page activity
		Intent intent = new Intent(AutomaticAlarmActivity.this, AlarmTypesActivity.class);
		// CLEAR_TOP brings back an existing AlarmTypesActivity instead of stacking another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(isFinish){
			intent.putExtra("from_wlc_page", true);
		}
		startActivity(intent);
		if(isFinish){
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reverse slide for backward navigation, mirroring the entry animation.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}


}
