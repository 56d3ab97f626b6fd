/*
 * Runs the home screen: five image buttons open the Quran index, the sadaqa dialog, settings, a
 * join-circle request or continued reading, and a list shows feeds one at a time. Each onResume
 * hides the list behind a progress view and starts a new FeedsGetterTask; setFeedsData then swaps
 * the views, puts the user's own achievement first and reveals the given feeds on a 2-second
 * handler loop. onPause cancels that loop and the task, so a resumed screen always refetches. The
 * default preferences hold the achievement time, reached page and dialog flags, while a separate
 * "COM.RALRARIX.KHATEM" file holds the first-use flag that makes the sadaqa button flash.
 */
package com.ralrarix.khatem.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralrarix.khatem.R;
import com.ralrarix.khatem.common.SharedData;
import com.ralrarix.khatem.custom.FeedsListAdapter;
import com.ralrarix.khatem.custom.SadaqaJareyaCustomDialog;
import com.ralrarix.khatem.custom.WhatIsNewCustomDialog;
import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.entities.Feeds;
import com.ralrarix.khatem.entities.User;
import com.ralrarix.khatem.tasks.FeedsGetterTask;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;
import com.ralrarix.khatem.webservice.ServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Period;

public class WallActivity extends Activity implements OnClickListener {

	private FeedsListAdapter adapter;
	private FeedsGetterTask feedsGetterTask;
	private ListView lstFeeds;
	int i;
	/**
	 * Both are created in setFeedsData and stay null until it first runs, which is why onPause and
	 * onDestroy check them before removing callbacks.
	 */
	private Handler feedsHandler;
	private Runnable feedsRunnable;
	/**
	 * Milliseconds between revealed feeds, also used as the delay before the first one.
	 */
	private static long FEEDS_LIST_TIME = 2000;
	/**
	 * Default shared preferences, unlike pref below, which points at the "COM.RALRARIX.KHATEM"
	 * file.
	 */
	private SharedPreferences preferences;
	private ImageView ivfahras;
	private ImageView ivSadaqa;
	private ImageView ivSettings;
	private ImageView ivGroups;
	private ImageView ivContinue;
	private ServiceCommunicator serviceCommunicator;

	private TextView tvNamesOfKhatemeenLabel;
	private Runnable runnable;
	private Handler handler;

	private LinearLayout progressLinear;
	private TextView tvLoadingLabel;
	private AdView adView;
	private LinearLayout adsLayout;
	private SharedData sharedData;
	private Tracker tracker;
	SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the window feature is requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_wall);
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		ivfahras = (ImageView) findViewById(R.id.quraanKareem);
		ivfahras.setOnClickListener(this);

		ivSadaqa = (ImageView) findViewById(R.id.sadaqa);
		ivSadaqa.setOnClickListener(this);

		ivSettings = (ImageView) findViewById(R.id.settings);
		ivSettings.setOnClickListener(this);

		ivGroups = (ImageView) findViewById(R.id.groups);
		ivGroups.setOnClickListener(this);

		ivContinue = (ImageView) findViewById(R.id.continueButton);
		ivContinue.setOnClickListener(this);

		lstFeeds = (ListView) findViewById(R.id.list1);
		progressLinear = (LinearLayout) findViewById(R.id.progressLayout);
		tvLoadingLabel = (TextView) findViewById(R.id.loading_lable);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(), tvLoadingLabel);
		tvNamesOfKhatemeenLabel = (TextView) findViewById(R.id.names_of_khatemeen);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(), tvNamesOfKhatemeenLabel);
		final TextView tvgroupsLabel = (TextView) findViewById(R.id.quraan_groups_lable);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/ae_Mashq.ttf");
		tvgroupsLabel.setTypeface(typeface);
		// create object of SharedData class to track GoogleAnalytics
		sharedData = (SharedData) getApplication();
		// The cast needs the manifest's application class to be SharedData; otherwise onCreate
		// fails with a ClassCastException.
		tracker = sharedData.getTracker(SharedData.TrackerName.APP_TRACKER);
		tracker.setScreenName(getString(R.string.wall_activity));
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		// on first use flash the sadaqa button after a short delay
		pref = getSharedPreferences("COM.RALRARIX.KHATEM", Context.MODE_PRIVATE);
		// A missing flag reads as true, so a fresh install counts as first use. The flag is
		// cleared and the start time saved in "COM.RALRARIX.KHATEM", so this branch runs only once.
		boolean isFirstUse = pref.getBoolean("IS_FIRST_USE", true);
		if (isFirstUse) {
			SharedPreferences.Editor editor = getSharedPreferences("COM.RALRARIX.KHATEM", Context.MODE_PRIVATE)
					.edit();
			editor.putLong("FIRST_DAY_OF_USE", System.currentTimeMillis());
			editor.putBoolean("IS_FIRST_USE", false);
			editor.commit();
			Handler animHandler = new Handler();
			// The 5000 ms delay lets the screen settle before flashButtons starts.
			animHandler.postDelayed(flashButtons, 5000);
		}
		// Only the presence of the extra matters; its value is never read. The flag it clears
		// lives in the default preferences, not in "COM.RALRARIX.KHATEM".
		if (getIntent().hasExtra("flash_sadaqa_btn")) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("flash_sadaqa_jareya", false);
			edit.commit();
			Handler animHandler = new Handler();
			animHandler.postDelayed(flashButtons, 5000);
		}
		// set ad_checker flag value to true
		sharedData.setStartAdsChecker(true);
		// create object from ServiceCommunicator
		serviceCommunicator = new ServiceCommunicator(this, sharedData);
		// show big message about what is new in the current app version
		showWhatIsNewDialog();

	}

	// flash sadaqa button for 3 seconds
	Runnable flashButtons = new Runnable() {
		// Alpha goes from 1 to 0 in 700 ms, then reverses, so one fade out and back takes 1400 ms;
		// stopping after 3000 ms gives about two full blinks.
		public void run() {
			Animation anim = new AlphaAnimation(1.0f, 0f);
			anim.setDuration(700); // You can manage the blinking time with this
			// parameter
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.REVERSE);
			ivSadaqa.startAnimation(anim);
			Handler h = new Handler();
			h.postDelayed(stopFlash, 3000);
		}
	};

	/**
	 * The animation repeats without end, so without this clearAnimation the button would keep
	 * blinking.
	 */
	Runnable stopFlash = new Runnable() {
		public void run() {
			ivSadaqa.clearAnimation();
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.quraanKareem:
			// The fetch is cancelled before leaving the screen; onPause cancels it as well.
			if (feedsGetterTask != null) {
				feedsGetterTask.cancel(true);
			}
			Intent sowarListIntent = new Intent(getApplicationContext(), SowarListActivity.class);
			// If the target activity is already in the task, the activities above it are closed
			// instead of stacking a new copy.
			sowarListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(sowarListIntent);

			break;
		case R.id.sadaqa:

			SadaqaJareyaCustomDialog sadaqaJareyaCustomDialog = new SadaqaJareyaCustomDialog(this, preferences, tracker);
			// The back key does not dismiss this dialog, so it must close itself.
			sadaqaJareyaCustomDialog.setCancelable(false);
			sadaqaJareyaCustomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			sadaqaJareyaCustomDialog.show();

			break;
		case R.id.groups:
			// Track join A circle Button Click Event in Google Analytics
			if (KhatemAlQuraanUtil.isNetworkAvailable(getApplicationContext())) {

				// The counter is raised only when a network is available; a stored 4 is written
				// back as 5, and 5 is sent as the event value.
				preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				long joinCircleValue = preferences.getLong("join_a_circle_value", 0);
				SharedPreferences.Editor edit2 = preferences.edit();
				edit2.putLong("join_a_circle_value", joinCircleValue + 1);
				edit2.commit();
				KhatemAlQuraanUtil.buildEvents(getApplicationContext(), tracker, "Quraan", "Join Circle Event",
						joinCircleValue + 1);
				// onPause and onDestroy cancel requests tagged "JOIN TO GROUP".
				serviceCommunicator.joinAGroup();
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection),
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.settings:
			if (feedsGetterTask != null) {
				feedsGetterTask.cancel(true);
			}

			Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
			settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(settingsIntent);
			break;
		case R.id.continueButton:
			if (feedsGetterTask != null) {
				feedsGetterTask.cancel(true);
			}
			Intent continueIntent = new Intent(getApplicationContext(), SelectedSoraPageActivity.class);
			continueIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The "continue_reading" extra is set to true for SelectedSoraPageActivity.
			continueIntent.putExtra("continue_reading", true);

			startActivity(continueIntent);
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		} catch (Exception e) {
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onResume() {
		// A new task is built each time because an AsyncTask instance can run only once.
		super.onResume();
		progressLinear.setVisibility(View.VISIBLE);
		lstFeeds.setVisibility(View.GONE);
		feedsGetterTask = new FeedsGetterTask(this);
		// From Honeycomb on, executeOnExecutor with the thread pool lets the fetch run beside
		// other tasks instead of queuing behind them on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			feedsGetterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			feedsGetterTask.execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops pending reveal steps and the running fetch so that no feeds are added while the
		// screen is hidden; onResume fetches again.
		if (feedsHandler != null && feedsRunnable != null) {
			feedsHandler.removeCallbacks(feedsRunnable);
		}
		if (feedsGetterTask != null) {
			feedsGetterTask.cancel(true);
		}
		adapter = new FeedsListAdapter(this, new ArrayList<Feeds>());
		serviceCommunicator.cancelRequestByTag("JOIN TO GROUP");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (feedsHandler != null && feedsRunnable != null) {
			feedsHandler.removeCallbacks(feedsRunnable);
		}
		serviceCommunicator.cancelRequestByTag("JOIN TO GROUP");
	}

	/**
	 * Builds a new list that starts with the user's own record only when an achievement time is
	 * stored and the database has a user row. The feeds passed in are then appended to it one by
	 * one by feedsRunnable, with the list view scrolled to the newest entry.
	 */
	public void setFeedsData(final List<Feeds> feedsList) {
		progressLinear.setVisibility(View.GONE);
		lstFeeds.setVisibility(View.VISIBLE);
		final List<Feeds> newFeedsList = new ArrayList<Feeds>();
		DBHelper dbHelper = new DBHelper(this);
		User userInfo = dbHelper.getUserInfo();
		if (preferences.getLong("achievement_time_in_millis", 0) != 0 && userInfo != null) {
			Feeds userFeeds = new Feeds();
			// A first name plus a non-empty last name gives "first last"; a first name alone is
			// used as is; a missing or empty first name falls back to R.string.you, even when a
			// last name exists.
			if (userInfo.getFirstName() != null && !userInfo.getFirstName().equals("")) {
				String userName = userInfo.getFirstName();
				if (userInfo.getLastName() != null && !userInfo.getLastName().equals("")) {
					userName += (" " + userInfo.getLastName());
				}
				userFeeds.setName(userName);
			} else {
				userFeeds.setName(getResources().getString(R.string.you));

			}
			// A missing page reads as 1 and is turned into its juz number for display.
			int pageNumber = preferences.getInt("reached_page_number", 1);
			userFeeds.setPortionNumber(KhatemAlQuraanUtil.getJuzNumber(pageNumber));
			userFeeds.setDate(getDate(preferences.getLong("achievement_time_in_millis", 0)));
			userFeeds.setLoggedInUserRecordFound(true);
			newFeedsList.add(userFeeds);
		}
		lstFeeds = (ListView) findViewById(R.id.list1);
		adapter = new FeedsListAdapter(this, newFeedsList);
		lstFeeds.setAdapter(adapter);

		feedsHandler = new Handler();
		// add one feed to the list at a time
		feedsRunnable = new Runnable() {
			int i = 0;

			public void run() {
				if (i == feedsList.size()) {
					i = 0;
					feedsHandler.removeCallbacks(this);
				} else {
					newFeedsList.add(feedsList.get(i));
					adapter.notifyDataSetChanged();
					lstFeeds.setSelection(adapter.getCount() - 1);
					i++;
					feedsHandler.postDelayed(this, FEEDS_LIST_TIME);
				}
			}
		};
		feedsHandler.postDelayed(feedsRunnable, FEEDS_LIST_TIME);
	}

	/**
	 * Turns the time elapsed since retrievedDate into a comma-separated string of years through
	 * seconds, printing zero fields as "0 …". For 1 day, 2 hours and 5 minutes ago, it gives "0
	 * year(s),0 month(s),1 day(s),2 hour(s),5 minute(s),0 second(s)"; a non-zero year count starts
	 * with a space, as " 2 year(s),".
	 */
	private String getDate(long retrievedDate) {

		String formatedTime = "";

		DateTime currentTime = new DateTime();
		DateTime retrievedTime = new DateTime(retrievedDate);
		Period diff = new Period(retrievedTime, currentTime);

		// getting years between two dates
		int years = diff.getYears();

		// getting months between two dates
		int months = diff.getMonths();

		// getting days between two dates
		int days = diff.getDays();

		// getting hours between two dates
		int hoursDiff = diff.getHours();

		// getting minutes between two dates
		int minutesDiff = diff.getMinutes();

		// getting seconds between two dates
		int seconds = diff.getSeconds();

		if (years == 0) {
			formatedTime += "0 year(s),";
		} else {
			formatedTime += (" " + years + " year(s),");
		}
		if (months == 0) {
			formatedTime += "0 month(s),";
		} else {
			formatedTime += ("" + months + " month(s),");
		}
		if (days == 0) {
			formatedTime += "0 day(s),";
		} else {
			formatedTime += (days + " day(s),");
		}
		if (hoursDiff == 0) {
			formatedTime += "0 hour(s),";
		} else {
			formatedTime += (hoursDiff + " hour(s),");
		}

		if (minutesDiff == 0) {
			formatedTime += "0 minute(s),";
		} else {
			formatedTime += (minutesDiff + " minute(s),");
		}
		if (seconds == 0) {
			formatedTime += "0 second(s)";
		} else {
			formatedTime += (seconds + " second(s)");
		}
		return formatedTime;

	}

	@Override
	public void onBackPressed() {
		// super finishes this activity, and the HOME intent then brings up the launcher instead of
		// whatever was below it.
		super.onBackPressed();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Shows the dialog only for app versions 8 to 11, and at most once. The flag is committed
	 * before the dialog opens, so a crash while it is showing still counts as shown.
	 */
	private void showWhatIsNewDialog() {
		int currentAppVer = KhatemAlQuraanUtil.getAppVersion(this);
		if (currentAppVer == 8 || currentAppVer == 9 || currentAppVer == 10 || currentAppVer == 11) {
			boolean isDialogShownBefore = preferences.getBoolean("is_what_is_new_dialog_shown_before", false);
			if (!isDialogShownBefore) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("is_what_is_new_dialog_shown_before", true);
				editor.commit();
				WhatIsNewCustomDialog whatIsNewCustomDialog = new WhatIsNewCustomDialog(this);
				whatIsNewCustomDialog.setCancelable(true);
				whatIsNewCustomDialog.setCanceledOnTouchOutside(true);
				whatIsNewCustomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the windows behind it.
				whatIsNewCustomDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				whatIsNewCustomDialog.show();
			}
		}
	}
}
