/*
 * Shows a floating panel over other apps announcing that a khetmeh is finished, and keeps the
 * service in the foreground with a status-bar notification while the panel is up. onCreate builds
 * the panel from a layout, stamps the current time, wires the close, new-khetmeh and share buttons
 * to onClick, adds the panel as a window and reports a screen view to the analytics tracker.
 * onStartCommand either posts the foreground notification or stops the service when started with
 * the stop_service extra. The notification's own intent carries that extra, so tapping it ends the
 * service. Each onClick branch also ends the service, and onDestroy removes the panel window.
 */
package com.ralrarix.khatem.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralrarix.khatem.R;
import com.ralrarix.khatem.common.SharedData;
import com.ralrarix.khatem.ui.SplashScreen;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class KhetmehNotificationService extends Service implements View.OnClickListener {

	private WindowManager mWindowManager;
	/**
	 * Built in onCreate and rebuilt the same way in onConfigurationChanged.
	 */
	private WindowManager.LayoutParams mRootLayoutParams;
	private WindowManager.LayoutParams mContentsParams;
	private RelativeLayout mRootLayout;
	private TextView tvTime;
	private TextView tvMessage;
	private TextView tvTitle;
	private TextView btnNewKhetmeh;
	private TextView btnShare;
	/**
	 * Set in onCreate and used again by the share button to send an event.
	 */
	private Tracker tracker;
	/**
	 * Holds the running share counter under khetmeh_share_value.
	 */
	private SharedPreferences preferences;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so no binder is returned.
		return null;
	}

	@Override
	public void onCreate() {

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		mWindowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// The panel is wrapped in this full-width root so it can be aligned to the right edge of
		// the window.
		mRootLayout = new RelativeLayout(getApplicationContext());
		RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		viewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.view_khetmeh_notification, null);
		mRootLayout.addView(view, viewParams);

		ImageView ivCloseOutside = (ImageView) view.findViewById(R.id.close);
		ivCloseOutside.setOnClickListener(this);

		tvTime = (TextView) view.findViewById(R.id.time);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(),
				tvTime);
		// Uses a 12-hour clock with an AM/PM marker, so 14:05 shows as 02:05 PM; the text is set
		// once and is not updated afterwards.
		DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
		Calendar cal = Calendar.getInstance();
		tvTime.setText(dateFormat.format(cal.getTime()));

		tvTitle = (TextView) view.findViewById(R.id.title);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(),
				tvTitle);

		tvMessage = (TextView) view.findViewById(R.id.message);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(),
				tvMessage);
		tvMessage.setText(getString(R.string.Khetmeh_is_finished));

		btnNewKhetmeh = (TextView) view.findViewById(R.id.newKhetmeh);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(),
				btnNewKhetmeh);
		btnNewKhetmeh.setOnClickListener(this);

		btnShare = (TextView) view.findViewById(R.id.share);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(),
				btnShare);
		btnShare.setOnClickListener(this);

		// TYPE_PHONE draws the panel above other apps, and FLAG_NOT_FOCUSABLE leaves key input
		// with the app underneath while taps on the panel still reach its buttons.
		mRootLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		mRootLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		mRootLayoutParams.x = 0;
		mRootLayoutParams.y = 0;

		// The slide-in animation is set on the panel before the window is added, so it plays when
		// the panel first appears.
		Animation animMove = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.move);
		view.startAnimation(animMove);
		mWindowManager.addView(mRootLayout, mRootLayoutParams);

		// The cast only works when the application class is SharedData.
		SharedData sharedData = (SharedData) getApplication();
		tracker = sharedData.getTracker(SharedData.TrackerName.APP_TRACKER);
		tracker.setScreenName(getString(R.string.Khetmeh_notification));
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the same top-right, full-width placement so the panel lays out again after a
		// rotation or other configuration change.
		mRootLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		mRootLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		mRootLayoutParams.x = 0;
		mRootLayoutParams.y = 0;
		mWindowManager.updateViewLayout(mRootLayout, mRootLayoutParams);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent, which falls through to the else branch and
		// posts the notification again.
		if (intent != null && intent.getBooleanExtra("stop_service", false)) {
			stopSelf();
		} else {
			Notification notification;
			Intent notificationIntent = new Intent(this,
					KhetmehNotificationService.class);
			// Tapping the notification restarts this service with this extra, which makes it stop.
			notificationIntent.putExtra("stop_service", true);

			PendingIntent pendingIntent = PendingIntent.getService(this, 0,
					notificationIntent, 0);
			// Before Honeycomb the legacy Notification constructor is used; newer versions use the
			// compat builder.
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
				notification = new Notification(
						R.drawable.ic_notification,
						"Khatem Al Quraan", System.currentTimeMillis());
				notification
						.setLatestEventInfo(this, getString(R.string.app_name),
								getString(R.string.Khetmeh_is_finished),
						pendingIntent);

			} else {
				NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
				notification = builder
						.setContentIntent(pendingIntent)
						.setSmallIcon(R.drawable.ic_notification)
						.setWhen(System.currentTimeMillis())
						.setContentTitle(getString(R.string.app_name))
						.setContentText(getString(R.string.Khetmeh_is_finished))
						.build();
			}

			// Ties the notification, under id 86, to the service so it stays visible while the
			// service runs.
			startForeground(86, notification);

		}
		// Asks the system to recreate the service after it is killed, which brings the panel back.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mRootLayout != null) {
			// Without this removal the overlay window would stay attached after the service is
			// gone.
			mWindowManager.removeView(mRootLayout);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			stopSelf();
			break;
		case R.id.newKhetmeh:
			Intent intent = new Intent(this, SplashScreen.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			stopSelf();
			break;
		case R.id.share:
			// The counter is incremented before it is stored, so the event carries the new total:
			// a stored 4 is saved and sent as 5.
			long shareValue = preferences.getLong("khetmeh_share_value", 0);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("khetmeh_share_value", ++shareValue);
			editor.commit();
			KhatemAlQuraanUtil.buildEvents(getApplicationContext(), tracker,
					"Quraan", "shared", shareValue);
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.finishing_ketmeh_sharing_text));
			// Started from a service rather than an activity, the chooser needs
			// FLAG_ACTIVITY_NEW_TASK.
			Intent sharingIntent = Intent.createChooser(share, "Share Via");
			sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(sharingIntent);
			stopSelf();
			break;
		}
	}

}
