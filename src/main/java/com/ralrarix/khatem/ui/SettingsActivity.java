/*
 * Shows the settings screen and turns each tap into a preference write, an alarm change or a
 * screen launch. Every stored value goes through the default SharedPreferences. onCreate loads the
 * read count and the two checkbox states from them, and onResume reloads the count. The single
 * onClick dispatches on the tapped view's id. The alarm toggle first commits is_alarm_enabled,
 * then acts according to the stored reminder_type. For the pre-defined-time type it starts a
 * ReadingTimesGetterTask with this activity, and fetchingReadingTimesGetterResponse schedules or
 * cancels one alarm per reading time, depending on the checkbox state when it runs.
 */
package com.ralrarix.khatem.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralrarix.khatem.R;
import com.ralrarix.khatem.common.SharedData;
import com.ralrarix.khatem.custom.UpdateUserNameDialog;
import com.ralrarix.khatem.entities.ReadingTime;
import com.ralrarix.khatem.receivers.AutomaticAlarmReceiver;
import com.ralrarix.khatem.receivers.ManualAlarmReceiver;
import com.ralrarix.khatem.tasks.ReadingTimesGetterTask;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

import java.util.List;

public class SettingsActivity extends Activity implements View.OnClickListener
{
	/**
	 * Default shared preferences for the app, read and written under the keys number_of_khetmat,
	 * is_alarm_enabled, send_achievements, reminder_type, number_of_read_pages and
	 * reached_page_number.
	 */
	private SharedPreferences preferences;

	private TextView tvSetAlarmTypeLabel;
	private TextView tvKhetmehCountLabel;
	private TextView tvKhetmehCountValue;
	private TextView tvfollowUsLabel;
	private TextView tvRateOurAppLabel;
	private TextView tvUpdateUsernameLabel;
	private TextView tvStartNewKhetmehLabel;
	private TextView tvOurApps;

	private TextView tvFacebook;
	private TextView tvTwitter;
	private TextView tvInstagram;
	private ImageView ivListOurApps;
	private CheckBox sendAchievements;
	private CheckBox enableAlarms;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings);

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		tvSetAlarmTypeLabel = (TextView) findViewById(R.id.setAlarmTypesLable);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(),
				tvSetAlarmTypeLabel);
		tvSetAlarmTypeLabel.setOnClickListener(this);

		tvKhetmehCountLabel = (TextView) findViewById(R.id.khetmeCounts);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(),
				tvKhetmehCountLabel);

		tvKhetmehCountValue = (TextView) findViewById(R.id.khetmeCountsValue);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(),
				tvKhetmehCountValue);
		// Shows 0 when the count has never been stored.
		tvKhetmehCountValue.setText(String.valueOf(preferences.getInt(
				"number_of_khetmat", 0)));

		tvfollowUsLabel = (TextView) findViewById(R.id.followUsLable);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(),
				tvfollowUsLabel);

		tvRateOurAppLabel = (TextView) findViewById(R.id.rateOurAppLabel);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(),
				tvRateOurAppLabel);
		tvRateOurAppLabel.setOnClickListener(this);

		tvUpdateUsernameLabel = (TextView) findViewById(R.id.updateUsernameLabel);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(),
				tvUpdateUsernameLabel);
		tvUpdateUsernameLabel.setOnClickListener(this);

		tvStartNewKhetmehLabel = (TextView) findViewById(R.id.startNewKhetmehLabel);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(),
				tvStartNewKhetmehLabel);
		tvStartNewKhetmehLabel.setOnClickListener(this);

		tvOurApps = (TextView) findViewById(R.id.OurAppsLabel);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(),
				tvOurApps);
		tvOurApps.setOnClickListener(this);

		tvFacebook = (TextView) findViewById(R.id.faceBookIcon);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(),
				tvFacebook);
		tvFacebook.setOnClickListener(this);

		tvTwitter = (TextView) findViewById(R.id.twitterIcon);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(),
				tvTwitter);
		tvTwitter.setOnClickListener(this);

		tvInstagram = (TextView) findViewById(R.id.instgramIcon);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(),
				tvInstagram);
		tvInstagram.setOnClickListener(this);

		ivListOurApps = (ImageView) findViewById(R.id.goToOurApps);
		ivListOurApps.setOnClickListener(this);

		enableAlarms = (CheckBox) findViewById(R.id.enableAlarms);
		enableAlarms.setOnClickListener(this);
		KhatemAlQuraanUtil.setFontStyleForCheckBoxes(getApplicationContext(),
				enableAlarms);
		// A missing key defaults to true, so on a fresh install the alarm box starts checked.
		if (preferences.getBoolean("is_alarm_enabled", true))
		{
			enableAlarms.setChecked(true);
		} else
		{
			enableAlarms.setChecked(false);
		}

		sendAchievements = (CheckBox) findViewById(R.id.sendAchievements);
		sendAchievements.setOnClickListener(this);
		KhatemAlQuraanUtil.setFontStyleForCheckBoxes(getApplicationContext(),
				sendAchievements);
		// Also defaults to true, and the box's label is swapped to match its checked state, as
		// onClick does later.
		if (preferences.getBoolean("send_achievements", true))
		{
			sendAchievements.setChecked(true);
			sendAchievements.setText(getString(R.string.send_achievements));
		} else
		{
			sendAchievements.setChecked(false);
			sendAchievements.setText(getString(R.string.hide_achievements));
		}
		// Screen View Google Analytics
		SharedData sharedData = (SharedData) getApplication();
		Tracker tracker = sharedData
				.getTracker(SharedData.TrackerName.APP_TRACKER);

		// Set screen name.
		tracker.setScreenName(getString(R.string.settings_activity));

		// Send a screen view.
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloaded on every resume so that a value written while this screen was in the background
		// is shown on return.
		tvKhetmehCountValue.setText(String.valueOf(preferences.getInt(
				"number_of_khetmat", 0)));
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		case R.id.setAlarmTypesLable:
			intent = new Intent(SettingsActivity.this,
					AutomaticAlarmActivity.class);
			// With CLEAR_TOP, if the target activity is already in the task, the activities above
			// it are finished rather than a second copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.instgramIcon:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.instagram_link)));
			startActivity(intent);
			break;
		case R.id.twitterIcon:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_link)));
			startActivity(intent);
			break;
		case R.id.faceBookIcon:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_link)));
			startActivity(intent);
			break;
		case R.id.rateOurAppLabel:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_play)));
			startActivity(intent);
			break;
		case R.id.enableAlarms:
			// Null when no reminder type has been saved, which is why each comparison below checks
			// for null before calling equals.
			String reminderType = preferences.getString(
					"reminder_type", null);
			SharedPreferences.Editor editor = preferences.edit();
			// The CheckBox has already toggled when the click listener runs, so isChecked gives
			// the new state the user just chose.
			if (((CheckBox) v).isChecked())
			{
				editor.putBoolean("is_alarm_enabled", true);
				// commit writes synchronously, so the flag is stored before any alarm is set or
				// the task is started.
				editor.commit();

				if (reminderType != null
						&& reminderType
								.equals(getString(R.string.automatic_alert)))
				{
					KhatemAlQuraanUtil.setAutomaticAlarm(getApplicationContext());
					Toast.makeText(getApplicationContext(),
							getString(R.string.alarms_started_successfully),
							Toast.LENGTH_LONG).show();
				} else if (reminderType != null
						&& reminderType
								.equals(getString(R.string.pre_defined_time)))
				{
					// This branch shows no toast. fetchingReadingTimesGetterResponse shows one
					// once it receives the list of reading times.
					ReadingTimesGetterTask readingTimesGetterTask = new ReadingTimesGetterTask(
							SettingsActivity.this);
					readingTimesGetterTask.execute();

				} else
				{
					// No known reminder type, including null, so there is nothing to schedule and
					// only the confirmation is shown.
					Toast.makeText(getApplicationContext(),
							getString(R.string.alarms_started_successfully),
							Toast.LENGTH_LONG).show();
				}
			} else
			{
				editor.putBoolean("is_alarm_enabled", false);
				editor.commit();

				if (reminderType != null
						&& reminderType
								.equals(getString(R.string.automatic_alert)))
				{
					// The PendingIntent is identified by the receiver component and request code
					// 0. FLAG_CANCEL_CURRENT cancels any existing matching one and returns a fresh
					// one for cancelAlarms to use.
					Intent automaticReceiverIntent = new Intent(
							getApplicationContext(),
							AutomaticAlarmReceiver.class);
					PendingIntent automaticPendingIntent = PendingIntent
							.getBroadcast(getApplicationContext(), 0,
									automaticReceiverIntent,
									PendingIntent.FLAG_CANCEL_CURRENT);
					KhatemAlQuraanUtil.cancelAlarms(getApplicationContext(),
							automaticPendingIntent);
					Toast.makeText(
							SettingsActivity.this,
							getResources().getString(
									R.string.alarms_stopped_successfully),
							Toast.LENGTH_LONG).show();
				} else if (reminderType != null
						&& reminderType
								.equals(getString(R.string.pre_defined_time)))
				{
					// The same task runs for disabling. The response method reads the checkbox,
					// now unchecked, and takes the cancel path.
					ReadingTimesGetterTask readingTimesGetterTask = new ReadingTimesGetterTask(
							SettingsActivity.this);
					readingTimesGetterTask.execute();
				} else
				{
					Toast.makeText(
							SettingsActivity.this,
							getResources().getString(
									R.string.alarms_stopped_successfully),
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.sendAchievements:
			// Stores the new checked state and switches the label between the send and hide texts,
			// keeping it consistent with onCreate.
			SharedPreferences.Editor editor1 = preferences.edit();
			if (((CheckBox) v).isChecked())
			{
				editor1.putBoolean("send_achievements", true);
				editor1.commit();
				sendAchievements.setText(getString(R.string.send_achievements));
			} else
			{
				editor1.putBoolean("send_achievements", false);
				editor1.commit();
				sendAchievements.setText(getString(R.string.hide_achievements));
			}
			break;
		case R.id.updateUsernameLabel:
			UpdateUserNameDialog updateUserNameDialog = new UpdateUserNameDialog(
					SettingsActivity.this);
			// The user cannot dismiss the dialog with back or an outside touch, so it closes only
			// through its own controls.
			updateUserNameDialog.setCancelable(false);
			// A transparent window background lets the dialog's own layout show without the
			// default frame.
			updateUserNameDialog.getWindow().setBackgroundDrawable(
					 new ColorDrawable(android.graphics.Color.TRANSPARENT));
			updateUserNameDialog.show();
			break;
		case R.id.startNewKhetmehLabel:
			SharedPreferences.Editor editor2 = preferences.edit();
			// Resets reading progress to zero pages read and page 1. The completed count
			// number_of_khetmat is left untouched.
			editor2.putInt("number_of_read_pages", 0);
			editor2.putInt("reached_page_number", 1);
			editor2.commit();
			Toast.makeText(getApplicationContext(),
					getString(R.string.start_new_khetmeh_msg), Toast.LENGTH_LONG).show();
			break;
		case R.id.OurAppsLabel:
			// The apps screen opens only when a network is available. Otherwise a no-connection
			// toast is shown and nothing starts.
			if (KhatemAlQuraanUtil
					.isNetworkAvailable(getApplicationContext()))
			{
				intent = new Intent(SettingsActivity.this, OurAppsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else
			{
				Toast.makeText(getApplicationContext(),
						getString(R.string.no_internet_connection),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.goToOurApps:
			if (KhatemAlQuraanUtil
					.isNetworkAvailable(getApplicationContext()))
			{
				intent = new Intent(SettingsActivity.this, OurAppsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else
			{
				Toast.makeText(getApplicationContext(),
						getString(R.string.no_internet_connection),
						Toast.LENGTH_LONG).show();
			}
		default:
			break;
		}

	}

	/**
	 * Receives a list of reading times and re-reads the alarm checkbox at call time, not at click
	 * time. If the box was toggled again in between, the latest state decides whether alarms are
	 * set or cancelled.
	 */
	public void fetchingReadingTimesGetterResponse(List<ReadingTime> result)
	{
		if (enableAlarms.isChecked())
		{
			// The whole list goes to setManualAlarm in one call.
			KhatemAlQuraanUtil.setManualAlarm(getApplicationContext(), result);
			Toast.makeText(
					SettingsActivity.this,
					getResources().getString(
							R.string.alarms_started_successfully),
					Toast.LENGTH_LONG).show();
		} else
		{
			// A null or empty list skips the cancel loop, but the stopped toast is still shown.
			if (result != null && !result.isEmpty())
			{
				for (int i = 0; i < result.size(); i++)
				{
					Intent intent = new Intent(getApplicationContext(),
							ManualAlarmReceiver.class);
					// Each reading time's id becomes the request code, for example id 7 gives
					// request code 7. This matches the alarm only if the same code was used when
					// it was set. The (int) cast keeps only the low 32 bits of the long id.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(
							getApplicationContext(), (int) result.get(i)
									.getId(), intent,
							PendingIntent.FLAG_CANCEL_CURRENT);
					KhatemAlQuraanUtil.cancelAlarms(getApplicationContext(),
							pendingIntent);
				}
			}
			Toast.makeText(
					SettingsActivity.this,
					getResources().getString(
							R.string.alarms_stopped_successfully),
					Toast.LENGTH_LONG).show();
		}
	}
}
