/*
 * Gathers stateless helpers used across the app: network and email checks, the app font,
 * page-to-juz and page-to-sura lookups, analytics events with an offline fallback, alarm
 * scheduling and image download. The only shared state is the cached Typeface, reused by every
 * setFontStyle call. Alarm methods all go through getAlarmManager, and both daily reminders take
 * their first trigger from nextTime, so a past time rolls to tomorrow.
 */
package com.ralrarix.khatem.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.entities.ReadingTime;
import com.ralrarix.khatem.entities.Sora;
import com.ralrarix.khatem.receivers.AutomaticAlarmReceiver;
import com.ralrarix.khatem.receivers.ManualAlarmReceiver;
import com.ralrarix.khatem.services.AdsCheckerService;
import com.ralrarix.khatem.services.KhetmehNotificationService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

/**
 * Static helpers shared by the screens, services and receivers.
 */
public class KhatemAlQuraanUtil {

	/**
	 * Cached after the first load so the font asset is read once per process, not once per view.
	 */
	private static Typeface typeface;

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The first device account whose name is an email, or null when there is none.
	 */
	public static String getEmail(Context context) {
		for (Account account : AccountManager.get(context).getAccounts()) {
			if (isValidEmail(account.name)) {
				return account.name;
			}
		}
		return null;
	}

	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package name is looked up, so the checked exception is rethrown
			// unchecked instead of returning a made-up version.
			throw new IllegalStateException(e);
		}
	}

	public static void setFontStyleForTextViews(Context context, TextView textView) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ae_Mashq.ttf");
		}
		textView.setTypeface(typeface);
	}

	public static void setFontStyleForEditText(Context context, EditText editText) {
		setFontStyleForTextViews(context, editText);
	}

	public static void setFontStyleForCheckBoxes(Context context, CheckBox checkBox) {
		setFontStyleForTextViews(context, checkBox);
	}

	public static void setFontStyleForRadioButtons(Context context, RadioButton radioButton) {
		setFontStyleForTextViews(context, radioButton);
	}

	/**
	 * Juz 1 holds pages 1 to 21; juz n, from 2 on, starts at page 20(n-1)+2, and juz 30 runs to
	 * page 604.
	 */
	public static int getJuzNumber(int page) {
		// Integer division truncates toward zero, so page 1 gives (-1)/20 = 0 and juz 1. Page 21
		// gives 19/20 = 0, juz 1; page 22 gives 20/20 = 1, juz 2; page 604 gives 602/20 = 30, juz
		// 31, which Math.min caps at 30.
		return Math.min(30, (page - 2) / 20 + 1);
	}

	/**
	 * The name of the last sura that starts on or before the page.
	 */
	public static String getSuraNameFromPage(Context context, int page) {
		DBHelper dbHelper = new DBHelper(context);
		String name = "";
		try {
			dbHelper.createDataBase();
			// Every sura is scanned and the last one starting on or before the page wins, so this
			// depends on getSowars returning suras in page order: with suras starting on pages 1
			// and 2, page 21 gives the second. An empty string comes back when none qualifies or
			// the database throws.
			for (Sora sora : dbHelper.getSowars()) {
				if (sora.getPageNumber() <= page) {
					name = sora.getName();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * Sends the event when online. Offline it is kept for SplashScreen, which replays it on the
	 * next online start.
	 */
	public static void buildEvents(Context context, Tracker tracker, String category, String action, long value) {
		// Offline, only the action and a flag are stored; category and value are dropped, and a
		// second offline event replaces the first one's action.
		if (isNetworkAvailable(context)) {
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setValue(value)
					.build());
		} else {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putBoolean("rebuild_events", true);
			editor.putString("action_id", action);
			editor.commit();
		}
	}

	public static void SaveCurrentDateAndTime(SharedPreferences preferences) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("achievement_time_in_millis", System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * A daily reminder to AutomaticAlarmReceiver, the first one an hour from now.
	 */
	public static void setAutomaticAlarm(Context context) {
		Intent intent = new Intent(context, AutomaticAlarmReceiver.class);
		// Request code 0 with FLAG_CANCEL_CURRENT and the same receiver means a repeat call
		// replaces the earlier alarm instead of adding a second, since AlarmManager replaces
		// alarms whose intent matches.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		getAlarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	/**
	 * A daily reminder to ManualAlarmReceiver at each "hh:mm AM" time, its request code the
	 * reading time's id.
	 */
	public static void setManualAlarm(Context context, List<ReadingTime> readingTimes) {
		for (ReadingTime readingTime : readingTimes) {
			// Splitting on colon or space turns "08:30 PM" into ["08", "30", "PM"]. The hour is
			// taken mod 12 and PM adds 12, so 08 PM becomes 20, 12 AM becomes 0 and 12 PM becomes
			// 12. Text without three parts throws and stops the remaining times.
			String[] timeValues = readingTime.getTimeValue().split("[: ]");
			int hour = Integer.parseInt(timeValues[0]) % 12;
			if (timeValues[2].equals("PM")) {
				hour += 12;
			}
			Intent intent = new Intent(context, ManualAlarmReceiver.class);
			// The id as request code keeps one alarm per stored time, and rescheduling a time
			// replaces its alarm; ids beyond int range are truncated by the cast.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) readingTime.getId(), intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			getAlarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP,
					nextTime(hour, Integer.parseInt(timeValues[1])), AlarmManager.INTERVAL_DAY, pendingIntent);
		}
	}

	public static void setKhetmehNotificationAlarm(PendingIntent pendingIntent, Context context, int hour) {
		// A one-shot alarm at the next hour:00, unlike the two repeating reminders; the caller
		// owns the PendingIntent and must pass an equal one to cancelAlarms.
		getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, nextTime(hour, 0), pendingIntent);
	}

	public static void cancelAlarms(Context context, PendingIntent pendingIntent) {
		getAlarmManager(context).cancel(pendingIntent);
	}

	public static void showKhetmehIsFinishedNotification(Context context) {
		context.startService(new Intent(context, KhetmehNotificationService.class));
	}

	public static void startAdsService(Context context) {
		context.startService(new Intent(context, AdsCheckerService.class));
	}

	public static Bitmap loadImage(String url) throws IOException {
		// Blocks on the network, so it must run off the main thread, which Android enforces. The
		// connection is disconnected in finally even when reading throws, and a body that is not
		// an image decodes to null rather than throwing.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} finally {
			connection.disconnect();
		}
	}

	private static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Today at hour:minute, or tomorrow when that time has passed.
	 */
	private static long nextTime(int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Using <= makes a time equal to now count as passed: at 08:30:00.000 a request for 08:30
		// goes to tomorrow. Seconds and milliseconds are zeroed first, so the comparison is on the
		// minute.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return calendar.getTimeInMillis();
	}
}
