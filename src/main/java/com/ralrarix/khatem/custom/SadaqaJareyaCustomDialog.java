/*
 * Shows a title-less dialog that invites the user to share the app. Not now just closes it, while
 * share opens the system chooser with a plain-text share body. When a network is available,
 * sharing first raises a running share count kept in the given SharedPreferences under
 * sadaqa_share_value and sends the new count as an analytics event through the given tracker. The
 * preferences and tracker come from the caller and are used only on the share path.
 */
package com.ralrarix.khatem.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.ralrarix.khatem.R;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

public class SadaqaJareyaCustomDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Activity activity;
	private ImageView shareApp, notNow;
	private Tracker tracker;
	private SharedPreferences preferences;

	public SadaqaJareyaCustomDialog(Activity activity,
			SharedPreferences preferences, Tracker tracker) {
		super(activity);
		this.activity = activity;
		this.preferences = preferences;
		this.tracker = tracker;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_sadaqa_jareya);

		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(activity.getResources().getString(
				R.string.sadaqa_jareya_dialog_title));
		KhatemAlQuraanUtil.setFontStyleForTextViews(activity, tvTitle);

		TextView tvMessage = (TextView) findViewById(R.id.message);
		tvMessage.setText(activity.getResources().getString(
				R.string.sadaqa_jareya_dialog_message));
		KhatemAlQuraanUtil.setFontStyleForTextViews(activity, tvMessage);

		notNow = (ImageView) findViewById(R.id.negativeButton);
		notNow.setImageResource(R.drawable.btn_not_now);

		shareApp = (ImageView) findViewById(R.id.positiveButton);
		shareApp.setImageResource(R.drawable.btn_share_app);

		notNow.setOnClickListener(this);
		shareApp.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.negativeButton:
			dismiss();
			break;

		case R.id.positiveButton:
			if (KhatemAlQuraanUtil.isNetworkAvailable(activity)) {
				// The count starts from 0 when absent, so the first share stores and reports 1;
				// for example, a stored 4 becomes 5, and 5 is sent as the event value.
				long shareValue = preferences.getLong("sadaqa_share_value", 0);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putLong("sadaqa_share_value", shareValue + 1);
				// commit writes synchronously, so the new count is stored before the event is
				// built.
				edit.commit();
				KhatemAlQuraanUtil.buildEvents(activity, tracker, "Quraan",
						"shared as sadaqa jareya", (shareValue + 1));
			}
			// The share chooser opens whether or not the network check passed; offline, only the
			// counting and the event are skipped.
			String shareBody = activity.getResources().getString(
					R.string.sadaqa_jareya_share_body);
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			activity.startActivity(Intent.createChooser(sharingIntent, activity
					.getResources().getString(R.string.sadaqa_jareya)));
			dismiss();
			break;
		default:
			break;
		}

	}
}
