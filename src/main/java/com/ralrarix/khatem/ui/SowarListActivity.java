/*
 * Lists the suras and shows the page the reader has reached, with its sura name, read from default
 * SharedPreferences on create and again on resume. The sura list comes from the SharedData cache
 * when it is non-empty. Otherwise a SowarsGetterTask is started with this activity, and setData
 * installs the adapter. The last tapped row position survives recreation through the
 * instance-state bundle and is restored by setData. Tapping a row or the continue button opens
 * SelectedSoraPageActivity. Back opens WallActivity while the flash_sadaqa_jareya preference is
 * true.
 */
package com.ralrarix.khatem.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralrarix.khatem.R;
import com.ralrarix.khatem.common.SharedData;
import com.ralrarix.khatem.custom.SowarsListAdapter;
import com.ralrarix.khatem.entities.Sora;
import com.ralrarix.khatem.tasks.SowarsGetterTask;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

import java.util.List;

public class SowarListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener
{

	private ImageView ivContinue;
	private TextView tvReachedPageNum;
	/**
	 * Last reading position, defaulting to page 1 and refreshed on each resume.
	 */
	private int reachedPageNumber;
	private ListView lstSowars;
	private ImageView ivHeader;
	private LinearLayout adsLayout;
	private AdView adView;
	/**
	 * Index of the last tapped row. setData scrolls back to it and onSaveInstanceState preserves
	 * it, starting at 0.
	 */
	private int position;
	/**
	 * Held so onItemClick can index it. It stays null until the cache or setData supplies it, and
	 * taps are ignored while it is null.
	 */
	private List<Sora> sowarsList;
	private SharedPreferences preferences;
	private SharedData sharedData;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sowar_list);

		sharedData = (SharedData) getApplication();
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		ivContinue = (ImageView) findViewById(R.id.continueButton);
		ivContinue.setOnClickListener(this);

		lstSowars = (ListView) findViewById(R.id.sowarsList);
		lstSowars.setOnItemClickListener(this);

		ivHeader = (ImageView) findViewById(R.id.header);

		tvReachedPageNum = (TextView) findViewById(R.id.reachedPageNumLabel);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(),
				tvReachedPageNum);
		TextView tvSoraLabel = (TextView) findViewById(R.id.soraLabel);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(),
				tvSoraLabel);
		TextView tvPageLabel = (TextView) findViewById(R.id.pageLabel);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(),
				tvPageLabel);

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float scWidth = outMetrics.widthPixels;

		// Header spans the screen width and keeps its aspect ratio
		ivHeader.getLayoutParams().width = (int) (scWidth);
		// The height is the width times 0.25416. On a 1080 px wide screen that is 274.49, and the
		// cast truncates it to 274 px.
		ivHeader.getLayoutParams().height = (int) (0.25416F * scWidth);

		if (savedInstanceState != null)
		{
			// Present only when the activity is being recreated. A fresh start keeps position at
			// 0.
			this.position = savedInstanceState.getInt("list_position");
		}

		reachedPageNumber = preferences.getInt("reached_page_number",
				1);
		tvReachedPageNum
				.setText(getString(R.string.where_u_reach_msg_1)
						+ " "
						+ reachedPageNumber
						+ " "
						+ getString(R.string.where_u_reach_msg_2)
						+ " "
						+ KhatemAlQuraanUtil.getSuraNameFromPage(
								getApplicationContext(), reachedPageNumber));

		// Screen View Google Analytics
		Tracker tracker = sharedData
				.getTracker(SharedData.TrackerName.APP_TRACKER);

		// Set screen name.
		tracker.setScreenName(getString(R.string.sowar_list_activity));

		// Send a screen view.
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onClick(View v)
	{
		// Only ivContinue registers this listener, so the view id is not checked. The
		// continue_reading extra tells the page screen to resume rather than open a chosen sura.
		Intent intent = new Intent(getApplicationContext(),
				SelectedSoraPageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("continue_reading", true);
		startActivity(intent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		reachedPageNumber = preferences.getInt("reached_page_number",
				1);
		tvReachedPageNum
				.setText(getString(R.string.where_u_reach_msg_1)
						+ " "
						+ reachedPageNumber
						+ " "
						+ getString(R.string.where_u_reach_msg_2)
						+ " "
						+ KhatemAlQuraanUtil.getSuraNameFromPage(
								getApplicationContext(), reachedPageNumber));

		// A cached non-empty list is used directly. A null or empty cache triggers a fresh load
		// through the task, which receives this activity and the shared application data.
		if ((sharedData.getSowarsList() != null && !sharedData.getSowarsList().isEmpty()))
		{
			this.sowarsList = sharedData.getSowarsList();
			setData(sharedData.getSowarsList());
		} else
		{
			SowarsGetterTask sowarsGetterTask = new SowarsGetterTask(this, null,
					sharedData, false);
			sowarsGetterTask.execute();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	public void setData(List<Sora> result)
	{
		// Stored so that row taps read the same list the adapter displays.
		sowarsList = result;
		lstSowars.setAdapter(new SowarsListAdapter(getApplicationContext(),
				result));
		// Scrolls to the saved row, for example back to row 12 after a rotation.
		lstSowars.setSelection(position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Recorded before the list check, so the position is kept for restoration even when no
		// activity is started.
		this.position = position;
		if ((sowarsList != null && !sowarsList.isEmpty()))
		{
			Intent intent = new Intent(getApplicationContext(),
					SelectedSoraPageActivity.class);
			// Passing a Sora as an extra requires it to be Serializable or Parcelable.
			intent.putExtra("selected_sora", sowarsList.get(position));
			startActivity(intent);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("list_position", position);
	}

	@Override
	public void onBackPressed()
	{
		// A missing key counts as true, so back goes to the wall screen until that preference is
		// stored as false.
		if (preferences.getBoolean("flash_sadaqa_jareya", true))
		{
			Intent intent = new Intent(SowarListActivity.this,
					WallActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("flash_sadaqa_btn", true);
			startActivity(intent);
		} else
		{
			super.onBackPressed();
		}
	}

}
