/*
 * Shows a group's members in a list that ServiceCommunicator fetches on every resume, and lets the
 * user join through the join image. onCreate reads page_number and show_dialog from the launching
 * intent. page_number decides in onClick whether a joining dialog opens or a join request goes out
 * directly. show_dialog arms a reading-done dialog that showFinishReadingDialog shows at most
 * once. Requests under both tags are cancelled when the screen pauses or is destroyed.
 */
package com.ralrarix.khatem.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralrarix.khatem.R;
import com.ralrarix.khatem.common.SharedData;
import com.ralrarix.khatem.custom.JoiningGroupsCustomDialog;
import com.ralrarix.khatem.custom.ReadingIsDoneCustomDialog;
import com.ralrarix.khatem.entities.MemberData;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;
import com.ralrarix.khatem.webservice.ServiceCommunicator;

import java.util.List;

public class MembersListActivity extends Activity implements View.OnClickListener {

	private ListView lstMembers;
	private LinearLayout progress;
	private LinearLayout content;
	private ProgressBar progressBar;
	/**
	 * Stays 0 unless the intent carries page_number, and getIntExtra also falls back to 0. A value
	 * of 0 sends onClick down the direct join-request path instead of opening the joining dialog.
	 */
	private int pageNumber;
	private TextView tvMembersNumber;
	private List<MemberData> membersList;
	/**
	 * Set only by the presence of the show_dialog extra; its value is never read. Cleared once the
	 * reading-done dialog has been shown.
	 */
	private boolean showDialog;
	private ImageView ivHeader;
	private ImageView ivJoin;
	private SharedData sharedData;
	private ServiceCommunicator serviceCommunicator;
	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_members_list);
		// The Application object is cast to SharedData, which supplies the analytics tracker and
		// is also handed to ServiceCommunicator.
		sharedData = (SharedData) getApplication();
		serviceCommunicator = new ServiceCommunicator(this, sharedData);
		ivJoin = (ImageView) findViewById(R.id.joinButton);
		ivJoin.setOnClickListener(this);
		lstMembers = (ListView) findViewById(R.id.membersList);

		ivHeader = (ImageView) findViewById(R.id.header);
		progress = (LinearLayout) findViewById(R.id.progressLayout);
		content=(LinearLayout) findViewById(R.id.contentLayout);
		progressBar=(ProgressBar) findViewById(R.id.progressBar2);
		

		tvMembersNumber = (TextView) findViewById(R.id.membersNumberLabel);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(), tvMembersNumber);
		TextView tvMembersLabel = (TextView) findViewById(R.id.membersLabel);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(), tvMembersLabel);
		TextView tvPageLabel = (TextView) findViewById(R.id.pageLabel);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(), tvPageLabel);
		TextView tvProgressLabel = (TextView) findViewById(R.id.progressLabel);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(), tvProgressLabel);
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float scWidth = outMetrics.widthPixels;

		// The header fills the screen width and keeps its height at a fixed ratio of it. For
		// example, 1080 px wide gives (int)(1080 × 0.25416) = 274 px high, because the cast drops
		// the fraction.
		ivHeader.getLayoutParams().width = (int) (scWidth);
		ivHeader.getLayoutParams().height = (int) (scWidth * 0.25416f);

		if(getIntent().hasExtra("page_number"))
			pageNumber = getIntent().getIntExtra("page_number", 0);
		
		if(getIntent().hasExtra("show_dialog")){
			showDialog = true;
		}
		
		// Get tracker.
		tracker = sharedData.getTracker(SharedData.TrackerName.APP_TRACKER);
		tracker.setScreenName(getString(R.string.groups_list_activity));
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

	}

	@Override
	public void onClick(View v) {
		// With a nonzero page number, the join is handled by a non-cancelable
		// JoiningGroupsCustomDialog built with that page. Otherwise a join request is sent
		// directly, but only when the network is up.
		if (pageNumber != 0) {
			JoiningGroupsCustomDialog joinCustomDialog = new JoiningGroupsCustomDialog(this, pageNumber);
			joinCustomDialog.setCancelable(false);
			// A transparent window background lets only the dialog's own layout show.
			joinCustomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			joinCustomDialog.show();
		} else if (KhatemAlQuraanUtil.isNetworkAvailable(getApplicationContext())) {
			// count how many times the user has joined a circle
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The join counter is read, incremented and written back with commit, which writes
			// synchronously, before the event is sent. A stored 4 therefore becomes 5, and 5 is
			// also the event's value.
			long joinCircleValue = sharedPref.getLong("join_a_circle_value", 0);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putLong("join_a_circle_value", joinCircleValue + 1);
			editor.commit();
			
			KhatemAlQuraanUtil.buildEvents(getApplicationContext(), tracker, "Quraan", "Join Circle Event", (joinCircleValue + 1));
			
			serviceCommunicator.joinAGroup();
			
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume starts a fresh members fetch: the progress layout replaces the content, and
		// the list, count label, both layouts and progress bar are handed to getMembers. Without
		// network, both layouts are hidden and only a toast appears.
		if (KhatemAlQuraanUtil.isNetworkAvailable(getApplicationContext())) {
			progress.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
			serviceCommunicator.getMembers(lstMembers,tvMembersNumber,progress,content,progressBar);
		} else {
			progress.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Cancels requests under both tags this screen issues. onResume starts a new members fetch
		// anyway when the screen comes back.
		serviceCommunicator.cancelRequestByTag("GET MEMBERS");
		serviceCommunicator.cancelRequestByTag("JOIN TO GROUP");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		serviceCommunicator.cancelRequestByTag("GET MEMBERS");
		serviceCommunicator.cancelRequestByTag("JOIN TO GROUP");
	}
	
	/**
	 * Shows the reading-done dialog with the given member count only if show_dialog was present.
	 * The flag is cleared before the dialog is built, so later calls do nothing.
	 */
	public void showFinishReadingDialog(int membersNumber){
		if(showDialog){
			showDialog = false;
			ReadingIsDoneCustomDialog readingIsDoneCustomDialog = new ReadingIsDoneCustomDialog(this, membersNumber);
			readingIsDoneCustomDialog.setCancelable(false);
			readingIsDoneCustomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			readingIsDoneCustomDialog.show();
		}
	}
}
