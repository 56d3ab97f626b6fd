/*
 * Lists other apps and opens a tapped entry's link in a browser. The list comes from SharedData
 * when it is already cached there; otherwise OurAppsGetterTask is started. setData hides the
 * loading layout and binds the list to OurAppsListAdapter together with the screen width. It also
 * keeps the list in ourApps, which onItemClick indexes by row position.
 */
package com.ralrarix.khatem.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.khatem.R;
import com.ralrarix.khatem.common.SharedData;
import com.ralrarix.khatem.custom.OurAppsListAdapter;
import com.ralrarix.khatem.entities.OurAppInfo;
import com.ralrarix.khatem.tasks.OurAppsGetterTask;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

import java.util.List;

public class OurAppsActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView lstOurApps;
	private LinearLayout progressLayout;
	private TextView tvLoadingLabel;
	/**
	 * Holds the same list that is given to the adapter, so a row position maps directly to its
	 * entry. Stays null until setData runs.
	 */
	private List<OurAppInfo> ourApps;
	private SharedData sharedData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_our_apps);
		sharedData = (SharedData) getApplication();
		
		tvLoadingLabel = (TextView) findViewById(R.id.loading_lable);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(), tvLoadingLabel);
		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		lstOurApps = (ListView) findViewById(R.id.list1);
		lstOurApps.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A cached non-empty list is shown at once on every resume; a null or empty one triggers a
		// new load.
		if (sharedData.getOurAppsList() != null && !sharedData.getOurAppsList().isEmpty())
			setData(sharedData.getOurAppsList());
		else {
			progressLayout.setVisibility(View.VISIBLE);
			lstOurApps.setVisibility(View.GONE);
			// Without network, the loading layout is hidden and the list view shown again, and a
			// toast explains why nothing loads.
			if (KhatemAlQuraanUtil.isNetworkAvailable(this)) {
				// The task receives this activity and SharedData. The list stays hidden behind the
				// loading layout until setData runs.
				OurAppsGetterTask ourAppsGetterTask = new OurAppsGetterTask(this, sharedData);
				ourAppsGetterTask.execute();
			} else {
				progressLayout.setVisibility(View.GONE);
				lstOurApps.setVisibility(View.VISIBLE);
				Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
			}
		}
	}

	@SuppressLint("NewApi")
	public void setData(List<OurAppInfo> result) {

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width;
		// The screen width in pixels is handed to the adapter. Builds from SDK 13, where getSize
		// was added, use getSize; older ones use getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth();
		}

		ourApps = result;
		progressLayout.setVisibility(View.GONE);
		lstOurApps.setVisibility(View.VISIBLE);
		lstOurApps.setAdapter(new OurAppsListAdapter(this, result, width));
	}

	public void startBrowser(String appLink) {
		if (KhatemAlQuraanUtil.isNetworkAvailable(getApplicationContext())) {
			// The network check comes first, so a missing connection wins over a missing link. A
			// link counts as missing when it is null, empty or the literal text "null"; otherwise
			// an ACTION_VIEW intent lets the system choose what opens it.
			if (appLink != null && !appLink.equals("") && !appLink.equals("null")) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
				startActivity(i);
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.no_data_found), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores taps until setData has stored a non-empty list.
		if (ourApps != null && !ourApps.isEmpty()) {
			startBrowser(ourApps.get(position).getAppLink());
		}
	}

	@Override
	public void onDestroy() {
		// Detaches the adapter before the activity is torn down, so the list no longer refers to
		// it.
		lstOurApps.setAdapter(null);
		super.onDestroy();
	}
}
