/*
 * Shows a title-less dialog that reuses the reading-done layout and replaces its title and message
 * with the what's-new strings in the app font. It closes when the done image is tapped, and the
 * dialog is its own click listener.
 */
package com.ralrarix.khatem.custom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.khatem.R;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

/**
 * Tells what is new in this version of the app; its button closes it.
 */
public class WhatIsNewCustomDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Activity activity;

	public WhatIsNewCustomDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_reading_done);
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(activity.getResources().getString(R.string.whats_new_title));
		KhatemAlQuraanUtil.setFontStyleForTextViews(activity, tvTitle);
		TextView tvMessage = (TextView) findViewById(R.id.message);
		tvMessage.setText(activity.getResources().getString(R.string.whats_new_message));
		KhatemAlQuraanUtil.setFontStyleForTextViews(activity, tvMessage);
		ImageView done = (ImageView) findViewById(R.id.done);
		done.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click ends here, but only the done view is registered with this listener.
		dismiss();
	}
}
