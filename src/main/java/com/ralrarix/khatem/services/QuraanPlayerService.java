/*
 * Runs a floating Quran page reader over other apps as a foreground service, backed by 604 page
 * images. onCreate adds a small top-right window with opener, read and close icons; the first
 * opener or read tap attaches the page viewer panel as a second window near the bottom, and later
 * taps slide that panel in and out. The next and back buttons and pager swipes all move imgIndex,
 * which setPage and setSoraInfo turn into a pager position and page, juz and sura labels. The done
 * button stores the reached page and the reading counters in default shared preferences and
 * reports analytics events, and share sends the current page image. The notification's stop
 * intent, the close icon or some done outcomes end the service, and onDestroy then removes the
 * overlay windows.
 */
package com.ralrarix.khatem.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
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
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralrarix.khatem.R;
import com.ralrarix.khatem.common.SharedData;
import com.ralrarix.khatem.custom.ExitCustomDialog;
import com.ralrarix.khatem.custom.ImagePagerAdapter;
import com.ralrarix.khatem.tasks.AchievementAdderTask;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class QuraanPlayerService extends Service implements View.OnClickListener {

	/**
	 * Always-present overlay window holding the opener, read and close icons.
	 */
	private RelativeLayout mRootLayout;
	/**
	 * The page viewer panel (pager, labels, buttons); it gets a parent only when showQuraanPage
	 * wraps it in mContentsLayout.
	 */
	private LinearLayout mPlayerButtonsLayout;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mRootLayoutParams;
	private WindowManager.LayoutParams mContentsParams;
	/**
	 * Second overlay window; stays null until the panel is first opened, which is why later
	 * updates and removal check for it.
	 */
	private RelativeLayout mContentsLayout;

	private ViewPager viewPager;

	private int screenHeight;	 
	private LinearLayout contentLinearLayout;
	private ImageView ivOpener;
	private ImageView ivRead;
	
	private TextView tvPageNumber;
	private TextView tvJuzNumber; 
	private TextView tvSoraName; 
	
	/**
	 * Page numbers 604 down to 1, so pager position p shows page 604 - p.
	 */
	private List<Integer> data;
	private ImageView ivCloseOutside;
	/**
	 * True once the panel window has been added; switches opener and read taps from opening the
	 * panel to toggling it, and decides what the close icon does.
	 */
	private boolean isShown;
	private ImageView btnBack;
	private ImageView btnNext;
	private ImageView btnDone;
	private ImageView btnShare;

	/**
	 * Page currently viewed, kept between 1 and 604 by the next, back and done handlers.
	 */
	private int imgIndex;

	private int numberOfReadPagesPerDay;
	/**
	 * Last saved page; done measures forward progress from it, and it is moved to the saved page
	 * after each done.
	 */
	private int reachedPageNumber;
	private SharedPreferences preferences;

	/**
	 * Asset name of the page on screen, as "img" plus the page number; share loads this image.
	 */
	private String pageID;
	private int screenWidth;
	private Tracker tracker;

	/**
	 * Binding is not supported; the service is only started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Pages are listed from the last to the first
		data = new ArrayList<Integer>();
		for (int i = 604; i > 0; i--) {
			data.add(i);
		}

		// Restores the day's page count and the last reached page, defaulting to 0 and page 1.
		numberOfReadPagesPerDay = preferences.getInt(
				"number_of_read_pages", 0);
		reachedPageNumber = preferences.getInt(
				"reached_page_number", 1);

		// The reader opens at the saved page.
		imgIndex = reachedPageNumber;

		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		// Root Layout
		mRootLayout = new RelativeLayout(getApplicationContext());

		RelativeLayout.LayoutParams tabParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// This rule is built but not passed to any addView call; the header's placement comes from
		// the window gravity below.
		tabParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		LayoutInflater mInflater = LayoutInflater.from(QuraanPlayerService.this);
		LinearLayout header = (LinearLayout) mInflater.inflate(R.layout.quraan_player,
				null);
		mRootLayout.addView(header);

		ivOpener = (ImageView) header.findViewById(R.id.opener);
		ivOpener.setOnClickListener(this);

		ivRead = (ImageView) header.findViewById(R.id.read);
		ivRead.setOnClickListener(this);

		ivCloseOutside = (ImageView) header.findViewById(R.id.close);
		ivCloseOutside.setOnClickListener(this);
		
		mPlayerButtonsLayout = (LinearLayout) mInflater.inflate(
				R.layout.viewgroup_quraan_info, null);

		viewPager = (ViewPager) mPlayerButtonsLayout
				.findViewById(R.id.view_pager);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			// Every scroll step maps the pager position back to a page number, e.g. position 594
			// gives data.get(594) = 10. The labels, pageID and button visibility then follow the
			// page under the finger.
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				imgIndex = data.get(position);

				pageID = "img" + imgIndex;
				if (imgIndex == 1) {
					btnBack.setVisibility(View.INVISIBLE);

				} else if (imgIndex == 604) {
					btnNext.setVisibility(View.INVISIBLE);
				} else {
					btnBack.setVisibility(View.VISIBLE);
					btnNext.setVisibility(View.VISIBLE);
				}
				setSoraInfo(imgIndex);

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		tvPageNumber = (TextView) mPlayerButtonsLayout
				.findViewById(R.id.pageNumber);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(), tvPageNumber);
		
		tvJuzNumber = (TextView) mPlayerButtonsLayout
				.findViewById(R.id.juzNumber);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(), tvJuzNumber);
		
		tvSoraName = (TextView) mPlayerButtonsLayout
		.findViewById(R.id.soraName);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(), tvSoraName);
		
		btnBack = (ImageView) mPlayerButtonsLayout
				.findViewById(R.id.button_back);
		btnBack.setOnClickListener(this);

		// Hide back on the first page and next on the last, so the buttons never step outside
		// 1..604.
		if (imgIndex == 1)
			btnBack.setVisibility(View.INVISIBLE);
		else
			btnBack.setVisibility(View.VISIBLE);

		btnNext = (ImageView) mPlayerButtonsLayout
				.findViewById(R.id.button_next);
		btnNext.setOnClickListener(this);

		if (imgIndex == 604)
			btnNext.setVisibility(View.INVISIBLE);
		else
			btnNext.setVisibility(View.VISIBLE);


		btnDone = (ImageView) mPlayerButtonsLayout
				.findViewById(R.id.button_done);
		btnDone.setOnClickListener(this);
		
		btnShare = (ImageView) mPlayerButtonsLayout
				.findViewById(R.id.button_share);
		btnShare.setOnClickListener(this);

		// Screen size sets the viewer height and the panel window's vertical offset.
		Display display = mWindowManager.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);
		// On newer platforms getSize fills a Point; older ones use the deprecated getHeight and
		// getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
		    screenHeight = size.y;
		    screenWidth = size.x;
		} else {
		    screenHeight = mWindowManager.getDefaultDisplay().getHeight();
		    screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		}

		// Tab Layout
		contentLinearLayout = (LinearLayout) mPlayerButtonsLayout
				.findViewById(R.id.contentLinearLayout);
		// Viewer height is five sixths of the screen using integer division, e.g. 1200 px gives
		// 1200 - 200 = 1000 px.
		LinearLayout.LayoutParams slidingTableParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, screenHeight - screenHeight / 6);
		contentLinearLayout.setLayoutParams(slidingTableParams);

		// Animation
		Animation animMove = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.move);
		header.startAnimation(animMove);
		
		// Add root view to window.
		mRootLayoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		mRootLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		mRootLayoutParams.x = 0;
		mRootLayoutParams.y = 0;
		mWindowManager.addView(mRootLayout, mRootLayoutParams);

		// Runs after addView because setPage calls updateViewLayout on mRootLayout, which must
		// already be attached.
		setPage(imgIndex);
		
		// Google anaytics tracker
		SharedData sharedData = (SharedData) getApplication();
		tracker = sharedData.getTracker(SharedData.TrackerName.APP_TRACKER);
		// Set screen name.
		tracker.setScreenName(getString(R.string.reading_from_outside));
		// Send a screen view.
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@SuppressLint("NewApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Display display = mWindowManager.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
		    screenHeight = size.y;
		    screenWidth = size.x;
		} else {
		    screenHeight = mWindowManager.getDefaultDisplay().getHeight();
		    screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		}

		LinearLayout.LayoutParams slidingTableParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, screenHeight - screenHeight / 6);
		contentLinearLayout.setLayoutParams(slidingTableParams);

		mRootLayoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		mRootLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		mRootLayoutParams.x = 0;
		mRootLayoutParams.y = 0;
		mWindowManager.updateViewLayout(mRootLayout, mRootLayoutParams);

		// The contents view only exists once the page has been shown
		try {
			mContentsParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			mContentsParams.x = 0;
			// Same place as showQuraanPage gives it: on a 1200 px tall screen, 960 px from the top.
			mContentsParams.y = screenHeight - (screenHeight / 5);
			// Throws while mContentsLayout is still null, before the panel has been opened; the
			// empty catch skips that case.
			mWindowManager.updateViewLayout(mContentsLayout, mContentsParams);
		} catch (Exception e) {
		}

		// Rebuilds the pager at the same page so it lays out for the new size.
		setPage(imgIndex);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The notification's PendingIntent restarts this service with stop_service set, so tapping
		// the notification reaches this branch and stops the service.
		if (intent != null
				&& intent.getBooleanExtra("stop_service", false)) {
			this.stopSelf();
		} else {

			Intent notificationIntent = new Intent(this,
					QuraanPlayerService.class);
			notificationIntent.putExtra("stop_service", true);
			PendingIntent pendingIntent = PendingIntent.getService(this, 0,
					notificationIntent, 0);

			Notification notification;
			// Before Honeycomb the deprecated Notification constructor and setLatestEventInfo are
			// used; later versions use NotificationCompat.Builder.
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
				notification = new Notification(R.drawable.ic_notification,
						"Khatem Al Quraan", System.currentTimeMillis());
				notification
						.setLatestEventInfo(this, getString(R.string.app_name),
								"Tap to close the widget.", pendingIntent);
			} else {
				NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
						this.getApplicationContext());
				notification = mNotifyBuilder
						.setContentIntent(pendingIntent)
						.setSmallIcon(R.drawable.ic_notification)
						.setWhen(System.currentTimeMillis())
						.setContentTitle(getString(R.string.app_name))
						.setContentText("Tap to close the widget.").build();
			}
			// Running in the foreground with this notification keeps the overlay service from
			// being stopped as a background service.
			startForeground(86, notification);
		}

		// START_STICKY asks the system to recreate the service if it is killed; a null intent then
		// goes to the else branch and posts the notification again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {

		// Both overlay windows must be removed here, or they would stay on screen after the
		// service ends.
		if (mRootLayout != null) {
			mWindowManager.removeView(mRootLayout);
		}
		// mContentsLayout exists only after the page has been opened, so it is removed only then.
		if (mContentsLayout != null){
			mWindowManager.removeView(mContentsLayout);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_done:

			// tempIndex keeps the page done was pressed on, because reaching 604 resets imgIndex
			// to 1 below.
			int tempIndex = imgIndex;
			// A done from page 1, or while the saved page is still 1, counts as starting a
			// reading: start_quraan_value goes up by one and a "started" event is sent.
			if (reachedPageNumber == 1 || imgIndex == 1) {
				long startQuraanValue = preferences.getLong("start_quraan_value", 0);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putLong("start_quraan_value", ++startQuraanValue);
				edit.putString("tracker_screen_view", getString(R.string.reading_from_outside));
				edit.commit();
				KhatemAlQuraanUtil.buildEvents(getApplicationContext(), tracker, "Quraan", "started", startQuraanValue);
				
			}
			if (imgIndex > 604)
				imgIndex = 1;
			else if (imgIndex == 604) {
				imgIndex = 1;
				SharedPreferences.Editor edit = preferences.edit();
				edit.putInt("number_of_khetmat", preferences
						.getInt("number_of_khetmat", 0) + 1);
				edit.putString("tracker_screen_view", getString(R.string.reading_from_outside));
				edit.commit();
				KhatemAlQuraanUtil.buildEvents(getApplicationContext(), tracker, "Quraan", "finished",
						preferences.getInt("number_of_khetmat", 0));
			}

			KhatemAlQuraanUtil.SaveCurrentDateAndTime(preferences);
			// Only forward progress adds to the pages read today; going from page 10 to 15 adds 5.
			// tempIndex keeps the page finished, so a finish at 604 adds its pages too.
			if ((tempIndex - reachedPageNumber) > 0)
				numberOfReadPagesPerDay += tempIndex - reachedPageNumber;

			// The day count is written only when positive; reached_page_number always gets
			// imgIndex, which is 1 after a finish.
			SharedPreferences.Editor editor = preferences.edit();
			if (numberOfReadPagesPerDay > 0)
				editor.putInt("number_of_read_pages",
						numberOfReadPagesPerDay);
			editor.putInt("reached_page_number", imgIndex);
			editor.commit();

			// Forward progress, e.g. from saved page 10 to 15, starts the achievement task when
			// send_achievements is on, and the service keeps running. Otherwise a toast shows the
			// page and the service stops. Backward or equal progress always toasts and stops.
			if (tempIndex > reachedPageNumber) {
				if (preferences.getBoolean(
						"send_achievements", true)) {

					AchievementAdderTask task = new AchievementAdderTask(
							getApplicationContext(), tempIndex);
					task.execute();

				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.page_is_saved_msg)
									+ " " + tempIndex, Toast.LENGTH_LONG)
							.show();
					this.stopSelf();
				}
			}
			else {
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.page_is_saved_msg)
								+ " " + imgIndex, Toast.LENGTH_LONG).show();
				this.stopSelf();
			}
			// The next done counts from the page saved now, while the service keeps running.
			reachedPageNumber = imgIndex;

			break;

		// Hides the panel, counts the share in share_value, sends a "shared" event, then sends the
		// page image.
		case R.id.button_share: {
			Animation animSlidedown = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.slide_down);
			mPlayerButtonsLayout.startAnimation(animSlidedown);
			mPlayerButtonsLayout.setVisibility(View.GONE);
			long shareValue = preferences.getLong("share_value", 0);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putLong("share_value", ++shareValue);
			edit.commit();
			KhatemAlQuraanUtil.buildEvents(getApplicationContext(), tracker, "Quraan", "shared", shareValue);
			share();

			break;
		}

		case R.id.button_next:

			// Stops at 604; next is hidden once the last page is reached.
			if (imgIndex < 604) {
				++imgIndex;
				btnBack.setVisibility(View.VISIBLE);
				setPage(imgIndex);
				if (imgIndex == 604)
					btnNext.setVisibility(View.INVISIBLE);
			} else
				btnNext.setVisibility(View.INVISIBLE);

			break;

		case R.id.close:

			// With the panel open, asks through ExitCustomDialog given the current page. The
			// system alert window type lets a dialog built from a service context appear over
			// other apps. With only the header showing, close stops the service at once.
			if (isShown) {
				
				ExitCustomDialog exitCustomDialog = new ExitCustomDialog(QuraanPlayerService.this, imgIndex);
				exitCustomDialog.setCancelable(false);
				exitCustomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				exitCustomDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				exitCustomDialog.show();
				
			} else
				this.stopSelf();

			break;

		case R.id.button_back:

			// Stops at page 1; back is hidden once the first page is reached.
			if (imgIndex == 1) {
				btnBack.setVisibility(View.INVISIBLE);
			} else {
				--imgIndex;
				setPage(imgIndex);
				btnNext.setVisibility(View.VISIBLE);
				if (imgIndex == 1) {
					btnBack.setVisibility(View.INVISIBLE);
				}
			}

			break;
			
		case R.id.opener:
			
			// First tap: reloads the saved page from preferences, not the in-memory index, sets
			// the edge buttons, then adds the panel window. Later taps flip the panel and the read
			// icon between shown and hidden.
			if (!isShown) {
				ivRead.setVisibility(View.GONE);
				imgIndex = preferences.getInt("reached_page_number", 1);

				if (imgIndex == 1)
					btnBack.setVisibility(View.INVISIBLE);
				else
					btnBack.setVisibility(View.VISIBLE);
				
				if (imgIndex == 604)
					btnNext.setVisibility(View.INVISIBLE);
				else
					btnNext.setVisibility(View.VISIBLE);
				
				setPage(imgIndex);
				
				
				showQuraanPage();
			}else{
				
				// The read icon is visible only while the panel is hidden, so one of the two is on
				// screen.
				if (mPlayerButtonsLayout.getVisibility() == View.VISIBLE ){
					Animation animSlidedown = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.slide_down);
					mPlayerButtonsLayout.startAnimation(animSlidedown);
					mPlayerButtonsLayout.setVisibility(View.GONE);
					ivRead.setVisibility(View.VISIBLE);
				}else{
					Animation animSlidedown = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.slide_down);
					mPlayerButtonsLayout.startAnimation(animSlidedown);
					mPlayerButtonsLayout.setVisibility(View.VISIBLE);
					ivRead.setVisibility(View.GONE);
					
				}
				
			}
			
			break;
			
		case R.id.read:
			
			// Same behaviour as the opener icon.
			if (!isShown) {
				ivRead.setVisibility(View.GONE);
				imgIndex = preferences.getInt("reached_page_number", 1);

				if (imgIndex == 1)
					btnBack.setVisibility(View.INVISIBLE);
				else
					btnBack.setVisibility(View.VISIBLE);
				
				if (imgIndex == 604)
					btnNext.setVisibility(View.INVISIBLE);
				else
					btnNext.setVisibility(View.VISIBLE);
				
				setPage(imgIndex);
				
				
				showQuraanPage();
			}else{
				
				if (mPlayerButtonsLayout.getVisibility() == View.VISIBLE ){
					Animation animSlidedown = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.slide_down);
					mPlayerButtonsLayout.startAnimation(animSlidedown);
					mPlayerButtonsLayout.setVisibility(View.GONE);
					ivRead.setVisibility(View.VISIBLE);
				}else{
					Animation animSlidedown = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.slide_down);
					mPlayerButtonsLayout.startAnimation(animSlidedown);
					mPlayerButtonsLayout.setVisibility(View.VISIBLE);
					ivRead.setVisibility(View.GONE);
					
				}
				
			}
			
			break;
		}

	}

	/**
	 * Builds a new adapter over data each call and jumps to position 604 - imgIndex, e.g. page 10
	 * gives position 594. The position comes from imgIndex, not index; every caller passes
	 * imgIndex. Then the labels are refreshed and both windows are re-laid out.
	 */
	private void setPage(int index) {
		pageID = "img" + index;

		ImagePagerAdapter mAdapter = new ImagePagerAdapter(
				QuraanPlayerService.this, data);

		viewPager.setAdapter(mAdapter);
		viewPager.setCurrentItem(604 - imgIndex);

		setSoraInfo(index);

		mWindowManager.updateViewLayout(mRootLayout, mRootLayoutParams);
		// mContentsLayout is null until showQuraanPage has run, and updating it then throws; the
		// catch covers that case.
		try {
			mWindowManager.updateViewLayout(mContentsLayout, mContentsParams);
		} catch (Exception e) {
		}

	}

	/**
	 * Fills the page, juz and sura labels for a page number; the juz and sura lookups come from
	 * KhatemAlQuraanUtil.
	 */
	private void setSoraInfo(int index) {

		tvPageNumber.setText(String.valueOf(index));
		
		tvJuzNumber.setText(getString(R.string.juzLabel) + " " + KhatemAlQuraanUtil.getJuzNumber(index));
		
		tvSoraName.setText(getString(R.string.sura_label)
				+ " "
				+ KhatemAlQuraanUtil.getSuraNameFromPage(
						getApplicationContext(), index));
	}

	/**
	 * Wraps the viewer panel in a new full-width layout and adds it as a second overlay window.
	 * Its vertical offset leaves one fifth of the screen below its top edge.
	 */
	private void showQuraanPage() {
		// Set first so the next opener or read tap toggles the panel and does not add
		// mContentsLayout a second time.
		isShown = true;
		Animation animSlidedown = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_down);
		mPlayerButtonsLayout.startAnimation(animSlidedown);
		

		mContentsLayout = new RelativeLayout(getApplicationContext());
		RelativeLayout.LayoutParams playerButtonsParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		playerButtonsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mPlayerButtonsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// A view can have only one parent, so this add may run once, which isShown guarantees.
		mContentsLayout.addView(mPlayerButtonsLayout, playerButtonsParams);
		
		mWindowManager.updateViewLayout(mRootLayout, mRootLayoutParams);
		
		// Add contents view to window.
		mContentsParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		mContentsParams.x = 0;
		mContentsParams.y = screenHeight - (screenHeight / 5);
		
		mWindowManager.addView(mContentsLayout, mContentsParams);
	}

	/**
	 * Shares the page in pageID as a JPEG, with a text holding imgIndex.
	 */
	void share() {

		AssetManager assetManager = getAssets();
		InputStream istr;
		Bitmap bitmap = null;
		try {
			// A failure to open the asset ends in the outer catch, and nothing is shared.
			istr = assetManager.open("quraan_pages/" + pageID + ".jpg");
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The decoded page is re-encoded at JPEG quality 100 into memory before it is written
			// out.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

			// A fixed file name in external storage, so each share overwrites the previous image.
			File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temporary_file.jpg");
			try {
				file.createNewFile();
				FileOutputStream fo = new FileOutputStream(file);
				try {
					fo.write(bytes.toByteArray());
				} finally {
					fo.close();
				}
			} catch (IOException e) {
				// If the file cannot be written, nothing is shared.
				e.printStackTrace();
				return;
			}

			share.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.where_u_reach_msg_1) + " " + imgIndex
							+ " " + getString(R.string.share_text));
			share.putExtra(
					Intent.EXTRA_STREAM,
					Uri.fromFile(file));

			// Grants the receiving app read access to the attached URI.
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Intent chooserIntent = Intent.createChooser(share, "Share Image!");
			// A service has no activity task, so the chooser must start in a new task.
			chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(chooserIntent);

		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

}
